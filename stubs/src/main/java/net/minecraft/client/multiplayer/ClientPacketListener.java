// Stand-in for Minecraft's ClientPacketListener: only what evvaza calls.
package net.minecraft.client.multiplayer;

/** The client's connection to the server. */
public class ClientPacketListener {
}
