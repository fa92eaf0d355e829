/*
 * Stores strings in one named, private SharedPreferences file, and can store a secret encrypted
 * with an AES key held in AndroidKeyStore rather than in the file. saveSecret encrypts and then
 * calls saveString. getSecretByKey calls getStringByKey and then decrypts. The stored form is
 * Base64 of the IV followed by the GCM ciphertext. The key is created on first use under one alias
 * and reused after that. The editor made in the constructor is shared by every saveString call,
 * while clear and clearInfo each open a fresh editor.
 */
package com.bm.corelibs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class SharedPreferencesUtil {
	private SharedPreferences sp = null;
	private SharedPreferences.Editor editor = null;

	public SharedPreferencesUtil(Context context, String sharedName) {
		sp = context.getSharedPreferences(sharedName, context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * 保存字符串
	 */
	public boolean saveString(String key, String value) {
		Boolean bool = false;
		try {
			editor.putString(key, value);
			// commit writes synchronously and returns whether the write reached storage; that
			// boolean becomes the method's result.
			bool = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return bool;
	}

	/**
	 * 通过key获取对应的值
	 */
	public String getStringByKey(String key) {
		String value = null;
		try {
			// A key that was never saved yields the empty string; null comes back only when the
			// read itself throws.
			value = sp.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return value;

	}

	/**
	 * 加密保存（如密码），密钥在 AndroidKeyStore 中，不随数据保存
	 */
	public boolean saveSecret(String key, String value) {
		// Null or empty values skip encryption and are passed to saveString unchanged.
		return saveString(key, encrypt(value));
	}

	/**
	 * 读取 saveSecret 保存的值，无法解密时为空串
	 */
	public String getSecretByKey(String key) {
		// An absent key reads as "", which decrypt hands back untouched, so a missing secret and
		// an unreadable one both come out as "".
		return decrypt(getStringByKey(key));
	}

	/** AES/GCM 加密，结果为 Base64(iv + 密文)；无法加密时返回 null（不保存明文） */
	public static String encrypt(String value) {
		if (TextUtils.isEmpty(value)) {
			return value;
		}
		try {
			// Each init gives the cipher a fresh IV, which is prepended so decrypt can recover it.
			// For example, with a 12-byte IV, "hello" (5 bytes) plus a 16-byte tag gives 33 bytes,
			// which is 44 Base64 characters.
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey());
			byte[] iv = cipher.getIV();
			byte[] data = cipher.doFinal(value.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + data.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(data, 0, out, iv.length, data.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String decrypt(String value) {
		if (TextUtils.isEmpty(value)) {
			return value;
		}
		try {
			byte[] in = Base64.decode(value, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			// decrypt treats the first 12 bytes as the IV and uses a 128-bit tag. doFinal checks
			// that tag, so altered data or data from another key throws and the method returns "".
			cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, in, 0, 12));
			return new String(cipher.doFinal(in, 12, in.length - 12), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static SecretKey secretKey() throws Exception {
		// On devices below API 23 this throws, so encrypt returns null and decrypt returns ""
		// there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			throw new GeneralSecurityException("AndroidKeyStore 的 AES 密钥需要 Android 6.0");
		}
		KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
		// The AndroidKeyStore instance has to be loaded before containsAlias or getKey can be
		// used.
		keyStore.load(null);
		// Reusing the existing key keeps earlier secrets decryptable; generating a new key each
		// time would make them unreadable.
		if (keyStore.containsAlias("robin_secret")) {
			return (SecretKey) keyStore.getKey("robin_secret", null);
		}
		KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
		// The key is limited to GCM with no padding, matching the "AES/GCM/NoPadding"
		// transformation used by both encrypt and decrypt.
		generator.init(new KeyGenParameterSpec.Builder("robin_secret",
				KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
		return generator.generateKey();
	}

	public void clear(){
		// Removes every entry in this file, encrypted secrets included; the keystore key itself
		// stays.
		sp.edit().clear().commit();
	}

	/**
	 * 清除SharedPeferences指定的信息
	 */
	public void clearInfo(String name) {
		try {
			// Failures are only logged, and the caller gets no result either way.
			sp.edit().remove(name).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
