/*
 * Keeps every chunk claim on the server as saved data and answers ownership and permission
 * questions for players and block positions. Claims are keyed by a string made from the dimension
 * and the chunk coordinates. Each claim stores its owner's ID, the owner's name at the moment of
 * claiming and a set of trusted player IDs. The data is saved as a map of key strings to
 * pipe-separated value strings. Every successful claim, unclaim or trust change calls setDirty so
 * the change is written on the next save.
 */
package dev.evvaza.claim;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class ClaimState extends SavedData {
    /**
     * Saved as a flat string-to-string map. Loading goes through the private map constructor,
     * which decodes each value, and saving goes through encodedClaims.
     */
    private static final Codec<ClaimState> CODEC = Codec.unboundedMap(Codec.STRING, Codec.STRING).xmap(ClaimState::new, ClaimState::encodedClaims);
    /**
     * Stored under evvaza:claims. When nothing has been saved yet, the no-argument constructor
     * gives an empty state.
     */
    public static final SavedDataType<ClaimState> TYPE = new SavedDataType<>(Identifier.fromNamespaceAndPath("evvaza", "claims"), ClaimState::new, CODEC, DataFixTypes.LEVEL);

    private final Map<String, Claim> claims = new ConcurrentHashMap<>();

    public ClaimState() {
    }

    private ClaimState(Map<String, String> encoded) {
        encoded.forEach((key, value) -> claims.put(key, Claim.decode(value)));
    }

    private Map<String, String> encodedClaims() {
        Map<String, String> encoded = new HashMap<>();
        claims.forEach((key, claim) -> encoded.put(key, claim.encode()));
        return encoded;
    }

    public static ClaimState get(ServerLevel level) {
        // Uses the server's data storage rather than a level's, so one instance holds the claims
        // of all dimensions, kept apart by the dimension part of the key.
        return level.getServer().getDataStorage().computeIfAbsent(TYPE);
    }

    public Claim get(ServerLevel level, ChunkPos pos) {
        return claims.get(key(level, pos));
    }

    public Claim get(ServerLevel level, BlockPos pos) {
        return get(level, ChunkPos.containing(pos));
    }

    public boolean isProtected(ServerLevel level, BlockPos pos) {
        return get(level, pos) != null;
    }

    public boolean canModify(ServerPlayer player, ServerLevel level, BlockPos pos) {
        Claim claim = get(level, pos);
        // An unclaimed chunk can be modified by anyone. A claimed chunk needs the owner, a trusted
        // player or gamemaster permission.
        return claim == null || claim.canUse(player) || player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    public Result claim(ServerPlayer player) {
        ServerLevel level = player.level();
        String key = key(level, player.chunkPosition());
        Claim current = claims.get(key);
        if (current != null) {
            // An existing claim is left untouched. Only the answer differs between the caller's
            // own claim and someone else's.
            return current.owner().equals(player.getUUID()) ? Result.ALREADY_OWNED : Result.OWNED_BY_OTHER;
        }
        // The name is stored as it is now and is not refreshed later, so chunkinfo shows the name
        // used at claim time.
        claims.put(key, new Claim(player.getUUID(), player.getGameProfile().name(), new HashSet<>()));
        setDirty();
        return Result.SUCCESS;
    }

    public Result unclaim(ServerPlayer player) {
        String key = key(player.level(), player.chunkPosition());
        Claim current = claims.get(key);
        if (current == null) return Result.NOT_CLAIMED;
        if (!current.owner().equals(player.getUUID()) && !player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) return Result.OWNED_BY_OTHER;
        claims.remove(key);
        setDirty();
        return Result.SUCCESS;
    }

    public Result trust(ServerPlayer owner, ServerPlayer target, boolean trusted) {
        Claim claim = get(owner.level(), owner.chunkPosition());
        if (claim == null) return Result.NOT_CLAIMED;
        if (!claim.owner().equals(owner.getUUID()) && !owner.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)) return Result.OWNED_BY_OTHER;
        // Trusting an ID that is already trusted, or untrusting one that is absent, still returns
        // SUCCESS and marks the data dirty.
        if (trusted) claim.trusted().add(target.getUUID());
        else claim.trusted().remove(target.getUUID());
        setDirty();
        return Result.SUCCESS;
    }

    public long count(UUID owner) {
        // Walks every claim in every dimension, so the cost grows with the total number of claims.
        return claims.values().stream().filter(claim -> claim.owner().equals(owner)).count();
    }

    private static String key(ServerLevel level, ChunkPos pos) {
        // For example, overworld chunk (3, -2) gives the key minecraft:overworld|3,-2.
        return level.dimension().identifier() + "|" + pos.x() + "," + pos.z();
    }

    public enum Result {
        SUCCESS,
        NOT_CLAIMED,
        ALREADY_OWNED,
        OWNED_BY_OTHER
    }

    public record Claim(UUID owner, String ownerName, Set<UUID> trusted) {
        boolean canUse(ServerPlayer player) {
            return owner.equals(player.getUUID()) || trusted.contains(player.getUUID());
        }

        String encode() {
            // For example, owner U with name N and trusted IDs A and B encodes as U|N|A,B. With no
            // trusted players it becomes U|N| with an empty last field.
            StringBuilder value = new StringBuilder(owner.toString()).append('|').append(ownerName).append('|');
            boolean first = true;
            for (UUID uuid : trusted) {
                if (!first) value.append(',');
                value.append(uuid);
                first = false;
            }
            return value.toString();
        }

        static Claim decode(String value) {
            // The -1 limit keeps an empty trailing field, so U|N| splits into three parts; the
            // blank third part means no trusted players. A missing name part falls back to
            // Unknown.
            String[] parts = value.split("\\|", -1);
            Set<UUID> trusted = new HashSet<>();
            if (parts.length > 2 && !parts[2].isBlank()) {
                for (String raw : parts[2].split(",")) trusted.add(UUID.fromString(raw));
            }
            return new Claim(UUID.fromString(parts[0]), parts.length > 1 ? parts[1] : "Unknown", trusted);
        }
    }
}
