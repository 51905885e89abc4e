/*
 * Encrypts private log text with AES under a key made when the process starts, so that it is
 * unreadable in the log. There is no decryptor.
 */
package com.fenneren.ds.db;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class XDSAESCrypt {
	private static SecretKey mKey = null;

	public static synchronized byte[] xdsEncryptor(String szText) {
		try {
			if (mKey == null) {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(128);
				mKey = generator.generateKey();
			}
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, mKey);
			byte[] iv = cipher.getIV();
			byte[] body = cipher.doFinal(szText.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			return out;
		} catch (Exception e) {
			return null;
		}
	}
}
