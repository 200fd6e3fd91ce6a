/*
 * Turns adult villagers in overworld villages into elemental-school mentors and runs what follows
 * from that: quest turn-ins, tome upgrades, mentor combat and respawns, village decoration and
 * school trades. Entity loading tags villagers and iron golems with a school chosen per village
 * anchor and queues adult villagers in CANDIDATES, and tick later promotes them through
 * MentorSettlements.claim, which decides who holds an anchor's mentor seat. Nearly all persistent
 * state lives in entity tags of the form prefix plus value, read and rewritten by taggedSchool,
 * readNumberTag, writeNumberTag and removePrefix, so the prefixes below are the storage format.
 * Player interaction drives the quest flow through handleQuest, while tick drives respawn markers
 * and the combat and sanctuary behaviour of mentors near players.
 */
package dev.evvaza.gameplay;

import dev.evvaza.claim.ClaimState;
import dev.evvaza.content.ElementalGear;
import dev.evvaza.lore.LoreEngine;
import dev.evvaza.lore.LoreMemory;
import dev.evvaza.magic.School;
import dev.evvaza.magic.SoulSystem;
import dev.evvaza.magic.WovenFragmentData;
import dev.evvaza.registry.ModEnchantments;
import dev.evvaza.registry.ModItems;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentExactPredicate;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Assigns school mentors to villages and runs their quests, combat, respawns and trades.
 */
public final class MentorEngine {
    /**
     * Each prefix below is followed by a school id, a number or an encoded record, and saved
     * entities carry these tags, so renaming a prefix makes every existing tag unreadable here.
     * Since MENTOR ends in a colon, it never matches tags such as "evvaza:mentor_personality:" or
     * "evvaza:mentor_aggro:".
     */
    private static final String MENTOR = "evvaza:mentor:";
    private static final String VILLAGE = "evvaza:village_school:";
    /**
     * Only matched when clearing trade markers in installVillageTrades; the markers written there
     * use the "evvaza:elemental_trades_v41:" prefix instead.
     */
    private static final String TRADE_SET = "evvaza:elemental_trades:";
    private static final String QUEST = "evvaza:quest:";
    /**
     * After the school id this holds the active quest as "stage|definitionId|count", written by
     * createQuest and parsed by activeQuest, so definition ids must not contain a pipe.
     */
    private static final String QUEST_V4 = "evvaza:quest_v4:";
    /**
     * One tag per turned-in definition id and school; this class only writes these tags.
     */
    private static final String QUEST_USED = "evvaza:quest_used:";
    /**
     * Written by reroll with the id of the definition the player turned down; nothing in this
     * class reads it back.
     */
    private static final String QUEST_REJECTED = "evvaza:quest_rejected:";
    /**
     * Number of alternatives already used for a school, compared by reroll against an allowance
     * that grows with favor.
     */
    private static final String REROLLS = "evvaza:quest_rerolls:";
    /**
     * Highest stage completed with a school, written by complete; readNumberTag falls back to -1
     * when absent, meaning not yet initiated, and 11 or more means mastery.
     */
    private static final String FAVOR = "evvaza:favor:";
    /**
     * Marker tags read "schoolId:dueTick"; respawn parses them and tick spawns the replacement
     * mentor once the game time reaches dueTick.
     */
    private static final String RESPAWN = "evvaza:mentor_respawn:";
    /**
     * In game ticks: at 20 ticks per second, 12,000 ticks is ten minutes between a mentor's death
     * and its respawn.
     */
    private static final long RESPAWN_DELAY = 12_000L;

    public static School narrativeSchoolAt(ServerLevel level, BlockPos pos) {
        // Searches a box reaching 48 blocks out from pos for tagged mentors, picks the one closest
        // to the block centre of pos and returns its school. With no mentor in range it falls back
        // to schoolAt, which may choose and store a school for the village anchor as a side
        // effect.
        return level.getEntitiesOfClass(
                        Villager.class, new AABB(pos).inflate(48.0), v -> taggedSchool(v, MENTOR) != null)
                .stream()
                .min(java.util.Comparator.comparingDouble(
                        v -> v.position().distanceToSqr(Vec3.atCenterOf(pos))))
                .map(v -> taggedSchool(v, MENTOR))
                .orElseGet(() -> schoolAt(level, pos, null));
    }

    /**
     * Villagers waiting for tryAssign, mapped to the game tick from which they become eligible.
     * onLoad adds them, tick removes them once handled or gone, and onServerStopped clears the
     * map, because it holds direct references to entities.
     */
    private static final Map<Villager, Long> CANDIDATES = new ConcurrentHashMap<>();
    /**
     * A casting tag reads "endTick:startTick:targetUUID"; while one is present the mentor is
     * mid-cast, and removing it (combat interruption or tryParryMentor) cancels the spell.
     */
    private static final String MENTOR_CASTING_PREFIX = "evvaza:mentor_casting:";
    /**
     * An aggro tag reads "playerUUID:expiryTick"; provokeMentor deletes any earlier one before
     * adding, so a mentor holds at most one.
     */
    private static final String MENTOR_AGGRO_PREFIX = "evvaza:mentor_aggro:";

    public static void onServerStopped() {
        // Drops the queued villagers and the dialogue session so no references to entities of the
        // stopped server outlive it.
        CANDIDATES.clear();
        MentorDialogue.clearSession();
    }

    /**
     * Public hooks that only delegate to the private handlers further down.
     */
    public static void onEntityLoad(Entity entity, ServerLevel level) { onLoad(entity, level); }

    public static void onEntityDeath(LivingEntity entity, DamageSource damageSource) {
        onDeath(entity, damageSource);
    }

    private static void onLoad(Entity entity, ServerLevel level) {
        // Golems get a school tag once, on their first load, and keep it afterwards even if the
        // village's remembered school changes.
        if (entity instanceof IronGolem golem) {
            if (golem.entityTags().stream().noneMatch(t -> t.startsWith("evvaza:golem_school:"))) {
                School school = schoolAt(level, golem.blockPosition(), null);
                golem.addTag("evvaza:golem_school:" + school.id());
            }
            return;
        }
        // A respawn marker holds the anchor's mentor seat while its mentor is dead (see onDeath).
        // It is discarded outside the overworld, or when its own UUID can't claim the seat it
        // stands near, so no mentor respawns from it.
        if (entity instanceof Marker marker && respawn(marker) != null) {
            if (level.dimension() != Level.OVERWORLD
                    || !MentorSettlements.get(level)
                            .claim(level, villageAnchor(level, marker.blockPosition()), marker.getUUID())) marker.discard();
            return;
        }
        // Baby villagers get nothing on load, not even a village tag; they are handled when loaded
        // again as adults.
        if (!(entity instanceof Villager villager) || villager.isBaby()) return;
        School existing = taggedSchool(villager, MENTOR);
        if (existing != null) {
            // The mentor's school is recorded for its anchor first, so that later calls to
            // schoolAt for neighbouring villagers return the same school.
            MentorSettlements.get(level)
                    .rememberSchool(level, villageAnchor(level, villager.blockPosition()), existing);
            // Outside the overworld the mentor tag and name are removed but the VILLAGE tag is
            // kept, so the villager becomes an ordinary village villager of that school.
            if (level.dimension() != Level.OVERWORLD) {
                removePrefix(villager, MENTOR);
                villager.setCustomName(null);
                villager.setCustomNameVisible(false);
                return;
            }
            // A mentor stays a mentor only if the claim for its anchor succeeds with its own UUID.
            // On success configureMentor reapplies name, profession and empty offers; on failure
            // the mentor tag and visible name are removed.
            if (MentorSettlements.get(level)
                    .claim(level, villageAnchor(level, villager.blockPosition()), villager.getUUID())) {
                configureMentor(villager, existing);
                applyAppearance(level, villager, existing);
            } else {
                removePrefix(villager, MENTOR);
                villager.setCustomName(null);
                villager.setCustomNameVisible(false);
            }
            return;
        }
        School villageSchool = taggedSchool(villager, VILLAGE);
        if (villageSchool != null) {
            MentorSettlements.get(level)
                    .rememberSchool(level, villageAnchor(level, villager.blockPosition()), villageSchool);
        }
        // An untagged villager takes the anchor's school and keeps it in a VILLAGE tag; onLoad
        // never replaces an existing VILLAGE tag.
        if (villageSchool == null) {
            villageSchool = schoolAt(level, villager.blockPosition(), null);
            villager.addTag(VILLAGE + villageSchool.id());
        }
        applyAppearance(level, villager, villageSchool);
        // decorateVillageAnchor checks MentorSettlements, so each anchor is decorated once however
        // many villagers load there.
        decorateVillageAnchor(level, villageAnchor(level, villager.blockPosition()), villageSchool);
        if (level.dimension() == Level.OVERWORLD) {
            // Assignment waits 20 ticks; a villager loaded at game tick 1000 is examined by tick
            // from tick 1020 onward.
            CANDIDATES.put(villager, level.getGameTime() + 20L);
        }
    }

    private static void tryAssign(ServerLevel level, Villager villager) {
        // Promotion requires either a supported structure at the villager's position or a meeting
        // point within 64 blocks, and then a successful seat claim for the anchor. The school
        // comes from the villager's VILLAGE tag and only falls back to schoolAt, with the
        // structure id as hint, when that tag is missing or names no known school.
        if (level.dimension() != Level.OVERWORLD) return;
        String structure = mentorStructureAt(level, villager.blockPosition());
        boolean vanillaFallback = level.getPoiManager()
                .findClosest(h -> h.is(PoiTypes.MEETING), villager.blockPosition(), 64, PoiManager.Occupancy.ANY)
                .isPresent();
        if (structure == null && !vanillaFallback) return;
        if (!MentorSettlements.get(level)
                .claim(level, villageAnchor(level, villager.blockPosition()), villager.getUUID())) return;
        School school = taggedSchool(villager, VILLAGE);
        if (school == null) school = schoolAt(level, villager.blockPosition(), structure);
        villager.addTag(MENTOR + school.id());
        configureMentor(villager, school);
    }

    private static void configureMentor(Villager villager, School school) {
        // Sets up a villager as a mentor. It is kept from despawning, named after its school,
        // given no profession, freed from job-site memories and left with no offers, so trading
        // with it only happens through openMasterMentorTrades. Calling it again reapplies these
        // settings, while the personality and sanctuary tags are only written when missing.
        villager.setPersistenceRequired();
        villager.setCustomName(colored(school, school.displayName() + " Mentor"));
        villager.setCustomNameVisible(true);
        var noneProf = villager.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(VillagerProfession.NONE);
        villager.setVillagerData(villager.getVillagerData().withProfession(noneProf));
        villager.releasePoi(MemoryModuleType.JOB_SITE);
        villager.releasePoi(MemoryModuleType.POTENTIAL_JOB_SITE);
        villager.overrideOffers(new MerchantOffers());
        // floorMod keeps the index in 0..2 even for negative hash codes; a UUID hash of -4 gives
        // floorMod(-4, 3) = 2, which selects "dry".
        if (villager.entityTags().stream().noneMatch(t -> t.startsWith("evvaza:mentor_personality:"))) {
            // Personality is fixed by the villager's UUID.
            String tone = switch (Math.floorMod(villager.getUUID().hashCode(), 3)) {
                case 0 -> "practical";
                case 1 -> "curious";
                default -> "dry";
            };
            villager.addTag("evvaza:mentor_personality:" + tone);
        }
        // The sanctuary anchor is chosen once, from where the villager stands when first
        // configured; a respawned mentor is a new villager and gets a new anchor around the
        // marker's position.
        if (villager.entityTags().stream().noneMatch(t -> t.startsWith("evvaza:sanctuary_anchor:"))) {
            BlockPos anchor = findSanctuaryAnchor(villager);
            villager.addTag("evvaza:sanctuary_anchor:" + anchor.asLong());
        }
    }

    /** First lectern or bookshelf near the villager, or its own position if there is none. */
    private static BlockPos findSanctuaryAnchor(Villager villager) {
        // Scans 17 by 7 by 17 blocks (2,023 positions) with x outermost, then z, then y, so it
        // returns the first hit in that order rather than the nearest one.
        BlockPos current = villager.blockPosition();
        Level level = villager.level();
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                for (int dy = -2; dy <= 4; dy++) {
                    BlockPos test = current.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(test);
                    if (state.is(Blocks.LECTERN) || state.is(Blocks.BOOKSHELF)) {
                        return test;
                    }
                }
            }
        }
        return current;
    }

    private static void decorateVillageAnchor(ServerLevel level, BlockPos anchor, School school) {
        // The anchor is marked decorated before any block is placed, so a second call returns at
        // once even when no block could be placed.
        MentorSettlements seats = MentorSettlements.get(level);
        if (seats.isDecorated(level, anchor)) return;
        seats.markDecorated(level, anchor);
        // Expansion schools get up to four floor blocks at the diagonal corners three blocks from
        // the anchor. Each corner is only replaced when its ground lies within four blocks of the
        // anchor's height, is solid with air above and is not protected by ClaimState.
        if (school.isExpansion()) {
            Block material = switch (school) {
                case WATER  -> Blocks.PRISMARINE;
                case EARTH  -> Blocks.CHISELED_STONE_BRICKS;
                case SHADOW -> Blocks.POLISHED_DEEPSLATE;
                case NATURE -> Blocks.MOSS_BLOCK;
                case LIGHT  -> Blocks.SEA_LANTERN;
                case CRYSTAL -> Blocks.AMETHYST_BLOCK;
                default -> throw new IllegalStateException();
            };
            for (int dx : new int[]{-3, 3}) {
                for (int dz : new int[]{-3, 3}) {
                    // The heightmap returns the first free position above the highest
                    // motion-blocking, non-leaf block, so below() lands on that top block itself.
                    BlockPos floor = level.getHeightmapPos(
                                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, anchor.offset(dx, 0, dz))
                            .below();
                    if (Math.abs(floor.getY() - anchor.getY()) <= 4
                            && level.getBlockState(floor).isSolid()
                            && level.getBlockState(floor.above()).isAir()
                            && !ClaimState.get(level).isProtected(level, floor)) {
                        // Flag 3 is the standard combination of notifying neighbours and sending
                        // the change to clients; every setBlock in this method uses it.
                        level.setBlock(floor, material.defaultBlockState(), 3);
                    }
                }
            }
        }
        // Swap nearby torches for the school's light source.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                for (int dy = -2; dy <= 4; dy++) {
                    BlockPos pos = anchor.offset(dx, dy, dz);
                    BlockState state = level.getBlockState(pos);
                    if (state.is(Blocks.TORCH) || state.is(Blocks.WALL_TORCH)) {
                        // FIRE and LIGHTNING turn torches into lanterns, ICE and ENDER into soul
                        // lanterns, and SOUL and SHADOW into soul torches. All other schools leave
                        // torches alone. Wall torches are replaced with the default state of the
                        // new block, so their wall facing is not carried over.
                        switch (school) {
                            case FIRE -> level.setBlock(pos, Blocks.LANTERN.defaultBlockState(), 3);
                            case ICE, ENDER -> level.setBlock(pos, Blocks.SOUL_LANTERN.defaultBlockState(), 3);
                            case SOUL -> level.setBlock(pos, Blocks.SOUL_TORCH.defaultBlockState(), 3);
                            case LIGHTNING -> level.setBlock(pos, Blocks.LANTERN.defaultBlockState(), 3);
                            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> {
                                if (school == School.SHADOW) {
                                    level.setBlock(pos, Blocks.SOUL_TORCH.defaultBlockState(), 3);
                                }
                            }
                            default -> {}
                        }
                    }
                }
            }
        }
        if (school == School.LIGHTNING) {
            // Scans from five blocks above the anchor down to one and places a single lightning
            // rod in the highest air block that sits on a solid block, using the rod's unaffected
            // weathering variant.
            for (int dy = 5; dy >= 1; dy--) {
                BlockPos top = anchor.above(dy);
                if (level.getBlockState(top).isAir()
                        && !level.getBlockState(top.below()).isAir()
                        && level.getBlockState(top.below()).isSolid()) {
                    BlockState rod = Blocks.LIGHTNING_ROD.weathering().unaffected()
                            .defaultBlockState();
                    level.setBlock(top, rod, 3);
                    break;
                }
            }
        } else if (school == School.ICE) {
            // Steps of two from -3 to 3 give sixteen spots two blocks above the anchor; each one
            // that is air over a solid block gets a snow layer.
            for (int dx = -3; dx <= 3; dx += 2) {
                for (int dz = -3; dz <= 3; dz += 2) {
                    BlockPos top = anchor.offset(dx, 2, dz);
                    if (level.getBlockState(top).isAir()
                            && level.getBlockState(top.below()).isSolid()) {
                        level.setBlock(top, Blocks.SNOW.defaultBlockState(), 3);
                    }
                }
            }
        }
    }

    public static InteractionResult interact(Player player, InteractionHand hand, Entity entity) {
        // Only server players using the main hand on a villager are handled; everything else
        // passes through untouched.
        if (!(player instanceof ServerPlayer serverPlayer) || hand != InteractionHand.MAIN_HAND
                || !(entity instanceof Villager villager)) return InteractionResult.PASS;
        School mentor = taggedSchool(villager, MENTOR);
        // Mentors handle the click themselves and return SUCCESS, the only path in this method
        // that does, after handleQuest has run. Spectators get PASS without any quest processing.
        if (mentor != null) {
            if (serverPlayer.isSpectator()) return InteractionResult.PASS;
            handleQuest(serverPlayer, mentor, villager);
            return InteractionResult.SUCCESS;
        }
        School village = taggedSchool(villager, VILLAGE);
        // Jobless villagers and nitwits of a school village have their offers emptied. Other
        // professions get the school trade installed before the interaction passes on, and the
        // lore grant is requested on every such click.
        if (village != null) {
            var profession = villager.getVillagerData().profession();
            if (profession.is(VillagerProfession.NONE) || profession.is(VillagerProfession.NITWIT)) {
                villager.overrideOffers(new MerchantOffers());
                return InteractionResult.PASS;
            }
            installVillageTrades(serverPlayer.level(), villager, village);
            LoreEngine.grant(serverPlayer, "affine_village");
        }
        return InteractionResult.PASS;
    }

    private static void handleQuest(ServerPlayer player, School school, Villager villager) {
        // Entity.addTag returns true only when the tag was not yet present, so the introduction is
        // sent once per player.
        if (player.addTag("evvaza:weave_introduction")) {
            LoreEngine.message(player, "mentor_introduction",
                    "Travelers bring tools, recipes and letters between villages. Bring your own observations too.");
        }
        // Retrieve villager personality (default to "practical")
        String personality = villager.entityTags().stream()
                .filter(t -> t.startsWith("evvaza:mentor_personality:"))
                .findFirst()
                .orElse("evvaza:mentor_personality:practical");
        // Keeps only the text after the last colon, e.g. "evvaza:mentor_personality:dry" gives
        // "dry".
        String tone = personality.substring(personality.lastIndexOf(':') + 1);
        // The tone is the suffix of the personality tag set by configureMentor, or "practical"
        // when the villager has none.
        MentorDialogue.greet(player, school, tone);
        // Favor is the last completed stage, and -1 means no stage yet, so favor + 1 is the stage
        // to work on next; Math.max also turns a stored value below -1 into -1.
        int favor = Math.max(-1, readNumberTag(player, FAVOR + school.id() + ":", -1));
        // Favor reaches 11 when stage 11 or later is completed. From then on every visit raises
        // the Tome to level III (which also selects page III), and the mentor only shows mastery
        // text or opens the mastery trades.
        if (favor >= 11) {
            upgradeTome(player, school, 3);
            // mark returns true only the first time, so the full mastery text is shown
            // once; sneaking repeats the short line instead of opening trades.
            if (LoreMemory.get(player).mark(player, "mastery_reminder:" + school.id())) {
                player.sendSystemMessage(colored(school, MentorDialogue.mastered(player, school)));
                player.sendSystemMessage(Component.literal("You have learned all spells of " + school.displayName()
                        + ". Select pages with Alt + 1 / 2 / 3 while holding your Tome.")
                        .withStyle(ChatFormatting.GRAY));
            }
            if (player.isShiftKeyDown()) {
                player.sendSystemMessage(colored(school, MentorDialogue.mastered(player, school)));
            } else {
                openMasterMentorTrades(player, villager, school);
            }
            return;
        }
        ActiveQuest quest = activeQuest(player, school);

        // A stage stored under the QUEST prefix is an index into legacyRequirements. An index past
        // the end of the list (two entries for expansion schools, thirteen for the others) is
        // deleted and ignored.
        int legacyStage = readNumberTag(player, QUEST + school.id() + ":", -1);
        if (legacyStage >= legacyRequirements(school).size()) {
            removePrefix(player, QUEST + school.id() + ":");
            legacyStage = -1;
        }
        // The QUEST-prefixed stage is only served while no QUEST_V4 quest exists. Its items must
        // all be present, a level-up stage also needs the Tome carried, and only then are the
        // items taken and the stage completed at its own index. Example: FIRE index 5 asks for 6
        // magma cream, and completing it raises the Tome to level II.
        if (quest == null && legacyStage >= 0) {
            LegacyRequirement legacy = legacyRequirements(school).get(legacyStage);
            if (!legacy.has(player)) {
                player.sendSystemMessage(Component.literal(
                                "Existing V3 commission: bring " + legacy.describe() + ". It remains valid.")
                        .withStyle(ChatFormatting.GRAY));
                return;
            }
            // Checked before consume so the items stay with the player when the upgrade could not
            // be applied.
            if (isLevelUpStage(legacyStage) && !hasTome(player, school)) {
                boolean es = player.clientInformation().language().startsWith("es");
                player.sendSystemMessage(colored(school, es 
                    ? "Necesitas tener tu Grimorio de " + school.displayName() + " encima para que pueda mejorártelo." 
                    : "You need to carry your " + school.displayName() + " Tome with you so I can upgrade it."));
                return;
            }
            legacy.consume(player);
            removePrefix(player, QUEST + school.id() + ":");
            complete(player, school, legacyStage);
            return;
        }
        if (quest == null) {
            // The first visit after a completed stage only hands out a new quest at favor + 1 and
            // returns without checking the inventory; items are taken on a later visit. Example:
            // favor 4 creates stage 5, announced as "Trial 6/12".
            quest = createQuest(player, school, favor + 1, 0);
            boolean es = player.clientInformation().language().startsWith("es");
            String trialLabel = quest.stage == 0 
                ? (es ? "Iniciación (Prueba 1/12)" : "Initiation (Trial 1/12)") 
                : (es ? "Prueba " + (quest.stage + 1) + "/12" : "Trial " + (quest.stage + 1) + "/12");
            player.sendSystemMessage(colored(school,
                    (es ? "Nueva " : "New ") + trialLabel + ": "
                            + quest.definition.describe(player, quest.count) + "."));
            // The hint appears only under the same conditions that let the sneak branch below call
            // reroll: stage above zero, CONSUME mode and no "fragment" tag.
            if (quest.stage > 0 && quest.definition.mode() == MentorQuestDeck.Mode.CONSUME
                    && !quest.definition.tags().contains("fragment")) {
                player.sendSystemMessage(Component.literal(
                                es ? "Agáchate e interactúa para solicitar una alternativa limitada."
                                   : "Sneak-interact to request a limited alternative.")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            JournalEngine.sync(player);
            return;
        }
        // Horde Combat Trial Overrides
        if (quest.definition.mode() == MentorQuestDeck.Mode.HORDE) {
            boolean es = player.clientInformation().language().startsWith("es");
            // Until HordeTrialEngine reports this stage cleared, a visit only reports the running
            // trial, starts it on a sneak-click or explains how to start it. Once it is cleared
            // the flow falls through to the inventory check and turn-in below.
            if (!HordeTrialEngine.hasClearedHorde(player, school, quest.stage)) {
                if (HordeTrialEngine.isTrialActive(player)) {
                    player.sendSystemMessage(Component.literal(
                            es ? "¡La prueba de horda ya está en curso! Vence a todos los enemigos."
                               : "The horde trial is already active! Defeat all incoming foes.").withStyle(ChatFormatting.GOLD));
                } else if (player.isShiftKeyDown()) {
                    HordeTrialEngine.handlePlayerTrigger(player);
                } else {
                    player.sendSystemMessage(colored(school, 
                            es ? "Prueba de la Horda: Demuestra tu valía ante olas de enemigos elementales."
                               : "Horde Trial: Prove your worth against waves of elemental foes."));
                    player.sendSystemMessage(Component.literal(
                            es ? "Presiona Alt + H durante la noche o interactúa agachado para desatar la prueba."
                               : "Press Alt + H at night or sneak-interact to summon the trial.").withStyle(ChatFormatting.YELLOW));
                }
                return;
            }
        } else if (player.isShiftKeyDown() && quest.stage > 0
                && quest.definition.mode() == MentorQuestDeck.Mode.CONSUME
                && !quest.definition.tags().contains("fragment")
                && reroll(player, school, quest, favor)) return;
        // Reached only when the horde branch did not return and the sneak-reroll branch did not
        // fire. reroll returns true on both of its paths, so a sneaking player with an eligible
        // CONSUME quest never turns it in, even while holding the items.
        if (!quest.definition.has(player, quest.count)) {
            player.sendSystemMessage(Component.literal("Still needed: "
                    + quest.definition.describe(player, quest.count) + ".")
                    .withStyle(ChatFormatting.GRAY));
            player.sendSystemMessage(colored(school,
                    MentorDialogue.incomplete(player, school)));
            return;
        }
        // The Tome check comes before consume, so nothing is taken when a level-up stage could not
        // upgrade a carried Tome.
        if (isLevelUpStage(quest.stage) && !hasTome(player, school)) {
            boolean es = player.clientInformation().language().startsWith("es");
            player.sendSystemMessage(colored(school, es
                ? "Necesitas tener tu Grimorio de " + school.displayName() + " encima para que pueda mejorártelo."
                : "You need to carry your " + school.displayName() + " Tome with you so I can upgrade it."));
            return;
        }
        // Order matters: items are taken, the definition is recorded as used, and the active quest
        // tag is removed so the next visit creates the quest for favor + 1. complete then writes
        // that new favor.
        quest.definition.consume(player, quest.count);
        player.addTag(QUEST_USED + school.id() + ":" + quest.definition.id());
        removePrefix(player, QUEST_V4 + school.id() + ":");
        complete(player, school, quest.stage);
    }

    private static void complete(ServerPlayer player, School school, int stage) {
        // Every completed stage gives 20 experience points and a pickup sound. Stage 0 sets favor
        // to 0, attunes the player's soul to the school and hands out the first Tome, then
        // returns. Any other stage overwrites favor with the stage number, even a lower one.
        boolean es = player.clientInformation().language().startsWith("es");
        player.giveExperiencePoints(20);
        player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.PLAYERS, 0.5F, 1.0F);
        if (stage == 0) {
            writeNumberTag(player, FAVOR + school.id() + ":", 0);
            SoulSystem.attune(player, school);
            grantInitialTome(player, school);
            player.sendSystemMessage(colored(school,
                    MentorDialogue.initiation(player, school)));
            player.sendSystemMessage(colored(school,
                    "The " + school.page(1).title() + " field page is now yours."));
            JournalEngine.sync(player);
            return;
        }
        writeNumberTag(player, FAVOR + school.id() + ":", stage);
        if (stage == 1) LoreEngine.grant(player, "first_commission");
        // Stages 5 and 6 raise the Tome to page II; stage 11 and beyond to page III.
        if (stage == 5 || stage == 6) {
            // Both stages 5 and 6 call upgradeTome with level 2, so the second call leaves the
            // level unchanged but sets the selected page to II again.
            upgradeTome(player, school, 2);
            LoreEngine.grant(player, "first_tome_two");
            player.sendSystemMessage(colored(school, MentorDialogue.tomeTwo(player, school)));
            player.sendSystemMessage(colored(school, "Tome level II unlocked: " + school.page(2).title() + ". (Select with Alt + 2)"));
        } else if (stage >= 11) {
            // Completing stage 11 writes favor 11, so the player's next visit already takes the
            // mastery branch of handleQuest.
            upgradeTome(player, school, 3);
            LoreEngine.grant(player, "first_tome_three");
            player.sendSystemMessage(colored(school, MentorDialogue.tomeThree(player, school)));
            player.sendSystemMessage(colored(school, "Tome level III unlocked: " + school.page(3).title() + ". (Select with Alt + 3)"));
        } else {
            player.sendSystemMessage(colored(school, MentorDialogue.delivery(player, school)));
            player.sendSystemMessage(colored(school,
                    (es ? "Prueba completada (" : "Trial complete (") + (stage + 1) + "/12)."
                            + (es ? " Vuelve para otra." : " Return for another.")));
        }
        JournalEngine.sync(player);
    }

    /** Test entry point; players reach the same flow through interaction. */
    public static void completeForTesting(ServerPlayer player, School school, int stage) {
        // Runs the completion steps directly, skipping the quest lookup, item check and
        // consumption done in handleQuest.
        complete(player, school, stage);
    }

    public static void handleQuestForTesting(ServerPlayer player, School school, Villager villager) {
        // Calls handleQuest without interact's checks for server player, main hand and spectator
        // mode.
        handleQuest(player, school, villager);
    }

    private static ActiveQuest createQuest(ServerPlayer player, School school, int stage, int salt) {
        // Salt changes which definition and count the deck returns: normal quests use 0, rerolls
        // use the number of alternatives used so far, and replaced retired quests use fixed salts.
        // Any earlier quest tag for the school is removed first, so a player holds one active
        // quest per school, stored for example as "evvaza:quest_v4:fire:3|<id>|8".
        MentorQuestDeck.Definition definition = MentorQuestDeck.choose(player, school, stage, salt);
        int count = MentorQuestDeck.count(player, school, stage, definition, salt);
        removePrefix(player, QUEST_V4 + school.id() + ":");
        player.addTag(QUEST_V4 + school.id() + ":" + stage + "|" + definition.id() + "|" + count);
        // Written here on every quest creation; this class never reads it.
        player.addTag("evvaza:quest_schema:10");
        return new ActiveQuest(stage, definition, count);
    }

    public static ActiveQuest activeQuest(ServerPlayer player, School school) {
        // Returns null for a missing tag, a tag without exactly three parts, a stage outside
        // 0..12, a count of zero or less, unparseable numbers or an unknown definition id.
        // handleQuest then creates a fresh quest that overwrites the tag. Reading can also write:
        // retired ENDER and AIR ids are replaced on the spot and the player is told about it.
        String prefix = QUEST_V4 + school.id() + ":";
        String encoded = player.entityTags().stream().filter(t -> t.startsWith(prefix)).findFirst().orElse(null);
        if (encoded == null) return null;
        String[] parts = encoded.substring(prefix.length()).split("\\|");
        if (parts.length != 3) return null;
        try {
            int stage = Integer.parseInt(parts[0]), count = Integer.parseInt(parts[2]);
            if (stage < 0 || stage > 12 || count <= 0) return null;
            // Retired Ender requirements are replaced with a fresh quest at the same stage.
            if (school == School.ENDER && (parts[1].equals("end_crystal") || parts[1].equals("mace"))) {
                // createQuest rewrites the tag, so the replacement message is sent only on the
                // first read after the retired id is found.
                ActiveQuest replacement = createQuest(player, school, stage, 0x19b);
                player.sendSystemMessage(Component.literal(
                        "This retired requirement was replaced without spending an alternative: "
                                + replacement.definition.describe(player, replacement.count) + "."));
                return replacement;
            }
            // Retired Air commissions are replaced the same way.
            if (school == School.AIR && (parts[1].equals("lunge_book") || parts[1].equals("lunge_spear"))) {
                ActiveQuest replacement = createQuest(player, school, stage, 0x19d);
                player.sendSystemMessage(Component.literal(
                        "This retired commission was replaced: "
                                + replacement.definition.describe(player, replacement.count) + "."));
                return replacement;
            }
            MentorQuestDeck.Definition definition = MentorQuestDeck.byId(school, parts[1]);
            return definition == null ? null : new ActiveQuest(stage, definition, count);
        } catch (NumberFormatException ignored) { return null; }
    }

    private static boolean reroll(ServerPlayer player, School school, ActiveQuest old, int favor) {
        // Alternatives allowed per school are 1 + favor / 3 with favor clamped at 0: favor -1 or 0
        // to 2 allow one, favor 4 allows two, favor 9 allows four. Nothing in this class lowers
        // the counter, so the allowance is a total per school that grows with favor.
        int used = readNumberTag(player, REROLLS + school.id() + ":", 0);
        int allowance = 1 + Math.max(0, favor) / 3;
        // Returns true even when refused, so handleQuest stops there and the visit turns nothing
        // in.
        if (used >= allowance) {
            player.sendSystemMessage(Component.literal(
                            "No alternative is available in this part of the curriculum.")
                    .withStyle(ChatFormatting.GRAY));
            return true;
        }
        // The turned-down id is recorded, the counter raised, and the replacement drawn at the
        // same stage with salt used + 1, so successive rerolls ask the deck with different salts.
        player.addTag(QUEST_REJECTED + school.id() + ":" + old.definition.id());
        writeNumberTag(player, REROLLS + school.id() + ":", used + 1);
        ActiveQuest replacement = createQuest(player, school, old.stage, used + 1);
        player.sendSystemMessage(colored(school,
                "Fine. Bring something else that proves the same point: "
                        + replacement.definition.describe(player, replacement.count) + "."));
        JournalEngine.sync(player);
        return true;
    }

    // ── Tome upgrade system ───────────────────────────────────────────────────

    public static boolean isLevelUpStage(int stage) {
        // Matches the stages at which complete calls upgradeTome, letting handleQuest demand a
        // carried Tome before taking items for these stages.
        return stage == 5 || stage == 6 || stage >= 11;
    }

    public static boolean hasTome(ServerPlayer player, School school) {
        // A Tome counts when School.fromTome maps the stack to this school, in any container slot
        // or in the offhand.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            var stack = player.getInventory().getItem(i);
            if (School.fromTome(stack) == school) return true;
        }
        return School.fromTome(player.getOffhandItem()) == school;
    }

    public static boolean upgradeTome(ServerPlayer player, School school, int level) {
        // Every matching Tome is handled, not just the first. A level is only ever raised, but the
        // selected page is always set to the given level; for example, a level III Tome passed
        // level 2 stays level III with page II selected.
        boolean upgraded = false;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            var stack = player.getInventory().getItem(i);
            if (School.fromTome(stack) == school) {
                if (dev.evvaza.magic.TomeData.level(stack) < level) {
                    dev.evvaza.magic.TomeData.setLevel(stack, level);
                }
                dev.evvaza.magic.TomeData.setPage(stack, level);
                upgraded = true;
            }
        }
        var offhand = player.getOffhandItem();
        if (School.fromTome(offhand) == school) {
            if (dev.evvaza.magic.TomeData.level(offhand) < level) {
                dev.evvaza.magic.TomeData.setLevel(offhand, level);
            }
            dev.evvaza.magic.TomeData.setPage(offhand, level);
            upgraded = true;
        }
        // Marking the inventory changed and broadcasting the menu sends the edited components to
        // the client; this is skipped when no Tome matched.
        if (upgraded) {
            player.getInventory().setChanged();
            player.inventoryMenu.broadcastChanges();
        }
        return upgraded;
    }

    private static void grantInitialTome(ServerPlayer player, School school) {
        // An existing Tome of the school is reused by setting it to at least level 1; a new level
        // 1 Tome is only created when none is carried, and is dropped at the player's feet when
        // the inventory is full.
        if (!upgradeTome(player, school, 1)) {
            ItemStack tome = school.tome(1);
            if (!player.getInventory().add(tome)) player.drop(tome, false, Prediction.SERVER_ONLY);
        }
    }

    private static void onDeath(LivingEntity entity, DamageSource source) {
        // Only deaths of mentor villagers on a server level are handled. A marker is placed where
        // the mentor died, tagged with its school and due tick (a death at tick 5,000 respawns
        // from tick 17,000), and the anchor seat passes to the marker. If the marker can't be
        // added, the seat goes back to the dead villager's UUID.
        if (!(entity instanceof Villager villager) || !(entity.level() instanceof ServerLevel level)) return;
        School school = taggedSchool(villager, MENTOR);
        if (school == null) return;
        Marker marker = EntityTypes.MARKER.create(level, EntitySpawnReason.TRIGGERED);
        if (marker == null) return;
        marker.setPos(entity.position());
        marker.addTag(RESPAWN + school.id() + ":" + (level.getGameTime() + RESPAWN_DELAY));
        MentorSettlements seats = MentorSettlements.get(level);
        seats.transfer(villager.getUUID(), marker.getUUID());
        if (!level.addFreshEntity(marker)) seats.transfer(marker.getUUID(), villager.getUUID());
    }

    /**
     * Read-only access to the two school tags for other classes.
     */
    public static School taggedMentorSchool(Villager villager) { return taggedSchool(villager, MENTOR); }
    public static School taggedVillageSchool(Villager villager) { return taggedSchool(villager, VILLAGE); }

    // ── Defense tick / logic ──────────────────────────────────────────────────────

    /** Marks a player attacker as the mentor's target for 400 ticks. */
    public static void provokeMentor(ServerLevel level, Villager mentor, LivingEntity attacker) {
        // Only player attackers in survival or adventure leave an aggro tag, lasting 400 ticks (20
        // seconds) from now; other attackers and dead or missing ones are ignored, as are
        // villagers without a mentor tag.
        if (attacker == null || !attacker.isAlive() || taggedSchool(mentor, MENTOR) == null) return;
        if (attacker instanceof ServerPlayer player) {
            // Spectators and creative players never provoke a mentor.
            if (player.isSpectator() || player.isCreative()) return;
            mentor.entityTags().removeIf(t -> t.startsWith(MENTOR_AGGRO_PREFIX));
            mentor.addTag(MENTOR_AGGRO_PREFIX + player.getUUID() + ":" + (level.getGameTime() + 400L));
        }
    }

    public static boolean isMentorAggressor(ServerLevel level, Villager mentor, LivingEntity target) {
        // True only for a survival or adventure player on the same level within 32 blocks (a
        // squared distance of 1,024) whose aggro tag on this mentor has not yet expired. The first
        // tag with the player's prefix decides, and an unparseable one counts as not aggressive.
        if (!(target instanceof ServerPlayer player) || player.isCreative() || player.isSpectator()
                || player.level() != level || mentor.distanceToSqr(player) > 32.0 * 32.0) return false;
        String prefix = MENTOR_AGGRO_PREFIX + player.getUUID() + ":";
        for (String tag : mentor.entityTags()) {
            if (!tag.startsWith(prefix)) continue;
            try { return level.getGameTime() < Long.parseLong(tag.substring(prefix.length())); }
            catch (NumberFormatException ignored) { return false; }
        }
        return false;
    }

    public static boolean tryParryMentor(Villager mentor, LivingEntity attacker) {
        // A parry only lands while the mentor is mid-cast. Removing the casting tag cancels the
        // spell before tickMentorCombat can finish it, and the cooldown stops a new cast for 100
        // ticks. Returns false when there is nothing to interrupt.
        if (!(mentor.level() instanceof ServerLevel level)) return false;
        String castingTag = mentor.entityTags().stream()
                .filter(t -> t.startsWith(MENTOR_CASTING_PREFIX))
                .findFirst().orElse(null);
        if (castingTag == null) return false;

        mentor.removeTag(castingTag);
        PersistentTimers.set(mentor, "mentor_cast_cooldown", level.getGameTime() + 100L); // 5s lockout

        // Stagger/Slow effect
        mentor.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 50, 2));
        // Amplifier 2 is Slowness III and amplifier 1 is Weakness II, each lasting 50 ticks, or
        // 2.5 seconds.
        mentor.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 50, 1));

        // Visual & Audio feedback
        level.sendParticles(ParticleTypes.CRIT, mentor.getX(), mentor.getY() + 1.0, mentor.getZ(),
                24, 0.4, 0.4, 0.4, 0.15);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, mentor.getX(), mentor.getY() + 1.0, mentor.getZ(),
                16, 0.4, 0.4, 0.4, 0.1);
        mentor.playSound(SoundEvents.SHIELD_BLOCK.value(), 1.0f, 1.2f);
        mentor.playSound(SoundEvents.ANVIL_LAND, 0.5f, 1.8f);

        // The overlay text and hit sound are sent only when the attacker is a player.
        if (attacker instanceof ServerPlayer player) {
            player.sendOverlayMessage(Component.literal("Parry! Hechizo interrumpido")
                    .withStyle(new ChatFormatting[]{ChatFormatting.YELLOW, ChatFormatting.BOLD}));
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ARROW_HIT_PLAYER, SoundSource.PLAYERS, 1.0f, 1.6f);
        }
        return true;
    }

    public static void defend(ServerLevel level, Villager villager, LivingEntity attacker) {
        // Village villagers that are not mentors defend too, using their village school. The
        // 100-tick cooldown is shared across all schools, so a villager answers at most one hit in
        // five seconds.
        School school = taggedSchool(villager, MENTOR);
        if (school == null) school = taggedSchool(villager, VILLAGE);
        if (school == null || attacker == null || !attacker.isAlive()) return;
        if (PersistentTimers.active(villager, "mentor_defend", level.getGameTime())) return;
        PersistentTimers.set(villager, "mentor_defend", level.getGameTime() + 100L); // 5s cooldown

        switch (school) {
            // Unlike the switch expressions elsewhere in this class, this switch statement has no
            // default, so a school without a case here does nothing.
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> ExpansionMagic.defend(level, villager, school, attacker);
            case FIRE -> {
                // Defensive Aura: Ignites nearby mobs and knocks them back
                level.sendParticles(ParticleTypes.FLAME, villager.getX(), villager.getY() + 1.0, villager.getZ(),
                        24, 0.6, 0.6, 0.6, 0.05);
                villager.playSound(SoundEvents.FIRECHARGE_USE, 1.0F, 1.0F);
                // The filter excludes only players and villagers, so any other living entity in
                // the box is hit, including passive animals and iron golems.
                List<LivingEntity> hostiles = level.getEntitiesOfClass(LivingEntity.class, villager.getBoundingBox().inflate(5.0),
                        e -> e != villager && !(e instanceof ServerPlayer) && !(e instanceof Villager));
                for (LivingEntity mob : hostiles) {
                    mob.igniteForSeconds(3.0F);
                    Vec3 dir = mob.position().subtract(villager.position()).normalize();
                    mob.push(dir.x * 1.2, 0.3, dir.z * 1.2);
                    mob.syncVelocity = true;
                }
            }
            case SOUL -> {
                // Soul Link: Weakens nearby mobs and heals villager by 2 hearts
                level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, villager.getX(), villager.getY() + 1.0, villager.getZ(),
                        20, 0.6, 0.6, 0.6, 0.05);
                villager.playSound(SoundEvents.WARDEN_HEARTBEAT, 1.0F, 1.2F);
                List<LivingEntity> hostiles = level.getEntitiesOfClass(LivingEntity.class, villager.getBoundingBox().inflate(5.0),
                        e -> e != villager && !(e instanceof ServerPlayer) && !(e instanceof Villager));
                for (LivingEntity mob : hostiles) {
                    mob.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 1));
                }
                villager.heal(4.0F);
            }
            case ICE -> {
                // Frost Fortress: Slows, freezes and pushes back nearby mobs
                level.sendParticles(ParticleTypes.SNOWFLAKE, villager.getX(), villager.getY() + 1.0, villager.getZ(),
                        30, 0.6, 0.6, 0.6, 0.05);
                villager.playSound(SoundEvents.PLAYER_HURT_FREEZE, 1.0F, 1.0F);
                List<LivingEntity> hostiles = level.getEntitiesOfClass(LivingEntity.class, villager.getBoundingBox().inflate(5.0),
                        e -> e != villager && !(e instanceof ServerPlayer) && !(e instanceof Villager));
                for (LivingEntity mob : hostiles) {
                    // Amplifier 3 is Slowness IV for 60 ticks, and 120 frozen ticks apply the
                    // powder-snow freezing state.
                    mob.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 3));
                    mob.setTicksFrozen(120);
                    Vec3 dir = mob.position().subtract(villager.position()).normalize();
                    mob.push(dir.x * 0.5, 0.1, dir.z * 0.5);
                    mob.syncVelocity = true;
                }
            }
            case ENDER -> {
                // Ender Step: Teleports villager 5 blocks backwards, or pushes the attacker if blocked
                level.sendParticles(ParticleTypes.PORTAL, villager.getX(), villager.getY() + 1.0, villager.getZ(),
                        30, 0.6, 0.6, 0.6, 0.1);
                villager.playSound(SoundEvents.ENDERMAN_TELEPORT, 1.0F, 1.0F);
                // The landing spot lies five blocks straight away from the attacker at the
                // villager's own height, and is only used when it and the block above are air and
                // the block below is solid.
                Vec3 away = villager.position().subtract(attacker.position()).normalize().scale(5.0);
                BlockPos targetPos = BlockPos.containing(villager.getX() + away.x, villager.getY(), villager.getZ() + away.z);
                if (level.getBlockState(targetPos).isAir() && level.getBlockState(targetPos.above()).isAir() && level.getBlockState(targetPos.below()).isSolid()) {
                    villager.teleportTo(targetPos.getX() + 0.5, targetPos.getY(), targetPos.getZ() + 0.5);
                } else {
                    // away is 5 blocks long, so this is 1.5 against its direction.
                    attacker.push(away.x * -0.3, 0.3, away.z * -0.3);
                    attacker.syncVelocity = true;
                }
            }
            case LIGHTNING -> {
                // Static Bolt: Discharges electricity into nearby mobs
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, villager.getX(), villager.getY() + 1.0, villager.getZ(),
                        30, 0.6, 0.6, 0.6, 0.1);
                villager.playSound(SoundEvents.TRIDENT_THUNDER.value(), 0.8F, 1.5F);
                List<LivingEntity> hostiles = level.getEntitiesOfClass(LivingEntity.class, villager.getBoundingBox().inflate(5.0),
                        e -> e != villager && !(e instanceof ServerPlayer) && !(e instanceof Villager));
                for (LivingEntity mob : hostiles) {
                    // 4 damage is two hearts, dealt with the lightning damage type.
                    mob.hurtServer(level, level.damageSources().lightningBolt(), 4.0F);
                    mob.push(0.0, 0.2, 0.0);
                    mob.syncVelocity = true;
                }
            }
            case AIR -> {
                // Wind Burst: Pushes nearby mobs away
                level.sendParticles(ParticleTypes.GUST_EMITTER_SMALL, villager.getX(), villager.getY() + 1.0, villager.getZ(),
                        1, 0.0, 0.0, 0.0, 0.0);
                villager.playSound(SoundEvents.WIND_CHARGE_BURST.value(), 1.0F, 1.2F);
                // Air uses a six-block reach instead of the five used by the other schools.
                List<LivingEntity> hostiles = level.getEntitiesOfClass(LivingEntity.class, villager.getBoundingBox().inflate(6.0),
                        e -> e != villager && !(e instanceof ServerPlayer) && !(e instanceof Villager));
                for (LivingEntity mob : hostiles) {
                    Vec3 dir = mob.position().subtract(villager.position()).normalize();
                    mob.push(dir.x * 2.0, 0.4, dir.z * 2.0);
                    mob.syncVelocity = true;
                }
            }
        }
    }

    public static void tick(MinecraftServer server) {
        // Candidates are checked on every server tick. Dead, removed or non-server-level villagers
        // are dropped, and villagers not yet due stay in the map. A due adult villager without a
        // mentor tag gets one tryAssign attempt and is then removed whether or not it became a
        // mentor.
        Iterator<Map.Entry<Villager, Long>> candidates = CANDIDATES.entrySet().iterator();
        while (candidates.hasNext()) {
            Map.Entry<Villager, Long> entry = candidates.next();
            Villager villager = entry.getKey();
            if (villager.isRemoved() || !villager.isAlive()) { candidates.remove(); continue; }
            if (!(villager.level() instanceof ServerLevel level)) { candidates.remove(); continue; }
            if (level.getGameTime() < entry.getValue()) continue;
            candidates.remove();
            if (!villager.isBaby() && taggedSchool(villager, MENTOR) == null) tryAssign(level, villager);
        }

        for (ServerLevel level : server.getAllLevels()) {
            // Respawns and mentor ticking run on each level every 20 game ticks.
            if (level.getGameTime() % 20L != 0L) continue;
            // Respawn mentors whose markers are near a player and due.
            Set<UUID> checked = new HashSet<>();
            // The marker filter adds each UUID to checked and returns false for ones already seen,
            // so a marker within 96 blocks of several players is processed once per pass.
            for (ServerPlayer player : level.players()) {
                for (Marker marker : level.getEntitiesOfClass(Marker.class,
                        player.getBoundingBox().inflate(96.0), m -> checked.add(m.getUUID()))) {
                    Respawn respawn = respawn(marker);
                    // Markers that are not due yet, or that are outside the overworld, stay in
                    // place untouched.
                    if (respawn == null || respawn.at > level.getGameTime()
                            || level.dimension() != Level.OVERWORLD) continue;
                    Villager villager = EntityTypes.VILLAGER.create(level, EntitySpawnReason.TRIGGERED);
                    if (villager == null) continue;
                    MentorSettlements seats = MentorSettlements.get(level);
                    // The seat moves to the new villager before it is spawned; if the transfer
                    // fails, the marker is discarded and no mentor comes back from it.
                    if (!seats.transfer(marker.getUUID(), villager.getUUID())) { marker.discard(); continue; }
                    villager.setPos(marker.position());
                    // Both tags are set so the respawned mentor is also a village villager of the
                    // same school, and configureMentor gives it a new name, personality and
                    // sanctuary anchor.
                    villager.addTag(MENTOR + respawn.school.id());
                    villager.addTag(VILLAGE + respawn.school.id());
                    configureMentor(villager, respawn.school);
                    applyAppearance(level, villager, respawn.school);
                    // If the spawn fails, the seat goes back to the marker, which stays and is
                    // tried again on a later pass.
                    if (level.addFreshEntity(villager)) marker.discard(); else seats.transfer(villager.getUUID(), marker.getUUID());
                }
                // Tick mentors near each player.
                for (Villager mentor : level.getEntitiesOfClass(Villager.class,
                        player.getBoundingBox().inflate(64.0), v -> taggedSchool(v, MENTOR) != null)) {
                    // Mentors within 64 blocks of each player are ticked here; unlike markers they
                    // are not deduplicated, so a mentor near two players is ticked once per player
                    // in the same pass.
                    tickMentorSanctuary(level, mentor);
                }
            }
        }
    }

    private static void tickMentorSanctuary(ServerLevel level, Villager mentor) {
        School school = taggedSchool(mentor, MENTOR);
        if (school == null) return;
        // A trading mentor neither fights nor walks home; otherwise combat comes first, and the
        // anchor logic only runs when tickMentorCombat found no target.
        if (mentor.isTrading()) return;

        // Combat takes priority over returning home
        if (tickMentorCombat(level, mentor, school)) return;

        // The anchor tag holds BlockPos.asLong as written by configureMentor; a mentor without
        // one, or with an unparseable one, skips this part.
        String anchorTag = mentor.entityTags().stream()
                .filter(t -> t.startsWith("evvaza:sanctuary_anchor:"))
                .findFirst().orElse(null);
        if (anchorTag == null) return;

        try {
            BlockPos anchor = BlockPos.of(Long.parseLong(anchorTag.substring("evvaza:sanctuary_anchor:".length())));
            double distSq = mentor.blockPosition().distSqr(anchor);
            
            // Home return when wandering outside during day and no attackers detected
            if (distSq > 256.0 && level.isBrightOutside() && mentor.getLastHurtByMob() == null) {
                // Squared distance above 256 means more than 16 blocks from the anchor; the mentor
                // only walks home during daylight and when it has no last attacker.
                mentor.getNavigation().moveTo(anchor.getX() + 0.5, anchor.getY(), anchor.getZ() + 0.5, 0.6);
            } else if (distSq <= 36.0) {
                // Ambient school particle sparkles
                if (level.getGameTime() % 80L == 0) {
                    // This method runs only on ticks divisible by 20, so the modulo 80 check
                    // passes on every fourth pass and the sparkles appear every 80 ticks, only
                    // within 6 blocks of the anchor (squared distance 36 or less).
                    level.sendParticles(particle(school), mentor.getX(), mentor.getY() + 1.8, mentor.getZ(), 3, 0.2, 0.2, 0.2, 0.01);
                }
            }
        } catch (NumberFormatException ignored) {}
    }

    private static boolean tickMentorCombat(ServerLevel level, Villager mentor, School school) {
        // Returns true whenever a target exists, which stops tickMentorSanctuary from sending the
        // mentor home; with no target any cast in progress is dropped and false is returned.
        if (mentor.isTrading()) return false;

        LivingEntity target = findMentorTarget(level, mentor);
        if (target == null) {
            mentor.entityTags().removeIf(t -> t.startsWith(MENTOR_CASTING_PREFIX));
            return false;
        }

        // Retreat / Reposition
        mentor.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // Distance bands: closer than 7 blocks the mentor backs off towards a point 8 blocks
        // directly away, beyond 18 blocks it walks towards the target, and in between it stands
        // still.
        double distSq = mentor.distanceToSqr(target);
        if (distSq < 7.0 * 7.0) {
            // Retreat backwards
            Vec3 away = mentor.position().subtract(target.position()).normalize().scale(8.0);
            mentor.getNavigation().moveTo(mentor.getX() + away.x, mentor.getY(), mentor.getZ() + away.z, 0.75);
        } else if (distSq > 18.0 * 18.0) {
            mentor.getNavigation().moveTo(target, 0.65);
        } else {
            mentor.getNavigation().stop();
        }

        String castingTag = mentor.entityTags().stream()
                .filter(t -> t.startsWith(MENTOR_CASTING_PREFIX))
                .findFirst().orElse(null);

        // A cast in progress is cancelled when the target dies, leaves line of sight or moves
        // beyond 28 blocks. The stored target UUID is not read, so the spell lands on whichever
        // target findMentorTarget picked this pass.
        if (castingTag != null) {
            // Already casting
            if (!target.isAlive() || !mentor.hasLineOfSight(target) || distSq > 28.0 * 28.0) {
                mentor.removeTag(castingTag); // Interrupt
                return true;
            }

            // Parse casting tag: evvaza:mentor_casting:endTick:startTick:targetUUID
            String[] parts = castingTag.substring(MENTOR_CASTING_PREFIX.length()).split(":");
            if (parts.length < 2) return true; // Invalid tag, wait

            try {
                long endTick = Long.parseLong(parts[0]);
                long now = level.getGameTime();

                // Cast animation particles
                level.sendParticles(particle(school), mentor.getX(), mentor.getY() + 1.2, mentor.getZ(), 4, 0.35, 0.4, 0.35, 0.04);

                // With the 25-tick cast and passes 20 ticks apart, a cast begun at tick t is not
                // finished at t + 20 but fires at t + 40.
                if (now >= endTick) {
                    // Finish cast
                    mentor.removeTag(castingTag);
                    PersistentTimers.set(mentor, "mentor_cast_cooldown", now + 60L); // 3s between casts
                    castMentorSpell(level, mentor, school, target);
                }
            } catch (NumberFormatException ignored) {}
        } else {
            // Start casting
            if (mentor.hasLineOfSight(target) && distSq <= 24.0 * 24.0) {
                // A new cast starts only with line of sight, within 24 blocks and outside the cast
                // cooldown set by a finished cast or a parry.
                if (!PersistentTimers.active(mentor, "mentor_cast_cooldown", level.getGameTime())) {
                    int castDuration = 25; // 1.25 seconds cast time (25 ticks)
                    mentor.addTag(MENTOR_CASTING_PREFIX + (level.getGameTime() + castDuration) + ":" + level.getGameTime() + ":" + target.getUUID());
                    mentor.playSound(SoundEvents.BEACON_AMBIENT, 0.8f, 1.4f);
                }
            }
        }
        return true;
    }

    private static LivingEntity findMentorTarget(ServerLevel level, Villager mentor) {
        // Look for provoke aggro targets first
        String aggroTag = mentor.entityTags().stream()
                .filter(t -> t.startsWith(MENTOR_AGGRO_PREFIX))
                .findFirst().orElse(null);
        // An aggro player is preferred while the tag is valid and the player is alive, in survival
        // or adventure, on this level and within 32 blocks. An expired or malformed tag is
        // removed; a valid tag whose player is out of reach stays until it expires, and the search
        // falls back to hostiles meanwhile.
        if (aggroTag != null) {
            String[] parts = aggroTag.substring(MENTOR_AGGRO_PREFIX.length()).split(":");
            if (parts.length == 2) {
                try {
                    UUID playerId = UUID.fromString(parts[0]);
                    long expires = Long.parseLong(parts[1]);
                    if (level.getGameTime() >= expires) {
                        mentor.removeTag(aggroTag);
                    } else {
                        // The player is looked up server-wide by UUID, so the level check that
                        // follows is what keeps the target in the mentor's world.
                        ServerPlayer targetPlayer = level.getServer().getPlayerList().getPlayer(playerId);
                        if (targetPlayer != null && targetPlayer.isAlive() && !targetPlayer.isSpectator() && !targetPlayer.isCreative() && targetPlayer.level() == level && targetPlayer.distanceToSqr(mentor) <= 32.0 * 32.0) {
                            return targetPlayer;
                        }
                    }
                } catch (Exception ignored) {
                    mentor.removeTag(aggroTag);
                }
            }
        }

        // Find nearest hostile
        List<LivingEntity> hostiles = level.getEntitiesOfClass(LivingEntity.class, mentor.getBoundingBox().inflate(24.0),
                e -> e.isAlive() && !e.isSpectator() && !(e instanceof ServerPlayer) && !(e instanceof Villager) &&
                        (e instanceof Monster || e instanceof Enemy || (e instanceof net.minecraft.world.entity.Mob m && m.getTarget() instanceof Villager)) &&
                        mentor.hasLineOfSight(e));
        // Candidates lie within 24 blocks, are alive, are not spectators, players or villagers,
        // and are monsters, Enemy implementers or mobs currently targeting a villager; they must
        // also be in line of sight. The nearest one by squared distance wins, or null when none
        // qualify.
        return hostiles.stream()
                .min(java.util.Comparator.comparingDouble(mentor::distanceToSqr))
                .orElse(null);
    }

    private static void castMentorSpell(ServerLevel level, Villager mentor, School school, LivingEntity target) {
        // Line of sight and life are checked again here because the target may have moved or died
        // during the cast.
        if (target == null || !target.isAlive() || !mentor.hasLineOfSight(target)) return;

        float damage = 4.0f; // 2 hearts
        switch (school) {
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> {
                ExpansionMagic.castMob(level, mentor, school, target, damage, false);
            }
            case FIRE -> {
                target.igniteForSeconds(4.0f);
                target.hurtServer(level, level.damageSources().magic(), damage);
                // Swirling particles
                level.sendParticles(ParticleTypes.FLAME, target.getX(), target.getY() + 1.0, target.getZ(), 20, 0.4, 0.4, 0.4, 0.05);
                mentor.playSound(SoundEvents.FIRECHARGE_USE, 1.0f, 1.0f);
            }
            case SOUL -> {
                target.hurtServer(level, level.damageSources().magic(), damage);
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 1));
                // Heal mentor 1.5 hearts
                mentor.heal(3.0f);
                level.sendParticles(ParticleTypes.SOUL, target.getX(), target.getY() + 1.0, target.getZ(), 16, 0.4, 0.4, 0.4, 0.04);
                mentor.playSound(SoundEvents.WARDEN_HEARTBEAT, 1.0f, 1.2f);
            }
            case ICE -> {
                // Amplifier 2 is Slowness III for 80 ticks, and the freezing damage of 3.5 is
                // lower than the 4.0 used by the fire, soul and ender spells.
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 2));
                target.setTicksFrozen(140);
                target.hurtServer(level, level.damageSources().freeze(), 3.5f);
                level.sendParticles(ParticleTypes.SNOWFLAKE, target.getX(), target.getY() + 1.0, target.getZ(), 25, 0.4, 0.4, 0.4, 0.05);
                mentor.playSound(SoundEvents.PLAYER_HURT_FREEZE, 1.0f, 1.0f);
            }
            case ENDER -> {
                target.hurtServer(level, level.damageSources().magic(), damage);
                // Blink away from the target
                level.sendParticles(ParticleTypes.PORTAL, target.getX(), target.getY() + 1.0, target.getZ(), 25, 0.4, 0.4, 0.4, 0.1);
                // The mentor blinks five blocks directly away from the target, with the same
                // air-air-solid landing test that defend uses; the damage and sound happen even
                // when the landing spot is rejected.
                Vec3 away = mentor.position().subtract(target.position()).normalize().scale(5.0);
                BlockPos targetPos = BlockPos.containing(mentor.getX() + away.x, mentor.getY(), mentor.getZ() + away.z);
                if (level.getBlockState(targetPos).isAir() && level.getBlockState(targetPos.above()).isAir() && level.getBlockState(targetPos.below()).isSolid()) {
                    mentor.teleportTo(targetPos.getX() + 0.5, targetPos.getY(), targetPos.getZ() + 0.5);
                }
                mentor.playSound(SoundEvents.ENDERMAN_TELEPORT, 1.0f, 1.0f);
            }
            case LIGHTNING -> {
                target.hurtServer(level, level.damageSources().lightningBolt(), 5.0f);
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 1.0, target.getZ(), 24, 0.4, 0.4, 0.4, 0.1);
                mentor.playSound(SoundEvents.TRIDENT_THUNDER.value(), 0.8f, 1.5f);
            }
            case AIR -> {
                // Pushes target far away (like a windburst)
                Vec3 push = target.position().subtract(mentor.position()).normalize();
                // The push direction points from the mentor to the target, so the target is thrown
                // away from the mentor before taking 3 damage.
                target.push(push.x * 2.0, 0.45, push.z * 2.0);
                target.syncVelocity = true;
                target.hurtServer(level, level.damageSources().magic(), 3.0f);
                level.sendParticles(ParticleTypes.GUST, target.getX(), target.getY() + 1.0, target.getZ(), 10, 0.3, 0.3, 0.3, 0.05);
                mentor.playSound(SoundEvents.WIND_CHARGE_BURST.value(), 1.0f, 1.2f);
            }
        }
    }

    private static ParticleOptions particle(School school) {
        // A switch expression over the enum without a default must cover every constant, so adding
        // a School constant fails compilation here until it is mapped; the same applies to the
        // other switch expressions over School in this class.
        return switch (school) {
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> school.particle();
            case FIRE -> ParticleTypes.FLAME;
            case SOUL -> ParticleTypes.SOUL;
            case ICE -> ParticleTypes.SNOWFLAKE;
            case ENDER -> ParticleTypes.PORTAL;
            case LIGHTNING -> ParticleTypes.ELECTRIC_SPARK;
            case AIR -> ParticleTypes.GUST;
        };
    }

    private static Respawn respawn(Marker marker) {
        // The first tag that splits into exactly two parts with a known school id and a numeric
        // tick wins; malformed tags are skipped, and null means the marker is no respawn marker.
        for (String tag : marker.entityTags()) {
            if (!tag.startsWith(RESPAWN)) continue;
            String[] parts = tag.substring(RESPAWN.length()).split(":");
            if (parts.length != 2) continue;
            try {
                School school = School.byId(parts[0]);
                if (school != null) return new Respawn(school, Long.parseLong(parts[1]));
            } catch (NumberFormatException ignored) {}
        }
        return null;
    }

    // ── Village trades ──────────────────────────────────────

    /** Installs at most one school trade per villager level, chosen by the villager's UUID. */
    private static void installVillageTrades(ServerLevel level, Villager villager, School school) {
        // The marker tag names both school and villager level, so a villager that levels up gets
        // its trade rebuilt on the next interaction, while the same level returns at once.
        int levelNumber = villager.getVillagerData().level();
        String tag = "evvaza:elemental_trades_v41:" + school.id() + ":" + levelNumber;
        if (villager.entityTags().contains(tag)) return;

        MerchantOffers offers = villager.getOffers();
        // Every offer whose result is a evvaza item is removed first, so repeated installs never
        // stack duplicates.
        offers.removeIf(o -> net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(o.getResult().getItem()).getNamespace().equals("evvaza"));

        // Clear earlier trade markers before adding the current offer.
        villager.entityTags().stream()
                .filter(value -> value.startsWith(TRADE_SET)
                        || value.startsWith("evvaza:elemental_trades_v41:"))
                .toList().forEach(villager::removeTag);

        // About 42% of villagers, chosen by UUID and school, offer the school trade.
        TradePlan plan = tradePlan(villager, school);
        // Multiplying and adding in int may overflow, and floorMod still yields 0..99, so 42 of
        // the 100 residues are selected. Example: hash 10 and ordinal 0 give 310, whose residue 10
        // is below 42, so the villager is selected for that school.
        boolean selected = Math.floorMod(villager.getUUID().hashCode() * 31 + school.ordinal() * 17, 100) < 42;
        // The trade is added only when the villager is selected, its profession has a plan for
        // this school and its level has reached the plan's minimum.
        if (selected && plan != null && levelNumber >= plan.minLevel) {
            ItemStack stack = new ItemStack(ModItems.get(plan.item));
            if (plan.enchantment != null) stack = ModEnchantments.enchant(level, stack, plan.enchantment, 1);
            // Costs are emeralds plus a second stack of the theme item, with the plan's use limit
            // and experience and a price multiplier of 0.12.
            offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, plan.emeralds),
                    java.util.Optional.of(new ItemCost(plan.payment, plan.paymentCount)), stack,
                    plan.maxUses, plan.xp, 0.12F));
        }
        // The edited list is written back and the level marker is only added afterwards, so the
        // check at the top skips this work until the level changes.
        villager.overrideOffers(offers);
        villager.addTag(tag);

        // The tradition tag is chosen once per villager and kept afterwards, even if the school
        // trade changes.
        if (villager.entityTags().stream().noneMatch(t -> t.startsWith("evvaza:village_tradition:"))) {
            villager.addTag("evvaza:village_tradition:" + tradition(school, villager));
        }
    }

    private static TradePlan tradePlan(Villager villager, School school) {
        // Profession is tested in order: cleric, armorer, weaponsmith, fletcher, toolsmith, then
        // cartographer, whose compass plan applies to every school. The payment is always the
        // theme's payment item. Example: a FIRE cleric gets flame_charm from level 1 for 18
        // emeralds plus 8 coal, with 5 uses and 4 experience. A null result means no school trade.
        var profession = villager.getVillagerData().profession();
        TradeTheme theme = theme(school);
        if (profession.is(VillagerProfession.CLERIC)) return switch (school) {
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL ->
                    new TradePlan(school.id() + "_charm", 3, 30, theme.payment, 12, 3, 15, null);
            case FIRE      -> new TradePlan("flame_charm", 1, 18, theme.payment, 8, 5, 4, null);
            case SOUL      -> new TradePlan("soul_charm", 4, 38, theme.payment, 12, 2, 20, null);
            case ICE       -> new TradePlan("ocean_charm", 2, 22, theme.payment, 10, 4, 8, null);
            case ENDER     -> new TradePlan("ender_charm", 4, 40, theme.payment, 12, 2, 20, null);
            case LIGHTNING -> new TradePlan("magnet_charm", 3, 30, theme.payment, 10, 3, 15, null);
            case AIR       -> new TradePlan("rabbit_charm", 1, 16, theme.payment, 8, 5, 4, null);
        };
        if (profession.is(VillagerProfession.ARMORER)) return switch (school) {
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL ->
                    null;
            case FIRE      -> new TradePlan("ember_chestplate", 3, 34, theme.payment, 12, 3, 15, null);
            case SOUL      -> new TradePlan("warden_plate", 5, 48, theme.payment, 16, 1, 30, null);
            case ICE       -> new TradePlan("deepwalker_boots", 3, 30, theme.payment, 12, 3, 15, null);
            case ENDER     -> null;
            case LIGHTNING -> new TradePlan("storm_crown", 4, 42, theme.payment, 12, 2, 20, null);
            case AIR       -> new TradePlan("feather_boots", 2, 25, theme.payment, 10, 4, 10, null);
        };
        if (profession.is(VillagerProfession.WEAPONSMITH)) return switch (school) {
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL ->
                    null;
            case FIRE      -> new TradePlan("emberblade", 2, 26, theme.payment, 10, 4, 10, null);
            case SOUL      -> new TradePlan("vampire_blade", 5, 50, theme.payment, 16, 1, 30, null);
            case ICE       -> new TradePlan("frostfang", 2, 26, theme.payment, 10, 4, 10, null);
            case ENDER     -> null;
            case LIGHTNING -> new TradePlan("ender_edge", 4, 42, theme.payment, 12, 2, 20, null);
            case AIR       -> new TradePlan("gale_pike", 4, 40, theme.payment, 12, 2, 20, null);
        };
        if (profession.is(VillagerProfession.FLETCHER) && school == School.AIR)
            return new TradePlan("gale_bow", 2, 25, theme.payment, 8, 4, 10, null);
        if (profession.is(VillagerProfession.FLETCHER) && school == School.LIGHTNING)
            return new TradePlan("storm_crossbow", 4, 44, theme.payment, 12, 2, 20, null);
        if (profession.is(VillagerProfession.TOOLSMITH) && school == School.ENDER)
            return new TradePlan("ender_pick", 4, 40, theme.payment, 12, 2, 20, null);
        
        // Non-schooled Cartographer Compass
        if (profession.is(VillagerProfession.CARTOGRAPHER))
            return new TradePlan("surveyors_compass", 2, 20, theme.payment, 8, 4, 10, null);
        return null;
    }

    private static String tradition(School school, Villager villager) {
        // Rows are picked by the school's ordinal and columns by the villager's UUID hash modulo
        // 4, so every non-expansion school needs an ordinal below 6 to index into the table;
        // expansion schools return "<id>_craft" before the lookup.
        String[][] values = new String[][] {
                {"smithing", "nether_expedition", "cooking", "defensive_fire"},
                {"hunting", "ocean", "mountain_survival", "preservation"},
                {"climbing", "travel", "archery", "trial_research"},
                {"copperwork", "storm_watching", "redstone", "trident_ocean"},
                {"burial", "medicine", "monster_study", "sculk_research"},
                {"cartography", "stronghold_folklore", "travel", "recovery_search"}
        };
        if (school.isExpansion()) return school.id() + "_craft";
        return values[school.ordinal()][Math.floorMod(villager.getUUID().hashCode(), 4)];
    }

    /** Returns the id of a supported mentor structure at the position, or null. */
    private static String mentorStructureAt(ServerLevel level, BlockPos pos) {
        // The array lets the lambda hand back the first matching structure id; the predicate
        // returns true once a supported namespace and a matching path are found.
        String[] found = {null};
        level.structureManager().getStructureWithPieceAt(pos, holder -> holder.unwrapKey().map(key -> {
            String namespace = key.identifier().getNamespace();
            String path = key.identifier().getPath();
            boolean supported = namespace.equals("minecraft") || namespace.equals("structory")
                    || namespace.equals("structory_towers") || namespace.equals("terralith")
                    || namespace.equals("incendium") || namespace.equals("nullscape");
            if (supported && mentorStructureName(path)) found[0] = namespace + ":" + path;
            return found[0] != null;
        }).orElse(false));
        return found[0];
    }

    private static boolean mentorStructureName(String path) {
        // Matching is by substring, so any path that merely contains one of these words, such as
        // one with "tower" or "ruin" inside a longer name, counts as a mentor structure.
        return Set.of("outcast", "firetower", "graveyard", "abandoned_chapel", "old_manor",
                "northern_ruin", "mage", "ruin", "tower", "chapel", "manor", "igloo").stream()
                .anyMatch(path::contains);
    }

    private static BlockPos villageAnchor(ServerLevel level, BlockPos pos) {
        // The anchor is the nearest meeting point within 128 blocks, the bell in vanilla villages;
        // without one the position itself is returned, so every villager away from a meeting point
        // gets its own anchor.
        return level.getPoiManager()
                .findClosest(h -> h.is(PoiTypes.MEETING), pos, 128, PoiManager.Occupancy.ANY)
                .orElse(pos);
    }

    private static School schoolAt(ServerLevel level, BlockPos pos, String structure) {
        // The school is chosen once per anchor and then read back from MentorSettlements, so every
        // later villager, golem and mentor at that anchor gets the same school.
        BlockPos anchor = villageAnchor(level, pos);
        MentorSettlements settlements = MentorSettlements.get(level);
        School remembered = settlements.school(level, anchor);
        if (remembered != null) return remembered;
        School selected = chooseSchoolAt(level, anchor, structure);
        settlements.rememberSchool(level, anchor, selected);
        return selected;
    }

    private static School chooseSchoolAt(ServerLevel level, BlockPos pos, String structure) {
        // The hint is the structure id when there is one, otherwise the biome path, lower-cased so
        // keyword checks are case-insensitive.
        String hint = structure == null
                ? level.getBiome(pos).unwrapKey().map(k -> k.identifier().getPath()).orElse("")
                : structure;
        String lower = hint.toLowerCase(java.util.Locale.ROOT);
        BlockPos settlement = villageAnchor(level, pos);
        // Mixes the world seed with the settlement's coordinates, so a given settlement always
        // draws the same regional value, 0 to 3, in the same world.
        long choice = level.getSeed()
                ^ settlement.getX() * 341_873_128_712L
                ^ settlement.getZ() * 132_897_987_541L;
        int regional = Math.floorMod(Long.hashCode(choice), 4);
        // Checks run in order and the first match wins, so keywords listed for two schools
        // ("swamp", "badland") go to the earlier one when its regional condition holds. Example:
        // biome "snowy_plains" with regional 0 passes the water, crystal, earth, shadow, nature
        // and regional-3 checks and becomes LIGHT before the "snow" check for ICE is reached.
        if (contains(lower, "ocean", "river", "beach", "coast")) return School.WATER;
        if (contains(lower, "geode", "crystal", "calcite")) return School.CRYSTAL;
        if (contains(lower, "dripstone", "stony", "badland") && regional < 3) return School.EARTH;
        if (contains(lower, "dark_forest", "pale_garden")) return School.SHADOW;
        if (contains(lower, "forest", "lush", "swamp", "mangrove") && regional < 2) return School.NATURE;
        // Without a structure hint, a settlement with regional value 3 skips the remaining biome
        // rules and takes one of the six schools at ordinals 6 to 11, picked from further bits of
        // the same mixed value.
        if (structure == null && regional == 3)
            return School.values()[6 + Math.floorMod(Long.hashCode(choice >>> 8), 6)];
        if (contains(lower, "plains", "meadow", "sunflower") && regional < 2) return School.LIGHT;
        if (contains(lower, "fire", "volcan", "nether", "desert", "badland")) return School.FIRE;
        if (contains(lower, "ice", "frost", "snow", "frozen", "northern", "cold")) return School.ICE;
        if (contains(lower, "wind", "sky", "mountain", "highland", "tower")) return School.AIR;
        if (contains(lower, "storm", "thunder", "lightning", "jungle")) return School.LIGHTNING;
        if (contains(lower, "grave", "soul", "chapel", "manor", "swamp", "deep_dark")) return School.SOUL;
        if (contains(lower, "end", "void", "rift", "chorus")) return School.ENDER;
        // When no keyword matched, the school comes from the nearest meeting point within 64
        // blocks, or the corner of the 96-block grid cell holding pos, combined with the dimension
        // id's hash; floorMod keeps the index within the School values.
        BlockPos anchor = level.getPoiManager()
                .findClosest(h -> h.is(PoiTypes.MEETING), pos, 64, PoiManager.Occupancy.ANY)
                .orElse(new BlockPos(Math.floorDiv(pos.getX(), 96) * 96, 64, Math.floorDiv(pos.getZ(), 96) * 96));
        return School.values()[Math.floorMod(anchor.getX() * 31 + anchor.getZ() * 17
                + level.dimension().identifier().hashCode(), School.values().length)];
    }

    private static void applyAppearance(ServerLevel level, Villager villager, School school) {
        // Only the villager type, which sets the biome skin, changes; several schools share a
        // type, such as FIRE and EARTH both using the desert type.
        var type = switch (school) {
            case WATER     -> VillagerType.PLAINS;
            case FIRE      -> VillagerType.DESERT;
            case ICE       -> VillagerType.SNOW;
            case EARTH     -> VillagerType.DESERT;
            case AIR       -> VillagerType.TAIGA;
            case ENDER     -> VillagerType.SAVANNA;
            case LIGHTNING -> VillagerType.JUNGLE;
            case SOUL      -> VillagerType.SWAMP;
            case NATURE    -> VillagerType.SWAMP;
            case SHADOW    -> VillagerType.TAIGA;
            case LIGHT     -> VillagerType.PLAINS;
            case CRYSTAL  -> VillagerType.SNOW;
        };
        villager.setVillagerData(villager.getVillagerData().withType(level.registryAccess(), type));
    }

    private static boolean contains(String value, String... needles) {
        // True when any needle occurs anywhere in the value, so a short needle like "end" also
        // matches longer words that contain it.
        for (String needle : needles) if (value.contains(needle)) return true;
        return false;
    }

    private static School taggedSchool(Entity entity, String prefix) {
        // The first tag with the prefix decides, and its suffix goes to School.byId without
        // checking later tags, so an unknown id there gives whatever byId returns for it.
        for (String tag : entity.entityTags()) {
            if (tag.startsWith(prefix)) return School.byId(tag.substring(prefix.length()));
        }
        return null;
    }

    private static Component colored(School school, String text) {
        // The mask keeps only the red, green and blue bits of the school colour and drops any
        // alpha byte.
        return Component.literal(text).withStyle(Style.EMPTY.withColor(school.color() & 0x00FFFFFF));
    }

    private static int readNumberTag(Entity entity, String prefix, int fallback) {
        // Callers pass the prefix with its trailing colon, such as FAVOR + id + ":". Tags whose
        // suffix is not a number are skipped, the first parseable value is returned, and the
        // fallback is used when none exists.
        for (String tag : entity.entityTags()) {
            if (tag.startsWith(prefix)) {
                try { return Integer.parseInt(tag.substring(prefix.length())); }
                catch (NumberFormatException ignored) {}
            }
        }
        return fallback;
    }

    private static void writeNumberTag(Entity entity, String prefix, int value) {
        // Removing first leaves exactly one tag for the prefix, so a later read cannot find a
        // stale value.
        removePrefix(entity, prefix);
        entity.addTag(prefix + value);
    }

    private static void removePrefix(Entity entity, String prefix) {
        // The matches are collected with toList before removal so the tag set is not changed while
        // it is being streamed.
        entity.entityTags().stream().filter(tag -> tag.startsWith(prefix)).toList()
                .forEach(entity::removeTag);
    }

    private static List<LegacyRequirement> legacyRequirements(School school) {
        // Indexed by the QUEST-prefixed stage. Base schools have thirteen entries, stages 0 to 12,
        // with school fragments at indices 6 and 11; expansion schools have two. Index 5 and 6 are
        // level-up stages, so FIRE's 10 blaze powder at index 5 and its 2 fragments at index 6
        // both need a carried Tome.
        return switch (school) {
            case FIRE      -> List.of(r(Items.COAL, 16), r(Items.FLINT, 12), r(Items.FIRE_CHARGE, 4), r(Items.NETHER_BRICK, 20), r(Items.MAGMA_CREAM, 6), r(Items.BLAZE_POWDER, 10), f(school, 2), r(Items.BLAZE_ROD, 6), r(Items.CRYING_OBSIDIAN, 4), r(Items.GHAST_TEAR, 2), r(Items.OBSIDIAN, 16), f(school, 5), r(Items.NETHERITE_SCRAP, 2));
            case ICE       -> List.of(r(Items.SNOWBALL, 24), r(Items.LEATHER, 12), r(Items.RABBIT_HIDE, 8), r(Items.SNOW_BLOCK, 24), r(Items.PACKED_ICE, 12), r(Items.PRISMARINE_SHARD, 16), f(school, 2), r(Items.BLUE_ICE, 8), r(Items.PRISMARINE_CRYSTALS, 12), r(Items.NAUTILUS_SHELL, 2), r(Items.ECHO_SHARD, 2), f(school, 5), r(Items.BLUE_ICE, 16));
            case ENDER     -> List.of(r(Items.ENDER_PEARL, 10), r(Items.OBSIDIAN, 20), r(Items.BLAZE_POWDER, 10), r(Items.COMPASS, 1), r(Items.ENDER_EYE, 6), r(Items.CRYING_OBSIDIAN, 6), f(school, 2), r(Items.CHORUS_FRUIT, 20), r(Items.SHULKER_SHELL, 2), r(Items.DRAGON_BREATH, 4), r(Items.END_ROD, 4), f(school, 5), r(Items.RECOVERY_COMPASS, 1));
            case LIGHTNING -> List.of(r(Items.COPPER_INGOT, 24), r(Items.REDSTONE, 32), r(Items.AMETHYST_SHARD, 12), r(Items.REPEATER, 2), r(Items.GLOWSTONE_DUST, 20), r(Items.RAW_COPPER_BLOCK, 6), f(school, 2), r(Items.PRISMARINE_CRYSTALS, 16), r(Items.WIND_CHARGE, 16), r(Items.QUARTZ, 24), r(Items.AMETHYST_BLOCK, 4), f(school, 5), r(Items.DIAMOND, 2));
            case SOUL      -> List.of(r(Items.BONE, 32), r(Items.ROTTEN_FLESH, 32), r(Items.SPIDER_EYE, 12), r(Items.SOUL_SAND, 20), r(Items.SOUL_SOIL, 20), r(Items.GLOW_INK_SAC, 10), f(school, 2), r(Items.SCULK, 24), r(Items.SCULK_CATALYST, 1), r(Items.GHAST_TEAR, 2), r(Items.ECHO_SHARD, 3), f(school, 5), r(Items.WITHER_SKELETON_SKULL, 1));
            case AIR       -> List.of(r(Items.FEATHER, 24), r(Items.ARROW, 32), r(Items.WIND_CHARGE, 8), r(Items.PHANTOM_MEMBRANE, 3), r(Items.FIREWORK_ROCKET, 16), r(Items.BREEZE_ROD, 3), f(school, 2), r(Items.WIND_CHARGE, 20), r(Items.PHANTOM_MEMBRANE, 6), r(Items.TRIAL_KEY, 1), r(Items.BREEZE_ROD, 8), f(school, 5), r(Items.OMINOUS_BOTTLE, 1));
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> List.of(r(school.reagent(), 8), f(school, 2));
        };
    }

    private static LegacyRequirement r(net.minecraft.world.item.Item item, int count) {
        // A plain item requirement; a null fragment school lets any stack of the item count.
        return new LegacyRequirement(item, count, null);
    }

    private static LegacyRequirement f(School school, int count) {
        // A requirement for woven fragments that only counts fragments of the given school.
        return new LegacyRequirement(ModItems.get("woven_fragment"), count, school);
    }

    private static TradeTheme theme(School school) {
        // Fields are the payment item, a supply item and two gear ids. tradePlan only uses the
        // payment, while the mastery offers use all four and add a second gear offer only when the
        // two ids differ.
        return switch (school) {
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> new TradeTheme(school.reagent(), school.reagent(),
                    school.id() + "_charm", ElementalGear.forSchool(school).id());
            case FIRE      -> new TradeTheme(Items.COAL, Items.FIRE_CHARGE, "ember_chestplate", "emberblade");
            case ICE       -> new TradeTheme(Items.SNOW_BLOCK, Items.PACKED_ICE, "frostfang", "deepwalker_boots");
            case AIR       -> new TradeTheme(Items.FEATHER, Items.WIND_CHARGE, "feather_boots", "gale_pike");
            case ENDER     -> new TradeTheme(Items.ENDER_PEARL, Items.CHORUS_FRUIT, "ender_pick", "ender_charm");
            case LIGHTNING -> new TradeTheme(Items.COPPER_INGOT, Items.REDSTONE, "storm_crown", "ender_edge");
            case SOUL      -> new TradeTheme(Items.BONE, Items.SOUL_SAND, "warden_plate", "soul_charm");
        };
    }

    /**
     * has and consume share one predicate, so whatever has counts is exactly what consume takes.
     * has adds up matching stacks across all slots, and consume shrinks them in slot order until
     * count items are gone.
     */
    private record LegacyRequirement(net.minecraft.world.item.Item item, int count, School fragmentSchool) {
        private java.util.function.Predicate<ItemStack> predicate() {
            // A null school matches any stack of the item; otherwise the fragment must belong to that school.
            return stack -> stack.is(item)
                    && (fragmentSchool == null || WovenFragmentData.school(stack) == fragmentSchool);
        }

        /**
         * Returns true when the summed count across all matching slots reaches count; 10 items
         * needed over stacks of 6 and 5 passes.
         */
        boolean has(ServerPlayer player) {
            int found = 0;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                if (predicate().test(player.getInventory().getItem(i))) found += player.getInventory().getItem(i).getCount();
            }
            return found >= count;
        }

        void consume(ServerPlayer player) {
            int left = count;
            // Stops as soon as count items are taken; a partial take happens only if called
            // without a passing has check first.
            for (int i = 0; i < player.getInventory().getContainerSize() && left > 0; i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (predicate().test(stack)) {
                    int take = Math.min(left, stack.getCount());
                    stack.shrink(take);
                    left -= take;
                }
            }
        }

        String describe() {
            // Fragments are named by school rather than by the item's hover name, since all
            // schools share the same fragment item.
            String name = fragmentSchool == null
                    ? new ItemStack(item).getHoverName().getString()
                    : fragmentSchool.displayName() + " Woven Fragment";
            return count + "x " + name;
        }
    }

    /** Opens the Master Mentor trade screen with all mastery-level items. */
    public static void openMasterMentorTrades(ServerPlayer player, Villager villager, School school) {
        // Replaces the villager's offer list in place with a freshly built mastery set on every
        // call, then binds the player as trading partner, stops the villager and opens the screen
        // with level 5 shown.
        ServerLevel level = (ServerLevel) villager.level();
        MerchantOffers offers = createMasterMentorOffers(level, school);
        
        // Replace the villager's offers with the mastery set
        MerchantOffers currentOffers = villager.getOffers();
        currentOffers.clear();
        currentOffers.addAll(offers);
        villager.overrideOffers(currentOffers);

        // Stop navigation and look at player
        villager.setTradingPlayer(player);
        villager.getNavigation().stop();
        villager.getLookControl().setLookAt(player, 30.0f, 30.0f);

        boolean es = player.clientInformation().language().startsWith("es");
        String title = es ? "Mentor de " + school.displayName() + " (Maestría)" : school.displayName() + " Mentor (Mastery)";
        villager.openTradingScreen(player,
                Component.literal(title).withStyle(Style.EMPTY.withColor(school.color() & 0x00FFFFFF)),
                5); // level 5
    }

    /** Creates and populates the MerchantOffers list with all Evvaza mastery goods and prices. */
    public static MerchantOffers createMasterMentorOffers(ServerLevel level, School school) {
        // Offers are built fresh on each call in four groups: reagents sold for emeralds, this
        // school's fragments sold for emeralds, emeralds spent on school supplies, then a scroll,
        // rare gear and three enchanted books. The MerchantOffer arguments are cost, optional
        // second cost, result, max uses, experience and price multiplier.
        MerchantOffers offers = new MerchantOffers();
        // Reagents -> Emeralds
        switch (school) {
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> {
                offers.add(new MerchantOffer(new ItemCost(school.reagent(), 32), new ItemStack(Items.EMERALD, 2), 12, 2, 0.05f));
            }
            case FIRE -> {
                offers.add(new MerchantOffer(new ItemCost(Items.BLAZE_POWDER, 12), new ItemStack(Items.EMERALD, 2), 12, 2, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.MAGMA_CREAM, 8), new ItemStack(Items.EMERALD, 2), 12, 2, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.GHAST_TEAR, 1), new ItemStack(Items.EMERALD, 2), 8, 3, 0.05f));
            }
            case SOUL -> {
                offers.add(new MerchantOffer(new ItemCost(Items.WITHER_SKELETON_SKULL, 1), new ItemStack(Items.EMERALD, 8), 4, 4, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.ECHO_SHARD, 1), new ItemStack(Items.EMERALD, 4), 8, 3, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.BONE, 48), new ItemStack(Items.EMERALD, 2), 12, 2, 0.05f));
            }
            case ICE -> {
                offers.add(new MerchantOffer(new ItemCost(Items.PACKED_ICE, 16), new ItemStack(Items.EMERALD, 2), 12, 2, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.SNOW_BLOCK, 32), new ItemStack(Items.EMERALD, 2), 12, 2, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.NAUTILUS_SHELL, 1), new ItemStack(Items.EMERALD, 4), 8, 3, 0.05f));
            }
            case ENDER -> {
                offers.add(new MerchantOffer(new ItemCost(Items.ENDER_PEARL, 16), new ItemStack(Items.EMERALD, 3), 12, 2, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.CHORUS_FRUIT, 32), new ItemStack(Items.EMERALD, 2), 12, 2, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.SHULKER_SHELL, 1), new ItemStack(Items.EMERALD, 4), 8, 3, 0.05f));
            }
            case LIGHTNING -> {
                offers.add(new MerchantOffer(new ItemCost(Items.COPPER_INGOT, 32), new ItemStack(Items.EMERALD, 2), 12, 2, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.AMETHYST_SHARD, 16), new ItemStack(Items.EMERALD, 2), 12, 2, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.REDSTONE, 32), new ItemStack(Items.EMERALD, 2), 12, 2, 0.05f));
            }
            case AIR -> {
                offers.add(new MerchantOffer(new ItemCost(Items.BREEZE_ROD, 6), new ItemStack(Items.EMERALD, 3), 12, 2, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.PHANTOM_MEMBRANE, 4), new ItemStack(Items.EMERALD, 2), 12, 2, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.FEATHER, 32), new ItemStack(Items.EMERALD, 2), 12, 2, 0.05f));
            }
        }

        // Woven Fragments -> Emeralds
        ItemStack fragmentSample = dev.evvaza.magic.WovenFragmentData.stack(school, 1);
        // The cost demands the fragment's exact custom data, so only fragments of this school are
        // accepted, not those of other schools sharing the item.
        ItemCost fragmentCost = new ItemCost(
                fragmentSample.getItem().builtInRegistryHolder(),
                1,
                DataComponentExactPredicate.expect(DataComponents.CUSTOM_DATA, fragmentSample.get(DataComponents.CUSTOM_DATA)),
                fragmentSample
        );
        offers.add(new MerchantOffer(fragmentCost, new ItemStack(Items.EMERALD, 2), 16, 2, 0.05f));

        // Emeralds -> School supplies
        switch (school) {
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> {
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 14), new ItemStack(school.reagent(), 8), 12, 3, 0.05f));
            }
            case FIRE -> {
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 26), java.util.Optional.of(new ItemCost(Items.BLAZE_POWDER, 2)), new ItemStack(ModItems.get("phoenix_tonic"), 1), 8, 5, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 16), java.util.Optional.of(new ItemCost(Items.OBSIDIAN, 8)), new ItemStack(Items.CRYING_OBSIDIAN, 4), 12, 4, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 8), new ItemStack(Items.FIRE_CHARGE, 8), 16, 2, 0.05f));
            }
            case SOUL -> {
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 18), java.util.Optional.of(new ItemCost(Items.BONE, 8)), new ItemStack(ModItems.get("berserker_brew"), 1), 12, 4, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 32), java.util.Optional.of(new ItemCost(Items.SCULK, 32)), new ItemStack(Items.SCULK_CATALYST, 1), 6, 6, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 8), new ItemStack(Items.SOUL_LANTERN, 4), 16, 2, 0.05f));
            }
            case ICE -> {
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 14), java.util.Optional.of(new ItemCost(Items.SNOWBALL, 8)), new ItemStack(ModItems.get("feather_tonic"), 1), 12, 4, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 24), new ItemStack(Items.BLUE_ICE, 8), 12, 4, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 8), new ItemStack(Items.SLIME_BALL, 4), 16, 2, 0.05f));
            }
            case ENDER -> {
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 18), java.util.Optional.of(new ItemCost(Items.ENDER_PEARL, 4)), new ItemStack(ModItems.get("miners_brew"), 1), 12, 4, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 32), new ItemStack(Items.SHULKER_SHELL, 2), 8, 6, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 8), new ItemStack(Items.ENDER_EYE, 2), 16, 3, 0.05f));
            }
            case LIGHTNING -> {
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 18), java.util.Optional.of(new ItemCost(Items.COPPER_INGOT, 4)), new ItemStack(ModItems.get("storm_tonic"), 1), 12, 4, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 8), new ItemStack(Items.LIGHTNING_ROD.weathering().unaffected(), 1), 12, 3, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 64), java.util.Optional.of(new ItemCost(Items.HEART_OF_THE_SEA, 1)), new ItemStack(Items.TRIDENT, 1), 2, 10, 0.05f));
            }
            case AIR -> {
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 14), java.util.Optional.of(new ItemCost(Items.FEATHER, 8)), new ItemStack(ModItems.get("feather_tonic"), 1), 12, 4, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 16), new ItemStack(Items.WIND_CHARGE, 16), 16, 3, 0.05f));
                offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 8), new ItemStack(Items.FIREWORK_ROCKET, 16), 16, 2, 0.05f));
            }
        }

        // Advanced Recipe Scroll
        net.minecraft.world.item.Item scrollItem = ModItems.get(school.id() + "_scroll");
        // The scroll costs 34 emeralds plus 8 of a school reagent; expansion schools use their own
        // reagent, the others the item listed here.
        net.minecraft.world.item.Item reagent = switch (school) {
            case WATER, EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> school.reagent();
            case FIRE -> Items.BLAZE_ROD;
            case SOUL -> Items.ECHO_SHARD;
            case ICE -> Items.BLUE_ICE;
            case ENDER -> Items.ENDER_PEARL;
            case LIGHTNING -> Items.RAW_COPPER_BLOCK;
            case AIR -> Items.BREEZE_ROD;
        };
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 34), java.util.Optional.of(new ItemCost(reagent, 8)), new ItemStack(scrollItem, 1), 12, 5, 0.05f));

        // Unique Rare Gear
        TradeTheme theme = theme(school);
        // The first gear is always offered; for LIGHTNING the second gear is ender_edge, and the
        // storm_crossbow below is added on top of it.
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 50), java.util.Optional.of(new ItemCost(theme.payment, 16)), new ItemStack(ModItems.get(theme.firstGear)), 4, 10, 0.05f));
        if (!theme.firstGear.equals(theme.secondGear)) {
            offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 58), java.util.Optional.of(new ItemCost(theme.supply, 8)), new ItemStack(ModItems.get(theme.secondGear)), 3, 12, 0.05f));
        }
        if (school == School.LIGHTNING) {
            offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 58), java.util.Optional.of(new ItemCost(Items.COPPER_INGOT, 16)), new ItemStack(ModItems.get("storm_crossbow")), 3, 12, 0.05f));
        }
        if (school == School.WATER) {
            offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 64), java.util.Optional.of(new ItemCost(Items.HEART_OF_THE_SEA, 1)), new ItemStack(ModItems.get("tempest_trident")), 2, 15, 0.05f));
        }

        // Advanced Enchanted Books
        ItemStack reservoirBook = ModEnchantments.enchantedBook(level, "arcane_reservoir", 1);
        // The books come from ModEnchantments at fixed levels: arcane_reservoir I, spellbound II
        // and spellbound III, costing 64, 58 and 64 emeralds plus one or two books.
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 64), java.util.Optional.of(new ItemCost(Items.BOOK, 2)), reservoirBook, 4, 15, 0.05f));

        ItemStack spellboundBook = ModEnchantments.enchantedBook(level, "spellbound", 2);
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 58), java.util.Optional.of(new ItemCost(Items.BOOK, 1)), spellboundBook, 4, 12, 0.05f));

        ItemStack spellboundMaxBook = ModEnchantments.enchantedBook(level, "spellbound", 3);
        offers.add(new MerchantOffer(new ItemCost(Items.EMERALD, 64), java.util.Optional.of(new ItemCost(Items.BOOK, 2)), spellboundMaxBook, 2, 20, 0.05f));

        return offers;
    }

    /**
     * Holds the payment, supply and gear ids that tradePlan and createMasterMentorOffers use to
     * price school trades.
     */
    private record TradeTheme(net.minecraft.world.item.Item payment, net.minecraft.world.item.Item supply,
            String firstGear, String secondGear) {}
    /**
     * Field order matters to the constructor calls in tradePlan: item id, minimum villager level,
     * emeralds, payment item and count, max uses, experience, optional enchantment id.
     */
    private record TradePlan(String item, int minLevel, int emeralds, net.minecraft.world.item.Item payment,
            int paymentCount, int maxUses, int xp, String enchantment) {}
    /**
     * The school to respawn and the game tick from which the marker may spawn it.
     */
    private record Respawn(School school, long at) {}
    /**
     * A decoded QUEST_V4 tag: stage in 0..12, the deck definition and a required count above zero.
     */
    public record ActiveQuest(int stage, MentorQuestDeck.Definition definition, int count) {}
    private MentorEngine() {}
}
