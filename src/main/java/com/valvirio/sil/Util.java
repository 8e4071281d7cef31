/*
 * Static helpers with no state: whole-file and stream reads, file writes, MD5 hex digests that
 * append an API key to the input, little-endian int packing, and a length-prefixed binary encoding
 * of byte-array maps. toByteArray relies on int32ToBytes for its length fields, and the
 * three-argument digest relies on makeHexString. Checked failures are rethrown as SILException
 * carrying only the original message, so the cause's stack trace is dropped.
 */
package com.valvirio.sil;

import com.valvirio.sil.exception.SILException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class Util {

	/**
	 * Decodes with the platform default charset, because the reader is built without one;
	 * try-with-resources closes the file even on failure.
	 */
	public static String stringFromFile(String path) throws SILException {

		try (FileInputStream fs = new FileInputStream(path)) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(fs));

			StringBuilder sb = new StringBuilder();

			char[] buf = new char[1024];
			int read;
			while ((read = reader.read(buf)) >= 0) {
				sb.append(buf, 0, read);
			}

			return sb.toString();

		}
		catch (Exception e) {
			throw new SILException(e.getMessage());
		}

	}

	/**
	 * Reads one byte per call until size bytes or end of stream. If the stream ends early, the
	 * rest of the array stays zero, so a short read looks like zero padding. A negative size fails
	 * at allocation and surfaces as SILException.
	 */
	public static byte[] readFromStream(InputStream is, int size) throws SILException {

		try {
			byte[] ret = new byte[size];
			byte[] buf = new byte[1];

			for (int i=0; i<size; i++) {
				if (is.read(buf) == -1) break;
				ret[i] = buf[0];
			}

			return ret;
		}
		catch (Exception e) {
			throw new SILException(e.getMessage());
		}

	}

	/**
	 * Creates or truncates the file at path. Returns true on success and throws on any failure
	 * instead of returning false.
	 */
	public static boolean writeToFile(String path, byte[] data) throws SILException {

		try (BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(path))) {

			outStream.write(data);
			outStream.flush();

			return true;
		}
		catch (Exception e) {
			throw new SILException(e.getMessage());
		}

	}

	public static String digest(String target, String apikey) throws SILException {

		// A null target is hashed the same as an empty one.
		if (target == null)
			target = "";

		return digest(target.getBytes(), apikey);

	}

	/**
	 * MD5 of the target bytes followed by the API key bytes, as 32 lowercase hex digits. A null
	 * target or apikey fails inside the try and is rethrown as SILException.
	 */
	public static String digest(byte[] target, String apikey) throws SILException {

		try {
			byte[] buff = new byte[target.length + apikey.length()];

			System.arraycopy(target, 0, buff, 0, target.length);
			System.arraycopy(apikey.getBytes(), 0, buff, target.length, apikey.length());

			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(buff);

			StringBuffer result = new StringBuffer(digest.length*2);
			for (int i=0; i<digest.length; i++) {
				String v = Integer.toHexString(digest[i] & 0xFF);
				// Pads single-digit values so that every byte takes two characters, e.g. 0x0a
				// gives "a", which becomes "0a".
				if (v.length() == 1)
					result.append("0");
				result.append(v);
			}

			return result.toString();
		}
		catch (Exception e) {
			throw new SILException(e.getMessage());
		}

	}

	/**
	 * Unlike the other overloads, any null argument yields an empty string rather than an
	 * exception. Strings are encoded as ISO-8859-1, so each char below 256 maps to one byte.
	 */
	public static String digest(byte[] target1, String target2, String apikey) throws SILException {

		if (target1 == null || target2 == null || apikey == null)
			return "";

		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			os.write(target1);
			os.write(target2.getBytes("8859_1"));
			os.write(apikey.getBytes("8859_1"));

			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] _digest = md.digest(os.toByteArray());

			return makeHexString(_digest);

		}
		catch (Exception e) {
			throw new SILException(e.getMessage());
		}

	}

	/**
	 * %02x formats a byte as unsigned, so -1 becomes "ff".
	 */
	private static String makeHexString(byte[] data) {

		StringBuilder sb = new StringBuilder(data.length*2);

		for (int i=0; i<data.length; i++)
			sb.append(String.format("%02x", data[i]));

		return sb.toString();

	}

	/**
	 * Keeps the low 16 bits of data as a single char, e.g. 65 gives "A".
	 */
	public static String toOneStringHex(int data) {
		char[] _data = new char[1];
		_data[0] = (char)data;
		return new String(_data);
	}

	/**
	 * Four chars holding one byte each, least significant first, e.g. 0x12345678 gives chars 0x78,
	 * 0x56, 0x34, 0x12. The unsigned shift on the top byte stops the sign bit from spreading into
	 * the char.
	 */
	public static String toFourStringHex(int data) {
		char[] _data = new char[4];
		_data[0] = (char)(data&0x000000ff);
		_data[1] = (char) ((data&0x0000ff00) >> 8);
		_data[2] = (char) ((data&0x00ff0000) >> 16);
		_data[3] = (char) ((data&0xff000000) >>> 24);
		return new String(_data);
	}

	/**
	 * Little-endian read of the first four bytes, so data needs at least four. The char cast
	 * followed by % 256 turns a signed byte such as -1 into 255. A top byte of 0x80 or more
	 * overflows into a negative int, e.g. four 0xff bytes give -1.
	 */
	public static int toIntFrom4Bytes(byte[] data) {
		int byte01 = (char)data[0] % 256;
		int byte02 = ((char)data[1] % 256) * 256;
		int byte03 = ((char)data[2] % 256) * 256 * 256;
		int byte04 = ((char)data[3] % 256) * 256 * 256 * 256;
		return byte01 + byte02 + byte03 + byte04;
	}

	/**
	 * Uppercase hex with no padding, so bytes below 16 give one digit, e.g. {0x0a, 0xff} gives
	 * "AFF".
	 */
	public static String toHexString(byte[] array) {
		StringBuilder strBuilder = new StringBuilder();
		for (int n: array) {
			String str = String.format("%h", n&0xff);
			strBuilder.append(str.toUpperCase());
		}
		return strBuilder.toString();

	}

	/**
	 * Keys and values use ISO-8859-1. The byte[] keys hash by identity, so the result can be
	 * iterated but not looked up by content. A null value throws NullPointerException.
	 */
	public static Map<byte[], byte[]> toByteArrayMap(Map<String,String> dt) throws SILException {

		Map<byte[],byte[]> ret = new HashMap<byte[],byte[]>();
		try {
			for (String key : dt.keySet()) {
				byte[] value = dt.get(key).getBytes("8859_1");
				ret.put(key.getBytes("8859_1"), value);
			}
		}
		catch (UnsupportedEncodingException e) {
			throw new SILException(e.getMessage());
		}

		return ret;

	}

	/**
	 * Each entry becomes a one-byte key length, the key, a four-byte little-endian value length,
	 * then the value. For example, key "a" with value "xy" gives 01 61 02 00 00 00 78 79. Entries
	 * follow the map's iteration order, and a null map gives an empty array.
	 */
	public static byte[] toByteArray(Map<byte[],byte[]> dt) throws SILException {

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		if (dt != null) {
			try {
				for (byte[] key : dt.keySet()) {
					byte[] value = dt.get(key);
					// Only the low 8 bits of the length are written, e.g. a 256-byte key is
					// prefixed with 0.
					os.write((byte)key.length);
					os.write(key);
					os.write(Util.int32ToBytes(value.length));
					os.write(value);
				}
			}
			catch (IOException e) {
				throw new SILException(e.getMessage());
			}
		}

		return os.toByteArray();

	}

	/**
	 * Reversing first and then extracting big-endian yields little-endian order, e.g. 2 gives {02,
	 * 00, 00, 00}.
	 */
	private static byte[] int32ToBytes(int dt) {

		dt = Integer.reverseBytes(dt);

		byte[] ret = new byte[4];
		ret[0] = (byte) ((dt & 0xff000000) >> 24);
		ret[1] = (byte) ((dt & 0x00ff0000) >> 16);
		ret[2] = (byte) ((dt & 0x0000ff00) >> 8);
		ret[3] = (byte) (dt & 0x000000ff);

		return ret;

	}

	/**
	 * Loads the whole file into memory in 1 KB chunks.
	 */
	public static byte[] byteArrayFromFile(String filename) throws SILException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try (FileInputStream fis = new FileInputStream(filename)) {

			byte[] buf = new byte[1024];
			int read = 0;

			while (true) {

				read = fis.read(buf, 0, buf.length);

				if (read == -1)
					break;

				baos.write(buf, 0, read);

			}

		}
		catch(Exception e) {
			throw new SILException(e.getMessage());
		}

		return baos.toByteArray();

	}

}
