// Stand-in for Minecraft's RegistryFriendlyByteBuf: only what evvaza calls.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A growable byte buffer written in order and read back from the start. */
public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] readBuffer;
    private int readIndex;

    public RegistryFriendlyByteBuf() {
    }

    public RegistryFriendlyByteBuf(byte[] bytes) {
        out.writeBytes(bytes);
    }

    public byte[] toByteArray() { return out.toByteArray(); }

    public RegistryFriendlyByteBuf writeByte(int value) {
        out.write(value);
        readBuffer = null;
        return this;
    }

    public RegistryFriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }

    public RegistryFriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /**
     * This stub puts no limit on length; Minecraft's writeUtf and readUtf reject strings over
     * 32767 characters.
     */
    public RegistryFriendlyByteBuf writeUtf(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.writeBytes(bytes);
        readBuffer = null;
        return this;
    }

    public byte readByte() {
        if (readBuffer == null) readBuffer = out.toByteArray();
        if (readIndex >= readBuffer.length) throw new IndexOutOfBoundsException("Read past the end of the buffer at " + readIndex);
        return readBuffer[readIndex++];
    }

    public boolean readBoolean() { return readByte() != 0; }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public String readUtf() {
        int length = readVarInt();
        if (readBuffer == null) readBuffer = out.toByteArray();
        if (readIndex + length > readBuffer.length) throw new IndexOutOfBoundsException("String longer than the buffer");
        String value = new String(Arrays.copyOfRange(readBuffer, readIndex, readIndex + length), StandardCharsets.UTF_8);
        readIndex += length;
        return value;
    }

    public int readableBytes() {
        if (readBuffer == null) readBuffer = out.toByteArray();
        return readBuffer.length - readIndex;
    }
}
