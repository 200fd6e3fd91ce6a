// Stand-in host: fires the Fabric API events at the points where the Minecraft stand-in hands over.
package net.fabricmc.loader.impl;

import net.minecraft.network.chat.Component;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInHooks;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.EntityHitResult;

public class FabricHooks implements StandInHooks.Handler {
    private final StandInHooks.Handler output;

    /** output shows what players see (the console). */
    public FabricHooks(StandInHooks.Handler output) {
        this.output = output;
    }

    @Override
    public boolean allowDamage(LivingEntity entity, DamageSource source, float amount) {
        return ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(entity, source, amount);
    }

    @Override
    public void afterDamage(LivingEntity entity, DamageSource source, float baseTaken, float taken, boolean blocked) {
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(entity, source, baseTaken, taken, blocked);
    }

    @Override
    public boolean allowDeath(LivingEntity entity, DamageSource source, float amount) {
        return ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(entity, source, amount);
    }

    @Override
    public void afterDeath(LivingEntity entity, DamageSource source) {
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(entity, source);
    }

    @Override
    public void entityLoad(Entity entity, ServerLevel level) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, level);
    }

    @Override
    public void entityUnload(Entity entity, ServerLevel level) {
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, level);
    }

    @Override
    public boolean beforeBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        return PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity);
    }

    @Override
    public void afterBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
    }

    @Override
    public InteractionResult attackBlock(Player player, Level level, InteractionHand hand, BlockPos pos, Direction face) {
        return AttackBlockCallback.EVENT.invoker().interact(player, level, hand, pos, face);
    }

    @Override
    public InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        return UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
    }

    @Override
    public InteractionResult useItem(Player player, Level level, InteractionHand hand) {
        return UseItemCallback.EVENT.invoker().interact(player, level, hand);
    }

    @Override
    public InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hit) {
        return UseEntityCallback.EVENT.invoker().interact(player, level, hand, entity, hit);
    }

    @Override
    public void show(ServerPlayer player, String channel, net.minecraft.network.chat.Component text) {
        output.show(player, channel, text);
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, Commands.CommandSelection selection) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, context, selection);
    }

    @Override
    public void modifyLootTable(ResourceKey<LootTable> key, LootTable.Builder builder) {
        // Every loot table is reported with source VANILLA and a null registry lookup, unlike
        // Fabric API, which passes each table's real source and the registries.
        LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder, LootTableSource.VANILLA, null);
    }

    @Override
    public void serverTickEnd(MinecraftServer server) {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    @Override
    public void playerDisconnect(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, player.level().getServer());
    }
}
