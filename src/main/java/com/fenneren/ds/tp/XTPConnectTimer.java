/*
 * Counts five-second ticks of a shared java.util.Timer and, in attach mode, gives up after 60
 * ticks by stopping the timer and posting message 4 through XDSMsg. The constructor ends any timer
 * still running, builds the task and timer, schedules it to run at once, and then sets the mode
 * flag. All state is static, so each new instance replaces the timer and task that endTimer
 * cancels. endTimer resets the count and mode before cancelling, and runs no matter which mode is
 * active.
 */
package com.fenneren.ds.tp;

import com.fenneren.ds.agent.XDSDebug;
import com.fenneren.ds.core.XDSMsg;

import java.util.Date;

public class XTPConnectTimer
{
	public class XTPConnectTimerTask extends java.util.TimerTask {  
        @Override  
        public void run() {    
        	if(timeStatus == true)
        	{
                // The first run logs count 0, so the count reaches 60 on the 61st run, about 300
                // seconds (60 × 5000 ms) after start.
                if (connectcount >= AttachTimer ) 
                { 
                	XTPConnectTimer.connectcount = 0;
                	endTimer();      
                	XDSDebug.XDS_DEBUG("===Attatch Fail===");
                    XDSMsg.xdsSendMessage(4, null, null);
                	timeStatus = false;
                	// Returning skips the increment below, so the count stays at zero after a
                	// failure.
                	return;
                }    
        		XDSDebug.XDS_DEBUG("=============================");
        		XDSDebug.XDS_DEBUG("== Attatch Timer["+connectcount+"]" );
        		XDSDebug.XDS_DEBUG("=============================");
        	}
        	else
        	{
        		XDSDebug.XDS_DEBUG("=============================");
        		XDSDebug.XDS_DEBUG("== connect Timer["+connectcount+"]" );
        		XDSDebug.XDS_DEBUG("=============================");
        	}
        	// Connect mode has no limit; the count keeps growing until endTimer is called.
        	connectcount++;
        		
            
        }  
    }
	private static XTPConnectTimerTask connectTimerTask = null;  
	private static boolean timeStatus = false;
	public static  java.util.Timer connectTimer = null; 
	public static int connectcount = 0;
	private final int AttachTimer = 60;
	
	public XTPConnectTimer(boolean status)
    {
		endTimer();
		connectTimerTask = new XTPConnectTimerTask(); 
		connectTimer = new java.util.Timer();
		startTimer();
		timeStatus = status;
    }
	public static void startTimer() {  
		// Needs a constructor call since the last endTimer, because endTimer nulls both
		// references.
		connectTimer.scheduleAtFixedRate(connectTimerTask,new Date(),5000);  
	} 
	
	public static void endTimer()
	{
		try
		{
			connectcount = 0;
			timeStatus = false;
			// Resetting count and mode happens outside this check, so a repeat call still clears
			// them.
			if(connectTimer !=null && connectTimerTask != null)
			{
				XDSDebug.XDS_DEBUG("=====================>> endTimer(connect)");
				connectTimer.cancel();
				connectTimerTask.cancel();
				connectTimer = null;
				connectTimerTask = null;
			}
		}
		catch(Exception e)
		{
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}
	}
}
