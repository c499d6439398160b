// Stand-in for Minecraft's FriendlyByteBuf (over a growable byte array; stand-in host, see README).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Big-endian bytes with a write index and a read index; strings are UTF-8 with a VarInt byte count. */
public class FriendlyByteBuf {
	public static final int MAX_STRING_LENGTH = 32767;
	private byte[] data;
	private int writerIndex;
	private int readerIndex;

	/**
	 * The game's FriendlyByteBuf wraps a Netty ByteBuf passed to its constructor, while this stub
	 * owns a 64-byte array that doubles whenever a write would overflow it.
	 */
	public FriendlyByteBuf() {
		this.data = new byte[64];
	}

	/** Reads back the given bytes. */
	public FriendlyByteBuf(byte[] bytes) {
		this.data = bytes.clone();
		this.writerIndex = bytes.length;
	}

	public int readableBytes() {
		return writerIndex - readerIndex;
	}

	public int readerIndex() {
		return readerIndex;
	}

	public int writerIndex() {
		return writerIndex;
	}

	/** The written bytes not yet read. */
	public byte[] toByteArray() {
		return Arrays.copyOfRange(data, readerIndex, writerIndex);
	}

	private void ensure(int extra) {
		if (writerIndex + extra > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + extra));
	}

	private void need(int count) {
		if (count > readableBytes()) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + count + ") exceeds writerIndex(" + writerIndex + ")");
	}

	public FriendlyByteBuf writeByte(int value) {
		ensure(1);
		data[writerIndex++] = (byte) value;
		return this;
	}

	public byte readByte() {
		need(1);
		return data[readerIndex++];
	}

	public FriendlyByteBuf writeBytes(byte[] bytes) {
		ensure(bytes.length);
		System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
		writerIndex += bytes.length;
		return this;
	}

	public byte[] readBytes(int count) {
		need(count);
		byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + count);
		readerIndex += count;
		return out;
	}

	public FriendlyByteBuf writeBoolean(boolean value) {
		return writeByte(value ? 1 : 0);
	}

	public boolean readBoolean() {
		return readByte() != 0;
	}

	public FriendlyByteBuf writeInt(int value) {
		return writeByte(value >>> 24).writeByte(value >>> 16).writeByte(value >>> 8).writeByte(value);
	}

	public int readInt() {
		need(4);
		return (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | readByte() & 0xFF;
	}

	public FriendlyByteBuf writeLong(long value) {
		return writeInt((int) (value >>> 32)).writeInt((int) value);
	}

	public long readLong() {
		need(8);
		return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
	}

	/** 7 bits per byte, low bits first, high bit set while more follow (at most 5 bytes). */
	public FriendlyByteBuf writeVarInt(int value) {
		while ((value & ~0x7F) != 0) {
			writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		return writeByte(value);
	}

	public int readVarInt() {
		int value = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 35) throw new IllegalStateException("VarInt too big");
			byte b = readByte();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return value;
		}
	}

	public FriendlyByteBuf writeEnum(Enum<?> value) {
		return writeVarInt(value.ordinal());
	}

	public <T extends Enum<T>> T readEnum(Class<T> type) {
		int ordinal = readVarInt();
		T[] values = type.getEnumConstants();
		if (ordinal < 0 || ordinal >= values.length) throw new IllegalStateException("Invalid ordinal " + ordinal + " for " + type.getSimpleName());
		return values[ordinal];
	}

	public FriendlyByteBuf writeUtf(String value) {
		return writeUtf(value, MAX_STRING_LENGTH);
	}

	/** Throws when the string is longer than maxLength characters (or its UTF-8 form longer than 3 * maxLength bytes). */
	public FriendlyByteBuf writeUtf(String value, int maxLength) {
		// Oversized strings give IllegalArgumentException here, where the game throws Netty's
		// EncoderException.
		if (value.length() > maxLength) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		if (bytes.length > maxLength * 3) throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
		writeVarInt(bytes.length);
		return writeBytes(bytes);
	}

	public String readUtf() {
		return readUtf(MAX_STRING_LENGTH);
	}

	/** Throws when the encoded string is longer than maxLength characters (or 3 * maxLength bytes). */
	public String readUtf(int maxLength) {
		int length = readVarInt();
		// These checks throw IllegalStateException, where the game throws Netty's
		// DecoderException.
		if (length > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
		if (length < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
		String value = new String(readBytes(length), StandardCharsets.UTF_8);
		if (value.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
		return value;
	}
}
