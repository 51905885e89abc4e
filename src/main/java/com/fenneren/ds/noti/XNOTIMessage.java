package com.fenneren.ds.noti;

/**
 * A pushed notification on its way to the task: the whole WSP push PDU (WAP push) in pData, or
 * the notification alone (IP push) in pBody.
 */
public class XNOTIMessage {
	public int push_type;
	public byte[] pData;
	public int dataSize;
	public byte[] pBody;
	public int bodySize;
}
