// Stand-in for Minecraft's ClickType: only what evvaza calls.
package net.minecraft.world.inventory;

/** How a slot was clicked: a plain click or a shift-click. */
public enum ClickType {
    /**
     * Minecraft also has SWAP, CLONE, THROW, QUICK_CRAFT and PICKUP_ALL.
     */
    PICKUP, QUICK_MOVE
}
