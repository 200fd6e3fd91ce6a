// Stand-in for Minecraft's Permission: only what evvaza calls.
package net.minecraft.server.permissions;

public record Permission(int level) {
}
