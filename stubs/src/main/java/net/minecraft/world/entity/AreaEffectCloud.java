// Stand-in for Minecraft's AreaEffectCloud: only what evvaza calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

/** A shrinking cloud that gives its effects (a quarter of their duration) to living entities inside. */
public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<UUID, Integer> victims = new HashMap<>();
    private float radius = 3.0F, radiusPerTick, radiusOnUse;
    private int duration = 600, waitTime = 20, reapplicationDelay = 20;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityTypes.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public void addEffect(MobEffectInstance effect) { effects.add(effect); }

    public List<MobEffectInstance> getEffects() { return effects; }

    public float getRadius() { return radius; }

    public void setRadius(float radius) { this.radius = radius; }

    public void setRadiusPerTick(float radiusPerTick) { this.radiusPerTick = radiusPerTick; }

    public void setRadiusOnUse(float radiusOnUse) { this.radiusOnUse = radiusOnUse; }

    public void setDuration(int duration) { this.duration = duration; }

    public int getDuration() { return duration; }

    public void setWaitTime(int waitTime) { this.waitTime = waitTime; }

    @Override
    public void tick() {
        baseTick();
        if (!(level() instanceof ServerLevel level)) return;
        if (tickCount >= waitTime + duration) {
            discard();
            return;
        }
        if (tickCount < waitTime) return;
        radius += radiusPerTick;
        if (radius < 0.5F) {
            discard();
            return;
        }
        if (tickCount % 5 != 0) return;
        victims.values().removeIf(until -> tickCount >= until);
        // Every living entity in reach gets the effects here, whereas Minecraft skips entities
        // that are not affected by potions, such as armor stands.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius, 0.5, radius))) {
            double dx = target.getX() - getX(), dz = target.getZ() - getZ();
            if (victims.containsKey(target.getUUID()) || dx * dx + dz * dz > radius * radius) continue;
            victims.put(target.getUUID(), tickCount + reapplicationDelay);
            for (MobEffectInstance effect : effects) {
                int quarter = effect.isInfiniteDuration() ? effect.getDuration() : effect.getDuration() / 4;
                // This copy drops showIcon, because the five-argument constructor sets it from the
                // visible flag. Minecraft keeps each effect's own icon setting when it quarters
                // the duration.
                target.addEffect(new MobEffectInstance(effect.getEffect(), quarter, effect.getAmplifier(), effect.isAmbient(), effect.isVisible()), this);
            }
            if (radiusOnUse != 0.0F) {
                radius += radiusOnUse;
                if (radius < 0.5F) {
                    discard();
                    return;
                }
            }
        }
    }
}
