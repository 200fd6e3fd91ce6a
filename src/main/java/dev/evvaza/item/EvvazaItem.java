/*
 * Base item for defined content that routes right-click use by its definition. The builder effect
 * goes to ToolEngine, and the spell, consumable and claim categories go to EvvazaGameplay.
 * Everything else keeps vanilla Item behaviour, and tooltips use the shared appendEvvazaTooltip.
 */
package dev.evvaza.item;

import dev.evvaza.content.ContentDefinition;
import dev.evvaza.gameplay.EvvazaGameplay;
import dev.evvaza.gameplay.ToolEngine;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class EvvazaItem extends Item implements DefinedItem {
    private final ContentDefinition definition;

    public EvvazaItem(ContentDefinition definition, Item.Properties properties) {
        super(properties);
        this.definition = definition;
    }

    @Override
    public ContentDefinition definition() {
        return definition;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Checked first, so a builder effect wins over any category.
        if (definition.effect().equals("builder")) {
            return ToolEngine.useBuilder(level, player, hand);
        }
        if (definition.category() == ContentDefinition.Category.SPELL
                || definition.category() == ContentDefinition.Category.CONSUMABLE
                || definition.category() == ContentDefinition.Category.CLAIM) {
            return EvvazaGameplay.useDefinedItem(level, player, hand, definition);
        }
        // Other categories do nothing special on use.
        return super.use(level, player, hand);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        appendEvvazaTooltip(stack, context, display, out, flag);
    }
}
