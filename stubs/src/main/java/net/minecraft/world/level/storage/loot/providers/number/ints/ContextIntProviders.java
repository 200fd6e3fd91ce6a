// Stand-in for Minecraft's ContextIntProviders: only what evvaza calls.
package net.minecraft.world.level.storage.loot.providers.number.ints;

public final class ContextIntProviders {
    public static ContextIntProvider exactly(int value) {
        return random -> value;
    }

    private ContextIntProviders() {
    }
}
