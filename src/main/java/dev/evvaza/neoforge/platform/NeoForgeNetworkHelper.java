/*
 * Routes the common network calls to NeoForge's packet distributors. Sends from server to player
 * go through PacketDistributor, while sends to the server and the channel check go through the
 * client-side ClientPacketDistributor.
 */
package dev.evvaza.neoforge.platform;

import dev.evvaza.platform.INetworkHelper;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;

public class NeoForgeNetworkHelper implements INetworkHelper {
    @Override
    public void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    @Override
    public void sendToServer(CustomPacketPayload payload) {
        // ClientPacketDistributor is loaded only when a client sends, never on a dedicated server.
        ClientPacketDistributor.sendToServer(payload);
    }

    @Override
    public boolean canSend(CustomPacketPayload.Type<?> type) {
        // True only when the client's current connection knows the channel for this payload type,
        // so callers can check it before sendToServer.
        return ClientPacketDistributor.hasChannel(type);
    }
}
