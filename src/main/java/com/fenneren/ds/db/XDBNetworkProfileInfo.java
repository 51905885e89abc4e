/*
 * Plain holder of one network_profile row; XDBNetworkProfileQuery copies each field to and from
 * its column, and unset fields stay null, false or 0.
 */
package com.fenneren.ds.db;

/**
 * Network profile information class
 * 
 */
public class XDBNetworkProfileInfo {
	/* variable declaration area */
	public String ProxyAddress;
	public String ProxyPort;
	public String ProxyUserID;
	public String ProxyPassword;
	public String APN;						// APN
	public String ApnLoginID;
	public String ApnPassword;
	public String GprsDns1;
	public String GprsDns2;	
	public String NetProfileName;
	public String NetHomeURL;
	public boolean BearerUse;
	public boolean ProxyUse;
	public int ProxyType;
	public int ApnType;

}
