/*
 * Spawns ambient particles on the client around nearby players who hold or wear mod items. On
 * every twelfth game tick, each living player within 32 blocks of the local player has both hand
 * items and each humanoid armor piece checked. An item's particle style is chosen from its
 * registry path and cached per Item; a null result means no effect. Each checked item then has a
 * 65% chance to emit one particle, placed in a narrower, higher band for hand items and spread
 * over the body for armor.
 */
package dev.evvaza.client;

import dev.evvaza.magic.School;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemParticleClient {
    private static final Random RAND = new Random();
    /**
     * Keyed by Item identity. computeIfAbsent stores nothing when resolveConfig returns null, so
     * items without an effect are resolved again on each check.
     */
    private static final Map<Item, ParticleEffectConfig> CACHE = new IdentityHashMap<>();

    /**
     * The fixed velocity is used as given unless randomVelocity is set; in that case each
     * component is replaced by a fresh random value.
     */
    private record ParticleEffectConfig(ParticleOptions particle, double vx, double vy, double vz, boolean randomVelocity) {
    }

    public static void tick(Minecraft minecraft) {
        if (minecraft.level == null || minecraft.player == null || minecraft.isPaused()) return;
        // Runs on one tick in twelve, about 1.7 times per second at 20 ticks per second.
        if (minecraft.level.getGameTime() % 12 != 0) return;

        for (var player : minecraft.level.players()) {
            // 1024 is 32 squared, so only players within 32 blocks are handled. The local player
            // counts too, at distance zero.
            if (!player.isAlive() || player.distanceToSqr(minecraft.player) > 1024.0) continue;

            checkItem(minecraft, player, player.getMainHandItem(), true);
            checkItem(minecraft, player, player.getOffhandItem(), true);
            // Only the humanoid armor slots are checked, and their items use the wider, taller
            // spread.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                    checkItem(minecraft, player, player.getItemBySlot(slot), false);
                }
            }
        }
    }

    private static void checkItem(Minecraft mc, Player player, ItemStack stack, boolean inHand) {
        if (stack.isEmpty()) return;
        Item item = stack.getItem();
        ParticleEffectConfig config = CACHE.computeIfAbsent(item, ItemParticleClient::resolveConfig);
        // The cache holds the resolved config, and a missing particle means the item shows
        // nothing.
        if (config == null || config.particle == null) return;

        if (RAND.nextFloat() < 0.65f) {
            // Hand items land within ±0.3 of the player's x and z and 0.6 to 1.2 above the feet.
            // Armor lands within ±0.4 and 0.2 to 1.4 above the feet.
            double px = player.getX() + (RAND.nextDouble() - 0.5) * (inHand ? 0.6 : 0.8);
            double py = player.getY() + (inHand ? 0.6 : 0.2) + RAND.nextDouble() * (inHand ? 0.6 : 1.2);
            double pz = player.getZ() + (RAND.nextDouble() - 0.5) * (inHand ? 0.6 : 0.8);

            double vx = config.vx;
            double vy = config.vy;
            double vz = config.vz;

            if (config.randomVelocity) {
                // Each random component lies between -0.05 and 0.05.
                vx = (RAND.nextDouble() - 0.5) * 0.1;
                vy = (RAND.nextDouble() - 0.5) * 0.1;
                vz = (RAND.nextDouble() - 0.5) * 0.1;
            }

            mc.level.addParticle(config.particle, px, py, pz, vx, vy, vz);
        }
    }

    private static ParticleEffectConfig resolveConfig(Item item) {
        var key = BuiltInRegistries.ITEM.getKey(item);
        // Items from any other namespace get no effect.
        if (!key.getNamespace().equals("evvaza")) return null;

        String id = key.getPath();

        // Expansion schools use their own particle
        var school = School.equipmentSchool(new ItemStack(item));
        if (school != null && school.isExpansion()) {
            return new ParticleEffectConfig(school.particle(), 0.0, 0.005, 0.0, false);
        }

        // Tools
        if (id.equals("lumberjack_axe")) {
            return new ParticleEffectConfig(ParticleTypes.HAPPY_VILLAGER, 0.0, -0.005, 0.0, false);
        } else if (id.equals("excavator_shovel")) {
            return new ParticleEffectConfig(ParticleTypes.WHITE_SMOKE, 0.0, 0.01, 0.0, false);
        } else if (id.equals("smelting_pickaxe")) {
            return new ParticleEffectConfig(ParticleTypes.LAVA, 0.0, 0.02, 0.0, false);
        } else if (id.equals("tunnel_pickaxe")) {
            return new ParticleEffectConfig(ParticleTypes.CRIT, 0.0, -0.01, 0.0, false);
        } else if (id.equals("builders_tool")) {
            return new ParticleEffectConfig(ParticleTypes.WAX_ON, 0.0, 0.0, 0.0, false);
        } else if (id.equals("builders_box")) {
            return new ParticleEffectConfig(ParticleTypes.ENCHANT, 0.0, 0.0, 0.0, false);
        } else if (id.equals("surveyors_compass")) {
            return new ParticleEffectConfig(ParticleTypes.GLOW, 0.0, 0.0, 0.0, false);
        }

        // Weapons
        else if (id.equals("berserker_axe") || id.equals("berserker_brew")) {
            return new ParticleEffectConfig(ParticleTypes.ANGRY_VILLAGER, 0.0, 0.0, 0.0, false);
        } else if (id.equals("executioner_axe")) {
            return new ParticleEffectConfig(ParticleTypes.SOUL, 0.0, 0.01, 0.0, false);
        } else if (id.equals("vampire_blade")) {
            return new ParticleEffectConfig(ParticleTypes.DAMAGE_INDICATOR, 0.0, 0.0, 0.0, false);
        } else if (id.equals("hunter_bow")) {
            return new ParticleEffectConfig(ParticleTypes.CRIT, 0.0, 0.0, 0.0, false);
        } else if (id.equals("heavy_crossbow")) {
            return new ParticleEffectConfig(ParticleTypes.SMOKE, 0.0, 0.01, 0.0, false);
        }

        // GEAR / KIT ITEMS
        else if (id.equals("miner_hood") || id.equals("miners_greaves") || id.equals("miners_brew")) {
            return new ParticleEffectConfig(ParticleTypes.GLOW, 0.0, 0.0, 0.0, false);
        } else if (id.equals("hermes_boots")) {
            return new ParticleEffectConfig(ParticleTypes.CLOUD, 0.0, 0.01, 0.0, false);
        } else if (id.equals("frog_boots")) {
            return new ParticleEffectConfig(ParticleTypes.SPLASH, 0.0, 0.0, 0.0, false);
        } else if (id.equals("feather_boots") || id.equals("feather_tonic")) {
            return new ParticleEffectConfig(ParticleTypes.POOF, 0.0, 0.005, 0.0, false);
        } else if (id.equals("momentum_leggings")) {
            return new ParticleEffectConfig(ParticleTypes.CRIT, 0.0, 0.0, 0.0, false);
        } else if (id.equals("moonstride_leggings")) {
            return new ParticleEffectConfig(ParticleTypes.END_ROD, 0.0, 0.01, 0.0, false);
        } else if (id.equals("warden_plate")) {
            return new ParticleEffectConfig(ParticleTypes.SCULK_CHARGE_POP, 0.0, 0.0, 0.0, false);
        } else if (id.equals("ward_sigil")) {
            return new ParticleEffectConfig(ParticleTypes.ENCHANT, 0.0, 0.0, 0.0, false);
        } else if (id.equals("phoenix_tonic") || id.equals("phoenix_charm")) {
            return new ParticleEffectConfig(ParticleTypes.FLAME, 0.0, 0.01, 0.0, false);
        } else if (id.equals("storm_tonic")) {
            return new ParticleEffectConfig(ParticleTypes.ELECTRIC_SPARK, 0.0, 0.0, 0.0, false);
        }

        // Keyword fallbacks for the remaining items
        if (id.contains("ember") || id.equals("flame_charm") || id.contains("fire")) {
            return new ParticleEffectConfig(ParticleTypes.SMALL_FLAME, 0.0, 0.01, 0.0, false);
        } else if (id.contains("frost") || id.equals("deepwalker_boots") || id.equals("ocean_charm") || id.contains("ice")) {
            return new ParticleEffectConfig(ParticleTypes.SNOWFLAKE, 0.0, -0.005, 0.0, false);
        } else if (id.contains("gale") || id.contains("ballista") || id.contains("skybound") || id.equals("rabbit_charm") || id.contains("gust") || id.contains("windstep") || id.contains("cyclone") || id.contains("air")) {
            return new ParticleEffectConfig(ParticleTypes.CLOUD, 0.0, 0.01, 0.0, false);
        } else if (id.contains("storm") || id.equals("ender_edge") || id.equals("magnet_charm") || id.equals("tempest_trident") || id.contains("spark") || id.contains("judgment") || id.contains("lightning")) {
            return new ParticleEffectConfig(ParticleTypes.ELECTRIC_SPARK, 0.0, 0.0, 0.0, false);
        } else if (id.equals("soul_charm") || id.contains("bone_wall") || id.contains("gravecall") || id.contains("soul")) {
            return new ParticleEffectConfig(ParticleTypes.SOUL_FIRE_FLAME, 0.0, 0.01, 0.0, false);
        } else if (id.contains("ender_pick") || id.equals("ender_charm") || id.contains("blink") || id.contains("recall") || id.contains("rift") || id.contains("ender")) {
            // This is the only group with randomVelocity set, so ender items drift in random
            // directions.
            return new ParticleEffectConfig(ParticleTypes.PORTAL, 0.0, 0.0, 0.0, true);
        }

        // Mod items that match nothing get no particles.
        return null;
    }

    private ItemParticleClient() {
    }
}
