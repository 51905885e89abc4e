/*
 * Builds the SyncML device description that this agent reports. It holds identity strings read
 * from the device adapter, one contacts data store and, for DTD 1.2 only, one vCard 2.1 capability
 * table. A caller creates an instance, then calls either xdsGetSyncMLDeviceInfo_V12 or
 * xdsGetSyncMLDeviceInfo_V11 to fill it. Both methods rebuild slot 0 of datastore on every call,
 * so repeated calls overwrite the store rather than add to it. Only the V12 method fills ctcap,
 * writing its entries in order into parallel arrays that must be read back by the same index.
 */
package com.fenneren.ds.agent;

import com.fenneren.ds.adapter.XDSAgentAdapter;
import com.fenneren.ds.adapter.XDSDevInfoAdapter;

/**
 * 设备厂商及版本等信息
 */
public class XDSDeviceInfo {

	/**
	 * One content-type capability table kept as two parallel arrays: type[n] holds a numeric code
	 * and value[n] the string paired with it, both at the same position n.
	 */
	public static class XDSCtCap {
		public String ctType;
		public String verCT;
		/**
		 * The V12 filler sets this to 100 but writes 99 entries, so only positions 0 to 98 carry
		 * data and the remaining slots keep 0 and null.
		 */
		public int    ctValueSize;
		public int[] type;
		public String[] value;
		
		/**
		 * Fixed capacity of 120 slots; writing a 121st entry throws
		 * ArrayIndexOutOfBoundsException, so a longer table needs larger arrays here.
		 */
		public XDSCtCap(){
			type = new int[120];
			value = new String[120];
		}		
	}

	/**
	 * Describes one synchronizable store; the four mime-type holders are created up front so
	 * fillers can assign their fields directly.
	 */
	public static class XDSDataStore {
		public String sourceRef;
		public String displayName;
		public XDSMimeType txPref;
		public XDSMimeType rxPref;
		public XDSMimeType tx;
		public XDSMimeType rx;
		/**
		 * Eight slots of sync-type codes; the fillers set indexes 0 to 6 and leave index 7 at 0.
		 */
		public int[] syncType;
		public int maxGuidSize;
		/**
		 * Count of capability tables tied to this store; it starts at 0 and both fillers set it to
		 * 1.
		 */
		public int numberOfctcap;
		
		public XDSDataStore() {
			txPref = new XDSMimeType();
			rxPref = new XDSMimeType();
	        tx = new XDSMimeType();
	        rx = new XDSMimeType();
	        syncType = new int[8];
	        numberOfctcap = 0;
		}
	}

	/**
	 * Content type plus its version, used for the preferred and plain send and receive formats of
	 * a store.
	 */
	public static class XDSMimeType {
		public String ctType;
		public String verCT;
	}

	public String verDTD;
	public String man;
	public String mod;
	public String oem;
	public String hwv;
	public String fwv;
	public String swv;
	public String devid;
	public String devtyp;
	public boolean supportlargeobj;
	public boolean supportnumberofchange;
	public int utc;
	public XDSDataStore[] datastore;
	public XDSCtCap[] ctcap;
	
	/**
	 * utc starts at 1, and each array has one slot that holds null until a filler stores an object
	 * at index 0. Dereferencing datastore[0] or ctcap[0] before that throws NullPointerException.
	 */
	public XDSDeviceInfo() {
		utc = 1;
		datastore = new XDSDataStore[1];
		ctcap = new XDSCtCap[1];
	}

	/**
	 * 请求设备信息，当前还没实现
	 * 
	 * @param info
	 *            设备信息
	 * @return 成功与否
	 */
	public static boolean xdsRequestDeviceInfo(Object info) {
		return false;
	}

	/**
	 * 发送设备信息，当前还没实现
	 * 
	 * @param info
	 *            设备信息
	 * @return 成功与否
	 */
	public static boolean xdsSendDeviceInfo(Object info) {
		return false;
	}

	/**
	 * Get Device Info (DTD version 1.2)
	 * 
	 * @return none
	 */
	public void xdsGetSyncMLDeviceInfo_V12(Object pUserInfo) {

		// Identity fields are re-read from the adapter on every call, so a second call picks up
		// any changed adapter values.
		this.verDTD = "1.2";
		this.devtyp = "phone";
		this.man = XDSDevInfoAdapter.xdsDevAdpGetManufacturer();
		this.mod = XDSDevInfoAdapter.xdsDevAdpGetModelName();
		this.oem = XDSDevInfoAdapter.xdsDevAdpGetOEMName();
		this.fwv = XDSDevInfoAdapter.xdsDevAdpGetFirmwareVersion();
		this.hwv = XDSDevInfoAdapter.xdsDevAdpGetHardwareVersion();
		this.swv = XDSDevInfoAdapter.xdsDevAdpGetSoftwareVersion();
		this.devid = XDSDevInfoAdapter.xdsDevAdpGetDeviceID();
		this.supportnumberofchange = true;
		// Copies the adapter's answer directly, so this path can switch the flag back to false,
		// unlike the 1.1 path.
		this.supportlargeobj = XDSAgentAdapter.xdsGetSupportLargeObject();

		// datastore: 0, Contacts
		int i = 0;
		// A fresh store replaces whatever sat at index 0, dropping every value from an earlier
		// call.
		datastore[i] = new XDSDataStore();
		datastore[i].sourceRef = "";
		datastore[i].displayName = "Address Book";
		datastore[i].txPref.ctType = "text/x-vcard";
		datastore[i].txPref.verCT = "2.1";
		datastore[i].rxPref.ctType = "text/x-vcard";
		datastore[i].rxPref.verCT = "2.1";
		datastore[i].maxGuidSize = 500;
		// The seven sync-type codes go into slots 0 to 6 in this fixed order; slot 7 keeps its
		// default 0.
		datastore[i].syncType[0] = 2;
		datastore[i].syncType[1] = 1;
		datastore[i].syncType[2] = 3;
		datastore[i].syncType[3] = 4;
		datastore[i].syncType[4] = 6;
		datastore[i].syncType[5] = 5;
		datastore[i].syncType[6] = 7;
		datastore[i].numberOfctcap = 1;

		// ctcap: 0, Contacts (parallel lists of entry type codes and their values)
		ctcap[i] = new XDSCtCap();
		ctcap[i].verCT = "2.1";
		ctcap[i].ctType = "text/x-vcard";
		ctcap[i].ctValueSize = 100;
		// k is the next free position in both arrays and must advance after every pair to keep
		// type and value aligned. Each property is written as a run that opens with code 5 and
		// closes with code 6. For example, BEGIN becomes (5,"0"), (0,"BEGIN"), (1,"VCARD"),
		// (6,"0").
		int k = 0;
		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "BEGIN";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "VCARD";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "END";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "VCARD";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "VERSION";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "2.1";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;

		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "N";
		k++;
		ctcap[i].type[k] = 3;
		ctcap[i].value[k] = "chr";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;

		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "FN";
		k++;
		ctcap[i].type[k] = 3;
		ctcap[i].value[k] = "chr";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;

		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "TEL";
		k++;
		ctcap[i].type[k] = 3;
		ctcap[i].value[k] = "chr";
		k++;
		// TEL adds a run between codes 7 and 8 after its code 3 entry. That run holds the name
		// TYPE under code 2, then each allowed value under code 1; ADR has the same shape.
		ctcap[i].type[k] = 7;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 2;
		ctcap[i].value[k] = "TYPE";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "WORK";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "HOME";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "FAX";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "VIDEO";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "CELL";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "VOICE";
		k++;
		ctcap[i].type[k] = 8;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;

		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "EMAIL";
		k++;
		// For EMAIL the 7-to-8 run comes before the code 3 entry, the reverse of TEL and ADR, so
		// code reading this table cannot assume a fixed order within a property.
		ctcap[i].type[k] = 7;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 2;
		ctcap[i].value[k] = "TYPE";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "INTERNET";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "WORK";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "HOME";
		k++;
		ctcap[i].type[k] = 8;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 3;
		ctcap[i].value[k] = "chr";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;

		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "URL";
		k++;
		ctcap[i].type[k] = 3;
		ctcap[i].value[k] = "chr";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;

		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "TITLE";
		k++;
		ctcap[i].type[k] = 3;
		ctcap[i].value[k] = "chr";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;

		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "ORG";
		k++;
		ctcap[i].type[k] = 3;
		ctcap[i].value[k] = "chr";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;

		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "NICKNAME";
		k++;
		ctcap[i].type[k] = 3;
		ctcap[i].value[k] = "chr";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;
		
		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "NOTE";
		k++;
		ctcap[i].type[k] = 3;
		ctcap[i].value[k] = "chr";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;

		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "BDAY";
		k++;
		ctcap[i].type[k] = 3;
		ctcap[i].value[k] = "datetime";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;

		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "X-ANNIVERSARY";
		k++;
		ctcap[i].type[k] = 3;
		ctcap[i].value[k] = "datetime";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;

		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "ADR";
		k++;
		ctcap[i].type[k] = 3;
		ctcap[i].value[k] = "chr";
		k++;
		ctcap[i].type[k] = 7;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 2;
		ctcap[i].value[k] = "TYPE";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "WORK";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "HOME";
		k++;
		ctcap[i].type[k] = 8;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;

		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "X-IM";
		k++;
		ctcap[i].type[k] = 3;
		ctcap[i].value[k] = "chr";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;

		ctcap[i].type[k] = 5;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 0;
		ctcap[i].value[k] = "PHOTO";
		k++;
		// PHOTO alone carries a code 9 entry, with value "1", ahead of its code 3 entry "bin".
		ctcap[i].type[k] = 9;
		ctcap[i].value[k] = "1";
		k++;
		ctcap[i].type[k] = 3;
		ctcap[i].value[k] = "bin";
		k++;
		ctcap[i].type[k] = 7;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 2;
		ctcap[i].value[k] = "TYPE";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "JPEG";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "GIF";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "BMP";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "PNG";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "WBMP";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "TIFF";
		k++;
		ctcap[i].type[k] = 1;
		ctcap[i].value[k] = "AGIF";
		k++;
		ctcap[i].type[k] = 8;
		ctcap[i].value[k] = "0";
		k++;
		ctcap[i].type[k] = 6;
		ctcap[i].value[k] = "0";
		k++;		
		// Logs the final count: BEGIN, END and VERSION take 12 entries, N through X-IM add 72 more
		// and PHOTO adds 15, so k is 99, within the 120-slot arrays.
		XDSDebug.XDS_DEBUG("contacts deviceinfo type count : " + k);

	}

	/**
	 * Get Device Info (DTD version 1.1)
	 * 
	 * @return none
	 */
	public void xdsGetSyncMLDeviceInfo_V11(Object pUserInfo) {

		this.verDTD = "1.1";
		this.devtyp = "phone";
		this.man = XDSDevInfoAdapter.xdsDevAdpGetManufacturer();
		this.mod = XDSDevInfoAdapter.xdsDevAdpGetModelName();
		this.oem = XDSDevInfoAdapter.xdsDevAdpGetOEMName();
		this.fwv = XDSDevInfoAdapter.xdsDevAdpGetFirmwareVersion();
		this.hwv = XDSDevInfoAdapter.xdsDevAdpGetHardwareVersion();
		this.swv = XDSDevInfoAdapter.xdsDevAdpGetSoftwareVersion();
		this.devid = XDSDevInfoAdapter.xdsDevAdpGetDeviceID();
		this.supportnumberofchange = true;

		// Sets the flag only when the adapter reports support; otherwise the field keeps its prior
		// value, which is false on a fresh instance.
		if (XDSAgentAdapter.xdsGetSupportLargeObject()) {
			this.supportlargeobj = true;
		}

		// datastore: 0, Contacts
		int i = 0;
		// Same contacts store as the 1.2 path, but no capability table is built here. ctcap[0]
		// therefore stays null on a fresh instance, or keeps what an earlier 1.2 call wrote.
		datastore[i] = new XDSDataStore();
		datastore[i].sourceRef = "";
		datastore[i].displayName = "Address Book";
		datastore[i].txPref.ctType = "text/x-vcard";
		datastore[i].txPref.verCT = "2.1";
		datastore[i].rxPref.ctType = "text/x-vcard";
		datastore[i].rxPref.verCT = "2.1";
		datastore[i].maxGuidSize = 500;
		datastore[i].syncType[0] = 2;
		datastore[i].syncType[1] = 1;
		datastore[i].syncType[2] = 3;
		datastore[i].syncType[3] = 4;
		datastore[i].syncType[4] = 6;
		datastore[i].syncType[5] = 5;
		datastore[i].syncType[6] = 7;
		datastore[i].numberOfctcap = 1;
	}
}
