/*
 * Changes how Endermen and Withers take hits from arrows whose weapon item is a DefinedItem. Such
 * hits skip the subclass's own hurtServer and go straight to the inherited version, so the
 * Enderman and Wither arrow rules never see them. A Wither that is not powered, or still has
 * invulnerable ticks, is left to its own handling. Other damage passes through untouched.
 */
package dev.evvaza.mixin;

import dev.evvaza.item.DefinedItem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Arrows shot from defined items skip the Enderman and powered Wither arrow handling. */
@Mixin({Enderman.class, WitherBoss.class})
public abstract class ProjectileTargetMixin extends Monster {
    // Needed only because the mixin extends Monster; a mixin's constructor is not run.
    protected ProjectileTargetMixin(EntityType<? extends Monster> type, Level level) { super(type, level); }

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void evvaza$projectile(ServerLevel level, DamageSource source, float damage, CallbackInfoReturnable<Boolean> cir) {
        if (source.getDirectEntity() instanceof AbstractArrow arrow && arrow.getWeaponItem() != null && arrow.getWeaponItem().getItem() instanceof DefinedItem) {
            if ((Object) this instanceof WitherBoss wither && (!wither.isPowered() || wither.getInvulnerableTicks() > 0)) return;
            // The super call goes past the target class, so the result comes from the inherited
            // damage logic.
            cir.setReturnValue(super.hurtServer(level, source, damage));
        }
    }
}
