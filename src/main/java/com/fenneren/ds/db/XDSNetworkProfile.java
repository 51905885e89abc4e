/*
 * Holds an array with room for one network profile entry, initially null.
 */
package com.fenneren.ds.db;

/**
 * CLASS:
 * 	public class XDSNetworkProfile
 *
 */
public class XDSNetworkProfile 
{
	public XDBNetworkProfileInfo[] DsNetProfileInfo = new XDBNetworkProfileInfo[1];	
}
