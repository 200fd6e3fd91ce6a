// Stand-in for Minecraft's Structure: only what evvaza calls.
package net.minecraft.world.level.levelgen.structure;

/** A kind of generated structure; the stand-in generates none, a level only records placed ones. */
public class Structure {
}
