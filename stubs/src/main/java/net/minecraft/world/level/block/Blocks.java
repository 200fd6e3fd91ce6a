// Stand-in for Minecraft's Blocks: only what evvaza calls.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;

/** The vanilla blocks the mod names, those the vanilla tags it reads need, and the piston set. */
public final class Blocks {
    public static final Block AIR = register("air", Block::new, Properties.of().air().noCollision().replaceable().noLootTable());
    public static final Block STONE = register("stone", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block DIRT = register("dirt", Block::new, Properties.of().strength(0.5F));
    public static final Block GRASS_BLOCK = register("grass_block", Block::new, Properties.of().strength(0.6F));
    public static final Block NETHERRACK = register("netherrack", Block::new, Properties.of().strength(0.4F).requiresCorrectToolForDrops());
    public static final Block END_STONE = register("end_stone", Block::new, Properties.of().strength(3.0F, 9.0F).requiresCorrectToolForDrops());
    /**
     * Plain blocks here; Minecraft's sand and gravel fall when unsupported, and its grass, leaves
     * and ores have their own classes with spreading, decay and experience drops.
     */
    public static final Block SAND = register("sand", Block::new, Properties.of().strength(0.5F));
    public static final Block GRAVEL = register("gravel", Block::new, Properties.of().strength(0.6F));
    public static final Block CLAY = register("clay", Block::new, Properties.of().strength(0.6F));
    public static final Block SOUL_SOIL = register("soul_soil", Block::new, Properties.of().strength(0.5F));
    public static final Block MOSS_BLOCK = register("moss_block", Block::new, Properties.of().strength(0.1F).pushReaction(PushReaction.DESTROY));
    public static final Block OAK_LOG = register("oak_log", Block::new, Properties.of().strength(2.0F));
    public static final Block OAK_LEAVES = register("oak_leaves", Block::new, Properties.of().strength(0.2F).pushReaction(PushReaction.DESTROY));
    public static final Block IRON_ORE = register("iron_ore", Block::new, Properties.of().strength(3.0F).requiresCorrectToolForDrops());
    public static final Block GOLD_ORE = register("gold_ore", Block::new, Properties.of().strength(3.0F).requiresCorrectToolForDrops());
    public static final Block COPPER_ORE = register("copper_ore", Block::new, Properties.of().strength(3.0F).requiresCorrectToolForDrops());
    public static final Block PACKED_ICE = register("packed_ice", Block::new, Properties.of().strength(0.5F));
    public static final Block SNOW = register("snow", Block::new, Properties.of().strength(0.1F).noCollision().replaceable().pushReaction(PushReaction.DESTROY));
    public static final LiquidBlock WATER = register("water", p -> new LiquidBlock(Fluids.WATER, p),
            Properties.of().strength(100.0F).noCollision().replaceable().noLootTable().pushReaction(PushReaction.DESTROY));
    public static final LiquidBlock LAVA = register("lava", p -> new LiquidBlock(Fluids.LAVA, p),
            Properties.of().strength(100.0F).noCollision().replaceable().noLootTable().pushReaction(PushReaction.DESTROY).lightLevel(state -> 15));
    /**
     * A plain block here, so it neither spreads nor burns out as Minecraft's fire does.
     */
    public static final Block FIRE = register("fire", Block::new,
            Properties.of().noCollision().replaceable().noLootTable().pushReaction(PushReaction.DESTROY).lightLevel(state -> 15));
    public static final Block OBSIDIAN = register("obsidian", Block::new, Properties.of().strength(50.0F, 1200.0F).requiresCorrectToolForDrops().pushReaction(PushReaction.BLOCK));
    public static final Block ICE = register("ice", Block::new, Properties.of().strength(0.5F));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", Block::new, Properties.of().strength(1.5F).requiresCorrectToolForDrops());
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", Block::new,
            Properties.of().strength(1.5F).pushReaction(PushReaction.DESTROY).lightLevel(state -> 5));
    public static final Block BOOKSHELF = register("bookshelf", Block::new, Properties.of().strength(1.5F));
    public static final Block CAULDRON = register("cauldron", Block::new, Properties.of().strength(2.0F).requiresCorrectToolForDrops());
    public static final Block WATER_CAULDRON = register("water_cauldron", Block::new, Properties.of().strength(2.0F).requiresCorrectToolForDrops());
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", Block::new, Properties.of().strength(3.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block PRISMARINE = register("prismarine", Block::new, Properties.of().strength(1.5F, 6.0F).requiresCorrectToolForDrops());
    public static final Block SEA_LANTERN = register("sea_lantern", Block::new, Properties.of().strength(0.3F).lightLevel(state -> 15));
    public static final Block LANTERN = register("lantern", Block::new,
            Properties.of().strength(3.5F).requiresCorrectToolForDrops().pushReaction(PushReaction.DESTROY).lightLevel(state -> 15));
    public static final Block SOUL_LANTERN = register("soul_lantern", Block::new,
            Properties.of().strength(3.5F).requiresCorrectToolForDrops().pushReaction(PushReaction.DESTROY).lightLevel(state -> 10));
    public static final Block TORCH = register("torch", Block::new, torch(14));
    public static final Block WALL_TORCH = register("wall_torch", Block::new, torch(14));
    public static final Block SOUL_TORCH = register("soul_torch", Block::new, torch(10));
    public static final Block BELL = register("bell", Block::new, Properties.of().strength(5.0F).requiresCorrectToolForDrops().pushReaction(PushReaction.DESTROY));
    public static final Block LECTERN = register("lectern", LecternBlock::new, Properties.of().strength(2.5F));
    public static final Block CHEST = register("chest", ChestBlock::new, Properties.of().strength(2.5F));
    public static final WeatheringCopperBlocks COPPER_BLOCK = copper("copper_block", Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops());
    public static final WeatheringCopperBlocks COPPER_BULB = copper("copper_bulb", Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops());
    public static final WeatheringCopperBlocks LIGHTNING_ROD = copper("lightning_rod", Properties.of().strength(3.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block REDSTONE_BLOCK = register("redstone_block", p -> new Block(p) {
        @Override
        protected boolean isSignalSource(BlockState state) {
            return true;
        }
    }, Properties.of().strength(5.0F, 6.0F).requiresCorrectToolForDrops());
    public static final Block PISTON = register("piston", p -> new PistonBaseBlock(false, p), Properties.of().strength(1.5F));
    public static final Block STICKY_PISTON = register("sticky_piston", p -> new PistonBaseBlock(true, p), Properties.of().strength(1.5F));
    public static final Block PISTON_HEAD = register("piston_head", PistonHeadBlock::new,
            Properties.of().strength(1.5F).noLootTable().pushReaction(PushReaction.BLOCK));

    static {
        // Each tag holds only blocks registered in this stub; Minecraft's tags hold many more,
        // such as every wood's log in logs.
        tag("logs", OAK_LOG);
        tag("dirt", DIRT, GRASS_BLOCK, MOSS_BLOCK);
        tag("sand", SAND);
        tag("snow", SNOW);
        tag("leaves", OAK_LEAVES);
        tag("iron_ores", IRON_ORE);
        tag("gold_ores", GOLD_ORE);
        tag("copper_ores", COPPER_ORE);
        tag("mineable/axe", OAK_LOG, BOOKSHELF, LECTERN, CHEST);
        tag("mineable/hoe", OAK_LEAVES, MOSS_BLOCK);
        tag("mineable/shovel", DIRT, SAND, GRAVEL, CLAY, SOUL_SOIL, SNOW);
        tag("mineable/pickaxe", STONE, OBSIDIAN, ICE, BELL, IRON_ORE, GOLD_ORE, COPPER_ORE, PACKED_ICE, AMETHYST_BLOCK, AMETHYST_CLUSTER, CAULDRON,
                WATER_CAULDRON, CHISELED_STONE_BRICKS, POLISHED_DEEPSLATE, PRISMARINE, LANTERN, SOUL_LANTERN, COPPER_BLOCK.unaffected(),
                COPPER_BULB.unaffected(), LIGHTNING_ROD.unaffected(), REDSTONE_BLOCK, PISTON, STICKY_PISTON, PISTON_HEAD);
    }

    private static Properties torch(int light) {
        return Properties.of().noCollision().pushReaction(PushReaction.DESTROY).lightLevel(state -> light);
    }

    /**
     * Registers one block and wraps it, whereas Minecraft registers a separate block for each
     * weathering stage and waxed form, and its pickaxe tag lists them all.
     */
    private static WeatheringCopperBlocks copper(String name, Properties properties) {
        return new WeatheringCopperBlocks(register(name, Block::new, properties));
    }

    private static <T extends Block> T register(String name, Function<Properties, T> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties.setId(key)));
    }

    private static void tag(String name, Block... blocks) {
        TagKey<Block> tag = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        for (Block block : blocks) BuiltInRegistries.BLOCK.bindTag(tag, block.properties().id().identifier());
    }

    private Blocks() {
    }
}
