// Stand-in for Minecraft's EnchantmentInstance: only what evvaza calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;

/** An enchantment at a level. */
public record EnchantmentInstance(Holder<Enchantment> enchantment, int level) {
}
