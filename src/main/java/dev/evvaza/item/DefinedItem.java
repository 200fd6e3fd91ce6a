/*
 * Lets an item backed by a ContentDefinition share one tooltip layout. An implementer supplies
 * definition() and calls appendEvvazaTooltip from its own appendHoverText. That method writes, in
 * order, a rarity and category header, the definition's tooltip lines, an optional soul-capacity
 * line, at most one flavor line, and, for advanced tooltips, tier, effect and source lines. The
 * private helpers turn ids, categories and tiers into display text.
 */
package dev.evvaza.item;

import dev.evvaza.content.ContentDefinition;
import dev.evvaza.lore.LoreFlavor;
import dev.evvaza.magic.School;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public interface DefinedItem {
    ContentDefinition definition();

    default void appendEvvazaTooltip(
            ItemStack stack,
            Item.TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> out,
            TooltipFlag flag
    ) {
        ContentDefinition definition = definition();
        // This switch expression has no default, so it must cover every rarity constant. A new
        // rarity needs a case here or the code will not compile. prettyCategory works the same
        // way.
        ChatFormatting rarityColor = switch (definition.rarity()) {
            case COMMON -> ChatFormatting.WHITE;
            case UNCOMMON -> ChatFormatting.GREEN;
            case RARE -> ChatFormatting.BLUE;
            case EPIC -> ChatFormatting.DARK_PURPLE;
            case LEGENDARY -> ChatFormatting.GOLD;
        };
        // Uses the enum constant's name as written, for example "RARE Evvaza Weapon", styled in
        // the rarity colour and italics.
        out.accept(Component.literal(definition.rarity().name() + " Evvaza " + prettyCategory(definition.category()))
                .withStyle(rarityColor, ChatFormatting.ITALIC));
        for (String line : definition.tooltip()) {
            out.accept(Component.literal(line).withStyle(ChatFormatting.GRAY));
        }
        // The capacity line appears only when equipmentSchool returns a school for this stack.
        School soul = School.equipmentSchool(stack);
        if (soul != null) out.accept(Component.literal("+1 " + soul.displayName() + " Soul capacity").withStyle(ChatFormatting.AQUA));
        Component loreFlavor = LoreFlavor.forItem(definition.id());
        String flavor = flavor(definition.id());
        // Lore text from LoreFlavor takes priority over the built-in flavor table, and only one of
        // them is shown. The lore component is copied before styling rather than styled directly.
        if (loreFlavor != null) out.accept(loreFlavor.copy().withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        else if (flavor != null) out.accept(Component.literal(flavor).withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        // Advanced tooltips are the detailed mode the client can switch on. The blank line
        // separates these extra lines from the rest.
        if (flag.isAdvanced()) {
            out.accept(Component.empty());
            out.accept(Component.literal("Tier: " + roman(definition.tier()) + "  •  Effect: " + definition.effect())
                    .withStyle(ChatFormatting.DARK_GRAY));
            out.accept(Component.literal("Source: Evvaza").withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Returns null for ids not listed here, and then no built-in flavor line is shown. Some ids
     * share the same text.
     */
    private static String flavor(String id) {
        return switch (id) {
            case "emberblade" -> "Built around heat that is slow to leave.";
            case "frostfang" -> "A hunter's answer to patient cold.";
            case "tempest_trident" -> "The shortest path is rarely the safest.";
            case "gale_bow" -> "The arrow records currents the eye misses.";
            case "storm_crossbow" -> "The shortest path is rarely the safest.";
            case "vampire_blade" -> "What remains can still be made useful.";
            case "ward_sigil" -> "What is marked is under someone's care.";
            case "surveyors_compass" -> "Good maps tell you where not to build.";
            case "builders_tool" -> "Structure begins with precise lines.";
            case "builders_box" -> "Carrying the scaffold with the plan.";
            case "ember_chestplate" -> "Control takes longer than ignition.";
            case "rabbit_charm" -> "A familiar lesson in leaving the ground.";
            case "flame_charm" -> "The flame is rarely the interesting part.";
            case "soul_charm" -> "Something remains. That does not mean someone remains.";
            case "moonstride_leggings", "skybound_leggings", "feather_boots" -> "Look where you intend to land.";
            case "deepwalker_boots" -> "Cold water teaches its own survival.";
            case "ender_pick" -> "Distance is another property of the tool.";
            case "ender_edge" -> "Copper offers the storm an easy answer.";
            case "gale_pike" -> "Prototype IV proved considerably safer.";
            case "storm_crown" -> "Copper offers the storm an easy answer.";
            case "warden_plate" -> "Do not romanticize the sculk.";
            case "ender_charm" -> "A Pearl remembers briefly.";
            case "ocean_charm" -> "Preparation outlasts courage underwater.";
            case "magnet_charm" -> "Keep loose iron away from the sample shelf.";
            case "guardian_charm" -> "Prismarine belongs to the ocean first.";
            case "phoenix_charm" -> "A retained pattern can refuse one ending.";
            default -> null;
        };
    }

    private static String prettyCategory(ContentDefinition.Category category) {
        return switch (category) {
            case WEAPON -> "Weapon";
            case ARMOR -> "Armor";
            case TOOL -> "Tool";
            case CHARM -> "Charm";
            case MATERIAL -> "Material";
            case CLAIM -> "Ward Tool";
            case CONSUMABLE -> "Consumable";
            case SPELL -> "Spellbook";
        };
    }

    /**
     * Only tiers 1 to 3 get their own numeral. Any other value, including 0 or a negative number,
     * shows as "IV".
     */
    private static String roman(int tier) {
        return switch (tier) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            default -> "IV";
        };
    }
}
