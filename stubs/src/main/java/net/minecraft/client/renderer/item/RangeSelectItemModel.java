// Stand-in for Minecraft's RangeSelectItemModel: only what evvaza calls.
package net.minecraft.client.renderer.item;

/** Picks the entry with the highest threshold at or below the property's scaled value. */
public final class RangeSelectItemModel {
    public record Entry(float threshold, ItemModel.Unbaked model) {
    }

    private RangeSelectItemModel() {
    }
}
