/*
 * Fills one static XDSPreconfigInfo with fixed server settings. Every constructor call and every
 * direct call to xdsInitRealServerInfo rewrites that same shared object, so every holder of
 * m_RealServer sees the change.
 */
package com.fenneren.ds.db;

import com.fenneren.ds.adapter.XDSDevInfoAdapter;

/**
 * CLASS:
 * 	public class XDSPreconfigSetting
 * 
 * DESCRIPTION:
 * 	XDS Preconfig Init Data Settting 
 *
 */
public class XDSPreconfigSetting 
{
	public static XDSPreconfigInfo m_RealServer = new XDSPreconfigInfo();     	
	
	public XDSPreconfigSetting()
	{
		xdsInitRealServerInfo();	
	}	

	/*
	 *******************************************************************
	 * @brief	init Real Server Info
	 *
	 * @param	void
	 *
	 * @remark	init Real Server Info
	 * 
	 *******************************************************************
	 */
	public static void xdsInitRealServerInfo()
	{
		m_RealServer.m_szServerName  = "PCW Profile5@451**83DSF#D62_51";
		m_RealServer.m_szServerUrl  = "https://sync.example/sync";
		m_RealServer.m_szServerHostName   = "sync.example";
		m_RealServer.m_szServerPath   = "/sync";
		// Port 443 agrees with the https scheme of the URL set above.
		m_RealServer.m_nServerPort  = 443; 

		m_RealServer.m_szServerId   = "";
		// The server password is read from the device ID each time this runs, so it follows
		// whatever XDSDevInfoAdapter reports at that moment.
		m_RealServer.m_szServerPassword   = XDSDevInfoAdapter.xdsDevAdpGetDeviceID();
		m_RealServer.m_szDefaultNonce   = "pcwds";
		m_RealServer.m_nAuthType  = 1;

		m_RealServer.m_szContactDbName  = "./Contacts";			
		m_RealServer.m_szCallLogDbName  = "./CallLog";			
		
		m_RealServer.m_szNetworkProfileName    = "";
		m_RealServer.m_szNetworkProfileHomeUrl    = "";
		m_RealServer.m_bNetworkProfileBearerUse    = false;
		m_RealServer.m_bNetworkProfileProxyUse    = false;		
		m_RealServer.m_szNetworkProfileProxyAddress    = "";
		m_RealServer.m_szNetworkProfileProxyPort    = "";
		m_RealServer.m_szNetworkProfileApn   = "";
		m_RealServer.m_szNetworkProfileId   = "";
		m_RealServer.m_szNetworkProfilePassword   = "";
	}
}
