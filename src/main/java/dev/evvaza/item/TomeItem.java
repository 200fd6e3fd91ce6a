/*
 * Tome item whose name, tooltip and use depend on the school and level stored on each stack.
 * Right-click always goes to TomeSystem and skips EvvazaItem's category dispatch. getName and
 * appendHoverText both read School.fromTome and TomeData, and fall back to the parent's behaviour
 * when no school is stored. Both treat a level of 0 or below as an inactive tome. Active tomes
 * list the spells of pages 1 up to their level and highlight the selected page.
 */
package dev.evvaza.item;

import dev.evvaza.content.ContentDefinition;
import dev.evvaza.magic.School;
import dev.evvaza.magic.TomeData;
import dev.evvaza.magic.TomeSystem;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class TomeItem extends EvvazaItem {
    public TomeItem(ContentDefinition definition, Item.Properties properties) {
        super(definition, properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return TomeSystem.use(level, player, hand);
    }

    @Override
    public Component getName(ItemStack stack) {
        School school = School.fromTome(stack);
        if (school == null) {
            return super.getName(stack);
        }
        // Levels 1, 2 and 3 become the numerals I, II and III through the index lvl - 1.
        int lvl = TomeData.level(stack);
        if (lvl <= 0) {
            return Component.translatable("evvaza.tome.inactive",
                    Component.translatable("school.evvaza." + school.id()))
                    .withStyle(ChatFormatting.GRAY);
        }
        // The mask keeps only the red, green and blue bytes of the school colour and drops any
        // alpha.
        return Component.translatable("evvaza.tome.name",
                Component.translatable("school.evvaza." + school.id()),
                new String[]{"I", "II", "III"}[lvl - 1])
                .withColor(school.color() & 0x00FFFFFF);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        School school = School.fromTome(stack);
        if (school == null) {
            super.appendHoverText(stack, context, display, out, flag);
            return;
        }
        int level = TomeData.level(stack);
        // page is the 1-based index of the selected spell, as in the list loop below. It picks
        // both the spell name and its description.
        int page = TomeData.page(stack);
        // Inactive tomes show only these three lines, with no spell, cost or hint.
        if (level <= 0) {
            out.accept(
                    Component.literal(school.displayName() + " Tome • Level 0 (Inactivo)")
                            .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)
            );
            out.accept(
                    Component.literal("Requiere Iniciación: Habla con un Mentor de " + school.displayName() + ".")
                            .withStyle(ChatFormatting.RED)
            );
            out.accept(
                    Component.literal("Cumple la prueba inicial para despertar el tomo.")
                            .withStyle(ChatFormatting.GRAY)
            );
            return;
        }
        out.accept(
                Component.literal(school.displayName() + " Tome • Level " + level)
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC)
        );
        out.accept(
                Component.translatable(
                        "evvaza.tome.selected",
                        Component.translatable("spell.evvaza." + school.page(page).effect())
                ).withStyle(ChatFormatting.AQUA)
        );
        out.accept(
                Component.translatable("spell.evvaza." + school.page(page).effect() + ".description")
                        .withStyle(ChatFormatting.GRAY)
        );
        out.accept(
                Component.literal("Right-click: cast • Alt: spell wheel")
                        .withStyle(ChatFormatting.GRAY)
        );
        out.accept(
                Component.literal("Cost: 1 " + school.displayName() + " Soul")
                        .withStyle(ChatFormatting.DARK_GRAY)
        );
        // An exhaustive switch over School with no default. Adding a school will not compile until
        // it gets a hint here and a colour in WovenFragmentItem.
        String hint = switch (school) {
            case FIRE -> "The flame is rarely the interesting part.";
            case ICE -> "Cold makes actions require more time.";
            case AIR -> "The wind does not push. We insist on remaining.";
            case LIGHTNING -> "Copper offers the storm an easy answer.";
            case SOUL -> "The name is older than the explanation.";
            case ENDER -> "Measure movement; leave origins alone.";
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> "A new craft woven into familiar paths.";
        };
        out.accept(Component.literal(hint).withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        // Prints one line per unlocked page. With level 2 and page 2 this prints "  1. " in dark
        // grey, then "▶ 2. " in white. A page above the level is never marked.
        for (int i = 1; i <= level; i++) {
            ChatFormatting style = i == page ? ChatFormatting.WHITE : ChatFormatting.DARK_GRAY;
            out.accept(
                    Component.literal((i == page ? "▶ " : "  ") + i + ". ")
                            .append(Component.translatable("spell.evvaza." + school.page(i).effect()))
                            .withStyle(style)
            );
        }
    }
}
