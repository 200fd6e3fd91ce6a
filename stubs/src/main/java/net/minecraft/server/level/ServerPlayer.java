// Stand-in for Minecraft's ServerPlayer: only what evvaza calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.StandInHooks;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ServerItemCooldowns;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A player on the server: game mode, client settings (language), permissions, advancements, the connection,
 * messages (handed to StandInHooks.show), teleports and the copy of a dead player's state on respawn.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final PlayerAdvancements advancements;
    private ClientInformation clientInformation;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        this(server, level, profile, ClientInformation.createDefault());
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(EntityTypes.PLAYER, level, profile);
        this.server = server;
        this.clientInformation = clientInformation;
        this.advancements = new PlayerAdvancements(this);
        // The connection exists from construction here, while in vanilla the player list attaches
        // it when the player logs in.
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    protected ItemCooldowns createItemCooldowns() { return new ServerItemCooldowns(this); }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    @Override
    public MinecraftServer getServer() { return server; }

    public ClientInformation clientInformation() { return clientInformation; }

    public void updateOptions(ClientInformation information) { this.clientInformation = information; }

    public PermissionSet permissions() { return server.getProfilePermissions(getGameProfile()); }

    public PlayerAdvancements getAdvancements() { return advancements; }

    // ----- game mode

    public GameType gameMode() { return gameMode; }

    /** Switches the game mode and the abilities that go with it; false if it already was that mode. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        updateAbilities();
        return true;
    }

    private void updateAbilities() {
        boolean creative = gameMode == GameType.CREATIVE, spectator = gameMode == GameType.SPECTATOR;
        getAbilities().mayfly = creative || spectator;
        getAbilities().invulnerable = creative || spectator;
        getAbilities().instabuild = creative;
        getAbilities().mayBuild = gameMode == GameType.SURVIVAL || creative;
        if (!getAbilities().mayfly) getAbilities().flying = false;
        if (spectator) getAbilities().flying = true;
    }

    @Override
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    // ----- messages

    public void sendSystemMessage(Component message) { StandInHooks.show(this, "chat", message); }

    public void sendSystemMessage(Component message, boolean overlay) {
        if (overlay) sendOverlayMessage(message);
        else sendSystemMessage(message);
    }

    public void sendOverlayMessage(Component message) { StandInHooks.show(this, "actionbar", message); }

    // ----- combat

    public boolean canHarmPlayer(Player other) { return server.isPvpAllowed(); }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return false;
        Entity attacker = source.getEntity();
        // canHarmPlayer checks only the server's pvp setting here, while vanilla also refuses a
        // team-mate when the team bars friendly fire.
        if (attacker instanceof Player other && other != this && !canHarmPlayer(other)) return false;
        if (source.getDirectEntity() instanceof Projectile projectile && projectile.getOwner() instanceof Player owner
                && owner != this && !canHarmPlayer(owner)) return false;
        return super.hurtServer(level, source, amount);
    }

    // ----- teleports and respawn

    /** Moves the player, into another level if needed; relatives name the coordinates given as offsets. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean dismount) {
        double nx = relatives.contains(Relative.X) ? getX() + x : x;
        double ny = relatives.contains(Relative.Y) ? getY() + y : y;
        double nz = relatives.contains(Relative.Z) ? getZ() + z : z;
        float ny2 = relatives.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot;
        float nx2 = relatives.contains(Relative.X_ROT) ? getXRot() + xRot : xRot;
        if (level != level()) {
            level().removePlayerImmediately(this);
            setLevel(level);
            setPos(nx, ny, nz);
            level.addFreshEntity(this);
        } else {
            setPos(nx, ny, nz);
        }
        setYRot(ny2);
        setXRot(nx2);
        // The dismount argument is ignored here, while vanilla stops the player riding when it is
        // true.
        resetFallDistance();
        return true;
    }

    @Override
    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        resetFallDistance();
    }

    /**
     * Takes over the old player's state on respawn (restoreAll false) or on leaving the End (true):
     * everything when restoreAll or keepInventory, tags and advancements always.
     */
    public void restoreFrom(ServerPlayer oldPlayer, boolean restoreAll) {
        boolean keep = restoreAll || level().getGameRules().get(GameRules.KEEP_INVENTORY) || oldPlayer.isSpectator();
        if (keep) {
            getInventory().replaceWith(oldPlayer.getInventory());
            experienceLevel = oldPlayer.experienceLevel;
            totalExperience = oldPlayer.totalExperience;
            experienceProgress = oldPlayer.experienceProgress;
        }
        // Only health and absorption come back on restoreAll, and the ender chest is never copied,
        // while vanilla also carries over food data and always copies the ender chest contents.
        if (restoreAll) {
            setHealth(oldPlayer.getHealth());
            setAbsorptionAmount(oldPlayer.getAbsorptionAmount());
        }
        entityTags().clear();
        entityTags().addAll(oldPlayer.entityTags());
        advancements.progress().putAll(oldPlayer.getAdvancements().progress());
        gameMode = oldPlayer.gameMode;
        updateAbilities();
        clientInformation = oldPlayer.clientInformation;
    }

    // ----- save and load

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The game mode is saved by its name, while vanilla stores playerGameType as a number.
        output.putString("playerGameType", gameMode.getName());
        // Advancement progress is written into the player's own save data here, while vanilla
        // keeps it in a separate per-player advancements file.
        ValueOutput.ValueOutputList done = output.childrenList("advancements");
        advancements.progress().forEach((id, criteria) -> {
            ValueOutput entry = done.addChild();
            entry.putString("id", id.toString());
            entry.store("criteria", Codec.STRING.listOf(), criteria.stream().toList());
        });
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        gameMode = GameType.byName(input.getStringOr("playerGameType", gameMode.getName()));
        for (ValueInput entry : input.childrenListOrEmpty("advancements")) {
            Identifier id = Identifier.parse(entry.getStringOr("id", "minecraft:unknown"));
            entry.read("criteria", Codec.STRING.listOf())
                    .ifPresent(criteria -> advancements.progress().put(id, new HashSet<>(criteria)));
        }
        updateAbilities();
    }
}
