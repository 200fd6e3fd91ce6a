// Stand-in for Minecraft's WrittenBookContent: only what evvaza calls.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;

/** The title, author, copy generation and pages of a written book. */
public record WrittenBookContent(Filterable<String> title, String author, int generation, List<Filterable<Component>> pages,
        boolean resolved) {
}
