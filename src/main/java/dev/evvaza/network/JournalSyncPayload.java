/*
 * Carries a player's journal state as one network message. For each School it holds favor, quest
 * id, quest progress count, description and habitat hint, plus two string lists. The stream codec
 * writes the per-School fields interleaved, School by School, and then each list prefixed by its
 * size. Decode reads in exactly that order. The constructor checks the array shape both when the
 * message is built for sending and after it is decoded.
 */
package dev.evvaza.network;

import dev.evvaza.Evvaza;
import dev.evvaza.magic.School;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Journal sync: per-School favor and current quest (id, progress, description, habitat hint),
 * plus the discovered item list and the read lore ids.
 * Per-School data is sent as arrays indexed by School.
 */
public record JournalSyncPayload(
        int[] favors,
        String[] questIds,
        int[] questCounts,
        String[] questDescriptions,
        String[] habitatHints,
        List<String> discoveredItems,
        List<String> readLoreIds
) implements CustomPacketPayload {

    /**
     * Each array must hold exactly School.count() elements; if there are 5 Schools, a 4-element
     * favors array throws. List sizes are not checked here, only in decode.
     */
    public JournalSyncPayload {
        int count = School.count();
        if (favors.length != count
                || questIds.length != count
                || questCounts.length != count
                || questDescriptions.length != count
                || habitatHints.length != count) {
            throw new IllegalArgumentException("Invalid V9 Journal payload shape");
        }
    }

    public static final Type<JournalSyncPayload> TYPE = new Type<>(Evvaza.id("journal_sync_v9"));

    public static final StreamCodec<RegistryFriendlyByteBuf, JournalSyncPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public JournalSyncPayload decode(RegistryFriendlyByteBuf buf) {
            // The arrays are sized from School.count() on the receiving side, so sender and
            // receiver must agree on the number of Schools or the field order drifts.
            int[] favors = new int[School.count()];
            String[] questIds = new String[School.count()];
            int[] questCounts = new int[School.count()];
            String[] questDescriptions = new String[School.count()];
            String[] habitatHints = new String[School.count()];
            for (int i = 0; i < School.count(); i++) {
                favors[i] = buf.readVarInt();
                questIds[i] = buf.readUtf();
                questCounts[i] = buf.readVarInt();
                questDescriptions[i] = buf.readUtf();
                habitatHints[i] = buf.readUtf();
            }
            int discCount = buf.readVarInt();
            // The count is bounded before the list is allocated, so a corrupt or oversized varint
            // cannot force a huge ArrayList; anything from 0 to 4096 is accepted.
            if (discCount < 0 || discCount > 4096) throw new IllegalArgumentException("Invalid discovered item count");
            List<String> discoveredItems = new ArrayList<>(discCount);
            for (int i = 0; i < discCount; i++) {
                discoveredItems.add(buf.readUtf());
            }
            int loreCount = buf.readVarInt();
            if (loreCount < 0 || loreCount > 4096) throw new IllegalArgumentException("Invalid lore count");
            List<String> readLoreIds = new ArrayList<>(loreCount);
            for (int i = 0; i < loreCount; i++) {
                readLoreIds.add(buf.readUtf());
            }
            return new JournalSyncPayload(favors, questIds, questCounts, questDescriptions, habitatHints, discoveredItems, readLoreIds);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, JournalSyncPayload payload) {
            for (int i = 0; i < School.count(); i++) {
                buf.writeVarInt(payload.favors[i]);
                buf.writeUtf(payload.questIds[i]);
                buf.writeVarInt(payload.questCounts[i]);
                buf.writeUtf(payload.questDescriptions[i]);
                buf.writeUtf(payload.habitatHints[i]);
            }
            // Decode rejects more than 4096 entries, so each list sent must stay at or below that
            // size for the receiver to accept it.
            buf.writeVarInt(payload.discoveredItems.size());
            for (String item : payload.discoveredItems) buf.writeUtf(item);
            buf.writeVarInt(payload.readLoreIds.size());
            for (String lore : payload.readLoreIds) buf.writeUtf(lore);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
