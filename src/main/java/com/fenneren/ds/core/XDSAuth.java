/*
 * Maps numeric credential types to the SyncML auth type strings written into documents. The public
 * entry point only forwards to the worker method, so both return the same result.
 */
package com.fenneren.ds.core;

import com.fenneren.ds.agent.XDSDebug;

public class XDSAuth {
	// ////////////////////////////////////
	// Function Name : xdsCredType2String
	// Description : Convert the auth type to a string that can
	// be inserted into the syncml document
	// Parameters : eCredType the auth type
	// Return Code : string value of syncml auth type, NULL if no
	// such type
	// ////////////////////////////////////
	public static String xdsCredType2String(int eCredType) {
		return xdsAuthCredType2String(eCredType);
	}

	// ////////////////////////////////////
	// Function Name : xdsAuthCredType2String
	// Description : Convert the auth type to a string that can
	// be inserted into the syncml document
	// Parameters : eCredType the auth type
	// Return Code : string value of syncml auth type, NULL if no
	// such type
	// ////////////////////////////////////
	public static String xdsAuthCredType2String(int eCredType) {
		// Stays null for any code outside 0 to 2, so callers must handle a null result. Only a
		// debug line records the unsupported type.
		String pcRet = null;
		switch (eCredType) {
		case 0:
			pcRet = "syncml:auth-basic";
			break;
		case 1:
			pcRet = "syncml:auth-md5";
			break;
		case 2:
			pcRet = "syncml:auth-MAC";
			break;
		default:
			XDSDebug.XDS_DEBUG("Not Support Auth Type");
			break;
		}
		return pcRet;
	}
}
