/*
 * Wraps one call-log update record and copies it into the vCallLog structure that XDSVCallLog
 * turns into text. xdsEncodeVCallLog runs the conversion and the encoding in one call.
 */
package com.fenneren.ds.agent.syncitem;

import android.text.format.Time;

import java.util.TimeZone;

public class XDSCallLogAdapter
{
  public XDSCallLogItem.XDSCallLogUpdate m_CallLog=null;

  public XDSCallLogAdapter(XDSCallLogItem.XDSCallLogUpdate call_log)
  {
    m_CallLog = call_log;
  }
  
  public static XDSVCallLog.XDSvCallLog_t xdsToSmlCallLogvCallLog_t(XDSCallLogAdapter callLogItem)
  {
    XDSVCallLog.XDSvCallLog_t vCallLog = new XDSVCallLog.XDSvCallLog_t();
    vCallLog.m_nId = callLogItem.m_CallLog.m_nId;

    vCallLog.m_sNumber = callLogItem.m_CallLog.m_sNumber;
    
    if(callLogItem.m_CallLog.m_nDate>0)
    {
      if(vCallLog.m_cDate == null)
        vCallLog.m_cDate = new Time();
      
      // Subtracting the offset of the Time's own timezone shifts the instant so its local fields
      // read as UTC wall time, which matches the "Z" suffix written later. With an offset of +2
      // hours, 12:00 UTC gives fields showing 12:00. A date of 0 or less leaves m_cDate null, so
      // no date line is written.
      TimeZone timezone = TimeZone.getTimeZone(vCallLog.m_cDate.timezone);
      int realoffset = timezone.getOffset(callLogItem.m_CallLog.m_nDate);
      vCallLog.m_cDate.set(callLogItem.m_CallLog.m_nDate - realoffset);
    }

    vCallLog.m_nDuration = callLogItem.m_CallLog.m_nDuration;
    
    vCallLog.m_sName = callLogItem.m_CallLog.m_sName;
    vCallLog.m_nType = callLogItem.m_CallLog.m_nType;

    return vCallLog;
  }

  public static String xdsEncodeVCallLog(XDSCallLogAdapter callLogAdapter)
  {
    XDSVCallLog.XDSvCallLog_t vCallLog = xdsToSmlCallLogvCallLog_t(callLogAdapter);
    String szEncoded = XDSVCallLog.xdsEncodeVCallLog(vCallLog);

    return szEncoded;
  }
  
}
