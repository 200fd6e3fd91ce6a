// Stand-in for Minecraft's CommandBuildContext: only what evvaza calls.
package net.minecraft.commands;

public interface CommandBuildContext {
}
