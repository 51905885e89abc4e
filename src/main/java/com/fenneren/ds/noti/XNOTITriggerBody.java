package com.fenneren.ds.noti;

/**
 * The body of a Server Alerted Notification: one entry per database the server wants synced.
 */
public class XNOTITriggerBody {
	public int number_Of_Syncs;
	public XNOTISyncInfo[] syncInfo = new XNOTISyncInfo[0];

	public static class XNOTISyncInfo {
		/** The alert code, 206 to 210. */
		public int syncType;
		public int contentType;
		public String serverUri;
	}
}
