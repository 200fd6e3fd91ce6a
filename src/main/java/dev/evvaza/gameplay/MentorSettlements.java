/*
 * Keeps per-world mentor records in one string map saved through the server's data storage.
 * Dimension-prefixed packed block positions map to occupant UUIDs, while keys prefixed with dec|
 * and school| mark decorated anchors and their remembered school. claim grants at most one seat
 * per occupant and refuses anchors near an existing seat in the same dimension, and changes call
 * setDirty so the map is saved.
 */
package dev.evvaza.gameplay;

import com.mojang.serialization.Codec;

import dev.evvaza.Evvaza;
import dev.evvaza.magic.School;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Persists mentor occupancy, rejecting nearby duplicate claims. */
public final class MentorSettlements extends SavedData {
	/**
	 * The whole map is saved as string pairs; encoding copies it into a plain HashMap.
	 */
	private static final Codec<MentorSettlements> CODEC = Codec.unboundedMap(Codec.STRING, Codec.STRING)
			.xmap(MentorSettlements::new, state -> new HashMap<>(state.seats));
	private static final SavedDataType<MentorSettlements> TYPE = new SavedDataType<>(
			Evvaza.id("mentor_settlements"), MentorSettlements::new, CODEC, DataFixTypes.LEVEL);
	private final Map<String, String> seats = new ConcurrentHashMap<>();
	public MentorSettlements() {}
	private MentorSettlements(Map<String, String> encoded) {seats.putAll(encoded);}

	public static MentorSettlements get(ServerLevel level) {
		return level.getServer().getDataStorage().computeIfAbsent(TYPE);
	}

	public boolean claim(ServerLevel level, BlockPos anchor, UUID occupant) {
		String id = occupant.toString();
		// An occupant who already holds a seat anywhere succeeds without claiming a second one.
		if (seats.containsValue(id)) return true;
		String dimension = level.dimension().identifier() + "|";
		for (String key : seats.keySet()) {
			// Only plain seat keys of this dimension start with the dimension prefix; dec| and
			// school| keys are skipped.
			if (!key.startsWith(dimension)) continue;
			BlockPos other = BlockPos.of(Long.parseLong(key.substring(dimension.length())));
			long dx = (long) other.getX() - anchor.getX(), dz = (long) other.getZ() - anchor.getZ();
			// Rejects anchors within a 128-block horizontal radius (128² = 16·16·64 = 16384) and
			// within 96 blocks vertically. For example, a seat at (100, 70, 50) blocks an anchor
			// at (0, 64, 0), since 10000 + 2500 ≤ 16384. Long math keeps the squares from
			// overflowing.
			if (dx * dx + dz * dz <= 16L * 16 * 64 && Math.abs(other.getY() - anchor.getY()) <= 96) return false;
		}
		seats.put(dimension + anchor.asLong(), id);
		setDirty();
		return true;
	}

	/**
	 * Moves the first seat held by from to the new occupant; returns false when from holds no
	 * seat.
	 */
	public boolean transfer(UUID from, UUID to) {
		for (var entry : seats.entrySet()) {
			if (entry.getValue().equals(from.toString())) {
				entry.setValue(to.toString());
				setDirty();
				return true;
			}
		}
		return false;
	}

	public boolean isDecorated(ServerLevel level, BlockPos anchor) {
		return seats.containsKey("dec|" + level.dimension().identifier() + "|" + anchor.asLong());
	}

	public void markDecorated(ServerLevel level, BlockPos anchor) {
		seats.put("dec|" + level.dimension().identifier() + "|" + anchor.asLong(), "1");
		setDirty();
	}

	public School school(ServerLevel level, BlockPos anchor) {
		String id = seats.get("school|" + level.dimension().identifier() + "|" + anchor.asLong());
		return id == null ? null : School.byId(id);
	}

	public void rememberSchool(ServerLevel level, BlockPos anchor, School school) {
		String key = "school|" + level.dimension().identifier() + "|" + anchor.asLong();
		// put returns the previous value, so the data is marked dirty only when the stored school
		// changes.
		if (!school.id().equals(seats.put(key, school.id()))) setDirty();
	}
}
