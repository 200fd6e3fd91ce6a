/*
 * Registers the /evvaza subcommands for claiming chunks and for trust, and routes each one to the
 * server's ClaimState for the chunk the caller stands in. Each handler gets the executing player,
 * so the command fails if the source is not a player. It then asks ClaimState to act, reports the
 * outcome as a chat message and returns 1 on success or 0 otherwise. The claims command instead
 * returns the claim count itself. A successful claim also grants the claim_territory entry through
 * LoreEngine.
 */
package dev.evvaza.claim;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.evvaza.lore.LoreEngine;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ClaimCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, Commands.CommandSelection environment) {
        dispatcher.register(Commands.literal("evvaza")
                .then(Commands.literal("claim").executes(ctx -> change(ctx.getSource().getPlayerOrException(), true)))
                .then(Commands.literal("unclaim").executes(ctx -> change(ctx.getSource().getPlayerOrException(), false)))
                .then(Commands.literal("claims").executes(ctx -> count(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("chunkinfo").executes(ctx -> info(ctx.getSource().getPlayerOrException())))
                .then(Commands.literal("trust").then(Commands.argument("player", StringArgumentType.word()).executes(ctx -> trust(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "player"), true))))
                .then(Commands.literal("untrust").then(Commands.argument("player", StringArgumentType.word()).executes(ctx -> trust(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "player"), false)))));
    }

    private static int change(ServerPlayer player, boolean claim) {
        // Both branches act on the player's current chunk. Whether a gamemaster-level player may
        // remove someone else's claim is decided inside ClaimState.
        ClaimState.Result result = claim ? ClaimState.get(player.level()).claim(player) : ClaimState.get(player.level()).unclaim(player);
        if (claim && result == ClaimState.Result.SUCCESS) {
            // The lore grant happens only on a new claim, not when unclaiming or when the player
            // already owns the chunk.
            LoreEngine.grant(player, "claim_territory");
        }
        // The switch covers every Result value. NOT_CLAIMED can only reach it from unclaim,
        // because claim never returns that value.
        String message = switch (result) {
            case SUCCESS -> claim ? "Chunk protected." : "Chunk unclaimed.";
            case NOT_CLAIMED -> "This chunk is not claimed.";
            case ALREADY_OWNED -> "You already own this chunk.";
            case OWNED_BY_OTHER -> "This chunk belongs to another player.";
        };
        player.sendSystemMessage(Component.literal(message));
        return result == ClaimState.Result.SUCCESS ? 1 : 0;
    }

    private static int count(ServerPlayer player) {
        long count = ClaimState.get(player.level()).count(player.getUUID());
        player.sendSystemMessage(Component.literal("Protected chunks: " + count));
        // A command result is an int, so the long count is capped at Integer.MAX_VALUE. For
        // example, 3 claims returns 3.
        return (int) Math.min(Integer.MAX_VALUE, count);
    }

    private static int info(ServerPlayer player) {
        ClaimState.Claim claim = ClaimState.get(player.level()).get(player.level(), player.chunkPosition());
        String state = claim == null ? "Unclaimed" : "Protected by " + claim.ownerName();
        player.sendSystemMessage(Component.literal("Chunk [" + player.chunkPosition().x() + ", " + player.chunkPosition().z() + "] — " + state));
        return 1;
    }

    private static int trust(ServerPlayer owner, String targetName, boolean trusted) {
        // The name is looked up among online players only, so an offline target is refused before
        // any claim data changes.
        ServerPlayer target = owner.level().getServer().getPlayerList().getPlayerByName(targetName);
        if (target == null) {
            owner.sendSystemMessage(Component.literal("Player must be online: " + targetName));
            return 0;
        }
        ClaimState.Result result = ClaimState.get(owner.level()).trust(owner, target, trusted);
        // Any result other than SUCCESS, including an unclaimed chunk, is reported as the caller
        // not owning the chunk.
        owner.sendSystemMessage(Component.literal(result == ClaimState.Result.SUCCESS ? (trusted ? "Trusted " : "Untrusted ") + target.getGameProfile().name() : "You do not own this chunk."));
        return result == ClaimState.Result.SUCCESS ? 1 : 0;
    }

    private ClaimCommands() {
    }
}
