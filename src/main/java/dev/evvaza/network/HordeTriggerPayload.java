/*
 * Defines an empty network message whose arrival alone signals a horde request. Its stream codec
 * reads and writes no bytes.
 */
package dev.evvaza.network;

import dev.evvaza.Evvaza;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Request to trigger a horde. Carries no data.
 */
public record HordeTriggerPayload() implements CustomPacketPayload {
    /**
     * Receivers match incoming packets by this id, so renaming it breaks compatibility with peers
     * that still use the old id.
     */
    public static final Type<HordeTriggerPayload> TYPE = new Type<>(Evvaza.id("horde_trigger"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HordeTriggerPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public HordeTriggerPayload decode(RegistryFriendlyByteBuf buf) {
            // No bytes are consumed. Each decode builds a fresh, equal record, since a record with
            // no components has no state.
            return new HordeTriggerPayload();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, HordeTriggerPayload payload) {
            // no fields
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
