package dev.evvaza.gameplay;

import net.minecraft.world.entity.Entity;

/**
 * Named timers kept as entity tags ("evvaza:timer:<key>:<expiry game time>"), so they are saved
 * with the entity and survive a relog or restart like the rest of the mod's per-entity state.
 */
public final class PersistentTimers {
	private static final String PREFIX = "evvaza:timer:";

	/**
	 * Replaces the timer's expiry; 0 or less clears it.
	 */
	public static void set(Entity entity, String key, long expiresAt) {
		String prefix = PREFIX + key + ":";
		// Every tag under the key is removed first, so at most one expiry per key exists and get
		// never has to choose.
		entity.entityTags().removeIf(tag -> tag.startsWith(prefix));
		if (expiresAt > 0) entity.addTag(prefix + expiresAt);
	}

	/**
	 * The stored expiry game time, or 0 when the timer is not set.
	 */
	public static long get(Entity entity, String key) {
		String prefix = PREFIX + key + ":";
		for (String tag : entity.entityTags()) {
			if (!tag.startsWith(prefix)) continue;
			try {
				// The expiry is whatever follows the key's prefix. For key "soaked" and expiry
				// 1200 the tag is "evvaza:timer:soaked:1200".
				return Long.parseLong(tag.substring(prefix.length()));
			} catch (NumberFormatException ignored) {
				// A tag that does not parse counts as an unset timer rather than an error.
				return 0;
			}
		}
		return 0;
	}

	public static boolean active(Entity entity, String key, long now) {
		// The expiry tick itself is already inactive: a timer set to 1200 is active up to 1199.
		return get(entity, key) > now;
	}

	private PersistentTimers() {
	}
}
