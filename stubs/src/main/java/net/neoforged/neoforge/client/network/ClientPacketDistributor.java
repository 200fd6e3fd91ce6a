// Stand-in for NeoForge's ClientPacketDistributor: only what evvaza calls.
package net.neoforged.neoforge.client.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private static Consumer<CustomPacketPayload> connection;

    /** Sends through the client's connection; none in the server start, where sending is an error. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Encodes and decodes locally instead of writing to the network.
        CustomPacketPayload received = PayloadRegistrar.transfer(payload, true);
        if (connection == null) throw new IllegalStateException("No client connection to send " + payload.type().id());
        connection.accept(received);
        for (CustomPacketPayload more : payloads) sendToServer(more);
    }

    /** Stand-in only: the client start connects (null: disconnects) where serverbound payloads go. */
    public static void connect(Consumer<CustomPacketPayload> server) { connection = server; }

    /** Whether the server handles payloads of this type. */
    public static boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return PayloadRegistrar.has(type, true);
    }

    private ClientPacketDistributor() {
    }
}
