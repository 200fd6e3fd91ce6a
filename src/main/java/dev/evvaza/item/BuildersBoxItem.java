/*
 * Provides a single-stack item that stores up to 27 stacks of items in its CONTAINER data
 * component. Using it on the server copies that component into a temporary SimpleContainer and
 * shows it in a 9x3 chest-style menu. Every change to that container is written back into the held
 * stack through saveBox, so the component is the only lasting storage. The static helpers
 * peekBlock, takeBlock and insertBlock work without a menu: each copies the component into a fresh
 * 27-slot list, searches or edits that list, and writes it back when it changes. Builder's Boxes
 * are kept out of the box by both the container and its menu slots.
 */
package dev.evvaza.item;

import dev.evvaza.content.ContentDefinition;
import dev.evvaza.registry.ModItems;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public class BuildersBoxItem extends EvvazaItem {
    /**
     * Three rows of nine, matching the GENERIC_9x3 menu. quickMoveStack also uses it as the
     * boundary between box slots (menu indices 0 to 26) and player slots (27 and up).
     */
    public static final int CONTAINER_SIZE = 27;

    public BuildersBoxItem(ContentDefinition definition, Properties properties) {
        // stacksTo(1) gives each box its own contents, and the empty default component means a new
        // box reads as empty everywhere getOrDefault is used.
        super(definition, properties.stacksTo(1)
                .component(DataComponents.CONTAINER, ItemContainerContents.EMPTY));
    }

    @Override
    public boolean canFitInsideContainerItems() {
        // Returning false keeps a box out of other container items. It also means the
        // canFitInsideContainerItems test in canPlaceItem and mayPlace already rejects Builder's
        // Boxes on its own.
        return false;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server builds and opens the menu, but both sides report SUCCESS.
        if (player instanceof ServerPlayer serverPlayer) {
            openBox(serverPlayer, stack);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    public static void openBox(ServerPlayer player, ItemStack boxStack) {
        // The anonymous container captures boxStack, so its saves always go to the stack that was
        // used to open it.
        SimpleContainer container = new SimpleContainer(CONTAINER_SIZE) {
            @Override
            public boolean canPlaceItem(int slot, ItemStack stack) {
                // Prevent nested Builder's Boxes
                if (stack.is(ModItems.get("builders_box")) || !stack.getItem().canFitInsideContainerItems()) {
                    return false;
                }
                return super.canPlaceItem(slot, stack);
            }

            @Override
            public void setChanged() {
                // Slot edits end in setChanged, so saving here writes every change into the
                // component. Without it, edits would be lost when this container is thrown away
                // after the menu closes.
                super.setChanged();
                saveBox(boxStack, this);
            }
        };

        // Stored entries fill the container's list from the start; any slots not covered by the
        // component stay empty.
        ItemContainerContents contents = boxStack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        contents.copyInto(container.getItems());

        player.openMenu(new SimpleMenuProvider(
                (syncId, playerInventory, p) -> new net.minecraft.world.inventory.AbstractContainerMenu(
                        net.minecraft.world.inventory.MenuType.GENERIC_9x3, syncId) {
                    {
                        // Box slots
                        for (int row = 0; row < 3; ++row) {
                            for (int col = 0; col < 9; ++col) {
                                // Maps the grid to container slots row by row, for example row 1,
                                // column 4 gives slot 13. Each slot is 18 pixels apart, starting
                                // at (8, 18).
                                int index = col + row * 9;
                                this.addSlot(new net.minecraft.world.inventory.Slot(container, index, 8 + col * 18, 18 + row * 18) {
                                    @Override
                                    public boolean mayPlace(ItemStack stack) {
                                        return !stack.is(ModItems.get("builders_box")) && stack.getItem().canFitInsideContainerItems();
                                    }
                                });
                            }
                        }
                        // Player inventory
                        for (int row = 0; row < 3; ++row) {
                            for (int col = 0; col < 9; ++col) {
                                // Player inventory slots 9 to 35 become menu indices 27 to 53, and
                                // the hotbar below becomes 54 to 62. Refusing pickup of any
                                // Builder's Box keeps the stack this container writes to from
                                // being moved while the menu is open.
                                this.addSlot(new net.minecraft.world.inventory.Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18) {
                                    @Override
                                    public boolean mayPickup(Player p) {
                                        return !this.getItem().is(ModItems.get("builders_box"));
                                    }
                                });
                            }
                        }
                        // Player hotbar
                        for (int col = 0; col < 9; ++col) {
                            this.addSlot(new net.minecraft.world.inventory.Slot(playerInventory, col, 8 + col * 18, 142) {
                                @Override
                                public boolean mayPickup(Player p) {
                                    return !this.getItem().is(ModItems.get("builders_box"));
                                }
                            });
                        }
                    }

                    @Override
                    public boolean stillValid(Player p) {
                        return container.stillValid(p);
                    }

                    @Override
                    public ItemStack quickMoveStack(Player p, int slotIndex) {
                        // Out-of-range indices and empty slots return EMPTY, which tells the
                        // caller that nothing moved.
                        if (slotIndex < 0 || slotIndex >= this.slots.size()) return ItemStack.EMPTY;
                        net.minecraft.world.inventory.Slot slot = this.slots.get(slotIndex);
                        if (!slot.hasItem()) return ItemStack.EMPTY;
                        ItemStack stack = slot.getItem();
                        // A box is never shift-moved from either side, which matches the pickup
                        // and placement rules above.
                        if (stack.is(ModItems.get("builders_box"))) return ItemStack.EMPTY;
                        ItemStack copy = stack.copy();
                        // Box slots move into the player range 27 to end. Passing true fills from
                        // the last slot backward, so the hotbar is tried first. Player slots move
                        // into box slots 0 to 26 from the front. moveItemStackTo shrinks stack in
                        // place and returns false only if nothing moved.
                        if (slotIndex < CONTAINER_SIZE) {
                            // Move from box to inventory
                            if (!this.moveItemStackTo(stack, CONTAINER_SIZE, this.slots.size(), true)) {
                                return ItemStack.EMPTY;
                            }
                        } else {
                            // Move from inventory to box
                            if (!this.moveItemStackTo(stack, 0, CONTAINER_SIZE, false)) {
                                return ItemStack.EMPTY;
                            }
                        }
                        // A fully moved stack clears the slot. A partly moved one still marks the
                        // slot changed, which reaches the container's setChanged and so saves the
                        // box.
                        if (stack.isEmpty()) {
                            slot.setByPlayer(ItemStack.EMPTY, copy);
                        } else {
                            slot.setChanged();
                        }
                        // Returns the stack as it was before the move, so the caller sees that a
                        // move took place.
                        return copy;
                    }
                },
                Component.literal("Builder's Box")
        ));
    }

    public static void saveBox(ItemStack boxStack, SimpleContainer container) {
        // Rebuilds the whole component from the container's current 27 slots.
        boxStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(container.getItems()));
    }

    public static boolean containsBlock(ItemStack boxStack, Item preferred) {
        // Uses the same search as peekBlock, so the result is true exactly when peekBlock finds a
        // block item.
        return peekBlock(boxStack, preferred) != null;
    }

    /**
     * Reads without changing the box. A matching preferred block wins over slot order. For
     * example, with dirt in slot 0 and stone in slot 5 and preferred stone, it returns stone. With
     * a non-block preferred item it returns the first block item in slot order (dirt). It returns
     * null when no stored stack is a BlockItem.
     */
    public static BlockItem peekBlock(ItemStack boxStack, Item preferred) {
        ItemContainerContents contents = boxStack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        // ItemContainerContents.copyInto requires a NonNullList
        NonNullList<ItemStack> list = NonNullList.withSize(CONTAINER_SIZE, ItemStack.EMPTY);
        contents.copyInto(list);

        if (preferred instanceof BlockItem pbi) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty() && stack.is(pbi)) return pbi;
            }
        }

        for (ItemStack stack : list) {
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem bi) {
                return bi;
            }
        }
        return null;
    }

    /**
     * Uses the same preference order as peekBlock but removes one item from the copied list. For
     * example, 5 stone in slot 3 leaves 4 stone and returns 1 stone. The component is rewritten
     * only if something was found, and EMPTY is returned otherwise.
     */
    public static ItemStack takeBlock(ItemStack boxStack, Item preferred) {
        ItemContainerContents contents = boxStack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        NonNullList<ItemStack> list = NonNullList.withSize(CONTAINER_SIZE, ItemStack.EMPTY);
        contents.copyInto(list);

        ItemStack found = ItemStack.EMPTY;
        if (preferred instanceof BlockItem) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack s = list.get(i);
                if (s.is(preferred) && !s.isEmpty()) {
                    found = s.split(1);
                    // Replaces the zero-count stack left by split with the shared empty stack
                    // before the list is saved.
                    if (s.isEmpty()) list.set(i, ItemStack.EMPTY);
                    break;
                }
            }
        }

        if (found.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                ItemStack s = list.get(i);
                if (!s.isEmpty() && s.getItem() instanceof BlockItem) {
                    found = s.split(1);
                    if (s.isEmpty()) list.set(i, ItemStack.EMPTY);
                    break;
                }
            }
        }

        if (!found.isEmpty()) {
            boxStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(list));
        }
        return found;
    }

    /**
     * Changes both stacks: stackToInsert is shrunk by however much fits. It first tops up matching
     * stacks, then puts any remainder into the first empty slot. For example, inserting 64 stone
     * with a 60-stone stack present adds 4 there and places 60 in a free slot, then returns true.
     * It returns false for empty or non-block input, or when leftovers remain because the box is
     * full.
     */
    public static boolean insertBlock(ItemStack boxStack, ItemStack stackToInsert) {
        if (stackToInsert.isEmpty() || !(stackToInsert.getItem() instanceof BlockItem)) {
            return false;
        }
        ItemContainerContents contents = boxStack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        NonNullList<ItemStack> list = NonNullList.withSize(CONTAINER_SIZE, ItemStack.EMPTY);
        contents.copyInto(list);

        // Try merging first
        for (int i = 0; i < list.size(); i++) {
            ItemStack existing = list.get(i);
            if (ItemStack.isSameItemSameComponents(existing, stackToInsert) && existing.getCount() < existing.getMaxStackSize()) {
                int space = existing.getMaxStackSize() - existing.getCount();
                int toAdd = Math.min(space, stackToInsert.getCount());
                existing.grow(toAdd);
                stackToInsert.shrink(toAdd);
                if (stackToInsert.isEmpty()) break;
            }
        }

        // Insert into empty slot if there are leftovers
        if (!stackToInsert.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isEmpty()) {
                    list.set(i, stackToInsert.copy());
                    stackToInsert.setCount(0);
                    break;
                }
            }
        }

        // The component is written back even when nothing fit.
        boxStack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(list));
        return stackToInsert.isEmpty();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> out, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, out, flag);
        // Stored stacks are grouped by display name, so renamed stacks count as separate types.
        // The LinkedHashMap keeps first-seen slot order for the listing.
        ItemContainerContents contents = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        NonNullList<ItemStack> items = NonNullList.withSize(CONTAINER_SIZE, ItemStack.EMPTY);
        contents.copyInto(items);

        int totalBlocks = 0;
        java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
        for (ItemStack s : items) {
            if (!s.isEmpty()) {
                totalBlocks += s.getCount();
                String name = s.getHoverName().getString();
                counts.put(name, counts.getOrDefault(name, 0) + s.getCount());
            }
        }

        if (totalBlocks == 0) {
            // 1728 is 27 slots times 64 items.
            out.accept(Component.literal("Empty (0 / 1728 blocks)").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            out.accept(Component.literal("Stored Blocks: " + totalBlocks).withStyle(ChatFormatting.AQUA));
            int displayed = 0;
            for (java.util.Map.Entry<String, Integer> entry : counts.entrySet()) {
                // The post-increment lets four entries print, then on the fifth entry a summary
                // line replaces the rest. With 6 types, that means 4 lines followed by "... and 2
                // more types".
                if (displayed++ >= 4) {
                    out.accept(Component.literal("  ... and " + (counts.size() - 4) + " more types").withStyle(ChatFormatting.DARK_GRAY));
                    break;
                }
                out.accept(Component.literal("  • " + entry.getKey() + ": " + entry.getValue()).withStyle(ChatFormatting.GRAY));
            }
        }
    }
}
