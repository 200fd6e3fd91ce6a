/*
 * Charm container accessor; the equipment code casts players to it and uses slot 0.
 */
package dev.evvaza.gameplay;

import net.minecraft.world.SimpleContainer;

public interface CharmHolder {
	SimpleContainer evvaza$charmInventory();
}
