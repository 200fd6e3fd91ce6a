// Stand-in for NeoForge's PayloadRegistrar: only what evvaza calls.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Keeps, per direction, each payload type with its codec (and the server's handler). */
public class PayloadRegistrar {
    record Channel(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
    }

    static final Map<CustomPacketPayload.Type<?>, Channel> TO_CLIENT = new HashMap<>();
    static final Map<CustomPacketPayload.Type<?>, Channel> TO_SERVER = new HashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        put(TO_CLIENT, type, new Channel(codec, null));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_SERVER, type, new Channel(codec, handler));
        return this;
    }

    private void put(Map<CustomPacketPayload.Type<?>, Channel> map, CustomPacketPayload.Type<?> type, Channel channel) {
        if (map.putIfAbsent(type, channel) != null) throw new IllegalArgumentException("Payload " + type.id() + " already registered (version " + version + ")");
    }

    /** Stand-in only: whether the other side knows the type (serverbound: the server handles it). */
    public static boolean has(CustomPacketPayload.Type<?> type, boolean toServer) {
        return (toServer ? TO_SERVER : TO_CLIENT).containsKey(type);
    }

    /** Stand-in only: encodes then decodes a payload through its registered codec, as a trip over the wire would. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> T transfer(T payload, boolean toServer) {
        Channel channel = (toServer ? TO_SERVER : TO_CLIENT).get(payload.type());
        if (channel == null) throw new IllegalStateException("Unregistered payload type: " + payload.type().id());
        StreamCodec<RegistryFriendlyByteBuf, T> codec = (StreamCodec<RegistryFriendlyByteBuf, T>) channel.codec();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, payload);
        return codec.decode(new RegistryFriendlyByteBuf(buffer.toByteArray()));
    }

    /** Stand-in only: a payload a player's client sent, handed to the server's handler. */
    @SuppressWarnings("unchecked")
    public static void handle(ServerPlayer player, CustomPacketPayload payload) {
        // Runs the handler at once on the calling thread; NeoForge defaults to the main thread.
        Channel channel = TO_SERVER.get(payload.type());
        if (channel == null) throw new IllegalStateException("Unregistered payload type: " + payload.type().id());
        ((IPayloadHandler<CustomPacketPayload>) channel.handler()).handle(payload, () -> player);
    }

    /** Stand-in only: bytes a player's client sent under a payload id, decoded and handed to the server's handler; false when no such type. */
    @SuppressWarnings("unchecked")
    public static boolean receive(ServerPlayer player, Identifier id, RegistryFriendlyByteBuf bytes) {
        for (Map.Entry<CustomPacketPayload.Type<?>, Channel> entry : TO_SERVER.entrySet()) {
            if (!entry.getKey().id().equals(id)) continue;
            CustomPacketPayload payload = (CustomPacketPayload) entry.getValue().codec().decode(bytes);
            ((IPayloadHandler<CustomPacketPayload>) entry.getValue().handler()).handle(payload, () -> player);
            return true;
        }
        return false;
    }
}
