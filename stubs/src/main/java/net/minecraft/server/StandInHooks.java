// Stand-in only: the points where the game hands over to the loader (Fabric callbacks or NeoForge events).
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class StandInHooks {
    /** What a loader does at each point; every method defaults to the game going on unchanged. */
    public interface Handler {
        default boolean allowDamage(LivingEntity entity, DamageSource source, float amount) { return true; }
        default void afterDamage(LivingEntity entity, DamageSource source, float baseTaken, float taken, boolean blocked) {}
        default boolean allowDeath(LivingEntity entity, DamageSource source, float amount) { return true; }
        default void afterDeath(LivingEntity entity, DamageSource source) {}
        default void entityLoad(Entity entity, ServerLevel level) {}
        default void entityUnload(Entity entity, ServerLevel level) {}
        default boolean beforeBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) { return true; }
        default void afterBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {}
        default InteractionResult attackBlock(Player player, Level level, InteractionHand hand, BlockPos pos, Direction face) { return InteractionResult.PASS; }
        default InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
        default InteractionResult useItem(Player player, Level level, InteractionHand hand) { return InteractionResult.PASS; }
        default InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hit) { return InteractionResult.PASS; }
        default void show(ServerPlayer player, String channel, Component text) {}
        default void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, Commands.CommandSelection selection) {}
        default void serverStarted(MinecraftServer server) {}
        default void serverTickEnd(MinecraftServer server) {}
        default void serverStopped(MinecraftServer server) {}
        default void playerJoin(ServerPlayer player) {}
        default void playerDisconnect(ServerPlayer player) {}
        default void modifyLootTable(ResourceKey<LootTable> key, LootTable.Builder builder) {}
        default float destroySpeed(Player player, BlockState state, BlockPos pos) { return player.getDestroySpeed(state); }
    }

    private static Handler handler = new Handler() {};

    /**
     * Only one handler is kept and installing another replaces it, where Fabric and NeoForge
     * events run every registered listener.
     */
    public static void install(Handler newHandler) { handler = newHandler; }

    public static Handler get() { return handler; }

    public static boolean allowDamage(LivingEntity entity, DamageSource source, float amount) { return handler.allowDamage(entity, source, amount); }
    public static void afterDamage(LivingEntity entity, DamageSource source, float baseTaken, float taken, boolean blocked) { handler.afterDamage(entity, source, baseTaken, taken, blocked); }
    public static boolean allowDeath(LivingEntity entity, DamageSource source, float amount) { return handler.allowDeath(entity, source, amount); }
    public static void afterDeath(LivingEntity entity, DamageSource source) { handler.afterDeath(entity, source); }
    public static void entityLoad(Entity entity, ServerLevel level) { handler.entityLoad(entity, level); }
    public static void entityUnload(Entity entity, ServerLevel level) { handler.entityUnload(entity, level); }
    public static boolean beforeBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) { return handler.beforeBreak(level, player, pos, state, blockEntity); }
    public static void afterBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) { handler.afterBreak(level, player, pos, state, blockEntity); }
    public static InteractionResult attackBlock(Player player, Level level, InteractionHand hand, BlockPos pos, Direction face) { return handler.attackBlock(player, level, hand, pos, face); }
    public static InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) { return handler.useBlock(player, level, hand, hit); }
    public static InteractionResult useItem(Player player, Level level, InteractionHand hand) { return handler.useItem(player, level, hand); }
    public static InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hit) { return handler.useEntity(player, level, hand, entity, hit); }
    public static void show(ServerPlayer player, String channel, Component text) { handler.show(player, channel, text); }
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, Commands.CommandSelection selection) { handler.registerCommands(dispatcher, context, selection); }
    public static void serverStarted(MinecraftServer server) { handler.serverStarted(server); }
    public static void serverTickEnd(MinecraftServer server) { handler.serverTickEnd(server); }
    public static void serverStopped(MinecraftServer server) { handler.serverStopped(server); }
    public static void playerJoin(ServerPlayer player) { handler.playerJoin(player); }
    public static void playerDisconnect(ServerPlayer player) { handler.playerDisconnect(player); }
    public static void modifyLootTable(ResourceKey<LootTable> key, LootTable.Builder builder) { handler.modifyLootTable(key, builder); }
    public static float destroySpeed(Player player, BlockState state, BlockPos pos) { return handler.destroySpeed(player, state, pos); }

    private StandInHooks() {
    }
}
