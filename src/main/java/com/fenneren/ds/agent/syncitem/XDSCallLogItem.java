/*
 * Holds the pending call-log changes of one sync run. Updates sit in m_CallLogList, tagged by
 * state (1 added, 2 replaced), and deleted ids sit in m_DeleteCallLogList. Separate cursors let
 * the add, replace and delete getters each walk their list one item per call. xdsInit clears the
 * lists and zeroes all cursors and counts so the object can be reused.
 */
package com.fenneren.ds.agent.syncitem;

import android.text.TextUtils;

import com.fenneren.ds.agent.XDSDebug;

import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.CRC32;

public class XDSCallLogItem
{
  public Hashtable<Integer,Integer> m_CallLogId2Array = new Hashtable<Integer,Integer>();
  public Vector<XDSCallLogUpdate> m_CallLogList = new Vector<XDSCallLogItem.XDSCallLogUpdate>();
  public Vector<Integer> m_DeleteCallLogList = new Vector<Integer>();
  
  public int m_AddCurPos              = 0;
  public int m_ReplaceCurPos          = 0;
  public int m_DeleteCurPos           = 0;
  public int m_AddCounts              = 0;
  public int m_ReplaceCounts          = 0;
  public int m_DeleteCounts           = 0;
  
  public XDSCallLogItem()
  {
    xdsInit();
  }
  
  public void xdsInit()
  {
    m_CallLogId2Array.clear();
    m_CallLogList.clear();
    m_DeleteCallLogList.clear();

    m_AddCurPos          = 0;
    m_ReplaceCurPos      = 0;
    m_DeleteCurPos       = 0;
    m_AddCounts          = 0;
    m_ReplaceCounts      = 0;
    m_DeleteCounts       = 0;

  }
  
  /**
   * Scans forward from the add cursor to the next state-1 item, then moves the cursor one past it
   * so the next call resumes after it; with no such item left it returns null. An empty list
   * returns null without touching the cursor.
   */
  public XDSCallLogUpdate xdsGetCurAddItemId()
  {
    XDSCallLogUpdate CallLogUpdateItem=null;
    
    if(m_CallLogList.size()>0)
    {
      for(;;)
      {
        if(m_AddCurPos >= m_CallLogList.size())
          break;
        
        CallLogUpdateItem = m_CallLogList.get(m_AddCurPos);
        // state 1: added item
        if(CallLogUpdateItem != null 
           && CallLogUpdateItem.m_nState == 1 )
          break;
        
        CallLogUpdateItem = null;
        m_AddCurPos++;
      }
      m_AddCurPos++;
    }
    
    return CallLogUpdateItem;
  }
  
  public int xdsGetPrevAddItemId()
  {
    XDSCallLogUpdate CallLogUpdateItem=null;
    
    // The first step back undoes the extra increment of xdsGetCurAddItemId, so right after that
    // call this lands on the item it returned and gives its id.
    if(m_AddCurPos > 0)
      m_AddCurPos--;
    
    for(;;)
    {
      if(m_AddCurPos < 0)
        break;
      
      CallLogUpdateItem = m_CallLogList.get(m_AddCurPos);
      // state 1: added item
      if(CallLogUpdateItem != null 
         && CallLogUpdateItem.m_nState == 1 )
        break;
      
      CallLogUpdateItem = null;
      m_AddCurPos--;
    }
    
    if (CallLogUpdateItem != null) {
      return CallLogUpdateItem.m_nId;
    } else {
      XDSDebug.XDS_DEBUG("CallLogUpdateItem is null");
      return 0;
    }
  }
  
  
  /**
   * Works like xdsGetCurAddItemId but for state-2 items, with its own cursor and without the
   * empty-list check.
   */
  public XDSCallLogUpdate xdsGetCurReplaceItemId()
  {

    XDSCallLogUpdate CallLogUpdateItem=null;
    
    for(;;)
    {
      if(m_ReplaceCurPos >= m_CallLogList.size())
        break;
      
      CallLogUpdateItem = m_CallLogList.get(m_ReplaceCurPos);
      // state 2: replaced item
      if(CallLogUpdateItem!=null 
         && CallLogUpdateItem.m_nState == 2 )
        break;
      
      CallLogUpdateItem = null;
      m_ReplaceCurPos++;
    }
    
    m_ReplaceCurPos++;
    
    
    return CallLogUpdateItem;
  }
  
  
  public int xdsGetCurDeleteItemId()
  {
    int returnValue = 0;
    
    // Vector.get throws ArrayIndexOutOfBoundsException past the end, so callers must stop at the
    // list size.
    returnValue = m_DeleteCallLogList.get(m_DeleteCurPos);
    
    m_DeleteCurPos++;

    return returnValue;
  }
  
  public static class XDSCallLogUpdate
  {
    public int m_nState;
    public int  m_nId;
    
    public String m_sNumber;
    public long m_nDate;
    public int m_nDuration;
    public String m_sName;
    public int m_nType;

    private void updateCrc32( CRC32 crc32, String szValue )
    {
      if( !TextUtils.isEmpty( szValue ) )
      {
        crc32.update( szValue.getBytes() );
      }
    }

    /**
     * Only a non-empty number, a positive date and a positive duration feed the checksum, after
     * the fixed seed "a". Name and type are left out, so entries that differ only in those give
     * the same CRC. Strings are hashed as default-charset bytes.
     */
    public long getCrc() {
    CRC32 crc32 = new CRC32();
    updateCrc32(crc32, "a");
    
    if( !TextUtils.isEmpty( m_sNumber ) )
    {
      updateCrc32( crc32, m_sNumber );
    }

    if( m_nDate > 0 )
    {
      updateCrc32( crc32, String.valueOf(m_nDate) );
    }

    if( m_nDuration > 0 )
    {
      updateCrc32( crc32, String.valueOf(m_nDuration) );
    }

    return crc32.getValue();
    }
}

}
