// Stand-in for Minecraft's Options: only what evvaza calls.
package net.minecraft.client;

/** The language and the hotbar keys (codes 49-57: the number row 1-9). */
public class Options {
    public String languageCode = "en_us";
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];

    public Options() {
        KeyMapping.Category inventory = KeyMapping.Category.register(net.minecraft.resources.Identifier.withDefaultNamespace("inventory"));
        for (int i = 0; i < 9; i++) keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), 49 + i, inventory);
    }
}
