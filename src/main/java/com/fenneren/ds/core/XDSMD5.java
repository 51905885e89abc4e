/*
 * Builds SyncML MD5 credentials. The MD5 digest of user:password is Base64-encoded and joined with
 * the nonce bytes. That result is hashed again and Base64-encoded, and the final text is
 * returned as bytes.
 */
package com.fenneren.ds.core;

import com.fenneren.ds.agent.XDSDebug;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XDSMD5 {

	MessageDigest MD5Sum;

	// ////////////////////////////////////
	// Function Name : xdsComputeMD5Credentials
	// Description : Compute the MD5 credentials from the username and
	// password, and the specified nonce
	// Parameters : szUserName the username
	// szPassword the password
	// pcNonce the nonce
	// Return Code : the credentials
	// ////////////////////////////////////
	public final byte[] xdsComputeMD5Credentials(String szUserName,
			String szPassword, byte[] pcNonce) {
		byte[] md5_result;
		String tmp_str;
		String szTemp = szUserName;
		szTemp = szTemp.concat(":").concat(szPassword);

		try {
			// A fresh digest object is created on each call and kept in the MD5Sum field, which
			// both hashing steps share. digest resets it after each use.
			MD5Sum = MessageDigest.getInstance("MD5");
			MD5Sum.reset();
		} catch (NoSuchAlgorithmException e) {
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}

		// getBytes without a charset uses the platform default encoding, so the hash of non-ASCII
		// names depends on that encoding.
		md5_result = MD5Sum.digest(szTemp.getBytes());

		szTemp = new String(XDSBase64.encode(md5_result));

		// The nonce bytes are joined one char per byte and hashed back as the same bytes, so a
		// binary nonce is hashed as it was sent.
		tmp_str = new String(pcNonce, StandardCharsets.ISO_8859_1);
		szTemp = szTemp.concat(":").concat(tmp_str);

		md5_result = MD5Sum.digest(szTemp.getBytes(StandardCharsets.ISO_8859_1));
		tmp_str = new String(XDSBase64.encode(md5_result));
		byte[] szCred = tmp_str.getBytes();

		return szCred;
	}
}
