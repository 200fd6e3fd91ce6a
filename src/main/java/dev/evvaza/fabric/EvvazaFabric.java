/*
 * Server-side and common entry point: registers two clientbound and two serverbound payload types,
 * then attaches receivers for the serverbound ones. It then runs Evvaza.init() and wires
 * lifecycle, tick, entity, damage, block, item, entity-use and loot events to static handlers on
 * the gameplay engines. Handlers are static, so any per-player or per-entity state they keep lives
 * in those engines.
 */
package dev.evvaza.fabric;

import dev.evvaza.Evvaza;
import dev.evvaza.claim.ClaimCommands;
import dev.evvaza.gameplay.CombatEngine;
import dev.evvaza.gameplay.EliteEngine;
import dev.evvaza.gameplay.EquipmentEngine;
import dev.evvaza.gameplay.HordeTrialEngine;
import dev.evvaza.gameplay.JournalEngine;
import dev.evvaza.gameplay.LootEngine;
import dev.evvaza.gameplay.MentorEngine;
import dev.evvaza.gameplay.PotionCoatingEngine;
import dev.evvaza.gameplay.EvvazaGameplay;
import dev.evvaza.gameplay.ToolEngine;
import dev.evvaza.lore.LoreEngine;
import dev.evvaza.magic.School;
import dev.evvaza.magic.TomeSystem;
import dev.evvaza.network.HordeTriggerPayload;
import dev.evvaza.network.JournalSyncPayload;
import dev.evvaza.network.SoulSyncPayload;
import dev.evvaza.network.SpellCastPayload;
import dev.evvaza.registry.ModItems;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public final class EvvazaFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        PayloadTypeRegistry.clientboundPlay().register(SoulSyncPayload.TYPE, SoulSyncPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(JournalSyncPayload.TYPE, JournalSyncPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SpellCastPayload.TYPE, SpellCastPayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(HordeTriggerPayload.TYPE, HordeTriggerPayload.STREAM_CODEC);
        // Payload types are registered above because Fabric refuses a receiver whose type is not
        // registered yet. The page is read as an unsigned byte (0–255). With a builders_tool in
        // either hand, any page goes to selectBuilderMode. Otherwise only pages 1 to 3 select a
        // tome page and other values are dropped.
        ServerPlayNetworking.registerGlobalReceiver(SpellCastPayload.TYPE, (payload, context) -> {
            int page = Byte.toUnsignedInt(payload.page());
            ServerPlayer player = context.player();
            ItemStack main = player.getMainHandItem();
            ItemStack off = player.getOffhandItem();
            if (main.is(ModItems.get("builders_tool")) || off.is(ModItems.get("builders_tool"))) {
                ToolEngine.selectBuilderMode(player, page);
            } else if (page >= 1 && page <= 3) {
                TomeSystem.selectPage(player, page);
                if (payload.instantCast()) {
                    // Uses the main hand when School.fromTome recognizes the main-hand item as a
                    // tome; otherwise it casts from the off hand.
                    InteractionHand hand = School.fromTome(main) != null ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                    TomeSystem.use(player.level(), player, hand);
                }
            }
        });
        // Only the sending player is passed on; no payload fields are read.
        ServerPlayNetworking.registerGlobalReceiver(HordeTriggerPayload.TYPE, (payload, context) ->
                JournalEngine.handleHordeTrigger(context.player()));

        // Runs after the networking setup and before any event handler is attached.
        Evvaza.init();
        CommandRegistrationCallback.EVENT.register(ClaimCommands::register);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> EvvazaGameplay.onServerStopped());
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> EvvazaGameplay.onPlayerDisconnect(handler.player));
        ServerTickEvents.END_SERVER_TICK.register(EvvazaGameplay::onServerTick);
        ServerEntityEvents.ENTITY_LOAD.register(EvvazaGameplay::onEntityLoad);
        ServerEntityEvents.ENTITY_UNLOAD.register(EvvazaGameplay::onEntityUnload);
        // Returning false from ALLOW_DAMAGE or ALLOW_DEATH cancels the damage or the death.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(CombatEngine::allowDamage);
        ServerLivingEntityEvents.AFTER_DAMAGE.register(CombatEngine::afterDamage);
        ServerLivingEntityEvents.ALLOW_DEATH.register(CombatEngine::allowDeath);
        // Death handlers run in this order; equipment handling applies only when the dying entity
        // is a player.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            CombatEngine.onKill(entity, source);
            if (entity instanceof ServerPlayer player) EquipmentEngine.onPlayerDeath(player);
            HordeTrialEngine.onEntityDeath(entity, source);
            EliteEngine.onDeath(entity, source);
            MentorEngine.onEntityDeath(entity, source);
        });
        // Returning false from the BEFORE handler cancels the block break.
        PlayerBlockBreakEvents.BEFORE.register(ToolEngine::beforeBreak);
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) ->
                ToolEngine.afterBreak(level, player, pos, state));
        AttackBlockCallback.EVENT.register(ToolEngine::onAttackBlock);
        // These three use-block listeners run in registration order, and the first result other
        // than PASS stops the rest, so the protection check comes before coating and lore
        // handling.
        UseBlockCallback.EVENT.register(ToolEngine::useProtectedBlock);
        UseBlockCallback.EVENT.register(PotionCoatingEngine::onUseBlock);
        UseBlockCallback.EVENT.register(LoreEngine::onUseBlock);
        UseItemCallback.EVENT.register(LoreEngine::onUseItem);
        // MentorEngine's result is returned as the interaction outcome.
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> MentorEngine.interact(player, hand, entity));
        // Only the table key and builder are forwarded; the loot source and registries are not.
        LootTableEvents.MODIFY.register((key, tableBuilder, source, registries) -> LootEngine.modifyLoot(key, tableBuilder));
        Evvaza.LOGGER.info("Evvaza Fabric initialized");
    }
}
