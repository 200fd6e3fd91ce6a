// Stand-in for Minecraft's DamageSources: only what evvaza calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the damage sources of a level. */
public class DamageSources {
    private final DamageSource inFire = of(DamageTypes.IN_FIRE), onFire = of(DamageTypes.ON_FIRE), lava = of(DamageTypes.LAVA),
            lightningBolt = of(DamageTypes.LIGHTNING_BOLT), drown = of(DamageTypes.DROWN), fall = of(DamageTypes.FALL),
            freeze = of(DamageTypes.FREEZE), magic = of(DamageTypes.MAGIC), wither = of(DamageTypes.WITHER),
            generic = of(DamageTypes.GENERIC), genericKill = of(DamageTypes.GENERIC_KILL), fellOutOfWorld = of(DamageTypes.FELL_OUT_OF_WORLD);

    /**
     * Holders come from the fixed DamageTypes registry, where Minecraft looks them up in the
     * level's registry access.
     */
    private static DamageSource of(ResourceKey<DamageType> key) { return new DamageSource(DamageTypes.holder(key)); }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(DamageTypes.holder(key), direct, causing);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity causing) { return source(key, causing, causing); }

    public DamageSource inFire() { return inFire; }

    public DamageSource onFire() { return onFire; }

    public DamageSource lava() { return lava; }

    public DamageSource lightningBolt() { return lightningBolt; }

    public DamageSource drown() { return drown; }

    public DamageSource fall() { return fall; }

    public DamageSource freeze() { return freeze; }

    public DamageSource magic() { return magic; }

    public DamageSource wither() { return wither; }

    public DamageSource generic() { return generic; }

    public DamageSource genericKill() { return genericKill; }

    public DamageSource fellOutOfWorld() { return fellOutOfWorld; }

    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }

    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }

    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }

    public DamageSource arrow(Entity arrow, Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }

    public DamageSource trident(Entity trident, Entity owner) { return source(DamageTypes.TRIDENT, trident, owner); }

    /**
     * A null owner still gives the fireball type, where Minecraft switches to the unattributed
     * fireball type.
     */
    public DamageSource fireball(Entity fireball, Entity owner) { return source(DamageTypes.FIREBALL, fireball, owner); }

    public DamageSource explosion(Entity direct, Entity causing) {
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }

    public DamageSource enderPearl(Entity pearl, Entity owner) { return source(DamageTypes.ENDER_PEARL, pearl, owner); }
}
