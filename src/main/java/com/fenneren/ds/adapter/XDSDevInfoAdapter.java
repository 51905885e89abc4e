/*
 * Builds device identity and version strings from platform services and build properties.
 * xdsDevAdpGetDeviceID asks the telephony service for an ID. When that ID is empty or all zeros it
 * falls back to the blocking retry loop in xdsDevAdpRetryGetDeviceID. It then prefixes the ID with
 * a tag chosen by phone type and by XDSPhoneStatus.xdsIsWifiOnlyModel. The version getters combine
 * Build fields with fixed fallbacks, and the sales code is read directly from a system property.
 */
package com.fenneren.ds.adapter;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenneren.ds.XDSApplication;
import com.fenneren.ds.agent.XDSDebug;

public class XDSDevInfoAdapter {
	public static String xdsDevAdpGetDeviceID(){
		
		/* get Telephone Management Service */
		TelephonyManager telephonyMgr = (TelephonyManager)XDSApplication.xdsGetServiceManager(Context.TELEPHONY_SERVICE);
		String deviceID;
		
		/* check service ready */
		if(null == telephonyMgr){
			// Without the telephony service there is no lookup, retry or tag choice, and this
			// prefixed zero ID is returned as is.
			deviceID = "IMEI:000000000000000";
		} else {
			/* get DeviceID by Service */
			deviceID = telephonyMgr.getDeviceId();
			/* if device id is not exist, re try get device id.*/
			if(TextUtils.isEmpty(deviceID) || "000000000000000".equals(deviceID)){
				// This call can block the caller for about ten seconds while it retries.
				deviceID = xdsDevAdpRetryGetDeviceID();
			}
			
			String tagPrefix = "IMEI";
			/* 
			 * choose tag prefix by phone type
			 * 	GSM : IMEI
			 * 	CDMA : MEID
			 * 	other : TWID with serial number on WiFi only model, otherwise IMEI
			 */
			switch(telephonyMgr.getPhoneType()){
				// Every branch ends in break, so the default placed before the CDMA case does not
				// swallow it. GSM keeps IMEI, CDMA gets MEID, and any other type keeps IMEI unless
				// the device has no mobile network.
				case TelephonyManager.PHONE_TYPE_GSM:
					break;
				default:
					if(XDSPhoneStatus.xdsIsWifiOnlyModel()) {
						tagPrefix = "TWID";	
						// On such devices the serial number property replaces the telephony ID
						// entirely, and "unknown" is used when the property is missing.
						deviceID = SystemProperties.get("ro.serialno", "unknown");
					}
					break;
				case TelephonyManager.PHONE_TYPE_CDMA:
					tagPrefix = "MEID";
					break;
			}
			
			// Example: GSM with ID "123" yields "IMEI:123", while a WiFi-only non-GSM device with
			// serial "ABC" yields "TWID:ABC".
			deviceID = String.format("%s:%s", tagPrefix, deviceID);
		}
		
		return deviceID;
	}
	
	public static String xdsDevAdpRetryGetDeviceID(){
		
		/* get Telephone Management Service */
		TelephonyManager telephonyMgr = (TelephonyManager)XDSApplication.xdsGetServiceManager(Context.TELEPHONY_SERVICE);
		
		// Starting from the zero sentinel means that, if every attempt fails, the caller gets the
		// same value it already treats as missing.
		String deviceID = "000000000000000";
		
		int numberOfTry = 0;
		final int maxTry = 10;
		
		// The comparison uses the count before the increment, so the body runs for counts 0
		// through 9: ten attempts, each after a one-second sleep.
		while(maxTry > numberOfTry++) {
			
			/* wait for 1s */
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
			}
			
			if(null != telephonyMgr) {
				
				// Phone types other than GSM and CDMA read the serial number property instead of
				// the telephony ID.
				switch(telephonyMgr.getPhoneType()){
				case TelephonyManager.PHONE_TYPE_GSM:
				case TelephonyManager.PHONE_TYPE_CDMA:
					deviceID = telephonyMgr.getDeviceId();
					break;
				default:
					deviceID = SystemProperties.get("ro.serialno", "unknown");
					break;
				}
				
			}
			
			// Empty or zero results are set back to the zero sentinel and tried again. Any other
			// value, including "unknown", ends the loop.
			if(TextUtils.isEmpty(deviceID) || "000000000000000".equals(deviceID)){
				deviceID = "000000000000000";
			}else {
				break;
			}
		}
		return deviceID;
	}
	
	/**
	 * Get Manufacturer.
	 *	Returns the fixed value "SAMSUNG", not Build.MANUFACTURER.
	 *	@return Manufacture name
	 */
	public static String xdsDevAdpGetManufacturer(){
		
		if(TextUtils.isEmpty(Build.MANUFACTURER)){
			/* Build.MANUFACTURER is not used */
		}
		
		return "SAMSUNG";
	}
	
	/**
	 * Get Model Name for identify device.
	 * 	Returns the fixed value "SAMSUNG", not Build.MODEL.
	 * 	@return Model Name.
	 */
	public static String xdsDevAdpGetModelName(){
		
		if(TextUtils.isEmpty(Build.MODEL)){
			/* Build.MODEL is not used */
		}
		
		return "SAMSUNG";
	}
	
	/**
	 * Get OEM Name.
	 *  @return OEM Name.
	 */
	public static String xdsDevAdpGetOEMName(){
		
		// Unlike the manufacturer getter, this one returns Build.MANUFACTURER when it is set and
		// uses a fixed name only when it is empty.
		String oemName = Build.MANUFACTURER;
		
		if(TextUtils.isEmpty(oemName)){
			oemName= "Samsung Electronics.";
		}
		
		return oemName;
	}
	
	/**
	 * Get Firmware Version.
	 *	Integrates build model (without "GT-" prefix) + build incremental.
	 *  @return Firmware Version.
	 */
	public static String xdsDevAdpGetFirmwareVersion(){
		
		String buildIncremental = Build.VERSION.INCREMENTAL;
		String buildModel = Build.MODEL;
		
		if(TextUtils.isEmpty(buildIncremental)){
			buildIncremental = "XXSMC";
		}
		
		if(TextUtils.isEmpty(buildModel)){
			buildModel = "GT-I9100";
		}
		
		// Example: model "GT-ABC" and incremental "XY1" give "ABCXY1". A model without the prefix
		// is used whole, and no separator is inserted.
		if(buildModel.startsWith("GT-")){
			buildModel = buildModel.substring(3, buildModel.length());
		}
		
		return buildModel.concat(buildIncremental);
	}
	
	/**
	 * Get Software Version.
	 *	Integrates build model (without "GT-" prefix) + build incremental.
	 *  @return Software Version.
	 */
	public static String xdsDevAdpGetSoftwareVersion(){
		
		String buildIncremental = Build.VERSION.INCREMENTAL;
		String buildModel = Build.MODEL;
		
		if(TextUtils.isEmpty(buildIncremental)){
			buildIncremental = "XXSMC";
		}
		
		if(TextUtils.isEmpty(buildModel)){
			buildModel = "GT-I9100";
		}
		
		// Same inputs and rule as the firmware version, so the two getters always return identical
		// strings.
		if(buildModel.startsWith("GT-")){
			buildModel = buildModel.substring(3, buildModel.length());
		}
		
		return buildModel.concat(buildIncremental);
	}
	
	/**
	 * Get Hardware Version.
	 *  @return Hardware Version (Build.HARDWARE).
	 */
	public static String xdsDevAdpGetHardwareVersion(){
		
		String hardwareVersion = Build.HARDWARE;
		
		if(TextUtils.isEmpty(hardwareVersion)){
			// This fallback is used only when Build.HARDWARE is empty.
			hardwareVersion = "0.4";
		}
		
		return hardwareVersion;
	}
	
	/**
	 * Get Sales Code.
	 * @return sales code, or null if not set.
	 */
	public static String xdsDevAdpGetSalesCode(){
		
		/* read from android runtime properties. */
		String salesCode = SystemProperties.get("ro.csc.sales_code", null);
		
		// Returns null, not an empty string, when the property is unset, so callers must check for
		// null.
		return salesCode;
	}
	
}
