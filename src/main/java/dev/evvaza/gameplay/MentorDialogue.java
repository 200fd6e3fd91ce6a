/*
 * Sends school mentors' chat lines to players, in Spanish when the client language starts with es
 * and in English otherwise. Lines load once from a bundled JSON resource, keyed first by school id
 * and then by state name. Per-session maps hold greeting cooldowns and rotation counters, keyed by
 * player UUID and school.
 */
package dev.evvaza.gameplay;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.evvaza.lore.LoreMemory;
import dev.evvaza.magic.School;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class MentorDialogue {
	/**
	 * Loaded during class initialization, so a missing or unreadable resource makes the first use
	 * of the class fail.
	 */
	private static final Map<String, Map<String, List<Line>>> LINES = load();
	private static final Map<String, Long> LAST_GREETING = new ConcurrentHashMap<>();
	/**
	 * Counts calls per player, school and state so that pick cycles through a state's lines;
	 * clearSession resets both maps.
	 */
	private static final Map<String, Integer> ROTATION = new ConcurrentHashMap<>();

	public static void clearSession() {
		LAST_GREETING.clear();
		ROTATION.clear();
	}

	private static Map<String, Map<String, List<Line>>> load() {
		try (InputStream in = MentorDialogue.class.getResourceAsStream("/data/evvaza/lore/mentors.json")) {
			if (in == null) throw new IllegalStateException("Missing mentor conversations");
			return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
					new TypeToken<Map<String, Map<String, List<Line>>>>() {
					}.getType());
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static void greet(ServerPlayer p, School school, String personality) {
		String key = p.getUUID() + ":" + school.id();
		long now = p.level().getGameTime();
		Long last = LAST_GREETING.get(key);
		// Skips a greeting within 100 game ticks of the last one; if the current game time is
		// earlier than the stored time, the cooldown is ignored.
		if (last != null && now >= last && now - last < 100) return;
		LAST_GREETING.put(key, now);
		// addTag reports whether the tag was newly added, so this first greeting goes out once per
		// player and school; the personality selects entry 0, 1 or 2 of the first list.
		if (p.addTag("evvaza:heard_school:" + school.id())) {
			int tone = switch (personality) {case "curious" -> 1; case "dry" -> 2; default -> 0;};
			send(p, school, LINES.get(school.id()).get("first").get(tone).text(p));
		} else if (p.level().isRaining() && LoreMemory.get(p).mark(p, "weather:" + school.id())) {
			send(p, school, pick(p, school, "weather"));
		}
	}

	private static String pick(ServerPlayer p, School s, String state) {
		List<Line> pool = LINES.get(s.id()).get(state);
		String key = p.getUUID() + ":" + s.id() + ":" + state;
		int index = ROTATION.merge(key, 1, Integer::sum) - 1;
		return pool.get(Math.floorMod(index, pool.size())).text(p);
	}

	private static void send(ServerPlayer p, School s, String line) {
		// Masking keeps the low 24 RGB bits and drops any alpha in the school color.
		p.sendSystemMessage(Component.literal(line).withColor(s.color() & 0xffffff));
	}

	public static String incomplete(ServerPlayer p, School s) {return pick(p, s, "incomplete");}
	public static String delivery(ServerPlayer p, School s) {return pick(p, s, "delivery");}

	public static String initiation(ServerPlayer p, School s) {
		return p.clientInformation().language().startsWith("es")
				? "Tu primera página está lista. Podemos practicar cuando quieras."
				: "Your first page is ready. We can practice whenever you like.";
	}
	public static String tomeTwo(ServerPlayer p, School s) {return pick(p, s, "tome2");}
	public static String tomeThree(ServerPlayer p, School s) {return pick(p, s, "tome3");}
	public static String mastered(ServerPlayer p, School s) {return pick(p, s, "mastered");}
	private MentorDialogue() {}

	private record Line(String es, String en) {
		String text(ServerPlayer p) {
			return p.clientInformation().language().startsWith("es") ? es : en;
		}
	}
}
