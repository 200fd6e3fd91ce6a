// Stand-in for Minecraft's SetComponentsFunction: only what evvaza calls.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.core.component.DataComponentType;

public final class SetComponentsFunction {
    public static <T> LootItemFunction.Builder setComponent(DataComponentType<T> type, T value) {
        return () -> (stack, random) -> {
            stack.set(type, value);
            return stack;
        };
    }

    private SetComponentsFunction() {
    }
}
