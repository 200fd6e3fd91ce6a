// Stand-in for Minecraft's GameRules: only what evvaza calls.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

/** The values of the game rules of a world; unset rules have their default. */
public class GameRules {
    public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keep_inventory", false);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }

    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }
}
