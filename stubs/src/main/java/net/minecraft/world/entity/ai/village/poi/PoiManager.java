// Stand-in for Minecraft's PoiManager: only what evvaza calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;

/**
 * A level's points of interest by position, with how many tickets each has left. The level adds one
 * when a block that is a point of interest (PoiTypes.forState) is placed and removes it when it goes.
 */
public class PoiManager {
    private final ServerLevel level;
    private final Map<BlockPos, Record> records = new HashMap<>();

    public PoiManager(ServerLevel level) {
        this.level = level;
    }

    public void add(BlockPos pos, Holder<PoiType> type) { records.put(pos.immutable(), new Record(type, type.value().maxTickets())); }

    public void remove(BlockPos pos) { records.remove(pos); }

    public Optional<Holder<PoiType>> getType(BlockPos pos) { return Optional.ofNullable(records.get(pos)).map(r -> r.type); }

    public boolean take(BlockPos pos) {
        Record record = records.get(pos);
        if (record == null || record.freeTickets <= 0) return false;
        record.freeTickets--;
        return true;
    }

    /** Gives a ticket back; false if nothing was taken there. */
    public boolean release(BlockPos pos) {
        Record record = records.get(pos);
        if (record == null || record.freeTickets >= record.type.value().maxTickets()) return false;
        record.freeTickets++;
        return true;
    }

    /** The nearest matching point within the distance (in blocks) whose occupancy fits. */
    public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> type, BlockPos center, int distance, Occupancy occupancy) {
        BlockPos best = null;
        double bestDistance = (double) distance * distance;
        records.entrySet().removeIf(entry -> !entry.getValue().type.value().is(level.getBlockState(entry.getKey())));
        for (Map.Entry<BlockPos, Record> entry : records.entrySet()) {
            Record record = entry.getValue();
            if (!type.test(record.type) || !occupancy.test(record)) continue;
            double d = entry.getKey().distSqr(center);
            if (d <= bestDistance) {
                best = entry.getKey();
                bestDistance = d;
            }
        }
        return Optional.ofNullable(best);
    }

    private static final class Record {
        final Holder<PoiType> type;
        int freeTickets;

        Record(Holder<PoiType> type, int freeTickets) {
            this.type = type;
            this.freeTickets = freeTickets;
        }
    }

    public enum Occupancy {
        HAS_SPACE, IS_OCCUPIED, ANY;

        boolean test(Record record) {
            return switch (this) {
                case HAS_SPACE -> record.freeTickets > 0;
                case IS_OCCUPIED -> record.freeTickets < record.type.value().maxTickets();
                case ANY -> true;
            };
        }
    }
}
