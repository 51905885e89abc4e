/*
 * Builds the property lines of a call-log text item. A static template table gives a charset code
 * and an encoding code for each field. xdsVCallLogString combines these with the field's tag name
 * into a header such as TAG;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:, then escapes and encodes the
 * value through xdsVItemEncodeData and ends the line with CRLF. Integer fields and dates skip
 * charset and encoding and write tag, colon and value directly.
 */
package com.fenneren.ds.agent.syncitem;

import android.text.TextUtils;
import android.text.format.Time;

import com.fenneren.ds.agent.XDSDebug;
import com.fenneren.ds.agent.XDSQP;
import com.fenneren.ds.core.XDSBase64;
import com.fenneren.ds.core.XDSMimeException;

public class   XDSVItemApi
{
  public static XDSVItemTools tools = new XDSVItemTools();

  
  public static class XDSVItemAppTemplet_t
  {
    public int AppTarget         = 0;
    public XDSCharSet_t[] CharSetvCallLog       = new XDSCharSet_t[1];
    public XDSEncodeType_t[] EncTypevCallLog     = new XDSEncodeType_t[1];
  }

  public static class XDSCharSet_t
  {
    public int nField;
    public int CharSet;

    public XDSCharSet_t(int nfield, int charset) {
      nField = nfield;
      CharSet = charset;
    }
  
  }

  public static class XDSEncodeType_t
  {
    public int nField;
    public int EncodeType;
    public XDSEncodeType_t(int nfield, int encodetype) {
      nField = nfield;
      EncodeType = encodetype;
    }
  }

  public static long MIN_GROBAL_TIME = 1000;
  /**
   * Indexed by application type. Only entry 0, the call-log template, exists, so any other index
   * throws.
   */
  public static XDSVItemAppTemplet_t[] VItem_Enc_Templet = new XDSVItemAppTemplet_t[1];

  // call log fields: 0 number, 1 date, 2 duration, 3 name (UTF-8, quoted-printable), 4 type
  static
  {
    VItem_Enc_Templet[0] = new XDSVItemAppTemplet_t();
    
    VItem_Enc_Templet[0].CharSetvCallLog = new XDSCharSet_t[5];
    VItem_Enc_Templet[0].EncTypevCallLog = new XDSEncodeType_t[5];
    
    VItem_Enc_Templet[0].CharSetvCallLog[0] = new XDSCharSet_t(0, 0);
    VItem_Enc_Templet[0].CharSetvCallLog[1] = new XDSCharSet_t(1, 0);
    VItem_Enc_Templet[0].CharSetvCallLog[2] = new XDSCharSet_t(2, 0);
    // Field 3 is the only field with non-default codes: charset 4 appends ;CHARSET=UTF-8 and
    // encoding 2 appends ;ENCODING=QUOTED-PRINTABLE.
    VItem_Enc_Templet[0].CharSetvCallLog[3] = new XDSCharSet_t(3, 4);
    VItem_Enc_Templet[0].CharSetvCallLog[4] = new XDSCharSet_t(4, 0);
    
    VItem_Enc_Templet[0].EncTypevCallLog[0] = new XDSEncodeType_t(0, 0);
    VItem_Enc_Templet[0].EncTypevCallLog[1] = new XDSEncodeType_t(1, 0);
    VItem_Enc_Templet[0].EncTypevCallLog[2] = new XDSEncodeType_t(2, 0);
    VItem_Enc_Templet[0].EncTypevCallLog[3] = new XDSEncodeType_t(3, 2);
    VItem_Enc_Templet[0].EncTypevCallLog[4] = new XDSEncodeType_t(4, 0);
  }

  public static XDSVItemAppTemplet_t xdsGetVitemEncTemplete(int AppType)
  {
    return VItem_Enc_Templet[AppType];
  }

  public static int xdsGetCharset(int nField, XDSCharSet_t[] CharSet)
  {
    if(CharSet==null)
      return 0;
    
    // The array is indexed directly by field number, so nField must be below its length of 5. A
    // null array means charset 0, which adds no CHARSET parameter.
    return CharSet[nField].CharSet;
  }

  public static int xdsGetEncodeType(int nField, XDSEncodeType_t[] EncodeType)
  {
    if(EncodeType==null)
      return 0;
    
    return EncodeType[nField].EncodeType;
  }

  public static boolean xdsGetIsEscape(int nAppType)
  {
    // Returns true whatever the app type, so escaping is decided only by the encode type in
    // xdsVItemEncodeData.
    return true;
  }

  public static String xdsVItemGetTagString(int nTag, XDSVItemTag.XDSVitemHash VItemTag)
  {
    String szTag = null;
    szTag = VItemTag.get(nTag);
    return szTag;
  }

  public static String  xdsVItemAppendCharset(int nCharset)
  {
    String retData = "";

    switch (nCharset)
    {
      case 2:
        retData = ";CHARSET=LATIN1";
        break;
      case 3:
      {
        retData = ";CHARSET=UTF-7";
        break;
      }
      case 4:
        retData = ";CHARSET=UTF-8";
        break;

      case 7:
        retData = ";CHARSET=SHIFT_JIS";
        break;

      default:
        retData = "";
    }


    return retData;
  }

  public static String xdsVItemAppendEncodeType(int nEncodeType)
  {
    String retData = "";

    switch (nEncodeType)
    {
      case 1:
        retData = ";ENCODING=BASE64";
        break;

      // Codes 2 and 3 both announce quoted-printable. They differ only in that xdsVItemEncodeData
      // skips escaping for 3.
      case 2:
        retData = ";ENCODING=QUOTED-PRINTABLE";
        break;
      case 3:
        retData = ";ENCODING=QUOTED-PRINTABLE";
        break;

      default:
        retData = "";
    }

    return retData;
  }


  public static String xdsVItemAppendTagEncodeData(String szTag,
                                                    String Data,
                                                    int nCharset,
                                                    int nEncodeType,
                                                    boolean bIsEscape)
  {



    String retData = "";

    // A missing tag or value gives null. A value that encodes to empty, such as one with charset
    // 6, gives an empty string after the warning.
    if((TextUtils.isEmpty(szTag) == true) || (TextUtils.isEmpty(Data) == true))
    {
      retData = null;
    }
    else
    {
      // An overlong tag is only logged and is still used.
      if(szTag.length() >= 64)
      {
        XDSDebug.XDS_DEBUG("pTag over than 64 byte");
      }

      String szBuf = xdsVItemEncodeData(Data,nCharset,nEncodeType,bIsEscape);

      if((TextUtils.isEmpty(szBuf) == false))
      {

        String Tmp = szTag + szBuf;

        if ((TextUtils.isEmpty(Tmp) == false))
        {

          retData = Tmp;
          retData += "\r\n";


        }
      }
      else
      {
        XDSDebug.XDS_DEBUG("Warning... Encoded data is NULL");
      }
    }

    return retData;
  }


  public static String xdsVItemEncodeData(String Data,
                                           int nCharset,
                                           int nEncodeType,
                                           boolean bIsEscape)
  {
    String retData = "";
    String szBuf = "";
    String szDest = null;

    char[] szEscape = {'\\', ';'};

    if(TextUtils.isEmpty(Data) == true)
    {
      retData = null;
    }
    else
    {
      // pick the source data by charset; charset 6 leaves it empty
      switch (nCharset)
      {

        case 7:
        {
          szBuf = Data;

        }break;
        case 6:
          break;
        case 4:
        case 1:
        {
          szBuf = Data;
        }
        break;

        default:
          szBuf = Data;
      }

      //check and escape special chars
      if(bIsEscape && (nEncodeType != 3))
      {
        if(TextUtils.isEmpty(szBuf) == false)
        {
          boolean bEscape = false;
          // The escape helper runs only when the text holds a backslash or a semicolon; otherwise
          // the text passes through unchanged.
          if((szBuf.indexOf(szEscape[0])!=-1) || (szBuf.indexOf(szEscape[1])!=-1))
          {
            bEscape = true;
          }

          if(bEscape == true)
          {
            szDest = tools.xdsEncodeEscapeChar(szBuf);
            szBuf = szDest;
          }
        }
      }

      //encode data
      switch (nEncodeType)
      {
        case 1:
        {


          if(TextUtils.isEmpty(szBuf) == true)
          {
            XDSDebug.XDS_DEBUG("szBuf is null!!");
          }
          else
          {
            // Base64 encodes the default-charset bytes of the escaped text.
            retData = new String(XDSBase64.encode(szBuf.getBytes()));
          }
        }
        break;

        case 2:
        case 3:
        {
          String szEnc = szBuf;

          try
          {

            szEnc = XDSQP.encodeQP(szBuf);
          }
          catch(XDSMimeException e)
          {
            // If quoted-printable encoding throws, the exception is logged and the escaped text is
            // returned unencoded.
            XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
          }

          retData = szEnc;
        }
        break;

        case 0:
        default:
        {
          // Code 0 and any unknown code return the text after escaping, with no transfer encoding.
          retData = szBuf;
        }
      }
    }

    return retData;
  }

  //CallLog
  public static String xdsCallLogBegin()
  {
    return "BEGIN:CALLLOG\r\n";
  }

  public static String xdsCallLogEnd()
  {
    return "END:CALLLOG\r\n";
  }

  public static String xdsVCallLogString(int nTag,
                                          String Data,
                                          XDSVItemAppTemplet_t vItemConfig)
  {
    int nCharset = xdsGetCharset(nTag, vItemConfig.CharSetvCallLog);
    int nEncodeType = xdsGetEncodeType(nTag, vItemConfig.EncTypevCallLog);
    boolean bIsEscape = xdsGetIsEscape(vItemConfig.AppTarget);

    String Tag = xdsVItemGetTagString(nTag,  XDSVItemTag.VCALLLOG_TAG);
    // When the tag table has no name for nTag the tag stays empty, and xdsVItemAppendTagEncodeData
    // then returns null.
    if(!TextUtils.isEmpty(Tag))
    {
      Tag += xdsVItemAppendCharset(nCharset);
      Tag += xdsVItemAppendEncodeType(nEncodeType);
      Tag += ":";
    }
    else
    {
      Tag = "";
    }

    return xdsVItemAppendTagEncodeData(Tag,
                                        Data,
                                        nCharset,
                                        nEncodeType,
                                        bIsEscape);
  }

  public static String xdsVCallLogValue(int nTag, int nValue)
  {
    String retData = "";
    String tag = xdsVItemGetTagString(nTag, XDSVItemTag.VCALLLOG_TAG);
    if(!TextUtils.isEmpty(tag))
    {
      tag += ":";
      retData = tag;
      String szValue = String.valueOf(nValue);
      // The integer is written in decimal with no charset, encoding or escaping, so a duration of
      // 0 still gives a line ending in 0.
      retData += szValue + "\r\n";
    }

    return retData;
  }

  public static String xdsVCallLogDate(int Tag, Time time)
  {

    String retData = "";

    String tag = xdsVItemGetTagString(Tag,  XDSVItemTag.VCALLLOG_TAG);
    if(!TextUtils.isEmpty(tag))
    {
      tag += ":";

      retData = tag;
      retData += xdsVItemTimeToStringTime(time, 0);
      retData += "\r\n";
    }

    return retData;
  }

  public static String xdsVItemTimeToStringTime(Time time, int nAllday)
  {
    String ret = "";
    if(nAllday == 0)
    {
      // Time.month counts from 0, so 1 is added. Every field is zero-padded, which gives
      // YYYYMMDDTHHMMSS plus a trailing Z for a non-all-day time: month 0 prints as 01 and hour 9
      // as 09.
      ret = String.format("%04d%02d%02dT%02d%02d%02dZ",time.year,
          time.month+1,time.monthDay,
          time.hour,time.minute,time.second);


    }
    else
    {
      ret = String.format("%04d%02d%02dT%02d%02d%02d",time.year,
          time.month+1,time.monthDay,
          time.hour,time.minute,time.second);

    }

    return ret;
  }




}
