/*
 * Groups the per-database sync state into a plain nested data type, XDSSyncDBInfo_t, which has no
 * behaviour of its own.
 */
package com.fenneren.ds.db;

import com.fenneren.ds.core.XDSLinkedList;

/**
 * CLASS:
 * 	public class XDSProfile
 * 
 * DESCRIPTION:
 * 	XDS Profile 
 *
 */
public class XDSProfile 
{
	/*
	 *******************************************************************
	 * @brief	Sync DB Info
	 * 	
	 * @remark	Sync DB Info	
	 *******************************************************************
	 */		
	public static class XDSSyncDBInfo_t
	{
		public int     id;
		public boolean sync;
		public int     syncType;
		public int     credType;
		public boolean isDeviceFull;
		public boolean isServerFull;
		public String  source; 
		public String  target; 
		public String  lastAnchor;
		public String  nextAnchor;		
		public String  userID;
		public String  password;
		public String  nextnonce;
		public String  rxPref;
		public String  txPref;
		public boolean isSent; 
		/**
		 * Not created here, so it stays null until other code assigns a list.
		 */
		public XDSLinkedList mapList;
		public int     freeID;
		public int     freeMem;
		public int     serverFreeID;
		public int     serverFreeMem;
		public int     currentDeleteIndex;
		public int     deleteListCount;
		public int     addListCount;
		public int     replaceListCount;	
		/**
		 * The only field given a starting value; other strings start null and numbers start at 0.
		 */
		public String  alertStatus = "";
	}				
}
