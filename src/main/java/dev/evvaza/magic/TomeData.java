package dev.evvaza.magic;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/** Reads and writes the bounded unlock level of a tome stack. */
public final class TomeData {
    /**
     * Both keys live in the stack's custom data tag; changing either string orphans the values on
     * existing stacks.
     */
    private static final String LEVEL = "evvaza_tome_level";
    private static final String PAGE = "evvaza_tome_page";

    /**
     * Gets the highest spell page currently unlocked by a tome.
     *
     * @param stack tome stack
     * @return level from zero through three
     */
    public static int level(ItemStack stack) {
        School school = School.fromTome(stack);
        if (school == null) return 0;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        // Legacy per-level tome items carry their level in the item id, not in custom data.
        if (School.isLegacyTomeId(id)) return School.legacyLevel(id);
        if (!stack.has(DataComponents.CUSTOM_DATA)) return 0;
        // Stored values outside 0-3 are clamped, so a hand-edited tag cannot unlock a fourth page.
        return Math.max(0, Math.min(3, stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getIntOr(LEVEL, 0)));
    }

    /**
     * Gets the selected tome page.
     *
     * @param stack tome stack
     * @return selected page, defaulting to the unlocked level
     */
    public static int page(ItemStack stack) {
        int level = level(stack);
        if (level <= 0) return 0;
        // A missing page defaults to the level; the result always stays in 1..level, for example
        // level 2 with stored page 5 reads as 2.
        return Math.max(1, Math.min(level, stack.getOrDefault(
                DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag()
                .getIntOr(PAGE, level)));
    }

    /**
     * Sets a tome unlock level.
     *
     * @param stack tome stack
     * @param level target level; clamped to 0-3
     */
    public static void setLevel(ItemStack stack, int level) {
        int safe = Math.max(0, Math.min(3, level));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putInt(LEVEL, safe);
            // A locked tome stores page 0 so page() and the stored tag agree on nothing selected.
            if (safe <= 0) tag.putInt(PAGE, 0);
            else {
                int page = tag.getIntOr(PAGE, safe);
                // A zero or negative stored page selects the highest unlocked page, for example
                // level 3 with page 0 becomes 3.
                tag.putInt(PAGE, Math.max(1, Math.min(safe, page <= 0 ? safe : page)));
            }
        });
    }

    /**
     * Selects a learned tome page.
     *
     * @param stack tome stack
     * @param page requested page; clamped to the learned level
     */
    public static void setPage(ItemStack stack, int page) {
        int currentLevel = level(stack);
        // Locked tomes keep their page untouched; only setLevel resets it.
        if (currentLevel <= 0) return;
        int safe = Math.max(1, Math.min(currentLevel, page));
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(PAGE, safe));
    }

    /**
     * Gets the server-side unlocked tome level for a player from their favor tag.
     *
     * @param player player inspected
     * @param school school inspected
     * @return zero when locked, otherwise one through three
     */
    public static int unlockedLevel(ServerPlayer player, School school) {
        if (player == null || school == null) return 0;
        if (player.isCreative()) return 3;
        if (!SoulSystem.isAttuned(player, school)) return 0;
        int favor = -1;
        String prefix = "evvaza:favor:" + school.id() + ":";
        for (String tag : player.entityTags()) {
            if (!tag.startsWith(prefix)) continue;
            // Only the first parsable favor tag for this school counts; malformed tags are
            // skipped.
            try { favor = Integer.parseInt(tag.substring(prefix.length())); } catch (NumberFormatException ignored) { continue; }
            break;
        }
        if (favor < 0) return 0;
        // Favor 0-4 unlocks page 1, 5-10 page 2, 11 and above page 3.
        if (favor >= 11) return 3;
        if (favor >= 5) return 2;
        return 1;
    }

    private TomeData() {
    }
}
