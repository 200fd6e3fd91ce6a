/*
 * Routes NeoForge game events to the mod's gameplay, claim and lore engines, turning each engine's
 * boolean or InteractionResult answer into event cancellation. The static handlers are picked up
 * through the EventBusSubscriber annotation for the "evvaza" mod id, and the class holds no state
 * of its own. Several handlers call engines in a fixed order, where an earlier engine can stop the
 * later ones: death is vetoed before any kill hooks run, and a right-click on a block checks
 * protection, then potion coating, then lore. Loot tables are extended by appending pools that
 * LootEngine builds, never by replacing the vanilla pools.
 */
package dev.evvaza.neoforge.event;

import dev.evvaza.claim.ClaimCommands;
import dev.evvaza.gameplay.CombatEngine;
import dev.evvaza.gameplay.EliteEngine;
import dev.evvaza.gameplay.EquipmentEngine;
import dev.evvaza.gameplay.HordeTrialEngine;
import dev.evvaza.gameplay.LootEngine;
import dev.evvaza.gameplay.MentorEngine;
import dev.evvaza.gameplay.PotionCoatingEngine;
import dev.evvaza.gameplay.EvvazaGameplay;
import dev.evvaza.gameplay.SwimmingEngine;
import dev.evvaza.gameplay.ToolEngine;
import dev.evvaza.lore.LoreEngine;
import dev.evvaza.mixin.LootTableAccessor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * NeoForge event bus routing for {@code evvaza}.
 */
@EventBusSubscriber(modid = "evvaza")
public final class NeoForgeEvents {

    @SubscribeEvent
    public static void onRegisterCommands(final RegisterCommandsEvent event) {
        // Dispatcher, build context and command selection are passed straight through, so
        // ClaimCommands decides which commands exist for each selection.
        ClaimCommands.register(
                event.getDispatcher(),
                event.getBuildContext(),
                event.getCommandSelection());
    }

    // ===== Lifecycle =====

    @SubscribeEvent
    public static void onServerTick(final ServerTickEvent.Post event) {
        // The Post phase runs the gameplay tick after the server has finished its own work for
        // that tick.
        EvvazaGameplay.onServerTick(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(final ServerStoppedEvent event) {
        EvvazaGameplay.onServerStopped();
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(final PlayerEvent.PlayerLoggedOutEvent event) {
        // Only server-side players are handed to the disconnect hook.
        if (event.getEntity() instanceof ServerPlayer player) {
            EvvazaGameplay.onPlayerDisconnect(player);
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(final EntityJoinLevelEvent event) {
        // Client-level joins are ignored, so engines only track server entities; the leave handler
        // uses the same filter, so loads and unloads stay paired.
        if (event.getLevel() instanceof ServerLevel level) {
            EvvazaGameplay.onEntityLoad(event.getEntity(), level);
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(final EntityLeaveLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            EvvazaGameplay.onEntityUnload(event.getEntity(), level);
        }
    }

    // ===== Combat =====

    @SubscribeEvent
    public static void onLivingIncomingDamage(final LivingIncomingDamageEvent event) {
        // A false answer cancels the hit before it lands, so the Post damage handler and the death
        // handlers never see it.
        if (!CombatEngine.allowDamage(event.getEntity(), event.getSource(), event.getAmount())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLivingDamagePost(final LivingDamageEvent.Post event) {
        // The last argument is true whenever any amount was blocked: original 10 with 4 blocked
        // gives true, and 0 blocked gives false.
        CombatEngine.afterDamage(
                event.getEntity(), event.getSource(),
                event.getOriginalDamage(), event.getInflictedDamage(),
                event.getBlockedDamage() > 0);
    }

    @SubscribeEvent
    public static void onLivingDeath(final LivingDeathEvent event) {
        // Cancelling keeps the entity alive, and the return stops kill rewards, equipment handling
        // and trial, elite and mentor bookkeeping from running for a death that did not happen.
        if (!CombatEngine.allowDeath(event.getEntity(), event.getSource(), 0)) {
            event.setCanceled(true);
            return;
        }
        // Runs only for confirmed deaths, before the per-player equipment hook and the three death
        // listeners that follow.
        CombatEngine.onKill(event.getEntity(), event.getSource());
        if (event.getEntity() instanceof ServerPlayer player) {
            EquipmentEngine.onPlayerDeath(player);
        }
        HordeTrialEngine.onEntityDeath(event.getEntity(), event.getSource());
        EliteEngine.onDeath(event.getEntity(), event.getSource());
        MentorEngine.onEntityDeath(event.getEntity(), event.getSource());
    }

    // ===== Block break =====

    @SubscribeEvent
    public static void onBreakBlock(final BreakBlockEvent event) {
        // Non-Level accessors skip the check entirely; the block entity is read before removal, so
        // ToolEngine can still inspect it.
        if (event.getLevel() instanceof Level level) {
            if (!ToolEngine.beforeBreak(
                    level, event.getPlayer(), event.getPos(),
                    event.getState(), level.getBlockEntity(event.getPos()))) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onBlockDrops(final BlockDropsEvent event) {
        // Drops from non-player breakers, such as explosions or mobs, get no post-break tool
        // handling.
        if (event.getBreaker() instanceof ServerPlayer player) {
            ToolEngine.afterBreak(
                    event.getLevel(), player, event.getPos(), event.getState());
        }
    }

    // ===== Block interaction (use) =====

    @SubscribeEvent
    public static void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
        // FAIL from the protection check blocks the interaction outright and skips potion coating
        // and lore.
        InteractionResult protect = ToolEngine.useProtectedBlock(
                event.getEntity(), event.getLevel(), event.getHand(), event.getHitVec());
        if (protect == InteractionResult.FAIL) {
            event.setCanceled(true);
            return;
        }
        InteractionResult potion =
                PotionCoatingEngine.onUseBlock(
                        event.getEntity(), event.getLevel(), event.getHand(), event.getHitVec());
        // Only a SUCCESS from coating claims the click, so the cancellation result reports success
        // instead of vanilla's default.
        if (potion == InteractionResult.SUCCESS) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }
        // Lore handling runs last, only when neither protection nor coating consumed the click,
        // and its result is not used to cancel.
        LoreEngine.onUseBlock(
                event.getEntity(), event.getLevel(), event.getHand(), event.getHitVec());
    }

    /** Left-click (attack) on block; cancelled when the tool engine handles it. */
    @SubscribeEvent
    public static void onLeftClickBlock(final PlayerInteractEvent.LeftClickBlock event) {
        InteractionResult res = ToolEngine.onAttackBlock(
                event.getEntity(), event.getLevel(), event.getHand(),
                event.getPos(), event.getFace());
        // Any result other than SUCCESS lets vanilla mining or attacking go ahead.
        if (res == InteractionResult.SUCCESS) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickItem(final PlayerInteractEvent.RightClickItem event) {
        LoreEngine.onUseItem(event.getEntity(), event.getLevel(), event.getHand());
    }

    @SubscribeEvent
    public static void onEntityInteract(final PlayerInteractEvent.EntityInteract event) {
        // Handled like block use: a SUCCESS from the mentor engine consumes the click and reports
        // success.
        InteractionResult res = MentorEngine.interact(
                event.getEntity(), event.getHand(), event.getTarget());
        if (res == InteractionResult.SUCCESS) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    // ===== Loot =====

    @SubscribeEvent
    public static void onLootTableLoad(final LootTableLoadEvent event) {
        // A fresh empty builder collects only the pools LootEngine wants to add for this table
        // key.
        LootTable.Builder builder =
                LootTable.lootTable();
        LootEngine.modifyLoot(event.getKey(), builder);
        // Copy the pool list via accessor: extra pools from LootEngine are appended to
        // the existing pools, not replacing the built-in vanilla loot.
        LootTable extraTable = builder.build();
        // The mixin accessor exposes the built table's pool list, which LootTable does not make
        // public.
        List<LootPool> extraPools =
                ((LootTableAccessor) extraTable).evvaza$getPools();
        // With no extra pools, the loaded table is left untouched.
        if (!extraPools.isEmpty()) {
            // The pools are copied into an ArrayList so addAll works on a list this code owns, and
            // the table is then pointed at the new list.
            List<LootPool> currentPools =
                    new ArrayList<>(
                            ((LootTableAccessor) event.getTable()).evvaza$getPools());
            // Vanilla pools stay first and the engine's pools come after them.
            currentPools.addAll(extraPools);
            ((LootTableAccessor) event.getTable()).evvaza$setPools(currentPools);
        }
    }

    // ===== Swimming =====

    /**
     * Apply the submerged-mining-speed attribute to break speed while the
     * player is in virtual water but their eyes are not actually in water.
     */
    @SubscribeEvent
    public static void onBreakSpeed(final PlayerEvent.BreakSpeed event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!SwimmingEngine.virtualWater(player)) return;
        // When the eyes really are under water, the table is left to vanilla's own break-speed
        // handling, so the factor is not applied twice.
        if (player.isEyeInFluid(FluidTags.WATER)) return;
        float factor = (float) player.getAttributeValue(
                Attributes.SUBMERGED_MINING_SPEED);
        // The speed is multiplied by the attribute value: for example, a factor of 0.2 turns a
        // speed of 8.0 into 1.6.
        event.setNewSpeed(event.getNewSpeed() * factor);
    }

    /**
     * The class only holds static handlers and is never instantiated.
     */
    private NeoForgeEvents() {}
}
