/*
 * Plain holder for one preconfigured sync server: its address parts, credentials, authentication
 * type, contact and call log database names, and bearer, proxy and APN network profile settings.
 */
package com.fenneren.ds.db;

/**
 * CLASS:
 * 	public class XDSPreconfigInfo
 * 
 * DESCRIPTION:
 * 	XDS Preconfig Data Structure
 *
 */
public class XDSPreconfigInfo 
{
    public String  		 			m_szServerName;
    public String  		 			m_szServerUrl;
	public String  		 			m_szServerHostName;
	public String       			m_szServerPath;
	public int            			m_nServerPort;
	public String  		  			m_szServerId;
	public String  		  			m_szServerPassword;
	public String  		  			m_szDefaultNonce;
	public int                      m_nAuthType;
	public String  		  			m_szContactDbName;
	public String  		  			m_szCallLogDbName;
	public String  		  			m_szNetworkProfileName;
	public String  		  			m_szNetworkProfileHomeUrl;
	public boolean                  m_bNetworkProfileBearerUse;
	public boolean                  m_bNetworkProfileProxyUse;
	public String  		  			m_szNetworkProfileProxyAddress;
	/**
	 * The proxy port is kept as text, unlike m_nServerPort.
	 */
	public String  		  			m_szNetworkProfileProxyPort;
	public String  		  			m_szNetworkProfileApn;
	public String  		  			m_szNetworkProfileId;
	public String  		  			m_szNetworkProfilePassword;
	
	/**
	 * Every string starts empty rather than null and both flags start false, so code reading a
	 * fresh instance needs no null checks. The port defaults to 80 and the auth type to 0 until a
	 * setting overrides them.
	 */
	public XDSPreconfigInfo()
	{
		m_szServerName 				   = "";
		m_szServerUrl  				   = "";							
		m_szServerHostName 			   = ""; 		
		m_szServerPath 				   = "";
		// XDSPreconfigSetting replaces this with 443.
		m_nServerPort 				   = 80;
		m_szServerId 				   = "";
		m_szServerPassword 			   = "";
		m_szDefaultNonce 			   = "";                  
		m_nAuthType 				   = 0;                      
		m_szContactDbName 			   = "";                               
		m_szCallLogDbName 			   = "";
		m_szNetworkProfileName 		   = "";                       
		m_szNetworkProfileHomeUrl 	   = "";                              
		m_bNetworkProfileBearerUse 	   = false;              
		m_bNetworkProfileProxyUse 	   = false;              
		m_szNetworkProfileProxyAddress = "";                               
		m_szNetworkProfileProxyPort    = "";                          
		m_szNetworkProfileApn 		   = "";
		m_szNetworkProfileId		   = "";
		m_szNetworkProfilePassword     = "";
	}
}
