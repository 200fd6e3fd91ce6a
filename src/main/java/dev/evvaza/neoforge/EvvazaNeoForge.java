/*
 * Boots the mod under NeoForge. The registry helper is bound to the mod event bus before the
 * shared init runs. Network payload registration is then hooked to that bus, and client-side setup
 * is added only on a client distribution. Two server-to-client sync packets are declared with no
 * handler on this side. Two client-to-server packets have handlers that act on the sending player:
 * the spell packet's page drives the builder's tool when one is held, otherwise a tome page from 1
 * to 3 with an optional instant cast.
 */
package dev.evvaza.neoforge;

import dev.evvaza.Evvaza;
import dev.evvaza.gameplay.JournalEngine;
import dev.evvaza.magic.TomeSystem;
import dev.evvaza.neoforge.client.EvvazaNeoForgeClient;
import dev.evvaza.neoforge.platform.NeoForgeRegistryHelper;
import dev.evvaza.network.HordeTriggerPayload;
import dev.evvaza.network.JournalSyncPayload;
import dev.evvaza.network.SoulSyncPayload;
import dev.evvaza.network.SpellCastPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@Mod("evvaza")
public final class EvvazaNeoForge {
    public EvvazaNeoForge(IEventBus modBus) {
        // Runs before Evvaza.init() so the helper already holds the bus during the shared
        // initialisation.
        NeoForgeRegistryHelper.registerBus(modBus);
        Evvaza.init();

        modBus.addListener(this::registerPayloads);

        if (FMLEnvironment.getDist().isClient()) {
            ClientInit.init(modBus);
        }

        Evvaza.LOGGER.info("Evvaza NeoForge initialized");
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string is attached to every payload registered through this registrar.
        PayloadRegistrar registrar = event.registrar("9.0.0");

        // серверные пуши состояния души в HUD
        registrar.playToClient(SoulSyncPayload.TYPE, SoulSyncPayload.STREAM_CODEC);

        // пуш данных в Weave Journal
        registrar.playToClient(JournalSyncPayload.TYPE, JournalSyncPayload.STREAM_CODEC);

        // выбор страницы тома / режима инструмента строителя и каст
        registrar.playToServer(SpellCastPayload.TYPE, SpellCastPayload.STREAM_CODEC, (payload, ctx) -> {
            // The byte arrives signed, so it is widened as unsigned: byte -1 becomes 255, not -1.
            // The builder path gets any value from 0 to 255, and the tome path below keeps only 1
            // to 3.
            int page = Byte.toUnsignedInt(payload.page());
            ServerPlayer sp = (ServerPlayer) ctx.player();
            ItemStack main = sp.getMainHandItem();
            ItemStack off = sp.getOffhandItem();
            // инструмент строителя в любой руке: страница выбирает его режим
            if (main.is(dev.evvaza.registry.ModItems.get("builders_tool"))
                || off.is(dev.evvaza.registry.ModItems.get("builders_tool"))) {
                dev.evvaza.gameplay.ToolEngine.selectBuilderMode(sp, page);
                // The builder's tool takes priority: returning here skips page selection and
                // casting even when a tome is also held.
                return;
            }
            // Out-of-range pages are dropped silently; for example, page 0 or 4 neither selects
            // nor casts.
            if (page < 1 || page > 3) return;
            TomeSystem.selectPage(sp, page);
            if (payload.instantCast()) {
                // The main hand is used when it holds a tome with a school; otherwise the cast
                // falls back to the off hand.
                net.minecraft.world.InteractionHand hand =
                    dev.evvaza.magic.School.fromTome(main) != null
                        ? net.minecraft.world.InteractionHand.MAIN_HAND
                        : net.minecraft.world.InteractionHand.OFF_HAND;
                TomeSystem.use(sp.level(), sp, hand);
            }
        });

        // запрос орды от клиента
        registrar.playToServer(HordeTriggerPayload.TYPE, HordeTriggerPayload.STREAM_CODEC, (payload, ctx) ->
            JournalEngine.handleHordeTrigger((ServerPlayer) ctx.player())
        );
    }

    /**
     * Клиентские классы затрагиваются только через этот вложенный класс,
     * поэтому на выделенном сервере они не загружаются.
     */
    private static final class ClientInit {
        static void init(IEventBus modBus) {
            EvvazaNeoForgeClient.init(modBus);
        }
    }
}
