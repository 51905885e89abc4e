/*
 * Creating XDSPreconfigSetting refills the shared static server record, and m_RealServer then
 * points at that same shared object.
 */
package com.fenneren.ds.db;

/**
 * CLASS:
 * 	public class XDSPreconfig
 * 
 * DESCRIPTION:
 * 	XDS Preconfig Business Logic 
 *
 */
public class XDSPreconfig 
{		
    public XDSPreconfigInfo m_RealServer;	
    public XDSPreconfigSetting m_PreconfigSetting;			
	
	public XDSPreconfig() { 
		m_RealServer = new XDSPreconfigInfo();			
		m_PreconfigSetting = new XDSPreconfigSetting();		
		m_RealServer = XDSPreconfigSetting.m_RealServer;
	}	
}
