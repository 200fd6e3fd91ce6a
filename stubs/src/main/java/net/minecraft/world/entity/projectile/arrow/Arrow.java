// Stand-in for Minecraft's Arrow: only what evvaza calls.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The plain arrow a bow or crossbow shoots. */
public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    /**
     * Unlike Minecraft's tipped arrows, this arrow carries no potion effects.
     */
    public Arrow(Level level, LivingEntity owner, ItemStack pickupItem, ItemStack weapon) {
        super(EntityTypes.ARROW, owner, level, pickupItem, weapon);
    }
}
