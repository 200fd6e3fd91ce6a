/*
 * Turns potions into timed coatings on gear in three stages. Right-clicking an empty or water
 * cauldron with a potion records a mix in the shared MIXED_CAULDRONS map. The server tick expires
 * mixes and writes the potion id, name and expiry into the custom data of one coatable item entity
 * lying in the cauldron. The hit and block hooks read that data back and dispatch on the stored id
 * to apply effects. Only the map is shared state; the coating lives on the item stack itself, and
 * every expiry check compares against the game time the caller passes in.
 */
package dev.evvaza.gameplay;

import dev.evvaza.registry.ModItems;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Cauldron-based potion coating system (2 min cauldron mixing, 15 min per-gear coatings).
 * <p>
 * Potions can be mixed into cauldrons to create a temporary coating that can be applied to
 * swords, axes, tools, bows, crossbows, shields, etc.
 * <p>
 * Mechanics:
 * - Pour any potion (including extended variants and Evvaza special potions) into a cauldron.
 * - The mix lasts 2 minutes (mixing particles).
 * - Drop any qualifying weapon/tool/bow/crossbow/shield into the cauldron while mixed.
 * - It receives the coating for 15 minutes (shown in tooltip).
 * - When attacking with the weapon (or blocking with the shield), the coating effect is applied.
 * - Coating effects scale with the original potion type (poison DoT, slowness, level up for
 *   "strong_" variants, etc.).
 */
public final class PotionCoatingEngine {

    /**
     * Keys inside the item's custom data tag; reads look them up by these exact strings, so
     * renaming one leaves coatings already stored on items unreadable.
     */
    public static final String COATING_ID = "evvaza_potion_coating";
    public static final String COATING_EXPIRES = "evvaza_coating_expires"; // server game time
    public static final String COATING_NAME = "evvaza_coating_name";
    public static final long DURATION_TICKS = 18000L; // 15 minutes at 20 TPS
    public static final long MIX_DURATION_TICKS = 2400L; // mixed cauldron stays active for 2 minutes

    /**
     * Identifies a mix by dimension id plus position, so the same coordinates in two dimensions
     * hold separate mixes; record equality and hashing make it usable as a map key.
     */
    public record CauldronKey(String dimension, BlockPos pos) {
    }

    /**
     * Repeats dimension and position so the tick can filter and locate a mix from the value alone;
     * expiresAt is an absolute game time, not a duration.
     */
    public record MixedCauldron(String dimension, BlockPos pos, String potionId, String displayName, long expiresAt) {
    }

    /**
     * At most one mix per cauldron, since a new pour replaces the entry; a concurrent map lets the
     * tick remove entries through its iterator while other code may add them.
     */
    private static final Map<CauldronKey, MixedCauldron> MIXED_CAULDRONS = new ConcurrentHashMap<>();

    /**
     * Mixes exist only in memory, so clearing here means a server started later in the same
     * process begins with no mixes.
     */
    public static void onServerStopped() {
        MIXED_CAULDRONS.clear();
    }

    /**
     * Right-click a water/empty cauldron with a potion while holding it to start mixing a
     * coating. The potion is consumed (glass bottle left as residue).
     */
    public static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        // Only the server-side call acts; anything else returns PASS and leaves the interaction to
        // other handlers.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        // Any other block, including lava and powder snow cauldrons, passes.
        if (!state.is(Blocks.CAULDRON) && !state.is(Blocks.WATER_CAULDRON)) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.getItemInHand(hand);
        if (!isPotionSource(held)) {
            return InteractionResult.PASS;
        }
        // For a vanilla potion with no readable potion, getPotionIdentifier falls back to
        // "minecraft:healing" rather than returning null.
        String potionId = getPotionIdentifier(held);
        if (potionId == null) {
            return InteractionResult.PASS;
        }
        String displayName = getPotionDisplayName(held);

        // Consume one potion (leave glass bottle)
        if (!player.hasInfiniteMaterials()) {
            held.shrink(1);
            if (!player.getInventory().add(new ItemStack(Items.GLASS_BOTTLE))) {
                player.drop(new ItemStack(Items.GLASS_BOTTLE), false, Prediction.SERVER_ONLY);
            }
        }

        // Register the mixed cauldron
        String dimId = serverLevel.dimension().identifier().toString();
        // immutable() is needed because a mutable position used as a map key could change after
        // insertion and break lookups.
        CauldronKey key = new CauldronKey(dimId, pos.immutable());
        // Pouring into a cauldron that already holds a mix replaces its potion and restarts the
        // timer; poured at game time 1000, the mix expires at 3400.
        MIXED_CAULDRONS.put(key, new MixedCauldron(
                dimId, pos.immutable(), potionId, displayName,
                serverLevel.getGameTime() + MIX_DURATION_TICKS
        ));

        // A null player makes the sound play for everyone nearby, the pourer included.
        serverLevel.playSound(null, pos, SoundEvents.BREWING_STAND_BREW, SoundSource.PLAYERS, 1.0F, 1.2F);
        serverLevel.playSound(null, pos, SoundEvents.BOTTLE_EMPTY, SoundSource.PLAYERS, 0.8F, 0.9F);

        serverLevel.sendParticles(ParticleTypes.SPLASH,
                pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5,
                20, 0.25, 0.25, 0.25, 0.05);
        serverLevel.sendParticles(ParticleTypes.WITCH,
                pos.getX() + 0.5, pos.getY() + 0.9, pos.getZ() + 0.5,
                12, 0.2, 0.2, 0.2, 0.02);

        serverPlayer.sendOverlayMessage(
                Component.literal("Cauldron mixed with " + displayName + " (Drop weapon/tool to coat - 2 min)")
                        .withStyle(ChatFormatting.GREEN));
        return InteractionResult.SUCCESS;
    }

    /**
     * Server tick — check items sitting inside a mixed cauldron block.
     * Apply coating when an item is dropped into the cauldron.
     */
    public static void tick(MinecraftServer server) {
        // Every level scans the whole map and skips mixes from other dimensions, so each mix is
        // handled once per tick, by its own level.
        for (ServerLevel level : server.getAllLevels()) {
            long now = level.getGameTime();
            String dim = level.dimension().identifier().toString();

            Iterator<Map.Entry<CauldronKey, MixedCauldron>> it = MIXED_CAULDRONS.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<CauldronKey, MixedCauldron> entry = it.next();
                MixedCauldron mix = entry.getValue();
                if (!mix.dimension().equals(dim)) {
                    continue;
                }
                // A mix is dropped once its time is up or once the block is no longer an empty or
                // water cauldron, for example after it was broken.
                if (now >= mix.expiresAt()
                        || (!level.getBlockState(mix.pos()).is(Blocks.CAULDRON)
                        && !level.getBlockState(mix.pos()).is(Blocks.WATER_CAULDRON))) {
                    it.remove();
                    continue;
                }

                // Cauldron mixing particles (every 3 ticks for visibility)
                if (now % 3 == 0) {
                    // Random offsets keep the particle inside the middle of the block, between
                    // +0.3 and +0.7 on each horizontal axis.
                    double px = mix.pos().getX() + 0.3 + level.getRandom().nextDouble() * 0.4;
                    double py = mix.pos().getY() + 0.4;
                    double pz = mix.pos().getZ() + 0.3 + level.getRandom().nextDouble() * 0.4;
                    level.sendParticles(ParticleTypes.WITCH, px, py, pz, 1, 0.01, 0.08, 0.01, 0.03);
                    if (now % 6 == 0) {
                        level.sendParticles(ParticleTypes.SPLASH, px, py + 0.1, pz, 1, 0.01, 0.05, 0.01, 0.02);
                    }
                }

                // Check items inside/above the cauldron
                AABB cauldronBox = new AABB(
                        mix.pos().getX() + 0.05, mix.pos().getY() + 0.05, mix.pos().getZ() + 0.05,
                        mix.pos().getX() + 0.95, mix.pos().getY() + 1.0, mix.pos().getZ() + 0.95
                );
                // Non-coatable items such as dropped food are ignored and never use up the mix.
                List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, cauldronBox,
                        e -> e.isAlive() && isCoatable(e.getItem()));
                if (!items.isEmpty()) {
                    // Only the first matching entity is coated per tick; the whole stack, whatever
                    // its count, receives the coating, and because the mix is then removed, other
                    // items in the box stay uncoated.
                    ItemEntity itemEntity = items.get(0);
                    ItemStack itemStack = itemEntity.getItem();
                    // An item that already carries a coating has it overwritten, and its 15
                    // minutes restart from now.
                    applyCoating(itemStack, mix.potionId(), mix.displayName(), now);
                    // Hands the changed stack back to the entity rather than relying on the
                    // in-place change alone.
                    itemEntity.setItem(itemStack);

                    // Apply-flourish sounds and particles
                    level.playSound(null, mix.pos(), SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 1.0F, 1.4F);
                    level.playSound(null, mix.pos(), SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.BLOCKS, 0.8F, 1.1F);
                    level.sendParticles(ParticleTypes.SPLASH,
                            mix.pos().getX() + 0.5, mix.pos().getY() + 0.8, mix.pos().getZ() + 0.5,
                            25, 0.25, 0.25, 0.25, 0.08);
                    level.sendParticles(ParticleTypes.ENCHANT,
                            mix.pos().getX() + 0.5, mix.pos().getY() + 0.9, mix.pos().getZ() + 0.5,
                            20, 0.3, 0.3, 0.3, 0.1);

                    // Consume the mixing (one-use per potion)
                    it.remove();
                }
            }
        }
    }

    /**
     * Check if an item can receive a coating (weapons, tools, bows, crossbows, shields).
     */
    public static boolean isCoatable(ItemStack stack) {
        // Empty stacks never qualify.
        if (stack.isEmpty()) {
            return false;
        }
        Item item = stack.getItem();
        // These item classes and the gale pike always qualify; anything else needs a tool or weapon
        // component, or attribute modifiers (every item has the component, mostly empty).
        if (item instanceof ShieldItem
                || item instanceof BowItem
                || item instanceof CrossbowItem
                || item instanceof TridentItem
                || item instanceof MaceItem
                || stack.is(ModItems.get("gale_pike"))) {
            return true;
        }
        // The final test admits any item whose attribute modifier list is non-empty, even one not
        // used for fighting; an item with no tool or weapon component and no modifiers is
        // rejected.
        return stack.has(DataComponents.TOOL)
                || stack.has(DataComponents.WEAPON)
                || !stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers().isEmpty();
    }

    /**
     * Check if an ItemStack is a potion (including splash / lingering and Evvaza specials).
     */
    public static boolean isPotionSource(ItemStack stack) {
        // Accepts the three vanilla potion forms and five of the mod's own brews; an empty stack
        // is rejected first.
        if (stack.isEmpty()) {
            return false;
        }
        return stack.is(Items.POTION) || stack.is(Items.SPLASH_POTION) || stack.is(Items.LINGERING_POTION)
                || stack.is(ModItems.get("berserker_brew"))
                || stack.is(ModItems.get("feather_tonic"))
                || stack.is(ModItems.get("miners_brew"))
                || stack.is(ModItems.get("phoenix_tonic"))
                || stack.is(ModItems.get("storm_tonic"));
    }

    /**
     * Extract the potion effect identifier for coating and display.
     * Examples: "minecraft:poison", "minecraft:strong_harming", "evvaza:berserker_brew"
     */
    public static String getPotionIdentifier(ItemStack potion) {
        // Mod brews are matched by item and mapped to fixed ids before any potion contents are
        // read.
        if (potion.is(ModItems.get("berserker_brew"))) {
            return "evvaza:berserker_brew";
        }
        if (potion.is(ModItems.get("feather_tonic"))) {
            return "evvaza:feather_tonic";
        }
        if (potion.is(ModItems.get("miners_brew"))) {
            return "evvaza:miners_brew";
        }
        if (potion.is(ModItems.get("phoenix_tonic"))) {
            return "evvaza:phoenix_tonic";
        }
        if (potion.is(ModItems.get("storm_tonic"))) {
            return "evvaza:storm_tonic";
        }
        // A vanilla potion with no potion in its contents, or one without a registry key, is
        // treated as healing; a water bottle, by contrast, yields its own id and falls to the
        // default effect branches.
        PotionContents contents = potion.get(DataComponents.POTION_CONTENTS);
        if (contents != null && contents.potion().isPresent()) {
            return contents.potion().get().unwrapKey()
                    .map(k -> k.identifier().toString())
                    .orElse("minecraft:healing");
        }
        return "minecraft:healing";
    }

    /**
     * Get the potion's display name (e.g., "Poison", "Strong Harming").
     */
    public static String getPotionDisplayName(ItemStack potion) {
        // Checks items in the same order as getPotionIdentifier so the name and id stay paired.
        if (potion.is(ModItems.get("berserker_brew"))) {
            return "Berserker Brew";
        }
        if (potion.is(ModItems.get("feather_tonic"))) {
            return "Feather Tonic";
        }
        if (potion.is(ModItems.get("miners_brew"))) {
            return "Miner's Brew";
        }
        if (potion.is(ModItems.get("phoenix_tonic"))) {
            return "Phoenix Tonic";
        }
        if (potion.is(ModItems.get("storm_tonic"))) {
            return "Storm Tonic";
        }
        PotionContents contents = potion.get(DataComponents.POTION_CONTENTS);
        if (contents != null && contents.potion().isPresent()) {
            // The id path becomes the name: "strong_harming" becomes "strong harming" and then
            // "Strong Harming"; with no potion at all, the item's hover name is used.
            String path = contents.potion().get().unwrapKey()
                    .map(k -> k.identifier().getPath())
                    .orElse("potion");
            return capitalize(path.replace('_', ' '));
        }
        return potion.getHoverName().getString();
    }

    /**
     * Apply a coating to an item: stores the potion ID, display name, and expiration.
     */
    public static void applyCoating(ItemStack gear, String potionId, String displayName, long currentGameTime) {
        // CustomData.update keeps any other custom keys and replaces only these three; coated at
        // game time 5000, the item's coating expires at 23000.
        CustomData.update(DataComponents.CUSTOM_DATA, gear, tag -> {
            tag.putString(COATING_ID, potionId);
            tag.putString(COATING_NAME, displayName);
            tag.putLong(COATING_EXPIRES, currentGameTime + DURATION_TICKS);
        });
    }

    /**
     * Check if an item has an active (non-expired) coating.
     */
    public static boolean hasActiveCoating(ItemStack gear, long currentGameTime) {
        // Both the id and the expiry must be present; a missing or non-long expiry reads as 0 and
        // so counts as expired for any positive game time.
        if (gear.isEmpty()) {
            return false;
        }
        CustomData data = gear.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return false;
        }
        CompoundTag tag = data.copyTag();
        if (!tag.contains(COATING_ID) || !tag.contains(COATING_EXPIRES)) {
            return false;
        }
        // Strict comparison: at the exact expiry tick the coating is already inactive.
        return tag.getLong(COATING_EXPIRES).orElse(0L) > currentGameTime;
    }

    /**
     * Get the effect ID of the active coating (e.g., "minecraft:poison", "evvaza:berserker_brew").
     */
    public static String getActiveCoating(ItemStack gear, long currentGameTime) {
        // Returns null for inactive or absent coatings, which the hit and block hooks treat as "do
        // nothing".
        if (!hasActiveCoating(gear, currentGameTime)) {
            return null;
        }
        CompoundTag tag = gear.get(DataComponents.CUSTOM_DATA).copyTag();
        // Any stored id not named in the switch statements falls to their default branches.
        return tag.getStringOr(COATING_ID, null);
    }

    /**
     * Get the remaining coating duration in seconds for display.
     */
    public static long getCoatingRemainingSeconds(ItemStack gear, long currentGameTime) {
        if (!hasActiveCoating(gear, currentGameTime)) {
            return 0L;
        }
        CompoundTag tag = gear.get(DataComponents.CUSTOM_DATA).copyTag();
        long expires = tag.getLongOr(COATING_EXPIRES, 0L);
        // Integer division floors: 18000 ticks left gives 900 seconds, 19 ticks left gives 0.
        return Math.max(0, (expires - currentGameTime) / 20L);
    }

    /**
     * Apply coating effect on the target when attacking with a coated weapon.
     */
    public static void onWeaponHit(ServerLevel level, ServerPlayer attacker, LivingEntity target, ItemStack weapon) {
        // Neither hook removes or shortens the coating; it keeps firing on every hit or block
        // until it expires.
        long now = level.getGameTime();
        String coating = getActiveCoating(weapon, now);
        if (coating == null) {
            return;
        }
        applyOffensiveCoating(level, attacker, target, coating);
    }

    /**
     * Apply coating effect when blocking with a coated shield.
     */
    public static void onShieldBlock(ServerLevel level, ServerPlayer defender, LivingEntity attacker, ItemStack shield) {
        long now = level.getGameTime();
        String coating = getActiveCoating(shield, now);
        if (coating == null) {
            return;
        }
        applyDefensiveCoating(level, defender, attacker, coating);
    }

    /**
     * Dispatches on the stored id; "strong" variants raise the amplifier from 0 to 1 or raise the
     * damage, while "long" variants act like the base potion because durations here are fixed. For
     * example, strong_poison gives Poison II for 100 ticks, five seconds at 20 ticks per second.
     */
    private static void applyOffensiveCoating(ServerLevel level, ServerPlayer attacker, LivingEntity target, String coating) {
        // Vanilla potion IDs
        switch (coating) {
            case "minecraft:poison", "minecraft:long_poison", "minecraft:strong_poison" -> {
                target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, coating.contains("strong") ? 1 : 0));
                level.sendParticles(ParticleTypes.WITCH, target.getX(), target.getY() + 1.0, target.getZ(), 8, 0.2, 0.2, 0.2, 0.02);
            }
            case "minecraft:slowness", "minecraft:long_slowness", "minecraft:strong_slowness" -> {
                target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, coating.contains("strong") ? 1 : 0));
            }
            case "minecraft:weakness", "minecraft:long_weakness" -> {
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
            }
            case "minecraft:harming", "minecraft:strong_harming" -> {
                // Harming deals direct magic damage, 4 or 6 for the strong variant, instead of
                // applying an effect.
                target.hurtServer(level, level.damageSources().magic(), coating.contains("strong") ? 6.0F : 4.0F);
                level.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + 1.0, target.getZ(), 10, 0.3, 0.3, 0.3, 0.05);
            }
            case "minecraft:strength", "minecraft:long_strength", "minecraft:strong_strength" -> {
                // Strength coating adds bonus damage
                target.hurtServer(level, level.damageSources().playerAttack(attacker), coating.contains("strong") ? 3.5F : 2.5F);
            }
            case "minecraft:fire_resistance", "minecraft:long_fire_resistance" -> {
                // Fire resistance sets the target alight for 4 seconds rather than protecting
                // anyone.
                target.igniteForSeconds(4.0F);
            }
            case "minecraft:healing", "minecraft:strong_healing" -> {
                // Healing and regeneration benefit the attacker, not the target.
                attacker.heal(coating.contains("strong") ? 2.5F : 1.5F);
                level.sendParticles(ParticleTypes.HEART, attacker.getX(), attacker.getY() + 1.2, attacker.getZ(), 3, 0.2, 0.2, 0.2, 0.0);
            }
            case "minecraft:regeneration", "minecraft:long_regeneration", "minecraft:strong_regeneration" -> {
                attacker.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 80, coating.contains("strong") ? 1 : 0));
            }
            // Swiftness speeds up the attacker.
            case "minecraft:swiftness", "minecraft:long_swiftness", "minecraft:strong_swiftness" -> {
                attacker.addEffect(new MobEffectInstance(MobEffects.SPEED, 100, coating.contains("strong") ? 1 : 0));
            }
            // Evvaza special potions
            case "evvaza:berserker_brew" -> {
                target.hurtServer(level, level.damageSources().playerAttack(attacker), 3.0F);
                attacker.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 80, 0));
            }
            case "evvaza:phoenix_tonic" -> {
                attacker.heal(2.0F);
                target.igniteForSeconds(3.0F);
            }
            case "evvaza:storm_tonic" -> {
                target.hurtServer(level, level.damageSources().lightningBolt(), 2.0F);
                attacker.addEffect(new MobEffectInstance(MobEffects.SPEED, 80, 0));
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY() + 1.0, target.getZ(), 10, 0.3, 0.3, 0.3, 0.05);
            }
            case "evvaza:miners_brew" -> {
                attacker.addEffect(new MobEffectInstance(MobEffects.HASTE, 100, 0));
            }
            case "evvaza:feather_tonic" -> {
                attacker.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0));
            }
            // Any other potion, including ones with no specific case such as turtle master, deals
            // 1.5 magic damage.
            default -> {
                // Generic magical coating
                target.hurtServer(level, level.damageSources().magic(), 1.5F);
            }
        }
    }

    private static void applyDefensiveCoating(ServerLevel level, ServerPlayer defender, LivingEntity attacker, String coating) {
        // Vanilla potion IDs - defensive shield block effects
        switch (coating) {
            case "minecraft:poison", "minecraft:long_poison", "minecraft:strong_poison" -> {
                if (attacker != null) {
                    attacker.addEffect(new MobEffectInstance(MobEffects.POISON, 100, coating.contains("strong") ? 1 : 0));
                }
            }
            case "minecraft:slowness", "minecraft:long_slowness", "minecraft:strong_slowness" -> {
                if (attacker != null) {
                    attacker.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, coating.contains("strong") ? 1 : 0));
                }
            }
            case "minecraft:weakness", "minecraft:long_weakness" -> {
                if (attacker != null) {
                    attacker.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0));
                }
            }
            case "minecraft:harming", "minecraft:strong_harming" -> {
                if (attacker != null) {
                    // Blocked harming hurts the attacker for 3, or 5 for the strong variant,
                    // slightly less than on an offensive hit.
                    attacker.hurtServer(level, level.damageSources().magic(), coating.contains("strong") ? 5.0F : 3.0F);
                }
            }
            case "minecraft:fire_resistance", "minecraft:long_fire_resistance" -> {
                // Fire resistance protects the defender for 200 ticks and also ignites the
                // attacker.
                defender.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200, 0));
                if (attacker != null) {
                    attacker.igniteForSeconds(3.0F);
                }
            }
            case "minecraft:regeneration", "minecraft:long_regeneration", "minecraft:strong_regeneration" -> {
                defender.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 80, coating.contains("strong") ? 1 : 0));
            }
            case "minecraft:healing", "minecraft:strong_healing" -> {
                defender.heal(coating.contains("strong") ? 2.5F : 1.5F);
            }
            case "minecraft:turtle_master", "minecraft:long_turtle_master", "minecraft:strong_turtle_master" -> {
                // Turtle master gives Resistance with amplifier 1 for every variant, since it does
                // not check for "strong".
                defender.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 100, 1));
                if (attacker != null) {
                    attacker.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1));
                }
            }
            // Evvaza specials
            case "evvaza:phoenix_tonic" -> {
                defender.heal(2.0F);
                defender.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 200, 0));
            }
            case "evvaza:storm_tonic" -> {
                if (attacker != null) {
                    attacker.hurtServer(level, level.damageSources().lightningBolt(), 3.0F);
                    level.sendParticles(ParticleTypes.ELECTRIC_SPARK, attacker.getX(), attacker.getY() + 1.0, attacker.getZ(), 12, 0.3, 0.3, 0.3, 0.05);
                }
            }
            default -> {
                defender.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 60, 0));
            }
        }
    }

    /**
     * Add coated gear lore to tooltip.
     */
    public static void appendTooltip(ItemStack stack, Consumer<Component> out, long gameTime) {
        // Requires both the id and the name keys; the expiry is read only to build the countdown.
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return;
        }
        CompoundTag tag = data.copyTag();
        if (!tag.contains(COATING_ID) || !tag.contains(COATING_NAME)) {
            return;
        }
        String name = tag.getStringOr(COATING_NAME, "Potion");
        long expires = tag.getLongOr(COATING_EXPIRES, 0L);
        String durationStr = "15m";
        // With a time given and the expiry still ahead, the remaining ticks become minutes and
        // seconds: 7530 ticks left gives 376 seconds, shown as "6m 16s". When gameTime is 0 or the
        // expiry is not after it, the fixed text "15m" is shown instead.
        if (gameTime > 0L && expires > gameTime) {
            long remainingSeconds = (expires - gameTime) / 20L;
            long m = remainingSeconds / 60L;
            long s = remainingSeconds % 60L;
            durationStr = String.format("%dm %02ds", m, s);
        }
        out.accept(Component.literal("Coated: " + name + " (" + durationStr + ")")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }

    /**
     * Passing 0 always takes the fixed "15m" label.
     */
    public static void appendTooltip(ItemStack stack, Consumer<Component> out) {
        appendTooltip(stack, out, 0L);
    }

    /**
     * Splits on single spaces, uppercases the first letter of each word and lowercases the rest,
     * skips empty words from repeated spaces, and rejoins with single spaces; null or empty input
     * is returned unchanged.
     */
    private static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        String[] words = text.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (!w.isEmpty()) {
                sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1).toLowerCase()).append(" ");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Only static members; no instances are created.
     */
    private PotionCoatingEngine() {
    }
}
