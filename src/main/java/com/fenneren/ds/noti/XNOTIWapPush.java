package com.fenneren.ds.noti;

/**
 * What the WSP header of a WAP push PDU says: the content type (a WSP short integer) and where the
 * body begins.
 */
public class XNOTIWapPush {
	public XNOTIWapPushInfo tWapPushInfo = new XNOTIWapPushInfo();

	public static class XNOTIWapPushInfo {
		public int nContentType;
		public int nBodyPos;
	}
}
