// Stand-in for Minecraft's CommandSourceStack: only what evvaza calls.
package net.minecraft.commands;

import net.minecraft.ChatFormatting;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInHooks;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player, or the server console when player is null. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() { return server; }

    public ServerPlayer getPlayer() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public void sendSuccess(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else StandInHooks.show(null, "console", message);
    }

    public void sendFailure(Component message) {
        // Flattens the message to plain text before colouring it red; the game appends the message
        // itself, keeping its translation and styles.
        sendSuccess(Component.literal(message.getString()).withStyle(net.minecraft.ChatFormatting.RED));
    }
}
