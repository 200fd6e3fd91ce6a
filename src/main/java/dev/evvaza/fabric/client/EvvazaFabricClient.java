/*
 * Wires the mod's client side into Fabric's events during client init. It registers the spell keys
 * and their tick handlers, the soul HUD, a block-outline override and extra tooltip lines. Soul
 * and journal state sent by the server is stored in static state on SoulHud and WeaveJournalScreen
 * through payload receivers. That state is cleared whenever a play connection starts or ends.
 */
package dev.evvaza.fabric.client;

import dev.evvaza.Evvaza;
import dev.evvaza.client.BuilderToolPreviewClient;
import dev.evvaza.client.ItemParticleClient;
import dev.evvaza.client.SoulHud;
import dev.evvaza.client.SpellKeybinds;
import dev.evvaza.client.gui.WeaveJournalScreen;
import dev.evvaza.gameplay.PotionCoatingEngine;
import dev.evvaza.lore.LoreLibrary;
import dev.evvaza.network.JournalSyncPayload;
import dev.evvaza.network.SoulSyncPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Fabric-side client wiring for spell keybinds + channel receivers. */
public final class EvvazaFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Register the spell keys.
        for (KeyMapping km : SpellKeybinds.ALL) {
            // Each binding in SpellKeybinds.ALL is handed to Fabric here, during client init, so
            // the game knows about the key.
            KeyMappingHelper.registerKeyMapping(km);
        }

        // SpellKeybinds gets two calls per client tick: onStartTick at the start and tick at the
        // end.
        ClientTickEvents.START_CLIENT_TICK.register(SpellKeybinds::onStartTick);
        ClientTickEvents.END_CLIENT_TICK.register(SpellKeybinds::tick);
        ClientTickEvents.END_CLIENT_TICK.register(ItemParticleClient::tick);

        // Reset client-side caches on join and on disconnect.
        ClientPlayConnectionEvents.INIT.register((handler, client) -> {
            // Clearing on connection start as well as on disconnect means data from a previous
            // server never lingers until the new server's first sync arrives.
            SoulHud.reset();
            WeaveJournalScreen.resetServerData();
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            SoulHud.reset();
            WeaveJournalScreen.resetServerData();
        });

        // Receivers — server → client state syncs.
        ClientPlayNetworking.registerGlobalReceiver(SoulSyncPayload.TYPE,
                (payload, ctx) -> SoulHud.setState(payload));
        // Journal data from the server goes to the screen; the connection hooks above clear it
        // again.
        ClientPlayNetworking.registerGlobalReceiver(JournalSyncPayload.TYPE,
                (payload, ctx) -> WeaveJournalScreen.setServerData(payload));

        // Added last, so the souls HUD draws after the HUD elements registered before it.
        HudElementRegistry.addLast(Evvaza.id("souls"), SoulHud::render);

        LevelExtractionEvents.AFTER_BLOCK_OUTLINE_EXTRACTION.register((context, hitResult) -> {
            // updateOutline receives the current outline state, and its return value replaces it
            // outright.
            context.levelState().blockOutlineRenderState = BuilderToolPreviewClient.updateOutline(
                    Minecraft.getInstance(),
                    hitResult,
                    context.levelState().blockOutlineRenderState
            );
        });

        ItemTooltipCallback.EVENT.register((stack, ctx, flag, lines) -> {
            // With no level loaded, the game time falls back to 0 so the coating tooltip can still
            // be built.
            long gameTime = Minecraft.getInstance().level != null
                    ? Minecraft.getInstance().level.getGameTime() : 0L;
            // Potion coating status.
            PotionCoatingEngine.appendTooltip(stack, lines::add, gameTime);
            // Lore-page hint for items that have a lore entry.
            if (LoreLibrary.find(LoreLibrary.id(stack)) != null) {
                // The hint is added after any coating lines, only when the lore library has an
                // entry for this stack's id.
                lines.add(Component.translatable("evvaza.lore.ui.book_hint")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
        });
    }
}
