/*
 * Generator saves each key in one static map under the spec's alias, and Store reads from that
 * map. Unlike the device provider, whose AES keys cannot be exported (getEncoded gives null) and
 * serve only the purposes, block modes and key size set in their KeyGenParameterSpec, this stub
 * always makes a 256-bit SecretKeySpec with readable bytes and uses nothing from the spec but its
 * alias.
 */
package com.lm.robin.device;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the device's "AndroidKeyStore" provider, which the Robolectric host lacks: AES keys
 * made by KeyGenerator under a KeyGenParameterSpec alias and read back through KeyStore, kept in
 * this process's memory only. The tests and the start install it, as a device has it installed.
 */
public final class AndroidKeyStoreStandIn extends Provider {

	private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

	private AndroidKeyStoreStandIn() {
		super("AndroidKeyStore", "1.0", "stand-in for the device key store");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	/** a new device: no keys yet */
	public static void install() {
		KEYS.clear();
		Security.removeProvider("AndroidKeyStore");
		Security.addProvider(new AndroidKeyStoreStandIn());
	}

	public static final class Generator extends KeyGeneratorSpi {
		private String alias;

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
			alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
		}

		@Override
		protected void engineInit(SecureRandom random) {
			throw new UnsupportedOperationException("needs a KeyGenParameterSpec");
		}

		@Override
		protected void engineInit(int keySize, SecureRandom random) {
			throw new UnsupportedOperationException("needs a KeyGenParameterSpec");
		}

		@Override
		protected SecretKey engineGenerateKey() {
			byte[] bytes = new byte[32];
			new SecureRandom().nextBytes(bytes);
			SecretKey key = new SecretKeySpec(bytes, "AES");
			KEYS.put(alias, key);
			return key;
		}
	}

	public static final class Store extends KeyStoreSpi {
		@Override
		public Key engineGetKey(String alias, char[] password) {
			return KEYS.get(alias);
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return KEYS.containsKey(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(KEYS.keySet());
		}

		@Override
		public int engineSize() {
			return KEYS.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return KEYS.containsKey(alias);
		}

		@Override
		public void engineDeleteEntry(String alias) {
			KEYS.remove(alias);
		}

		@Override
		public void engineLoad(InputStream stream, char[] password) {
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException("keys are made by KeyGenerator");
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException("keys are made by KeyGenerator");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException("no certificates");
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException("kept in memory");
		}
	}
}
