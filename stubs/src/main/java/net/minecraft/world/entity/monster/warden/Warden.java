// Stand-in for Minecraft's Warden: only what evvaza calls.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Hunts by sight through Monster here; vanilla wardens track by anger.
 */
public class Warden extends Monster {
    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
        setBaseStats(500.0, 30.0);
        getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1.0);
    }
}
