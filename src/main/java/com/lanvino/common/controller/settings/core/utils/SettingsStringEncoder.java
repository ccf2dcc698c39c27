/*
 * Encrypts settings strings with AES-GCM under one key, derived by PBKDF2 and shared by the whole
 * process. The string methods wrap the byte methods, turning UTF-8 text into Base64 and back.
 * Every failure except key derivation is logged and returned as null. getKey() builds the key
 * lazily, so touch() only moves that cost to the thread that calls it first.
 */
package com.lanvino.common.controller.settings.core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values of encrypted-string settings (and other secrets kept at rest) with AES-GCM.
 * Text is stored as Base64 of IV followed by cipher text. The key is derived once, on first use,
 * which is slow: touch() lets that happen early on a background thread.
 */
public class SettingsStringEncoder {
	private static final String TAG = "SettingsStringEncoder";

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	/**
	 * Each encryption puts a fresh random IV of this many bytes in front of its cipher text.
	 */
	private static final int IV_LENGTH = 12;
	/**
	 * The tag adds 16 bytes, so 5 plain bytes become 12 + 5 + 16 = 33 bytes, which Base64 turns
	 * into 44 characters.
	 */
	private static final int TAG_BITS = 128;
	private static final int KEY_BITS = 256;
	private static final int ITERATIONS = 10000;
	private static final char[] PASSPHRASE = "com.lanvino.common.settings".toCharArray();
	private static final byte[] SALT = "settings-store".getBytes(StandardCharsets.UTF_8);

	private static volatile SecretKeySpec sKey;
	private static final SecureRandom sRandom = new SecureRandom();

	/**
	 * Derives the key now, if that has not happened yet.
	 */
	public static void touch() {
		getKey();
	}

	private static SecretKeySpec getKey() {
		// The volatile field lets this unlocked check see a fully built key, and the locked second
		// check makes the slow derivation run only once.
		if (sKey == null) {
			synchronized (SettingsStringEncoder.class) {
				if (sKey == null) {
					try {
						SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
						byte[] key = factory.generateSecret(new PBEKeySpec(PASSPHRASE, SALT, ITERATIONS, KEY_BITS)).getEncoded();
						sKey = new SecretKeySpec(key, "AES");
					} catch (GeneralSecurityException e) {
						throw new IllegalStateException("Key derivation failed", e);
					}
				}
			}
		}
		return sKey;
	}

	/**
	 * @return IV followed by the cipher text of the data, or null if encryption failed.
	 */
	public static byte[] encrypt(byte[] data) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			sRandom.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
			byte[] encrypted = cipher.doFinal(data);
			// copyOf sizes the result for the IV plus the cipher text and keeps the IV at the
			// front; arraycopy fills in the rest.
			byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return result;
		} catch (GeneralSecurityException e) {
			SettingsLog.e(TAG, "encrypt failed: " + e);
			return null;
		}
	}

	/**
	 * @return the data encrypt(byte[]) was given, or null if the input is not such data.
	 */
	public static byte[] decrypt(byte[] data) {
		// Inputs that do hold an IV but are too short for the tag, or whose bytes were altered,
		// fail tag verification in doFinal and also give null.
		if (data == null || data.length < IV_LENGTH) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// The IV is taken from the first 12 bytes, and only the bytes after it are decrypted.
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
			return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
		} catch (GeneralSecurityException e) {
			SettingsLog.e(TAG, "decrypt failed: " + e);
			return null;
		}
	}

	/**
	 * @return Base64 text of the encrypted string, or null if encryption failed.
	 */
	public static String encrypt(String plain) {
		if (plain == null) {
			return null;
		}
		byte[] encrypted = encrypt(plain.getBytes(StandardCharsets.UTF_8));
		return encrypted == null ? null : Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * @return the string encrypt(String) was given, or null if the text is not such a value.
	 */
	public static String decrypt(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		byte[] data;
		try {
			// Bad Base64 padding throws IllegalArgumentException here, which ends in null like
			// every other failure.
			data = Base64.decode(encrypted, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			SettingsLog.e(TAG, "decrypt - not Base64: " + e);
			return null;
		}
		byte[] plain = decrypt(data);
		return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
	}
}
