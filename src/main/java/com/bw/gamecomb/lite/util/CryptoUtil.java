/*
 * Turns request and answer bytes to and from the wire form. encode and decode use zlib deflate and
 * inflate. encrypt and decrypt use AES-CBC with a fresh 16-byte IV placed in front of the cipher
 * text. Each method works on the slice given by offset and length. decode and decrypt raise
 * GeneralSecurityException on bad input, so one catch covers both steps.
 */
package com.bw.gamecomb.lite.util;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * BaseRequest's wire encoding: encode/decode deflate and inflate the JSON; encrypt/decrypt use
 * AES/CBC/PKCS5Padding under the SDK key, the random IV in front of the cipher text.
 */
public final class CryptoUtil {
	private static final String AES = "AES/CBC/PKCS5Padding";

	/**
	 * The 16-byte AES key is the first half of the SHA-256 digest of a fixed string, recomputed on
	 * each call.
	 */
	private static SecretKeySpec key() throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest("bw.gamecomb.lite".getBytes());
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	public static byte[] encode(byte[] bytes, int offset, int length) {
		Deflater deflater = new Deflater();
		deflater.setInput(bytes, offset, length);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!deflater.finished()) {
			// deflate returns how many bytes it wrote into buf, possibly 0, and the loop runs
			// until all input given before finish() has been flushed.
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	public static byte[] decode(byte[] bytes, int offset, int length) throws GeneralSecurityException {
		Inflater inflater = new Inflater();
		inflater.setInput(bytes, offset, length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// Zero output while more input or a dictionary is needed means the stream ended
				// early. Without this check the loop would spin forever.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new GeneralSecurityException("truncated data");
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			// Wrapped so callers catch a single exception type.
			throw new GeneralSecurityException(e);
		} finally {
			// Frees the native zlib state on every path, errors included.
			inflater.end();
		}
		return out.toByteArray();
	}

	public static byte[] encrypt(byte[] bytes, int offset, int length) throws GeneralSecurityException {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
		byte[] data = cipher.doFinal(bytes, offset, length);
		// The result is the IV followed by the cipher text. For example, 20 input bytes pad to 32,
		// giving 48 bytes in all.
		byte[] out = Arrays.copyOf(iv, 16 + data.length);
		System.arraycopy(data, 0, out, 16, data.length);
		return out;
	}

	public static byte[] decrypt(byte[] bytes, int offset, int length) throws GeneralSecurityException {
		// Fewer than 16 bytes cannot hold the IV. A cipher text of the wrong length or with bad
		// padding makes doFinal throw.
		if (length < 16) {
			throw new GeneralSecurityException("no IV");
		}
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(bytes, offset, 16));
		return cipher.doFinal(bytes, offset + 16, length - 16);
	}
}
