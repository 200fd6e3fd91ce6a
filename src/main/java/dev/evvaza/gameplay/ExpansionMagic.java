/*
 * Runs the server-side behaviour of named spell effects cast by players and by mobs. `cast` and
 * `castMob` turn an effect into live state kept in static collections: travelling bolts, ground
 * fields keyed by owner and effect, and timed entries such as roots, wounds, marks, veils and
 * stone skin. `tick` must run once per server tick: it resets a shared particle budget, then
 * advances fangs, bolts, fields, roots, wounds and the timed entries, and drops whatever has
 * expired or lost its owner. The damage hooks `modifyDamage` and `afterDamage` read the same state
 * to add bonuses and end veils and marks. `disconnect` and `clear` drop one owner's state or all
 * of it, and discard the display and fang entities that were spawned.
 */
package dev.evvaza.gameplay;

import com.mojang.math.Transformation;

import dev.evvaza.Evvaza;
import dev.evvaza.claim.ClaimState;
import dev.evvaza.magic.School;
import dev.evvaza.mixin.BlockDisplayAccessor;
import dev.evvaza.mixin.DisplayAccessor;
import dev.evvaza.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ExpansionMagic {
	/**
	 * Fallback aim range for ground spells that have no case of their own in `cast`, which leaves
	 * geyser and resonance.
	 */
	private static final double MAX_SPELL_DISTANCE = 20.0;
	/**
	 * Live projectiles. Each one moves a bounded step per tick in `tickBolts`. It is dropped when
	 * it hits a target, stops at a block, uses up its range, loses its owner or enters an unloaded
	 * chunk.
	 */
	private static final List<Bolt> BOLTS = new ArrayList<>();
	/**
	 * Fangs spawned by wall fields. They are tracked only so they can be discarded when their
	 * owner becomes invalid or disconnects.
	 */
	private static final List<TimedFangs> FANGS = new ArrayList<>();
	/**
	 * Keyed by "ownerUUID:effect", so an owner has at most one field per effect name, and `put`
	 * cleans up the field it replaces. Insertion order fixes the order in which fields tick.
	 */
	private static final Map<String, Field> FIELDS = new LinkedHashMap<>();
	/**
	 * Keyed by target, so a new root on an entity replaces its previous one.
	 */
	private static final Map<UUID, Root> ROOTS = new HashMap<>();
	/**
	 * Eclipse marks keyed by target. While a mark is unexpired, melee damage from the marking
	 * caster gets +4 in `modifyDamage`, and that caster's next melee hit removes the mark in
	 * `afterDamage`.
	 */
	private static final Map<UUID, Mark> EXPOSED = new HashMap<>();
	/**
	 * Damage over time from nature bolts, keyed by target. A new wound on the same target restarts
	 * it.
	 */
	private static final Map<UUID, Wound> WOUNDS = new HashMap<>();
	/**
	 * Veiled players. An entry here is what lets `breakVeil` and expiry remove the invisibility
	 * the veil granted.
	 */
	private static final Map<UUID, TimedEntity> VEILS = new HashMap<>();
	/**
	 * Players with stone skin. The entry's expiry drives removal of the knockback modifier.
	 */
	private static final Map<UUID, TimedEntity> SKINS = new HashMap<>();
	/**
	 * Last game time each entity was healed by a grove, used to space heals 40 ticks apart across
	 * all groves. `tick` prunes entries older than 200 ticks.
	 */
	private static final Map<UUID, Long> HEALED = new HashMap<>();
	/**
	 * Last game time each entity was struck by a grove, spacing grove hits 20 ticks apart across
	 * all groves. It is pruned like HEALED.
	 */
	private static final Map<UUID, Long> GROVE_HIT = new HashMap<>();
	/**
	 * Fixed modifier id, so recasting stone skin updates the existing transient modifier instead
	 * of stacking a second one, and removal can find it by id.
	 */
	private static final Identifier STONE_SKIN = Evvaza.id("stone_skin");
	private static final TagKey<Block> VITALITY_SOURCES = TagKey.create(Registries.BLOCK, Evvaza.id("vitality_sources"));
	/**
	 * Particles allowed per tick across all spells. `tick` resets it to 512; `burst` and
	 * `particle` clamp their counts to it and subtract, and the hand-written loops in `ring` take
	 * one unit per particle sent.
	 */
	private static int visualBudget = 512;
	/**
	 * Effect names a player may cast. Mob effects use "mob_" names, are not listed here and are
	 * only created through `castMob`.
	 */
	private static final Set<String> EFFECTS = Set.of("water_jet", "tidal_wave", "geyser",
			"stone_shot", "stone_skin", "faultline",
			"umbral_bolt", "veil", "eclipse",
			"thorn", "entangle", "grove",
			"radiant_bolt", "aegis", "dawn",
			"crystal_shard", "prism_seeds", "resonance");

	public static boolean supports(String effect) {
		return EFFECTS.contains(effect);
	}

	/**
	 * Returns true only when the spell took effect. Every false return happens before any bolt or
	 * field is created, apart from thorn's own checks. Thorn harvests vegetation. Projectile names
	 * fire a Bolt. Stone skin, veil and aegis apply buffs at once. Tidal wave and faultline start
	 * a travelling wall. All other names place a ground Field at the aimed point.
	 */
	public static boolean cast(ServerLevel level, ServerPlayer player, String effect) {
		if (!supports(effect)) return false;
		// Thorn returns here, before the school lookup and the shared tail, so it neither breaks a
		// veil nor plays the tail's sound; `harvestVitality` plays its own sound on success.
		if (effect.equals("thorn")) return harvestVitality(level, player);

		// `school` throws IllegalArgumentException when no page of any school carries this effect
		// name.
		School school = school(effect);
		boolean ok;
		// Projectile spells. Power is the bolt damage and range is its total travel budget in
		// blocks, not a per-tick speed; only crystal_shard may bounce once.
		if (Set.of("water_jet", "stone_shot", "umbral_bolt", "thorn", "radiant_bolt", "crystal_shard").contains(effect)) {
			Vec3 direction = player.getLookAngle();
			float power = switch (effect) {
				case "stone_shot", "crystal_shard" -> 5.0F;
				case "thorn" -> 3.0F;
				default -> 4.0F;
			};
			// Example: water_jet travels 20 blocks, radiant_bolt and crystal_shard 22, and
			// stone_shot and umbral_bolt 18.
			double range = effect.equals("water_jet") ? 20.0 : effect.equals("radiant_bolt") || effect.equals("crystal_shard") ? 22.0 : 18.0;
			shoot(level, player, school, direction, effect, power, range, effect.equals("crystal_shard"));
			ok = true;
		} else if (effect.equals("stone_skin")) {
			// Resistance at amplifier 0 for 80 ticks. The SKINS entry expires at the same tick, so
			// the knockback modifier is removed together with the effect.
			player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 80, 0));
			AttributeInstance knockback = player.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
			// Adds 0.5 knockback resistance. `push` scales motion by one minus resistance, so a
			// target starting at 0 is pushed half as far.
			if (knockback != null) knockback.addOrUpdateTransientModifier(new AttributeModifier(STONE_SKIN, 0.5, AttributeModifier.Operation.ADD_VALUE));
			SKINS.put(player.getUUID(), new TimedEntity(level, player, level.getGameTime() + 80));
			ok = true;
		} else if (effect.equals("veil")) {
			// Refuses to cast over invisibility that no veil entry accounts for. Veil expiry and
			// `breakVeil` remove the invisibility effect outright, which would also strip that
			// other source.
			if (player.hasEffect(MobEffects.INVISIBILITY) && !VEILS.containsKey(player.getUUID())) return false;
			player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 60, 0));
			VEILS.put(player.getUUID(), new TimedEntity(level, player, level.getGameTime() + 60));
			// Mobs within 8 blocks that are targeting the caster lose their target.
			for (Mob mob : level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(8), m -> m.getTarget() == player)) {
				mob.setTarget(null);
			}
			ok = true;
		} else if (effect.equals("aegis")) {
			// `aimedAlly` falls back to the caster, so aegis with no ally in sight shields the
			// caster.
			LivingEntity ally = aimedAlly(level, player, 12);
			long now = level.getGameTime();
			// Refused while the target's lock is active or it already has any absorption. The lock
			// lasts 140 ticks, outlasting the 80-tick absorption by 60.
			if (PersistentTimers.active(ally, "aegis_lock", now) || ally.hasEffect(MobEffects.ABSORPTION) || ally.getAbsorptionAmount() > 0.0F) return false;
			ally.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 80, 0));
			PersistentTimers.set(ally, "aegis_lock", now + 140);
			burst(level, ally.position(), school, 20);
			ok = true;
		} else if (effect.equals("tidal_wave") || effect.equals("faultline")) {
			// Only the horizontal part of the look is used. Looking straight up or down leaves a
			// vector too short to normalize into a unit, and the 0.5 check rejects it.
			Vec3 direction = player.getLookAngle().multiply(1, 0, 1).normalize();
			if (direction.lengthSqr() < 0.5) return false;
			// The wall starts on the surface under the caster. The claim is checked here for the
			// start only; `tickField` checks it again at each step.
			Vec3 start = floor(level, player.position());
			if (start == null || !ClaimState.get(level).canModify(player, level, BlockPos.containing(start))) return false;
			// Faultline waits 8 ticks and lasts 24; tidal wave starts at once and lasts 16. Radius
			// stays 0 because `tickField` uses fixed hit radii for walls.
			put(new Field(level, player, school, effect, start, direction,
					effect.equals("faultline") ? 8 : 0,
					effect.equals("faultline") ? 24 : 16, 0));
			ok = true;
		} else {
			double range = switch (effect) {
				case "grove", "entangle" -> 16.0;
				case "prism_seeds" -> 10.0;
				case "eclipse", "dawn" -> 18.0;
				default -> MAX_SPELL_DISTANCE;
			};
			// Null means no usable surface was found at the aimed point.
			Vec3 center = aimedGround(level, player, range);
			if (center == null || !ClaimState.get(level).canModify(player, level, BlockPos.containing(center))) {
				player.sendOverlayMessage(Component.translatable("evvaza.magic.valid_ground"));
				return false;
			}
			// Each duration counts ticks from creation and includes the delay. Example: eclipse
			// fires at age 20 and its field lingers until age 80.
			int duration = switch (effect) {
				case "grove" -> 121;
				case "entangle" -> 100;
				case "eclipse" -> 80;
				case "prism_seeds" -> 160;
				case "resonance" -> 22;
				default -> 20;
			};
			int delay = switch (effect) {
				case "dawn" -> 12;
				case "geyser" -> 16;
				case "eclipse" -> 20;
				default -> 0;
			};
			// Geyser's duration is set after the switch because the switch's default gives it 20.
			if (effect.equals("geyser")) duration = 36;
			// Grove ignores this radius for its pulses and uses a fixed 4 in `tickField`.
			double radius = effect.equals("entangle") ? 2.5 : effect.equals("geyser") ? 3.0 : 4.0;
			// The flat look direction orients the prism seed row and is stored on every field.
			Field field = new Field(level, player, school, effect, center, player.getLookAngle().multiply(1, 0, 1).normalize(), delay, duration, radius);
			if (effect.equals("grove")) {
				// The bonus from a recent `harvestVitality` (4 damage instead of 3) is used up by
				// resetting its timer to 0, so it applies to one grove only.
				field.damage = PersistentTimers.active(player, "nature_vitality", level.getGameTime()) ? 4.0F : 3.0F;
				PersistentTimers.set(player, "nature_vitality", 0);
			}
			// Resonance consumes the caster's own prism seeds that lie within 6 blocks of the
			// centre and have a clear path to it. Each seed adds 2 to a damage that starts at 0
			// and is capped at 6, so one seed gives 2 and three give 6. `tickField` then deals 12
			// plus this amount on the first pulse.
			if (effect.equals("resonance")) {
				Field seeds = FIELDS.get(player.getUUID() + ":prism_seeds");
				if (seeds != null) {
					// An explicit iterator is needed so seeds can be removed while the loop walks
					// them.
					Iterator<Vec3> seedIterator = seeds.seeds.iterator();
					while (seedIterator.hasNext()) {
						Vec3 seed = seedIterator.next();
						if (SpellTerrain.within(center, seed, 6.0) && SpellTerrain.reaches(level, center, seed, player)) {
							field.damage = Math.min(6.0F, field.damage + 2.0F);
							Display.BlockDisplay display = seeds.displays.remove(seed);
							if (display != null) display.discard();
							particle(level, ParticleTypes.END_ROD, seed, 12, 0.4);
							seedIterator.remove();
						}
					}
					// Once every seed is used, the seed field leaves FIELDS here rather than
					// waiting to expire. The cleanup only clears displays that were not already
					// discarded one by one.
					if (seeds.seeds.isEmpty()) {
						FIELDS.remove(player.getUUID() + ":prism_seeds");
						cleanup(seeds);
					}
				}
			}
			if (effect.equals("prism_seeds")) {
				// Seeds sit at -1.6, 0 and +1.6 blocks sideways from the centre. A seed is kept
				// only if it has a surface, lies within 12 blocks of the caster (144 is 12
				// squared), is reachable from the centre and may be modified under claims.
				Vec3 side = field.direction.cross(new Vec3(0, 1, 0)).normalize();
				for (int index = -1; index <= 1; index++) {
					Vec3 seed = floor(level, center.add(side.scale(index * 1.6)));
					if (seed != null && player.distanceToSqr(seed) <= 144.0 && SpellTerrain.reaches(level, center, seed, player) && ClaimState.get(level).canModify(player, level, BlockPos.containing(seed))) field.seeds.add(seed);
				}
				// With no valid seed the field is dropped before `put`, so nothing spawns.
				if (field.seeds.isEmpty()) return false;
			}
			put(field);
			ok = true;
		}
		if (ok) {
			// Casting breaks the caster's veil, except for these four effects. Veil must be
			// excluded, or the cast would end its own veil at once.
			if (!Set.of("veil", "stone_skin", "aegis", "grove").contains(effect)) breakVeil(player);
			sound(level, player.position(), school);
		}
		return ok;
	}

	/**
	 * Registering a field under an existing key replaces the old field, whose displays are then
	 * discarded. An amethyst display is spawned for each seed, and only prism fields have seeds.
	 */
	private static void put(Field field) {
		Field replaced = FIELDS.put(field.owner.getUUID() + ":" + field.effect, field);
		if (replaced != null) cleanup(replaced);
		for (Vec3 seed : field.seeds) {
			Display.BlockDisplay display = EntityTypes.BLOCK_DISPLAY.create(field.level, EntitySpawnReason.TRIGGERED);
			// If creation yields null, the seed stays active with no display.
			if (display == null) continue;
			((BlockDisplayAccessor) display).evvaza$setBlockState(Blocks.AMETHYST_CLUSTER.defaultBlockState());
			// The transformation offsets the model by -0.22 in x and z and scales it to 0.45,
			// which roughly centres it on the seed point.
			display.setPos(seed);
			((DisplayAccessor) display).evvaza$setTransformation(new Transformation(new Vector3f(-0.22F, 0, -0.22F), new Quaternionf(), new Vector3f(0.45F), new Quaternionf()));
			if (field.level.addFreshEntity(display)) {
				// The tag is what lets `onEntityLoad` discard a display that was saved with its
				// chunk, since no Field tracks it after loading.
				display.addTag("evvaza:temporary_spell_display");
				field.displays.put(seed, display);
			}
		}
	}

	/**
	 * Discards the field's displays but leaves the field itself in FIELDS; callers remove it.
	 */
	private static void cleanup(Field field) {
		field.displays.values().forEach(Entity::discard);
		field.displays.clear();
	}

	/**
	 * Entities carrying the spell tags are discarded whenever they load, because the in-memory
	 * state that owned them does not survive.
	 */
	public static void onEntityLoad(Entity entity) {
		if ((entity instanceof Display) && entity.entityTags().contains("evvaza:temporary_spell_display")) entity.discard();
		if (entity instanceof EvokerFangs && entity.entityTags().contains("evvaza:spell_fangs")) entity.discard();
	}

	/**
	 * Scans a box from -4 to +4 in x and z and -2 to +3 in y around the player. It removes at most
	 * 8 tagged blocks that lie within 5 blocks (25 is 5 squared), are in loaded chunks, may be
	 * modified under claims and are in sight. Each block heals 0.5, so 6 blocks heal 3. Success
	 * starts a 600-tick vitality bonus and an 80-tick cooldown.
	 */
	private static boolean harvestVitality(ServerLevel level, ServerPlayer player) {
		if (PersistentTimers.active(player, "nature_harvest", level.getGameTime())) return false;
		int harvested = 0;
		for (BlockPos position : BlockPos.betweenClosed(player.blockPosition().offset(-4, -2, -4), player.blockPosition().offset(4, 3, 4))) {
			// The positions from `betweenClosed` reuse one mutable cursor, so a stable copy is
			// taken before the position is used.
			position = position.immutable();
			// Checked before any work, so the loop stops once the eighth block is taken.
			if (harvested >= 8) break;
			// Checking `hasChunkAt` first keeps the scan from reading blocks in unloaded chunks.
			if (!level.hasChunkAt(position) || player.distanceToSqr(Vec3.atCenterOf(position)) > 25
					|| !ClaimState.get(level).canModify(player, level, position)) continue;
			BlockState state = level.getBlockState(position);
			if (!state.is(VITALITY_SOURCES)) continue;
			Vec3 source = Vec3.atCenterOf(position);
			// Line of sight is traced to a point 0.9 short of the block centre, outside the block
			// for any direction (its corners lie 0.87 out), so the source block itself does not
			// count as the obstruction.
			if (!visible(level, player.getEyePosition(), source.subtract(source.subtract(player.getEyePosition()).normalize().scale(0.9)), player)) continue;
			// The state is read before `removeBlock`, so the event carries the harvested block and
			// not the air that replaces it.
			level.levelEvent(2001, position, Block.getId(state));
			level.removeBlock(position, false);
			// Eight particles are spread along the line from the block toward the eye, at
			// fractions 0 to 7/8.
			for (int index = 0; index < 8; index++) particle(level, ParticleTypes.HAPPY_VILLAGER, source.lerp(player.getEyePosition(), index / 8.0), 1, 0.04);
			++harvested;
		}
		// When nothing is harvested, no cooldown or bonus is set.
		if (harvested == 0) {
			player.sendOverlayMessage(Component.translatable("evvaza.magic.no_vegetation"));
			return false;
		}
		player.heal(0.5F * harvested);
		PersistentTimers.set(player, "nature_vitality", level.getGameTime() + 600);
		PersistentTimers.set(player, "nature_harvest", level.getGameTime() + 80);
		player.sendOverlayMessage(Component.translatable("evvaza.magic.vitality", harvested));
		sound(level, player.position(), School.NATURE);
		return true;
	}

	/**
	 * Places spell water only for fields owned by players, never in the Nether, and only in air
	 * above a solid block where the claim allows changes.
	 */
	private static void waterPatch(Field field, Vec3 position) {
		if (!(field.owner instanceof ServerPlayer owner)) return;
		BlockPos pos = BlockPos.containing(position);
		if (!field.level.dimension().equals(Level.NETHER) && field.level.hasChunkAt(pos) && field.level.getBlockState(pos).isAir() && field.level.getBlockState(pos.below()).isSolid() && ClaimState.get(field.level).canModify(owner, field.level, pos)) field.level.setBlockAndUpdate(pos, ModBlocks.spellWater().defaultBlockState());
	}

	private static void fangs(Field field, Vec3 position) {
		// The yaw comes from the field direction as atan2(z, x) in radians. The field owner is
		// passed as the fangs' owner.
		EvokerFangs fangs = new EvokerFangs(field.level, position.x, position.y, position.z, (float) Math.atan2(field.direction.z, field.direction.x), 0, field.owner);
		if (field.level.addFreshEntity(fangs)) {
			fangs.addTag("evvaza:spell_fangs");
			FANGS.add(new TimedFangs(field.owner, fangs));
		}
	}

	/**
	 * Searches every page of every school; the first page whose effect matches decides the school.
	 */
	private static School school(String effect) {
		for (School school : School.values()) {
			for (School.Page page : school.pages()) if (page.effect().equals(effect)) return school;
		}
		throw new IllegalArgumentException(effect);
	}

	private static boolean valid(ServerLevel level, LivingEntity entity) {
		// A living entity counts only while it is alive, not removed and still in the same level
		// as the stored state.
		return entity.isAlive() && !entity.isRemoved() && entity.level() == level;
	}

	/**
	 * A caster is always its own ally. Summons are matched by an entity tag beginning
	 * "evvaza:summon_owner:" followed by the caster's UUID and a colon.
	 */
	public static boolean allied(LivingEntity caster, LivingEntity target) {
		return caster == target || caster.isAlliedTo(target)
				|| target instanceof TamableAnimal pet && pet.isOwnedBy(caster)
				|| target.entityTags().stream().anyMatch(tag -> tag.startsWith("evvaza:summon_owner:" + caster.getUUID() + ":"));
	}

	/**
	 * Decides by caster type. Players never harm villagers, iron golems, creative players or
	 * players that `canHarmPlayer` protects, and otherwise need claim rights at the target's
	 * block. Villagers and golems attack enemies or their own current target, and a villager
	 * facing a player defers to MentorEngine. Any other caster may harm non-creative players; any
	 * other target only if it is that mob's current target.
	 */
	public static boolean canHarm(ServerLevel level, LivingEntity caster, LivingEntity target) {
		if (!target.isAlive() || target.isSpectator() || allied(caster, target)) return false;
		if (caster instanceof ServerPlayer player) {
			if (target instanceof Villager || target instanceof IronGolem) return false;
			if (target instanceof ServerPlayer other && (other.isCreative() || !player.canHarmPlayer(other))) return false;
			return ClaimState.get(level).canModify(player, level, target.blockPosition());
		}
		if (caster instanceof Villager || caster instanceof IronGolem) {
			return caster instanceof Villager mentor && target instanceof ServerPlayer ? MentorEngine.isMentorAggressor(level, mentor, target)
					: target instanceof Enemy || caster instanceof Mob mob && mob.getTarget() == target;
		}
		if (target instanceof ServerPlayer player) return !player.isCreative();
		return caster instanceof Mob mob && mob.getTarget() == target;
	}

	/**
	 * The search box is 2r + 0.01 wide and 8 tall, centred 1 above the field, so it spans 3 below
	 * to 5 above. `within` and `reaches` then trim it to the true radius and to a clear path.
	 */
	private static List<LivingEntity> area(Field field, double radius) {
		return field.level.getEntitiesOfClass(LivingEntity.class, AABB.ofSize(field.center.add(0, 1, 0), radius * 2 + 0.01, 8, radius * 2 + 0.01),
				candidate -> SpellTerrain.within(field.center, candidate.position(), radius) && SpellTerrain.reaches(field.level, field.center, candidate.position(), field.owner));
	}

	/**
	 * True only when the ray meets no collision shape; fluids are ignored.
	 */
	private static boolean visible(ServerLevel level, Vec3 origin, Vec3 target, Entity owner) {
		return level.clip(new ClipContext(origin, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner)).getType() == HitResult.Type.MISS;
	}

	private static Vec3 floor(ServerLevel level, Vec3 position) {
		return SpellTerrain.surface(level, position);
	}

	/**
	 * Clips the look ray at the first block and then searches for living entities along the
	 * shortened segment. A hit entity wins and the spell lands on the surface under it. On a miss
	 * the surface is searched at the ray's end at the caster's height. On a block hit the point is
	 * nudged 0.1 out of the struck face before the surface search.
	 */
	private static Vec3 aimedGround(ServerLevel level, LivingEntity caster, double range) {
		Vec3 start = caster.getEyePosition();
		Vec3 end = start.add(caster.getLookAngle().scale(range));
		BlockHitResult block = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
		end = block.getLocation();
		EntityHitResult entity = ProjectileUtil.getEntityHitResult(caster, start, end, caster.getBoundingBox().expandTowards(end.subtract(start)).inflate(1), target -> target instanceof LivingEntity && target != caster && target.isAlive(), range * range);
		if (entity != null) return floor(level, entity.getEntity().position());
		if (block.getType() == HitResult.Type.MISS) return floor(level, new Vec3(end.x, caster.getY(), end.z));
		return floor(level, end.add(block.getDirection().getStepX() * 0.1, block.getDirection().getStepY() * 0.1, block.getDirection().getStepZ() * 0.1));
	}

	/**
	 * Like `aimedGround`, but only allied, living, non-caster entities count. The ray stops at
	 * blocks, and the caster is returned when no ally is hit.
	 */
	private static LivingEntity aimedAlly(ServerLevel level, ServerPlayer player, double range) {
		Vec3 start = player.getEyePosition();
		Vec3 end = start.add(player.getLookAngle().scale(range));
		end = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getLocation();
		EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, start, end, player.getBoundingBox().expandTowards(end.subtract(start)).inflate(1),
				target -> target instanceof LivingEntity living && living.isAlive() && living != player && allied(player, living), range * range);
		return hit == null ? player : (LivingEntity) hit.getEntity();
	}

	private static Bolt shoot(ServerLevel level, LivingEntity owner, School school, Vec3 direction, String effect, float damage, double range, boolean bounce) {
		// The bolt starts 0.45 ahead of the eye along the normalized direction. The Bolt is
		// returned so callers can share its hit set.
		Bolt bolt = new Bolt(level, owner, school, effect, owner.getEyePosition().add(direction.normalize().scale(0.45)), direction.normalize(), damage, range, bounce);
		BOLTS.add(bolt);
		return bolt;
	}

	/**
	 * Returns true only when damage was applied. A projectile meets a raised shield when the
	 * target faces within about 84 degrees of the source (dot above 0.1). The shield then loses 1
	 * durability, CombatEngine is told of the blocked amount, and false is returned so no on-hit
	 * effects follow.
	 */
	private static boolean hit(ServerLevel level, LivingEntity caster, LivingEntity target, float damage, Vec3 from, boolean projectile) {
		if (!canHarm(level, caster, target)) return false;
		DamageSource source = level.damageSources().indirectMagic(caster, caster);
		if (projectile && target.isBlocking() && target.getLookAngle().dot(from.subtract(target.position()).normalize()) > 0.1) {
			target.playSound(SoundEvents.SHIELD_BLOCK.value(), 0.8F, 1.1F);
			target.getUseItem().hurtAndBreak(1, target, target.getUsedItemHand() == InteractionHand.MAIN_HAND
					? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
			CombatEngine.afterDamage(target, source, damage, 0, true);
			return false;
		}
		return target.hurtServer(level, source, damage);
	}

	/**
	 * Only players can carry charms, so any other entity returns false.
	 */
	private static boolean hasCharm(LivingEntity entity, String charm) {
		return entity instanceof Player player && EquipmentEngine.hasCharm(player, charm);
	}

	private static boolean undead(LivingEntity entity) {
		return entity.is(EntityTypeTags.UNDEAD);
	}

	/**
	 * The direction is flattened and scaled to the horizontal strength. A zero direction
	 * normalizes to zero, so only the vertical part acts. Knockback resistance scales both parts:
	 * at 0.5, a push of 1.1 becomes 0.55. `syncVelocity` sends the new motion to clients.
	 */
	private static void push(LivingEntity target, Vec3 direction, double horizontal, double vertical) {
		Vec3 flat = direction.multiply(1, 0, 1).normalize().scale(horizontal);
		double resistance = target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
		target.push(flat.x * (1 - resistance), vertical * (1 - resistance), flat.z * (1 - resistance));
		target.syncVelocity = true;
	}

	/**
	 * Fire is cleared, soaking lasts for the given duration, and a fixed 40-tick guard lets
	 * `preventsIgnition` block fire for a while.
	 */
	private static void wet(ServerLevel level, LivingEntity target, int duration) {
		target.clearFire();
		PersistentTimers.set(target, "soaked", level.getGameTime() + duration);
		PersistentTimers.set(target, "water_ignition_guard", level.getGameTime() + 40);
	}

	public static boolean preventsIgnition(LivingEntity target) {
		return PersistentTimers.active(target, "water_ignition_guard", target.level().getGameTime());
	}

	/**
	 * Targets that are airborne or have root immunity are skipped. A nature charm or a nature
	 * elite cuts the duration to three quarters, but never below 1: 100 becomes 75. Immunity lasts
	 * 60 ticks past the root. Bosses and mythic elites get 20 ticks of slowness instead of a hold.
	 * Otherwise the target is anchored, with slowness lasting 40 ticks past the hold.
	 */
	private static void root(ServerLevel level, LivingEntity caster, LivingEntity target, int duration) {
		long now = level.getGameTime();
		if (PersistentTimers.active(target, "root_immunity", now) || !target.onGround()) return;
		if (hasCharm(target, "nature_charm") || EliteEngine.element(target) == School.NATURE) duration = Math.max(1, duration * 3 / 4);
		PersistentTimers.set(target, "root_immunity", now + duration + 60);
		if (target instanceof WitherBoss || target instanceof EnderDragon || EliteEngine.tier(target) == EliteEngine.Tier.MYTHIC) {
			target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20, 0));
			return;
		}
		ROOTS.put(target.getUUID(), new Root(level, caster, target, target.position(), now + duration));
		target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, duration + 40, 0));
	}

	/**
	 * Additions come before multipliers. A melee hit from a veiled caster on a target it has
	 * exposed gains +8. Lightning on a soaked target is multiplied by 1.2, so 10 becomes 12. A
	 * crystal charm takes 10% off projectile damage. Fire damage frees a rooted target.
	 */
	public static float modifyDamage(LivingEntity target, DamageSource source, float amount) {
		long now = target.level().getGameTime();
		if (source.getEntity() instanceof LivingEntity caster && CombatEngine.melee(source)) {
			if (VEILS.containsKey(caster.getUUID())) amount += 4;
			Mark mark = EXPOSED.get(target.getUUID());
			if (mark != null && mark.caster == caster && mark.expires > now) amount += 4;
		}
		if (source.is(DamageTypeTags.IS_LIGHTNING) && PersistentTimers.active(target, "soaked", now)) amount *= 1.2F;
		if (source.is(DamageTypeTags.IS_PROJECTILE) && hasCharm(target, "crystal_charm")) amount *= 0.9F;
		if (source.is(DamageTypeTags.IS_FIRE)) ROOTS.remove(target.getUUID());
		return amount;
	}

	/**
	 * Any damage dealt by a living attacker ends its veil. A melee hit from the mark's owner uses
	 * the mark up. Lightning clears the soak, so the soaked bonus applies to one strike.
	 */
	public static void afterDamage(LivingEntity target, DamageSource source) {
		if (source.getEntity() instanceof LivingEntity caster) {
			breakVeil(caster);
			Mark mark = EXPOSED.get(target.getUUID());
			if (CombatEngine.melee(source) && mark != null && mark.owner.equals(caster.getUUID())) EXPOSED.remove(target.getUUID());
		}
		if (source.is(DamageTypeTags.IS_LIGHTNING)) PersistentTimers.set(target, "soaked", 0);
	}

	private static void breakVeil(LivingEntity entity) {
		if (VEILS.remove(entity.getUUID()) != null) entity.removeEffect(MobEffects.INVISIBILITY);
	}

	/**
	 * Earth raises travelling walls from under the caster toward the target. Nature and shadow
	 * place a 2-radius field on the target's surface if it lies within 16 blocks (256 is 16
	 * squared). Every other school fires a 14-block bolt, and a mythic crystal caster's bolt may
	 * bounce once. A mythic water caster adds two 12-block bolts at plus and minus 0.25 radians
	 * that share the main bolt's hit set.
	 */
	public static void castMob(ServerLevel level, Mob caster, School school, LivingEntity target, float damage, boolean mythic) {
		Vec3 direction = target.getBoundingBox().getCenter().subtract(caster.getEyePosition()).normalize();
		if (school == School.EARTH) {
			Vec3 start = floor(level, caster.position());
			if (start == null) return;
			Vec3 flat = direction.multiply(1, 0, 1).normalize();
			// Mythic earth casters raise two walls 0.28 rad apart. They share one hit set so
			// a target struck by one is not hit again by the other.
			Field left = new Field(level, caster, school, "mob_earth_left", start, mythic ? flat.yRot(0.14F) : flat, 16, 32, 0.75);
			left.damage = damage;
			put(left);
			if (mythic) {
				Field right = new Field(level, caster, school, "mob_earth_right", start, flat.yRot(-0.14F), 16, 32, 0.75);
				right.damage = damage;
				right.hit = left.hit;
				put(right);
			}
		} else if (school == School.NATURE || school == School.SHADOW) {
			Vec3 center = floor(level, target.position());
			if (center == null || caster.distanceToSqr(center) > 256) return;
			// The field fires once at age 16 and expires at age 20.
			Field field = new Field(level, caster, school, "mob_" + school.id(), center, direction, 16, 20, 2.0);
			field.damage = damage;
			field.mythic = mythic;
			put(field);
		} else {
			Bolt primary = shoot(level, caster, school, direction, "mob_" + school.id(), damage, 14, mythic && school == School.CRYSTAL);
			if (mythic && school == School.WATER) {
				shoot(level, caster, school, direction.yRot(0.25F), "mob_water", damage, 12, false).hitGroup = primary.hitGroup;
				shoot(level, caster, school, direction.yRot(-0.25F), "mob_water", damage, 12, false).hitGroup = primary.hitGroup;
			}
		}
		sound(level, caster.position(), school);
	}

	/**
	 * Does nothing unless the caster may harm the attacker. The attacker is pushed away, then one
	 * effect is applied according to the school. Crystal deals 2 direct damage, except when the
	 * caster is an iron golem.
	 */
	public static void defend(ServerLevel level, LivingEntity caster, School school, LivingEntity attacker) {
		if (!canHarm(level, caster, attacker)) return;
		burst(level, caster.position(), school, 20);
		push(attacker, attacker.position().subtract(caster.position()), 0.7, 0.12);
		if (school == School.WATER) wet(level, attacker, 60);
		if (school == School.EARTH) caster.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 40, 0));
		if (school == School.SHADOW) attacker.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0));
		if (school == School.NATURE) root(level, caster, attacker, 12);
		if (school == School.LIGHT) attacker.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0));
		if (school == School.CRYSTAL && !(caster instanceof IronGolem)) hit(level, caster, attacker, 2.0F, caster.position(), false);
	}

	/**
	 * The budget is reset first, so every visual in this tick shares 512 particles. Fields whose
	 * age has reached their duration are removed before they tick, and rings redraw every 4 ticks.
	 * The spacing maps are pruned using overworld time.
	 */
	public static void tick(MinecraftServer server) {
		visualBudget = 512;
		FANGS.removeIf(fang -> {
			if (fang.entity.isRemoved()) return true;
			if (!valid((ServerLevel) fang.entity.level(), fang.owner)) { fang.entity.discard(); return true; }
			return false;
		});
		tickBolts();
		Iterator<Field> fields = FIELDS.values().iterator();
		while (fields.hasNext()) {
			Field field = fields.next();
			long age = field.level.getGameTime() - field.started;
			if (!valid(field.level, field.owner) || age >= field.duration) { cleanup(field); fields.remove(); continue; }
			if (age % 4 == 0) ring(field);
			tickField(field, (int) age);
		}
		Iterator<Root> roots = ROOTS.values().iterator();
		while (roots.hasNext()) {
			Root root = roots.next();
			// A root ends when its owner or target becomes invalid, it expires, the target ends up
			// more than 3 blocks from the anchor (9 is 3 squared), or the target is burning.
			if (!valid(root.level, root.owner) || !valid(root.level, root.target) || root.level.getGameTime() >= root.expires || root.target.position().distanceToSqr(root.anchor) > 9) { roots.remove(); continue; }
			if (root.target.isOnFire()) { roots.remove(); continue; }
			// Each tick the held target's motion is zeroed and it is teleported back to the
			// anchor.
			root.target.setDeltaMovement(Vec3.ZERO);
			root.target.teleportTo(root.anchor.x, root.anchor.y, root.anchor.z);
			root.target.syncVelocity = true;
			if (root.level.getGameTime() % 8 == 0) particle(root.level, new BlockParticleOption(ParticleTypes.BLOCK, Blocks.OAK_LEAVES.defaultBlockState()), root.anchor.add(0, 0.3, 0), 6, 0.3);
		}
		Iterator<Wound> wounds = WOUNDS.values().iterator();
		while (wounds.hasNext()) {
			Wound wound = wounds.next();
			long age = wound.level.getGameTime() - wound.started;
			if (!valid(wound.level, wound.owner) || !valid(wound.level, wound.target) || age > wound.duration) { wounds.remove(); continue; }
			// Wounds deal 1 damage at ages 20 and 40. A 30-tick wound from a nature charm is
			// removed at age 31, so it deals only the first tick.
			if (age == 20 || age == 40) hit(wound.level, wound.owner, wound.target, 1.0F, wound.owner.position(), false);
		}
		tickTemporary(VEILS, false);
		tickTemporary(SKINS, true);
		long gameTime = server.overworld().getGameTime();
		EXPOSED.values().removeIf(mark -> mark.level.getGameTime() >= mark.expires || !valid(mark.level, mark.caster));
		HEALED.values().removeIf(time -> gameTime - time > 200);
		GROVE_HIT.values().removeIf(time -> gameTime - time > 200);
	}

	/**
	 * When an entry expires or its entity becomes invalid, the effect it granted is undone: the
	 * stone skin modifier for skins, invisibility for veils. Active skins show a small earth burst
	 * every 8 ticks.
	 */
	private static void tickTemporary(Map<UUID, TimedEntity> entries, boolean skin) {
		Iterator<TimedEntity> iterator = entries.values().iterator();
		while (iterator.hasNext()) {
			TimedEntity timed = iterator.next();
			boolean active = valid(timed.level, timed.entity) && timed.level.getGameTime() < timed.expires;
			if (!active) {
				if (skin) {
					AttributeInstance attribute = timed.entity.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
					if (attribute != null) attribute.removeModifier(STONE_SKIN);
				} else {
					timed.entity.removeEffect(MobEffects.INVISIBILITY);
				}
				iterator.remove();
			} else if (skin && timed.level.getGameTime() % 8 == 0) {
				burst(timed.level, timed.entity.position(), School.EARTH, 4);
			}
		}
	}

	private static void tickBolts() {
		Iterator<Bolt> iterator = BOLTS.iterator();
		while (iterator.hasNext()) {
			Bolt bolt = iterator.next();
			// A bolt is dropped before it moves if its owner is invalid, its range is spent or its
			// position is in an unloaded chunk.
			if (!valid(bolt.level, bolt.owner) || bolt.remaining <= 0 || !bolt.level.hasChunkAt(BlockPos.containing(bolt.position))) { iterator.remove(); continue; }
			Vec3 start = bolt.position;
			// Light bolts step 4 blocks per tick and others 1.4, never more than the range left.
			// Example: an 18-block bolt takes 13 steps, the last one 1.2 blocks long.
			Vec3 end = start.add(bolt.direction.scale(Math.min(bolt.school == School.LIGHT ? 4.0 : 1.4, bolt.remaining)));
			BlockHitResult blockHit = bolt.level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, bolt.owner));
			end = blockHit.getLocation();
			LivingEntity target = null;
			double nearest = Double.MAX_VALUE;
			// Candidates exclude entities already in the hit set and any the owner may not harm.
			// The nearest is chosen by where the segment enters its box grown by 0.22, and a step
			// starting inside a box counts as distance 0.
			for (LivingEntity candidate : bolt.level.getEntitiesOfClass(LivingEntity.class, new AABB(start, end).inflate(0.4),
					entity -> !bolt.hitGroup.contains(entity.getUUID()) && canHarm(bolt.level, bolt.owner, entity))) {
				Optional<Vec3> clip = candidate.getBoundingBox().inflate(0.22).clip(start, end);
				if (candidate.getBoundingBox().inflate(0.22).contains(start)) clip = Optional.of(start);
				if (clip.isPresent() && start.distanceToSqr(clip.get()) < nearest) { nearest = start.distanceToSqr(clip.get()); target = candidate; }
			}
			boltTrail(bolt, start, end);
			if (target != null) {
				float damage = bolt.damage;
				// Light bolts from players deal +2 to undead.
				if (bolt.school == School.LIGHT && undead(target) && !bolt.effect.startsWith("mob_")) damage += 2.0F;
				if (hit(bolt.level, bolt.owner, target, damage, start, true)) {
					// The hit set matters when bolts share it, as the mythic water spread does. It
					// stops the side bolts from striking a target already hit.
					bolt.hitGroup.add(target.getUUID());
					if (bolt.owner instanceof ServerPlayer player) EliteEngine.tryParry(target, player);
					if (bolt.school == School.WATER) { wet(bolt.level, target, 60); push(target, bolt.direction, 0.5, 0.08); }
					if (bolt.school == School.SHADOW) target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0));
					// Nature bolts wound for 40 ticks, or 30 when the target has a nature charm.
					if (bolt.school == School.NATURE) WOUNDS.put(target.getUUID(), new Wound(bolt.level, bolt.owner, target, bolt.level.getGameTime(), hasCharm(target, "nature_charm") ? 30 : 40));
					if (bolt.school == School.LIGHT) {
						target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 60, 0));
						// A mythic mob's light bolt grants its owner absorption, with the amount
						// capped at 2 and a 160-tick cooldown.
						if (bolt.effect.startsWith("mob_") && EliteEngine.tier(bolt.owner) == EliteEngine.Tier.MYTHIC
								&& !PersistentTimers.active(bolt.owner, "light_ward", bolt.level.getGameTime())) {
							bolt.owner.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 80, 0));
							bolt.owner.setAbsorptionAmount(Math.min(2.0F, bolt.owner.getAbsorptionAmount()));
							PersistentTimers.set(bolt.owner, "light_ward", bolt.level.getGameTime() + 160);
						}
					}
					burst(bolt.level, target.position(), bolt.school, 12);
				}
				// A bolt that reaches a target is always removed, even when a shield stopped the
				// damage.
				iterator.remove();
			} else {
				// The distance actually travelled is charged, so a step cut short by a block costs
				// less.
				bolt.remaining -= start.distanceTo(end);
				if (blockHit.getType() == HitResult.Type.BLOCK) {
					if (bolt.bounce) {
						Vec3 normal = new Vec3(blockHit.getDirection().getStepX(), blockHit.getDirection().getStepY(), blockHit.getDirection().getStepZ());
						// Reflects about the face normal with d - 2(d·n)n. Example: (1,0,0)
						// striking a face with normal (-1,0,0) becomes (-1,0,0).
						bolt.direction = bolt.direction.subtract(normal.scale(2 * bolt.direction.dot(normal))).normalize();
						// The bolt is nudged 0.05 off the face so its next clip does not start
						// inside the block.
						bolt.position = end.add(normal.scale(0.05));
						bolt.bounce = false;
						// After the bounce a player bolt deals 3 damage, and a mob bolt deals 1
						// less, but at least 1.
						bolt.damage = bolt.effect.startsWith("mob_") ? Math.max(1, bolt.damage - 1) : 3.0F;
						sound(bolt.level, end, bolt.school);
						continue;
					}
					iterator.remove();
				} else {
					bolt.position = end;
				}
			}
		}
	}

	/**
	 * Handles four cases. Walls move each tick. Prism seeds wait for targets. Grove pulses every
	 * 20 ticks. All other fields fire once at their delay, and resonance may fire a second time.
	 */
	private static void tickField(Field field, int age) {
		long time = field.level.getGameTime();
		if (field.effect.equals("tidal_wave") || field.effect.equals("faultline") || field.effect.startsWith("mob_earth")) {
			if (age < field.delay) return;
			boolean mobWall = field.effect.startsWith("mob_earth");
			// The wall's position is recomputed from its origin each tick, not added step by step.
			// Steps are 0.5 blocks for tidal wave, 0.75 for faultline and 0.625 for mob walls.
			// Tidal wave covers 8 blocks over 16 ticks; faultline covers 12 blocks over the 16
			// ticks after its delay.
			Vec3 base = field.origin.add(field.direction.scale((age - field.delay + 1) * (mobWall ? 0.625 : field.effect.equals("faultline") ? 0.75 : 0.5)));
			// The surface search starts at the previous centre's height, so the wall follows
			// terrain one step at a time.
			Vec3 flat = new Vec3(base.x, field.center.y, base.z);
			Vec3 next = floor(field.level, flat);
			// When there is no surface, no passable step or no claim right, the duration is set to
			// the current age, and `tick` removes the field on its next pass.
			if (next == null || !SpellTerrain.step(field.level, field.center, next, field.owner) || (field.owner instanceof ServerPlayer owner && !ClaimState.get(field.level).canModify(owner, field.level, BlockPos.containing(next)))) { field.duration = age; return; }
			field.center = next;
			burst(field.level, next, field.school, 8);
			// Tidal wave splashes five columns across its front and places spell water every other
			// tick. Faultline and mob walls instead raise fangs on three columns on even ticks.
			if (field.effect.equals("tidal_wave")) {
				Vec3 side = field.direction.cross(new Vec3(0, 1, 0)).normalize();
				for (int index = -2; index <= 2; index++) {
					Vec3 column = floor(field.level, next.add(side.scale(index)));
					if (column != null && SpellTerrain.step(field.level, next, column, field.owner)) {
						particle(field.level, ParticleTypes.SPLASH, column.add(0, 0.8, 0), 3, 0.2);
						if (age % 2 == 0) waterPatch(field, column);
					}
				}
			} else if (age % 2 == 0) {
				Vec3 side = field.direction.cross(new Vec3(0, 1, 0)).normalize();
				for (int index = -1; index <= 1; index++) {
					Vec3 column = floor(field.level, next.add(side.scale(index)));
					if (column != null && SpellTerrain.step(field.level, next, column, field.owner)) fangs(field, column);
				}
			}
			// Hit radii are 0.75 for mob walls, 1.5 for faultline and 2.5 for tidal wave. Only
			// tidal wave strikes airborne targets.
			for (LivingEntity target : area(field, mobWall ? 0.75 : field.effect.equals("faultline") ? 1.5 : 2.5)) {
				// A target is added to the hit set before damage is tried, so each wall, or each
				// mythic pair sharing one set, gets one attempt per target. Faultline deals 20,
				// tidal wave 6 and mob walls their set damage.
				if (canHarm(field.level, field.owner, target) && (field.effect.equals("tidal_wave") || target.onGround()) && field.hit.add(target.getUUID())
						&& hit(field.level, field.owner, target, mobWall ? field.damage : field.effect.equals("faultline") ? 20 : 6, field.center, false)) {
					if (field.effect.equals("tidal_wave")) { wet(field.level, target, 60); push(target, field.direction, 1.1, 0.1); }
					else target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, mobWall ? 20 : 40, mobWall ? 0 : 1));
				}
			}
			return;
		}
		if (field.effect.equals("prism_seeds")) {
			Iterator<Vec3> iterator = field.seeds.iterator();
			while (iterator.hasNext()) {
				Vec3 seed = iterator.next();
				// Each seed flashes every 8 ticks and is armed from age 10.
				if (age % 8 == 0) burst(field.level, seed, field.school, 5);
				if (age < 10) continue;
				// Takes the first harmable entity within 1.5 blocks with a clear path that has
				// been struck by this field's seeds fewer than 2 times.
				LivingEntity target = field.level.getEntitiesOfClass(LivingEntity.class, AABB.ofSize(seed.add(0, 1, 0), 3, 8, 3),
						candidate -> canHarm(field.level, field.owner, candidate) && SpellTerrain.within(seed, candidate.position(), 1.5) && SpellTerrain.reaches(field.level, seed, candidate.position(), field.owner) && field.hits.getOrDefault(candidate.getUUID(), 0) < 2).stream().findFirst().orElse(null);
				// A successful 4-damage hit consumes the seed and its display. When no seeds are
				// left, the field ends on the next tick.
				if (target != null && hit(field.level, field.owner, target, 4, seed, false)) {
					field.hits.merge(target.getUUID(), 1, Integer::sum);
					burst(field.level, seed, field.school, 18);
					Display.BlockDisplay display = field.displays.remove(seed);
					if (display != null) display.discard();
					iterator.remove();
				}
			}
			if (field.seeds.isEmpty()) field.duration = age;
			return;
		}
		if (field.effect.equals("grove")) {
			// With a duration of 121, the grove pulses at ages 20, 40, 60, 80, 100 and 120.
			if (age <= 0 || age % 20 != 0) return;
			int healed = 0;
			List<LivingEntity> affected = new ArrayList<>(area(field, 4.0));
			// The owner is sorted first so it always gets one of the heal slots.
			affected.sort(Comparator.comparingInt(entity -> entity == field.owner ? 0 : 1));
			for (LivingEntity target : affected) {
				// Allies are healed 1 only on the pulses at ages 20, 60 and 100, at most 5 per
				// pulse, and each entity at most once per 40 ticks across all groves. An entity
				// with no recorded time uses a large negative default so it passes the spacing
				// check.
				if (allied(field.owner, target) && (age == 20 || age == 60 || age == 100) && healed < 5
						&& time - HEALED.getOrDefault(target.getUUID(), -4611686018427387904L) >= 40) {
					target.heal(1.0F);
					HEALED.put(target.getUUID(), time);
					++healed;
				} else if (canHarm(field.level, field.owner, target) && target.onGround()
						&& time - GROVE_HIT.getOrDefault(target.getUUID(), -4611686018427387904L) >= 20
						&& hit(field.level, field.owner, target, field.damage, field.center, false)) {
					// Harmable grounded targets take the field's damage at most once per 20 ticks
					// across all groves, then are rooted for 12 ticks.
					GROVE_HIT.put(target.getUUID(), time);
					root(field.level, field.owner, target, 12);
					particle(field.level, new BlockParticleOption(ParticleTypes.BLOCK, Blocks.OAK_LEAVES.defaultBlockState()), target.position(), 8, 0.6);
				}
			}
			return;
		}
		// One-shot fields act at their delay and then stop. Resonance acts again at age 20.
		// Example: dawn fires at age 12, geyser at 16 and eclipse at 20.
		if (age < field.delay || field.fired && !(field.effect.equals("resonance") && age == 20)) return;
		// The second pulse reaches only targets the first pulse damaged.
		boolean secondaryPulse = field.fired;
		field.fired = true;
		for (LivingEntity target : area(field, field.radius)) {
			// Dawn removes weakness and slowness from allies in range and heals them 2, with a
			// 140-tick cooldown per ally.
			if (field.effect.equals("dawn") && allied(field.owner, target)) {
				target.removeEffect(MobEffects.WEAKNESS);
				target.removeEffect(MobEffects.SLOWNESS);
				if (!PersistentTimers.active(target, "dawn_heal", time)) { target.heal(2.0F); PersistentTimers.set(target, "dawn_heal", time + 140); }
				continue;
			}
			if (!canHarm(field.level, field.owner, target)) continue;
			// Ground fields cast by mobs skip airborne targets, except those of the shadow school.
			if (field.effect.startsWith("mob_") && field.school != School.SHADOW && !target.onGround()) continue;
			if (secondaryPulse && !field.hit.contains(target.getUUID())) continue;
			float damage = switch (field.effect) {
				case "geyser" -> 18; case "entangle" -> 2; case "eclipse" -> 18;
				// Dawn deals 24 to undead and 18 to others. Resonance deals 12 plus the damage
				// from consumed seeds on its first pulse and 8 on its second.
				case "dawn" -> undead(target) ? 24 : 18; case "resonance" -> secondaryPulse ? 8 : 12 + field.damage;
				default -> field.damage;
			};
			if (!hit(field.level, field.owner, target, damage, field.center, false)) continue;
			field.hit.add(target.getUUID());
			// Water fields soak the target, reset its fall distance and launch it upward with only
			// vertical force.
			if (field.school == School.WATER) { wet(field.level, target, 80); target.fallDistance = 0; push(target, Vec3.ZERO, 0, 1.05); }
			if (field.school == School.NATURE) {
				// Roots last 12 ticks from mob fields, 100 from entangle and 20 otherwise. A
				// mythic nature mob also heals itself 2, with a 160-tick cooldown.
				root(field.level, field.owner, target, field.effect.startsWith("mob_") ? 12 : field.effect.equals("entangle") ? 100 : 20);
				if (field.mythic && !PersistentTimers.active(field.owner, "nature_heal", time)) { field.owner.heal(2); PersistentTimers.set(field.owner, "nature_heal", time + 160); }
			}
			if (field.school == School.EARTH) target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 20, 0));
			// Eclipse marks the target for 80 ticks, blinds it for 40 and pulls it toward the
			// centre.
			if (field.effect.equals("eclipse")) { EXPOSED.put(target.getUUID(), new Mark(field.owner.getUUID(), field.owner, field.level, time + 80)); target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0)); push(target, field.center.subtract(target.position()), 0.65, 0.05); }
			if (field.effect.equals("mob_shadow")) target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0));
			if (field.school == School.LIGHT) target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0));
			if (field.effect.equals("dawn")) for (int y = 0; y < 10; y++) particle(field.level, ParticleTypes.END_ROD, target.position().add(0, y * 0.6, 0), 2, 0.1);
		}
		// A mythic mob's shadow field turns its caster invisible for 20 ticks after each pulse.
		if (field.effect.equals("mob_shadow") && field.mythic) field.owner.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 20, 0));
		burst(field.level, field.center, field.school, 25);
	}

	/**
	 * Clamps the count to the remaining budget and sends nothing once it is used up. The burst is
	 * drawn 0.6 above the given position.
	 */
	private static void burst(ServerLevel level, Vec3 position, School school, int count) {
		count = Math.min(count, visualBudget);
		if (count <= 0) return;
		visualBudget -= count;
		level.sendParticles(school.particle(), position.x, position.y + 0.6, position.z, count, 0.25, 0.3, 0.25, 0.02);
	}

	private static void particle(ServerLevel level, ParticleOptions particle, Vec3 position, int count, double spread) {
		count = Math.min(count, visualBudget);
		if (count <= 0) return;
		visualBudget -= count;
		level.sendParticles(particle, position.x, position.y, position.z, count, spread, spread, spread, 0.015);
	}

	private static void boltTrail(Bolt bolt, Vec3 start, Vec3 end) {
		for (int index = 0; index < 5; index++) {
			// Five points from start to end at fractions 0, 0.25, 0.5, 0.75 and 1.
			Vec3 position = start.lerp(end, index / 4.0);
			// The phase depends on the remaining range, so the nature and water spirals turn as
			// the bolt travels. Their side particles sit 0.22 out along world x and y.
			double spin = (bolt.remaining * 2 + index) * 0.8;
			ParticleOptions main = switch (bolt.school) {
				case EARTH -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState());
				case NATURE -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.OAK_LEAVES.defaultBlockState());
				case SHADOW -> ParticleTypes.SQUID_INK;
				case LIGHT -> ParticleTypes.END_ROD;
				case CRYSTAL -> new BlockParticleOption(ParticleTypes.BLOCK, Blocks.AMETHYST_BLOCK.defaultBlockState());
				default -> ParticleTypes.SPLASH;
			};
			particle(bolt.level, main, position, 1, bolt.school == School.EARTH ? 0.16 : 0.035);
			if (bolt.school == School.NATURE || bolt.school == School.WATER) {
				particle(bolt.level, bolt.school.particle(), position.add(Math.cos(spin) * 0.22, Math.sin(spin) * 0.22, 0), 1, 0);
			}
		}
	}

	/**
	 * Runs every 4 ticks, and each school or effect draws its own shape. Geyser spirals rise
	 * higher after the delay. Shadow rings shrink, nature rings rise with age, light shows eight
	 * beams, resonance shows expanding spokes, and walls show a trail before the delay. Any other
	 * field gets a flat dust ring.
	 */
	private static void ring(Field field) {
		int age = (int) (field.level.getGameTime() - field.started);
		if (field.school == School.WATER && field.effect.equals("geyser")) {
			// Before the delay the spiral stays 0.15 high. Afterwards it grows 0.7 per tick up to
			// 7: age 16 gives 0.7 and age 25 gives 7.
			double lift = age < field.delay ? 0.15 : Math.min(7.0, (age - field.delay + 1) * 0.7);
			for (int index = 0; index < 24; index++) {
				double angle = index * 2.4 + age * 0.3;
				particle(field.level, ParticleTypes.SPLASH, field.center.add(Math.cos(angle) * 0.7, lift * index / 24, Math.sin(angle) * 0.7), 2, 0.12);
			}
			return;
		}
		if (field.school == School.SHADOW) {
			for (int index = 0; index < 24; index++) {
				double angle = index * Math.PI / 12 + age * 0.1;
				// After the delay the radius shrinks over 20 ticks, but not below 0.4. A 4-radius
				// eclipse at age 30 draws at 2.
				double radius = age < field.delay ? field.radius : Math.max(0.4, field.radius * (1 - (age - field.delay) / 20.0));
				particle(field.level, ParticleTypes.SQUID_INK, field.center.add(Math.cos(angle) * radius, 0.3 + (index % 6) * 0.4, Math.sin(angle) * radius), 1, 0.03);
			}
			return;
		}
		if (field.school == School.NATURE) {
			for (int index = 0; index < 16; index++) {
				double angle = index * Math.PI / 8;
				Vec3 position = field.center.add(Math.cos(angle) * field.radius, 0.2 + (age % 20) * 0.04, Math.sin(angle) * field.radius);
				particle(field.level, new BlockParticleOption(ParticleTypes.BLOCK, Blocks.OAK_LEAVES.defaultBlockState()), position, 1, 0.05);
				particle(field.level, ParticleTypes.HAPPY_VILLAGER, position.add(0, 0.4, 0), 1, 0.04);
			}
			return;
		}
		if (field.school == School.LIGHT) {
			for (int beam = 0; beam < 8; beam++) {
				double angle = beam * Math.PI / 4;
				for (int height = 0; height < 5; height++) particle(field.level, ParticleTypes.END_ROD, field.center.add(Math.cos(angle) * field.radius, height * 0.8, Math.sin(angle) * field.radius), 1, 0.02);
			}
			return;
		}
		if (field.school == School.CRYSTAL && field.effect.equals("resonance")) {
			// The spokes grow from 0.4 to 4.2 blocks across each 20-tick cycle.
			double radius = 0.4 + (age % 20) * 0.2;
			for (int arm = 0; arm < 6; arm++) for (int point = 1; point <= 5; point++) {
				double angle = arm * Math.PI / 3;
				Vec3 spoke = field.center.add(Math.cos(angle) * radius * point / 5.0, 0.2, Math.sin(angle) * radius * point / 5.0);
				particle(field.level, new DustParticleOptions(field.school.color(), 1.1F), spoke, 1, 0);
				if (point == 5) particle(field.level, field.school.particle(), spoke.add(0, 0.3, 0), 2, 0.12);
			}
			return;
		}
		if ((field.effect.startsWith("mob_earth") || field.effect.equals("faultline")) && age < field.delay) {
			// `sendParticles` is called directly here, so the budget is checked and decremented by
			// hand, one unit per point.
			for (int step = 1; step <= 10 && visualBudget > 0; step++) {
				Vec3 particleTrail = field.origin.add(field.direction.scale(step));
				field.level.sendParticles(new DustParticleOptions(field.school.color(), 1.0F), particleTrail.x, particleTrail.y + 0.15, particleTrail.z, 1, 0.05, 0, 0.05, 0);
				--visualBudget;
			}
			return;
		}
		// Walls have radius 0, so they draw a 1-block ring instead.
		double radius = field.radius > 0 ? field.radius : 1;
		// The post-decrement in the condition takes one unit per point and leaves the budget at -1
		// once it runs out. Later calls clamp their counts to it and send nothing.
		for (int index = 0; index < 16 && visualBudget-- > 0; index++) {
			double angle = index * Math.PI / 8;
			Vec3 point = field.center.add(Math.cos(angle) * radius, 0.15, Math.sin(angle) * radius);
			field.level.sendParticles(new DustParticleOptions(field.school.color(), 1.0F), point.x, point.y, point.z, 1, 0.02, 0.02, 0.02, 0);
		}
	}

	private static void sound(ServerLevel level, Vec3 position, School school) {
		SoundEvent sound = switch (school) {
			case WATER -> SoundEvents.GENERIC_SPLASH;
			case EARTH -> SoundEvents.STONE_BREAK;
			case NATURE -> SoundEvents.AZALEA_LEAVES_BREAK;
			case SHADOW -> SoundEvents.SQUID_SQUIRT;
			case LIGHT -> SoundEvents.BEACON_ACTIVATE;
			case CRYSTAL -> SoundEvents.AMETHYST_BLOCK_RESONATE;
			default -> SoundEvents.ENCHANTMENT_TABLE_USE;
		};
		// Played to all nearby players in the players category at fixed volume and pitch.
		level.playSound(null, BlockPos.containing(position), sound, SoundSource.PLAYERS, 0.65F, 1.1F);
	}

	/**
	 * Drops fangs, bolts and fields owned by the player, wounds and roots where the player is
	 * owner or target, and marks on or by the player. It also reverts the player's stone skin
	 * modifier and veil invisibility, and clears the player's grove spacing times.
	 */
	public static void disconnect(UUID playerId) {
		FANGS.removeIf(fang -> { if (fang.owner.getUUID().equals(playerId)) { fang.entity.discard(); return true; } return false; });
		BOLTS.removeIf(bolt -> bolt.owner.getUUID().equals(playerId));
		FIELDS.values().removeIf(field -> {
			if (field.owner.getUUID().equals(playerId)) { cleanup(field); return true; }
			return false;
		});
		WOUNDS.values().removeIf(wound -> wound.owner.getUUID().equals(playerId) || wound.target.getUUID().equals(playerId));
		EXPOSED.entrySet().removeIf(entry -> entry.getKey().equals(playerId) || entry.getValue().owner.equals(playerId));
		ROOTS.values().removeIf(root -> root.target.getUUID().equals(playerId) || root.owner.getUUID().equals(playerId));
		TimedEntity skin = SKINS.remove(playerId);
		if (skin != null) {
			AttributeInstance attribute = skin.entity.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
			if (attribute != null) attribute.removeModifier(STONE_SKIN);
		}
		TimedEntity veil = VEILS.remove(playerId);
		if (veil != null) veil.entity.removeEffect(MobEffects.INVISIBILITY);
		HEALED.remove(playerId); GROVE_HIT.remove(playerId);
	}

	public static void clear() {
		FANGS.forEach(fang -> fang.entity.discard());
		FANGS.clear();
		// The key sets are copied because `disconnect` removes entries from SKINS and VEILS while
		// the loops run. Running it is what reverts the modifiers and invisibility before
		// everything else is wiped.
		for (UUID id : new HashSet<>(SKINS.keySet())) disconnect(id);
		for (UUID id : new HashSet<>(VEILS.keySet())) disconnect(id);
		BOLTS.clear();
		FIELDS.values().forEach(ExpansionMagic::cleanup);
		FIELDS.clear(); ROOTS.clear(); EXPOSED.clear(); WOUNDS.clear(); HEALED.clear(); GROVE_HIT.clear();
	}

	/**
	 * A projectile with no entity behind it. Position, direction, damage and bounce change as it
	 * travels and bounces.
	 */
	private static final class Bolt {
		final ServerLevel level; final LivingEntity owner; final School school; final String effect; Vec3 position;
		/**
		 * Range left, in blocks. The hit set may be shared by reference with sibling bolts.
		 */
		Vec3 direction; float damage; double remaining; boolean bounce; Set<UUID> hitGroup = new HashSet<>();
		Bolt(ServerLevel level, LivingEntity owner, School school, String effect, Vec3 position, Vec3 direction, float damage, double remaining, boolean bounce) {
			this.level = level; this.owner = owner; this.school = school; this.effect = effect; this.position = position;
			this.direction = direction; this.damage = damage; this.remaining = remaining; this.bounce = bounce;
		}
	}

	/**
	 * A ground effect. Walls move the centre away from the fixed origin. The duration can be
	 * lowered to the current age to end the field early.
	 */
	private static final class Field {
		final ServerLevel level; final LivingEntity owner; final School school; final String effect; final Vec3 origin;
		final Vec3 direction; Vec3 center; final long started; final int delay; int duration; final double radius;
		/**
		 * The hit set may be shared by reference between the mythic pair of mob walls.
		 */
		float damage; boolean fired; boolean mythic; Set<UUID> hit = new HashSet<>();
		/**
		 * Hit counts per target for prism seeds, capped at 2 by `tickField`.
		 */
		final Map<UUID, Integer> hits = new HashMap<>();
		final List<Vec3> seeds = new ArrayList<>();
		/**
		 * Displays keyed by the same seed points stored in `seeds`, so removing a seed finds its
		 * display.
		 */
		final Map<Vec3, Display.BlockDisplay> displays = new HashMap<>();
		Field(ServerLevel level, LivingEntity owner, School school, String effect, Vec3 center, Vec3 direction, int delay, int duration, double radius) {
			this.level = level; this.owner = owner; this.school = school; this.effect = effect; this.center = center; this.origin = center;
			this.direction = direction; this.delay = delay; this.duration = duration; this.radius = radius; this.started = level.getGameTime();
		}
	}

	private record TimedFangs(LivingEntity owner, EvokerFangs entity) {}
	private record Root(ServerLevel level, LivingEntity owner, LivingEntity target, Vec3 anchor, long expires) {}
	/**
	 * Holds the owner's UUID for matching by id and the caster entity for the identity and
	 * validity checks.
	 */
	private record Mark(UUID owner, LivingEntity caster, ServerLevel level, long expires) {}
	private record Wound(ServerLevel level, LivingEntity owner, LivingEntity target, long started, int duration) {}
	private record TimedEntity(ServerLevel level, LivingEntity entity, long expires) {}

	private ExpansionMagic() {}
}
