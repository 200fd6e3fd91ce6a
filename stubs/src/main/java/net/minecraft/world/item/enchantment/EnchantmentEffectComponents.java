// Stand-in for Minecraft's EnchantmentEffectComponents: only what evvaza calls.
package net.minecraft.world.item.enchantment;

import java.util.List;

import net.minecraft.core.component.DataComponentType;

/** Effect types an enchantment may carry; an effect is kept as its JSON-read value. */
public final class EnchantmentEffectComponents {
    public static final DataComponentType<List<Object>> PROJECTILE_COUNT = new DataComponentType<>("projectile_count", null);

    private EnchantmentEffectComponents() {
    }
}
