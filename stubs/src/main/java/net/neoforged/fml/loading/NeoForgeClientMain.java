// Stand-in host: the NeoForge client start. The mods loaded for the client dist, the integrated server of NeoForgeServerMain, a local player joined to it.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.StandInClientConsole;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.StandInConsole;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NeoForgeClientMain {
    private static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    private static final Map<Identifier, GuiLayer> GUI_LAYERS = new LinkedHashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> CLIENT_HANDLERS = new LinkedHashMap<>();
    private static boolean clientLoaded;

    /** Usage (with -Devvaza.side=client): NeoForgeClientMain [WORLD_FOLDER [PLAYER_NAME]]; console lines come from standard input. */
    public static void main(String[] args) throws IOException {
        Path world = Path.of(args.length > 0 ? args[0] : "world");
        String player = args.length > 1 ? args[1] : "Alex";
        StandInClientConsole console = start(world, player, System.out);
        console.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Loads the mods for the client dist and posts the client's mod-bus events (once per JVM), starts the integrated server, and the player joins it from this client. */
    public static StandInClientConsole start(Path world, String player, PrintStream out) {
        if (!"client".equalsIgnoreCase(System.getProperty("evvaza.side"))) {
            throw new IllegalStateException("The client start needs -Devvaza.side=client (the client mixins are applied when classes load)");
        }
        synchronized (NeoForgeClientMain.class) {
            if (!clientLoaded) {
                List<IEventBus> buses = NeoForgeServerMain.loadMods(Dist.CLIENT);
                if (FMLEnvironment.getDist() != Dist.CLIENT) throw new IllegalStateException("The mods were already loaded for " + FMLEnvironment.getDist());
                for (IEventBus bus : buses) {
                    bus.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
                    bus.post(new RegisterGuiLayersEvent(GUI_LAYERS));
                    bus.post(new RegisterClientPayloadHandlersEvent(CLIENT_HANDLERS));
                }
            }
            clientLoaded = true;
        }
        StandInConsole server = NeoForgeServerMain.start(world, out);
        StandInClientConsole client = new StandInClientConsole(server, out, new Hooks());
        client.connect(server.join(player));
        return client;
    }

    /** The NeoForge side of the client: payloads through the registrar, the game-bus events at the client's points. */
    private static final class Hooks implements StandInClientConsole.Hooks {
        @Override
        @SuppressWarnings("unchecked")
        public void connect(ServerPlayer player, BooleanSupplier active, Runnable tick) {
            ClientPacketDistributor.connect(payload -> PayloadRegistrar.handle(player, payload));
            PacketDistributor.addClient((to, payload) -> {
                if (to != player || !active.getAsBoolean()) return;
                IPayloadHandler<CustomPacketPayload> handler = (IPayloadHandler<CustomPacketPayload>) CLIENT_HANDLERS.get(payload.type());
                if (handler != null) handler.handle(payload, () -> Minecraft.getInstance().player);
            });
            // Here the client ticks only inside the integrated server's tick, once per
            // ServerTickEvent.Post for this player's server while the session is active. A
            // NeoForge client ticks on its own loop instead.
            NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> {
                if (active.getAsBoolean() && event.getServer() == player.getServer()) tick.run();
            });
        }

        @Override public void disconnect() { ClientPacketDistributor.connect(null); }

        @Override public void startTick(Minecraft minecraft) { NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre()); }

        @Override public void endTick(Minecraft minecraft) { NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()); }

        /**
         * Layers get DeltaTracker.ZERO here rather than the frame's own delta tracker, as
         * Minecraft passes when it renders the HUD.
         */
        @Override public void hud(GuiGraphicsExtractor graphics) { GUI_LAYERS.values().forEach(layer -> layer.render(graphics, DeltaTracker.ZERO)); }

        @Override public void tooltip(ItemStack stack, List<Component> lines) { NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, Minecraft.getInstance().player, lines)); }

        @Override public void outline(LevelRenderState state, BlockHitResult hit) { NeoForge.EVENT_BUS.post(new ExtractBlockOutlineRenderStateEvent(state, hit)); }
    }

    private NeoForgeClientMain() {
    }
}
