// Stand-in for Minecraft's AdvancementHolder: only what evvaza calls.
package net.minecraft.advancements;

import java.util.Set;

import net.minecraft.resources.Identifier;

/** An advancement read from data/<ns>/advancement/<path>.json: its title and criterion names. */
public record AdvancementHolder(Identifier id, String title, Set<String> criteria) {
}
