// Stand-in for Minecraft's ServerGamePacketListenerImpl: only what evvaza calls.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.StandInHooks;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection: title packets are shown to the player through the console hook. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        // Drops other packets; Minecraft sends all to the client.
        if (packet instanceof ClientboundSetTitleTextPacket title) StandInHooks.show(player, "title", title.text());
        else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) StandInHooks.show(player, "subtitle", subtitle.text());
    }
}
