/*
 * Quoted-printable of the UTF-8 bytes of a vObject value (FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE),
 * on one line: printable ASCII stays, everything else and '=' become =XX.
 */
package com.fenneren.ds.agent;

import com.fenneren.ds.core.XDSMimeException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Quoted-printable works on the value's UTF-8 bytes, not its chars, so a single non-ASCII char
 * becomes two or more =XX groups.
 */
public class XDSQP {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * No soft line breaks are added, so long values stay on one line; "a=b" encodes to "a=3Db" and
	 * "é" (UTF-8 C3 A9) to "=C3=A9".
	 */
	public static String encodeQP(String szText) throws XDSMimeException {
		if (szText == null) {
			throw new XDSMimeException("no text");
		}
		StringBuilder out = new StringBuilder();
		for (byte b : szText.getBytes(StandardCharsets.UTF_8)) {
			// Java bytes are signed; without the mask 0xC3 would be -61 and HEX[c >> 4] would
			// index below zero.
			int c = b & 0xFF;
			if (c > 32 && c < 127 && c != '=') {
				out.append((char) c);
			} else {
				out.append('=').append(HEX[c >> 4]).append(HEX[c & 0x0F]);
			}
		}
		return out.toString();
	}

	public static String decodeQP(String szText) throws XDSMimeException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < szText.length(); i++) {
			char c = szText.charAt(i);
			if (c != '=') {
				out.write(c);
			} else if (szText.startsWith("\r\n", i + 1)) {
				i += 2; // soft line break
			} else if (szText.startsWith("\n", i + 1)) {
				i += 1;
			} else {
				// Two characters must follow '=' and both must be hex digits, upper or lower case;
				// a trailing "=" or "=A" throws with the index of the '='.
				int hi = i + 2 < szText.length() ? Character.digit(szText.charAt(i + 1), 16) : -1;
				int lo = hi < 0 ? -1 : Character.digit(szText.charAt(i + 2), 16);
				if (lo < 0) {
					throw new XDSMimeException("bad quoted-printable at " + i);
				}
				out.write(hi * 16 + lo);
				i += 2;
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
