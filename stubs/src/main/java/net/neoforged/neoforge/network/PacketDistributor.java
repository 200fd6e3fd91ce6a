// Stand-in for NeoForge's PacketDistributor: only what evvaza calls.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** Where payloads sent to a player go: the connected client, or whoever listens in. */
    private static final List<BiConsumer<ServerPlayer, CustomPacketPayload>> CLIENTS = new ArrayList<>();

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        CustomPacketPayload received = PayloadRegistrar.transfer(payload, false);
        // Each listener receives every player's payloads; NeoForge sends only to that player.
        for (BiConsumer<ServerPlayer, CustomPacketPayload> client : CLIENTS) client.accept(player, received);
        for (CustomPacketPayload more : payloads) sendToPlayer(player, more);
    }

    /** Stand-in only: a client connection listening for clientbound payloads. */
    public static void addClient(BiConsumer<ServerPlayer, CustomPacketPayload> client) { CLIENTS.add(client); }

    private PacketDistributor() {
    }
}
