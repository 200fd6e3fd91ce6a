// Stand-in for Minecraft's PotionContents: only what evvaza calls.
package net.minecraft.world.item.alchemy;

import java.util.Optional;

import net.minecraft.core.Holder;

/** The potion a bottle holds, if any. */
public record PotionContents(Optional<Holder<Potion>> potion) {
    /**
     * Vanilla also keeps color, custom effects and name.
     */
    public static final PotionContents EMPTY = new PotionContents(Optional.empty());

    public PotionContents(Holder<Potion> potion) {
        this(Optional.of(potion));
    }
}
