/*
 * Escapes text for a semicolon-separated property value by putting a backslash before each ';' and
 * each backslash.
 */
package com.fenneren.ds.agent.syncitem;

import android.text.TextUtils;

import java.util.Vector;

public class XDSVItemTools {

	Vector<XDSVItemItem> m_items = new Vector<XDSVItemItem>();

	public String xdsEncodeEscapeChar(String pSrc) {
		StringBuilder pBuf = new StringBuilder();
		// Null or empty input yields an empty string, so callers never get null. For example,
		// a;b\c becomes a\;b\\c.
		if (TextUtils.isEmpty(pSrc)) {
			return "";
		} else {
			for (int i = 0; i < pSrc.length(); i++) {
				if (pSrc.charAt(i) == ';') {
					pBuf.append("\\;");
				} else if (pSrc.charAt(i) == '\\') {
					pBuf.append("\\\\");
				} else {
					pBuf.append(pSrc.substring(i, i + 1));
				}
			}

		}
		return pBuf.toString();
	}

}
