// Stand-in for NeoForge's ICustomIngredient: only what evvaza calls.
package net.neoforged.neoforge.common.crafting;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.display.SlotDisplay;

/** An ingredient that decides by itself which stacks it accepts. */
public interface ICustomIngredient {
    boolean test(ItemStack stack);

    Stream<Holder<Item>> items();

    boolean isSimple();

    IngredientType<?> getType();

    SlotDisplay display();

    default Ingredient toVanilla() { return new Ingredient(this); }
}
