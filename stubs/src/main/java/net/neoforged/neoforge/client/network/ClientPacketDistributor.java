// Stand-in for NeoForge's ClientPacketDistributor: only what evvaza calls.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    /** No client runs in the server start: sending from one is an error there. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        PayloadRegistrar.transfer(payload, true);
        throw new IllegalStateException("No client connection to send " + payload.type().id());
    }

    /** Whether the server handles payloads of this type. */
    public static boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return PayloadRegistrar.has(type, true);
    }

    private ClientPacketDistributor() {
    }
}
