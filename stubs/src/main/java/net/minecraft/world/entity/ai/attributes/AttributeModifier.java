// Stand-in for Minecraft's AttributeModifier: only what evvaza calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

/** A change to an attribute, named by id so it can be replaced or removed. */
public record AttributeModifier(Identifier id, double amount, Operation operation) {
    public boolean is(Identifier other) { return id.equals(other); }

    public enum Operation {
        /** Added to the base. */
        ADD_VALUE,
        /** Base times amount, added after the ADD_VALUE sum. */
        ADD_MULTIPLIED_BASE,
        /** Multiplies the whole value by (1 + amount). */
        ADD_MULTIPLIED_TOTAL
    }
}
