// Stand-in for Minecraft's PlayerAdvancements: only what evvaza calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** The criteria a player has completed; an advancement is done once all its criteria are. */
public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Identifier, Set<String>> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.criteria().contains(criterion) || isDone(advancement)) return false;
        if (!progress.computeIfAbsent(advancement.id(), id -> new HashSet<>()).add(criterion)) return false;
        if (isDone(advancement)) {
            // Only shows the title; Minecraft also grants the rewards and announces it in chat.
            StandInHooks.show(player, "advancement", Component.translatable(advancement.title()));
        }
        return true;
    }

    public boolean isDone(AdvancementHolder advancement) {
        return progress.getOrDefault(advancement.id(), Set.of()).containsAll(advancement.criteria());
    }

    /** Completed criteria by advancement id, for saving with the player. */
    public Map<Identifier, Set<String>> progress() { return progress; }
}
