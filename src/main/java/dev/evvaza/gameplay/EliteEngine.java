/*
 * Turns ordinary hostile monsters into tiered elemental elites when they load. It also drives
 * their telegraphed spell casts each server tick and pays out experience, fragments and gear when
 * they or vanilla bosses die. Per-mob state lives in entity tags (tier, element, processed marker,
 * casting), so it survives saves. The static LOADED_ELITES set is an in-memory index of tagged
 * mobs: onEntityLoad fills it, and unload, tick and server stop prune it. A cast begins in tick by
 * adding a casting tag, and tryParry or losing the target can cancel it. Otherwise castElement
 * resolves it once its end tick passes.
 */
package dev.evvaza.gameplay;

import dev.evvaza.Evvaza;
import dev.evvaza.content.ContentDefinition;
import dev.evvaza.content.ElementalGear;
import dev.evvaza.content.EvvazaContent;
import dev.evvaza.lore.LoreEngine;
import dev.evvaza.magic.School;
import dev.evvaza.magic.WovenFragmentData;
import dev.evvaza.registry.ModItems;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class EliteEngine {
    /**
     * Marker added to every Monster that gets past onLoad's early returns, whether or not the roll
     * makes it an elite.
     */
    private static final String PROCESSED = "evvaza:elite_processed";
    /**
     * A casting tag is this prefix followed by endTick, a colon and startTick. Every reader takes
     * the first matching tag via findFirst.
     */
    private static final String CASTING_PREFIX = "evvaza:casting:";
    /**
     * Concurrent key set of tracked elites. tick walks a snapshot copy, so the removals it makes
     * mid-loop do not disturb its own iteration.
     */
    private static final Set<Mob> LOADED_ELITES = ConcurrentHashMap.newKeySet();

    /**
     * healthBoost and strength are passed straight in as effect amplifiers, so an amplifier of 0
     * still gives level I. speed is reduced by one before use, and a speed of 0 means no tier
     * Speed effect.
     */
    public enum Tier {
        ELITE("evvaza:elite", "Elite", ChatFormatting.GREEN, 2, 0, 0),
        CHAMPION("evvaza:champion", "Champion", ChatFormatting.BLUE, 4, 0, 1),
        ARCANE("evvaza:arcane", "Arcane", ChatFormatting.LIGHT_PURPLE, 5, 1, 1),
        MYTHIC("evvaza:mythic", "Mythic", ChatFormatting.GOLD, 9, 1, 1);

        /**
         * tier() scans values in declaration order, so if a mob carried two tier tags the earlier
         * constant, starting with ELITE, would win.
         */
        public final String tag;
        public final String label;
        public final ChatFormatting color;
        public final int healthBoost;
        public final int strength;
        public final int speed;

        Tier(String tag, String label, ChatFormatting color, int healthBoost, int strength, int speed) {
            this.tag = tag;
            this.label = label;
            this.color = color;
            this.healthBoost = healthBoost;
            this.strength = strength;
            this.speed = speed;
        }
    }

    /**
     * Promotion runs first, so a mob that just rolled a tier is already tagged when the tracking
     * check runs. Tracking accepts any Mob with a tier tag, not only Monsters.
     */
    public static void onEntityLoad(Entity entity, ServerLevel level) {
        onLoad(entity, level);
        if (entity instanceof Mob mob && tier(mob) != null && !isExcluded(mob)) LOADED_ELITES.add(mob);
    }

    /**
     * Removes the entity from the tracked set. Entities that were never tracked are simply not
     * found.
     */
    public static void onEntityUnload(Entity entity, ServerLevel level) {
        LOADED_ELITES.remove(entity);
    }

    /**
     * Empties the index so that mobs from a stopped server are not ticked by the next one.
     */
    public static void onServerStopped() {
        LOADED_ELITES.clear();
    }

    private static void onLoad(Entity entity, ServerLevel level) {
        // Only Monster instances and non-bosses get promoted here. Load tracking in onEntityLoad
        // accepts any Mob that already carries a tier tag.
        if (!(entity instanceof Monster mob) || boss(mob)) return;
        // Excluded monster types get any earlier tags, effects and names stripped instead of being
        // promoted.
        if (isExcluded(mob)) {
            cleanseLegacyElite(mob);
            return;
        }
        // The processed tag is added before the roll, so each monster rolls only once. A plain mob
        // stays plain across reloads and is not re-rolled every time its chunk loads. A saved elite
        // carries the tag too, and goes on to be restored below.
        if ((mob.entityTags().contains(PROCESSED) && (tier(mob) == null || element(mob) == null)) || mob.entityTags().contains("evvaza:summon")) return;
        // For a restored elite the tag is already present, so this call adds nothing.
        mob.addTag(PROCESSED);
        Tier existingTier = tier(mob);
        School existingSchool = element(mob);
        // Restoring a saved elite reapplies effects, gear and full health from its tags. It never
        // re-rolls the tier or rebuilds the name.
        if (existingTier != null && existingSchool != null) {
            applyTierStatsAndGear(mob, existingSchool, existingTier);
            return;
        }
        // Cumulative thresholds give MYTHIC 0.15%, ARCANE 0.30%, CHAMPION 0.80% and ELITE 3.25%;
        // the remaining 95.5% stay plain. For example, a roll of 0.01 is past 0.0045 but under
        // 0.0125, so it gives CHAMPION.
        float roll = level.getRandom().nextFloat();
        Tier tier = roll < 0.0015F ? Tier.MYTHIC : roll < 0.0045F ? Tier.ARCANE : roll < 0.0125F ? Tier.CHAMPION : roll < 0.0450F ? Tier.ELITE : null;
        // A plain mob keeps only the PROCESSED tag.
        if (tier == null) return;
        mob.addTag(tier.tag);
        School school = elementFor(level, mob);
        mob.addTag("evvaza:element:" + school.id());
        // The name joins the tier label, the school display name and the mob's current name, which
        // is its existing custom name if it has one. The color is masked to its low 24 bits, which
        // drops any alpha byte.
        mob.setCustomName(Component.literal(tier.label + " " + school.displayName() + " " + mob.getName().getString()).withStyle(Style.EMPTY.withColor(school.color() & 0xffffff)));
        mob.setCustomNameVisible(true);
        // Applies the tier's stats and gear and then fills the mob to its new maximum health.
        applyTierStatsAndGear(mob, school, tier);
    }

    /**
     * This strips every evvaza tag from a mob type that is now excluded. Effects and names are
     * cleared only if such a tag was found, so unrelated mobs keep their own effects.
     */
    private static void cleanseLegacyElite(Monster mob) {
        // hadEvvaza becomes true as soon as any removal call reports that a tag was actually
        // present.
        boolean hadEvvaza = false;
        for (Tier t : Tier.values()) if (mob.removeTag(t.tag)) hadEvvaza = true;
        for (School s : School.values()) if (mob.removeTag("evvaza:element:" + s.id())) hadEvvaza = true;
        if (mob.removeTag(PROCESSED)) hadEvvaza = true;
        // Only the first casting tag found is removed.
        String castingTag = mob.entityTags().stream().filter(t -> t.startsWith(CASTING_PREFIX)).findFirst().orElse(null);
        if (castingTag != null) { mob.removeTag(castingTag); hadEvvaza = true; }
        // The mob is dropped from tracking whether or not any tag was found.
        LOADED_ELITES.remove(mob);
        if (hadEvvaza) {
            mob.setCustomName(null);
            mob.setCustomNameVisible(false);
            mob.setGlowingTag(false);
            mob.removeEffect(MobEffects.HEALTH_BOOST);
            mob.removeEffect(MobEffects.STRENGTH);
            mob.removeEffect(MobEffects.SPEED);
            mob.removeEffect(MobEffects.RESISTANCE);
            mob.removeEffect(MobEffects.FIRE_RESISTANCE);
            mob.removeEffect(MobEffects.WATER_BREATHING);
            mob.removeEffect(MobEffects.ABSORPTION);
        }
    }

    /**
     * Every effect has unbounded duration and is ambient with hidden particles. For example, a
     * 20-health zombie at ELITE gets Health Boost III for +12, reaching 32 maximum health before
     * any element bonus.
     */
    public static void applyTierStatsAndGear(Mob mob, School school, Tier tier) {
        mob.addEffect(new MobEffectInstance(MobEffects.HEALTH_BOOST, Integer.MAX_VALUE, tier.healthBoost, true, false));
        mob.addEffect(new MobEffectInstance(MobEffects.STRENGTH, Integer.MAX_VALUE, tier.strength, true, false));
        if (tier.speed > 0) mob.addEffect(new MobEffectInstance(MobEffects.SPEED, Integer.MAX_VALUE, tier.speed - 1, true, false));
        if (tier == Tier.ARCANE) { mob.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, Integer.MAX_VALUE, 0, true, false)); mob.setGlowingTag(true); }
        if (tier == Tier.MYTHIC) { mob.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, Integer.MAX_VALUE, 1, true, false)); mob.setGlowingTag(true); }
        applyElement(mob, school, tier);
        // This must follow the Health Boost, so the mob starts at its raised maximum health rather
        // than its base health.
        mob.setHealth(mob.getMaxHealth());
    }

    /**
     * Boss rewards run before the tier check, because onLoad never tiers bosses. Lore grants, the
     * charm bonus and boss drops need a ServerPlayer killer. Orbs and item drops happen for any
     * killer.
     */
    public static void onDeath(LivingEntity entity, DamageSource source) {
        if (!(entity.level() instanceof ServerLevel level) || isExcluded(entity)) return;
        if (source.getEntity() instanceof ServerPlayer player) bossRewards(level, entity, player);
        Tier tier = tier(entity);
        if (tier == null) return;
        if (source.getEntity() instanceof ServerPlayer player) {
            if (tier == Tier.ELITE) LoreEngine.grant(player, "elite_kill");
            else if (tier == Tier.CHAMPION) LoreEngine.grant(player, "champion_kill");
            else if (tier == Tier.ARCANE) LoreEngine.grant(player, "arcane_kill");
            else if (tier == Tier.MYTHIC) LoreEngine.grant(player, "mythic_kill");
        }
        // Base experience per tier, before any charm bonus.
        int xp = switch (tier) {
            case ELITE -> 5;
            case CHAMPION -> 12;
            case ARCANE -> 18;
            case MYTHIC -> 35;
        };
        if (source.getEntity() instanceof ServerPlayer player) {
            // A worn soul_charm adds 15%, rounded to the nearest whole point. MYTHIC gives 35 ×
            // 1.15 = 40.25, which becomes 40. ELITE gives 5 × 1.15 = 5.75, which becomes 6.
            float bonus = EquipmentEngine.is(EquipmentEngine.charm(player), "soul_charm") ? 0.15F : 0.0F;
            xp = Math.round(xp * (1.0F + bonus));
        }
        level.addFreshEntity(new ExperienceOrb(level, entity.getX(), entity.getY(), entity.getZ(), xp));
        School school = element(entity);
        // A tiered mob with no element tag drops experience only.
        if (school == null) return;
        float fragmentChance = switch (tier) {
            case ELITE -> 0.35F; case CHAMPION -> 0.65F; case ARCANE -> 1.0F; case MYTHIC -> 1.0F;
        };
        // nextFloat stays below 1.0, so the 1.0 chance makes fragment drops certain for ARCANE and
        // MYTHIC.
        if (level.getRandom().nextFloat() <= fragmentChance) {
            // Fragment counts: ELITE drops 1, CHAMPION 1–2, ARCANE 2–3 and MYTHIC always 4.
            int count = switch (tier) {
                case ELITE -> 1; case CHAMPION -> 1 + level.getRandom().nextInt(2); case ARCANE -> 2 + level.getRandom().nextInt(2); case MYTHIC -> 4;
            };
            entity.spawnAtLocation(level, WovenFragmentData.stack(school, count));
        }
        float gearChance = switch (tier) {
            case ELITE -> 0.125F;
            case CHAMPION -> 0.175F;
            case ARCANE -> 0.300F;
            case MYTHIC -> 0.475F;
        };
        // This is an independent roll from the fragment roll, so a single kill can drop both.
        if (level.getRandom().nextFloat() <= gearChance) {
            Item itemDrop = weightedItemDrop(level.getRandom(), school, tier);
            // The null check guards against ModItems.get finding no item.
            if (itemDrop != null) {
                entity.spawnAtLocation(level, new ItemStack(itemDrop));
            }
        }
    }

    /**
     * Returns true only when an in-progress cast was interrupted. Villagers with a mentor school
     * are handed to MentorEngine before any mob checks.
     */
    public static boolean tryParry(LivingEntity target, LivingEntity attacker) {
        if (target instanceof Villager villager && MentorEngine.taggedMentorSchool(villager) != null) {
            return MentorEngine.tryParryMentor(villager, attacker);
        }
        if (!(target instanceof Mob mob) || !(target.level() instanceof ServerLevel level) || isExcluded(mob)) return false;
        String castingTag = mob.entityTags().stream().filter(t -> t.startsWith(CASTING_PREFIX)).findFirst().orElse(null);
        if (castingTag == null) return false;
        mob.removeTag(castingTag);
        // tick checks this cooldown, which blocks a new cast for 100 ticks. The mob is also slowed
        // and weakened for 40 ticks.
        PersistentTimers.set(mob, "elite_cast_cooldown", level.getGameTime() + 100L);
        mob.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 2));
        mob.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 1));
        level.sendParticles(ParticleTypes.CRIT, mob.getX(), mob.getY() + 1.0, mob.getZ(), 24, 0.4, 0.4, 0.4, 0.15);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, mob.getX(), mob.getY() + 1.0, mob.getZ(), 16, 0.4, 0.4, 0.4, 0.10);
        mob.playSound(SoundEvents.SHIELD_BLOCK.value(), 1.0F, 1.2F);
        mob.playSound(SoundEvents.ANVIL_LAND, 0.5F, 1.8F);
        if (attacker instanceof ServerPlayer player) {
            player.sendOverlayMessage(Component.literal("Parry! Hechizo interrumpido").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD));
            // A null player argument makes the sound play for everyone nearby, including the
            // attacker.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ARROW_HIT_PLAYER, net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.6F);
        }
        return true;
    }

    /**
     * The dragon drops one item on every kill. addTag returns true only the first time a player
     * gets the tag, so that first kill adds two more drops. Wither kills always drop one item.
     * Elder Guardian and Warden drops are gated by a first kill or a 4% roll.
     */
    private static void bossRewards(ServerLevel level, LivingEntity entity, ServerPlayer player) {
        if (entity instanceof EnderDragon) {
            boolean first = player.addTag("evvaza:killed_dragon");
            drop(level, entity, random(level, List.of("vampire_blade", "storm_crossbow", "soul_charm", "moonstride_leggings")));
            if (first) {
                drop(level, entity, random(level, List.of("phoenix_charm", "gale_pike", "guardian_charm", "ender_edge")));
                drop(level, entity, random(level, List.of("warden_plate", "storm_crown", "phoenix_charm", "ballista_crossbow")));
            }
        } else if (entity instanceof WitherBoss) {
            drop(level, entity, random(level, List.of("warden_plate", "vampire_blade", "soul_charm", "executioner_axe")));
        } else if (entity instanceof ElderGuardian) {
            boolean first = player.addTag("evvaza:killed_elder_guardian");
            if (first) drop(level, entity, random(level, List.of("deepwalker_boots", "ocean_charm", "guardian_charm")));
            if (level.getRandom().nextFloat() < 0.04F) drop(level, entity, "tempest_trident");
        } else if (entity instanceof Warden && level.getRandom().nextFloat() < 0.04F) {
            drop(level, entity, random(level, List.of("warden_plate", "soul_charm", "phoenix_charm")));
        }
    }

    /**
     * Uniform pick. The list must not be empty, or nextInt fails.
     */
    private static String random(ServerLevel level, List<String> ids) {
        return ids.get(level.getRandom().nextInt(ids.size()));
    }

    private static void drop(ServerLevel level, LivingEntity entity, String id) {
        entity.spawnAtLocation(level, new ItemStack(ModItems.get(id)));
    }

    /**
     * ELITE always yields a brew, and CHAMPION yields a brew 55% of the time and a charm
     * otherwise. ARCANE and MYTHIC split the roll into brew 30%, charm 25%, tool 15%, weapon 15%
     * and armor 15%. For example, a roll of 0.62 falls into the tool band.
     */
    private static Item weightedItemDrop(net.minecraft.util.RandomSource rand, School school, Tier tier) {
        List<String> brews = List.of("berserker_brew", "feather_tonic", "miners_brew", "storm_tonic", "phoenix_tonic");
        if (tier == Tier.ELITE) return ModItems.get(brews.get(rand.nextInt(brews.size())));

        // The six original schools pick from two charms each. Expansion schools map to the single
        // id school id plus _charm.
        List<String> charms = switch (school) {
            case FIRE -> List.of("flame_charm", "phoenix_charm");
            case ICE -> List.of("ocean_charm", "guardian_charm");
            case AIR -> List.of("rabbit_charm", "phoenix_charm");
            case LIGHTNING -> List.of("magnet_charm", "guardian_charm");
            case SOUL -> List.of("soul_charm", "guardian_charm");
            case ENDER -> List.of("ender_charm", "phoenix_charm");
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> List.of(school.id() + "_charm");
        };

        if (tier == Tier.CHAMPION) {
            if (rand.nextFloat() < 0.55F) {
                return ModItems.get(brews.get(rand.nextInt(brews.size())));
            }
            return ModItems.get(charms.get(rand.nextInt(charms.size())));
        }

        // Only MYTHIC may roll legendary equipment. Every other tier filters legendaries out in
        // randomEquipment.
        boolean allowLegendary = tier == Tier.MYTHIC;
        float roll = rand.nextFloat();
        if (roll < 0.30F) return ModItems.get(brews.get(rand.nextInt(brews.size())));
        if (roll < 0.55F) return ModItems.get(charms.get(rand.nextInt(charms.size())));

        if (roll < 0.70F) {
            List<String> tools = List.of("lumberjack_axe", "excavator_shovel", "smelting_pickaxe", "builders_tool", "tunnel_pickaxe", "gale_pike", "ender_pick");
            return ModItems.get(randomEquipment(rand, tools, allowLegendary));
        }

        if (roll < 0.85F) {
            List<String> weapons = switch (school) {
                case FIRE -> List.of("emberblade", "executioner_axe", "berserker_axe");
                case ICE -> List.of("frostfang");
                case AIR -> List.of("gale_bow", "ballista_crossbow", "gale_pike");
                case LIGHTNING -> List.of("storm_crossbow", "ender_edge");
                case SOUL -> List.of("vampire_blade", "executioner_axe");
                case ENDER -> List.of("hunter_bow");
                case WATER -> List.of("tide_blade", "tempest_trident");
                // Expansion schools not listed above take their single weapon from ElementalGear.
                case EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> List.of(ElementalGear.forSchool(school).id());
            };
            return ModItems.get(randomEquipment(rand, weapons, allowLegendary));
        }

        List<String> armor = switch (school) {
            case FIRE -> List.of("ember_chestplate", "ember_boots");
            case ICE -> List.of("deepwalker_boots", "frog_boots");
            case AIR -> List.of("feather_boots", "skybound_leggings", "momentum_leggings");
            case LIGHTNING -> List.of("storm_crown", "miners_greaves");
            case SOUL -> List.of("warden_plate", "miner_hood");
            case ENDER -> List.of("moonstride_leggings", "warden_plate");
            // Expansion schools use their charm in place of armor here.
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> List.of(school.id() + "_charm");
        };
        return ModItems.get(randomEquipment(rand, armor, allowLegendary));
    }

    /**
     * Ids with no content definition are kept by the filter. If the filter removes every entry,
     * the pick falls back to the full pool, so a pool made only of legendaries still drops a
     * legendary.
     */
    private static String randomEquipment(net.minecraft.util.RandomSource rand, List<String> pool, boolean allowLegendary) {
        List<String> valid = allowLegendary ? pool : pool.stream()
                .filter(id -> {
                    ContentDefinition def = EvvazaContent.byId(id);
                    return def == null || def.rarity() != ContentDefinition.Rarity.LEGENDARY;
                })
                .toList();
        if (valid.isEmpty()) return pool.get(rand.nextInt(pool.size()));
        return valid.get(rand.nextInt(valid.size()));
    }

    /**
     * Exposes the drop table so a caller can supply its own RandomSource.
     */
    public static Item itemDropForTesting(net.minecraft.util.RandomSource rand, School school, Tier tier) {
        return weightedItemDrop(rand, school, tier);
    }

    public static void tick(MinecraftServer server) {
        // Iterates a snapshot so the removals below do not affect this loop.
        for (Mob mob : List.copyOf(LOADED_ELITES)) {
            if (mob.isRemoved() || !mob.isAlive() || isExcluded(mob)) {
                LOADED_ELITES.remove(mob);
                continue;
            }
            if (!(mob.level() instanceof ServerLevel level)) {
                LOADED_ELITES.remove(mob);
                continue;
            }
            // A mob is active only when some player's bounding box, grown by 64 blocks on every
            // side, overlaps the mob's box. That is a cube, not a sphere.
            if (level.players().stream().noneMatch(player -> player.getBoundingBox().inflate(64).intersects(mob.getBoundingBox()))) continue;
            Tier tier = tier(mob);
            if (tier == null) continue;
            School school = element(mob);
            if (school == null) continue;

            // ARCANE and MYTHIC emit ambient particles once every 20 ticks, 4 and 8 per burst
            // respectively.
            if (level.getGameTime() % 20 == 0 && (tier == Tier.ARCANE || tier == Tier.MYTHIC)) {
                level.sendParticles(particle(school), mob.getX(), mob.getY() + 1.0, mob.getZ(), tier == Tier.MYTHIC ? 8 : 4, 0.35, 0.6, 0.35, 0.02);
            }

            // Casting tag layout: prefix + endTick + ":" + startTick
            String castingTag = mob.entityTags().stream().filter(t -> t.startsWith(CASTING_PREFIX)).findFirst().orElse(null);
            // A cast in progress is cancelled if the target is gone, dead, out of sight, or more
            // than 16 blocks away, since 256 is 16 squared. The final continue means a casting mob
            // never starts a second cast.
            if (castingTag != null) {
                LivingEntity target = mob.getTarget();
                if (target == null || !target.isAlive() || !mob.hasLineOfSight(target) || mob.distanceToSqr(target) > 256.0) {
                    mob.removeTag(castingTag);
                    continue;
                }
                // Only parts[0], the end tick, decides when the spell fires. A tag whose end tick
                // does not parse stays in place and is skipped.
                String[] parts = castingTag.substring(CASTING_PREFIX.length()).split(":");
                if (parts.length >= 2) {
                    try {
                        long endTick = Long.parseLong(parts[0]);
                        long now = level.getGameTime();
                        level.sendParticles(particle(school), mob.getX(), mob.getY() + 0.8, mob.getZ(), 4, 0.35, 0.5, 0.35, 0.04);
                        if (now >= endTick) {
                            mob.removeTag(castingTag);
                            castElement(level, mob, school, tier);
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
                continue;
            }

            // Starting a cast needs the same target conditions as keeping one.
            if (mob.getTarget() == null || !mob.getTarget().isAlive() || !mob.hasLineOfSight(mob.getTarget()) || mob.distanceToSqr(mob.getTarget()) > 256.0) continue;
            if (PersistentTimers.active(mob, "elite_cast_cooldown", level.getGameTime())) continue;
            int spacing = tier == Tier.MYTHIC ? 50 : 80;
            // Adding the UUID's low bits staggers mobs so they do not all cast on the same tick,
            // and floorMod keeps the result non-negative when those bits are negative. The check
            // passes only on exact ticks; for example, with spacing 80 and an offset of 30, a mob
            // can start only at game times 50, 130, 210 and so on.
            if (Math.floorMod(level.getGameTime() + mob.getUUID().getLeastSignificantBits(), spacing) != 0) continue;

            // Wind-up length before the spell lands, which is the window a parry has to interrupt
            // it.
            int castTicks = switch (tier) {
                case ELITE -> 40; case CHAMPION -> 30; case ARCANE -> 20; case MYTHIC -> 12;
            };
            // For example, a CHAMPION at game time 1000 gets the tag evvaza:casting:1030:1000.
            mob.addTag(CASTING_PREFIX + (level.getGameTime() + castTicks) + ":" + level.getGameTime());
            mob.playSound(SoundEvents.BEACON_AMBIENT, 0.8F, 1.6F);
        }
    }

    /**
     * Every school starts at weight 10, and substring matches on the mob id, biome path and
     * dimension add bonuses. For example, a drowned in an ocean biome scores WATER 10+24+32 = 66,
     * ICE 10+18+16 = 44, and 10 for every other school. Matching is by substring, so "spider" also
     * hits cave_spider and "end" hits any biome path containing it.
     */
    private static School elementFor(ServerLevel level, Mob mob) {
        String mobId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).getPath();
        // A biome with no registry key yields an empty path, so no biome bonus applies.
        String biomePath = level.getBiome(mob.blockPosition()).unwrapKey().map(key -> key.identifier().getPath().toLowerCase(Locale.ROOT)).orElse("");
        String dimensionPath = level.dimension().identifier().toString();
        // The weights array is indexed by ordinal, so School.count() must cover every School
        // constant.
        double[] weights = new double[School.count()];
        Arrays.fill(weights, 10.0);

        if (contains(mobId, "blaze", "magma", "piglin", "parched", "ghast", "strider")) weights[School.FIRE.ordinal()] += 18;
        if (contains(mobId, "stray", "polar", "bogged", "drowned", "guardian")) weights[School.ICE.ordinal()] += 18;
        if (contains(mobId, "breeze", "phantom")) weights[School.AIR.ordinal()] += 18;
        if (contains(mobId, "witch", "creeper", "spider")) weights[School.LIGHTNING.ordinal()] += 18;
        if (contains(mobId, "skeleton", "zombie", "husk", "warden")) weights[School.SOUL.ordinal()] += 18;
        if (contains(mobId, "ender", "shulker")) weights[School.ENDER.ordinal()] += 18;
        if (contains(mobId, "drowned", "guardian")) weights[School.WATER.ordinal()] += 24;
        if (contains(mobId, "husk", "zombie")) weights[School.EARTH.ordinal()] += 18;
        if (contains(mobId, "cave_spider", "phantom")) weights[School.SHADOW.ordinal()] += 22;
        if (contains(mobId, "bogged", "spider", "slime")) weights[School.NATURE.ordinal()] += 22;
        if (contains(mobId, "zombie", "skeleton")) weights[School.LIGHT.ordinal()] += 12;
        if (contains(mobId, "skeleton", "cave_spider", "breeze")) weights[School.CRYSTAL.ordinal()] += 18;

        if (contains(biomePath, "ocean", "river", "beach", "coast")) weights[School.WATER.ordinal()] += 32;
        if (contains(biomePath, "badland", "dripstone", "stony", "canyon")) weights[School.EARTH.ordinal()] += 28;
        if (contains(biomePath, "dark_forest", "deep_dark", "pale_garden")) weights[School.SHADOW.ordinal()] += 28;
        if (contains(biomePath, "forest", "lush", "swamp", "mangrove")) weights[School.NATURE.ordinal()] += 28;
        if (contains(biomePath, "plains", "meadow", "sunflower")) weights[School.LIGHT.ordinal()] += 28;
        if (contains(biomePath, "cave", "crystal", "calcite", "geode")) weights[School.CRYSTAL.ordinal()] += 28;

        // Nether dimensions and fire-like biome words boost FIRE. The SOUL bonus for "soul" biomes
        // applies only inside this branch.
        if (dimensionPath.contains("nether") || contains(biomePath, "fire", "volcan", "nether", "desert", "badland", "basalt", "crimson", "ash")) {
            weights[School.FIRE.ordinal()] += 16;
            if (biomePath.contains("soul")) weights[School.SOUL.ordinal()] += 14;
        }
        if (dimensionPath.contains("the_end") || contains(biomePath, "end", "void", "nullscape", "chorus", "rift")) weights[School.ENDER.ordinal()] += 22;
        if (contains(biomePath, "ice", "frost", "snow", "frozen", "northern", "cold", "arctic", "glacier", "ocean")) weights[School.ICE.ordinal()] += 16;
        if (contains(biomePath, "wind", "sky", "mountain", "highland", "peak", "cliff", "ridge", "plateau")) weights[School.AIR.ordinal()] += 16;
        if (contains(biomePath, "storm", "thunder", "lightning", "jungle", "savanna", "cavern", "cave")) weights[School.LIGHTNING.ordinal()] += 16;
        if (contains(biomePath, "grave", "soul", "chapel", "manor", "swamp", "deep_dark", "sculk", "mangrove")) weights[School.SOUL.ordinal()] += 16;

        // roll falls in [0, total). Weights are subtracted in School.values order, and the first
        // school that brings roll to zero or below wins.
        double total = 0.0; for (double w : weights) total += w;
        double roll = mob.getRandom().nextDouble() * total;
        for (School school : School.values()) {
            roll -= weights[school.ordinal()];
            if (roll <= 0.0) return school;
        }
        // This is reached only if floating-point rounding leaves roll above zero after every
        // weight; it then picks uniformly.
        return School.values()[mob.getRandom().nextInt(School.values().length)];
    }

    /**
     * Returns true if any needle occurs anywhere in the text. With no needles it returns false.
     */
    private static boolean contains(String text, String... needles) {
        for (String needle : needles) if (text.contains(needle)) return true;
        return false;
    }

    /**
     * Each school gets a passive effect, a signature weapon for some schools, and for ARCANE and
     * MYTHIC one equipment piece. Drop chances are set to zero, so this gear never drops on death.
     */
    private static void applyElement(Mob mob, School school, Tier tier) {
        switch (school) {
            case FIRE -> mob.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, true, false));
            case ICE -> mob.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, Integer.MAX_VALUE, 0, true, false));
            case AIR, LIGHTNING -> mob.addEffect(new MobEffectInstance(MobEffects.SPEED, Integer.MAX_VALUE, tier == Tier.MYTHIC ? 1 : 0, true, false));
            case SOUL -> mob.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, Integer.MAX_VALUE, tier == Tier.MYTHIC ? 2 : 0, true, false));
            case ENDER -> mob.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, Integer.MAX_VALUE, 0, true, false));
            case WATER -> mob.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, Integer.MAX_VALUE, 0, true, false));
            case EARTH -> {
                AttributeInstance attribute = mob.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
                // Transient modifiers are not saved, so the restore path on each load re-adds it.
                // Reusing the same id updates the existing modifier instead of stacking a second
                // one.
                if (attribute != null) attribute.addOrUpdateTransientModifier(new AttributeModifier(Evvaza.id("earth_affinity"), 0.25D, AttributeModifier.Operation.ADD_VALUE));
            }
            default -> {}
        }

        String weapon = switch (school) {
            case FIRE -> "emberblade";
            case ICE -> "frostfang";
            case AIR -> "gale_pike";
            case LIGHTNING -> "ender_edge";
            case SOUL -> "vampire_blade";
            case ENDER -> "hunter_bow";
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> null;
        };
        // The weapon is given only if the main hand is empty, so a mob's existing weapon is kept.
        if (weapon != null && mob.getMainHandItem().isEmpty()) {
            mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.get(weapon)));
            mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        }
        if (tier == Tier.ARCANE || tier == Tier.MYTHIC) {
            String armor = switch (school) {
                case FIRE -> "ember_chestplate";
                case ICE -> "deepwalker_boots";
                case AIR -> "feather_boots";
                case LIGHTNING -> "storm_crown";
                case SOUL -> "warden_plate";
                case ENDER -> "ender_charm";
                case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> school.id() + "_charm";
            };
            // Expansion schools and ENDER place their charm in the off hand, LIGHTNING uses the
            // head, FIRE and SOUL use the chest, and ICE and AIR use the feet. Unlike the weapon,
            // this slot is overwritten whatever it held.
            EquipmentSlot slot = school.isExpansion()
                    ? EquipmentSlot.OFFHAND
                    : (school == School.LIGHTNING
                    ? EquipmentSlot.HEAD
                    : (school == School.FIRE || school == School.SOUL) ? EquipmentSlot.CHEST
                    : (school == School.ENDER ? EquipmentSlot.OFFHAND : EquipmentSlot.FEET));
            mob.setItemSlot(slot, new ItemStack(ModItems.get(armor)));
            mob.setDropChance(slot, 0.0F);
        }
    }

    /**
     * The target is checked again because it may have moved or died during the wind-up. Damage is
     * 2, 3 or 4 by tier, and LIGHTNING adds 1 more.
     */
    private static void castElement(ServerLevel level, Mob mob, School school, Tier tier) {
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive() || target.distanceToSqr(mob) > 256.0 || !mob.hasLineOfSight(target)) return;
        float damage = tier == Tier.MYTHIC ? 4.0F : tier == Tier.ARCANE ? 3.0F : 2.0F;
        switch (school) {
            case FIRE -> {
                target.igniteForSeconds(tier == Tier.MYTHIC ? 5.0F : 3.0F);
                target.hurtServer(level, level.damageSources().magic(), damage);
            }
            case ICE -> {
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, tier == Tier.MYTHIC ? 2 : 0));
                target.hurtServer(level, level.damageSources().freeze(), damage);
            }
            case AIR -> {
                // The push scales with the horizontal offset, so a target 10 blocks away along x
                // gets 2.2 outward plus 0.45 upward. The flag marks the new velocity to be sent to
                // clients.
                target.push((target.getX() - mob.getX()) * 0.22, 0.45, (target.getZ() - mob.getZ()) * 0.22);
                target.syncVelocity = true;
            }
            case SOUL -> {
                target.hurtServer(level, level.damageSources().magic(), damage);
                mob.heal(damage);
            }
            case LIGHTNING -> {
                target.hurtServer(level, level.damageSources().lightningBolt(), damage + 1.0F);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 1.0, target.getZ(), 18, 0.3, 0.5, 0.3, 0.08);
            }
            case ENDER -> {
                // Picks a point within 2 blocks of the target on each horizontal axis. The mob
                // teleports there only if the feet and head blocks are air and the block below is
                // solid. The damage lands either way.
                Vec3 dest = target.position().add((mob.getRandom().nextDouble() - .5) * 4.0, 0, (mob.getRandom().nextDouble() - .5) * 4.0);
                BlockPos destPos = BlockPos.containing(dest);
                if (level.getBlockState(destPos).isAir() && level.getBlockState(destPos.above()).isAir() && level.getBlockState(destPos.below()).isSolid())
                    mob.teleportTo(dest.x, dest.y, dest.z);
                target.hurtServer(level, level.damageSources().magic(), damage);
            }
            // Expansion schools hand the cast to ExpansionMagic along with whether this is a
            // MYTHIC cast.
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> ExpansionMagic.castMob(level, mob, school, target, damage, tier == Tier.MYTHIC);
        }
        // A particle burst on the target follows every school's cast.
        level.sendParticles(particle(school), target.getX(), target.getY() + 1.0, target.getZ(), 12, 0.3, 0.5, 0.3, 0.05);
    }

    private static ParticleOptions particle(School school) {
        return switch (school) {
            case FIRE -> ParticleTypes.FLAME;
            case ICE -> ParticleTypes.SNOWFLAKE;
            case AIR -> ParticleTypes.GUST;
            case SOUL -> ParticleTypes.SOUL;
            case LIGHTNING -> ParticleTypes.ELECTRIC_SPARK;
            case ENDER -> ParticleTypes.PORTAL;
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> school.particle();
        };
    }

    /**
     * A null entity counts as not excluded. Three checks (class, the vanilla illager tag, and id
     * substrings) each lead to exclusion on their own.
     */
    public static boolean isExcluded(LivingEntity entity) {
        if (entity == null) return false;
        if (entity instanceof net.minecraft.world.entity.monster.illager.AbstractIllager
                || entity instanceof net.minecraft.world.entity.monster.Ravager
                || entity instanceof net.minecraft.world.entity.monster.Vex
                || entity instanceof net.minecraft.world.entity.monster.Silverfish) return true;
        if (entity.getType().builtInRegistryHolder().is(net.minecraft.tags.EntityTypeTags.ILLAGER)) return true;
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath().toLowerCase(Locale.ROOT);
        return contains(path, "pillager", "evoker", "vindicator", "illusioner", "ravager", "vex", "silverfish");
    }

    /**
     * Returns whatever School.byId gives for the first element tag found. Excluded entities always
     * get null.
     */
    public static School element(LivingEntity entity) {
        if (isExcluded(entity)) return null;
        for (String tag : entity.entityTags()) if (tag.startsWith("evvaza:element:")) return School.byId(tag.substring("evvaza:element:".length()));
        return null;
    }

    public static Tier tier(LivingEntity entity) {
        if (isExcluded(entity)) return null;
        // Each tier tag is matched exactly against the entity's tags.
        for (Tier tier : Tier.values()) if (entity.entityTags().contains(tier.tag)) return tier;
        return null;
    }

    /**
     * The Elder Guardian is not listed here, so as a Monster it can still roll a tier in onLoad.
     */
    private static boolean boss(LivingEntity e) {
        return e instanceof EnderDragon || e instanceof WitherBoss || e instanceof Warden;
    }

    /**
     * Holds static members only, so no instances are created.
     */
    private EliteEngine() {}
}
