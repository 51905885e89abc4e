/*
 * Defines the flat call-log record and writes it as a BEGIN:CALLLOG ... END:CALLLOG text block,
 * with one CRLF-terminated property line per field, using the field rules of template 0 in
 * XDSVItemApi.
 */
package com.fenneren.ds.agent.syncitem;

import android.text.TextUtils;
import android.text.format.Time;

import com.fenneren.ds.agent.XDSDebug;

public class XDSVCallLog
{

  public static class XDSvCallLog_t
  {
    public int m_nId = 0;

    public String m_sNumber;
    public Time m_cDate;
    public int m_nDuration = 0;
    public String m_sName;
    public int m_nType = 0;

  }

  public static String xdsEncodeVCallLog(XDSvCallLog_t vCallLog)
  {
    String szEncoded = null;
    
    // A null record yields null rather than an empty block.
    if(vCallLog == null)
      return szEncoded;
    
    StringBuilder encodedBuf = new StringBuilder();

    XDSDebug.XDS_DEBUG("encodeVCallLog");
    
    // template 0: call log
    XDSVItemApi.XDSVItemAppTemplet_t vItemConfig = XDSVItemApi.xdsGetVitemEncTemplete(0);

    encodedBuf.append(XDSVItemApi.xdsCallLogBegin());

    // tags: 0 number, 1 date, 2 duration, 3 name, 4 type
    if(!TextUtils.isEmpty(vCallLog.m_sNumber))
      encodedBuf.append(XDSVItemApi.xdsVCallLogString(0, vCallLog.m_sNumber, vItemConfig));
    // Number, date and name lines are skipped when absent, but duration and type are always
    // written, even as 0.
    if(vCallLog.m_cDate != null)
      encodedBuf.append(XDSVItemApi.xdsVCallLogDate(1, vCallLog.m_cDate));
    encodedBuf.append(XDSVItemApi.xdsVCallLogValue(2, vCallLog.m_nDuration));
    if(!TextUtils.isEmpty(vCallLog.m_sName))
      encodedBuf.append(XDSVItemApi.xdsVCallLogString(3, vCallLog.m_sName, vItemConfig));
    encodedBuf.append(XDSVItemApi.xdsVCallLogValue(4, vCallLog.m_nType));
    encodedBuf.append(XDSVItemApi.xdsCallLogEnd());

    szEncoded = encodedBuf.toString();

    return szEncoded;
  }

}
