/*
 * Connects the mod's content definitions to the server's lifecycle, tick, entity and item-use
 * hooks, fanning each hook out to the separate engines. Item use is routed by content category, so
 * claim items protect chunks or start a survey, and consumables set per-player timers that other
 * code reads through the tonic and brew queries. A per-player survey deadline map is the only
 * state held here. The map is filled by item use, read and purged in the tick, and emptied on
 * disconnect or server stop so that no entry outlives its player or world.
 */
package dev.evvaza.gameplay;

import dev.evvaza.claim.ClaimState;
import dev.evvaza.content.ContentDefinition;
import dev.evvaza.lore.LoreEngine;
import dev.evvaza.magic.SoulSystem;
import dev.evvaza.registry.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/** Server-side bridge between content definitions and Minecraft's runtime hooks. */
public final class EvvazaGameplay {
    /**
     * Maps a player's UUID to the game time at which their survey display stops refreshing; the
     * map is concurrent, so access from any thread is safe.
     */
    private static final Map<UUID, Long> SURVEYING = new ConcurrentHashMap<>();

    private EvvazaGameplay() {
    }

    /**
     * Clears static state so that nothing leaks into the next server started in the same process;
     * the survey map is emptied before the engines are reset.
     */
    public static void onServerStopped() {
        SURVEYING.clear();
        CombatEngine.onServerStopped();
        PotionCoatingEngine.onServerStopped();
        SpellEngine.onServerStopped();
        EquipmentEngine.onServerStopped();
        EliteEngine.onServerStopped();
        MentorEngine.onServerStopped();
        HordeTrialEngine.onServerStopped();
    }

    /**
     * Only engines that key state by player are told; the horde trial engine is given the full
     * player object rather than the UUID.
     */
    public static void onPlayerDisconnect(ServerPlayer player) {
        UUID playerId = player.getUUID();
        SURVEYING.remove(playerId);
        CombatEngine.onPlayerDisconnect(playerId);
        SpellEngine.onPlayerDisconnect(playerId);
        EquipmentEngine.onPlayerDisconnect(playerId);
        HordeTrialEngine.onPlayerDisconnect(player);
    }

    /**
     * The inner tick also calls the equipment and potion coating engines, so each runs once per
     * server tick.
     */
    public static void onServerTick(MinecraftServer server) {
        tick(server);
        HordeTrialEngine.tick(server);
    }

    /**
     * Spell, elite and mentor engines track loaded entities, while only spell and elite engines
     * are told on unload.
     */
    public static void onEntityLoad(Entity entity, ServerLevel level) {
        SpellEngine.onEntityLoad(entity, level);
        EliteEngine.onEntityLoad(entity, level);
        MentorEngine.onEntityLoad(entity, level);
    }

    public static void onEntityUnload(Entity entity, ServerLevel level) {
        SpellEngine.onEntityUnload(entity, level);
        EliteEngine.onEntityUnload(entity, level);
    }

    public static InteractionResult useDefinedItem(
            Level level, Player user, InteractionHand hand, ContentDefinition content) {
        // On the client, or for a non-server player, nothing is changed and SUCCESS is returned,
        // so the item still counts as used there.
        if (!(level instanceof ServerLevel serverLevel) || !(user instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }
        return switch (content.category()) {
            // Spells and materials pass, leaving the use to other handlers.
            case SPELL -> InteractionResult.PASS;
            case CLAIM -> useClaimItem(serverLevel, player, content);
            case TOOL -> ToolEngine.useTool(serverLevel, player, hand, content);
            case CONSUMABLE -> consume(serverLevel, player, hand, content);
            case MATERIAL -> InteractionResult.PASS;
            default -> InteractionResult.PASS;
        };
    }

    private static InteractionResult consume(ServerLevel level, ServerPlayer player, InteractionHand hand, ContentDefinition content) {
        ItemStack stack = player.getItemInHand(hand);
        // An item on cooldown fails before any effect is applied or any item is consumed.
        if (player.getCooldowns().isOnCooldown(stack)) {
            return InteractionResult.FAIL;
        }
        long now = level.getGameTime();
        // Timers store an absolute expiry in game ticks, so a feather tonic drunk at game time
        // 1000 stays active until 4600, three minutes at 20 ticks per second.
        switch (content.effect()) {
            case "feather_tonic" -> PersistentTimers.set(player, "feather_tonic", now + 3_600L);
            case "storm_tonic" -> PersistentTimers.set(player, "storm_tonic", now + 3_600L);
            case "berserker_brew" -> {
                // Amplifier 0 is effect level I, and the 1800-tick effect matches the timer
                // length.
                player.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 1_800, 0));
                PersistentTimers.set(player, "berserker_brew", now + 1_800L);
            }
            case "miners_brew" -> {
                player.addEffect(new MobEffectInstance(MobEffects.HASTE, 4_800, 0));
                PersistentTimers.set(player, "miners_brew", now + 4_800L);
            }
            // The phoenix tonic only applies potion effects (Regeneration II and Fire Resistance
            // for 600 ticks) and sets no timer.
            case "phoenix_tonic" -> {
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 600, 1));
                player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 600, 0));
            }
            default -> {
                // Unknown effects fail early, so the stack is not shrunk.
                return InteractionResult.FAIL;
            }
        }
        // Players with infinite materials, such as in creative mode, keep the item.
        if (!player.hasInfiniteMaterials()) {
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    private static boolean randomTeleport(ServerLevel level, ServerPlayer player) {
        // Tries at most 24 random spots within 8 blocks horizontally of the player; nextInt(9) - 4
        // puts the feet from 4 below to 4 above the current block.
        for (int attempt = 0; attempt < 24; attempt++) {
            double x = player.getX() + (level.getRandom().nextDouble() - 0.5D) * 16.0D;
            double z = player.getZ() + (level.getRandom().nextDouble() - 0.5D) * 16.0D;
            int y = player.blockPosition().getY() + level.getRandom().nextInt(9) - 4;
            BlockPos feet = BlockPos.containing(x, y, z);
            // A spot is accepted only if the player may modify it under claims, feet and head
            // blocks are air, and the block below is not air.
            if (ClaimState.get(level).canModify(player, level, feet)
                    && level.getBlockState(feet).isAir()
                    && level.getBlockState(feet.above()).isAir()
                    && !level.getBlockState(feet.below()).isAir()) {
                player.teleportTo(x, y, z);
                level.sendParticles(ParticleTypes.PORTAL, x, y + 1.0D, z, 30, 0.4D, 0.6D, 0.4D, 0.05D);
                return true;
            }
        }
        player.sendOverlayMessage(Component.literal("No safe teleport destination."));
        return false;
    }

    private static InteractionResult useClaimItem(ServerLevel level, ServerPlayer player, ContentDefinition content) {
        // The ward sigil claims the current chunk, or unclaims it while sneaking; any other claim
        // item starts a survey instead.
        if (content.effect().equals("ward_sigil")) {
            ClaimState.Result result = player.isShiftKeyDown()
                    ? ClaimState.get(level).unclaim(player)
                    : ClaimState.get(level).claim(player);
            // Lore is granted only for a successful claim, not for an unclaim.
            if (!player.isShiftKeyDown() && result == ClaimState.Result.SUCCESS) {
                LoreEngine.grant(player, "claim_territory");
            }
            String message = switch (result) {
                case SUCCESS -> player.isShiftKeyDown() ? "Chunk unclaimed." : "Chunk protected.";
                case NOT_CLAIMED -> "This chunk is not claimed.";
                case ALREADY_OWNED -> "You already own this chunk.";
                case OWNED_BY_OTHER -> "This chunk belongs to another player.";
            };
            player.sendSystemMessage(Component.literal(message));
            // Every non-success result returns FAIL after the message is sent.
            return result == ClaimState.Result.SUCCESS ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        }
        // The survey runs for 400 ticks (20 seconds) from now, and the display is shown at once
        // instead of waiting for the next refresh in the tick.
        SURVEYING.put(player.getUUID(), level.getGameTime() + 400L);
        showChunkInfo(player);
        drawBoundary(level, player);
        return InteractionResult.SUCCESS;
    }

    private static void tick(MinecraftServer server) {
        // Server-wide engine ticks run first, then per-player work in each loaded dimension.
        LoreEngine.tick(server);
        SpellEngine.tick(server);
        EquipmentEngine.tick(server);
        PotionCoatingEngine.tick(server);
        EliteEngine.tick(server);
        MentorEngine.tick(server);
        for (ServerLevel level : server.getAllLevels()) {
            long now = level.getGameTime();
            for (ServerPlayer player : level.players()) {
                LoreEngine.tick(player);
                if (level.dimension() == Level.NETHER) {
                    player.addTag("evvaza:visited_nether");
                }
                if (level.dimension() == Level.END) {
                    player.addTag("evvaza:visited_end");
                }
                // The inventory scan is skipped once the tag is present; holding a trial key,
                // ominous trial key or breeze rod sets it.
                if (!player.entityTags().contains("evvaza:visited_trials")) {
                    for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                        ItemStack stack = player.getInventory().getItem(slot);
                        if (stack.is(Items.TRIAL_KEY) || stack.is(Items.OMINOUS_TRIAL_KEY) || stack.is(Items.BREEZE_ROD)) {
                            player.addTag("evvaza:visited_trials");
                            break;
                        }
                    }
                }
                SoulSystem.tick(player);
                // The Speed effect lasts 30 ticks with no particles or icon and is renewed every
                // tick while it rains at the player, so it fades shortly after the rain or the
                // tonic ends.
                if (stormTonic(player) && level.isRainingAt(player.blockPosition())) {
                    player.addEffect(new MobEffectInstance(MobEffects.SPEED, 30, 0, false, false));
                }
                // Refresh the survey display once a second while surveying or holding the compass.
                if ((SURVEYING.getOrDefault(player.getUUID(), 0L) > now
                        || player.getMainHandItem().is(ModItems.get("surveyors_compass"))
                        || player.getOffhandItem().is(ModItems.get("surveyors_compass")))
                        && now % 20L == 0L) {
                    showChunkInfo(player);
                    drawBoundary(level, player);
                }
            }
        }
        // Expired survey entries are purged against the overworld's game time, although the
        // deadlines were stored using the dimension where the item was used.
        long global = server.overworld().getGameTime();
        SURVEYING.entrySet().removeIf(entry -> entry.getValue() <= global);
    }

    private static void showChunkInfo(ServerPlayer player) {
        // A null claim means no one holds the chunk the player stands in.
        ClaimState.Claim claim = ClaimState.get(player.level()).get(player.level(), player.chunkPosition());
        String status = claim == null ? "Unclaimed" : "Protected • Owner: " + claim.ownerName();
        player.sendOverlayMessage(Component.literal(
                "Chunk [" + player.chunkPosition().x() + ", " + player.chunkPosition().z() + "] • " + status));
    }

    /**
     * Outlines the player's current chunk at a height 0.2 above their feet.
     */
    private static void drawBoundary(ServerLevel level, ServerPlayer player) {
        int minX = player.chunkPosition().getMinBlockX();
        int minZ = player.chunkPosition().getMinBlockZ();
        double y = player.getY() + 0.2D;
        // Offsets 0, 2, ..., 16 place nine particles on each of the four edges, and the edges
        // reach minX + 16, the far chunk border; corner particles are sent twice.
        for (int offset = 0; offset <= 16; offset += 2) {
            level.sendParticles(ParticleTypes.END_ROD, minX + offset, y, minZ, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(ParticleTypes.END_ROD, minX + offset, y, minZ + 16, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(ParticleTypes.END_ROD, minX, y, minZ + offset, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(ParticleTypes.END_ROD, minX + 16, y, minZ + offset, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Each query compares the stored expiry with the game time of the player's current dimension.
     */
    public static boolean featherTonic(ServerPlayer player) {
        return PersistentTimers.active(player, "feather_tonic", player.level().getGameTime());
    }

    public static boolean berserkerBrew(ServerPlayer player) {
        return PersistentTimers.active(player, "berserker_brew", player.level().getGameTime());
    }

    public static boolean stormTonic(ServerPlayer player) {
        return PersistentTimers.active(player, "storm_tonic", player.level().getGameTime());
    }

    public static boolean minersBrew(ServerPlayer player) {
        return PersistentTimers.active(player, "miners_brew", player.level().getGameTime());
    }
}
