package dev.evvaza.fabric.platform;

import dev.evvaza.platform.INetworkHelper;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Fabric side of INetworkHelper. Every call goes straight to Fabric's networking API.
 */
public class FabricNetworkHelper implements INetworkHelper {
    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Players whose client lacks the channel are skipped rather than sent an unknown payload.
        if (ServerPlayNetworking.canSend(player, payload.type())) ServerPlayNetworking.send(player, payload);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        // ClientPlayNetworking is loaded only when a client sends, never on a dedicated server.
        ClientPlayNetworking.send(payload);
    }

    /**
     * Asks from the client whether the connected server accepts this payload type. It uses
     * ClientPlayNetworking, so like sendToServer it belongs on a client only.
     */
    @Override
    public boolean canSend(CustomPacketPayload.Type<?> type) {
        return ClientPlayNetworking.canSend(type);
    }
}
