/*
 * Server-side combat hooks that decide whether damage applies and how much, and what follows a
 * hit, a kill or a death. They also track which players count as fighting each other. Three
 * concurrent maps keyed by player UUID hold shared state: the last damage time, the swing in
 * progress, and PvP opponents with expiry ticks. beginAttack and endAttack bracket a melee swing
 * so that weapon() and the critical flag refer to the swinging item. Damage flows through
 * allowDamage, then modifyDamage, then onHealthDamage or afterDamage, with onKill and allowDeath
 * at the end. onServerStopped and onPlayerDisconnect drop the per-player state.
 */
package dev.evvaza.gameplay;

import dev.evvaza.Evvaza;
import dev.evvaza.magic.School;
import dev.evvaza.registry.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;

public final class CombatEngine {
	/**
	 * Game tick of the latest damage a player took, or dealt by melee or a weapon projectile; read
	 * through lastDamaged.
	 */
	private static final Map<UUID, Long> LAST_DAMAGED = new ConcurrentHashMap<>();
	/**
	 * Snapshot of the current swing, written by beginAttack and removed by endAttack; the weapon
	 * is a copy, so effects use the item that started the swing.
	 */
	private static final Map<UUID, Attack> ATTACKS = new ConcurrentHashMap<>();
	/**
	 * Per player, a map from opponent UUID to the tick the PvP window ends, written in both
	 * directions; stale entries stay until overwritten or until their player disconnects or the
	 * server stops.
	 */
	private static final Map<UUID, Map<UUID, Long>> PVP_COMBAT = new ConcurrentHashMap<>();
	/**
	 * Fixed ids let the berserker modifiers be found, tested and removed later without holding the
	 * modifier objects.
	 */
	private static final Identifier BERSERKER_HEALTH = Evvaza.id("berserker.health");
	private static final Identifier BERSERKER_SPEED = Evvaza.id("berserker.speed");
	/** Set while a coating's extra damage lands, so that damage sets off no weapon effects of its own. */
	private static boolean coatingHit;

	private CombatEngine() {
	}

	public static void onServerStopped() {
		LAST_DAMAGED.clear();
		ATTACKS.clear();
		PVP_COMBAT.clear();
	}

	/**
	 * Removes only the entries keyed by this player; other players' PvP maps that name this player
	 * keep those entries.
	 */
	public static void onPlayerDisconnect(UUID playerId) {
		LAST_DAMAGED.remove(playerId);
		ATTACKS.remove(playerId);
		PVP_COMBAT.remove(playerId);
	}

	/**
	 * Returning false cancels the damage. A summon's owner tag looks like
	 * "evvaza:summon_owner:<uuid>:..."; the trailing colon in the check forces a full-UUID match,
	 * so a summon never hurts its own owner.
	 */
	public static boolean allowDamage(LivingEntity entity, DamageSource source, float amount) {
		Entity attacker = source.getEntity();
		// Summon ownership lives in an entity tag of the form "evvaza:summon_owner:<uuid>:...",
		// and the code below depends on that shape.
		if (attacker != null && attacker.entityTags().contains("evvaza:summon")) {
			String owner = attacker.entityTags().stream().filter(t -> t.startsWith("evvaza:summon_owner:")).findFirst()
					.orElse("");
			if (owner.startsWith("evvaza:summon_owner:" + entity.getUUID() + ":"))
				return false;
			// Summons of one owner carry the identical owner tag, so an exact string match finds
			// allies.
			if (entity.entityTags().stream().anyMatch(t -> t.equals(owner)))
				return false; // fellow summon of the same owner
			// A player victim is protected unless the owner is online and not in PvP combat with
			// them; an offline owner or an unparsable UUID leaves the damage allowed.
			if (entity instanceof ServerPlayer victim && attacker.level() instanceof ServerLevel level) {
				// summons cannot attack other players unless their owner is in PvP combat
				String[] parts = owner.substring("evvaza:summon_owner:".length()).split(":");
				try {
					UUID ownerId = UUID.fromString(parts[0]);
					ServerPlayer ownerPlayer = level.getServer().getPlayerList().getPlayer(ownerId);
					if (ownerPlayer != null && !areInPvpCombat(ownerPlayer, victim, level.getGameTime()))
						return false;
				} catch (Exception ignored) {
				}
			}
		}
		return true;
	}

	public static void afterDamage(LivingEntity entity, DamageSource source, float original, float taken,
			boolean blocked) {
		if (!blocked && taken > 0)
			ExpansionMagic.afterDamage(entity, source);
		// For a blocked hit, the shield is the item in use if the player is using one, otherwise
		// the offhand item. The coating reacts only when that item really is a shield.
		if (blocked && entity instanceof ServerPlayer player) {
			ItemStack shield = player.isUsingItem() ? player.getUseItem() : player.getOffhandItem();
			if (shield.getItem() instanceof ShieldItem)
				PotionCoatingEngine.onShieldBlock(player.level(), player,
						source.getEntity() instanceof LivingEntity attacker ? attacker : null, shield);
		}
		if (blocked && entity instanceof ServerPlayer player && source.getEntity() instanceof LivingEntity attacker)
			EliteEngine.tryParry(attacker, player);
	}

	/**
	 * Critical needs attack charge above 90% while falling and airborne. It also rules out
	 * climbing, water, riding, sprinting and restricted movement; the main-hand copy is stored
	 * with it.
	 */
	public static void beginAttack(ServerPlayer player) {
		boolean critical = player.getAttackStrengthScale(0.5F) > 0.9F && player.fallDistance > 0
				&& !player.onGround() && !player.onClimbable() && !player.isInWater()
				&& !player.isMobilityRestricted() && !player.isPassenger() && !player.isSprinting();
		ATTACKS.put(player.getUUID(), new Attack(player.getMainHandItem().copy(), critical));
	}

	/**
	 * Without this call the stale snapshot keeps deciding weapon() for this player's later
	 * non-projectile damage.
	 */
	public static void endAttack(ServerPlayer player) {
		ATTACKS.remove(player.getUUID());
	}

	/**
	 * Priority: the projectile's own weapon, then the swing snapshot, then whatever is in the main
	 * hand now.
	 */
	private static ItemStack weapon(ServerPlayer player, DamageSource source) {
		ItemStack fired = projectileWeapon(source);
		if (!fired.isEmpty())
			return fired;
		Attack attack = ATTACKS.get(player.getUUID());
		return attack != null ? attack.weapon : player.getMainHandItem();
	}

	/**
	 * Arrows carry their firing weapon. Other projectiles name a mod item in an
	 * "evvaza:projectile_weapon:" tag, giving a fresh one-item stack without the real weapon's
	 * enchantments.
	 */
	private static ItemStack projectileWeapon(DamageSource source) {
		if (source.getDirectEntity() instanceof AbstractArrow arrow)
			return arrow.getWeaponItem() == null ? ItemStack.EMPTY : arrow.getWeaponItem();
		Entity projectile = source.getDirectEntity();
		if (projectile == null)
			return ItemStack.EMPTY;
		for (String tag : projectile.entityTags()) {
			if (tag.startsWith("evvaza:projectile_weapon:"))
				return new ItemStack(ModItems.get(tag.substring("evvaza:projectile_weapon:".length())));
		}
		return ItemStack.EMPTY;
	}

	/**
	 * Only the player-attack damage type counts, and only when dealt directly, so player-attack
	 * sources routed through another entity are excluded.
	 */
	public static boolean melee(DamageSource source) {
		return source.is(net.minecraft.world.damagesource.DamageTypes.PLAYER_ATTACK)
				&& source.getDirectEntity() == source.getEntity();
	}

	public static boolean passive(LivingEntity target) {
		return target.is(TagKey.create(Registries.ENTITY_TYPE, Evvaza.id("passive_hunt_targets")));
	}

	/**
	 * Fire-school golems are immune to fire. NaN and infinite input become Float.MAX_VALUE and
	 * negatives become 0 before the multipliers apply. Example: a tagged ballista bolt dealing 10
	 * becomes 22; a hunter bow arrow dealing 4 to a passive-hunt target becomes 7.
	 */
	public static float modifyDamage(LivingEntity target, DamageSource source, float original) {
		if (target.entityTags().contains("evvaza:golem_school:fire") && source.is(DamageTypeTags.IS_FIRE))
			return 0;
		double result = Float.isFinite(original) ? Math.max(0, original) : Float.MAX_VALUE;
		if (source.getEntity() instanceof ServerPlayer player) {
			ItemStack weapon = weapon(player, source);
			if (!projectileWeapon(source).isEmpty()) {
				if (weapon.is(ModItems.get("hunter_bow")) && passive(target))
					result *= 1.75;
				// The crossbow bonuses apply only to tagged non-arrow projectiles; arrows fired
				// from those crossbows get no bonus here.
				if (!(source.getDirectEntity() instanceof AbstractArrow)) {
					if (weapon.is(ModItems.get("storm_crossbow")))
						result *= 1.35;
					if (weapon.is(ModItems.get("ballista_crossbow")))
						result *= 2.2;
				}
			}
			// Covers melee and AbstractArrow projectiles such as a thrown trident. Example: 8
			// damage in a thunderstorm becomes 10.4, and 9.6 in rain.
			if ((melee(source) || source.getDirectEntity() instanceof AbstractArrow)
					&& weapon.is(ModItems.get("tempest_trident")))
				result *= player.level().isThundering() ? 1.3 : player.level().isRaining() ? 1.2 : 1.0;
		}
		// Player victims take the armour and charm reduction first, then brew takes effect.
		// Example: 10 fire damage with the ember chestplate becomes 2.5; with the berserker brew,
		// 3.125.
		if (target instanceof ServerPlayer player && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			result *= 1 - reduction(player, source);
			if (EvvazaGameplay.berserkerBrew(player))
				result *= 1.25;
		}
		// Clamping before the cast keeps the float finite before ExpansionMagic adjusts the final
		// value.
		return ExpansionMagic.modifyDamage(target, source, (float) Math.clamp(result, 0, Float.MAX_VALUE));
	}

	/**
	 * Runs only on the server and only when health was actually lost.
	 */
	public static void onHealthDamage(LivingEntity target, DamageSource source, float dealt) {
		if (!(target.level() instanceof ServerLevel level) || dealt <= 0)
			return;
		ExpansionMagic.afterDamage(target, source);
		if (target instanceof Villager villager) {
			School mentorSchool = MentorEngine.taggedMentorSchool(villager);
			School villageSchool = MentorEngine.taggedVillageSchool(villager);
			if ((mentorSchool != null || villageSchool != null)
					&& source.getEntity() instanceof LivingEntity attacker) {
				// Villagers with only a village school defend themselves. A player attacker also
				// provokes every mentor within 32 blocks, including the victim if it is one.
				if (mentorSchool == null)
					MentorEngine.defend(level, villager, attacker);
				if (attacker instanceof ServerPlayer attackingPlayer) {
					for (Villager nearbyMentor : level.getEntitiesOfClass(Villager.class,
							villager.getBoundingBox().inflate(32),
							v -> MentorEngine.taggedMentorSchool(v) != null))
						MentorEngine.provokeMentor(level, nearbyMentor, attackingPlayer);
				}
			}
		}
		if (source.getEntity() instanceof IronGolem golem)
			onGolemAttack(level, golem, target);
		if (target instanceof ServerPlayer victim) {
			// The PvP window is 200 ticks, ten seconds at the normal tick rate; repeated hits push
			// the end forward.
			LAST_DAMAGED.put(victim.getUUID(), level.getGameTime());
			if (source.getEntity() instanceof ServerPlayer attackerPlayer) {
				recordPvpCombat(victim.getUUID(), attackerPlayer.getUUID(), level.getGameTime() + 200L);
			} else if (source.getEntity() != null && source.getEntity().entityTags().contains("evvaza:summon")) {
				// Summon combat with player should treat owner as in combat
				String owner = source.getEntity().entityTags().stream()
						.filter(t -> t.startsWith("evvaza:summon_owner:"))
						.findFirst().orElse("");
				if (!owner.isEmpty()) {
					try {
						UUID ownerId = UUID.fromString(owner.substring("evvaza:summon_owner:".length()).split(":")[0]);
						recordPvpCombat(victim.getUUID(), ownerId, level.getGameTime() + 200L);
					} catch (Exception ignored) {}
				}
			}
			// Two seconds of Resistance at most once per 200 ticks, gated by a persistent timer.
			if (EquipmentEngine.hasCharm(victim, "guardian_charm")
					&& !PersistentTimers.active(victim, "guardian_ready", level.getGameTime())) {
				victim.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 40));
				PersistentTimers.set(victim, "guardian_ready", level.getGameTime() + 200);
			}
			// Uses the direct entity, so only a living attacker striking in melee with a player or
			// mob attack is set on fire for 3 seconds.
			if (victim.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.get("ember_chestplate"))
					&& source.getDirectEntity() instanceof LivingEntity attacker && attacker != victim
					&& (source.is(net.minecraft.world.damagesource.DamageTypes.PLAYER_ATTACK)
							|| source.is(net.minecraft.world.damagesource.DamageTypes.MOB_ATTACK)
							|| source.is(net.minecraft.world.damagesource.DamageTypes.MOB_ATTACK_NO_AGGRO)))
				attacker.igniteForSeconds(3);
		}
		// A player hurting a summon enters PvP combat with its owner, which then lets the owner's
		// summons hurt that player in allowDamage.
		if (target.entityTags().contains("evvaza:summon")
				&& source.getEntity() instanceof ServerPlayer attackerPlayer) {
			String summonOwnerTag = target.entityTags().stream()
					.filter(t -> t.startsWith("evvaza:summon_owner:"))
					.findFirst().orElse("");
			if (!summonOwnerTag.isEmpty()) {
				try {
					UUID ownerId = UUID.fromString(summonOwnerTag.substring("evvaza:summon_owner:".length()).split(":")[0]);
					recordPvpCombat(ownerId, attackerPlayer.getUUID(), level.getGameTime() + 200L);
				} catch (Exception ignored) {}
			}
		}
		// The coating's own damage re-enters this method with the same player as source, and
		// coatingHit makes that inner call stop here. Sources that are neither melee nor a weapon
		// projectile also stop.
		if (!(source.getEntity() instanceof ServerPlayer player) || coatingHit || (!melee(source)
				&& projectileWeapon(source).isEmpty()))
			return;
		EliteEngine.tryParry(target, player);
		LAST_DAMAGED.put(player.getUUID(), level.getGameTime());
		ItemStack weapon = weapon(player, source);
		// The hit has just started the target's hurt cooldown, which would swallow the extra
		// damage below as not larger than the hit; clearing it lets that damage land.
		target.invulnerableTime = 0;
		// The try/finally clears the flag even if the coating throws, so later hits still run
		// weapon effects.
		coatingHit = true;
		try {
			PotionCoatingEngine.onWeaponHit(level, player, target, weapon);
		} finally {
			coatingHit = false;
		}
		if (melee(source)) {
			Attack attack = ATTACKS.get(player.getUUID());
			// With no swing snapshot, as for a hit not bracketed by beginAttack, the hit counts as
			// non-critical.
			boolean critical = attack != null && attack.critical;
			// Heals a fifth of the health lost: 10 dealt heals 2.
			if (weapon.is(ModItems.get("vampire_blade")))
				player.heal(dealt * 0.2F);
			if (weapon.is(ModItems.get("frostfang")))
				target.addEffect(
						new MobEffectInstance(MobEffects.SLOWNESS, critical ? 60 : 40, critical ? 1 : 0));
			if (weapon.is(ModItems.get("emberblade"))) {
				var fireAspect = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
						.getOrThrow(ResourceKey.create(Registries.ENCHANTMENT,
								Identifier.withDefaultNamespace("fire_aspect")));
				// Burn time is 3 seconds plus 4 per Fire Aspect level on the stack: level II gives
				// 11 seconds.
				target.igniteForSeconds(3 + 4 * EnchantmentHelper.getItemEnchantmentLevel(fireAspect, weapon));
			}
			if (weapon.is(ModItems.get("berserker_axe")))
				activateBerserker(player);
			// The chained flag lets one swing start at most one chain; further damage in that
			// swing skips it. Without a snapshot there is nothing to mark, so every qualifying hit
			// chains. The hurt cooldown is cleared again in case the coating damage set it.
			if (weapon.is(ModItems.get("ender_edge")) && (attack == null || !attack.chained)) {
				if (attack != null)
					attack.chained = true;
				target.invulnerableTime = 0;
				SpellEngine.chainLightning(level, player, target, 2.5F);
			}
		}
		if (!projectileWeapon(source).isEmpty()) {
			if (weapon.is(ModItems.get("ballista_crossbow"))) {
				// Pushes along the projectile's horizontal heading with a small lift; syncVelocity
				// sends the new motion to clients.
				Vec3 direction = source.getDirectEntity().getDeltaMovement().multiply(1, 0, 1).normalize();
				target.push(direction.x * 1.2, 0.2, direction.z * 1.2);
				target.syncVelocity = true;
			}
			if (weapon.is(ModItems.get("storm_crossbow"))
					&& level.getRandom().nextFloat() < stormChance(level))
				lightning(level, player, target);
		}
		// While thundering, each qualifying hit has a 15% chance of a bolt, no more than once per
		// 20 ticks.
		if (EvvazaGameplay.stormTonic(player) && level.isThundering()
				&& !PersistentTimers.active(player, "storm_tonic_strike", level.getGameTime())
				&& level.getRandom().nextFloat() < .15f) {
			PersistentTimers.set(player, "storm_tonic_strike", level.getGameTime() + 20);
			lightning(level, player, target);
		}
	}

	/**
	 * Uses the golem's first school tag; a missing tag or unknown school id does nothing.
	 */
	private static void onGolemAttack(ServerLevel level, IronGolem golem, LivingEntity target) {
		String schoolTag = golem.entityTags().stream()
				.filter(t -> t.startsWith("evvaza:golem_school:"))
				.findFirst().orElse(null);
		if (schoolTag == null)
			return;
		School school = School.byId(schoolTag.substring("evvaza:golem_school:".length()));
		if (school == null)
			return;

		switch (school) {
			case FIRE -> target.igniteForSeconds(4);
			// Slowness II for 4 seconds plus 120 ticks of freezing.
			case ICE -> {
				target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 1));
				target.setTicksFrozen(120);
			}
			case AIR -> {
				Vec3 pushDir = target.position().subtract(golem.position()).normalize();
				target.push(pushDir.x * 1.4, 0.35, pushDir.z * 1.4);
				target.syncVelocity = true;
			}
			case LIGHTNING -> {
				target.hurtServer(level, level.damageSources().lightningBolt(), 3.0f);
				level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
						target.getX(), target.getY() + 1.0, target.getZ(),
						15, 0.3, 0.3, 0.3, 0.05);
				target.playSound(SoundEvents.TRIDENT_THUNDER.value(), 0.6f, 1.8f);
			}
			case SOUL -> {
				level.sendParticles(ParticleTypes.SOUL,
						target.getX(), target.getY() + 1.0, target.getZ(),
						10, 0.4, 0.4, 0.4, 0.02);
				for (Villager v : level.getEntitiesOfClass(Villager.class,
						golem.getBoundingBox().inflate(8))) {
					v.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0));
					v.heal(2.0f);
				}
			}
			case ENDER -> {
				// 36 is the squared distance, so beyond 6 blocks the golem jumps 4 blocks toward
				// the target, keeping its own height.
				if (target.distanceToSqr(golem) > 36) {
					level.sendParticles(ParticleTypes.PORTAL,
							golem.getX(), golem.getY() + 1.0, golem.getZ(),
							20, 0.4, 0.8, 0.4, 0.05);
					Vec3 step = target.position().subtract(golem.position())
							.normalize().scale(4);
					golem.teleportTo(golem.getX() + step.x, golem.getY(),
							golem.getZ() + step.z);
					golem.playSound(SoundEvents.ENDERMAN_TELEPORT, 0.8f, 1.2f);
				}
			}
			// The remaining schools are handled in ExpansionMagic.
			case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> ExpansionMagic.defend(level, golem, school, target);
		}
	}

	/**
	 * Thunder is checked before rain: a strike is certain in thunder, 50% in rain and 25% in clear
	 * weather.
	 */
	public static float stormChance(ServerLevel level) {
		return level.isThundering() ? 1 : level.isRaining() ? .5f : .25f;
	}

	private static void lightning(ServerLevel level, ServerPlayer owner, LivingEntity target) {
		LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
		if (bolt != null) {
			bolt.setPos(target.position());
			// Setting the cause credits the bolt to the player.
			bolt.setCause(owner);
			level.addFreshEntity(bolt);
		}
	}

	public static void onKill(LivingEntity target, DamageSource source) {
		if (!(source.getEntity() instanceof ServerPlayer player))
			return;
		// Quest progress counts any player-caused kill; weapon rewards below need a melee kill.
		MentorQuestDeck.onMobKilled(player, target);
		if (!melee(source))
			return;
		ItemStack weapon = weapon(player, source);
		if (weapon.is(ModItems.get("executioner_axe"))) {
			long now = player.level().getGameTime();
			// Each kill adds 100 ticks to what remains, capped at 1200 from now: 300 left becomes
			// 400, and 1150 becomes 1200. A stronger Strength effect is left in place.
			int remaining = (int) Math.max(0, PersistentTimers.get(player, "executioner_strength") - now);
			int duration = Math.min(1200, remaining + 100);
			PersistentTimers.set(player, "executioner_strength", now + duration);
			MobEffectInstance old = player.getEffect(MobEffects.STRENGTH);
			if (old == null || old.getAmplifier() == 0) {
				player.removeEffect(MobEffects.STRENGTH);
				player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, duration));
			}
		}
		if (weapon.is(ModItems.get("berserker_axe"))) {
			activateBerserker(player);
			var speed = player.getAttribute(Attributes.ATTACK_SPEED);
			// Each kill adds 0.25 to a total multiplier capped at 1, so base attack speed rises by
			// up to double.
			double current = speed.getModifier(BERSERKER_SPEED) == null ? 0
					: speed.getModifier(BERSERKER_SPEED).amount();
			speed.removeModifier(BERSERKER_SPEED);
			speed.addTransientModifier(new AttributeModifier(BERSERKER_SPEED,
					Math.min(1, current + .25), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
		}
	}

	/**
	 * Lowers max health by up to 8 without going below 1: 20 becomes 12, and 6 becomes 1. It is
	 * applied only while no modifier is present, and current health is trimmed to the new maximum.
	 */
	private static void activateBerserker(ServerPlayer player) {
		var health = player.getAttribute(Attributes.MAX_HEALTH);
		if (health.getModifier(BERSERKER_HEALTH) == null) {
			health.addTransientModifier(new AttributeModifier(BERSERKER_HEALTH, -Math.min(8, Math.max(0, health
					.getValue() - 1)), AttributeModifier.Operation.ADD_VALUE));
			if (player.getHealth() > player.getMaxHealth())
				player.setHealth(player.getMaxHealth());
		}
	}

	/**
	 * Both berserker modifiers go as soon as the player is dead or the main hand no longer holds
	 * the axe.
	 */
	public static void tickEquipment(ServerPlayer player) {
		if (!player.isAlive() || !player.getMainHandItem().is(ModItems.get("berserker_axe"))) {
			player.getAttribute(Attributes.MAX_HEALTH).removeModifier(BERSERKER_HEALTH);
			player.getAttribute(Attributes.ATTACK_SPEED).removeModifier(BERSERKER_SPEED);
		}
	}

	/**
	 * Returns the fraction of damage removed, from 0 to 1.
	 */
	private static float reduction(ServerPlayer player, DamageSource source) {
		float result = 0;
		ItemStack head = player.getItemBySlot(EquipmentSlot.HEAD);
		ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
		ItemStack legs = player.getItemBySlot(EquipmentSlot.LEGS);
		ItemStack feet = player.getItemBySlot(EquipmentSlot.FEET);
		// Checked before falls: ender pearl damage is also fall damage.
		if (source.is(net.minecraft.world.damagesource.DamageTypes.ENDER_PEARL)
				&& EquipmentEngine.hasCharm(player, "ender_charm"))
			return 1;
		// Fall bonuses add up but stop at 80%: feather boots plus moonstride leggings give 1.1,
		// capped to 0.8.
		if (source.is(DamageTypeTags.IS_FALL)) {
			if (EquipmentEngine.is(legs, "skybound_leggings"))
				result += .3f;
			if (EquipmentEngine.is(legs, "moonstride_leggings"))
				result += .5f;
			if (EquipmentEngine.is(feet, "frog_boots"))
				result += .2f;
			if (EquipmentEngine.is(feet, "feather_boots"))
				result += .6f;
			if (EquipmentEngine.hasCharm(player, "rabbit_charm"))
				result += .1f;
			if (EvvazaGameplay.featherTonic(player))
				result += .5f;
			return Math.min(.8f, result);
		}
		// Ember boots give full immunity; the chestplate and flame charm together give 1.1, capped
		// to 1 at the end.
		if (source.is(DamageTypeTags.IS_FIRE)) {
			if (EquipmentEngine.is(feet, "ember_boots"))
				return 1;
			if (EquipmentEngine.is(chest, "ember_chestplate"))
				result += .75f;
			if (EquipmentEngine.hasCharm(player, "flame_charm"))
				result += .35f;
		}
		// Reached by non-fire sources and also by fire sources without the boots, so a source in
		// both tags can stack both reductions.
		if (source.is(DamageTypeTags.IS_LIGHTNING) && EquipmentEngine.is(head, "storm_crown"))
			result += .5f;
		return Math.min(1, result);
	}

	/**
	 * Returning false cancels the death. With the phoenix charm and no active cooldown, the player
	 * keeps 4 health, gains 10 seconds of Fire Resistance and 5 seconds of Regeneration II, and
	 * the charm rests for 24000 ticks.
	 */
	public static boolean allowDeath(LivingEntity entity, DamageSource source, float amount) {
		if (!(entity instanceof ServerPlayer player) || !EquipmentEngine.hasCharm(player, "phoenix_charm")
				|| PersistentTimers.active(player, "phoenix_charm", player.level().getGameTime()))
			return true;
		player.setHealth(4);
		player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200));
		player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
		PersistentTimers.set(player, "phoenix_charm", player.level().getGameTime() + 24000L);
		return false;
	}

	/** Record that two players are in PvP combat (keyed both ways). */
	public static void recordPvpCombat(UUID p1, UUID p2, long expiresAt) {
		// Ignores null or self pairs. A later call replaces the stored expiry even when it is
		// earlier.
		if (p1 == null || p2 == null || p1.equals(p2)) return;
		PVP_COMBAT.computeIfAbsent(p1, k -> new ConcurrentHashMap<>()).put(p2, expiresAt);
		PVP_COMBAT.computeIfAbsent(p2, k -> new ConcurrentHashMap<>()).put(p1, expiresAt);
	}

	/** True if two players are in PvP combat (tracking map OR vanilla last-hurt-by). */
	public static boolean areInPvpCombat(ServerPlayer p1, ServerPlayer p2, long gameTime) {
		if (p1 == null || p2 == null || p1 == p2) return false;
		// Only p1's map is read; recordPvpCombat writes both directions, so the order of arguments
		// gives the same result.
		Map<UUID, Long> targets = PVP_COMBAT.get(p1.getUUID());
		if (targets != null) {
			Long expires = targets.get(p2.getUUID());
			if (expires != null && expires > gameTime) return true;
		}
		// Fallback: vanilla last-hurt-by between the two players
		return p1.getLastHurtByMob() == p2 || p2.getLastHurtByMob() == p1
				|| p1.getLastHurtMob() == p2 || p2.getLastHurtMob() == p1;
	}

	public static long lastDamaged(ServerPlayer player) {
		// Halving Long.MIN_VALUE lets callers subtract this from the game time without overflow.
		return LAST_DAMAGED.getOrDefault(player.getUUID(), Long.MIN_VALUE / 2);
	}

	/** Called when a player teleports. */
	public static void onPlayerTeleport(ServerPlayer player) {
		// Only holders of the ender charm get the grace period.
		if (!EquipmentEngine.hasCharm(player, "ender_charm"))
			return;
		
		// Ender Charm holders become immune to being aggroed by mobs for 2.5 seconds.
		long until = player.level().getGameTime() + 50L;
		// Any Mob within 64 blocks targeting the player drops that target.
		PersistentTimers.set(player, "ender_charm_aggro_grace", until);

		if (player.level() instanceof ServerLevel serverLevel) {
			for (Mob mob : serverLevel.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(64.0))) {
				if (mob.getTarget() == player) {
					mob.setTarget(null);
				}
			}
		}
	}

	/** Check if player is currently in aggro grace period from Ender Charm teleportation. */
	public static boolean isEnderCharmAggroImmune(ServerPlayer player) {
		return PersistentTimers.active(player, "ender_charm_aggro_grace", player.level().getGameTime());
	}

	/**
	 * Mutable only in chained, which ender_edge sets so one swing cannot start a second chain.
	 */
	private static final class Attack {
		final ItemStack weapon;
		final boolean critical;
		boolean chained;

		Attack(ItemStack weapon, boolean critical) {
			this.weapon = weapon;
			this.critical = critical;
		}
	}

}
