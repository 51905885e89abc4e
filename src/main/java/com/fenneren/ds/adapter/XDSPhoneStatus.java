/*
 * Answers network and settings questions about the device. Both network checks get the
 * connectivity service through XDSApplication rather than the passed Context. They report false,
 * and log the reason, whenever the service or the network information is missing. The
 * remote-control check reads an integer system setting through the caller's Context.
 */
package com.fenneren.ds.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.fenneren.ds.XDSApplication;
import com.fenneren.ds.agent.XDSDebug;

public class XDSPhoneStatus {
	
	
	/**
	 * Check WiFi Connected
	 * 	@param context(Manager Context)
	 * 	@return true(connected) / false(disconnected)
	 */
	public static boolean xdsIsWiFiConnect(Context context){
		
		// Stays false unless WiFi information exists and reports a live connection.
		boolean isConnect = false;
		
		/* get ConnectivityManager service */
		ConnectivityManager connMgr = (ConnectivityManager)XDSApplication.xdsGetServiceManager(Context.CONNECTIVITY_SERVICE);
		
		if(null == connMgr){
			XDSDebug.XDS_DEBUG_EXCEPTION("ConnectivityManager is null!!");
		} else {
			
			/* query wifi network information */
			NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			if(null == wifiInfo){
				XDSDebug.XDS_DEBUG_EXCEPTION("wifiInfo is null!!");
			} else {
				/*check network information */
				if(wifiInfo.isConnected()){
					XDSDebug.XDS_DEBUG("WiFi Connected");
					isConnect = true;
				} else {
					XDSDebug.XDS_DEBUG("WiFi DisConnected");
				}
			}
		}
		
		return isConnect;
	}
	
	public static boolean xdsIsWifiOnlyModel(){
		
		boolean isWifiModel = false;
		
		/* get ConnectivityManager service */
		ConnectivityManager connMgr = (ConnectivityManager)XDSApplication.xdsGetServiceManager(Context.CONNECTIVITY_SERVICE);
		
		if(null == connMgr){
			XDSDebug.XDS_DEBUG_EXCEPTION("ConnectivityManager is null!!");
		} else {
			/* check networkType */
			if(!connMgr.isNetworkSupported(ConnectivityManager.TYPE_MOBILE)){
				isWifiModel = true;
			} else {
				isWifiModel = false;
			}	
		}
		
		return isWifiModel;
	}
	
	/**
	 * Check remote control (AMT) setting
	 * 	@param context(Manager Context)
	 * 	@return true(Enable) / false(disable)
	 */
	public static boolean xdsGetRemoteFunction(Context context){
		
		boolean bMTEnable = false;
		// Stays 0 when the settings read throws, so a failed read reports the function as
		// disabled.
		int nMTStatus = 0;
		
		try{
			nMTStatus = Settings.System.getInt(context.getContentResolver(), "remote_control", 0);
		} catch(Exception e){
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}
		
		/* set remote function to bool value */
		switch(nMTStatus){
		case 0:		/* disable */
			bMTEnable = false;
			break;
		case 1:		/* enable */
			bMTEnable = true;
			break;
		default :
			bMTEnable = false;
			break;
		}
		
		XDSDebug.XDS_DEBUG("AMT Status : " + bMTEnable);
		
		return bMTEnable;
	}
	
	
	
}
