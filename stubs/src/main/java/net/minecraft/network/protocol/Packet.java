// Stand-in for Minecraft's Packet: only what evvaza calls.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
