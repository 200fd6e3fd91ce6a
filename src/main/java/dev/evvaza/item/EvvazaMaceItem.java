/*
 * Vanilla mace behaviour, unchanged, that carries a content definition so it can be reached as a
 * DefinedItem, and shows the shared Evvaza tooltip.
 */
package dev.evvaza.item;

import dev.evvaza.content.ContentDefinition;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class EvvazaMaceItem extends MaceItem implements DefinedItem {
    /**
     * Read only through definition(); all combat is left to MaceItem.
     */
    private final ContentDefinition definition;

    public EvvazaMaceItem(ContentDefinition definition, Item.Properties properties) {
        super(properties);
        this.definition = definition;
    }

    @Override
    public ContentDefinition definition() {
        return definition;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        appendEvvazaTooltip(stack, context, display, out, flag);
    }
}
