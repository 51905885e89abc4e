/*
 * Base64 with the standard alphabet and no line breaks: MD5 credentials, the server's nonce and
 * IP push bodies pass through it.
 */
package com.fenneren.ds.core;

import java.util.Base64;

public class XDSBase64 {

	public static byte[] encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.getEncoder().encode(data);
	}

	/**
	 * Returns no bytes when the data is not Base64.
	 */
	public static byte[] decode(byte[] data) {
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}
}
