package dev.evvaza.gameplay;

import dev.evvaza.claim.ClaimState;
import dev.evvaza.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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

/**
 * Server-side engine for the six base schools (Fire, Ice, Air, Lightning, Soul, Ender); the six
 * expansion schools are forwarded to ExpansionMagic. Timed state (fields, freezes, chills, recall
 * marks, rifts, summons and fireballs) lives in static maps advanced once per server tick by
 * tick(). None of it is saved, so spell entities reloaded from disk are orphans and are discarded
 * on load.
 */
public final class SpellEngine {
	/**
	 * Marks every spell summon. onEntityLoad discards any mob carrying it that is not tracked in
	 * SUMMONS.
	 */
	private static final String SUMMON = "evvaza:summon";
	/**
	 * Full owner tag is this prefix, the owner UUID, ":" and a fixed suffix, so every summon of one
	 * owner carries the same string; CombatEngine compares it whole to spot fellow summons.
	 */
	private static final String SUMMON_OWNER = "evvaza:summon_owner:";
	/**
	 * Marks a summon stAnger has already upgraded, so a second cast skips it.
	 */
	private static final String ST_ANGER = "evvaza:st_anger";
	private static final String DRAIN_REFILL = "evvaza:drain_refill";
	/**
	 * Separates spell fireballs from ghast fireballs in fireballImpact and onEntityLoad.
	 */
	private static final String SPELL_FIREBALL = "evvaza:spell_fireball";
	/**
	 * Keyed by owner UUID plus ":" plus effect, so a recast replaces the caster's previous field of
	 * that effect. Insertion order keeps tick processing stable.
	 */
	private static final Map<String, Field> FIELDS = new LinkedHashMap<>();
	/**
	 * Keyed by target, so a creature holds at most one freeze.
	 */
	private static final Map<UUID, Frozen> FROZEN = new HashMap<>();
	/**
	 * Keyed by target, so a second nova replaces the running chill instead of adding one.
	 */
	private static final Map<UUID, Chill> CHILLS = new HashMap<>();
	/**
	 * One mark per caster. It lives only in memory.
	 */
	private static final Map<UUID, Mark> MARKS = new HashMap<>();
	/**
	 * A pending return per caster. While one exists, recall refuses a new cast.
	 */
	private static final Map<UUID, Recall> RECALLS = new HashMap<>();
	/**
	 * One rift per caster. A recast overwrites the entry.
	 */
	private static final Map<UUID, Rift> RIFTS = new HashMap<>();
	/** Per-entity game time before which a rift refuses another transit. */
	private static final Map<UUID, Long> TRANSITS = new HashMap<>();
	/**
	 * Keyed by the summon's UUID. The stored mob may be an older object until onEntityLoad rebinds
	 * it after a dimension change.
	 */
	private static final Map<UUID, Summon> SUMMONS = new LinkedHashMap<>();
	/**
	 * Keyed by the fireball's UUID. An entry exists only while the spell still owns the ball.
	 */
	private static final Map<UUID, Fireball> FIREBALLS = new HashMap<>();

	/**
	 * Returns false, and changes nothing, for an unknown effect or when the spell finds no valid
	 * target or ground; TomeSystem only spends the soul, cooldown and durability after true.
	 * Projectile and self-centred spells always count as cast, even if they hit nothing.
	 */
	public static boolean castEffect(ServerLevel level, ServerPlayer player, String effect) {
		// ExpansionMagic is asked first, so an effect it supports never reaches the switch below.
		if (ExpansionMagic.supports(effect)) return ExpansionMagic.cast(level, player, effect);
		return switch (effect) {
			case "ember" -> ember(level, player);
			case "fireball" -> fireball(level, player);
			// Range 24, no delay, radius 4. Pulses at ages 20 to 120 need age 120 to run, and ages
			// stop at duration - 1, hence 121.
			case "inferno" -> groundField(level, player, "inferno", 24, 0, 121, 4.0, SoundEvents.FIRECHARGE_USE);
			case "frost_bolt" -> frostBolt(level, player);
			case "frost_nova" -> frostNova(level, player);
			case "glacial_prison" -> glacialPrison(level, player);
			case "gust" -> gust(level, player);
			case "windstep" -> windstep(level, player);
			// Range 16, radius 5. Damage at ages 20, 40, 60 and 80 needs the field to last until
			// age 80, hence 81.
			case "cyclone" -> groundField(level, player, "cyclone", 16, 0, 81, 5.0, SoundEvents.WIND_CHARGE_BURST.value());
			case "spark" -> spark(level, player);
			case "chain_spark" -> chainSpark(level, player);
			// Judgement strikes 24 ticks (1.2s) after the cast; duration 25 lets the strike run
			// at age 24 before the field ends.
			case "judgment" -> groundField(level, player, "judgment", 20, 24, 25, 4.0, SoundEvents.TRIDENT_THUNDER.value());
			case "blink" -> blink(level, player);
			case "recall" -> recall(level, player);
			case "rift" -> rift(level, player);
			case "gravecall" -> gravecall(level, player);
			case "st_anger" -> stAnger(level, player);
			case "soul_drain" -> soulDrain(level, player);
			default -> false;
		};
	}

	private static boolean ember(ServerLevel level, ServerPlayer player) {
		Aim aim = aim(level, player, 18);
		line(level, ParticleTypes.FLAME, player.getEyePosition(), aim.end());
		if (aim.target() != null) {
			// Only a hit that lands ignites the target and reaches EliteEngine.tryParry. A refused
			// or blocked hit does neither.
			if (hit(level, player, aim.target(), 5.0F, magic(level, player))) {
				aim.target().igniteForSeconds(3.0F);
				EliteEngine.tryParry(aim.target(), player);
			}
		} else if (aim.block().getType() == HitResult.Type.BLOCK) {
			// Ember never breaks blocks; a block hit only lights fire on the struck face, and
			// only where the caster may build.
			ignite(level, player, aim.block().getBlockPos().relative(aim.block().getDirection()));
		}
		sound(level, player.position(), SoundEvents.FIRECHARGE_USE, 0.8F, 1.3F);
		return true;
	}

	/**
	 * Spell fireballs are ordinary large fireballs tagged and tracked here; fireballImpact
	 * resolves their hit and tick() discards them after 100 ticks (the 5s lifetime).
	 */
	private static boolean fireball(ServerLevel level, ServerPlayer player) {
		Vec3 direction = player.getLookAngle();
		LargeFireball ball = new LargeFireball(level, player, direction, 1);
		// Spawned 1.2 ahead of the eyes, lowered half a block so the 1-block box is centred on the
		// aim line, and launched at 1.2 blocks per tick.
		Vec3 start = player.getEyePosition().add(direction.scale(1.2));
		ball.setPos(start.x, start.y - 0.5, start.z);
		ball.setDeltaMovement(direction.scale(1.2));
		ball.addTag(SPELL_FIREBALL);
		// Tracked before it is added, so onEntityLoad does not take it for an orphan.
		FIREBALLS.put(ball.getUUID(), new Fireball(level, ball, player, level.getGameTime() + 100));
		// If the level refuses the entity, tracking is rolled back and the cast fails, so nothing
		// is spent.
		if (!level.addFreshEntity(ball)) { FIREBALLS.remove(ball.getUUID()); return false; }
		sound(level, player.position(), SoundEvents.FIRECHARGE_USE, 1.0F, 0.8F);
		return true;
	}

	/**
	 * True only for fireballs cast by the spell, so ghast fireballs keep vanilla behaviour. A
	 * direct hit deals 6, then an explosion of power 1 without fire; it breaks blocks only where
	 * the caster may modify every chunk within 2 blocks of the impact.
	 */
	public static boolean fireballImpact(ServerLevel level, LargeFireball ball, HitResult hit) {
		if (!ball.entityTags().contains(SPELL_FIREBALL)) return false;
		// Removed here so tickFireballs never handles the same ball again after impact.
		Fireball tracked = FIREBALLS.remove(ball.getUUID());
		Vec3 at = hit.getLocation();
		// An untracked ball, or one whose owner has left, only puffs smoke: no damage and no
		// explosion.
		if (tracked != null && !tracked.owner().isRemoved()) {
			ServerPlayer owner = tracked.owner();
			if (hit instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof LivingEntity target) {
				// The ball is the direct source and the owner the cause, so the kill is credited
				// to the caster.
				hit(level, owner, target, 6.0F, level.damageSources().indirectMagic(ball, owner));
			}
			// MOB lets the explosion break blocks as far as the mobGriefing rule allows. NONE
			// leaves terrain intact.
			Level.ExplosionInteraction blocks = modifiable(level, owner, BlockPos.containing(at), 2) ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE;
			level.explode(ball, at.x, at.y, at.z, 1.0F, false, blocks);
		} else {
			particle(level, ParticleTypes.SMOKE, at, 12, 0.3);
		}
		ball.discard();
		return true;
	}

	private static boolean ignite(ServerLevel level, ServerPlayer player, BlockPos pos) {
		// Fire goes only into air resting on a solid block, so it never floats or replaces
		// anything, and never into a claim the caster may not modify.
		if (!level.hasChunkAt(pos) || !level.getBlockState(pos).isAir() || !level.getBlockState(pos.below()).isSolid()
				|| !ClaimState.get(level).canModify(player, level, pos)) return false;
		level.setBlockAndUpdate(pos, Blocks.FIRE.defaultBlockState());
		return true;
	}

	private static boolean frostBolt(ServerLevel level, ServerPlayer player) {
		Aim aim = aim(level, player, 22);
		line(level, ParticleTypes.SNOWFLAKE, player.getEyePosition(), aim.end());
		LivingEntity target = aim.target();
		// Range 22 and 3 damage. Freeze, Weakness I (both 100 ticks, 5s) and the parry check
		// follow only a landed hit.
		if (target != null && hit(level, player, target, 3.0F, magic(level, player))) {
			freeze(level, target, 100);
			target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
			particle(level, ParticleTypes.SNOWFLAKE, target.getBoundingBox().getCenter(), 16, 0.4);
			EliteEngine.tryParry(target, player);
		}
		sound(level, player.position(), SoundEvents.PLAYER_HURT_FREEZE, 0.8F, 1.4F);
		return true;
	}

	/**
	 * An active freeze is not refreshed, so chained bolts cannot lock a target forever; the new
	 * freeze can land only after the old one ends. Bosses and mythic elites are only slowed, as
	 * with Nature roots.
	 */
	private static void freeze(ServerLevel level, LivingEntity target, int duration) {
		long now = level.getGameTime();
		Frozen current = FROZEN.get(target.getUUID());
		if (current != null && current.expires() > now) return;
		// 120 stays under the 140 frozen ticks vanilla needs for a full freeze. The target shows
		// the frost overlay but takes no vanilla freeze damage.
		target.setTicksFrozen(120);
		// The boss check returns before the FROZEN entry, so these targets are never anchored.
		// They only get Slowness II for 2s.
		if (target instanceof WitherBoss || target instanceof EnderDragon || EliteEngine.tier(target) == EliteEngine.Tier.MYTHIC) {
			target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 1));
			return;
		}
		// The anchor is where the target stood when frozen. tickFrozen pulls it back there.
		FROZEN.put(target.getUUID(), new Frozen(level, target, target.position(), now + duration));
		// Slowness V only keeps the client from fighting the anchor; tickFrozen does the holding.
		target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, duration, 4));
	}

	private static boolean frostNova(ServerLevel level, ServerPlayer player) {
		player.clearFire();
		// The wave grows 0.75 blocks per tick from the caster and reaches radius 6 at age 7, so
		// 8 ticks cover the whole area.
		put(new Field(level, player, "frost_nova", player.position(), 0, 8, 6.0));
		sound(level, player.position(), SoundEvents.PLAYER_HURT_FREEZE, 1.0F, 0.7F);
		return true;
	}

	private static void tickNova(Field field, int age) {
		// Wave edge at this tick. At age 3 the band runs from 2.25 to 3.0, and from age 7 both
		// values sit at 6.
		double radius = Math.min(field.radius, (age + 1) * 0.75);
		double previous = Math.min(field.radius, age * 0.75);
		for (int index = 0; index < 24; index++) {
			// 24 points, 15 degrees apart.
			double angle = index * Math.PI / 12;
			particle(field.level, ParticleTypes.SNOWFLAKE, field.center.add(Math.cos(angle) * radius, 0.3, Math.sin(angle) * radius), 1, 0.05);
		}
		// Every creature the wave passes is extinguished, allies included; only those the caster
		// may harm are chilled.
		for (LivingEntity target : area(field.level, field.center, radius, field.owner)) {
			// area() returns the whole disc each tick, not just the band, so this set keeps each
			// creature to one extinguish and chill per cast.
			if (!field.hit.add(target.getUUID())) continue;
			target.clearFire();
			if (ExpansionMagic.canHarm(field.level, field.owner, target)) chill(field, target);
		}
		// Blocks are changed in the ring between the last and the current radius, from 2 below
		// to 1 above the caster's feet, each only where the caster may modify.
		BlockPos origin = BlockPos.containing(field.center);
		int reach = (int) Math.ceil(radius);
		for (int dx = -reach; dx <= reach; dx++) {
			for (int dz = -reach; dz <= reach; dz++) {
				// Distance is horizontal to each column's block centre; height plays no part.
				double distance = Math.sqrt(SpellTerrain.horizontalDistanceSqr(field.center, Vec3.atCenterOf(origin.offset(dx, 0, dz))));
				// && binds before ||. At age 0 nothing is excluded from below, so the centre
				// column at distance 0 is cooled too. Later ticks skip columns an earlier band
				// covered.
				if (distance <= previous && age > 0 || distance > radius) continue;
				for (int dy = -2; dy <= 1; dy++) coolBlock(field.level, field.owner, origin.offset(dx, dy, dz));
			}
		}
	}

	private static void coolBlock(ServerLevel level, ServerPlayer owner, BlockPos pos) {
		if (!level.hasChunkAt(pos)) return;
		BlockState state = level.getBlockState(pos);
		// Water freezes only at its surface (air above), so lakes get a crust rather than a
		// column of ice.
		BlockState cooled = state.is(Blocks.FIRE) ? Blocks.AIR.defaultBlockState()
				: state.is(Blocks.LAVA) ? Blocks.OBSIDIAN.defaultBlockState()
				: state.is(Blocks.WATER) && level.getBlockState(pos.above()).isAir() ? Blocks.ICE.defaultBlockState()
				: null;
		// The claim is checked only for blocks that would change, sparing lookups on the untouched
		// majority.
		if (cooled == null || !ClaimState.get(level).canModify(owner, level, pos)) return;
		level.setBlockAndUpdate(pos, cooled);
		// state still holds the block as it was before the change, so this tests what was cooled.
		if (state.is(Blocks.LAVA)) particle(level, ParticleTypes.SMOKE, Vec3.atCenterOf(pos), 4, 0.3);
	}

	/**
	 * The chill is the nova's damage: 1.5 freezing damage at ages 20, 40, 60 and 80, 6 in all,
	 * with Slowness I for the same 80 ticks. A new wave restarts the chill instead of stacking.
	 */
	private static void chill(Field field, LivingEntity target) {
		CHILLS.put(target.getUUID(), new Chill(field.level, field.owner, target, field.level.getGameTime()));
		target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 0));
		target.setTicksFrozen(120);
	}

	/**
	 * The prison is a hollow sphere of temporary ice. Its centre sits on the block corner nearest
	 * the aim, one block above the floor, so the two layers around the centre hold exactly a 4×4
	 * square of air (corner blocks at 2.18 from the centre) and the shell is every block from 2.3
	 * to 3.3 out. Only air and soft replaceable blocks become ice; solid terrain, water, lava and
	 * blocks overlapping a creature stay as they are. The ice removes itself.
	 */
	private static boolean glacialPrison(ServerLevel level, ServerPlayer player) {
		Block ice = ModBlocks.getTemporaryIce();
		// Without the registered ice block the spell fails before any change.
		if (ice == null) return false;
		Vec3 aimed = ground(level, player, 18);
		if (aimed == null) return false;
		// Aimed ground (3.4, 64.0, -7.6) gives centre (3, 65, -8): x and z round to a block
		// corner, and y is one above the floor block.
		Vec3 center = new Vec3(Math.round(aimed.x), Math.floor(aimed.y) + 1.0, Math.round(aimed.z));
		// The block whose lower corner is the centre. Its own centre is 0.5 past it on each axis.
		BlockPos base = BlockPos.containing(center);
		int placed = 0;
		// Offsets -4 to +4 put block centres from 3.5 below to 4.5 above the centre on each axis,
		// which covers the 3.3 shell.
		for (BlockPos pos : BlockPos.betweenClosed(base.offset(-4, -4, -4), base.offset(4, 4, 4))) {
			// betweenClosed reuses one mutable position, so it is copied before being kept.
			pos = pos.immutable();
			double distance = Math.sqrt(Vec3.atCenterOf(pos).distanceToSqr(center));
			if (distance <= 2.3 || distance > 3.3) continue;
			if (!level.hasChunkAt(pos) || level.isOutsideBuildHeight(pos)) continue;
			BlockState state = level.getBlockState(pos);
			// Water and lava count as replaceable, so they are excluded by name. Grass, snow
			// layers and similar soft blocks still become ice.
			if (!(state.isAir() || state.canBeReplaced()) || state.is(Blocks.WATER) || state.is(Blocks.LAVA)) continue;
			// A block overlapping any creature stays open, so nobody is sealed inside ice.
			if (!ClaimState.get(level).canModify(player, level, pos) || !level.getEntitiesOfClass(LivingEntity.class, new AABB(pos)).isEmpty()) continue;
			level.setBlockAndUpdate(pos, ice.defaultBlockState());
			++placed;
		}
		// Nothing placed means nothing changed, so the cast fails and costs nothing.
		if (placed == 0) { player.sendOverlayMessage(Component.translatable("evvaza.magic.valid_ground")); return false; }
		particle(level, ParticleTypes.SNOWFLAKE, center, 40, 1.6);
		sound(level, center, SoundEvents.PLAYER_HURT_FREEZE, 1.0F, 0.5F);
		return true;
	}

	/**
	 * Hits every creature within 7 blocks of the eyes and inside the cone (about 45 degrees off
	 * the aim, dot 0.7) that the caster can see: 1 damage and a push of 1.8 outward and 0.45 up.
	 */
	private static boolean gust(ServerLevel level, ServerPlayer player) {
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		// The box only narrows the search. The exact 7-block reach from the eyes is checked below.
		for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(7), entity -> entity != player)) {
			Vec3 offset = target.getBoundingBox().getCenter().subtract(eye);
			if (offset.lengthSqr() > 49 || look.dot(offset.normalize()) < 0.7) continue;
			if (!ExpansionMagic.canHarm(level, player, target) || !SpellTerrain.visible(level, eye, target.getBoundingBox().getCenter(), player)) continue;
			hit(level, player, target, 1.0F, magic(level, player));
			// For a target straight above or below, the flat direction normalises to zero and only
			// the 0.45 lift applies.
			Vec3 flat = offset.multiply(1, 0, 1).normalize();
			push(target, flat.x * 1.8, 0.45, flat.z * 1.8);
		}
		// Spread grows with distance so the particles form a widening cone.
		for (int step = 1; step <= 7; step++) particle(level, ParticleTypes.GUST, eye.add(look.scale(step)), 1, 0.15 * step);
		sound(level, player.position(), SoundEvents.WIND_CHARGE_BURST.value(), 1.0F, 1.2F);
		return true;
	}

	private static boolean windstep(ServerLevel level, ServerPlayer player) {
		// Looking straight up or down leaves no horizontal direction to dash along.
		Vec3 flat = player.getLookAngle().multiply(1, 0, 1).normalize();
		// Normalising gives a unit vector or zero, so this only catches the zero case of a
		// vertical look.
		if (flat.lengthSqr() < 0.5) return false;
		// The caster is pushed directly, not through push(), so knockback resistance never
		// shortens the dash.
		player.push(flat.x * 1.6, 0.35, flat.z * 1.6);
		// Server-side velocity changes on a player take effect only once sent to the client.
		player.syncVelocity = true;
		// Clearing fall distance and 1s of Slow Falling stop a dash off a ledge from ending in
		// fall damage.
		player.resetFallDistance();
		player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 20, 0));
		particle(level, ParticleTypes.CLOUD, player.position(), 12, 0.3);
		sound(level, player.position(), SoundEvents.WIND_CHARGE_BURST.value(), 0.8F, 1.5F);
		return true;
	}

	/**
	 * Each tick harmable creatures in the radius are drawn 8% of the way toward the centre and
	 * lifted while they are less than 2.5 above it; every 20 ticks they take 2, four times in
	 * the 81-tick field.
	 */
	private static void tickCyclone(Field field, int age) {
		for (LivingEntity target : area(field.level, field.center, field.radius, field.owner)) {
			if (!ExpansionMagic.canHarm(field.level, field.owner, target)) continue;
			// 8% of the horizontal gap per tick: a creature 5 blocks out is pulled 0.4.
			Vec3 pull = field.center.subtract(target.position()).multiply(1, 0, 1).scale(0.08);
			// Lift stops 2.5 above the centre or while the target already rises at 0.3 or more,
			// which caps the climb.
			double lift = target.getY() < field.center.y + 2.5 && target.getDeltaMovement().y < 0.3 ? 0.12 : 0.0;
			push(target, pull.x, lift, pull.z);
			if (age > 0 && age % 20 == 0) hit(field.level, field.owner, target, 2.0F, magic(field.level, field.owner));
		}
		// A funnel of cloud rings that widens with height, one ring every other tick.
		if (age % 2 == 0) ring(field.level, ParticleTypes.CLOUD, field.center.add(0, (age % 8) * 0.4, 0), field.radius * (0.4 + (age % 8) * 0.08), 12);
	}

	/**
	 * 5 magic damage to a creature within 3 blocks. A target standing in water or soaked shocks
	 * every other harmable wet creature within 4 blocks of it for the same 5.
	 */
	private static boolean spark(ServerLevel level, ServerPlayer player) {
		Aim aim = aim(level, player, 3);
		LivingEntity target = aim.target();
		if (target == null) { player.sendOverlayMessage(Component.literal("No target in range.")); return false; }
		line(level, ParticleTypes.ELECTRIC_SPARK, player.getEyePosition(), target.getBoundingBox().getCenter());
		hit(level, player, target, 5.0F, magic(level, player));
		if (wet(level, target)) {
			for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class, target.getBoundingBox().inflate(4),
					entity -> entity != target && wet(level, entity) && ExpansionMagic.canHarm(level, player, entity))) {
				hit(level, player, other, 5.0F, magic(level, player));
				particle(level, ParticleTypes.ELECTRIC_SPARK, other.getBoundingBox().getCenter(), 10, 0.3);
			}
			particle(level, ParticleTypes.SPLASH, target.position(), 20, 1.5);
		}
		sound(level, target.position(), SoundEvents.TRIDENT_THUNDER.value(), 0.4F, 1.8F);
		return true;
	}

	private static boolean wet(ServerLevel level, LivingEntity entity) {
		return entity.isInWater() || PersistentTimers.active(entity, "soaked", level.getGameTime());
	}

	private static boolean chainSpark(ServerLevel level, ServerPlayer player) {
		Aim aim = aim(level, player, 24);
		if (aim.target() == null) { player.sendOverlayMessage(Component.literal("No target in range.")); return false; }
		line(level, ParticleTypes.ELECTRIC_SPARK, player.getEyePosition(), aim.target().getBoundingBox().getCenter());
		chainLightning(level, player, aim.target(), 10.0F);
		sound(level, aim.target().position(), SoundEvents.TRIDENT_THUNDER.value(), 0.6F, 1.5F);
		return true;
	}

	/**
	 * Chain Spark at the given damage per target; Ender Edge hits discharge it at 2.5. Each jump
	 * goes to the nearest unstruck harmable creature within 5 blocks of the last one and in its
	 * line of sight. There is no target cap, but every target must stay within 24 blocks of the
	 * caster. Lightning damage never counts as melee, so the chain cannot set off another chain. A
	 * first target killed by the triggering hit still passes the charge on.
	 */
	public static void chainLightning(ServerLevel level, ServerPlayer caster, LivingEntity first, float damage) {
		// A target killed by the triggering hit is no longer alive, so it skips the harm check and
		// still starts the chain.
		if (first.isAlive() && !ExpansionMagic.canHarm(level, caster, first)) return;
		Set<UUID> struck = new HashSet<>();
		LivingEntity current = first;
		while (current != null) {
			// Added before the hit, so no later jump can pick this creature again. Each pass grows
			// the set, so the loop ends.
			struck.add(current.getUUID());
			// A refused hit does not stop the chain; it still jumps onward.
			hit(level, caster, current, damage, level.damageSources().lightningBolt());
			Vec3 from = current.getBoundingBox().getCenter();
			particle(level, ParticleTypes.ELECTRIC_SPARK, from, 8, 0.3);
			LivingEntity link = current;
			// The box is only a prefilter. 25 is 5 squared (jump reach) and 576 is 24 squared
			// (distance from the caster).
			LivingEntity next = level.getEntitiesOfClass(LivingEntity.class, current.getBoundingBox().inflate(5),
					candidate -> !struck.contains(candidate.getUUID()) && candidate.distanceToSqr(link) <= 25 && candidate.distanceToSqr(caster) <= 576
							&& ExpansionMagic.canHarm(level, caster, candidate) && SpellTerrain.visible(level, from, candidate.getBoundingBox().getCenter(), caster))
					.stream().min(Comparator.comparingDouble(link::distanceToSqr)).orElse(null);
			if (next != null) line(level, ParticleTypes.ELECTRIC_SPARK, from, next.getBoundingBox().getCenter());
			current = next;
		}
	}

	/**
	 * Strikes every harmable creature in radius 4 for 16 to 24 lightning damage (8 to 12 hearts),
	 * rolled per target.
	 */
	private static void tickJudgment(Field field, int age) {
		// Before the strike a warning ring shows every 4 ticks.
		if (age < field.delay) {
			if (age % 4 == 0) ring(field.level, ParticleTypes.ELECTRIC_SPARK, field.center, field.radius, 16);
			return;
		}
		// The strike happens exactly once, at age == delay. The field then ends on the next tick.
		if (age != field.delay) return;
		for (LivingEntity target : area(field.level, field.center, field.radius, field.owner)) {
			// nextInt(9) yields 0 to 8, so damage runs 16 to 24.
			float damage = 16 + field.level.getRandom().nextInt(9);
			hit(field.level, field.owner, target, damage, field.level.damageSources().lightningBolt());
			// The drawn bolt falls from 8 blocks above each target.
			line(field.level, ParticleTypes.ELECTRIC_SPARK, target.position().add(0, 8, 0), target.position());
		}
		for (int height = 0; height < 12; height++) particle(field.level, ParticleTypes.END_ROD, field.center.add(0, height * 0.75, 0), 2, 0.15);
		ring(field.level, ParticleTypes.ELECTRIC_SPARK, field.center, field.radius, 32);
		sound(field.level, field.center, SoundEvents.TRIDENT_THUNDER.value(), 2.0F, 0.9F);
	}

	/**
	 * Moves the caster up to 10 blocks along the aim, midair included. The distance stops 0.6
	 * short of the first block the eyes would hit, then steps back half a block at a time until
	 * the body fits; less than 1 block of room fails.
	 */
	private static boolean blink(ServerLevel level, ServerPlayer player) {
		Vec3 look = player.getLookAngle();
		Vec3 eye = player.getEyePosition();
		BlockHitResult block = level.clip(new ClipContext(eye, eye.add(look.scale(10)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		// A wall 6.6 blocks away gives reach 6.0. Tries follow at 6.0, 5.5 and so on down to 1.0.
		double reach = block.getType() == HitResult.Type.MISS ? 10.0 : eye.distanceTo(block.getLocation()) - 0.6;
		for (double distance = reach; distance >= 1.0; distance -= 0.5) {
			// Measured from the feet along the full look vector, so aiming up or down moves the
			// caster vertically too.
			Vec3 destination = player.position().add(look.scale(distance));
			BlockPos feet = BlockPos.containing(destination);
			if (!level.hasChunkAt(feet) || level.isOutsideBuildHeight(feet) || !level.getWorldBorder().isWithinBounds(feet)) continue;
			// A 0.6-wide box of the caster's height at the destination, matching the player's
			// hitbox width.
			AABB body = AABB.ofSize(destination.add(0, player.getBbHeight() / 2, 0), 0.6, player.getBbHeight(), 0.6);
			// Only block collisions count; creatures at the destination do not block the blink.
			if (level.getBlockCollisions(player, body).iterator().hasNext()) continue;
			particle(level, ParticleTypes.PORTAL, player.position().add(0, 1, 0), 24, 0.4);
			player.teleportTo(destination.x, destination.y, destination.z);
			particle(level, ParticleTypes.PORTAL, destination.add(0, 1, 0), 24, 0.4);
			sound(level, destination, SoundEvents.ENDERMAN_TELEPORT, 0.8F, 1.2F);
			return true;
		}
		player.sendOverlayMessage(Component.literal("No room to blink."));
		return false;
	}

	/**
	 * Without a mark in this dimension, a cast places one (a mark left in another dimension is
	 * replaced). With one, the cast consumes it and the caster returns 40 ticks later; damage
	 * taken meanwhile does not cancel the return.
	 */
	private static boolean recall(ServerLevel level, ServerPlayer player) {
		UUID id = player.getUUID();
		if (RECALLS.containsKey(id)) { player.sendOverlayMessage(Component.literal("Already returning to your mark.")); return false; }
		// The mark is removed before the branch, so a return consumes it and a misplaced one is
		// overwritten.
		Mark mark = MARKS.remove(id);
		if (mark == null || mark.level() != level) {
			MARKS.put(id, new Mark(level, player.position()));
			player.sendOverlayMessage(Component.literal(mark == null ? "Recall mark placed." : "Your old mark was in another dimension; a new mark is placed here."));
			ring(level, ParticleTypes.PORTAL, player.position(), 0.8, 16);
			sound(level, player.position(), SoundEvents.ENDERMAN_TELEPORT, 0.5F, 1.6F);
			return true;
		}
		// 40 ticks is the 2s the message announces.
		RECALLS.put(id, new Recall(level, player, mark.position(), level.getGameTime() + 40));
		player.sendOverlayMessage(Component.literal("Returning to your mark in 2s..."));
		sound(level, player.position(), SoundEvents.ENDERMAN_TELEPORT, 0.5F, 0.8F);
		return true;
	}

	/**
	 * Opens an entry at the caster's feet and an exit on aimed ground up to 40 blocks away, for
	 * 200 ticks. One rift per caster; a recast replaces it. The caster starts with the transit
	 * cooldown so the entry does not fire under them at once.
	 */
	private static boolean rift(ServerLevel level, ServerPlayer player) {
		Vec3 entry = SpellTerrain.surface(level, player.position());
		// Without a surface under the caster, the entry sits at the raw feet position.
		if (entry == null) entry = player.position();
		Vec3 exit = aimedGround(level, player, 40);
		// 4 is 2 squared, so ends closer than 2 blocks are refused.
		if (exit == null || exit.distanceToSqr(entry) < 4) { player.sendOverlayMessage(Component.translatable("evvaza.magic.valid_ground")); return false; }
		long now = level.getGameTime();
		RIFTS.put(player.getUUID(), new Rift(level, player, entry, exit, now + 200));
		TRANSITS.put(player.getUUID(), now + 40);
		sound(level, entry, SoundEvents.ENDERMAN_TELEPORT, 0.8F, 0.6F);
		sound(level, exit, SoundEvents.ENDERMAN_TELEPORT, 0.8F, 0.6F);
		return true;
	}

	private static void transit(ServerLevel level, Vec3 from, Vec3 to) {
		long now = level.getGameTime();
		// A 1.4 x 2 x 1.4 box standing on the end point. Passengers ride along with their mount
		// and are skipped.
		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, AABB.ofSize(from.add(0, 1, 0), 1.4, 2, 1.4),
				candidate -> candidate.isAlive() && !candidate.isSpectator() && !candidate.isPassenger())) {
			// 40 ticks between transits per entity, which also keeps an arrival from bouncing
			// straight back through the other end.
			if (TRANSITS.getOrDefault(entity.getUUID(), Long.MIN_VALUE) > now) continue;
			TRANSITS.put(entity.getUUID(), now + 40);
			particle(level, ParticleTypes.PORTAL, entity.position().add(0, 1, 0), 20, 0.4);
			entity.teleportTo(to.x, to.y, to.z);
			particle(level, ParticleTypes.PORTAL, to.add(0, 1, 0), 20, 0.4);
			sound(level, to, SoundEvents.ENDERMAN_TELEPORT, 0.7F, 1.0F);
		}
	}

	/**
	 * Summons a zombie or a skeleton (even odds) on the aimed ground within 12 blocks, or at the
	 * caster's feet when the aim finds none, for 600 ticks (30s). There is no count cap.
	 */
	private static boolean gravecall(ServerLevel level, ServerPlayer player) {
		Vec3 spot = aimedGround(level, player, 12);
		if (spot == null) spot = SpellTerrain.surface(level, player.position());
		// The summon spot itself must be modifiable, whether aimed or under the caster.
		if (spot == null || !ClaimState.get(level).canModify(player, level, BlockPos.containing(spot))) { player.sendOverlayMessage(Component.translatable("evvaza.magic.valid_ground")); return false; }
		EntityType<? extends Mob> type = level.getRandom().nextFloat() < 0.5F ? EntityTypes.ZOMBIE : EntityTypes.SKELETON;
		Mob mob = summon(level, player, type, spot, level.getGameTime() + 600, List.of(SUMMON, ownerTag(player.getUUID())));
		if (mob == null) return false;
		particle(level, ParticleTypes.SOUL, spot.add(0, 0.5, 0), 20, 0.4);
		sound(level, spot, SoundEvents.WARDEN_HEARTBEAT, 1.0F, 1.2F);
		return true;
	}

	private static String ownerTag(UUID owner) {
		return SUMMON_OWNER + owner + ":gravecall";
	}

	/**
	 * Tags go on before the summon is added and the summon is tracked before it loads, so
	 * EliteEngine never promotes it and onEntityLoad does not discard it as an orphan.
	 */
	private static Mob summon(ServerLevel level, ServerPlayer owner, EntityType<? extends Mob> type, Vec3 position, long expires, Collection<String> tags) {
		// create can return null, and the cast then fails without cost.
		Mob mob = type.create(level, EntitySpawnReason.TRIGGERED);
		if (mob == null) return null;
		mob.setPos(position);
		for (String tag : tags) mob.addTag(tag);
		// Persistence stops natural despawning, so only the engine ends a summon.
		mob.setPersistenceRequired();
		// Zombies and skeletons would burn in daylight; the fire resistance lasts the summon's 30s.
		mob.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 600, 0, false, false));
		if (type == EntityTypes.SKELETON) {
			mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
			// The bow never drops when the skeleton dies.
			mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
		}
		SUMMONS.put(mob.getUUID(), new Summon(level, mob, owner.getUUID(), expires));
		// If the level refuses the mob, tracking is rolled back and null tells the caller to fail.
		if (!level.addFreshEntity(mob)) { SUMMONS.remove(mob.getUUID()); return null; }
		return mob;
	}

	/**
	 * Replaces each of the caster's not yet upgraded summons within 32 blocks: a zombie becomes
	 * a zombified piglin, a skeleton a wither skeleton. The replacement keeps every tag and the
	 * remaining lifetime, and gains evvaza:st_anger, which makes LivingEntityMixin refuse the
	 * Wither its hits would apply.
	 */
	private static boolean stAnger(ServerLevel level, ServerPlayer player) {
		int upgraded = 0;
		// Iterates a copy because summon() and the removal below change SUMMONS.
		for (Summon summon : List.copyOf(SUMMONS.values())) {
			Mob old = summon.mob();
			if (!summon.owner().equals(player.getUUID()) || summon.level() != level || !old.isAlive() || old.isRemoved()
					|| old.entityTags().contains(ST_ANGER) || old.distanceToSqr(player) > 32 * 32) continue;
			EntityType<? extends Mob> type = old.getType() == EntityTypes.ZOMBIE ? EntityTypes.ZOMBIFIED_PIGLIN
					: old.getType() == EntityTypes.SKELETON ? EntityTypes.WITHER_SKELETON : null;
			if (type == null) continue;
			// The copy carries SUMMON and the owner tag over, so the replacement is tracked and
			// treated like the original.
			List<String> tags = new ArrayList<>(old.entityTags());
			tags.add(ST_ANGER);
			// The old mob stays until its replacement exists. A failed spawn leaves the original
			// untouched.
			Mob replacement = summon(level, player, type, old.position(), summon.expires(), tags);
			if (replacement == null) continue;
			// Untracked before discard, so the old UUID never points at a removed mob.
			SUMMONS.remove(old.getUUID());
			old.discard();
			particle(level, ParticleTypes.SOUL_FIRE_FLAME, replacement.position().add(0, 1, 0), 24, 0.4);
			++upgraded;
		}
		if (upgraded == 0) { player.sendOverlayMessage(Component.literal("No Gravecall summons within 32 blocks.")); return false; }
		sound(level, player.position(), SoundEvents.WARDEN_HEARTBEAT, 1.2F, 0.7F);
		return true;
	}

	/**
	 * Drains a creature within 10 blocks: above 25% health it takes 4 and the caster heals 4; at
	 * or below 25% both are 8. A killing drain tags the caster evvaza:drain_refill, which
	 * TomeSystem consumes right after this returns to recharge every soul.
	 */
	private static boolean soulDrain(ServerLevel level, ServerPlayer player) {
		LivingEntity target = aim(level, player, 10).target();
		if (target == null) { player.sendOverlayMessage(Component.literal("No target in range.")); return false; }
		// 25% of 20 max health is 5. A target at exactly 5 takes 8.
		float amount = target.getHealth() > target.getMaxHealth() * 0.25F ? 4.0F : 8.0F;
		// A refused hit fails the cast: no heal and no cost.
		if (!hit(level, player, target, amount, magic(level, player))) return false;
		player.heal(amount);
		// Not alive right after the hit means this drain was the killing blow.
		if (!target.isAlive()) player.addTag(DRAIN_REFILL);
		line(level, ParticleTypes.SOUL, target.getBoundingBox().getCenter(), player.getBoundingBox().getCenter());
		sound(level, player.position(), SoundEvents.WARDEN_HEARTBEAT, 1.0F, 1.6F);
		return true;
	}

	/**
	 * Prefers whoever last hurt the owner or was last hurt by them (within 24 blocks), otherwise
	 * the nearest harmable monster within 16 of the summon.
	 */
	private static LivingEntity enemyFor(ServerLevel level, ServerPlayer owner, Mob mob) {
		// The owner's attacker is checked before the owner's last victim. 576 is 24 squared.
		for (LivingEntity candidate : new LivingEntity[] {owner.getLastHurtByMob(), owner.getLastHurtMob()}) {
			if (candidate != null && candidate != mob && candidate.level() == level && candidate.distanceToSqr(mob) <= 576
					&& ExpansionMagic.canHarm(level, owner, candidate)) return candidate;
		}
		// Enemy is the marker interface of hostile mobs.
		return level.getEntitiesOfClass(LivingEntity.class, mob.getBoundingBox().inflate(16),
				candidate -> candidate instanceof Enemy && candidate != mob && ExpansionMagic.canHarm(level, owner, candidate))
				.stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
	}

	private static boolean groundField(ServerLevel level, ServerPlayer player, String effect, double range, int delay, int duration, double radius, SoundEvent sound) {
		Vec3 center = ground(level, player, range);
		// ground has already told the caster why it failed.
		if (center == null) return false;
		put(new Field(level, player, effect, center, delay, duration, radius));
		sound(level, center, sound, 1.0F, 1.0F);
		return true;
	}

	private static void put(Field field) {
		// Re-putting an existing key keeps its original place in the LinkedHashMap iteration
		// order.
		FIELDS.put(field.owner.getUUID() + ":" + field.effect, field);
	}

	/**
	 * Inferno: 2 damage to harmable creatures in radius 4 every 20 ticks, six pulses in the
	 * 121-tick (6s) field, and each pulse tries two random ground spots for fire.
	 */
	private static void tickInferno(Field field, int age) {
		if (age % 4 == 0) {
			ring(field.level, ParticleTypes.SMALL_FLAME, field.center, field.radius, 16);
			particle(field.level, ParticleTypes.FLAME, field.center.add(0, 0.3, 0), 8, field.radius / 2);
		}
		// Age 0 is skipped, so the first pulse comes at age 20.
		if (age <= 0 || age % 20 != 0) return;
		for (LivingEntity target : area(field.level, field.center, field.radius, field.owner)) hit(field.level, field.owner, target, 2.0F, magic(field.level, field.owner));
		for (int attempt = 0; attempt < 2; attempt++) {
			double angle = field.level.getRandom().nextDouble() * Math.PI * 2;
			// A uniform distance puts more fire attempts near the centre than an even spread over
			// the disc would.
			double distance = field.level.getRandom().nextDouble() * field.radius;
			Vec3 spot = SpellTerrain.surface(field.level, field.center.add(Math.cos(angle) * distance, 0, Math.sin(angle) * distance));
			// reaches keeps fire from appearing behind walls. ignite still applies the claim and
			// surface rules.
			if (spot != null && SpellTerrain.reaches(field.level, field.center, spot, field.owner)) ignite(field.level, field.owner, BlockPos.containing(spot));
		}
	}

	private static void tickFields() {
		// Iterates a copy so expired and unknown fields can be removed inside the loop.
		for (Map.Entry<String, Field> entry : List.copyOf(FIELDS.entrySet())) {
			Field field = entry.getValue();
			long age = field.level.getGameTime() - field.started;
			// Fields end when the owner dies, leaves the level or the field reaches its duration.
			if (!valid(field.level, field.owner) || age >= field.duration) { FIELDS.remove(entry.getKey(), field); continue; }
			switch (field.effect) {
				case "inferno" -> tickInferno(field, (int) age);
				case "cyclone" -> tickCyclone(field, (int) age);
				case "judgment" -> tickJudgment(field, (int) age);
				case "frost_nova" -> tickNova(field, (int) age);
				// An effect with no tick handler is dropped at once.
				default -> FIELDS.remove(entry.getKey(), field);
			}
		}
	}

	public static void tick(MinecraftServer server) {
		ExpansionMagic.tick(server);
		tickFields();
		tickFrozen();
		tickChills();
		tickRecalls();
		tickRifts();
		tickSummons(server);
		tickFireballs();
		// Transit cooldowns are compared against the overworld clock and dropped once past.
		long now = server.overworld().getGameTime();
		// Expired cooldowns are purged so the map does not grow with every entity that ever
		// transited.
		TRANSITS.values().removeIf(until -> until <= now);
	}

	private static void tickFrozen() {
		for (Frozen frozen : List.copyOf(FROZEN.values())) {
			LivingEntity target = frozen.target();
			// A freeze breaks on expiry, if the target is gone or if a blow carries it more than
			// 3 blocks (9 squared) from its anchor.
			if (!valid(frozen.level(), target) || frozen.level().getGameTime() >= frozen.expires() || target.position().distanceToSqr(frozen.anchor()) > 9) { FROZEN.remove(target.getUUID(), frozen); continue; }
			// Velocity is cleared every tick so knockback and movement input cannot carry the
			// target off the anchor.
			target.setDeltaMovement(Vec3.ZERO);
			// Teleporting only after a visible drift (a quarter block) holds the target without
			// sending a teleport every tick.
			if (target.position().distanceToSqr(frozen.anchor()) > 0.0625) target.teleportTo(frozen.anchor().x, frozen.anchor().y, frozen.anchor().z);
			target.syncVelocity = true;
			// Particles every 5 ticks keep the frozen look without spamming packets.
			if (frozen.level().getGameTime() % 5 == 0) particle(frozen.level(), ParticleTypes.SNOWFLAKE, target.getBoundingBox().getCenter(), 4, 0.3);
		}
	}

	private static void tickChills() {
		for (Chill chill : List.copyOf(CHILLS.values())) {
			long age = chill.level().getGameTime() - chill.started();
			// age > 80 rather than >= keeps age 80 alive for the fourth pulse.
			if (!valid(chill.level(), chill.target()) || age > 80) { CHILLS.remove(chill.target().getUUID(), chill); continue; }
			if (age > 0 && age % 20 == 0) {
				// Freeze damage, so freeze immunity and resistances apply to it.
				hit(chill.level(), chill.owner(), chill.target(), 1.5F, chill.level().damageSources().freeze());
				particle(chill.level(), ParticleTypes.SNOWFLAKE, chill.target().getBoundingBox().getCenter(), 8, 0.3);
			}
		}
	}

	private static void tickRecalls() {
		for (Map.Entry<UUID, Recall> entry : List.copyOf(RECALLS.entrySet())) {
			Recall recall = entry.getValue();
			ServerPlayer player = recall.player();
			// A dead or departed caster loses the return; the mark was consumed by the cast.
			if (!valid(recall.level(), player)) { RECALLS.remove(entry.getKey()); continue; }
			long now = recall.level().getGameTime();
			// Portal particles every 4 ticks during the wait.
			if (now < recall.at()) { if (now % 4 == 0) particle(recall.level(), ParticleTypes.PORTAL, player.position().add(0, 1, 0), 8, 0.4); continue; }
			RECALLS.remove(entry.getKey());
			particle(recall.level(), ParticleTypes.PORTAL, player.position().add(0, 1, 0), 24, 0.4);
			player.teleportTo(recall.destination().x, recall.destination().y, recall.destination().z);
			particle(recall.level(), ParticleTypes.PORTAL, recall.destination().add(0, 1, 0), 24, 0.4);
			sound(recall.level(), recall.destination(), SoundEvents.ENDERMAN_TELEPORT, 0.8F, 1.0F);
		}
	}

	private static void tickRifts() {
		for (Map.Entry<UUID, Rift> entry : List.copyOf(RIFTS.entrySet())) {
			Rift rift = entry.getValue();
			long now = rift.level().getGameTime();
			if (now >= rift.expires()) { RIFTS.remove(entry.getKey(), rift); continue; }
			if (now % 4 == 0) {
				ring(rift.level(), ParticleTypes.PORTAL, rift.entry(), 0.7, 12);
				ring(rift.level(), ParticleTypes.PORTAL, rift.exit(), 0.7, 12);
			}
			// The entry side runs first and sets the 40-tick cooldown, so the exit-side pass in
			// the same tick leaves the arrival alone.
			transit(rift.level(), rift.entry(), rift.exit());
			transit(rift.level(), rift.exit(), rift.entry());
		}
	}

	/**
	 * Summons end after their lifetime or when the owner is offline. Any target the owner may
	 * not harm (the owner, allies, villagers, players outside PvP) is dropped every tick, and an
	 * idle summon looks for an enemy every 10 ticks.
	 */
	private static void tickSummons(MinecraftServer server) {
		for (Summon summon : List.copyOf(SUMMONS.values())) {
			Mob mob = summon.mob();
			// A summon that died or was removed elsewhere is untracked quietly, without the
			// departure particles.
			if (mob.isRemoved() || !mob.isAlive()) { SUMMONS.remove(mob.getUUID(), summon); continue; }
			long now = summon.level().getGameTime();
			// Looked up by UUID every tick. null means the owner is offline.
			ServerPlayer owner = server.getPlayerList().getPlayer(summon.owner());
			if (now >= summon.expires() || owner == null) {
				SUMMONS.remove(mob.getUUID(), summon);
				particle(summon.level(), ParticleTypes.SOUL, mob.position().add(0, 1, 0), 12, 0.3);
				mob.discard();
				continue;
			}
			// With the owner in another dimension the summon drops its target and seeks no new
			// one.
			boolean present = owner.level() == summon.level();
			LivingEntity target = mob.getTarget();
			if (target != null && !(present && ExpansionMagic.canHarm(summon.level(), owner, target))) {
				mob.setTarget(null);
				target = null;
			}
			// The enemy search runs every 10 ticks, and only for a summon without a target.
			if (target == null && present && now % 10 == 0) {
				LivingEntity enemy = enemyFor(summon.level(), owner, mob);
				if (enemy != null) mob.setTarget(enemy);
			}
		}
	}

	private static void tickFireballs() {
		for (Fireball fireball : List.copyOf(FIREBALLS.values())) {
			LargeFireball ball = fireball.ball();
			// Removed elsewhere, for example by impact or disconnect, so it is only untracked
			// here.
			if (ball.isRemoved()) {
				FIREBALLS.remove(ball.getUUID(), fireball);
			} else if (fireball.level().getGameTime() >= fireball.expires()) {
				FIREBALLS.remove(ball.getUUID(), fireball);
				particle(fireball.level(), ParticleTypes.SMOKE, ball.position(), 10, 0.3);
				ball.discard();
			}
		}
	}

	/**
	 * Spell entities are transient. A tagged summon or fireball that is not tracked was saved with
	 * its chunk and reloaded after its state was lost, so it is discarded. A tracked summon that
	 * loads as a new entity object (after a dimension change) is tracked under the new object.
	 */
	public static void onEntityLoad(Entity entity, ServerLevel level) {
		ExpansionMagic.onEntityLoad(entity);
		if (entity.entityTags().contains(SUMMON)) {
			Summon tracked = SUMMONS.get(entity.getUUID());
			// An untracked summon, or a tagged entity that is not a Mob, cannot be restored and is
			// discarded.
			if (tracked == null || !(entity instanceof Mob mob)) entity.discard();
			else if (tracked.mob() != mob) SUMMONS.put(mob.getUUID(), new Summon(level, mob, tracked.owner(), tracked.expires()));
		}
		if (entity.entityTags().contains(SPELL_FIREBALL) && !FIREBALLS.containsKey(entity.getUUID())) entity.discard();
	}

	/**
	 * Forgets state tied to the entity object leaving the level. Entries are matched by object,
	 * not only by UUID, so the unload of an old copy never drops its replacement.
	 */
	public static void onEntityUnload(Entity entity, ServerLevel level) {
		UUID id = entity.getUUID();
		Summon summon = SUMMONS.get(id);
		if (summon != null && summon.mob() == entity) SUMMONS.remove(id);
		Fireball fireball = FIREBALLS.get(id);
		if (fireball != null && fireball.ball() == entity) FIREBALLS.remove(id);
		Frozen frozen = FROZEN.get(id);
		if (frozen != null && frozen.target() == entity) FROZEN.remove(id);
		Chill chill = CHILLS.get(id);
		if (chill != null && chill.target() == entity) CHILLS.remove(id);
	}

	/**
	 * Drops everything the player owns or is held by, discarding their summons and fireballs.
	 * Recall marks go too, since they only live in memory.
	 */
	public static void onPlayerDisconnect(UUID playerId) {
		ExpansionMagic.disconnect(playerId);
		MARKS.remove(playerId);
		RECALLS.remove(playerId);
		RIFTS.remove(playerId);
		TRANSITS.remove(playerId);
		// The player's own freeze and chill are keyed by their UUID.
		FROZEN.remove(playerId);
		CHILLS.remove(playerId);
		// Chills the player caused on others end too.
		CHILLS.values().removeIf(chill -> chill.owner().getUUID().equals(playerId));
		FIELDS.values().removeIf(field -> field.owner.getUUID().equals(playerId));
		// Iterates copies because entries are removed inside the loops.
		for (Summon summon : List.copyOf(SUMMONS.values())) {
			if (!summon.owner().equals(playerId)) continue;
			SUMMONS.remove(summon.mob().getUUID());
			summon.mob().discard();
		}
		for (Fireball fireball : List.copyOf(FIREBALLS.values())) {
			if (!fireball.owner().getUUID().equals(playerId)) continue;
			FIREBALLS.remove(fireball.ball().getUUID());
			fireball.ball().discard();
		}
	}

	/**
	 * The levels are already saved when this runs, so entities are left alone; tagged leftovers
	 * are discarded when they load in the next session.
	 */
	public static void onServerStopped() {
		ExpansionMagic.clear();
		FIELDS.clear(); FROZEN.clear(); CHILLS.clear(); MARKS.clear(); RECALLS.clear();
		RIFTS.clear(); TRANSITS.clear(); SUMMONS.clear(); FIREBALLS.clear();
	}

	/**
	 * Traces the aim up to range. The target is the first creature on the line, before any block,
	 * that the caster may harm; allies and villagers are passed through. end is where the trace
	 * stops, for particle trails.
	 */
	private static Aim aim(ServerLevel level, ServerPlayer player, double range) {
		Vec3 start = player.getEyePosition();
		BlockHitResult block = level.clip(new ClipContext(start, start.add(player.getLookAngle().scale(range)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		Vec3 end = block.getLocation();
		// The search box is the caster's box stretched along the trace and grown by 1. range
		// squared caps the distance.
		EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, start, end, player.getBoundingBox().expandTowards(end.subtract(start)).inflate(1),
				entity -> entity instanceof LivingEntity living && living != player && ExpansionMagic.canHarm(level, player, living), range * range);
		// With a target, end moves to the point where the line meets the creature.
		return hit == null ? new Aim(null, block, end) : new Aim((LivingEntity) hit.getEntity(), block, hit.getLocation());
	}

	/**
	 * Same rules as ExpansionMagic's aimed ground: an aimed creature wins over the block hit, a
	 * miss samples the ground under the end point at the caster's height, and a block hit is
	 * nudged 0.1 off the struck face. May return null.
	 */
	private static Vec3 aimedGround(ServerLevel level, ServerPlayer player, double range) {
		Vec3 start = player.getEyePosition();
		Vec3 end = start.add(player.getLookAngle().scale(range));
		BlockHitResult block = level.clip(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		end = block.getLocation();
		// Unlike aim(), any living creature counts here, allies included, since only its ground is
		// used.
		EntityHitResult entity = ProjectileUtil.getEntityHitResult(player, start, end, player.getBoundingBox().expandTowards(end.subtract(start)).inflate(1), target -> target instanceof LivingEntity && target != player && target.isAlive(), range * range);
		if (entity != null) return SpellTerrain.surface(level, entity.getEntity().position());
		// On a miss the ground is sought below the trace's end at the caster's feet height, not
		// along the aim's vertical angle.
		if (block.getType() == HitResult.Type.MISS) return SpellTerrain.surface(level, new Vec3(end.x, player.getY(), end.z));
		// The 0.1 nudge starts the surface search in the open block in front of the struck face
		// rather than inside the block.
		return SpellTerrain.surface(level, end.add(block.getDirection().getStepX() * 0.1, block.getDirection().getStepY() * 0.1, block.getDirection().getStepZ() * 0.1));
	}

	/**
	 * Aimed ground the caster may modify, or null after telling the caster to pick valid ground.
	 */
	private static Vec3 ground(ServerLevel level, ServerPlayer player, double range) {
		Vec3 center = aimedGround(level, player, range);
		// Only the centre block's claim is checked. Each effect checks its own blocks again.
		if (center == null || !ClaimState.get(level).canModify(player, level, BlockPos.containing(center))) { player.sendOverlayMessage(Component.translatable("evvaza.magic.valid_ground")); return null; }
		return center;
	}

	/**
	 * Creatures standing within the radius of the centre (a cylinder 3 blocks up and down) that
	 * the centre can reach over terrain. Harm rules are checked by hit().
	 */
	private static List<LivingEntity> area(ServerLevel level, Vec3 center, double radius, Entity owner) {
		// The box spans from 3 below to 5 above the centre. The extra 0.01 keeps creatures exactly
		// at the radius inside it.
		return level.getEntitiesOfClass(LivingEntity.class, AABB.ofSize(center.add(0, 1, 0), radius * 2 + 0.01, 8, radius * 2 + 0.01),
				candidate -> SpellTerrain.within(center, candidate.position(), radius) && SpellTerrain.reaches(level, center, candidate.position(), owner));
	}

	/**
	 * Chunks are the unit of a claim, so checking the centre and the eight points radius blocks
	 * away covers every chunk a small blast can touch.
	 */
	private static boolean modifiable(ServerLevel level, ServerPlayer player, BlockPos center, int radius) {
		// With radius 2 the points are the centre and offsets of plus or minus 2 on each axis,
		// nine checks in all.
		for (int dx = -radius; dx <= radius; dx += radius) {
			for (int dz = -radius; dz <= radius; dz += radius) {
				if (!ClaimState.get(level).canModify(player, level, center.offset(dx, 0, dz))) return false;
			}
		}
		return true;
	}

	private static boolean hit(ServerLevel level, LivingEntity caster, LivingEntity target, float damage, DamageSource source) {
		// canHarm comes first. hurtServer's result tells callers whether the damage actually
		// applied.
		return ExpansionMagic.canHarm(level, caster, target) && target.hurtServer(level, source, damage);
	}

	private static DamageSource magic(ServerLevel level, ServerPlayer player) {
		// The player is both the direct and the causing entity, so kills are credited to them.
		return level.damageSources().indirectMagic(player, player);
	}

	private static boolean valid(ServerLevel level, LivingEntity entity) {
		return entity.isAlive() && !entity.isRemoved() && entity.level() == level;
	}

	private static void push(LivingEntity target, double x, double y, double z) {
		// Knockback resistance scales the push linearly, down to nothing at 1.0.
		double keep = 1 - Math.min(1, target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
		target.push(x * keep, y * keep, z * keep);
		target.syncVelocity = true;
	}

	private static void particle(ServerLevel level, ParticleOptions particle, Vec3 position, int count, double spread) {
		level.sendParticles(particle, position.x, position.y, position.z, count, spread, spread, spread, 0.02);
	}

	private static void line(ServerLevel level, ParticleOptions particle, Vec3 from, Vec3 to) {
		// Two particles per block, capped at 48 so a long trace stays cheap.
		int steps = Math.min(48, Math.max(1, (int) Math.ceil(from.distanceTo(to) * 2)));
		// index runs to steps inclusive, so both end points get a particle.
		for (int index = 0; index <= steps; index++) particle(level, particle, from.lerp(to, index / (double) steps), 1, 0.02);
	}

	private static void ring(ServerLevel level, ParticleOptions particle, Vec3 center, double radius, int points) {
		for (int index = 0; index < points; index++) {
			double angle = index * Math.PI * 2 / points;
			particle(level, particle, center.add(Math.cos(angle) * radius, 0.15, Math.sin(angle) * radius), 1, 0.02);
		}
	}

	private static void sound(ServerLevel level, Vec3 position, SoundEvent sound, float volume, float pitch) {
		// A null player sends the sound to everyone nearby, the caster included.
		level.playSound(null, BlockPos.containing(position), sound, SoundSource.PLAYERS, volume, pitch);
	}

	private static final class Field {
		final ServerLevel level; final ServerPlayer owner; final String effect; final Vec3 center;
		final long started; final int delay; final int duration; final double radius;
		/** Creatures already reached by a travelling wave, so each is affected once per cast. */
		final Set<UUID> hit = new HashSet<>();
		Field(ServerLevel level, ServerPlayer owner, String effect, Vec3 center, int delay, int duration, double radius) {
			this.level = level; this.owner = owner; this.effect = effect; this.center = center;
			// Ages are measured from the game time at creation.
			this.delay = delay; this.duration = duration; this.radius = radius; this.started = level.getGameTime();
		}
	}

	private record Aim(LivingEntity target, BlockHitResult block, Vec3 end) {}
	/**
	 * anchor is where the target stood when the freeze began.
	 */
	private record Frozen(ServerLevel level, LivingEntity target, Vec3 anchor, long expires) {}
	private record Chill(ServerLevel level, ServerPlayer owner, LivingEntity target, long started) {}
	private record Mark(ServerLevel level, Vec3 position) {}
	/**
	 * at is the game time of the return.
	 */
	private record Recall(ServerLevel level, ServerPlayer player, Vec3 destination, long at) {}
	private record Rift(ServerLevel level, ServerPlayer owner, Vec3 entry, Vec3 exit, long expires) {}
	private record Summon(ServerLevel level, Mob mob, UUID owner, long expires) {}
	private record Fireball(ServerLevel level, LargeFireball ball, ServerPlayer owner, long expires) {}

	private SpellEngine() {}
}
