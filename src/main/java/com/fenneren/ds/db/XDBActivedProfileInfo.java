/*
 * Active-profile record persisted by XDB as row 1, with one-slot name and ID arrays.
 */
package com.fenneren.ds.db;

public class XDBActivedProfileInfo {
	public int nProfileIndex;
	public int nRemoteProfileIndex;
	public String SetProfileName[] = new String[1];
	public String SetProfileID[] = new String[1];
	public int nSessionID;
	public int bResetCheck;
	public int magicNumber;
}
