package dev.evvaza.mixins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.math.Transformation;

import dev.evvaza.Evvaza;
import dev.evvaza.FabricStart;
import dev.evvaza.gameplay.CharmHolder;
import dev.evvaza.gameplay.CombatEngine;
import dev.evvaza.mixin.BlockDisplayAccessor;
import dev.evvaza.mixin.DisplayAccessor;
import dev.evvaza.mixin.LootTableAccessor;
import dev.evvaza.mixin.MobAccessor;
import dev.evvaza.mixin.ServerItemCooldownsAccessor;
import dev.evvaza.registry.ModItems;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Boots the Fabric server start with the mixins applied and checks one injected behaviour of each common
 * mixin class; without its mixin each check fails (the stand-in alone does what vanilla does). It sits
 * outside dev.evvaza.mixin because Mixin refuses to load any other class of a mixin package.
 */
class MixinsTest {
    /**
     * JUnit gives each test a fresh world folder, so claims and saved players never carry over
     * from one test to the next.
     */
    @TempDir
    Path world;

    /** PlayerCharmMixin, InventoryMenuCharmMixin, ServerPlayerCharmMixin, ItemCooldownsMixin, ServerItemCooldownsAccessor. */
    @Test
    void charmSlotTakesOnlyCharmsAndSurvivesARelog() {
        FabricStart start = new FabricStart(world);
        ServerPlayer alex = start.join("Alex");
        // Stone lands in hotbar slot 0 (menu slot 36), the charm in slot 1 (menu slot 37).
        String shown = start.run("/give minecraft:stone", "/give evvaza:ender_charm",
                "click 36", "click 46", "click 36", "click 37 shift");
        // Vanilla's inventory menu has 46 slots, 0 to 45 with the offhand last; the charm slot is
        // the 47th, at index 46.
        assertEquals(47, alex.inventoryMenu.slots.size());
        // Clicking the charm slot while carrying stone must leave the slot empty and the stone on
        // the cursor; the next click returns the stone to slot 36.
        assertTrue(shown.contains("[console] click: slot 46 holds 0 minecraft:air, carried 1 minecraft:stone"), shown);
        assertEquals("1 minecraft:stone", alex.inventoryMenu.getSlot(36).getItem().toString(), shown);
        // The shift-click on slot 37 moved the charm into slot 46.
        assertTrue(alex.inventoryMenu.getSlot(46).getItem().is(ModItems.get("ender_charm")), shown);
        assertTrue(alex.inventoryMenu.getSlot(37).getItem().isEmpty(), shown);

        // The ender charm in its slot shortens the pearl cooldown from 20 ticks to 16.
        assertSame(alex, ((ServerItemCooldownsAccessor) alex.getCooldowns()).evvaza$getPlayer());
        ItemStack pearl = new ItemStack(Items.ENDER_PEARL);
        alex.getCooldowns().addCooldown(pearl, 20);
        // Exactly 16 ticks: with the full 20 the pearl would still be on cooldown here.
        start.run("/tick step 16");
        assertFalse(alex.getCooldowns().isOnCooldown(pearl));

        // Leaving saves the player, and the next join builds a new entity, so the charm has to
        // come back from the saved data.
        start.run("leave");
        ServerPlayer again = start.join("Alex");
        assertNotSame(alex, again);
        ItemStack charm = ((CharmHolder) again).evvaza$charmInventory().getItem(0);
        assertTrue(charm.is(ModItems.get("ender_charm")), charm.toString());
        // The menu slot reads the same inventory object, not a copy of it.
        assertSame(charm, again.inventoryMenu.getSlot(46).getItem());

        // Respawning copies the charm to the new player entity.
        ServerPlayer respawned = new ServerPlayer(start.server(), again.level(), again.getGameProfile());
        // With false this is the copy made on respawn after death, not the one on return from the
        // End.
        respawned.restoreFrom(again, false);
        ItemStack copied = ((CharmHolder) respawned).evvaza$charmInventory().getItem(0);
        assertTrue(copied.is(ModItems.get("ender_charm")), copied.toString());
        // The new entity holds its own stack, not the old entity's.
        assertNotSame(charm, copied);
    }

    /** PistonBaseBlockMixin. */
    @Test
    void pistonCannotPushIntoAnotherPlayersClaim() {
        FabricStart start = new FabricStart(world);
        start.join("Alex");
        start.run("/evvaza claim");
        ServerLevel level = start.join("Bea").level();
        // Chunk [0, 0] (z 0..15) is Alex's; both pistons stand in chunk [0, 1] and face north.
        String shown = start.run("/setblock 4 64 17 minecraft:piston", "/setblock 4 64 16 minecraft:stone",
                "/setblock 4 64 18 minecraft:redstone_block",
                "/setblock 6 64 21 minecraft:piston", "/setblock 6 64 20 minecraft:stone",
                "/setblock 6 64 22 minecraft:redstone_block");
        // The push would move the stone from z 16 into z 15, inside the claim, so nothing moves.
        assertTrue(level.getBlockState(new BlockPos(4, 64, 16)).is(Blocks.STONE), shown);
        assertTrue(level.getBlockState(new BlockPos(4, 64, 15)).isAir(), shown);
        // The other piston, pushing within unclaimed land, does push.
        assertTrue(level.getBlockState(new BlockPos(6, 64, 19)).is(Blocks.STONE), shown);
        // Here the stone went from z 20 to 19 and the head took its place, all within chunk [0,
        // 1].
        assertTrue(level.getBlockState(new BlockPos(6, 64, 20)).is(Blocks.PISTON_HEAD), shown);
        // A sticky piston beside the claim pulls its block back, away from the claim.
        shown = start.run("/setblock 8 64 18 minecraft:sticky_piston", "/setblock 8 64 19 minecraft:redstone_block",
                "/setblock 8 64 16 minecraft:stone", "/setblock 8 64 19 minecraft:air");
        // The piston extends first with nothing ahead, so the stone set at z 16 rests against its
        // head and is only pulled, from z 16 to 17, both outside the claim.
        assertTrue(level.getBlockState(new BlockPos(8, 64, 17)).is(Blocks.STONE), shown);
    }

    /** VillagerMixin. */
    @Test
    void mentorTakesNoProfession() {
        FabricStart start = new FabricStart(world);
        start.join("Alex");
        Villager mentor = (Villager) start.entity(id(start.run("/summon minecraft:villager 20 64 20")));
        // The tag goes on before the lectern is placed, so there is no tick in which the villager
        // is untagged and a lectern is near.
        mentor.addTag("evvaza:mentor:fire");
        start.run("/setblock 21 64 20 minecraft:lectern", "/tick step 5");
        assertTrue(mentor.getVillagerData().profession().is(VillagerProfession.NONE));
        // The lectern stays free, and a plain villager takes it.
        int other = id(start.run("/summon minecraft:villager 23 64 20"));
        String shown = start.run("inspect " + mentor.getId(), "inspect " + other);
        assertTrue(shown.contains("profession minecraft:none tag evvaza:mentor:fire"), shown);
        // Only the villager summoned afterwards became a librarian, which shows the lectern stayed
        // free.
        assertTrue(shown.contains("Villager #" + other) && shown.contains("profession minecraft:librarian"), shown);
    }

    /** CreeperMixin, MobAccessor. */
    @Test
    void eliteCreeperLeavesNoCloud() {
        FabricStart start = new FabricStart(world);
        ServerLevel level = start.join("Alex").level();
        Creeper elite = (Creeper) start.entity(id(start.run("/summon minecraft:creeper 2 64 0")));
        elite.addTag("evvaza:elite");
        // In vanilla a creeper with any active effect leaves a lingering cloud when it explodes,
        // so the effect is what makes the cloud the thing to check.
        elite.addEffect(new MobEffectInstance(MobEffects.SPEED, 600));
        // The accessor reaches the protected targetSelector field.
        assertTrue(((MobAccessor) elite).evvaza$getTargetSelector() != null);
        // Far from Alex, near Bea: a creeper with an effect and without the mod's marks (elite or not).
        start.join("Bea");
        start.run("/tp 30 64 30");
        Creeper plain = (Creeper) start.entity(id(start.run("/summon minecraft:creeper 32 64 30")));
        // Strips every evvaza: tag, so this creeper carries none of the mod's marks.
        plain.entityTags().removeIf(tag -> tag.startsWith("evvaza:"));
        plain.addEffect(new MobEffectInstance(MobEffects.SPEED, 600));
        // 40 ticks cover a vanilla creeper's 30-tick fuse once a player is in range.
        start.run("/tick step 40");
        assertFalse(elite.isAlive());
        assertFalse(plain.isAlive());
        List<Entity> clouds = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) if (entity instanceof AreaEffectCloud) clouds.add(entity);
        // One cloud, from the plain creeper at x 32; the elite at x 2 left none.
        assertEquals(1, clouds.size(), clouds.toString());
        assertTrue(clouds.getFirst().getX() > 20, clouds.toString());
    }

    /** LivingEntityMixin, HealthDamageMixin, PlayerAttackMixin, ProjectileTargetMixin, HunterLootMixin, LootTableAccessor. */
    @Test
    void damagePassesThroughTheCombatEngine() throws ReflectiveOperationException {
        FabricStart start = new FabricStart(world);
        ServerPlayer alex = start.join("Alex");
        ServerLevel level = alex.level();
        // A 10-block fall deals 7; feather boots take 60 % off in CombatEngine.modifyDamage.
        String shown = start.run("/give evvaza:feather_boots", "click 36 shift", "/tp 0 74 0", "/tick step 40", "inspect");
        assertTrue(alex.getItemBySlot(EquipmentSlot.FEET).is(ModItems.get("feather_boots")), shown);
        // 20 - 7 × 0.4 = 17.2: the fall's 7 damage, cut by 60 %.
        assertEquals(17.2F, alex.getHealth(), 0.01F, shown);
        // The health lost reached CombatEngine.onHealthDamage.
        assertTrue(CombatEngine.lastDamaged(alex) > 0, shown);

        // A critical Frostfang hit (the swing recorded by the attack hooks) slows for 3 s at level II.
        int golem = id(start.run("/summon minecraft:iron_golem 3 64 0"));
        // The 40 ticks let the attack recharge fully, which a critical hit needs.
        start.run("/give evvaza:frostfang", "slot 0", "/tick step 40");
        // In vanilla a critical hit needs a positive fall distance and a player who is not on the
        // ground.
        alex.fallDistance = 2;
        alex.setOnGround(false);
        shown = start.run("attack " + golem, "inspect " + golem);
        MobEffectInstance slowness = ((LivingEntity) start.entity(golem)).getEffect(MobEffects.SLOWNESS);
        // Amplifier 1 is level II.
        assertTrue(slowness != null && slowness.getAmplifier() == 1, shown);

        // An arrow from a mod bow hits an Enderman instead of making it teleport.
        Arrow arrow = new Arrow(level, alex, new ItemStack(Items.ARROW), new ItemStack(ModItems.get("hunter_bow")));
        // The arrow is the direct entity and carries the hunter bow as the weapon that fired it.
        DamageSource shot = level.damageSources().arrow(arrow, alex);
        LivingEntity enderman = (LivingEntity) start.entity(id(start.run("/summon minecraft:enderman 10 64 10")));
        // In vanilla an Enderman hit by a projectile teleports, and the hurt returns false.
        assertTrue(enderman.hurtServer(level, shot, 4.0F));
        assertTrue(enderman.getHealth() < enderman.getMaxHealth());

        // Ten cows killed by Hunter Bow arrows drop 1.5 to 3 times the loot of ten killed by hand.
        LootTable cowLoot = level.getServer().reloadableRegistries().getLootTable(EntityTypes.COW.getDefaultLootTable().orElseThrow());
        // The accessor reads the private pools list of the loaded table.
        assertEquals(2, ((LootTableAccessor) cowLoot).evvaza$getPools().size()); // leather and beef
        int plain = cowDrops(start, level.damageSources().playerAttack(alex)), hunted = cowDrops(start, shot);
        // plain > 0 keeps the check from passing when both counts are zero; the bounds leave room
        // for random loot.
        assertTrue(plain > 0 && hunted >= 1.5 * plain && hunted <= 3 * plain, plain + " / " + hunted);
    }

    /** Kills ten cows with the damage and counts the items they drop. */
    private static int cowDrops(FabricStart start, DamageSource damage) {
        ServerLevel level = start.player().level();
        // Each cow gets its own z so that none share a block; 100 damage kills a cow outright.
        for (int i = 0; i < 10; i++) ((LivingEntity) start.entity(id(start.run("/summon minecraft:cow 40 64 " + i)))).hurtServer(level, damage, 100);
        int count = 0;
        // Only live items count, and each is discarded once counted, so a second call sees only
        // its own cows' loot.
        for (Entity entity : level.getAllEntities()) if (entity instanceof ItemEntity item && item.isAlive()) {
            count += item.getItem().getCount();
            item.discard();
        }
        return count;
    }

    /** MobTargetMixin. */
    @Test
    void noMobTargetsAnEnderCharmHolderRightAfterAPearl() {
        FabricStart start = new FabricStart(world);
        ServerPlayer alex = start.join("Alex");
        // The charm goes into slot 46 as in the first test, the pearl into hotbar slot 0, and Alex
        // to z -20, some 12 blocks from the zombie.
        start.run("/give evvaza:ender_charm", "click 36", "click 46", "/give minecraft:ender_pearl", "slot 0", "/tp 0 64 -20");
        Mob zombie = (Mob) start.entity(id(start.run("/summon minecraft:zombie 6 64 -10")));
        start.run("use", "/tick step 20"); // the pearl lands some 15 blocks ahead: 2.5 s of grace from there
        assertTrue(alex.getZ() > -10, "teleported: " + alex.getZ());
        assertEquals(20, alex.getHealth()); // nor does the pearl hurt a charm holder
        assertNull(zombie.getTarget());
        // Another 60 ticks runs past the 50 ticks of grace, so the zombie turns on Alex.
        start.run("/tick step 60");
        assertSame(alex, zombie.getTarget());
    }

    /** SwimmingEntityMixin, SwimmingPlayerMixin. */
    @Test
    void tempestTridentSwimsOnLand() throws ReflectiveOperationException {
        FabricStart start = new FabricStart(world);
        ServerPlayer alex = start.join("Alex");
        // Falling freely, 10 ticks would take Alex down more than 3 blocks; in virtual water he sinks slowly.
        String shown = start.run("/give evvaza:tempest_trident", "/tp 0 74 0", "/tick step 9", "inspect");
        assertTrue(alex.getY() > 73.0, shown);
        // No water block is here; both answers come from the trident's virtual water.
        assertTrue(alex.isInWater() && alex.isUnderWater(), shown);
        // Vanilla starts swimming only for a sprinting player under water, so one sprinting tick
        // has to switch it on.
        alex.setSprinting(true);
        start.run("/tick step 1");
        assertTrue(alex.isSwimming());

        // Feather boots give 2.5 % more air control.
        alex.setSprinting(false);
        alex.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.get("feather_boots")));
        // getFlyingSpeed is protected, so reflection reaches it.
        Method flyingSpeed = Player.class.getDeclaredMethod("getFlyingSpeed");
        flyingSpeed.setAccessible(true);
        // When not sprinting, vanilla's air speed is 0.02; 0.02 × 1.025 = 0.0205.
        assertEquals(0.0205F, (float) flyingSpeed.invoke(alex), 1.0E-6F);

        // In lava with Ember Boots (virtual water) a bare hand mines as under water: a fifth of 1.
        alex.getInventory().clearContent();
        // clearContent leaves the hand bare, and use puts on the boots given to slot 0.
        shown = start.run("/tp 0 64 0", "/give evvaza:ember_boots", "use", "/setblock 0 64 0 minecraft:lava", "/setblock 2 64 2 minecraft:stone",
                "/tick step 5", "break 2 64 2");
        assertTrue(shown.contains("[console] break: true (speed 0.20)"), shown);
    }

    /** BallistaEnchantmentMixin, CrossbowItemMixin, MappedRegistryMixin, SpellFireballMixin, BlockDisplayAccessor, DisplayAccessor. */
    @Test
    void itemsRegistriesFireballsAndDisplays() throws ReflectiveOperationException {
        FabricStart start = new FabricStart(world);
        ServerPlayer alex = start.join("Alex");
        ServerLevel level = alex.level();

        // No projectile-count enchantment (Multishot) on the ballista crossbow.
        Item ballista = ModItems.get("ballista_crossbow");
        TagKey<Item> crossbows = TagKey.create(Registries.ITEM, Evvaza.id("test/crossbows"));
        // The tag holds both the ballista and the vanilla crossbow, so only the mixin can tell
        // them apart.
        BuiltInRegistries.ITEM.bindTag(crossbows, BuiltInRegistries.ITEM.getKey(ballista));
        BuiltInRegistries.ITEM.bindTag(crossbows, Identifier.withDefaultNamespace("crossbow"));
        // The PROJECTILE_COUNT effect makes this a projectile-count enchantment; Piercing below
        // has none and still applies.
        Enchantment multishot = new Enchantment(Component.literal("Multishot"), crossbows, null, 2, 1,
                Map.of(EnchantmentEffectComponents.PROJECTILE_COUNT, List.of(2)));
        Enchantment piercing = new Enchantment(Component.literal("Piercing"), crossbows, null, 10, 4, Map.of());
        assertFalse(multishot.canEnchant(new ItemStack(ballista)));
        assertFalse(multishot.isSupportedItem(new ItemStack(ballista)));
        // The vanilla crossbow, in the same tag, still takes it.
        assertTrue(multishot.canEnchant(new ItemStack(Items.CROSSBOW)));
        assertTrue(piercing.canEnchant(new ItemStack(ballista)));

        // Charge times: 25 ticks, heavy x1.35 (34), ballista x2.
        assertEquals(25, CrossbowItem.getChargeDuration(new ItemStack(Items.CROSSBOW), alex));
        assertEquals(34, CrossbowItem.getChargeDuration(new ItemStack(ModItems.get("heavy_crossbow")), alex));
        assertEquals(50, CrossbowItem.getChargeDuration(new ItemStack(ballista), alex));

        // A frozen registry is its own registration lookup.
        assertTrue(BuiltInRegistries.ITEM.isFrozen());
        // Vanilla refuses a registration lookup once a registry is frozen.
        assertSame(BuiltInRegistries.ITEM, BuiltInRegistries.ITEM.createRegistrationLookup());

        // A spell fireball's impact is the spell engine's: no vanilla explosion. A plain one explodes.
        Method onHit = LargeFireball.class.getDeclaredMethod("onHit", HitResult.class);
        onHit.setAccessible(true);
        // Forty blocks apart on each axis, so the plain blast cannot reach the spell target.
        BlockPos spellAt = new BlockPos(20, 63, 20);
        BlockPos plainAt = new BlockPos(-20, 63, -20);
        for (BlockPos at : List.of(spellAt, plainAt)) {
            LargeFireball ball = new LargeFireball(level, alex, new Vec3(1, 0, 0), 3);
            ball.setPos(at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5);
            // An identity test is enough, since the loop walks the same two BlockPos objects.
            if (at == spellAt) ball.addTag("evvaza:spell_fireball");
            // Each ball hits the top face of its block, as if landing on it.
            onHit.invoke(ball, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
        }
        assertFalse(level.getBlockState(spellAt).isAir());
        assertTrue(level.getBlockState(plainAt).isAir());

        // The accessors reach the displays' protected setters.
        Display.BlockDisplay display = new Display.BlockDisplay(EntityTypes.BLOCK_DISPLAY, level);
        ((BlockDisplayAccessor) display).evvaza$setBlockState(Blocks.AMETHYST_CLUSTER.defaultBlockState());
        assertTrue(display.getBlockState().is(Blocks.AMETHYST_CLUSTER));
        Transformation transformation = new Transformation(new Vector3f(1, 0, 0), new Quaternionf(), new Vector3f(0.5F), new Quaternionf());
        ((DisplayAccessor) display).evvaza$setTransformation(transformation);
        // The setter stores the given object as it is.
        assertSame(transformation, display.getTransformation());
    }

    /** The entity id a /summon printed. */
    private static int id(String shown) {
        // Only the first #number counts, so a run passed here should print a single id.
        Matcher matcher = Pattern.compile("#(\\d+)").matcher(shown);
        assertTrue(matcher.find(), shown);
        return Integer.parseInt(matcher.group(1));
    }
}
