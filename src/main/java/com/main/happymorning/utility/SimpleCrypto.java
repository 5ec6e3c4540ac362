package com.main.happymorning.utility;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the wake-up images the app keeps on external storage. The key is derived from
 * a fixed seed, so every call and every launch gets the same key and old files stay readable.
 */
public class SimpleCrypto {

	private static final String SEED = "com.main.happymorning.images";

	public static byte[] getRawKey() throws Exception {
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		return Arrays.copyOf(sha.digest(SEED.getBytes("UTF-8")), 16);
	}

	public static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		return run(Cipher.ENCRYPT_MODE, raw, clear);
	}

	public static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
		return run(Cipher.DECRYPT_MODE, raw, encrypted);
	}

	private static byte[] run(int mode, byte[] raw, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(raw, "AES"));
		return cipher.doFinal(data);
	}
}
