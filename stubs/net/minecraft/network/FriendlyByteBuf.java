// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with var-int and string helpers.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] data = new byte[0];
    private int readerIndex;

    public void writeByte(int b) {
        out.write(b);
        data = null;
    }

    public int readByte() {
        if (data == null) {
            data = out.toByteArray();
        }
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        int shift = 0;
        int b;
        // Reads on with no cap, where Minecraft rejects a var-int longer than five bytes.
        do {
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeUtf(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.write(bytes, 0, bytes.length);
        data = null;
        return this;
    }

    public String readUtf() {
        // Has no length limit, unlike Minecraft's readUtf, which rejects strings over its maximum.
        int len = readVarInt();
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) readByte();
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public FriendlyByteBuf writeBoolean(boolean b) {
        writeByte(b ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }
}
