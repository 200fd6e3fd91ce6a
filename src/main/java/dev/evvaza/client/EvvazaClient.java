/*
 * Wires the mod's client side into Fabric's lifecycle at startup: a soul HUD layer, spell key
 * mappings with per-tick handlers, a block outline hook, a journal sync receiver and extra tooltip
 * lines. Each hook only delegates to another class, which does the work when its event fires.
 */
package dev.evvaza.client;

import dev.evvaza.Evvaza;
import dev.evvaza.client.gui.WeaveJournalScreen;
import dev.evvaza.gameplay.PotionCoatingEngine;
import dev.evvaza.lore.LoreLibrary;
import dev.evvaza.network.JournalSyncPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class EvvazaClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        HudElementRegistry.addLast(Evvaza.id("souls"), SoulHud::render);
        for (KeyMapping km : SpellKeybinds.ALL) KeyMappingHelper.registerKeyMapping(km);
        // Spell keys are handled at both ends of each tick, the start handler before the end one.
        ClientTickEvents.START_CLIENT_TICK.register(SpellKeybinds::onStartTick);
        ClientTickEvents.END_CLIENT_TICK.register(SpellKeybinds::tick);
        ClientTickEvents.END_CLIENT_TICK.register(ItemParticleClient::tick);
        // Whatever updateOutline returns is written back as the level's outline state, so it can
        // replace or keep the current one.
        LevelExtractionEvents.AFTER_BLOCK_OUTLINE_EXTRACTION.register((context, hitResult) ->
                context.levelState().blockOutlineRenderState = BuilderToolPreviewClient.updateOutline(
                        Minecraft.getInstance(), hitResult, context.levelState().blockOutlineRenderState));
        // Each journal payload from the server goes straight to the journal screen's shared server
        // data.
        ClientPlayNetworking.registerGlobalReceiver(
                JournalSyncPayload.TYPE,
                (payload, context) -> WeaveJournalScreen.setServerData(payload)
        );
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            // With no level loaded, coating tooltips get game time 0.
            long gameTime = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime() : 0L;
            PotionCoatingEngine.appendTooltip(stack, lines::add, gameTime);
            // The grey book hint is added only when the stack's lore id has an entry in the
            // library.
            if (LoreLibrary.find(LoreLibrary.id(stack)) != null) {
                lines.add(Component.translatable("evvaza.lore.ui.book_hint").withStyle(ChatFormatting.DARK_GRAY));
            }
        });
    }
}
