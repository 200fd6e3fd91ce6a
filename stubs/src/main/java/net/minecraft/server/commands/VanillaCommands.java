// Stand-in host: the few vanilla commands that running the jobs needs.
package net.minecraft.server.commands;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;

public final class VanillaCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // None of these commands sets a requires check, so any source may run them, while vanilla
        // puts most of them, stop included, behind a permission level.
        dispatcher.register(Commands.literal("give").then(Commands.argument("args", StringArgumentType.greedyString()).executes(VanillaCommands::give)));
        dispatcher.register(Commands.literal("gamemode").then(Commands.argument("mode", StringArgumentType.word()).executes(VanillaCommands::gamemode)));
        dispatcher.register(Commands.literal("summon").then(Commands.argument("args", StringArgumentType.greedyString()).executes(VanillaCommands::summon)));
        dispatcher.register(Commands.literal("tp").then(Commands.argument("args", StringArgumentType.greedyString()).executes(VanillaCommands::teleport)));
        dispatcher.register(Commands.literal("setblock").then(Commands.argument("args", StringArgumentType.greedyString()).executes(VanillaCommands::setblock)));
        dispatcher.register(Commands.literal("time").then(Commands.argument("args", StringArgumentType.greedyString()).executes(VanillaCommands::time)));
        dispatcher.register(Commands.literal("weather").then(Commands.argument("kind", StringArgumentType.word()).executes(VanillaCommands::weather)));
        dispatcher.register(Commands.literal("enchant").then(Commands.argument("args", StringArgumentType.greedyString()).executes(VanillaCommands::enchant)));
        dispatcher.register(Commands.literal("tag").then(Commands.argument("args", StringArgumentType.greedyString()).executes(VanillaCommands::tag)));
        dispatcher.register(Commands.literal("tick").then(Commands.literal("step").then(Commands.argument("ticks", StringArgumentType.word()).executes(VanillaCommands::tickStep))));
        dispatcher.register(Commands.literal("stop").executes(ctx -> {
            ctx.getSource().sendSuccess(Component.literal("Stopping the server"));
            ctx.getSource().getServer().stopServer();
            return 1;
        }));
    }

    /** give ITEM [COUNT]: item ids without a namespace are minecraft's. */
    private static int give(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Only the running player receives the item, and the first word is the item, while vanilla
        // give takes a target selector before the item.
        String[] args = StringArgumentType.getString(ctx, "args").split(" ");
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(args[0]));
        if (item == null) throw new CommandSyntaxException("Unknown item '" + args[0] + "'");
        int count = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        ItemStack stack = new ItemStack(item, count);
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        ctx.getSource().sendSuccess(Component.literal("Gave " + count + " [" + new ItemStack(item).getHoverName().getString() + "] to " + player.getGameProfile().name()));
        return count;
    }

    /** enchant ID [LEVEL]: the held item, through the enchantment registry; the item must support it, up to its max level. */
    /** tag @s add|remove NAME: a tag of the player. */
    private static int tag(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String[] args = StringArgumentType.getString(ctx, "args").split(" ");
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Only @s works, and any word other than add removes the tag, while vanilla tag takes any
        // entity selector and also has list.
        if (args.length < 3 || !args[0].equals("@s")) throw new CommandSyntaxException("Usage: /tag @s add|remove NAME");
        boolean add = args[1].equals("add");
        if (add) player.addTag(args[2]); else player.removeTag(args[2]);
        ctx.getSource().sendSuccess(Component.literal((add ? "Added tag '" : "Removed tag '") + args[2] + "' " + (add ? "to " : "from ") + player.getGameProfile().name()));
        return 1;
    }

    private static int enchant(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String[] args = StringArgumentType.getString(ctx, "args").split(" ");
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        Holder<Enchantment> enchantment = player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(Identifier.parse(args[0]))
                .orElseThrow(() -> new CommandSyntaxException("Unknown enchantment '" + args[0] + "'"));
        int level = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        ItemStack stack = player.getMainHandItem();
        if (!enchantment.value().isSupportedItem(stack)) throw new CommandSyntaxException(stack.getHoverName().getString() + " cannot support that enchantment");
        if (level < 1 || level > enchantment.value().getMaxLevel()) throw new CommandSyntaxException(level + " is higher than the maximum level of " + enchantment.value().getMaxLevel() + " supported by that enchantment");
        EnchantmentHelper.updateEnchantments(stack, mutable -> mutable.set(enchantment, level));
        ctx.getSource().sendSuccess(Component.literal("Applied enchantment " + args[0] + " " + level + " to " + player.getGameProfile().name() + "'s item"));
        return 1;
    }

    private static int gamemode(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        GameType type = GameType.byName(StringArgumentType.getString(ctx, "mode"));
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        player.setGameMode(type);
        ctx.getSource().sendSuccess(Component.literal("Set own game mode to " + type.getName()));
        return 1;
    }

    /** summon TYPE [X Y Z]; prints the new entity's id, which the console's attack and interact take. */
    private static int summon(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String[] args = StringArgumentType.getString(ctx, "args").split(" ");
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(args[0]));
        if (type == null) throw new CommandSyntaxException("Unknown entity '" + args[0] + "'");
        ServerLevel level = player.level();
        Entity entity = type.create(level, EntitySpawnReason.COMMAND);
        if (entity == null) throw new CommandSyntaxException("Unable to summon entity");
        BlockPos at = args.length >= 4 ? pos(args, 1, player) : player.blockPosition();
        // The new entity is centred on the block even when no coordinates are given, while vanilla
        // summon then uses the source's exact position.
        entity.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        level.addFreshEntity(entity);
        ctx.getSource().sendSuccess(Component.literal("Summoned new " + entity.getName().getString() + " #" + entity.getId()));
        return 1;
    }

    private static int teleport(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String[] args = StringArgumentType.getString(ctx, "args").split(" ");
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Each coordinate is cut to a whole block before the +0.5, so ~0.7 or 3.9 land on a block
        // centre, while vanilla tp keeps decimal and relative values exact.
        BlockPos at = pos(args, 0, player);
        player.teleportTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        ctx.getSource().sendSuccess(Component.literal("Teleported " + player.getGameProfile().name() + " to " + at.getX() + ", " + at.getY() + ", " + at.getZ()));
        return 1;
    }

    private static int setblock(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String[] args = StringArgumentType.getString(ctx, "args").split(" ");
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String[] blockAndData = args[3].split("\\{", 2);
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(blockAndData[0]));
        if (block == null) throw new CommandSyntaxException("Unknown block '" + blockAndData[0] + "'");
        BlockPos at = pos(args, 0, player);
        // Only the block's default state is placed and no mode word is read, while vanilla
        // setblock also applies block properties and full block entity data and has replace,
        // destroy and keep modes.
        player.level().setBlockAndUpdate(at, block.defaultBlockState());
        // Block entity data: only a container's LootTable:"ID" is read.
        Matcher table = Pattern.compile("LootTable:\"([^\"]+)\"").matcher(args[3]);
        if (table.find() && player.level().getBlockEntity(at) instanceof RandomizableContainer container)
            container.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(table.group(1))));
        ctx.getSource().sendSuccess(Component.literal("Changed the block at " + at.getX() + ", " + at.getY() + ", " + at.getZ()));
        return 1;
    }

    /** time set N | time add N | time query: the overworld's day time. */
    private static int time(CommandContext<CommandSourceStack> ctx) {
        String[] args = StringArgumentType.getString(ctx, "args").split(" ");
        ServerLevel overworld = ctx.getSource().getServer().overworld();
        long value = switch (args[0]) {
            case "set" -> named(args[1]);
            case "add" -> overworld.getDayTime() + Long.parseLong(args[1]);
            default -> overworld.getDayTime();
        };
        if (!args[0].equals("query")) {
            for (ServerLevel level : ctx.getSource().getServer().getAllLevels()) level.setDayTime(value);
        }
        ctx.getSource().sendSuccess(Component.literal("The time is " + value));
        return (int) (value % 24000);
    }

    private static long named(String value) {
        return switch (value) {
            case "day" -> 1000;
            case "noon" -> 6000;
            case "night" -> 13000;
            case "midnight" -> 18000;
            default -> Long.parseLong(value);
        };
    }

    private static int weather(CommandContext<CommandSourceStack> ctx) {
        String kind = StringArgumentType.getString(ctx, "kind");
        for (ServerLevel level : ctx.getSource().getServer().getAllLevels()) {
            // Any kind other than clear starts rain, and the length is fixed at 6000 ticks, while
            // vanilla weather accepts only clear, rain and thunder and takes an optional duration.
            level.setWeatherParameters(0, 6000, !kind.equals("clear"), kind.equals("thunder"));
        }
        ctx.getSource().sendSuccess(Component.literal("Set the weather to " + kind));
        return 1;
    }

    private static int tickStep(CommandContext<CommandSourceStack> ctx) {
        int ticks = Integer.parseInt(StringArgumentType.getString(ctx, "ticks"));
        MinecraftServer server = ctx.getSource().getServer();
        // The ticks run at once inside the command, while vanilla tick step works only on a frozen
        // game and spreads the steps over the following server ticks.
        for (int i = 0; i < ticks && server.isRunning(); i++) server.tickServer();
        ctx.getSource().sendSuccess(Component.literal("Stepped " + ticks + " ticks"));
        return ticks;
    }

    private static BlockPos pos(String[] args, int start, ServerPlayer player) {
        return new BlockPos(coordinate(args[start], player.getX()), coordinate(args[start + 1], player.getY()), coordinate(args[start + 2], player.getZ()));
    }

    private static int coordinate(String word, double base) {
        if (word.startsWith("~")) return (int) Math.floor(base + (word.length() > 1 ? Double.parseDouble(word.substring(1)) : 0));
        return Integer.parseInt(word);
    }

    private VanillaCommands() {
    }
}
