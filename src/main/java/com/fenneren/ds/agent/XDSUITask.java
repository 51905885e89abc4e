/*
 * The UI task: a worker thread with its own Looper that takes the UI events of a sync session
 * (XDSUIEvent, XNOTIAdapter) and shows the call-log upload notifications for events 50 and 51.
 */
package com.fenneren.ds.agent;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenneren.ds.core.XDSMsg;
import com.fenneren.ds.ui.XUINotificationManager;

public class XDSUITask implements Runnable {
	public static Handler hUITask = null;

	public XDSUITask() {
		new Thread(this).start();
	}

	public void run() {
		Looper.prepare();

		hUITask = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				xdsUITaskHandler((XDSMsg.XDSMsgItem) msg.obj);
			}
		};

		Looper.loop();
	}

	private void xdsUITaskHandler(XDSMsg.XDSMsgItem item) {
		if (item == null) {
			return;
		}
		switch (item.type) {
			case 50:
				XUINotificationManager.xuiUiSetIndicatorState(1);
				break;
			case 51:
				XUINotificationManager.xuiUiSetIndicatorState(3);
				break;
			default:
				XDSDebug.XDS_DEBUG("UI event : " + item.type);
				break;
		}
	}
}
