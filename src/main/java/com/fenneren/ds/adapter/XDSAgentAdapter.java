/*
 * Answers fixed capability questions for a sync agent: a protocol version number and constant
 * flags for alert chaining, multiple items, large objects, suspend/resume, cached maps and
 * field-level support.
 */
package com.fenneren.ds.adapter;

public class XDSAgentAdapter {

	
	public static int xdsGetDSVersion() {
		return 1;
	}
	public static boolean xdsGetAlertNextMessage() {
		return  true;
	}
	
	public static boolean xdsGetSupportMultipleItems(){
		return false;
	}
	
	public static boolean xdsGetSupportLargeObject(){
		return true;
	}
	
	public static boolean xdsGetSupportSuspendResume(){
		return false;
	}
	
	public static boolean xdsGetSupportCachedMap(){
		return false;
	}
	
	public static boolean xdsGetClientSupportFieldLevel() {
		return false;
	}
	
	public static boolean xdsGetServerSupportFieldLevel() {
		return false;
	}
	
}
