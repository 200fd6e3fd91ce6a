/*
 * Sends a chosen spell page plus a flag for instant casting. The wire format is one byte for the
 * page followed by one boolean.
 */
package dev.evvaza.network;

import dev.evvaza.Evvaza;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Spell page selection, with a flag for instant casting.
 */
public record SpellCastPayload(byte page, boolean instantCast) implements CustomPacketPayload {
    /**
     * Lets callers choose a page without casting; the flag defaults to false.
     */
    public SpellCastPayload(byte page) {
        this(page, false);
    }
    public static final Type<SpellCastPayload> TYPE = new Type<>(Evvaza.id("spell_select"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SpellCastPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public SpellCastPayload decode(RegistryFriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so the page byte is read before
            // the flag, matching the write order in encode.
            return new SpellCastPayload(buf.readByte(), buf.readBoolean());
        }
        @Override
        public void encode(RegistryFriendlyByteBuf buf, SpellCastPayload payload) {
            buf.writeByte(payload.page);
            buf.writeBoolean(payload.instantCast);
        }
    };
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
