// Stand-in for Minecraft's TooltipDisplay: only what evvaza calls.
package net.minecraft.world.item.component;

/** Whether a stack's tooltip is hidden. */
public record TooltipDisplay(boolean hideTooltip) {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay(false);
}
