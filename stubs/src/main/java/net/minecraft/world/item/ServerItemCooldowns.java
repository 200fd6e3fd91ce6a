// Stand-in for Minecraft's ServerItemCooldowns: only what evvaza calls.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerPlayer;

/** A player's cooldowns on the server, timed by the game time of the player's level. */
public class ServerItemCooldowns extends ItemCooldowns {
    private final ServerPlayer player;

    public ServerItemCooldowns(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Vanilla also sends cooldown packets to the player; this stub sends none.
     */
    @Override
    protected long now() { return player.level().getGameTime(); }
}
