/*
 * Keeps a set of event strings per player, keyed by UUID text, in saved data held by the server's
 * data storage so it persists with the world. get fetches or creates the single instance, mark
 * adds an event and flags the data for saving, and has tests for one.
 */
package dev.evvaza.lore;

import com.mojang.serialization.Codec;

import dev.evvaza.Evvaza;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Per-player lore memory kept in the world's saved data. */
public final class LoreMemory extends SavedData {
    /**
     * Stored as UUID to a list of events. Loading rebuilds insertion-ordered sets, so duplicates
     * in the file collapse.
     */
    private static final Codec<LoreMemory> CODEC = Codec.unboundedMap(Codec.STRING, Codec.STRING.listOf())
            .xmap(LoreMemory::new, LoreMemory::encode);
    private static final SavedDataType<LoreMemory> TYPE = new SavedDataType<>(Evvaza.id("lore_readers"), LoreMemory::new, CODEC, DataFixTypes.LEVEL);
    private final Map<String, Set<String>> readers = new HashMap<>();

    public LoreMemory() { }

    private LoreMemory(Map<String, List<String>> values) { values.forEach((id, list) -> readers.put(id, new LinkedHashSet<>(list))); }

    private Map<String, List<String>> encode() {
        Map<String, List<String>> values = new HashMap<>();
        readers.forEach((id, set) -> values.put(id, List.copyOf(set)));
        return values;
    }

    public static LoreMemory get(ServerPlayer p) { return p.level().getServer().getDataStorage().computeIfAbsent(TYPE); }
    public boolean has(ServerPlayer p, String event) { return readers.getOrDefault(p.getUUID().toString(), Set.of()).contains(event); }

    public boolean mark(ServerPlayer p, String event) {
        // Returns true only when the event is new, and only then marks the data dirty so the next
        // save includes it.
        boolean changed = readers.computeIfAbsent(p.getUUID().toString(), k -> new LinkedHashSet<>()).add(event);
        if (changed) setDirty();
        return changed;
    }
}
