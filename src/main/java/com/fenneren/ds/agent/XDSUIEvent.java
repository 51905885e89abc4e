/*
 * Raises a UI event of a sync session by posting it to the UI task (XDSUITask).
 */
package com.fenneren.ds.agent;

import com.fenneren.ds.core.XDSMsg;

public class XDSUIEvent {

	public static void xdsSetEvent(Object ws, int event) {
		XDSDebug.XDS_DEBUG("event : " + event);
		XDSMsg.xdsSendMessageUI(event, ws, null);
	}
}
