/*
 * Applies the effects of the mod's charms, armor, tonics and held items to every player on each
 * server tick. tick() walks each level's players: trident wear, water breathing, earth-charm
 * knockback and rabbit jump run every tick, and everything else runs only when the level's game
 * time is a multiple of 10. Attribute bonuses are transient modifiers under fixed ids, kept in
 * step by dynamic(), which touches an attribute only when the value changes and removes the
 * modifier at zero. Two per-player maps hold the sprint ramp and trident travel, and
 * onPlayerDisconnect and onServerStopped clear them. A charm counts when it sits in the charm
 * slot, the offhand or the main hand.
 */
package dev.evvaza.gameplay;

import dev.evvaza.Evvaza;
import dev.evvaza.lore.LoreEngine;
import dev.evvaza.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EquipmentEngine {
	/**
	 * Sprint progress for momentum leggings, raised by 10 on each ten-tick pass spent sprinting
	 * and dropped as soon as the player stops sprinting.
	 */
	private static final Map<UUID, Integer> SPRINT_TICKS = new ConcurrentHashMap<>();
	public static void onServerStopped() {
		SPRINT_TICKS.clear();
		LAST_TRIDENT_POS.clear();
		TRIDENT_ACCUMULATED_DISTANCE.clear();
	}

	public static void onPlayerDisconnect(UUID playerId) {
		SPRINT_TICKS.remove(playerId);
		LAST_TRIDENT_POS.remove(playerId);
		TRIDENT_ACCUMULATED_DISTANCE.remove(playerId);
	}

	/**
	 * Drops the charm-slot item at the player unless keepInventory is on or the player is a
	 * spectator; removeItemNoUpdate also empties the slot, so the stack lives only in the dropped
	 * entity.
	 */
	public static void onPlayerDeath(ServerPlayer player) {
		if (
			player.level().getGameRules().get(GameRules.KEEP_INVENTORY) || player.isSpectator()
		) return;
		ItemStack charm = ((CharmHolder) player)
			.evvaza$charmInventory()
			.removeItemNoUpdate(0);
		if (!charm.isEmpty()) {
			player.spawnAtLocation(player.level(), charm);
		}
	}

	/**
	 * Each bonus needs its own id because dynamic() looks up and replaces modifiers by id; two
	 * sources sharing an id would overwrite each other.
	 */
	private static final Identifier MOMENTUM = Evvaza.id(
		"dynamic.momentum"
	);

	private static final Identifier HERMES_SPRINT = Evvaza.id(
		"dynamic.hermes_sprint"
	);

	private static final Identifier DEEPWALKER = Evvaza.id(
		"dynamic.deepwalker"
	);

	private static final Identifier CROSSBOW_LOADING = Evvaza.id(
		"dynamic.crossbow_loading"
	);

	private static final Identifier STORM_TONIC_SPEED = Evvaza.id(
		"dynamic.storm_tonic_attack_speed"
	);

	private static final Identifier RABBIT_JUMP = Evvaza.id(
		"dynamic.rabbit_jump"
	);

	private static final Identifier OCEAN_SWIM = Evvaza.id(
		"dynamic.ocean_swim"
	);

	private static final Identifier TONIC_JUMP = Evvaza.id(
		"dynamic.feather_tonic_jump"
	);

	private static final Identifier ENDER_PICK_RANGE = Evvaza.id(
		"dynamic.ender_pick_range"
	);

	private static final Identifier MINERS_BREW_ATTACK = Evvaza.id(
		"dynamic.miners_brew_attack"
	);

	/**
	 * Player position at the previous trident check; a missing entry means the next check only
	 * records a position.
	 */
	private static final Map<UUID, Vec3> LAST_TRIDENT_POS = new ConcurrentHashMap<>();

	/**
	 * Distance travelled with the trident that has not yet cost durability, always below 20 blocks
	 * after a check.
	 */
	private static final Map<UUID, Double> TRIDENT_ACCUMULATED_DISTANCE = new ConcurrentHashMap<>();

	public static void tick(MinecraftServer server) {
		for (ServerLevel level : server.getAllLevels()) {
			for (ServerPlayer player : level.players()) {
				long time = level.getGameTime();
				CombatEngine.tickEquipment(player);
				tickTridentDurability(player);
				if (hasCharm(player, "water_charm"))
					effect(player, MobEffects.WATER_BREATHING, 30, 0);
				dynamic(
					player,
					Attributes.KNOCKBACK_RESISTANCE,
					Evvaza.id("earth_charm"),
					hasCharm(player, "earth_charm") ? .25 : 0,
					AttributeModifier.Operation.ADD_VALUE // the base is 0: a multiplier of it would stay 0
				);
				// The rabbit bonus drops out while sprinting; .58 under the default
				// ADD_MULTIPLIED_BASE adds 58% of base jump strength.
				boolean hasRabbit = hasCharm(player, "rabbit_charm");
				boolean rabbitActive = hasRabbit && !player.isSprinting();
				dynamic(
					player,
					Attributes.JUMP_STRENGTH,
					RABBIT_JUMP,
					rabbitActive ? .58 : 0
				);
				// The code below runs on one tick in ten; effect durations of 30 or more outlast
				// the 10-tick gap, so the effects never lapse between renewals.
				if (time % 10 != 0) continue;
				ItemStack head = player.getItemBySlot(EquipmentSlot.HEAD),
					chest = player.getItemBySlot(EquipmentSlot.CHEST),
					legs = player.getItemBySlot(EquipmentSlot.LEGS),
					feet = player.getItemBySlot(EquipmentSlot.FEET);
				boolean hasMagnet = hasCharm(player, "magnet_charm");
				if (!activeCharms(player).isEmpty())
					LoreEngine.grant(player, "equip_charm");
				// Night vision applies while the light level at the player's block is 7 or less.
				if (
					is(head, "miner_hood") &&
					level.getMaxLocalRawBrightness(player.blockPosition()) <= 7
				) effect(player, MobEffects.NIGHT_VISION, 240, 0);
				// Amplifier 1 (Speed II) while thundering, otherwise Speed I, and only while it is
				// raining.
				if (is(head, "storm_crown") && level.isRaining()) effect(
					player,
					MobEffects.SPEED,
					30,
					level.isThundering() ? 1 : 0
				);
				if (is(legs, "momentum_leggings")) {
					// merge starts at 10 and adds 10 per pass: the first pass gives 10 and +15%
					// speed, and the sixth gives 60 and +20%. Stopping sprinting resets the ramp.
					int sprint = player.isSprinting()
						? SPRINT_TICKS.merge(player.getUUID(), 10, Integer::sum)
						: 0;
					if (!player.isSprinting()) SPRINT_TICKS.remove(player.getUUID());
					dynamic(
						player,
						Attributes.MOVEMENT_SPEED,
						MOMENTUM,
						sprint <= 0 ? 0 : sprint >= 60 ? .2 : .15
					);
				} else {
					// Taking the leggings off clears both the ramp and the modifier, so the bonus
					// cannot linger.
					SPRINT_TICKS.remove(player.getUUID());
					dynamic(player, Attributes.MOVEMENT_SPEED, MOMENTUM, 0);
				}
				// Haste needs the player on the ground and at least 80 ticks since the last damage
				// recorded by CombatEngine.
				if (
					is(legs, "miners_greaves") &&
					player.onGround() &&
					time - CombatEngine.lastDamaged(player) >= 80
				) effect(player, MobEffects.HASTE, 30, 0);
				// The movement-speed modifiers sit under separate ids and their
				// ADD_MULTIPLIED_BASE amounts add up; for example, Hermes' .05 with momentum's .15
				// gives +20% of base speed.
				dynamic(
					player,
					Attributes.MOVEMENT_SPEED,
					HERMES_SPRINT,
					is(feet, "hermes_boots") && player.isSprinting() ? .05 : 0
				);
				dynamic(
					player,
					Attributes.MOVEMENT_SPEED,
					DEEPWALKER,
					is(feet, "deepwalker_boots") && player.isInWater() ? .25 : 0
				);
				// While swimming: the charm's and boots' swim bonuses, or the trident's penalty.
				dynamic(
					player,
					Attributes.MOVEMENT_SPEED,
					OCEAN_SWIM,
					player.isSwimming() ? SwimmingEngine.swimMultiplier(player) - 1.0 : 0
				);
				// The penalty applies only while the crossbow is being used, for example while it
				// is drawn, and stops when use ends.
				ItemStack used = player.isUsingItem() ? player.getUseItem() : ItemStack.EMPTY;
				double loadingPenalty = is(used, "heavy_crossbow")
					? -.15
					: is(used, "ballista_crossbow") ? -.35 : 0;
				dynamic(player, Attributes.MOVEMENT_SPEED, CROSSBOW_LOADING, loadingPenalty);
				dynamic(
					player,
					Attributes.ATTACK_SPEED,
					STORM_TONIC_SPEED,
					EvvazaGameplay.stormTonic(player) && level.isRaining() ? .1 : 0
				);
				dynamic(player, Attributes.JUMP_STRENGTH, TONIC_JUMP, EvvazaGameplay.featherTonic(player) ? .1 : 0);
				// ADD_VALUE adds one full block of reach while the ender pick is in the main hand.
				dynamic(
					player,
					Attributes.BLOCK_INTERACTION_RANGE,
					ENDER_PICK_RANGE,
					is(player.getMainHandItem(), "ender_pick") ? 1 : 0,
					AttributeModifier.Operation.ADD_VALUE
				);
				dynamic(player, Attributes.ATTACK_DAMAGE, MINERS_BREW_ATTACK, EvvazaGameplay.minersBrew(player) ? -.25 : 0);
				// The magnet runs only on these ten-tick passes, so pulled items get a nudge every
				// half second.
				if (hasMagnet)
					magnet(level, player);
			}
		}
	}

	/**
	 * Pulls items within 8 blocks and experience orbs within 6 toward a point half a block above
	 * the player's feet. Each pull keeps 70% of the current velocity and adds 0.16, or 0.18 for
	 * orbs, toward that point. The length check cuts the cubic search box down to a sphere, and
	 * items with a pickup delay are left alone.
	 */
	private static void magnet(ServerLevel level, ServerPlayer player) {
		Vec3 center = player.position();
		for (ItemEntity item : level.getEntitiesOfClass(
			ItemEntity.class,
			AABB.ofSize(center, 16, 16, 16),
			e -> e.isAlive() && !e.hasPickUpDelay()
		)) {
			Vec3 pull = center.add(0, .5, 0).subtract(item.position());
			if (pull.lengthSqr() <= 64) item.setDeltaMovement(item.getDeltaMovement().scale(.7).add(pull.normalize().scale(.16)));
		}
		for (ExperienceOrb orb : level.getEntitiesOfClass(
			ExperienceOrb.class,
			AABB.ofSize(center, 12, 12, 12),
			e -> e.isAlive()
		)) {
			Vec3 pull = center.add(0, .5, 0).subtract(orb.position());
			if (pull.lengthSqr() <= 36) orb.setDeltaMovement(orb.getDeltaMovement().scale(.7).add(pull.normalize().scale(.18)));
		}
	}

	/**
	 * The flags make the effect ambient and hide its particles while keeping its icon.
	 */
	private static void effect(
		ServerPlayer player,
		Holder<MobEffect> effect,
		int duration,
		int amplifier
	) {
		player.addEffect(
			new MobEffectInstance(effect, duration, amplifier, true, false, true)
		);
	}

	private static void dynamic(ServerPlayer player, Holder<Attribute> attribute, Identifier id, double amount) {
		dynamic(player, attribute, id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
	}

	/**
	 * Amount 0 means no modifier. The early return skips work when nothing changed, so repeated
	 * calls with the same value cost only a lookup. Otherwise the old modifier is removed first,
	 * because an id can hold only one modifier.
	 */
	private static void dynamic(
		ServerPlayer player,
		Holder<Attribute> attribute,
		Identifier id,
		double amount,
		AttributeModifier.Operation operation
	) {
		AttributeInstance instance = player.getAttribute(attribute);
		if (instance == null) return;
		AttributeModifier current = instance.getModifier(id);
		if (
			(amount == 0 && current == null) ||
			(current != null && current.amount() == amount && current.operation() == operation)
		) return;
		instance.removeModifier(id);
		if (amount != 0) instance.addTransientModifier(
			new AttributeModifier(id, amount, operation)
		);
	}

	public static boolean is(ItemStack stack, String id) {
		return stack.is(ModItems.get(id));
	}

	/**
	 * Collects the charms in priority order: charm slot, then offhand, then main hand. The
	 * contains checks stop a stack that is already listed from being added twice.
	 */
	public static List<ItemStack> activeCharms(Player player) {
		List<ItemStack> list = new ArrayList<>();
		ItemStack slotCharm = ((CharmHolder) player).evvaza$charmInventory().getItem(0);
		if (isCharm(slotCharm)) list.add(slotCharm);
		ItemStack off = player.getOffhandItem();
		if (isCharm(off) && !list.contains(off)) list.add(off);
		ItemStack main = player.getMainHandItem();
		if (isCharm(main) && !list.contains(main)) list.add(main);
		return list;
	}

	/**
	 * Builds a new active-charm list on each call, and tick() calls this several times per player.
	 */
	public static boolean hasCharm(Player player, String charmId) {
		for (ItemStack stack : activeCharms(player)) if (is(stack, charmId)) return true;
		return false;
	}

	/**
	 * Uses the same priority as activeCharms but returns only the first charm, or EMPTY when there
	 * is none.
	 */
	public static ItemStack charm(Player player) {
		ItemStack equipped = ((CharmHolder) player).evvaza$charmInventory().getItem(0);
		if (isCharm(equipped)) return equipped;
		if (isCharm(player.getOffhandItem())) return player.getOffhandItem();
		if (isCharm(player.getMainHandItem())) return player.getMainHandItem();
		return ItemStack.EMPTY;
	}

	/**
	 * Only items in the evvaza namespace whose path is in this list count as charms.
	 */
	public static boolean isCharm(ItemStack stack) {
		return !stack.isEmpty() &&
			BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals("evvaza") &&
			switch (BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()) {
				case "water_charm",
					"earth_charm",
					"shadow_charm",
					"nature_charm",
					"light_charm",
					"crystal_charm",
					"flame_charm",
					"phoenix_charm",
					"rabbit_charm",
					"ocean_charm",
					"magnet_charm",
					"soul_charm",
					"guardian_charm",
					"ender_charm" -> true;
				default -> false;
			};
	}

	// Wears the tempest trident down by one point per 20 blocks travelled while it is held.
	private static void tickTridentDurability(ServerPlayer player) {
		ItemStack main = player.getMainHandItem();
		ItemStack off = player.getOffhandItem();
		// When both hands hold the trident, only the main-hand one is tracked and worn.
		boolean mainTrident = is(main, "tempest_trident");
		boolean offTrident = !mainTrident && is(off, "tempest_trident");
		if (!mainTrident && !offTrident) {
			LAST_TRIDENT_POS.remove(player.getUUID());
			return;
		}
		// Clearing the position means nothing is counted while riding or spectating, but leftover
		// distance below 20 blocks is kept.
		if (player.isSpectator() || player.isPassenger()) {
			LAST_TRIDENT_POS.remove(player.getUUID());
			return;
		}
		Vec3 prev = LAST_TRIDENT_POS.get(player.getUUID());
		Vec3 current = player.position();
		// A jump of 16 blocks or more within one tick is not counted, though the new position is
		// still recorded.
		if (prev != null && prev.distanceToSqr(current) < 256.0) {
			double dist = prev.distanceTo(current);
			if (dist > 0.001) {
				double accumulated = TRIDENT_ACCUMULATED_DISTANCE.getOrDefault(player.getUUID(), 0.0) + dist;
				double blocksPerDurability = 20.0;
				if (accumulated >= blocksPerDurability) {
					// For example, 47 accumulated blocks cost 2 durability and leave 7 toward the
					// next point.
					int damage = (int) (accumulated / blocksPerDurability);
					accumulated %= blocksPerDurability;
					// Creative players still use up the distance, so no wear builds up to hit them
					// later.
					if (!player.isCreative()) {
						ItemStack stack = mainTrident ? main : off;
						EquipmentSlot slot = mainTrident ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
						stack.hurtAndBreak(damage, player, slot);
					}
				}
				TRIDENT_ACCUMULATED_DISTANCE.put(player.getUUID(), accumulated);
			}
		}
		LAST_TRIDENT_POS.put(player.getUUID(), current);
	}

	/**
	 * Lets tests call the private per-tick step directly.
	 */
	public static void tickTridentDurabilityForTesting(ServerPlayer player) {
		tickTridentDurability(player);
	}

	private EquipmentEngine() {}
}
