package com.jalridex.ufo_radio.socket;

/**
 * The 4-byte length that starts every socket frame, most significant byte first.
 */
public class ByteArrayHandler {

	public static byte[] intToByteArray(int value) {
		return new byte[] {
				(byte) (value >>> 24),
				(byte) (value >>> 16),
				(byte) (value >>> 8),
				(byte) value };
	}

	public static int byteArrayToInt(byte[] bytes) {
		return ((bytes[0] & 0xff) << 24)
				| ((bytes[1] & 0xff) << 16)
				| ((bytes[2] & 0xff) << 8)
				| (bytes[3] & 0xff);
	}
}
