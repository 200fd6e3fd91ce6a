// Stand-in for Minecraft's EntityTypes: only what evvaza calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Enderman;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;

/** The vanilla entity types, registered under minecraft:&lt;name&gt;. */
public final class EntityTypes {
    /**
     * Unlike Minecraft's classes, each of these types that has no class of its own is built by the
     * monster or animal helpers further down this file.
     */
    public static final EntityType<ServerPlayer> PLAYER = register("player", null, 0.6F, 1.8F, false);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F, false);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new, 0.5F, 0.5F, false);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", LightningBolt::new, 0.0F, 0.0F, false);
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud", AreaEffectCloud::new, 6.0F, 0.5F, false);
    public static final EntityType<Marker> MARKER = register("marker", Marker::new, 0.0F, 0.0F, false);
    public static final EntityType<Display.BlockDisplay> BLOCK_DISPLAY = register("block_display", Display.BlockDisplay::new, 0.0F, 0.0F, false);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, 0.5F, 0.5F, false);
    public static final EntityType<ThrownTrident> TRIDENT = register("trident", ThrownTrident::new, 0.5F, 0.5F, false);
    public static final EntityType<ThrownEnderpearl> ENDER_PEARL = register("ender_pearl", ThrownEnderpearl::new, 0.25F, 0.25F, false);
    public static final EntityType<LargeFireball> FIREBALL = register("fireball", LargeFireball::new, 1.0F, 1.0F, false);
    public static final EntityType<EvokerFangs> EVOKER_FANGS = register("evoker_fangs", EvokerFangs::new, 0.5F, 0.8F, false);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, 0.6F, 1.95F, false);
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", IronGolem::new, 1.4F, 2.7F, false);
    public static final EntityType<PathfinderMob> COW = animal("cow", 0.9F, 1.4F);
    public static final EntityType<PathfinderMob> PIG = animal("pig", 0.9F, 0.9F);
    public static final EntityType<PathfinderMob> SHEEP = animal("sheep", 0.9F, 1.3F);
    public static final EntityType<PathfinderMob> CHICKEN = animal("chicken", 0.4F, 0.7F);
    public static final EntityType<Monster> ZOMBIE = monster("zombie", 0.6F, 1.95F, false);
    public static final EntityType<Monster> HUSK = monster("husk", 0.6F, 1.95F, false);
    public static final EntityType<Monster> DROWNED = monster("drowned", 0.6F, 1.95F, false);
    public static final EntityType<Monster> SKELETON = monster("skeleton", 0.6F, 1.99F, false);
    public static final EntityType<Monster> STRAY = monster("stray", 0.6F, 1.99F, false);
    public static final EntityType<Monster> BOGGED = monster("bogged", 0.6F, 1.99F, false);
    /** Its hits wither the target for 10 seconds, the wither skeleton being the effect's source. */
    public static final EntityType<Monster> WITHER_SKELETON = register("wither_skeleton", (type, level) -> new Monster(type, level) {
        @Override
        public boolean doHurtTarget(net.minecraft.server.level.ServerLevel server, Entity target) {
            boolean hurt = super.doHurtTarget(server, target);
            if (hurt && target instanceof LivingEntity living) living.addEffect(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.WITHER, 200), this);
            return hurt;
        }
    }, 0.7F, 2.4F, true);
    /**
     * Spiders and cave spiders here are plain Monsters and so can be poisoned, unlike Minecraft's
     * spiders, which turn Poison away.
     */
    public static final EntityType<Monster> SPIDER = monster("spider", 1.4F, 0.9F, false);
    public static final EntityType<Monster> CAVE_SPIDER = monster("cave_spider", 0.7F, 0.5F, false);
    public static final EntityType<Monster> BLAZE = monster("blaze", 0.6F, 1.8F, true);
    public static final EntityType<Monster> MAGMA_CUBE = monster("magma_cube", 1.04F, 1.04F, true);
    public static final EntityType<Monster> ZOMBIFIED_PIGLIN = monster("zombified_piglin", 0.6F, 1.95F, true);
    public static final EntityType<Monster> BREEZE = monster("breeze", 0.6F, 1.77F, false);
    public static final EntityType<Monster> PHANTOM = monster("phantom", 0.9F, 0.5F, false);
    public static final EntityType<Monster> WITCH = monster("witch", 0.6F, 1.95F, false);
    public static final EntityType<Monster> SHULKER = monster("shulker", 1.0F, 1.0F, false);
    public static final EntityType<Monster> ENDERMITE = monster("endermite", 0.4F, 0.3F, false);
    public static final EntityType<Creeper> CREEPER = register("creeper", Creeper::new, 0.6F, 1.7F, false);
    public static final EntityType<Enderman> ENDERMAN = register("enderman", Enderman::new, 0.6F, 2.9F, false);
    public static final EntityType<Silverfish> SILVERFISH = register("silverfish", Silverfish::new, 0.4F, 0.3F, false);
    public static final EntityType<Vex> VEX = register("vex", Vex::new, 0.4F, 0.8F, true);
    public static final EntityType<Ravager> RAVAGER = register("ravager", Ravager::new, 1.95F, 2.2F, false);
    public static final EntityType<ElderGuardian> ELDER_GUARDIAN = register("elder_guardian", ElderGuardian::new, 2.0F, 2.0F, false);
    public static final EntityType<Warden> WARDEN = register("warden", Warden::new, 0.9F, 2.9F, true);
    public static final EntityType<WitherBoss> WITHER = register("wither", WitherBoss::new, 0.9F, 3.5F, true);
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, 16.0F, 8.0F, true);

    static {
        // Only these ten names get the undead tag here; Minecraft's tag also holds undead types
        // that are not registered here, such as the zombie villager.
        for (String name : new String[] {"zombie", "husk", "drowned", "skeleton", "stray", "bogged", "wither_skeleton", "zombified_piglin", "phantom", "wither"})
            BuiltInRegistries.ENTITY_TYPE.bindTag(EntityTypeTags.UNDEAD, Identifier.withDefaultNamespace(name));
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType.EntityFactory<T> factory, float width, float height, boolean fireImmune) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name)),
                new EntityType<>(factory, width, height, fireImmune));
    }

    /** A hostile mob with no class of its own here: a plain Monster. */
    private static EntityType<Monster> monster(String name, float width, float height, boolean fireImmune) {
        // Every type made this way is a bare Monster with none of its mob's own behavior (no Blaze
        // fireballs, no Creeper-like attacks), unlike Minecraft, where each has its own class.
        return register(name, (type, level) -> new Monster(type, level) {}, width, height, fireImmune);
    }

    /** A passive animal with no class of its own here: a plain PathfinderMob. */
    private static EntityType<PathfinderMob> animal(String name, float width, float height) {
        // These are plain PathfinderMobs, not animals, so they cannot breed or be fed, unlike
        // Minecraft's cows, pigs, sheep and chickens.
        return register(name, (type, level) -> new PathfinderMob(type, level) {}, width, height, false);
    }

    private EntityTypes() {
    }
}
