package com.dalvoto.fanxi.util;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption of the feedback protocol. A message is encrypted with a fresh AES-128 data key
 * (AES/CBC/PKCS5Padding, hex); the data key travels with it, itself encrypted (with its own IV)
 * under the app's key, which both ends derive from the app's package name (the first 16 bytes of
 * its SHA-256).
 */
public class AesCrypto {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A fresh IV for a message. */
	public static byte[] getIVSpec() {
		return randomBytes(16);
	}

	/** A fresh IV for encrypting the data key. */
	public static byte[] getEKeyIVSpec() {
		return randomBytes(16);
	}

	/** A fresh AES-128 data key. */
	public static byte[] getDKey() {
		return randomBytes(16);
	}

	/** The data key encrypted under the app's key with the given IV, in hex. */
	public static String getEKey(Context context, byte[] iv, byte[] key) throws Exception {
		return toHex(crypt(Cipher.ENCRYPT_MODE, appKey(context.getPackageName()), iv, key));
	}

	/** The text (UTF-8) encrypted with the key and IV, in hex. */
	public static String encrypt(String text, byte[] iv, byte[] key) throws Exception {
		return toHex(crypt(Cipher.ENCRYPT_MODE, key, iv, text.getBytes(UTF8)));
	}

	public static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static byte[] appKey(String packageName) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(packageName.getBytes(UTF8));
		return Arrays.copyOf(digest, 16);
	}

	private static byte[] crypt(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}

	private static byte[] randomBytes(int length) {
		byte[] bytes = new byte[length];
		RANDOM.nextBytes(bytes);
		return bytes;
	}
}
