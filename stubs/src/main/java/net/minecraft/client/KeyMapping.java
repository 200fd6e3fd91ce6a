// Stand-in for Minecraft's KeyMapping: only what evvaza calls.
package net.minecraft.client;

public class KeyMapping {
}
