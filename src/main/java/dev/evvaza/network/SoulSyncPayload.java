/*
 * Carries each School's soul slots as one network message: capacity, charged count and ticks until
 * the next recharge, plus a bitmask of attuned Schools. The explicit canonical constructor
 * validates shape and ranges, so both a locally built payload and a decoded one are checked. The
 * codec writes the three per-School values interleaved and then the mask.
 */
package dev.evvaza.network;

import dev.evvaza.Evvaza;
import dev.evvaza.magic.School;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Soul sync: per-School capacities, charged counts and recharge ticks, plus a bitmask of attuned Schools.
 */
public record SoulSyncPayload(
        byte[] capacities,
        byte[] charged,
        int[] nextRechargeTicks,
        int attunedMask
) implements CustomPacketPayload {

    /**
     * Rejects arrays whose length differs from School.count() and masks with bits at or above that
     * count. With 4 Schools the allowed bits are (1 << 4) - 1 = 0b1111, so a mask of 16 throws.
     * Each capacity must be 0 to 8, each charged count 0 to its capacity, and each tick count
     * non-negative.
     */
    public SoulSyncPayload(byte[] capacities, byte[] charged, int[] nextRechargeTicks, int attunedMask) {
        int count = School.count();
        if (capacities.length != count
                || charged.length != count
                || nextRechargeTicks.length != count
                || (attunedMask & ~((1 << count) - 1)) != 0) {
            throw new IllegalArgumentException("Invalid V9 Soul payload shape");
        }
        for (int i = 0; i < count; i++) {
            if (capacities[i] < 0 || capacities[i] > 8
                    || charged[i] < 0 || charged[i] > capacities[i]
                    || nextRechargeTicks[i] < 0) {
                throw new IllegalArgumentException("Invalid Soul state");
            }
        }
        // The arrays are stored as passed in, so later changes by the caller show through the
        // record.
        this.capacities = capacities;
        this.charged = charged;
        this.nextRechargeTicks = nextRechargeTicks;
        this.attunedMask = attunedMask;
    }

    public static final Type<SoulSyncPayload> TYPE = new Type<>(Evvaza.id("soul_sync_v9"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SoulSyncPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public SoulSyncPayload decode(RegistryFriendlyByteBuf input) {
            byte[] capacities = new byte[School.count()];
            byte[] charged = new byte[School.count()];
            int[] next = new int[School.count()];
            for (int i = 0; i < School.count(); i++) {
                // readByte is signed, which keeps a wire value of 0xFF as -1, and the constructor
                // then rejects it as a negative capacity.
                capacities[i] = input.readByte();
                charged[i] = input.readByte();
                next[i] = input.readVarInt();
            }
            // A negative varint has its top bit set, which lies outside the allowed School bits,
            // so the constructor rejects it.
            int attuned = input.readVarInt();
            return new SoulSyncPayload(capacities, charged, next, attuned);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf output, SoulSyncPayload value) {
            for (int i = 0; i < School.count(); i++) {
                output.writeByte(value.capacities[i]);
                output.writeByte(value.charged[i]);
                output.writeVarInt(value.nextRechargeTicks[i]);
            }
            output.writeVarInt(value.attunedMask);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
