// Stand-in host: posts the NeoForge events on the game bus at the points where the Minecraft stand-in hands over.
package net.neoforged.fml.loading;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class NeoForgeHooks implements StandInHooks.Handler {
    private final StandInHooks.Handler output;

    /** output shows what players see (the console). */
    public NeoForgeHooks(StandInHooks.Handler output) {
        this.output = output;
    }

    private static boolean goesOn(Event event) {
        return !((ICancellableEvent) NeoForge.EVENT_BUS.post(event)).isCanceled();
    }

    /** A cancelled interaction answers its cancellation result; one cancelled with none set is refused. */
    private static InteractionResult interaction(PlayerInteractEvent event) {
        NeoForge.EVENT_BUS.post(event);
        if (!((ICancellableEvent) event).isCanceled()) return InteractionResult.PASS;
        return event.getCancellationResult() == InteractionResult.PASS ? InteractionResult.FAIL : event.getCancellationResult();
    }

    @Override
    public boolean allowDamage(LivingEntity entity, DamageSource source, float amount) {
        return goesOn(new LivingIncomingDamageEvent(entity, source, amount));
    }

    @Override
    public void afterDamage(LivingEntity entity, DamageSource source, float baseTaken, float taken, boolean blocked) {
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(entity, source, baseTaken, taken, blocked ? Math.max(baseTaken - taken, Float.MIN_VALUE) : 0));
    }

    /** NeoForge has one death event: a listener vetoes it or handles the death there. */
    @Override
    public boolean allowDeath(LivingEntity entity, DamageSource source, float amount) {
        return goesOn(new LivingDeathEvent(entity, source));
    }

    @Override
    public void entityLoad(Entity entity, ServerLevel level) {
        // The post's result is ignored, so a cancelled EntityJoinLevelEvent still lets the entity
        // load here. In NeoForge, cancelling this event keeps the entity out of the level.
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, level));
    }

    @Override
    public void entityUnload(Entity entity, ServerLevel level) {
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, level));
    }

    @Override
    public boolean beforeBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        return goesOn(new BreakBlockEvent(level, pos, state, player));
    }

    /** BlockDropsEvent comes only when the broken block dropped its loot (not in creative, not without the right tool). */
    @Override
    public void afterBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        // Here BlockDropsEvent is posted only for a block that a player broke. NeoForge also posts
        // it for blocks broken without a player, such as by explosions.
        if (level instanceof ServerLevel serverLevel && !player.isCreative() && player.hasCorrectToolForDrops(state)) {
            NeoForge.EVENT_BUS.post(new BlockDropsEvent(serverLevel, pos, state, player));
        }
    }

    @Override
    public InteractionResult attackBlock(Player player, Level level, InteractionHand hand, BlockPos pos, Direction face) {
        return interaction(new PlayerInteractEvent.LeftClickBlock(player, pos, face));
    }

    @Override
    public InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        return interaction(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
    }

    @Override
    public InteractionResult useItem(Player player, Level level, InteractionHand hand) {
        return interaction(new PlayerInteractEvent.RightClickItem(player, hand));
    }

    @Override
    public InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hit) {
        return interaction(new PlayerInteractEvent.EntityInteract(player, hand, entity));
    }

    @Override
    public void show(ServerPlayer player, String channel, Component text) {
        output.show(player, channel, text);
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, Commands.CommandSelection selection) {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, selection, context));
    }

    /** The table is built, handed to listeners, and the pools they appended go back into the builder. */
    @Override
    public void modifyLootTable(ResourceKey<LootTable> key, LootTable.Builder builder) {
        LootTable table = builder.build();
        int before = table.pools().size();
        LootTableLoadEvent event = NeoForge.EVENT_BUS.post(new LootTableLoadEvent(key, table));
        List<LootPool> pools = event.getTable().pools();
        // Only pools past the original count go back into the builder, so other edits to the
        // event's table are lost, unlike NeoForge, which uses the event's resulting table. For
        // example, with 2 pools, a listener that removes one and appends one leaves 2 pools,
        // subList(2, 2) is empty, and the appended pool is dropped.
        for (LootPool pool : pools.subList(Math.min(before, pools.size()), pools.size())) builder.pool(pool);
    }

    /** NeoForge's own form of the player's destroy speed, as the BreakSpeed listeners change it. */
    @Override
    public float destroySpeed(Player player, BlockState state, BlockPos pos) {
        return NeoForge.EVENT_BUS.post(new PlayerEvent.BreakSpeed(player, state, player.getDigSpeed(state, pos))).getNewSpeed();
    }

    @Override
    public void serverTickEnd(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    @Override
    public void playerDisconnect(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }
}
