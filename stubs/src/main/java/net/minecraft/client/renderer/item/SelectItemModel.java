// Stand-in for Minecraft's SelectItemModel: only what evvaza calls.
package net.minecraft.client.renderer.item;

/** Picks the case whose value equals the property's value, else the fallback. */
public final class SelectItemModel {
    public record SwitchCase<T>(T value, ItemModel.Unbaked model) {
    }

    private SelectItemModel() {
    }
}
