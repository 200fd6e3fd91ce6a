// Stand-in for Minecraft's Attribute: only what evvaza calls.
package net.minecraft.world.entity.ai.attributes;

/** A number an entity has: its default and the range its value is kept in. */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue, minValue, maxValue;

    public Attribute(String descriptionId, double defaultValue, double minValue, double maxValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public String getDescriptionId() { return descriptionId; }

    public double getDefaultValue() { return defaultValue; }

    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? minValue : Math.clamp(value, minValue, maxValue);
    }
}
