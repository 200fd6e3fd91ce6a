// Stand-in for Fabric API's ClientPlayNetworking: only what evvaza calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    /** The connection to the server, set by the client host once it has joined. */
    private static Consumer<CustomPacketPayload> connection;

    public static void send(CustomPacketPayload payload) {
        if (connection == null) throw new IllegalStateException("Cannot send serverbound payloads while not in game");
        connection.accept(payload);
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        return connection != null && PayloadTypeRegistry.serverboundPlay().has(type);
    }

    /** Stand-in only: the client host connects or (with null) disconnects. */
    public static void connect(Consumer<CustomPacketPayload> serverConnection) { connection = serverConnection; }

    private static final java.util.Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new java.util.HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Stand-in only: a clientbound payload (already through its codec) handed to its receiver; false if none. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean receive(T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler == null) return false;
        handler.receive(payload, new Context(net.minecraft.client.Minecraft.getInstance()));
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(net.minecraft.client.Minecraft client) {
        public net.minecraft.client.player.LocalPlayer player() { return client.player; }
    }

    private ClientPlayNetworking() {
    }
}
