// Stand-in for Minecraft's Potion: only what evvaza calls.
package net.minecraft.world.item.alchemy;

/** A brewable potion kind, known by its registry id. */
public class Potion {
    /**
     * No effects, unlike vanilla.
     */
    private final String name;

    public Potion(String name) {
        this.name = name;
    }

    public String name() { return name; }
}
