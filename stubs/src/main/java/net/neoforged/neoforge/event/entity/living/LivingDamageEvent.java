// Stand-in for NeoForge's LivingDamageEvent: only what evvaza calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public abstract class LivingDamageEvent extends Event {
    private final LivingEntity entity;
    private final DamageSource source;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    public LivingEntity getEntity() { return entity; }

    public DamageSource getSource() { return source; }

    /** After damage was applied. */
    public static class Post extends LivingDamageEvent {
        private final float originalDamage;
        private final float inflictedDamage;
        private final float blockedDamage;

        public Post(LivingEntity entity, DamageSource source, float originalDamage, float inflictedDamage, float blockedDamage) {
            super(entity, source);
            this.originalDamage = originalDamage;
            this.inflictedDamage = inflictedDamage;
            this.blockedDamage = blockedDamage;
        }

        public float getOriginalDamage() { return originalDamage; }

        public float getInflictedDamage() { return inflictedDamage; }

        public float getBlockedDamage() { return blockedDamage; }
    }
}
