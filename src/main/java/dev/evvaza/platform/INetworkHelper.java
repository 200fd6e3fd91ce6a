package dev.evvaza.platform;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loader-neutral networking; each platform supplies its own implementation, so common code never
 * touches loader APIs directly.
 */
public interface INetworkHelper {
    void sendToPlayer(ServerPlayer player, CustomPacketPayload payload);
    void sendToServer(CustomPacketPayload payload);
    /** True when a packet of this type can be sent to the other side.
     *  Check this before sending. */
    boolean canSend(CustomPacketPayload.Type<?> type);
}
