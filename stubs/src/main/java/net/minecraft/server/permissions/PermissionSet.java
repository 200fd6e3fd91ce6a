// Stand-in for Minecraft's PermissionSet: only what evvaza calls.
package net.minecraft.server.permissions;

/** The operator level a player or command source holds (0 = none, 4 = owner). */
public record PermissionSet(int level) {
    public boolean hasPermission(Permission permission) { return level >= permission.level(); }
}
