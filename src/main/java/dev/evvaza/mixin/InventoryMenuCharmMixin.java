/*
 * Adds one charm slot to the player inventory menu, backed by the owner's charm inventory through
 * CharmHolder. It also handles shift-click moves of charms into and out of that slot. Vanilla
 * slots 0 to 45 stay as they are, and the charm slot is appended after them as index 46.
 */
package dev.evvaza.mixin;

import dev.evvaza.gameplay.CharmHolder;
import dev.evvaza.gameplay.EquipmentEngine;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Gives players a single charm slot in the inventory menu without changing vanilla gear slots. */
@Mixin(InventoryMenu.class)
public abstract class InventoryMenuCharmMixin extends AbstractContainerMenu {
    /**
     * Mixin classes are never instantiated, so this constructor exists only to satisfy the
     * superclass.
     */
    private InventoryMenuCharmMixin() {
        super(null, 0);
    }

    /** Appends one filtered limit-one charm slot to the survival inventory layout. */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void evvaza$addCharmSlot(Inventory inventory, boolean active, Player owner, CallbackInfo ci) {
        // The slot sits at menu position 77, 44, accepts only stacks that EquipmentEngine counts
        // as charms, and holds one item.
        addSlot(new Slot(((CharmHolder) owner).evvaza$charmInventory(), 0, 77, 44) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return EquipmentEngine.isCharm(stack);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
    }

    /** Handles shift-click moves into and out of the charm slot (index 46). */
    @Inject(method = "quickMoveStack", at = @At("HEAD"), cancellable = true)
    private void evvaza$quickMoveCharm(Player player, int slotIndex, CallbackInfoReturnable<ItemStack> cir) {
        // An out-of-range index or an empty source slot falls through to the vanilla handling.
        if (slotIndex < 0 || slotIndex >= slots.size()) return;
        Slot source = slots.get(slotIndex);
        if (!source.hasItem()) return;
        ItemStack stack = source.getItem();
        ItemStack original = stack.copy();
        boolean handled;
        // From the charm slot, the item goes to slots 9 through 44, the main inventory and the
        // hotbar.
        if (slotIndex == 46) {
            handled = moveItemStackTo(stack, 9, 45, false);
        } else if (EquipmentEngine.isCharm(stack) && !slots.get(46).hasItem()) {
            handled = moveItemStackTo(stack, 46, 47, false);
        } else {
            return;
        }
        // When nothing could move, the vanilla method runs instead.
        if (!handled) return;
        // An emptied source slot is cleared through setByPlayer. A partial move just marks the
        // source slot changed.
        if (stack.isEmpty()) source.setByPlayer(ItemStack.EMPTY, original);
        else source.setChanged();
        if (stack.getCount() == original.getCount()) cir.setReturnValue(ItemStack.EMPTY);
        else {
            source.onTake(player, stack);
            // Returning the copy made before the move tells the caller an item moved, after onTake
            // has run for the source slot.
            cir.setReturnValue(original);
        }
    }
}
