// Stand-in for Minecraft's Weapon: only what evvaza calls.
package net.minecraft.world.item.component;

/** Marks a melee weapon and how much it wears per hit. */
public record Weapon(int itemDamagePerAttack) {
}
