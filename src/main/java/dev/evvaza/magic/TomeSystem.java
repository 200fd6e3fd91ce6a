/*
 * Handles tome use and page selection on the server. Before acting, use and selectPage both bring
 * the stack's stored level into line with the level the player's favor allows, and they refuse
 * inactive tomes unless the player is in creative mode. castSelected checks the Soul charge and
 * runs the page's effect through SpellEngine. Only a successful cast spends a Soul, starts the
 * cooldown and damages the tome. migrateLegacy turns old per-level tome items into the canonical
 * item carrying that level and attunes the player to its school.
 */
package dev.evvaza.magic;

import dev.evvaza.gameplay.SpellEngine;
import dev.evvaza.lore.LoreEngine;
import dev.evvaza.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Routes an attunement-matched Tome to the selected page. */
public final class TomeSystem {
    /**
     * Non-tome items get PASS so that other handlers can act. On the client the method returns
     * SUCCESS without casting, and only the server branch does the work.
     */
    public static InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        School school = School.fromTome(stack);
        if (school == null) return InteractionResult.PASS;
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.FAIL;
        if (player instanceof ServerPlayer serverPlayer) {
            int unlocked = TomeData.unlockedLevel(serverPlayer, school);
            // The stack follows the player's current favor both up and down. A level 3 tome held
            // by a player now at favor 4 drops to level 1, and setChanged marks the inventory
            // dirty so the change is kept.
            if (TomeData.level(stack) != unlocked) {
                TomeData.setLevel(stack, unlocked);
                player.getInventory().setChanged();
            }
            // Creative players never reach this message, since unlockedLevel gives them level 3.
            if (TomeData.level(stack) <= 0 && !serverPlayer.isCreative()) {
                serverPlayer.sendOverlayMessage(Component.literal(
                        "Debes ser iniciado por el Mentor de " + school.displayName()
                                + " para usar este tomo.").withStyle(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }
            return castSelected(serverPlayer, stack, school, hand);
        }
        return InteractionResult.SUCCESS;
    }

    /** Updates and announces the selected page of the held tome. */
    public static void selectPage(ServerPlayer player, int pageNumber) {
        // Page numbers outside 1 to 3, dead players and spectators are ignored without any
        // message.
        if (pageNumber < 1 || pageNumber > 3 || !player.isAlive() || player.isSpectator()) return;
        ItemStack stack = player.getMainHandItem();
        School school = School.fromTome(stack);
        // The main hand has priority, and the offhand is checked only when the main hand holds no
        // tome.
        if (school == null) {
            stack = player.getOffhandItem();
            school = School.fromTome(stack);
        }
        if (school == null) {
            player.sendOverlayMessage(Component.literal("Hold a Evvaza Tome to select a spell."));
            return;
        }
        int unlocked = TomeData.unlockedLevel(player, school);
        if (TomeData.level(stack) != unlocked) {
            TomeData.setLevel(stack, unlocked);
            player.getInventory().setChanged();
        }
        if (TomeData.level(stack) <= 0 && !player.isCreative()) {
            player.sendOverlayMessage(Component.literal("Este tomo está inactivo hasta tu iniciación.")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (pageNumber > TomeData.level(stack) && !player.isCreative()) {
            player.sendOverlayMessage(Component.literal("That Tome page has not been learned yet."));
            return;
        }
        // setPage clamps the page to the learned level again. broadcastChanges pushes the updated
        // stack to the client so the page shows at once.
        TomeData.setPage(stack, pageNumber);
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
        player.sendOverlayMessage(Component.literal(school.displayName() + " • "
                + school.page(pageNumber).title()));
    }

    private static InteractionResult castSelected(ServerPlayer player, ItemStack stack, School school,
            InteractionHand hand) {
        if (!player.isAlive() || player.isSpectator()) return InteractionResult.FAIL;
        int pageNum = TomeData.page(stack);
        // The page is 0 only when the level is 0. Creative players then cast page 1 instead of
        // failing.
        if (pageNum <= 0) {
            if (!player.isCreative()) return InteractionResult.FAIL;
            pageNum = 1;
        }
        School.Page page = school.page(pageNum);
        if (!player.isCreative() && !SoulSystem.canCast(player, school)) {
            player.sendOverlayMessage(Component.literal("No charged " + school.displayName() + " Souls."));
            return InteractionResult.FAIL;
        }
        ServerLevel level = player.level();
        // A failed effect returns before any cost is paid, so no Soul, cooldown or durability is
        // lost.
        if (!SpellEngine.castEffect(level, player, page.effect())) return InteractionResult.FAIL;
        if (!player.isCreative()) {
            SoulSystem.spend(player, school);
            int cooldown = page.cooldown();
            if (cooldown > 0) player.getCooldowns().addCooldown(stack, cooldown);
            // The durability cost equals the page number, so a page 3 cast costs 3 points.
            stack.hurtAndBreak(pageNum, player, hand);
        }
        // removeTag returns true only when the tag was present, so each tag refills the Souls once
        // and is used up.
        if (player.removeTag("evvaza:drain_refill")) SoulSystem.rechargeAll(player);
        if (pageNum == 3) LoreEngine.grant(player, "cast_tier_three");
        return InteractionResult.SUCCESS;
    }

    /** Converts legacy per-level tomes in the inventory into leveled canonical tomes. */
    public static void migrateLegacy(ServerPlayer player) {
        // Checks every inventory slot, skipping empty stacks and items outside the evvaza
        // namespace.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack old = player.getInventory().getItem(slot);
            if (old.isEmpty() || !BuiltInRegistries.ITEM.getKey(old.getItem()).getNamespace().equals("evvaza")) continue;
            String id = BuiltInRegistries.ITEM.getKey(old.getItem()).getPath();
            if (!School.isLegacyTomeId(id)) continue;
            School school = School.fromTomeId(id);
            int level = School.legacyLevel(id);
            // transmuteCopy carries the old stack's count and components over to the canonical
            // tome item.
            ItemStack migrated = old.transmuteCopy(ModItems.get(school.canonicalTomeId()));
            TomeData.setLevel(migrated, level);
            // The page is set after the level so that setPage's clamp accepts it, which selects
            // the highest learned page.
            TomeData.setPage(migrated, level);
            player.getInventory().setItem(slot, migrated);
            SoulSystem.attune(player, school);
            player.sendSystemMessage(Component.literal("Your " + old.getHoverName().getString()
                    + " was woven into a level " + level + " " + school.displayName() + " Tome."));
        }
    }
    private TomeSystem() {}
}
