/*
 * Runs per-player horde trials: a start call records an ActiveTrial keyed by player UUID in a
 * shared concurrent map, plays a horn, shows a title and spawns the first wave around the player's
 * block position. The server tick then drives every session in turn: it draws the particle ring,
 * counts ticks the player spends outside the arena, pulls escaped mobs back inside, prunes dead
 * mob UUIDs and, once a spawned wave is empty, either waits 80 ticks for the next wave or ends the
 * trial. A mentor-quest victory adds a cleared tag to the player that hasClearedHorde reads, while
 * a scroll victory drops rewards at the arena center. Disconnect, death, 200 ticks outside or
 * cancelTrial remove the session and discard the tracked mobs, and onEntityDeath removes killed
 * mobs by parsing the owner UUID out of their tag.
 */
package dev.evvaza.gameplay;

import dev.evvaza.content.ElementalGear;
import dev.evvaza.magic.School;
import dev.evvaza.magic.WovenFragmentData;
import dev.evvaza.registry.ModEnchantments;
import dev.evvaza.registry.ModItems;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Engine that orchestrates horde trials.
 * Mobs themed after a school are spawned in sequential waves inside a bounded arena,
 * with arena border particles, titles, warning sounds, a 10-second out-of-bounds limit,
 * and item rewards when a scroll-summoned horde is defeated.
 */
public final class HordeTrialEngine {

    /**
     * Tag format is "evvaza:trial_mob:<player uuid>:<school id>". onEntityDeath parses the UUID
     * back out of it, so the UUID must stay the first segment after this prefix.
     */
    private static final String TRIAL_MOB_PREFIX = "evvaza:trial_mob:";
    /**
     * Prefix of the player tag written on a mentor-trial victory; the full tag is this prefix, the
     * school id, a colon and the stage, so for stage 11 it ends in ":11". hasClearedHorde,
     * clearHordeRecord and the victory branch in tick each build the same string, so all three
     * must agree.
     */
    private static final String HORDE_CLEARED = "evvaza:horde_cleared:";
    /**
     * Horizontal arena radius in blocks: the particle ring is drawn at it, mobs beyond it are
     * pulled back, and the player gets 1.5 extra blocks before counting as outside.
     */
    private static final double ARENA_RADIUS = 24.0;

    /** Active trial sessions mapping player UUIDs to their session state. */
    private static final Map<UUID, ActiveTrial> SESSIONS = new ConcurrentHashMap<>();

    /**
     * Static-only holder; it is never instantiated.
     */
    private HordeTrialEngine() {}

    public static void onServerStopped() {
        // Only the in-memory sessions are dropped; mobs already spawned are not discarded here,
        // and cleared tags on players are untouched.
        SESSIONS.clear();
    }

    public static void onPlayerDisconnect(ServerPlayer player) {
        // A null reason makes cancelTrial skip the chat message while still removing the session
        // and discarding the mobs in the arena level.
        cancelTrial(player, null); // Silently cancel/cleanup on disconnect
    }

    public static boolean isHordeStage(int stage) {
        // Stages 5 and 11 are the horde stages; handlePlayerTrigger tests the same two numbers
        // directly, and startTrial maps 5 to the three-wave tier-1 trial and any other stage to
        // five waves at tier 2.
        return stage == 5 || stage == 11;
    }

    public static boolean hasClearedHorde(ServerPlayer player, School school, int stage) {
        // A plain entity-tag lookup on the player, so the record lasts with the player's tags
        // until clearHordeRecord removes it.
        return player.entityTags().contains(HORDE_CLEARED + school.id() + ":" + stage);
    }

    public static void clearHordeRecord(ServerPlayer player, School school, int stage) {
        player.removeTag(HORDE_CLEARED + school.id() + ":" + stage);
    }

    public static boolean isTrialActive(ServerPlayer player) {
        // A session exists from a successful start call until victory or any cancel path removes
        // it.
        return SESSIONS.containsKey(player.getUUID());
    }

    public static ActiveTrial activeTrial(ServerPlayer player) {
        // Returns null when the player has no session, so callers must check.
        return SESSIONS.get(player.getUUID());
    }

    // ── Initiation commands ───────────────────────────────────────────────

    /**
     * Triggers the active horde trial based on the player's current quest, checking night time.
     */
    public static void handlePlayerTrigger(ServerPlayer player) {
        // The client's reported locale picks the language: any code starting with "es" selects the
        // Spanish strings, everything else gets English.
        boolean es = player.clientInformation().language().startsWith("es");
        if (isTrialActive(player)) {
            player.sendSystemMessage(Component.literal(es ? "Ya tienes una prueba de horda activa." : "You already have an active horde trial.").withStyle(ChatFormatting.RED));
            return;
        }

        School targetSchool = null;
        int targetStage = -1;
        // Schools are scanned in enum order and the first whose active quest is a horde stage (5,
        // 11 or HORDE mode) and not yet cleared wins; later qualifying schools wait for another
        // trigger.
        for (School school : School.values()) {
            MentorEngine.ActiveQuest q = MentorEngine.activeQuest(player, school);
            if (q != null && (q.stage() == 5 || q.stage() == 11 || q.definition().mode() == MentorQuestDeck.Mode.HORDE)) {
                if (!hasClearedHorde(player, school, q.stage())) {
                    targetSchool = school;
                    targetStage = q.stage();
                    break;
                }
            }
        }

        if (targetSchool == null) {
            player.sendSystemMessage(Component.literal(es ? "No tienes ninguna prueba de horda pendiente. Habla con tu Mentor." : "You do not have any pending horde trials. Speak with a mentor.").withStyle(ChatFormatting.GRAY));
            return;
        }

        // Check if it's night
        ServerLevel level = player.level();
        long time = level.getOverworldClockTime();
        // floorMod keeps the time of day in 0..23999 even for a negative clock value; for example
        // 36000 becomes 12000, which is below 12500 and so counts as day.
        long dayTime = Math.floorMod(time, 24000L);
        // Night spans 12500 to 23500 inclusive; the Nether, the End and any dimension without
        // skylight always pass, since they have no day cycle to test.
        boolean isNight = (dayTime >= 12500 && dayTime <= 23500)
                || level.dimension() == Level.NETHER
                || level.dimension() == Level.END
                || !level.dimensionType().hasSkyLight();

        if (!isNight) {
            player.sendSystemMessage(Component.literal(es ? "Las pruebas de horda solo pueden invocarse durante la noche." : "Horde trials can only be summoned under the shroud of night.").withStyle(ChatFormatting.RED));
            return;
        }

        // startTrial repeats the active-session check, so night and quest state are enforced only
        // on this path.
        startTrial(player, targetSchool, targetStage);
    }

    /**
     * Starts a five-wave horde summoned by a scroll.
     * Skips the night check and spawns wave 1 of the corresponding school's horde.
     */
    public static boolean startScrollTrial(ServerPlayer player, School school) {
        boolean es = player.clientInformation().language().startsWith("es");
        // Scroll and quest trials share the one-session-per-player map, so a running trial of
        // either kind blocks the other; false tells the caller nothing was started.
        if (SESSIONS.containsKey(player.getUUID())) {
            player.sendSystemMessage(Component.literal(es ? "Ya tienes una prueba de horda activa." : "You already have an active horde trial.").withStyle(ChatFormatting.RED));
            return false;
        }

        // Scroll trials are fixed at five waves and tier 2, the same shape as a stage-11 quest,
        // whatever the player's quest state.
        int totalWaves = 5;
        int tier = 2;
        BlockPos center = player.blockPosition();
        // Stage -1 marks no quest stage; with fromScroll true the victory branch in tick drops
        // rewards instead of writing a cleared tag, so this stage never reaches a tag.
        ActiveTrial trial = new ActiveTrial(
                player.getUUID(),
                school,
                -1, // Scroll is custom stage
                tier,
                center,
                player.level().dimension(),
                1,
                totalWaves,
                player.level().getGameTime(),
                true // Flag: triggered via scroll
        );
        SESSIONS.put(player.getUUID(), trial);

        // A null player argument broadcasts the horn to everyone nearby, the summoner included.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.RAID_HORN, SoundSource.PLAYERS, 1.0f, 1.0f);
        
        String title = es ? "Horda de " + school.displayName() : "Horde of " + school.displayName();
        String subtitle = es ? "Ola 1/5 (Invocación de Pergamino)" : "Wave 1/5 (Scroll Summoned)";
        showTitle(player, title, subtitle);
        player.sendSystemMessage(Component.literal(es ? "¡El pergamino se ha consumido! La Horda de " + school.displayName() + " desciende sobre ti." : "The scroll has been consumed! The " + school.displayName() + " Horde descends upon you.").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        // Wave 1 spawns at once in the player's current level, which is also the level recorded as
        // the arena's dimension.
        spawnWave(player.level(), player, trial);
        return true;
    }

    public static boolean startTrial(ServerPlayer player, School school, int stage) {
        boolean es = player.clientInformation().language().startsWith("es");
        if (SESSIONS.containsKey(player.getUUID())) {
            player.sendSystemMessage(Component.literal(es ? "Ya tienes una prueba de horda activa." : "You already have an active horde trial.").withStyle(ChatFormatting.RED));
            return false;
        }

        // Stage 5 gives three waves of ten mobs at tier 1; any other stage, normally 11, gives
        // five waves of twenty at tier 2.
        int totalWaves = (stage == 5) ? 3 : 5;
        int tier = (stage == 5) ? 1 : 2; // Stage 5 = Tier 1, otherwise Tier 2

        // The arena center is the player's block position at start and never moves afterwards.
        BlockPos center = player.blockPosition();
        ActiveTrial trial = new ActiveTrial(
                player.getUUID(),
                school,
                stage,
                tier,
                center,
                player.level().dimension(),
                1,
                totalWaves,
                player.level().getGameTime()
        );
        // The session is registered before spawning so tick and onEntityDeath can find it as soon
        // as the mobs exist.
        SESSIONS.put(player.getUUID(), trial);

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.RAID_HORN, SoundSource.PLAYERS, 1.0f, 1.0f);
        
        String title = es ? "Prueba de " + school.displayName() : "Trial of " + school.displayName();
        String subtitle = es ? "Ola 1/" + totalWaves + (tier == 1 ? " (Superar)" : " (Dominar)") : "Wave 1/" + totalWaves + (tier == 1 ? " (Surpass)" : " (Master)");
        showTitle(player, title, subtitle);
        player.sendSystemMessage(Component.literal(es ? "¡La horda elemental de " + school.displayName() + " se aproxima! Mantente dentro del círculo delimitado." : "The elemental horde of " + school.displayName() + " approaches! Remain within the bounded arena.").withStyle(ChatFormatting.GOLD));

        // Wave 1 immediate spawn
        spawnWave(player.level(), player, trial);
        return true;
    }

    public static void cancelTrial(ServerPlayer player, String reason) {
        // Removing the session first means later ticks and onEntityDeath no longer see this trial,
        // whatever the mob cleanup finds.
        ActiveTrial trial = SESSIONS.remove(player.getUUID());
        if (trial != null) {
            // Clean up mobs
            if (player.level() instanceof ServerLevel sl) {
                // Only the arena's level is searched, since every trial mob is spawned there.
                cleanupMobs(sl.getServer().getLevel(trial.dimension), trial);
            } else {
                // Otherwise clean up across all levels
                for (ServerLevel lvl : player.level().getServer().getAllLevels()) {
                    cleanupMobs(lvl, trial);
                }
            }
            // A null or empty reason cancels silently, as on disconnect.
            if (reason != null && !reason.isEmpty()) {
                boolean es = player.clientInformation().language().startsWith("es");
                player.sendSystemMessage(Component.literal((es ? "Prueba cancelada: " : "Trial cancelled: ") + reason).withStyle(ChatFormatting.RED));
            }
        }
    }

    /**
     * Used from tick when the player is offline or dead; no message is sent because there may be
     * no player to receive it, and every level is scanned for the tracked mobs.
     */
    private static void cancelTrialForDisconnectedOrDead(MinecraftServer server, ActiveTrial trial) {
        SESSIONS.remove(trial.playerId);
        for (ServerLevel level : server.getAllLevels()) {
            cleanupMobs(level, trial);
        }
    }

    /**
     * Must be called once per server tick; all timing here counts ticks at 20 per second, such as
     * the 200-tick out-of-bounds limit and the 80-tick pause between waves.
     */
    public static void tick(MinecraftServer server) {
        if (SESSIONS.isEmpty()) return;

        // Iterates a copy because the cancel and victory paths remove entries from SESSIONS inside
        // the loop.
        for (ActiveTrial trial : List.copyOf(SESSIONS.values())) {
            ServerPlayer player = server.getPlayerList().getPlayer(trial.playerId);
            if (player == null || !player.isAlive()) {
                // Clean up if player disconnected or is dead
                cancelTrialForDisconnectedOrDead(server, trial);
                continue;
            }

            ServerLevel playerLevel = player.level();
            ServerLevel arenaLevel = server.getLevel(trial.dimension);
            boolean es = player.clientInformation().language().startsWith("es");

            // 1. Visual particle boundaries
            renderArenaBoundary(arenaLevel, trial);

            // 2. Check if player is inside the arena (radius + 1.5 grace margin); another level
            // counts as outside
            Vec3 centerVec = Vec3.atCenterOf(trial.center);
            // Distance is measured to a point at the player's own height, so only horizontal
            // distance counts; outside means beyond 25.5 blocks, a squared distance over 650.25.
            double distSqr = player.position().distanceToSqr(centerVec.x, player.getY(), centerVec.z);
            if (playerLevel != arenaLevel || distSqr > (ARENA_RADIUS + 1.5) * (ARENA_RADIUS + 1.5)) {
                trial.outsideTicks++;
                // Fires once per second outside: at 20 ticks the warning shows 9s, at 180 ticks
                // 1s, and at 200 ticks Math.max holds it at 1s just before the cancel below runs
                // on the same tick.
                if (trial.outsideTicks % 20 == 0) {
                    int secondsRemaining = Math.max(1, 10 - (trial.outsideTicks / 20));
                    String warningMsg = es
                            ? "⚠ ¡Fuera del área de prueba! Vuelve en " + secondsRemaining + "s"
                            : "⚠ Outside trial area! Return in " + secondsRemaining + "s";
                    player.sendOverlayMessage(Component.literal(warningMsg).withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
                    
                    // Warning note chime
                    playerLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.NOTE_BLOCK_BASS, SoundSource.PLAYERS, 1.0f, 0.6f);
                }

                if (trial.outsideTicks >= 200) {
                    // Cancel after 10 seconds (200 ticks) out of bounds
                    String reason = es ? "Permaneciste fuera del área de prueba por más de 10 segundos." : "Stayed outside the trial area for more than 10 seconds.";
                    // cancelTrial removes the session, so continue skips every remaining step for
                    // this trial.
                    cancelTrial(player, reason);
                    continue;
                }
            } else {
                // Any return resets the counter fully, so the ten seconds restart on the next exit
                // rather than adding up across exits.
                if (trial.outsideTicks > 0) {
                    trial.outsideTicks = 0;
                    player.sendOverlayMessage(Component.literal(es ? "✓ Has vuelto al área de la prueba" : "✓ Returned to trial area").withStyle(ChatFormatting.GREEN));
                }
            }

            // 3. Bounds-check spawned horde mobs (prevent leaving or running off)
            for (UUID mobId : trial.mobUuids) {
                // Mobs are looked up in the arena level only; during a wave pause the set is
                // already empty, so nothing is pulled back.
                Entity ent = arenaLevel.getEntity(mobId);
                if (ent instanceof Mob mob && mob.isAlive()) {
                    double mDistSqr = mob.position().distanceToSqr(centerVec.x, mob.getY(), centerVec.z);
                    // Mobs get no grace margin: any mob more than 24 blocks out horizontally is
                    // moved.
                    if (mDistSqr > ARENA_RADIUS * ARENA_RADIUS) {
                        // Pull mob back 2.5 blocks inside the boundary and push it toward the center
                        Vec3 direction = centerVec.subtract(mob.position()).normalize();
                        // direction points from the mob toward the center, so subtracting it lands
                        // the mob on its own side of the center; a mob 30 blocks due east at the
                        // center's height gets direction (-1, 0, 0) and lands 21.5 blocks east.
                        // direction is normalized in 3D, so a height difference shortens the
                        // horizontal offset.
                        double tx = centerVec.x - direction.x * (ARENA_RADIUS - 2.5);
                        double tz = centerVec.z - direction.z * (ARENA_RADIUS - 2.5);
                        // Y is taken from the heightmap in the column the mob lands in, so it
                        // lands on the top motion-blocking surface.
                        int ty = arenaLevel.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(tx), (int) Math.floor(tz));
                        mob.teleportTo(tx, ty, tz);
                        // A small horizontal push toward the center with a 0.1 upward nudge, and
                        // the target is reset to the player so the mob heads back in.
                        mob.setDeltaMovement(direction.x * 0.4, 0.1, direction.z * 0.4);
                        mob.setTarget(player);
                    }
                }
            }

            // 4. Handle wave progression / spawn delays
            if (trial.nextWaveDelay > 0) {
                trial.nextWaveDelay--;
                if (trial.nextWaveDelay == 0) {
                    // The wave number advances only here, right before spawnWave reads it to
                    // choose the elite.
                    trial.currentWave++;
                    String waveTitle = es ? "Ola " + trial.currentWave + "/" + trial.totalWaves : "Wave " + trial.currentWave + "/" + trial.totalWaves;
                    String waveSub = es ? "¡Nuevos enemigos!" : "Incoming wave!";
                    showTitle(player, waveTitle, waveSub);
                    playerLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.RAID_HORN, SoundSource.PLAYERS, 0.8f, 1.2f);
                    spawnWave(arenaLevel, player, trial);
                }
                continue;
            }

            // Check mob status in the arena's level
            trial.mobUuids.removeIf(uuid -> {
                Entity e = arenaLevel.getEntity(uuid);
                return e == null || !e.isAlive();
            });

            // If current wave is cleared
            if (trial.mobUuids.isEmpty() && trial.waveSpawned) {
                // currentWave counts from 1, so after wave 3 of a three-wave trial the test 3 >= 3
                // ends the trial.
                if (trial.currentWave >= trial.totalWaves) {
                    // ALL HORDE WAVES CLEARED!
                    SESSIONS.remove(trial.playerId);
                    
                    playerLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.PLAYERS, 1.0f, 1.0f);

                    // Scroll trials pay out at once at the arena center; quest trials instead add
                    // the cleared tag that hasClearedHorde reads and leave the reward to the
                    // mentor.
                    if (trial.fromScroll) {
                        // SCROLL TRIAL VICTORY! Drop spectacular trophy rewards
                        String victoryTitle = es ? "¡Horda Conquistada!" : "Horde Conquered!";
                        String victorySub = es ? "Has reclamado los tesoros de " + trial.school.displayName() : "You have claimed the spoils of " + trial.school.displayName();
                        showTitle(player, victoryTitle, victorySub);
                        player.sendSystemMessage(Component.literal(es
                                ? "¡Victoria colosal! La Horda de " + trial.school.displayName() + " ha sido vencida y sus tesoros liberados."
                                : "Colossal victory! The " + trial.school.displayName() + " Horde has fallen and its spoils released.").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
                        
                        // Rewards drop at the arena center in the arena level, even if the player
                        // stands elsewhere inside the grace margin.
                        distributeScrollHordeRewards(arenaLevel, player, trial.school, trial.center);
                    } else {
                        // Standard mentor-assigned quest victory
                        player.addTag(HORDE_CLEARED + trial.school.id() + ":" + trial.stage);
                        
                        String victoryTitle = es ? "¡Prueba Superada!" : "Trial Conquered!";
                        String victorySub = es ? "Has demostrado tu dominio sobre " + trial.school.displayName() : "You have proven your mastery of " + trial.school.displayName();
                        showTitle(player, victoryTitle, victorySub);
                        
                        String victoryText = es
                                ? "¡Has vencido a la Horda Elemental de " + trial.school.displayName() + "! Vuelve con tu Mentor para recibir tu recompensa."
                                : "You have defeated the Elemental Horde of " + trial.school.displayName() + "! Return to your mentor for your reward.";
                        player.sendSystemMessage(Component.literal(victoryText).withStyle(ChatFormatting.GREEN));
                    }
                } else {
                    // Advance to next wave timer
                    trial.waveSpawned = false;
                    // waveSpawned stays false until spawnWave sets it again, and the following
                    // ticks count nextWaveDelay down instead of testing for a clear.
                    trial.nextWaveDelay = 80; // 4 second delay
                    // currentWave still holds the wave just finished, so the message names it; it
                    // is incremented only when the pause ends.
                    player.sendOverlayMessage(Component.literal(es ? "¡Ola " + trial.currentWave + " superada! Siguiente ola en breve..." : "Wave " + trial.currentWave + " cleared! Next wave incoming..."));
                    playerLevel.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ARROW_HIT_PLAYER, SoundSource.PLAYERS, 1.0f, 1.2f);
                }
            }
        }
    }

    /**
     * Particles go to the arena's level, around the trial center.
     */
    private static void renderArenaBoundary(ServerLevel level, ActiveTrial trial) {
        // Runs every 4 ticks
        if (level.getGameTime() % 4 != 0) return;

        // WATER and the schools in the last case use the school's own particle; the other six map
        // to fixed vanilla particles. The switch has no default, so a new School constant needs a
        // case here.
        ParticleOptions particle = switch (trial.school) {
            case FIRE -> ParticleTypes.FLAME;
            case WATER -> trial.school.particle();
            case ICE -> ParticleTypes.SNOWFLAKE;
            case LIGHTNING -> ParticleTypes.ELECTRIC_SPARK;
            case AIR -> ParticleTypes.CLOUD;
            case SOUL -> ParticleTypes.SOUL_FIRE_FLAME;
            case ENDER -> ParticleTypes.PORTAL;
            case EARTH, SHADOW, NATURE, LIGHT, CRYSTAL -> trial.school.particle();
        };

        // 36 points place one every 10 degrees, about 4.2 blocks apart on a ring of radius 24.
        int points = 36;
        // The 0.5 offsets center the ring on the block, matching Vec3.atCenterOf used for the
        // distance checks in tick.
        double cx = trial.center.getX() + 0.5;
        double cz = trial.center.getZ() + 0.5;

        for (int i = 0; i < points; i++) {
            double angle = (i * Math.PI * 2) / points;
            double px = cx + Math.cos(angle) * ARENA_RADIUS;
            double pz = cz + Math.sin(angle) * ARENA_RADIUS;
            // Each point sits on the top motion-blocking surface of its column, so the ring
            // follows the terrain.
            int py = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(px), (int) Math.floor(pz));
            
            // One particle per point, spread mostly upward (0.2) so each marker reads as a short
            // column.
            level.sendParticles(particle, px, py + 0.2, pz, 1, 0.05, 0.2, 0.05, 0.01);
        }
    }

    /**
     * Fills trial.mobUuids with the current wave: 10 mobs at tier 1 or 20 at tier 2, one of which
     * is an elite on waves 2 and 3 at tier 1 or waves 2 to 5 at tier 2, with a different tag per
     * wave. Only mobs actually added to the level are tracked.
     */
    private static void spawnWave(ServerLevel level, ServerPlayer player, ActiveTrial trial) {
        // Clearing first keeps the set to this wave alone; anything left from an earlier wave is
        // no longer tracked.
        trial.mobUuids.clear();
        int wave = trial.currentWave;

        int mobCount = (trial.tier == 1) ? 10 : 20;
        int eliteCount = 0;
        String eliteTag = null;

        if (trial.tier == 1) {
            if (wave == 2) {
                eliteCount = 1;
                eliteTag = "evvaza:elite";
            } else if (wave == 3) {
                eliteCount = 1;
                eliteTag = "evvaza:champion";
            }
        } else {
            if (wave == 2) {
                eliteCount = 1;
                eliteTag = "evvaza:elite";
            } else if (wave == 3) {
                eliteCount = 1;
                eliteTag = "evvaza:champion";
            } else if (wave == 4) {
                eliteCount = 1;
                eliteTag = "evvaza:arcane";
            } else if (wave == 5) {
                eliteCount = 1;
                eliteTag = "evvaza:mythic";
            }
        }

        // Regulars plus the elite keep the total at mobCount; tier 2 wave 4 gives 19 regulars and
        // one arcane elite, and wave 1 gives 20 regulars. The floor of 2 applies only when
        // mobCount minus the elites falls below 2.
        int regularCount = Math.max(2, mobCount - eliteCount);

        // Themed types
        List<EntityType<? extends Mob>> themedMobs = themedTypes(trial.school);
        // Each regular's type is drawn uniformly from the school's list, so repeated types are
        // likely.
        Random rand = new Random();

        // 1. Spawn regular mobs
        for (int i = 0; i < regularCount; i++) {
            EntityType<? extends Mob> type = themedMobs.get(rand.nextInt(themedMobs.size()));
            Mob mob = spawnTrialMob(level, player, trial, type, null);
            if (mob != null) {
                trial.mobUuids.add(mob.getUUID());
            }
        }

        // 2. Spawn elite mob (if any)
        if (eliteTag != null) {
            // The elite is always the first entry of the school's list, for example a husk for
            // FIRE.
            EntityType<? extends Mob> type = themedMobs.get(0); // Use main school-themed mob as elite base
            Mob mob = spawnTrialMob(level, player, trial, type, eliteTag);
            if (mob != null) {
                trial.mobUuids.add(mob.getUUID());
            }
        }

        // Set even if some or all spawns failed; tick treats an empty set with this flag as a
        // cleared wave.
        trial.waveSpawned = true;
    }

    /**
     * Creates one mob in the ring between 12 and 20 blocks from the center, tags it with its owner
     * and school, names and colors it, upgrades it if the tag matches an elite tier, aims it at
     * the player and adds it to the level. Returns null if creation or adding fails, and the
     * caller then leaves it untracked.
     */
    private static Mob spawnTrialMob(ServerLevel level, ServerPlayer player, ActiveTrial trial,
                                     EntityType<? extends Mob> type, String tag) {
        // Find a random position 12 to 20 blocks from the center
        Random rand = new Random();
        double angle = rand.nextDouble() * Math.PI * 2.0;
        // r is uniform in [12, 20), inside the 24-block radius, so new mobs start well clear of
        // the pull-back.
        double r = 12.0 + rand.nextDouble() * 8.0;
        
        double x = trial.center.getX() + Math.cos(angle) * r;
        double z = trial.center.getZ() + Math.sin(angle) * r;
        // The height is sampled in the column the mob stands in, after the 0.5 offset added below.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x + 0.5), (int) Math.floor(z + 0.5));

        Mob mob = type.create(level, EntitySpawnReason.TRIGGERED);
        if (mob == null) return null;

        // The 0.5 offsets land the mob in the middle of the column whose height was sampled.
        mob.setPos(x + 0.5, y, z + 0.5);
        
        // Tag with trial session details so they can be tracked and cleared later
        mob.addTag(TRIAL_MOB_PREFIX + trial.playerId + ":" + trial.school.id());
        // Every trial mob gets its school as an element tag plus the elite_processed tag, elite or
        // not; the owner tag added just above is the one onEntityDeath parses.
        mob.addTag("evvaza:element:" + trial.school.id());
        mob.addTag("evvaza:elite_processed");

        EliteEngine.Tier eTier = null;
        if (tag != null) {
            mob.addTag(tag);
            // The elite tier is found by exact tag match; a tag with no matching tier is still
            // added, but the mob stays a plain themed mob with no prefix.
            for (EliteEngine.Tier t : EliteEngine.Tier.values()) {
                if (t.tag.equals(tag)) {
                    eTier = t;
                    break;
                }
            }
        }

        // Customize name for clear visual identification
        String baseName = mob.getName().getString();
        String prefix = (eTier != null) ? (eTier.label + " ") : "";
        // The name reads prefix, school display name, then the vanilla name; the mask keeps only
        // the 24 RGB bits of the school color, dropping any alpha byte.
        mob.setCustomName(Component.literal(prefix + trial.school.displayName() + " " + baseName)
                .withStyle(Style.EMPTY.withColor(trial.school.color() & 0xFFFFFF)));
        mob.setCustomNameVisible(true);

        // Apply Elite Stats and Gear if it's a special tier
        if (eTier != null) {
            // Stats and gear are applied before the mob is added to the level.
            EliteEngine.applyTierStatsAndGear(mob, trial.school, eTier);
        }

        // Target active player
        mob.setTarget(player);
        // Because the mob never despawns, a wave ends only when its mobs are killed, discarded or
        // no longer found.
        mob.setPersistenceRequired(); // Never despawns

        // If the level refuses the entity, null is returned and the mob is neither tracked nor
        // counted toward the wave.
        if (level.addFreshEntity(mob)) {
            return mob;
        }
        return null;
    }

    /**
     * Each school maps to three or four mob types, and the first entry doubles as the elite base
     * in spawnWave. The switch has no default, so a new School constant needs a list here.
     */
    private static List<EntityType<? extends Mob>> themedTypes(School school) {
        return switch (school) {
            case FIRE -> List.of(EntityTypes.HUSK, EntityTypes.BLAZE, EntityTypes.MAGMA_CUBE, EntityTypes.ZOMBIFIED_PIGLIN);
            case ICE -> List.of(EntityTypes.STRAY, EntityTypes.DROWNED, EntityTypes.SKELETON, EntityTypes.ZOMBIE);
            case AIR -> List.of(EntityTypes.BREEZE, EntityTypes.PHANTOM, EntityTypes.CREEPER, EntityTypes.SPIDER);
            case LIGHTNING -> List.of(EntityTypes.CREEPER, EntityTypes.WITCH, EntityTypes.SKELETON, EntityTypes.ZOMBIE);
            case SOUL -> List.of(EntityTypes.WITHER_SKELETON, EntityTypes.ZOMBIFIED_PIGLIN, EntityTypes.PHANTOM, EntityTypes.SKELETON);
            case ENDER -> List.of(EntityTypes.ENDERMAN, EntityTypes.SHULKER, EntityTypes.ENDERMITE, EntityTypes.PHANTOM);
            case WATER -> List.of(EntityTypes.DROWNED, EntityTypes.ZOMBIE, EntityTypes.SKELETON);
            case EARTH -> List.of(EntityTypes.HUSK, EntityTypes.ZOMBIE, EntityTypes.SKELETON, EntityTypes.CREEPER);
            case SHADOW -> List.of(EntityTypes.SKELETON, EntityTypes.SPIDER, EntityTypes.CAVE_SPIDER);
            case NATURE -> List.of(EntityTypes.BOGGED, EntityTypes.SPIDER, EntityTypes.ZOMBIE);
            case LIGHT -> List.of(EntityTypes.ZOMBIE, EntityTypes.SKELETON, EntityTypes.HUSK);
            case CRYSTAL -> List.of(EntityTypes.SKELETON, EntityTypes.CAVE_SPIDER, EntityTypes.ZOMBIE, EntityTypes.BREEZE);
        };
    }

    /**
     * Called when a living entity dies; removes a killed trial mob from its session.
     */
    public static void onEntityDeath(LivingEntity entity, DamageSource source) {
        // The break means only the first tag with the prefix is read. The segment before the next
        // colon is the player UUID, which has dashes but no colons; an unparsable UUID is ignored,
        // and a mob whose session is gone is skipped.
        for (String tag : entity.entityTags()) {
            if (tag.startsWith(TRIAL_MOB_PREFIX)) {
                // Parse "evvaza:trial_mob:<uuid>:<school_id>"
                String remainder = tag.substring(TRIAL_MOB_PREFIX.length());
                String[] split = remainder.split(":");
                if (split.length >= 1) {
                    try {
                        UUID pId = UUID.fromString(split[0]);
                        ActiveTrial trial = SESSIONS.get(pId);
                        if (trial != null) {
                            // tick's removeIf would drop the mob once it is gone anyway; removing
                            // it here keeps the set current from the moment of death.
                            trial.mobUuids.remove(entity.getUUID());
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                break;
            }
        }
    }

    /**
     * Discards only the tracked mobs found in this level and drops them from the set, so the
     * others are still found in their own level.
     */
    private static void cleanupMobs(ServerLevel level, ActiveTrial trial) {
        // Removing from the set while iterating it works because mobUuids is a ConcurrentHashMap
        // key set, whose iterator tolerates concurrent changes.
        for (UUID id : trial.mobUuids) {
            Entity ent = level.getEntity(id);
            if (ent != null) {
                ent.discard();
                trial.mobUuids.remove(id);
            }
        }
    }

    private static void showTitle(ServerPlayer player, String title, String subtitle) {
        // Timing is fade-in 10, stay 50 and fade-out 20 ticks, four seconds in all; it is sent
        // before the text so the new title uses it.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 20));
        player.connection.send(new ClientboundSetTitleTextPacket(Component.literal(title).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(subtitle).withStyle(ChatFormatting.YELLOW)));
    }

    // ── Victory Rewards ─────────────────────────────────────────────────────

    private static void dropItem(ServerLevel level, BlockPos center, ItemStack stack) {
        // Empty stacks are skipped. Every drop lands at the same spot, centered in the arena's
        // block column one block above the center, with the default pickup delay.
        if (stack.isEmpty()) return;
        ItemEntity item = new ItemEntity(
                level, center.getX() + 0.5, center.getY() + 1.0, center.getZ() + 0.5, stack
        );
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    /**
     * Each call drops a totem, 24 to 32 emeralds (24 + nextInt(9)) and a 500-point experience orb,
     * then school-specific loot, then a 35% chance of an enchanted book, and ends with totem and
     * firework particles at the center. All rolls use the level's random source.
     */
    private static void distributeScrollHordeRewards(ServerLevel level, ServerPlayer player, School school, BlockPos center) {
        // Always drop a totem of undying for surviving the horde summons!
        dropItem(level, center, new ItemStack(Items.TOTEM_OF_UNDYING, 1));

        // Base resources
        dropItem(level, center, new ItemStack(Items.EMERALD, 24 + level.getRandom().nextInt(9)));
        level.addFreshEntity(new ExperienceOrb(
                level, center.getX() + 0.5, center.getY() + 1.0, center.getZ() + 0.5, 500
        ));

        switch (school) {
            case FIRE -> {
                dropItem(level, center, new ItemStack(Items.NETHERITE_SCRAP, 1));
                dropItem(level, center, new ItemStack(Items.BLAZE_ROD, 4 + level.getRandom().nextInt(5)));
                dropItem(level, center, new ItemStack(Items.MAGMA_CREAM, 4 + level.getRandom().nextInt(5)));
                rollGearDrop(level, center, List.of("emberblade", "ember_chestplate", "flame_charm", "phoenix_tonic"));
            }
            case ICE -> {
                dropItem(level, center, new ItemStack(Items.BLUE_ICE, 16));
                dropItem(level, center, new ItemStack(Items.NAUTILUS_SHELL, 1 + level.getRandom().nextInt(2)));
                if (level.getRandom().nextFloat() < 0.15f) dropItem(level, center, new ItemStack(Items.HEART_OF_THE_SEA, 1));
                rollGearDrop(level, center, List.of("frostfang", "deepwalker_boots", "ocean_charm", "feather_tonic"));
            }
            case AIR -> {
                dropItem(level, center, new ItemStack(Items.BREEZE_ROD, 4 + level.getRandom().nextInt(5)));
                dropItem(level, center, new ItemStack(Items.WIND_CHARGE, 16 + level.getRandom().nextInt(17)));
                dropItem(level, center, new ItemStack(Items.OMINOUS_TRIAL_KEY, 1 + level.getRandom().nextInt(2)));
                rollGearDrop(level, center, List.of("gale_bow", "gale_pike", "feather_boots", "rabbit_charm"));
            }
            case LIGHTNING -> {
                dropItem(level, center, new ItemStack(Items.AMETHYST_BLOCK, 2 + level.getRandom().nextInt(3)));
                dropItem(level, center, new ItemStack(Items.RAW_COPPER_BLOCK, 4 + level.getRandom().nextInt(5)));
                dropItem(level, center, new ItemStack(Items.LIGHTNING_ROD.weathering().unaffected(), 1));
                rollGearDrop(level, center, List.of("storm_crossbow", "storm_crown", "ender_edge", "magnet_charm", "storm_tonic"));
            }
            case SOUL -> {
                dropItem(level, center, new ItemStack(Items.WITHER_SKELETON_SKULL, 1));
                dropItem(level, center, new ItemStack(Items.ECHO_SHARD, 2 + level.getRandom().nextInt(3)));
                dropItem(level, center, new ItemStack(Items.SCULK_CATALYST, 1));
                // For SOUL the 15% warden plate replaces the gear roll, so the total gear chance
                // is 15% plus 85% of the roll's own 50%.
                if (level.getRandom().nextFloat() < 0.15f) {
                    dropItem(level, center, new ItemStack(ModItems.get("warden_plate"), 1));
                } else {
                    rollGearDrop(level, center, List.of("vampire_blade", "executioner_axe", "soul_charm", "berserker_brew"));
                }
            }
            case ENDER -> {
                dropItem(level, center, new ItemStack(Items.SHULKER_SHELL, 2 + level.getRandom().nextInt(3)));
                dropItem(level, center, new ItemStack(Items.ENDER_PEARL, 16));
                dropItem(level, center, new ItemStack(Items.CHORUS_FRUIT, 12 + level.getRandom().nextInt(9)));
                rollGearDrop(level, center, List.of("ender_pick", "ender_charm", "moonstride_leggings"));
            }
            // Schools without their own case, such as WATER and EARTH, get 16 of the school's
            // reagent, WovenFragmentData.stack(school, 3) and a gear roll between the school charm
            // and its elemental gear piece.
            default -> {
                dropItem(level, center, new ItemStack(school.reagent(), 16));
                dropItem(level, center, WovenFragmentData.stack(school, 3));
                rollGearDrop(level, center, List.of(school.id() + "_charm", ElementalGear.forSchool(school).id()));
                // WATER alone has an extra 15% chance at the trident, rolled separately from the
                // gear roll.
                if (school == School.WATER && level.getRandom().nextFloat() < 0.15f) {
                    dropItem(level, center, new ItemStack(ModItems.get("tempest_trident")));
                }
            }
        }

        // A 35% chance of one book, split evenly between arcane_reservoir at level 1 and
        // spellbound at level 1 to 3.
        if (level.getRandom().nextFloat() < 0.35f) {
            if (level.getRandom().nextBoolean()) {
                dropItem(level, center, ModEnchantments.enchantedBook(level, "arcane_reservoir", 1));
            } else {
                int lvl = 1 + level.getRandom().nextInt(3);
                dropItem(level, center, ModEnchantments.enchantedBook(level, "spellbound", lvl));
            }
        }

        // Particles are visual only and are sent at the center wherever the player stands.
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, center.getX() + 0.5, center.getY() + 1.5, center.getZ() + 0.5, 60, 0.8, 0.8, 0.8, 0.3);
        level.sendParticles(ParticleTypes.FIREWORK, center.getX() + 0.5, center.getY() + 1.5, center.getZ() + 0.5, 40, 0.5, 0.5, 0.5, 0.2);
    }

    private static void rollGearDrop(ServerLevel level, BlockPos center, List<String> items) {
        // A 50% chance gates one uniformly chosen id, so in a four-entry list each item has a
        // 12.5% chance. An id that resolves to null or air drops nothing.
        if (level.getRandom().nextFloat() < 0.5f && !items.isEmpty()) {
            String itemId = items.get(level.getRandom().nextInt(items.size()));
            Item item = ModItems.get(itemId);
            if (item != null && item != Items.AIR) {
                dropItem(level, center, new ItemStack(item, 1));
            }
        }
    }

    /**
     * Represents an active horde trial session in progress.
     */
    public static class ActiveTrial {
        /**
         * Owner of the session and its key in SESSIONS; also embedded in each mob's owner tag.
         */
        public final UUID playerId;
        public final School school;
        /**
         * Quest stage, or -1 for scroll trials; only quest trials use it to build the cleared tag.
         */
        public final int stage;
        /**
         * Scroll trials also use tier 2. Tier sets ten or twenty mobs per wave and which waves get
         * an elite.
         */
        public final int tier; // 1 for stage 5 trials, 2 otherwise
        /**
         * Fixed arena center; distances and the ring use its block center.
         */
        public final BlockPos center;
        /** The level of the arena: its mobs, waves and rewards stay there wherever the player goes. */
        public final ResourceKey<Level> dimension;
        /**
         * 1-based number of the wave in play; advanced only when nextWaveDelay reaches zero.
         */
        public int currentWave;
        public final int totalWaves;
        /**
         * Game time of the start level when the trial began.
         */
        public final long startTime;
        public final boolean fromScroll; // Flag: true if summoned by a scroll
        /**
         * UUIDs of the current wave's live mobs. It empties as they die or are pruned, and an
         * empty set with waveSpawned true means the wave is cleared. It is concurrent so
         * onEntityDeath, removeIf and cleanupMobs can remove entries while it is iterated.
         */
        public final Set<UUID> mobUuids = ConcurrentHashMap.newKeySet();
        /**
         * False between waves so an empty set before spawning is not read as a cleared wave.
         */
        public boolean waveSpawned = false;
        /**
         * Ticks left in the pause before the next wave; 0 means no pause is running.
         */
        public int nextWaveDelay = 0;
        /**
         * Consecutive ticks the player has spent outside; reset to 0 on return, and the trial
         * cancels at 200.
         */
        public int outsideTicks = 0;

        /**
         * Full constructor; fromScroll decides whether victory drops rewards or writes the cleared
         * tag.
         */
        public ActiveTrial(UUID playerId, School school, int stage, int tier, BlockPos center, ResourceKey<Level> dimension,
                           int currentWave, int totalWaves, long startTime, boolean fromScroll) {
            this.playerId = playerId;
            this.school = school;
            this.stage = stage;
            this.tier = tier;
            this.center = center;
            this.dimension = dimension;
            this.currentWave = currentWave;
            this.totalWaves = totalWaves;
            this.startTime = startTime;
            this.fromScroll = fromScroll;
        }

        public ActiveTrial(UUID playerId, School school, int stage, int tier, BlockPos center, ResourceKey<Level> dimension,
                           int currentWave, int totalWaves, long startTime) {
            // Quest trials use this form, which sets fromScroll to false.
            this(playerId, school, stage, tier, center, dimension, currentWave, totalWaves, startTime, false);
        }
    }
}
