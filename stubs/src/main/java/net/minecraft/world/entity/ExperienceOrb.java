// Stand-in for Minecraft's ExperienceOrb: only what evvaza calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Experience on the ground: drifts toward the nearest player within 8 blocks and is collected on touch. */
public class ExperienceOrb extends Entity {
    private int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityTypes.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    /** Spawns orbs worth the amount at the position, split the way the game splits them. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        // Each piece becomes a new orb here; Minecraft first tries to merge it into a matching orb
        // already nearby.
        while (amount > 0) {
            int orb = getExperienceValue(amount);
            amount -= orb;
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, orb));
        }
    }

    public static int getExperienceValue(int amount) {
        int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3};
        for (int size : sizes) if (amount >= size) return size;
        return 1;
    }

    public int getValue() { return value; }

    @Override
    protected double getGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        if (++age >= 6000) {
            discard();
            return;
        }
        Player nearest = null;
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(8.0), p -> p.isAlive() && !p.isSpectator())) {
            if (nearest == null || distanceToSqr(player) < distanceToSqr(nearest)) nearest = player;
        }
        if (nearest == null) return;
        if (distanceToSqr(nearest) < 1.5) {
            // All of the value goes to the player's experience here; Minecraft first spends it
            // repairing Mending items the player holds or wears.
            nearest.giveExperiencePoints(value);
            discard();
            return;
        }
        Vec3 pull = new Vec3(nearest.getX() - getX(), nearest.getEyeY() / 2.0 + nearest.getY() / 2.0 - getY(), nearest.getZ() - getZ());
        double strength = 1.0 - pull.length() / 8.0;
        if (strength > 0.0) setDeltaMovement(getDeltaMovement().add(pull.normalize().scale(strength * strength * 0.1)));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Value", value);
        output.putInt("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        value = input.getIntOr("Value", 0);
        age = input.getIntOr("Age", 0);
    }
}
