// Stand-in for Minecraft's ItemCooldowns: only what evvaza calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Cooldowns per group (an item's registry id), as start and end ticks. This base keeps its own tick
 * count, advanced by {@link #tick()}; server cooldowns read their player's level game time instead.
 */
public class ItemCooldowns {
    private final Map<Identifier, long[]> cooldowns = new HashMap<>();
    private long tickCount;

    protected long now() { return tickCount; }

    public void tick() {
        tickCount++;
        long time = now();
        cooldowns.values().removeIf(span -> span[1] <= time);
    }

    /**
     * Ignores a use-cooldown component's group, unlike Minecraft, so every item cools down on its
     * own.
     */
    public Identifier getCooldownGroup(ItemStack stack) { return BuiltInRegistries.ITEM.getKey(stack.getItem()); }

    public boolean isOnCooldown(ItemStack stack) { return getCooldownPercent(stack, 0.0F) > 0.0F; }

    /** The part of the cooldown still left, from 1 just after it starts to 0 when it is over. */
    public float getCooldownPercent(ItemStack stack, float partialTick) {
        long[] span = cooldowns.get(getCooldownGroup(stack));
        long time = now();
        if (span == null || span[1] <= time) return 0.0F;
        return Math.clamp((span[1] - time - partialTick) / (float) (span[1] - span[0]), 0.0F, 1.0F);
    }

    public void addCooldown(ItemStack stack, int duration) {
        addCooldown(getCooldownGroup(stack), duration);
    }

    public void addCooldown(Identifier group, int duration) {
        long time = now();
        cooldowns.put(group, new long[] {time, time + duration});
    }

    public void removeCooldown(Identifier group) {
        cooldowns.remove(group);
    }
}
