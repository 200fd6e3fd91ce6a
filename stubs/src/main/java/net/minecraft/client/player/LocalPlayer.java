// Stand-in for Minecraft's LocalPlayer: only what evvaza calls.
package net.minecraft.client.player;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The client's own player. In one process it mirrors the integrated server's player: the same
 * inventory, equipment, tags and game mode; its position is copied at each client tick.
 */
public class LocalPlayer extends Player {
    private final ServerPlayer mirror;

    public LocalPlayer(ServerPlayer mirror) {
        super(EntityTypes.PLAYER, mirror.level(), mirror.getGameProfile());
        this.mirror = mirror;
        refresh();
    }

    /** Stand-in only: copies the server player's position and look. */
    public void refresh() {
        setPos(mirror.getX(), mirror.getY(), mirror.getZ());
        setYRot(mirror.getYRot());
        setXRot(mirror.getXRot());
    }

    /**
     * Shares the server player's inventory object; the game's client player keeps its own, synced
     * by packets.
     */
    @Override
    public Inventory getInventory() { return mirror.getInventory(); }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return mirror.getItemBySlot(slot); }

    @Override
    public Set<String> entityTags() { return mirror.entityTags(); }

    @Override
    public boolean isCreative() { return mirror.isCreative(); }

    @Override
    public boolean isSpectator() { return mirror.isSpectator(); }

    @Override
    public boolean isAlive() { return mirror.isAlive(); }

    @Override
    public boolean isUnderWater() { return super.isUnderWater(); }

    /** The action bar of this client. */
    public void sendOverlayMessage(Component message) { Minecraft.getInstance().gui.overlayMessage = message; }
}
