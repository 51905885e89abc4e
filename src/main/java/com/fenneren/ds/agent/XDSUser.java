/*
 * Reads and updates the credential type, nonce and server fields of a sync profile passed in as
 * Object, and splits the profile's server URL into scheme, host, port and path with plain string
 * searches. Every Object parameter is cast to XDBProfileInfo, so any other type throws
 * ClassCastException. The profile-based getters only delegate to the String overloads, which catch
 * their own failures and fall back to defaults. xdsFinalize ends a sync run: it clears the sync
 * flag, writes the profile back at the given index, logs the sync items and handles the cached
 * map.
 */
package com.fenneren.ds.agent;

import android.text.TextUtils;

import com.fenneren.ds.adapter.XDSAgentAdapter;
import com.fenneren.ds.db.XDB;
import com.fenneren.ds.db.XDBProfileInfo;

public class XDSUser
{
    
    public   static int xdsGetCredType(Object pUser)
  {
    XDBProfileInfo pUserInfo = (XDBProfileInfo)pUser;
    // Only 0 and 1 are returned, so a stored value of 5 written through xdsSetCredType reads back
    // as 0.
    int  ret = pUserInfo.CredType;
    if(ret != 0 && ret !=1)
      ret = 0;
    return ret;
  }
    
  public static void xdsSetCredType(Object pUser, int type)
  {
    XDBProfileInfo pUserInfo = (XDBProfileInfo)pUser;
    
    // The int is narrowed to char with no range check, so values outside 0 and 1 are stored as
    // given.
    pUserInfo.CredType = (char)type;
  }
  
  
  public static void xdsSetNextNonce(Object pUser, String szNextNonce)
  {
    XDBProfileInfo pUserInfo = (XDBProfileInfo)pUser;
    
    pUserInfo.NextNonce = szNextNonce;
  }
  
  public static void xdsFinalize(Object pUser, int index)
  {
    XDBProfileInfo pUserInfo = (XDBProfileInfo)pUser;
    
    pUserInfo.bIsSyncFlag = false;
    XDB.xdbSetProfileInfo(pUserInfo, index);
    
    XDB.xdbInsertSyncItemLogInfo();
    
    // The map is saved only when support and the flag are both set, and always before
    // xdsCachedMapInit. The init call runs whenever the cached map is supported, even if nothing
    // was saved.
    if(XDSAgentAdapter.xdsGetSupportCachedMap())
    {
      if(XDB.xdbGetCachedMapFlag())
        XDSPim.xdsSaveCachedMap();
      XDSPim.xdsCachedMapInit();
    }
    
  }
  
    public static String xdsGetUserID(Object pUser)
  {
    XDBProfileInfo pUserInfo = (XDBProfileInfo)pUser;
    return pUserInfo.ServerID;
  }
    
    public static String xdsGetPassword(Object pUser) 
  {
    XDBProfileInfo pUserInfo = (XDBProfileInfo)pUser;
    return pUserInfo.ServerPS;
  }
    
    public static String xdsGetProtocol(Object pUser)
  {
    XDBProfileInfo pUserInfo = (XDBProfileInfo)pUser;
    return xdsGetProtocol(pUserInfo.ServerUrl);
  }
    
    public static String xdsGetHostname(Object pUser)
  {
    XDBProfileInfo pUserInfo = (XDBProfileInfo)pUser;
    return xdsGetHost(pUserInfo.ServerUrl);
  }
    
  public static int xdsGetPort(Object pUser)
  {
    XDBProfileInfo pUserInfo = (XDBProfileInfo)pUser;
    return xdsGetPort(pUserInfo.ServerUrl);
  }
  
  public static String xdsGetPath(Object pUser)
  {
    XDBProfileInfo pUserInfo = (XDBProfileInfo)pUser;
    return xdsGetPath(pUserInfo.ServerUrl);
  }
  
  public static int xdsServerType(Object pUser)
  {
    XDBProfileInfo pUserInfo = (XDBProfileInfo)pUser;
    return xdsGetServerType(pUserInfo.ServerUrl);
  } 
  
  
  public static int xdsGetProtocolType(String url)
  {
    int nProtocolType = 0; // unknown
    
    // "https" must be tested before "http" because every https URL also starts with "http". A null
    // or empty URL is logged and stays 0.
    if(TextUtils.isEmpty(url))
      XDSDebug.XDS_DEBUG("url is null, return");
    else if (url.startsWith("https"))
      nProtocolType = 1;    // secure
    else if (url.startsWith("http"))
      nProtocolType = 2;    // non secure
    else
      nProtocolType = 0;          // unknown
    
    return nProtocolType;
  }
  
  public static String xdsGetProtocol(String csUrl)
  {
    String szProtocol = "http";
    
    try
    {
      // Everything before the first "://" is the scheme. Without it, or on a null URL (the
      // exception is caught), the result stays "http".
      int i = csUrl.indexOf("://");
      if (i != -1)
      {
        szProtocol = csUrl.substring(0, i);
      }
    } catch (Exception e)
    {
      XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
      XDSDebug.XDS_DEBUG_PRIVATE("csUrl : " + csUrl);
      szProtocol = "http";
    }
    return szProtocol;
  }
  
  
  public static String xdsGetPath(String csUrl)
  {
    String szPath = "/";
    try
    {
      int i = csUrl.indexOf("://");
      if (i != -1)
      {
        int j = csUrl.indexOf("/", i + 3);
        if (j != -1)
        {
          szPath = csUrl.substring(j);
        }
      }
      else
      {
        XDSDebug.XDS_DEBUG_PRIVATE("getPath URL fail : " + csUrl);
      }
    }
    catch (Exception e)
    {
      XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
      XDSDebug.XDS_DEBUG_PRIVATE("csUrl : " + csUrl);
      szPath = "/";
    }
    return szPath;
  }
  
  
  public static String xdsGetHost(String csUrl)
  {
    String host = "";
    try
    {
      int i = csUrl.indexOf("://");
      if (i != -1)
      {
        int j = csUrl.indexOf("/", i + 3);
        if (j != -1)
        {
          host = csUrl.substring(i+3, j);
        }
        else
          host = csUrl.substring(i+3);
        i = host.indexOf(':');
        
        if (i != -1)
          host = host.substring(0, i);
      }
      else
      {
        XDSDebug.XDS_DEBUG_PRIVATE("getHost URL fail : " + csUrl);
        host = "";
      }
    }
    catch (Exception e)
    {
      XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
      XDSDebug.XDS_DEBUG_PRIVATE("csUrl : " + csUrl);
      host = "";
    }
    return host;
  }
  
  
  
  public  static int xdsGetPort(String csUrl)
  {
    try
    {
      int port = 80;            /* default nonsecure port */
      
      int i = csUrl.indexOf("://");
      if (i != -1)
      {
        String host = "";
        
        int j = csUrl.indexOf("/", i + 3);
        if (j != -1)
        {
          host = csUrl.substring(i+3, j);
        }
        else
        {
          host = csUrl.substring(i+3);
        }
        
        // Without an explicit port, https gives 443 and http gives 80. An unknown scheme keeps the
        // initial 80.
        i = host.indexOf(':');
        if (i == -1)
        {
          /* TCP port is not specified */
          int nTp = xdsGetProtocolType(csUrl);
          if(nTp == 2)
          {
            port = 80;          /* non secure */
          }
          else if(nTp == 1)
          {
            port = 443;         /* secure */
          }
        }
        else
        {
          try
          {
            // A non-numeric port such as h:abc is logged and leaves port at 80.
            port = Integer.valueOf(host.substring(i + 1));
          }
          catch(Exception e)
          {
            XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
          }
        }
      }
      else
      {
        /* port returned is default */
        XDSDebug.XDS_DEBUG_PRIVATE("getPort URL fail: " + csUrl);
      }
      
      return port;
    }
    catch (Exception e)
    {
      XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
      XDSDebug.XDS_DEBUG_PRIVATE("csUrl : " + csUrl);
      // Only failures outside the inner parse, such as a null URL, return 0 rather than the
      // default 80.
      return 0;
    }
  }
  
  public static int xdsGetServerType(String csUrl)
  {
    int nServerType = 0;
    
    if(!TextUtils.isEmpty(csUrl))
    {
      // A non-empty URL is type 1 if it contains this marker substring and type 2 otherwise. A
      // null or empty URL gives 0.
      if (csUrl.contains("samsungdive"))
      {
        nServerType = 1;
      }
      else
        nServerType = 2;
    }
    return nServerType;
  }
  
}
