// Stand-in for Minecraft's Transformation: only what evvaza calls.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A display's translation, left rotation, scale and right rotation. */
public record Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
}
