/*
 * Reads pushed notifications: the WSP header of a WAP push PDU, and the Server Alerted
 * Notification itself (OMA DS 1.2 Package #0). A notification shorter than its fields declare is
 * refused with null. The digest is kept, not checked.
 */
package com.fenneren.ds.noti;

import com.fenneren.ds.agent.XDSDebug;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class XNOTIHandler {

	/**
	 * Transaction id, PDU type (0x06 push), headers length (uintvar), then the content type as a
	 * short integer; the body follows the headers. Returns null for a PDU it cannot read.
	 */
	public static XNOTIWapPush xnotiPushHdrParsingWSPHeader(byte[] pdu, int len) {
		if (pdu == null || len < 4 || (pdu[1] & 0xFF) != 0x06) {
			XDSDebug.XDS_DEBUG_EXCEPTION("not a WSP push PDU");
			return null;
		}
		int pos = 2;
		int nHeadersLen = 0;
		int b;
		do {
			if (pos >= len) {
				return null;
			}
			b = pdu[pos++] & 0xFF;
			nHeadersLen = (nHeadersLen << 7) | (b & 0x7F);
		} while ((b & 0x80) != 0);

		if (nHeadersLen < 1 || pos + nHeadersLen > len) {
			return null;
		}
		XNOTIWapPush wapPush = new XNOTIWapPush();
		int contentType = pdu[pos] & 0xFF;
		wapPush.tWapPushInfo.nContentType = (contentType & 0x80) != 0 ? (contentType & 0x7F) : 0;
		wapPush.tWapPushInfo.nBodyPos = pos + nHeadersLen;
		return wapPush;
	}

	/**
	 * Digest (128 bits), version (10), ui-mode (2), initiator (1), future use (27), session id
	 * (16), server identifier length (8) and bytes; then number of syncs (4), future use (4), and
	 * per sync: sync type (4), future use (4), content type (24), server URI length (8) and bytes.
	 */
	public static XNOTI xnotiPushHdrParsingNotiMessage(byte[] body, int len) {
		if (body == null || len < 24) {
			return null;
		}
		XNOTI noti = new XNOTI();
		noti.nBodySize = len;
		noti.digestdata = Arrays.copyOfRange(body, 0, 16);

		XNOTITriggerHeader header = noti.triggerHeader;
		header.version = ((body[16] & 0xFF) << 2) | ((body[17] & 0xFF) >> 6);
		header.uiMode = ((body[17] >> 4) & 0x03) + 1;
		header.initiator = (body[17] >> 3) & 0x01;
		header.sessionID = ((body[21] & 0xFF) << 8) | (body[22] & 0xFF);
		int pos = 24 + (body[23] & 0xFF);
		if (pos >= len) {
			return null;
		}
		header.pServerID = new String(body, 24, body[23] & 0xFF, StandardCharsets.UTF_8);

		XNOTITriggerBody trigger = noti.triggerBody;
		trigger.number_Of_Syncs = (body[pos++] & 0xFF) >> 4;
		trigger.syncInfo = new XNOTITriggerBody.XNOTISyncInfo[trigger.number_Of_Syncs];
		for (int i = 0; i < trigger.number_Of_Syncs; i++) {
			if (pos + 5 > len || pos + 5 + (body[pos + 4] & 0xFF) > len) {
				return null;
			}
			XNOTITriggerBody.XNOTISyncInfo info = new XNOTITriggerBody.XNOTISyncInfo();
			info.syncType = 200 + ((body[pos] & 0xFF) >> 4);
			info.contentType = ((body[pos + 1] & 0xFF) << 16) | ((body[pos + 2] & 0xFF) << 8) | (body[pos + 3] & 0xFF);
			int uriLen = body[pos + 4] & 0xFF;
			info.serverUri = new String(body, pos + 5, uriLen, StandardCharsets.UTF_8);
			trigger.syncInfo[i] = info;
			pos += 5 + uriLen;
		}
		return noti;
	}
}
