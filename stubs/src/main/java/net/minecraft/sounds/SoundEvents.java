// Stand-in for Minecraft's SoundEvents: only what evvaza calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = event("block.amethyst_block.resonate");
    public static final SoundEvent ANVIL_LAND = event("block.anvil.land");
    public static final SoundEvent ARROW_HIT_PLAYER = event("entity.arrow.hit_player");
    public static final SoundEvent ARROW_SHOOT = event("entity.arrow.shoot");
    public static final SoundEvent AZALEA_LEAVES_BREAK = event("block.azalea_leaves.break");
    public static final SoundEvent BEACON_ACTIVATE = event("block.beacon.activate");
    public static final SoundEvent BEACON_AMBIENT = event("block.beacon.ambient");
    public static final SoundEvent BOTTLE_EMPTY = event("item.bottle.empty");
    public static final SoundEvent BREWING_STAND_BREW = event("block.brewing_stand.brew");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = event("block.enchantment_table.use");
    public static final SoundEvent ENDERMAN_TELEPORT = event("entity.enderman.teleport");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = event("entity.experience_orb.pickup");
    public static final SoundEvent FIRECHARGE_USE = event("item.firecharge.use");
    public static final SoundEvent GENERIC_SPLASH = event("entity.generic.splash");
    public static final SoundEvent NOTE_BLOCK_BASS = event("block.note_block.bass");
    public static final SoundEvent PLAYER_HURT_FREEZE = event("entity.player.hurt_freeze");
    public static final SoundEvent PLAYER_SPLASH_HIGH_SPEED = event("entity.player.splash.high_speed");
    public static final SoundEvent RAID_HORN = event("event.raid.horn");
    public static final SoundEvent SQUID_SQUIRT = event("entity.squid.squirt");
    public static final SoundEvent STONE_BREAK = event("block.stone.break");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = event("ui.toast.challenge_complete");
    public static final SoundEvent WARDEN_HEARTBEAT = event("entity.warden.heartbeat");
    /**
     * These are direct holders outside any registry, where Minecraft's are Holder.Reference
     * entries of the sound event registry.
     */
    public static final Holder<SoundEvent> ARMOR_EQUIP_GENERIC = Holder.direct(event("item.armor.equip_generic"));
    public static final Holder<SoundEvent> SHIELD_BLOCK = Holder.direct(event("item.shield.block"));
    public static final Holder<SoundEvent> TRIDENT_RIPTIDE_2 = Holder.direct(event("item.trident.riptide_2"));
    public static final Holder<SoundEvent> TRIDENT_THUNDER = Holder.direct(event("item.trident.thunder"));
    public static final Holder<SoundEvent> WIND_CHARGE_BURST = Holder.direct(event("entity.wind_charge.wind_burst"));

    /**
     * Only builds the record, where Minecraft also registers each sound event in its built-in
     * sound event registry.
     */
    private static SoundEvent event(String path) {
        return new SoundEvent(Identifier.withDefaultNamespace(path));
    }

    private SoundEvents() {
    }
}
