/*
 * Stand-in for Minecraft's RegistryByteBuf (intermediary class_9129): a big-endian buffer backed
 * by netty's ByteBuf, with netty's readers and the intermediary writers the mod calls.
 */
package net.minecraft;

import io.netty.buffer.ByteBuf;

/**
 * Holds a ByteBuf instead of extending it as Minecraft's class does, so only the methods below
 * exist, and the constructor takes no registry manager as Minecraft's does.
 */
public class class_9129 {
    private final ByteBuf buf;

    public class_9129(ByteBuf buf) {
        this.buf = buf;
    }

    public ByteBuf unwrap() {
        return buf;
    }

    public int readableBytes() {
        return buf.readableBytes();
    }

    public int readInt() {
        return buf.readInt();
    }

    public byte readByte() {
        return buf.readByte();
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    public int readUnsignedShort() {
        return buf.readUnsignedShort();
    }

    /** readBytes */
    public class_9129 method_52979(byte[] dst) {
        buf.readBytes(dst);
        return this;
    }

    /** skipBytes */
    public class_9129 method_52994(int length) {
        buf.skipBytes(length);
        return this;
    }

    /** markReaderIndex */
    public class_9129 method_52932() {
        buf.markReaderIndex();
        return this;
    }

    /** resetReaderIndex */
    public class_9129 method_52933() {
        buf.resetReaderIndex();
        return this;
    }

    /** writeInt */
    public class_9129 method_53002(int value) {
        buf.writeInt(value);
        return this;
    }

    /** writeShort */
    public class_9129 method_52998(int value) {
        buf.writeShort(value);
        return this;
    }

    /** writeByte */
    public class_9129 method_52997(int value) {
        buf.writeByte(value);
        return this;
    }

    /** writeBoolean */
    public class_9129 method_52964(boolean value) {
        buf.writeBoolean(value);
        return this;
    }

    /** writeBytes */
    public class_9129 method_52983(byte[] src) {
        buf.writeBytes(src);
        return this;
    }
}
