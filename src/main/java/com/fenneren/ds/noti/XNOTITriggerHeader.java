package com.fenneren.ds.noti;

/**
 * The header of a Server Alerted Notification (OMA DS 1.2 Package #0).
 */
public class XNOTITriggerHeader {
	public int version;
	/** The 2-bit ui-mode field plus one: 0x01 not specified ... 0x04 user interaction. */
	public int uiMode;
	public int initiator;
	public int sessionID;
	public String pServerID;
}
