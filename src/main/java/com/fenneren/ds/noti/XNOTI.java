/*
 * Holds one parsed push notification: numeric fields, digest bytes, and the trigger header and
 * body, which are created with each instance.
 */
package com.fenneren.ds.noti;

public class XNOTI  {

	public int appId = 0;
	public int statusDigest = 0;
	public int mimeType = 0;
	public int nBodySize = 0;
	public byte[] digestdata;
	public XNOTITriggerHeader triggerHeader = new XNOTITriggerHeader();
	public XNOTITriggerBody triggerBody = new XNOTITriggerBody();
}
