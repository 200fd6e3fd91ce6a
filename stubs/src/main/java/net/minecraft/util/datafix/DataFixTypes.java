// Stand-in for Minecraft's DataFixTypes: only what evvaza calls.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL,
    SAVED_DATA_COMMAND_STORAGE
}
