/*
 * Logging and timing helpers shared by the agent. The three log methods tag each message with the
 * release version and the calling method's line number and name, and all are gated by XDS_LOG_ON.
 * The private variant can replace the content with encrypted, Base64-encoded text. Timing works
 * per slot: xdsTimeCheckSetBegin stamps a start, xdsTimeCheckPlusDiff adds the elapsed time and
 * bumps a count, and xdsTimeCheckPrintAll reports the totals, so slots must be reset between runs.
 * A small int holder and a raw file writer complete the set.
 */
package com.fenneren.ds.agent;

import android.text.TextUtils;
import android.util.secutil.Log;

import com.fenneren.ds.XDSApplication;
import com.fenneren.ds.core.XDSBase64;
import com.fenneren.ds.db.XDSAESCrypt;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

 public class XDSDebug{
		
	/**
	 * When true, XDS_DEBUG_PRIVATE encrypts non-empty content before logging it.
	 */
	public static boolean XDS_PRIVATE_LOG_ON = true;
	/**
	 * Master switch for the three log methods; the timing print does not check it.
	 */
	private static boolean XDS_LOG_ON = true;
	
	/* duration time check buffers */
	public static long timeBegin[] = new long[20];
	/**
	 * Indexed by the same slot number as timeBegin. It holds summed milliseconds, while timeCount
	 * holds how many intervals were added.
	 */
	public static long timeDiff[] = new long[20];
	public static long timeCount[] = new long[20];
	
	/**
	 * Reset all duration time check values
	 */
	public static void xdsTimeCheckReset(){
		
		for(int idx = 0 ; idx < timeDiff.length ; idx++){
			timeBegin[idx] = 0;
			timeDiff[idx] = 0;
			timeCount[idx] = 0;	
		}
	}
	
	/**
	 * Print all checked duration times
	 */
	public static void xdsTimeCheckPrintAll(){
		
		// These slot numbers must match the ones that callers pass to SetBegin and PlusDiff.
		xdsTimeCheckPrint("DB write", 0);
		xdsTimeCheckPrint("DB read",  4);
		xdsTimeCheckPrint("Map DB write", 1);
		xdsTimeCheckPrint("Encode data", 2);
		xdsTimeCheckPrint("Decode data", 3);
		xdsTimeCheckPrint("Server work", 5);
	}
	
	/**
	 * Set begin time of the given check index
	 */
	public static void xdsTimeCheckSetBegin(int idx){
		
		// Indexes past the 20 slots are ignored rather than raising an exception.
		if(idx < timeBegin.length){
			timeBegin[idx] = System.currentTimeMillis();
		}
	}
	
	/**
	 * Add elapsed time since begin to the given check index
	 */
	public static void xdsTimeCheckPlusDiff(int idx){
		
		if(idx < timeDiff.length){
			// Relies on SetBegin having stamped this slot. Each call adds one interval, so
			// repeated begin/plus pairs accumulate: intervals of 300 ms and 200 ms leave 500 ms
			// with count 2.
			timeDiff[idx] += (System.currentTimeMillis() - timeBegin[idx]);
			timeCount[idx] += 1;
		}
	}
	
	/**
	 * Print duration time of the given check index
	 */
	public static void xdsTimeCheckPrint(String szTitle, int idx){
		
		String szMethod = "";
		
		if(idx < timeDiff.length){
			// Seconds come from integer division, so 2500 ms prints as 2s. An out-of-range index
			// logs an empty message instead.
			szMethod = "[" + XDSApplication.xdsGetReleaseVer() +"][timecheck] " + szTitle + " : " + timeDiff[idx] + "ms(" + timeDiff[idx]/1000 + "s)"
				 					+ " count : " + timeCount[idx];
			
		}
		
		// Logged regardless of XDS_LOG_ON.
		Log.i("DBG_FMMDS", szMethod);
	}
	
	/** 
	 * Important common log print function for FMMDS. Proceed only if XDS_LOG_ON is set to true.
	 * @param content szContent of log message
	 */
	public static void XDS_DEBUG(String content){
		
		if(XDS_LOG_ON){
			/* get msg szContent and modify */
			final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
			String szMsg = "";
			StringBuffer strBuffer = new StringBuffer();
			
			if(stackTrace.length >= 1){
				final StackTraceElement element = stackTrace[1];
				strBuffer.append("[");
				strBuffer.append(XDSApplication.xdsGetReleaseVer());
				strBuffer.append("][");
				strBuffer.append("Line:");
				strBuffer.append(element.getLineNumber());
				strBuffer.append("][");
				strBuffer.append(element.getMethodName());
				strBuffer.append("] ");
				strBuffer.append(content);
				
				/* szContent in szMessage */
				szMsg = strBuffer.toString();
				
				// Example output: "[ver][Line:42][run] text".
				Log.i("DBG_FMMDS", szMsg);
			} else {
				/* if not exist stack trace, print empty message */
				Log.i("DBG_FMMDS", szMsg);
			}
			
		}
	}
	
	/**
	 * Important exception log print function for FMMDS. Proceed only if XDS_LOG_ON is set to true.
	 * @param content szContent of log message
	 */
	public static void XDS_DEBUG_EXCEPTION(String content){
		
		if(XDS_LOG_ON){
			/* get msg szContent and modify */
			StringBuffer strBuffer = new StringBuffer();
			final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
			
			String szMsg = "";
			
			if(stackTrace.length >= 1){
				final StackTraceElement element = stackTrace[1];
				// Same layout as XDS_DEBUG, but prefixed with a warning marker and logged at error
				// level.
				strBuffer.append("Warning!!! [");
				strBuffer.append(XDSApplication.xdsGetReleaseVer());
				strBuffer.append("][");
				strBuffer.append("Line:");
				strBuffer.append(element.getLineNumber());
				strBuffer.append("][");
				strBuffer.append(element.getMethodName());
				strBuffer.append("] ");
				strBuffer.append(content);
				
				/* szContent in szMessage */
				szMsg = strBuffer.toString();
				
				Log.e("DBG_FMMDS", szMsg);
			} else {
				/* if not exist stack trace, print empty message */
				Log.e("DBG_FMMDS", szMsg);
			}
			
		}
	}
	
	/** 
	 * Private log print function for FMMDS. Proceed only if XDS_LOG_ON is set to true.
	 * If XDS_PRIVATE_LOG_ON is set, content is encrypted and base64 encoded.
	 * @param content szContent of log message
	 */
	public static void XDS_DEBUG_PRIVATE(String content){
		
		if(XDS_LOG_ON){
			/* get msg szContent and modify */
			final StackTraceElement[] stackTrace = new Throwable().getStackTrace();
			String szMsg = "";
			StringBuffer strBuffer = new StringBuffer();
			
			if(stackTrace.length >= 1){
				final StackTraceElement element = stackTrace[1];
				strBuffer.append("[");
				strBuffer.append(XDSApplication.xdsGetReleaseVer());
				strBuffer.append("][Line:");
				strBuffer.append(element.getLineNumber());
				strBuffer.append("][");
				strBuffer.append(element.getMethodName());
				strBuffer.append("] ");
				
				/* append szContent as encrypted base64 string */
				if(TextUtils.isEmpty(content)){
					strBuffer.append(content);
				} else {
					if(XDS_PRIVATE_LOG_ON){
						// Content is encrypted first, and the ciphertext bytes are then
						// Base64-encoded into printable text. If encoding yields null, the literal
						// text "null" is appended.
						byte[] encodeData = XDSAESCrypt.xdsEncryptor(content);
						encodeData = XDSBase64.encode(encodeData);
						strBuffer.append((null != encodeData) ? new String(encodeData) : null);	
					} else {
						strBuffer.append(content);
					}
				}
				
				/* szContent in szMessage */
				szMsg = strBuffer.toString();
				
			}
				// Sent through the secure log call even when the message stayed empty.
				Log.secI("DBG_FMMDS", szMsg);
			
		}
	}
	
	/**
	 * Mutable int wrapper that lets a method hand back an extra integer through its argument.
	 */
	public static class xdsRefInt {
		public int val = 0;
	}
	
	public static void xdsWriteFile(String _kFileName, byte[] _kData)
	{
		DataOutputStream idata = null;
		
		try{
			// A FileOutputStream opened this way replaces any existing content at that path.
			idata = new DataOutputStream(new FileOutputStream(_kFileName));
			idata.write(_kData);
		}catch( FileNotFoundException fe ){
			XDS_DEBUG_EXCEPTION(fe.toString());
		}catch( IOException ie){
			XDS_DEBUG_EXCEPTION(ie.toString());
		}finally {
			// Closing in finally releases the file handle even after a failed write.
			try{
				if(idata != null){
					idata.close();
				}
			} catch( IOException ie ){
				ie.printStackTrace();
			}
		}
		
	}
	
}
