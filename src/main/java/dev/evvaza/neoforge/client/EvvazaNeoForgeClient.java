/*
 * Wires the client side for NeoForge. init attaches mod-bus listeners that register the spell key
 * mappings, a soul HUD layer drawn above all others, and handlers that store synced soul and
 * journal data. The annotated game-bus methods run keybind input at the start of each client tick,
 * and keybind and particle updates at its end. They also clear HUD and journal state while no
 * level is loaded, replace the block outline with the builder's-tool preview, and add
 * potion-coating and lore-book lines to item tooltips.
 */
package dev.evvaza.neoforge.client;

import dev.evvaza.Evvaza;
import dev.evvaza.client.ItemParticleClient;
import dev.evvaza.client.SoulHud;
import dev.evvaza.client.SpellKeybinds;
import dev.evvaza.client.gui.WeaveJournalScreen;
import dev.evvaza.network.JournalSyncPayload;
import dev.evvaza.network.SoulSyncPayload;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

/* NeoForge-клиент: регистрирует хоткеи, HUD-слой и обработчики payload'ов,
 * обрабатывает Pre/Post tick, контур блока и тултипы. */
@EventBusSubscriber(modid = "evvaza", value = Dist.CLIENT)
public final class EvvazaNeoForgeClient {
    /**
     * Holds only static members, so the private constructor stops instantiation.
     */
    private EvvazaNeoForgeClient() {}

    public static void init(IEventBus modBus) {
        modBus.addListener(EvvazaNeoForgeClient::onRegisterKeyMappings);
        modBus.addListener(EvvazaNeoForgeClient::onRegisterGuiLayers);
        modBus.addListener(EvvazaNeoForgeClient::onRegisterClientPayloads);
    }

    // RegisterKeyMappingsEvent — NeoForge-only lifecycle в mod-event-bus
    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Each mapping in SpellKeybinds.ALL is registered here, so a key is only bound if it is in
        // that collection.
        for (net.minecraft.client.KeyMapping m : SpellKeybinds.ALL) {
            event.register(m);
        }
    }

    // HUD слой поверх всех остальных
    private static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // The layer id comes from Evvaza.id("souls"), and SoulHud.render draws it each time the
        // GUI layers are rendered.
        event.registerAboveAll(Evvaza.id("souls"), SoulHud::render);
    }

    // Регистрируем клиентские handlers на SoulSync / JournalSync payloads —
    // обновляют HUD / Journal state при получении от сервера.
    private static void onRegisterClientPayloads(RegisterClientPayloadHandlersEvent event) {
        // Both handlers only pass the received payload to static state holders, which the HUD and
        // the journal screen read later.
        event.register(SoulSyncPayload.TYPE, (payload, context) -> SoulHud.setState(payload));
        event.register(JournalSyncPayload.TYPE, (payload, context) -> WeaveJournalScreen.setServerData(payload));
    }

    @SubscribeEvent
    public static void onClientTickPre(ClientTickEvent.Pre event) {
        // Keybind input is read at the start of the tick, ahead of the Post-phase tick below.
        SpellKeybinds.onStartTick(net.minecraft.client.Minecraft.getInstance());
    }

    @SubscribeEvent
    public static void onClientTickPost(ClientTickEvent.Post event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // With no level loaded, for example on the title screen, cached HUD and journal data are
        // cleared every tick. Nothing stale carries into the next world, and keybind and particle
        // ticks are skipped.
        if (mc.level == null) {
            SoulHud.reset();
            WeaveJournalScreen.resetServerData();
            return;
        }
        SpellKeybinds.tick(mc);
        ItemParticleClient.tick(mc);
    }

    // контур блока заменяется превью инструмента строителя
    @SubscribeEvent
    public static void onExtractBlockOutline(ExtractBlockOutlineRenderStateEvent event) {
        // The preview receives the hit result and the current outline state, and its return value
        // replaces that state, so it can keep, change or swap the outline.
        event.getLevelRenderState().blockOutlineRenderState =
            dev.evvaza.client.BuilderToolPreviewClient.updateOutline(
                net.minecraft.client.Minecraft.getInstance(),
                event.getHitResult(),
                event.getLevelRenderState().blockOutlineRenderState);
    }

    // тултип покрытия зельем и подсказка для предметов с лор-книгой
    @SubscribeEvent
    public static void onItemTooltip(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent event) {
        // Tooltips can be built with no level loaded; game time then falls back to 0.
        long gameTime = net.minecraft.client.Minecraft.getInstance().level != null
            ? net.minecraft.client.Minecraft.getInstance().level.getGameTime() : 0L;
        // Coating lines are appended through the tooltip list's add method, so they come before
        // the lore hint.
        dev.evvaza.gameplay.PotionCoatingEngine.appendTooltip(event.getItemStack(), event.getToolTip()::add, gameTime);
        // The hint line is added only when LoreLibrary finds an entry for the stack's id.
        if (dev.evvaza.lore.LoreLibrary.find(dev.evvaza.lore.LoreLibrary.id(event.getItemStack())) != null) {
            event.getToolTip().add(net.minecraft.network.chat.Component.translatable("evvaza.lore.ui.book_hint")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        }
    }
}
