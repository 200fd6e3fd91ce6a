/*
 * Item whose name and tooltip follow the school stored on the stack by WovenFragmentData; a stack
 * with no school reads as a Soul fragment. It always renders with the enchantment glint and keeps
 * EvvazaItem's use handling.
 */
package dev.evvaza.item;

import dev.evvaza.content.ContentDefinition;
import dev.evvaza.magic.School;
import dev.evvaza.magic.WovenFragmentData;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public final class WovenFragmentItem extends EvvazaItem {
    public WovenFragmentItem(ContentDefinition definition, Item.Properties properties) {
        super(definition, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        School school = WovenFragmentData.school(stack);
        // A stack with no school is named "Soul Woven Fragment".
        return Component.literal((school == null ? "Soul" : school.displayName()) + " Woven Fragment");
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Glint for every stack, whatever its enchantments or school.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        School school = WovenFragmentData.school(stack);
        // A missing school takes the Soul colour, dark aqua, which matches the Soul name used
        // above. The six later schools share white.
        ChatFormatting color = switch (school == null ? School.SOUL : school) {
            case FIRE -> ChatFormatting.GOLD;
            case ICE -> ChatFormatting.AQUA;
            case AIR -> ChatFormatting.GREEN;
            case LIGHTNING -> ChatFormatting.YELLOW;
            case SOUL -> ChatFormatting.DARK_AQUA;
            case ENDER -> ChatFormatting.LIGHT_PURPLE;
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> ChatFormatting.WHITE;
        };
        out.accept(Component.literal("Residual resonance • " + (school == null ? "Soul" : school.displayName())).withStyle(color));
        out.accept(Component.literal("Recovered from Elite, Champion, Arcane and Mythic creatures").withStyle(ChatFormatting.GRAY));
        out.accept(Component.literal("Some patterns take longer to disappear.").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
