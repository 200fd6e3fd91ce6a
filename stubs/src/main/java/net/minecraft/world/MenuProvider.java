// Stand-in for Minecraft's MenuProvider: only what evvaza calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Builds a menu to open, with its title. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
