/*
 * Reads SyncML commands from a WBXML token stream through an XDSParser, filling public fields and
 * returning 0 on success or 2 when a child element is unknown or a numeric value is empty. Every
 * parse method first checks its start tag with xdsParseCheckElement, then loops: it inspects the
 * next token with xdsParseCurrentElement and lets each branch consume it, where token 1 ends the
 * element and token 0 switches parser._codePage. Atomic, Sequence and Sync recurse into the child
 * command parsers, and most commands pass themselves with parser._userdata to a parser.m_cb
 * handler once their end tag is consumed. Meta, Cred, Item, Pcdata, Anchor and Mem are nested
 * parsers built on the same loop, and the remaining classes are plain data holders.
 */
package com.fenneren.ds.core;

import android.text.TextUtils;

import com.fenneren.ds.agent.XDSDebug;
import com.fenneren.ds.db.XDSProfile;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Has no state of its own; all position and code-page state lives in the XDSParser passed to each
 * nested parser, so one parser instance must be threaded through every nested call in stream
 * order.
 */
public class XDS {
    // xds command item
    public static class Item_t {
        /**
         * Plain record with no parsing logic; every field starts as null or 0 until code outside
         * this class assigns it.
         */
        public String luid;
        public String parentluid;
        public String svrparentluid;    //服务器的parentluid
        public String data;
        public String mimeType;
        public int address;
        public int datasize;
    }

    /**
     * One Get command; xdsParseGet fills it and hands it to xdsHdlCmdGet once the Get end tag has
     * been consumed.
     */
    public static class XDSGet {
        public int cmdid;
        public int is_noresp;
        public int lang;
        public XDSList itemlist;
        public XDSCred cred;
        public XDSMeta meta;

        /**
         * Returns 0 after the end tag, 2 for an unknown child or an empty CmdID or Lang, or the
         * nonzero result of the start-tag check; a non-numeric CmdID or Lang makes
         * Integer.parseInt throw NumberFormatException out of this method, since only IOException
         * is caught.
         */
        public int xdsParseGet(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            // The start tag must be the one XDSSequence routes to this class (19); any other
            // result from xdsParseCheckElement is returned before a field is touched.
            ret = parser.xdsParseCheckElement(19);
            if (ret != 0) {
                return ret;
            }
            // The loop runs only while ret is 0, so the first branch that sets an error ends
            // parsing and that code is returned with the stream left wherever the failing branch
            // stopped.
            do {
                try {
                    // The token is only inspected here and each branch consumes it itself; if this
                    // throws, the data has ended and the method returns 4.
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    // Consuming the end token before the callback leaves the stream positioned
                    // after this command, so the handler sees a fully populated object and the
                    // enclosing parser resumes at the next sibling.
                    parser.xdsParseReadElement();
                    parser.m_cb.xdsHdlCmdGet(parser._userdata, this);
                    break;
                }

                switch (tag) {
                    case 0:
                        // Code-page switch: the first read consumes the switch token and the
                        // second yields the new page number, which decides how every later tag
                        // number is interpreted.
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        if (ret != 0) {
                            return ret;
                        } else {
                            parser._codePage = tag;
                        }

                        break;
                    case 11:
                        // An empty CmdID sets ret to 2 and stops the loop; text such as "12" gives
                        // cmdid 12.
                        String szCmdID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szCmdID)) {
                            cmdid = Integer.parseInt(szCmdID);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 21:
                        String szLang = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szLang)) {
                            lang = Integer.parseInt(szLang);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 20:
                        // The current list is passed in and replaced by whatever xdsParseItemlist
                        // returns, so each Item element goes through the same list reference.
                        itemlist = parser.xdsParseItemlist(itemlist);
                        break;
                    case 29:
                        // Stores the int that xdsParseBlankElement returns for the NoResp element;
                        // 0 stays the default when the element is absent.
                        is_noresp = parser.xdsParseBlankElement(tag);
                        break;
                    case 14:
                        // A fresh XDSCred is created for each Cred element, so a second Cred
                        // replaces the first; its parse status is not stored in ret.
                        cred = new XDSCred();
                        cred.xdsParseCred(parser);
                        break;
                    case 26:
                        meta = new XDSMeta();
                        meta.xdsParseMeta(parser);
                        break;
                    // Any tag not listed for this command, including a tag that belongs to another
                    // code page, ends parsing with 2.
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);
            return ret;
        }
    }

    /**
     * Same children as XDSGet, but reaching the end tag only consumes it and calls no handler, so
     * the filled object is available only to the caller of xdsParsePut.
     */
    public static class XDSPut {
        public int cmdid;
        public int is_noresp;
        public int lang;
        public XDSList itemlist;
        public XDSCred cred;
        public XDSMeta meta;
        int i = 1;

        /**
         * Returns 0 after the end tag, 2 on an unknown child or an empty CmdID or Lang, or the
         * start-tag check result.
         */
        public int xdsParsePut(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            // Expects the Put start tag (31); a mismatch is returned unchanged.
            ret = parser.xdsParseCheckElement(31);
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    break;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        if (ret != 0) {
                            return ret;
                        } else {
                            parser._codePage = tag;
                        }
                        break;
                    case 11:
                        String szCmdID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szCmdID)) {
                            cmdid = Integer.parseInt(szCmdID);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 21:
                        String szLang = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szLang)) {
                            lang = Integer.parseInt(szLang);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 20:
                        itemlist = parser.xdsParseItemlist(itemlist);
                        break;
                    case 29:
                        is_noresp = parser.xdsParseBlankElement(tag);
                        break;
                    case 14:
                        cred = new XDSCred();
                        cred.xdsParseCred(parser);
                        break;
                    case 26:
                        // An existing meta object is reused, so several Meta elements are parsed
                        // into one object and later values overwrite earlier fields of the same
                        // name.
                        if (meta == null) {
                            meta = new XDSMeta();
                        }
                        meta.xdsParseMeta(parser);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);
            return ret;
        }
    }

    /**
     * One Delete command with its Archive, SftDel and NoResp flags; it is passed to
     * xdsHdlCmdDelete after its end tag.
     */
    public static class XDSDelete {
        public int cmdid;
        public int is_noresp;
        public int is_sftdel;
        public int is_archive;
        public XDSList itemlist;
        public XDSCred cred;
        public XDSMeta meta;

        /**
         * Returns 0 after the end tag, 2 on an unknown child or empty CmdID, or the first nonzero
         * code from the start-tag check or from the nested Cred parse.
         */
        public int xdsParseDelete(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            ret = parser.xdsParseCheckElement(16);
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    parser.m_cb.xdsHdlCmdDelete(parser._userdata, this);
                    break;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        // Unlike the Get branch, the page number is stored directly with no status
                        // test.
                        parser._codePage = tag;
                        break;
                    case 11:
                        String szCmdID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szCmdID)) {
                            cmdid = Integer.parseInt(szCmdID);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 7:
                        // Flag elements are stored as the int returned by xdsParseBlankElement;
                        // each stays 0 when its element is absent.
                        is_archive = parser.xdsParseBlankElement(tag);
                        break;
                    case 20:
                        itemlist = parser.xdsParseItemlist(itemlist);
                        break;
                    case 29:
                        is_noresp = parser.xdsParseBlankElement(tag);
                        break;
                    case 38:
                        is_sftdel = parser.xdsParseBlankElement(tag);
                        break;
                    case 14:
                        cred = new XDSCred();
                        // The Cred parse status is kept in ret, so a malformed Cred stops the
                        // Delete loop and its code is returned.
                        ret = cred.xdsParseCred(parser);
                        break;
                    case 26:
                        meta = new XDSMeta();
                        meta.xdsParseMeta(parser);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);
            return ret;
        }
    }

    /**
     * One Map command pairing source and target identifiers; its item list is built by
     * xdsParseMapitemlist rather than xdsParseItemlist.
     */
    public static class XDSMap {
        public int cmdid;
        public String source;
        public XDSTarget target;
        public XDSList itemlist;
        public XDSCred cred;
        public XDSMeta meta;

        /**
         * Returns 0 after the end tag, 2 on an unknown child or empty CmdID, or a nonzero code
         * from the start-tag check or from the Cred parse.
         */
        public int xdsParseMap(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            ret = parser.xdsParseCheckElement(24);
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    xdsBuildMapCommand();
                    break;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        if (ret != 0) {
                            return ret;
                        } else {
                            parser._codePage = tag;
                        }
                        break;
                    case 11:
                        String szCmdID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szCmdID)) {
                            cmdid = Integer.parseInt(szCmdID);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 39:
                        source = parser.xdsParseSource();
                        break;
                    case 46:
                        target = parser.xdsParseTarget();
                        break;
                    case 25:
                        // Map items go through the dedicated map-item list parser, which matches
                        // the Map-item tag (25) that XDSMapITEM checks for.
                        itemlist = parser.xdsParseMapitemlist(itemlist);
                        break;
                    case 14:
                        // Cred and Meta objects are reused across repeated elements, and the Cred
                        // status is kept in ret so a bad Cred ends the loop.
                        if (cred == null) {
                            cred = new XDSCred();
                        }
                        ret = cred.xdsParseCred(parser);
                        break;
                    case 26:
                        if (meta == null) {
                            meta = new XDSMeta();
                        }
                        meta.xdsParseMeta(parser);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);
            return ret;
        }

        public void xdsBuildMapCommand() {

        }
    }

    /**
     * One Results command with its message, command, source and target references; no handler is
     * called when it ends.
     */
    public static class XDSResults {
        public int cmdid;
        public String msgref;
        public String cmdref;
        public String sourceref;
        public String targetref;
        public XDSList itemlist;
        public XDSMeta meta;

        /**
         * Unlike most parsers here, the loop is unbounded and exits either on the end tag
         * (returning 0) or on the explicit status test after the switch.
         */
        public int xdsParseResults(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            ret = parser.xdsParseCheckElement(34);
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    // A read failure leaves the loop at once and returns 4.
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    break;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        parser._codePage = tag;
                        break;
                    case 11:
                        String szCmdID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szCmdID)) {
                            cmdid = Integer.parseInt(szCmdID);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 28:
                        // MsgRef, CmdRef, TargetRef and SourceRef are stored as raw strings with
                        // no emptiness check, so an empty element yields whatever xdsParseElement
                        // returns without an error.
                        msgref = parser.xdsParseElement(tag);
                        break;
                    case 12:
                        cmdref = parser.xdsParseElement(tag);
                        break;
                    case 47:
                        targetref = parser.xdsParseElement(tag);
                        break;
                    case 40:
                        sourceref = parser.xdsParseElement(tag);
                        break;
                    case 20:
                        itemlist = parser.xdsParseItemlist(itemlist);
                        break;
                    case 26:
                        meta = new XDSMeta();
                        meta.xdsParseMeta(parser);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }
                // Returning as soon as a branch sets an error stops parsing at the failing child.
                if (ret != 0) {
                    return ret;
                }
            } while (true);
            return ret;
        }
    }

    /**
     * One Status command; source and target references are lists because several may appear, and a
     * Chal element is parsed into chal as an XDSMeta.
     */
    public static class XDSStatus {
        public int cmdid;
        public String msgref;
        public String cmdref;
        public String cmd;
        public XDSList sourceref;
        public XDSList targetref;
        public XDSCred cred = null;
        public String data;
        public XDSList itemlist;
        public XDSMeta chal = null;

        /**
         * Returns 0 after the end tag, 2 on an unknown child or empty CmdID, or the start-tag
         * check result; xdsHdlCmdStatus runs only on the success path.
         */
        public int xdsParseStatus(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            ret = parser.xdsParseCheckElement(41);
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    XDSDebug.XDS_DEBUG("WBXML_END");
                    // The handler runs after the end token is consumed, so it receives every field
                    // parsed for this Status.
                    parser.m_cb.xdsHdlCmdStatus(parser._userdata, this);
                    break;
                }

                // nested Status start tag is skipped
                if (tag == 41) {
                    // Only the start token is consumed, so the children of a nested Status are
                    // merged into this same object and the loop continues without a second handler
                    // call for it.
                    parser.xdsParseReadElement();
                    continue;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        parser._codePage = tag;
                        break;
                    case 11:
                        String szCmdID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szCmdID)) {
                            cmdid = Integer.parseInt(szCmdID);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 28:
                        msgref = parser.xdsParseElement(tag);
                        break;
                    case 12:
                        cmdref = parser.xdsParseElement(tag);
                        break;
                    case 10:
                        cmd = parser.xdsParseElement(tag);
                        break;
                    case 40:
                        // SourceRef and TargetRef are read as lists by xdsParseElelist, keyed by
                        // the tag that started them.
                        sourceref = parser.xdsParseElelist(tag);
                        break;
                    case 47:
                        targetref = parser.xdsParseElelist(tag);
                        break;
                    case 15:
                        data = parser.xdsParseElement(tag);
                        break;
                    case 9:
                        // The challenge is produced by the parser itself and replaces any earlier
                        // chal value.
                        chal = parser.xdsParseChal();
                        break;
                    case 14:
                        cred = new XDSCred();
                        cred.xdsParseCred(parser);
                        break;
                    case 20:
                        itemlist = parser.xdsParseItemlist(itemlist);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }
                if (ret != 0) {
                    return ret;
                }
            } while (true);
            return ret;
        }
    }

    /**
     * One Exec command with an optional Correlator; it is passed to xdsHdlCmdExec after its end
     * tag.
     */
    public static class XDSExec {
        public int cmdid;
        public int correlator;
        public int is_noresp;
        public XDSList itemlist = null;
        public XDSMeta meta;

        /**
         * Returns 0 after the end tag, 2 on an unknown child or an empty CmdID or Correlator, or
         * the start-tag check result.
         */
        public int xdsParseExec(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            ret = parser.xdsParseCheckElement(17);
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    parser.m_cb.xdsHdlCmdExec(parser._userdata, this);
                    break;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        parser._codePage = tag;
                        break;
                    case 11:
                        String szCmdID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szCmdID)) {
                            cmdid = Integer.parseInt(szCmdID);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 20:
                        itemlist = parser.xdsParseItemlist(itemlist);
                        break;
                    case 60:
                        // Correlator follows the same rule as CmdID: empty sets ret to 2, and text
                        // such as "7" gives correlator 7.
                        String szCorrelator = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szCorrelator)) {
                            correlator = Integer.parseInt(szCorrelator);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 29:
                        is_noresp = parser.xdsParseBlankElement(tag);
                        break;
                    case 26:
                        meta = new XDSMeta();
                        meta.xdsParseMeta(parser);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);
            return ret;
        }
    }

    /**
     * One Alert command; the alert code arrives as the Data string rather than a parsed number,
     * and the object is passed to xdsHdlCmdAlert after its end tag.
     */
    public static class XDSAlert {
        public int cmdid;
        /**
         * Fields that start at 0 here keep that value when the element is missing; correlator has
         * no branch in this parser, so it always keeps its initial 0 here.
         */
        public int is_noresp = 0;
        public int correlator = 0;
        public String data;
        public XDSCred cred;
        public XDSList itemlist = null;

        /**
         * Returns 0 after the end tag, 2 on an unknown child or empty CmdID, or the start-tag
         * check result; Meta is not accepted inside Alert and ends parsing with 2.
         */
        public int xdsParseAlert(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            ret = parser.xdsParseCheckElement(6);
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    parser.m_cb.xdsHdlCmdAlert(parser._userdata, this);
                    break;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        parser._codePage = tag;
                        break;
                    case 11:
                        String szCmdID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szCmdID)) {
                            cmdid = Integer.parseInt(szCmdID);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 15:
                        data = parser.xdsParseElement(tag);
                        break;
                    case 20:
                        itemlist = parser.xdsParseItemlist(itemlist);
                        break;
                    case 29:
                        is_noresp = parser.xdsParseBlankElement(tag);
                        break;
                    case 14:
                        cred = new XDSCred();
                        cred.xdsParseCred(parser);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);
            return ret;
        }
    }

    /**
     * One Add command, also reached through Atomic, Sequence and Sync; it is passed to
     * xdsHdlCmdAdd after its end tag.
     */
    public static class XDSAdd {
        public int cmdid;
        public int is_noresp;
        public XDSList itemlist = null;
        public XDSCred cred;
        public XDSMeta meta;

        /**
         * Returns 0 after the end tag, 2 on an unknown child or empty CmdID, or a nonzero code
         * from the start-tag check or the Cred parse.
         */
        public int xdsParseAdd(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            ret = parser.xdsParseCheckElement(5);
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    parser.m_cb.xdsHdlCmdAdd(parser._userdata, this);
                    break;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        parser._codePage = tag;
                        break;
                    case 11:
                        String szCmdID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szCmdID)) {
                            cmdid = Integer.parseInt(szCmdID);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 20:
                        itemlist = parser.xdsParseItemlist(itemlist);
                        break;
                    case 29:
                        is_noresp = parser.xdsParseBlankElement(tag);
                        break;
                    case 14:
                        cred = new XDSCred();
                        // The Cred status is kept in ret, so a malformed Cred stops the Add loop.
                        ret = cred.xdsParseCred(parser);
                        break;
                    case 26:
                        meta = new XDSMeta();
                        meta.xdsParseMeta(parser);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);
            return ret;
        }
    }

    /**
     * One Replace command; it is passed to xdsHdlCmdReplace after its end tag.
     */
    public static class XDSReplace {
        public int cmdid;
        public int is_noresp;
        public XDSList itemlist = null;
        public XDSCred cred;
        public XDSMeta meta;

        /**
         * Returns 0 after the end tag, 2 on an unknown child or empty CmdID, or a nonzero code
         * from the start-tag check or the Cred parse.
         */
        public int xdsParseReplace(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            ret = parser.xdsParseCheckElement(32);
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    parser.m_cb.xdsHdlCmdReplace(parser._userdata, this);
                    break;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        parser._codePage = tag;
                        break;
                    case 11:
                        String szCmdID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szCmdID)) {
                            cmdid = Integer.parseInt(szCmdID);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 20:
                        itemlist = parser.xdsParseItemlist(itemlist);
                        break;
                    case 29:
                        is_noresp = parser.xdsParseBlankElement(tag);
                        break;
                    case 14:
                        cred = new XDSCred();
                        ret = cred.xdsParseCred(parser);
                        break;
                    case 26:
                        meta = new XDSMeta();
                        // Here meta takes the value returned by xdsParseMeta, so an empty or
                        // malformed Meta leaves meta null, whereas the other commands keep the
                        // newly created object.
                        meta = meta.xdsParseMeta(parser);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT= : " + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);
            return ret;
        }
    }

    /**
     * Groups nested commands; handlers see xdsHdlCmdAtomicStart before the first nested command
     * and xdsHdlCmdAtomicEnd after the last.
     */
    public static class XDSAtomic {
        public int cmdid;
        public int is_noresp;
        public XDSMeta meta;

        /**
         * Returns 0 after the end tag, 2 on an unknown child or empty CmdID, or the first nonzero
         * code returned by a nested command parser, which stops the whole Atomic.
         */
        public int xdsParseAtomic(XDSParser parser) {
            int ret = 0;
            int tag = -1;
            // Local to each call, so every Atomic (including a nested one) fires its own start
            // callback exactly once.
            boolean call_start_atomic = true;

            ret = parser.xdsParseCheckElement(8);
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    // An Atomic with no nested command still gets its start callback here, so
                    // start and end are always paired; for example an Atomic holding only CmdID
                    // fires start, then end.
                    if (call_start_atomic) {
                        parser.m_cb.xdsHdlCmdAtomicStart(parser._userdata, this);
                    }
                    parser.m_cb.xdsHdlCmdAtomicEnd(parser._userdata);
                    break;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        parser._codePage = tag;
                        break;
                    case 11:
                        String szCmdID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szCmdID)) {
                            cmdid = Integer.parseInt(szCmdID);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 5:
                        // The start callback fires before the first child is parsed, so the
                        // handler sees CmdID and NoResp only if they came earlier in the stream.
                        if (call_start_atomic) {
                            parser.m_cb.xdsHdlCmdAtomicStart(parser._userdata, this);
                            call_start_atomic = false;
                        }
                        XDSAdd xdsAdd = new XDSAdd();
                        ret = xdsAdd.xdsParseAdd(parser);
                        break;
                    case 16:
                        if (call_start_atomic) {
                            parser.m_cb.xdsHdlCmdAtomicStart(parser._userdata, this);
                            call_start_atomic = false;
                        }
                        XDSDelete xdsDelete = new XDSDelete();
                        ret = xdsDelete.xdsParseDelete(parser);
                        break;
                    case 8:
                        if (call_start_atomic) {
                            parser.m_cb.xdsHdlCmdAtomicStart(parser._userdata, this);
                            call_start_atomic = false;
                        }
                        // The nested Atomic is parsed by recursion on this same object, so its
                        // CmdID, NoResp and Meta overwrite the outer values while its start and
                        // end callbacks are still issued.
                        ret = xdsParseAtomic(parser); // 递归
                        break;
                    case 13:
                        if (call_start_atomic) {
                            parser.m_cb.xdsHdlCmdAtomicStart(parser._userdata, this);
                            call_start_atomic = false;
                        }
                        XDSCopy xdsCopy = new XDSCopy();
                        ret = xdsCopy.xdsParseCopy(parser);
                        break;
                    case 17:
                        if (call_start_atomic) {
                            parser.m_cb.xdsHdlCmdAtomicStart(parser._userdata, this);
                            call_start_atomic = false;
                        }
                        XDSExec xdsExec = new XDSExec();
                        ret = xdsExec.xdsParseExec(parser);
                        break;
                    case 24:
                        if (call_start_atomic) {
                            parser.m_cb.xdsHdlCmdAtomicStart(parser._userdata, this);
                            call_start_atomic = false;
                        }
                        XDSMap xdsMap = new XDSMap();
                        ret = xdsMap.xdsParseMap(parser);
                        break;
                    case 32:
                        if (call_start_atomic) {
                            parser.m_cb.xdsHdlCmdAtomicStart(parser._userdata, this);
                            call_start_atomic = false;
                        }
                        XDSReplace xdsReplace = new XDSReplace();
                        ret = xdsReplace.xdsParseReplace(parser);
                        break;
                    // NoResp does not trigger the start callback because it describes the Atomic
                    // itself, not a nested command.
                    case 29:
                        is_noresp = parser.xdsParseBlankElement(tag);
                        break;
                    case 36:
                        if (call_start_atomic) {
                            parser.m_cb.xdsHdlCmdAtomicStart(parser._userdata, this);
                            call_start_atomic = false;
                        }
                        XDSSequence xdsSequence = new XDSSequence();
                        ret = xdsSequence.xdsParseSequence(parser);
                        break;
                    case 42:
                        if (call_start_atomic) {
                            parser.m_cb.xdsHdlCmdAtomicStart(parser._userdata, this);
                            call_start_atomic = false;
                        }
                        XDSSync xdsSync = new XDSSync();
                        ret = xdsSync.xdsParseSync(parser);
                        break;
                    case 26:
                        meta = new XDSMeta();
                        meta.xdsParseMeta(parser);
                        break;
                    // Alert and Get are not accepted inside Atomic; either ends parsing with 2.
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);
            return ret;
        }
    }

    /**
     * Keeps the most recent nested command of each kind in its fields, so a second Add in the same
     * Sequence replaces the first in add.
     */
    public static class XDSSequence {
        public int cmdid;
        public int is_noresp;
        public XDSMeta meta;
        public XDSAtomic atomic;
        public XDSAdd add;
        public XDSAlert alert;
        public XDSCopy copy;
        public XDSDelete delete;
        public XDSMap map;
        public XDSReplace replace;
        public XDSSync sync;
        public XDSExec exec;
        public XDSGet get;

        /**
         * Returns 0 after the end tag, 2 on an unknown child or empty CmdID, or the start-tag
         * check result.
         */
        public int xdsParseSequence(XDSParser parser) {
            int ret = 0;
            int tag = -1;
            // Plays the same role as in XDSAtomic: the start callback fires once, before the first
            // child or at the end tag.
            boolean call_start_seq = true;

            ret = parser.xdsParseCheckElement(36);
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }
                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    // Guarantees that xdsHdlCmdSequenceStart precedes xdsHdlCmdSequenceEnd even
                    // when the Sequence holds no command.
                    if (call_start_seq) {
                        parser.m_cb.xdsHdlCmdSequenceStart(parser._userdata, this);
                    }
                    parser.m_cb.xdsHdlCmdSequenceEnd(parser._userdata);
                    break;
                }
                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        parser._codePage = tag;
                        break;

                    case 11:
                        String szCmdID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szCmdID)) {
                            cmdid = Integer.parseInt(szCmdID);
                        } else {
                            ret = 2;
                        }
                        break;

                    case 29:
                        is_noresp = parser.xdsParseBlankElement(tag);
                        break;

                    case 5:
                        if (call_start_seq) {
                            parser.m_cb.xdsHdlCmdSequenceStart(parser._userdata, this);
                            call_start_seq = false;
                        }
                        add = new XDSAdd();
                        // A nested command that fails ends the Sequence with its status.
                        ret = add.xdsParseAdd(parser);
                        break;

                    case 6:
                        if (call_start_seq) {
                            parser.m_cb.xdsHdlCmdSequenceStart(parser._userdata, this);
                            call_start_seq = false;
                        }
                        // Alert and Get are accepted here but not inside Atomic or Sync.
                        alert = new XDSAlert();
                        ret = alert.xdsParseAlert(parser);
                        break;

                    case 8:
                        if (call_start_seq) {
                            parser.m_cb.xdsHdlCmdSequenceStart(parser._userdata, this);
                            call_start_seq = false;
                        }
                        atomic = new XDSAtomic();
                        ret = atomic.xdsParseAtomic(parser);
                        break;

                    case 13:
                        if (call_start_seq) {
                            parser.m_cb.xdsHdlCmdSequenceStart(parser._userdata, this);
                            call_start_seq = false;
                        }
                        copy = new XDSCopy();
                        ret = copy.xdsParseCopy(parser);
                        break;

                    case 16:
                        if (call_start_seq) {
                            parser.m_cb.xdsHdlCmdSequenceStart(parser._userdata, this);
                            call_start_seq = false;
                        }
                        delete = new XDSDelete();
                        ret = delete.xdsParseDelete(parser);
                        break;

                    case 24:
                        if (call_start_seq) {
                            parser.m_cb.xdsHdlCmdSequenceStart(parser._userdata, this);
                            call_start_seq = false;
                        }
                        map = new XDSMap();
                        ret = map.xdsParseMap(parser);
                        break;

                    case 32:
                        if (call_start_seq) {
                            parser.m_cb.xdsHdlCmdSequenceStart(parser._userdata, this);
                            call_start_seq = false;
                        }
                        replace = new XDSReplace();
                        ret = replace.xdsParseReplace(parser);
                        break;

                    case 42:
                        if (call_start_seq) {
                            parser.m_cb.xdsHdlCmdSequenceStart(parser._userdata, this);
                            call_start_seq = false;
                        }
                        sync = new XDSSync();
                        ret = sync.xdsParseSync(parser);
                        break;

                    case 26:
                        meta = new XDSMeta();
                        meta.xdsParseMeta(parser);
                        break;

                    case 17:
                        if (call_start_seq) {
                            parser.m_cb.xdsHdlCmdSequenceStart(parser._userdata, this);
                            call_start_seq = false;
                        }
                        exec = new XDSExec();
                        ret = exec.xdsParseExec(parser);
                        break;

                    case 19:
                        if (call_start_seq) {
                            parser.m_cb.xdsHdlCmdSequenceStart(parser._userdata, this);
                            call_start_seq = false;
                        }
                        get = new XDSGet();
                        ret = get.xdsParseGet(parser);
                        break;

                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);
            return ret;
        }
    }

    /**
     * One Sync command for a data store, with source and target URIs and an optional
     * NumberOfChanges; handlers get xdsHdlCmdStartSync before the first nested command and
     * xdsHdlCmdEndSync at the end.
     */
    public static class XDSSync {
        public int cmdid;
        public int numofchanges;
        public boolean is_noresp;
        public boolean is_noresults;
        public String source;
        public XDSTarget target;
        public XDSCred cred;
        public XDSMeta meta;

        /**
         * Returns 0 after the end tag, 2 on an unknown child or an empty CmdID or NumberOfChanges,
         * or the first nonzero code from a nested command parser.
         */
        public int xdsParseSync(XDSParser parser) {
            int ret = 0;
            int tag = -1;
            // Local flag so each Sync fires its start callback once; a Sync with no commands fires
            // start at the end tag, just before end.
            boolean call_start_sync = true;
            XDSDebug.XDS_DEBUG("xdsParseSync");
            ret = parser.xdsParseCheckElement(42);
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    // Both callbacks receive this object, so the end handler sees the same fields
                    // the start handler saw plus anything parsed after the first command.
                    if (call_start_sync) {
                        parser.m_cb.xdsHdlCmdStartSync(parser._userdata, this);
                    }
                    parser.m_cb.xdsHdlCmdEndSync(parser._userdata, this);
                    break;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        parser._codePage = tag;
                        break;
                    case 11:
                        String szCmdID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szCmdID)) {
                            cmdid = Integer.parseInt(szCmdID);
                        } else {
                            ret = 2;
                        }
                        break;

                    // NumberOfChanges follows the CmdID rule: empty sets ret to 2, and "25" gives
                    // numofchanges 25.
                    case 51:
                        String szNumberofChange = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szNumberofChange)) {
                            numofchanges = Integer.parseInt(szNumberofChange);
                        } else {
                            ret = 2;
                        }
                        break;

                    case 29:
                        // Only a return value of exactly 1 sets the flag; any other value,
                        // including 0, clears it.
                        if (parser.xdsParseBlankElement(tag) == 1) {
                            is_noresp = true;
                        } else {
                            is_noresp = false;
                        }
                        break;

                    case 30:
                        if (parser.xdsParseBlankElement(tag) == 1) {
                            is_noresults = true;
                        } else {
                            is_noresults = false;
                        }
                        break;

                    case 39:
                        source = parser.xdsParseSource();
                        break;

                    case 46:
                        target = parser.xdsParseTarget();
                        break;

                    case 14:
                        cred = new XDSCred();
                        cred.xdsParseCred(parser);
                        break;

                    // Every nested command kind first makes sure the start callback has fired, so
                    // handlers always see the Sync opened before any of its commands.
                    case 8:
                        if (call_start_sync) {
                            parser.m_cb.xdsHdlCmdStartSync(parser._userdata, this);
                            call_start_sync = false;
                        }
                        XDSAtomic atomic = new XDSAtomic();
                        ret = atomic.xdsParseAtomic(parser);
                        break;

                    case 13:
                        if (call_start_sync) {
                            parser.m_cb.xdsHdlCmdStartSync(parser._userdata, this);
                            call_start_sync = false;
                        }
                        XDSCopy copy = new XDSCopy();
                        ret = copy.xdsParseCopy(parser);
                        break;

                    case 16:
                        if (call_start_sync) {
                            parser.m_cb.xdsHdlCmdStartSync(parser._userdata, this);
                            call_start_sync = false;
                        }
                        XDSDelete delete = new XDSDelete();
                        ret = delete.xdsParseDelete(parser);
                        break;

                    // Alert, Get, Map and Exec are not listed, so inside Sync they end parsing
                    // with 2.
                    case 5:
                        XDSDebug.XDS_DEBUG("WBXML_TAG_ADD");
                        if (call_start_sync) {
                            parser.m_cb.xdsHdlCmdStartSync(parser._userdata, this);
                            call_start_sync = false;
                        }
                        XDSAdd xdsAdd = new XDSAdd();
                        ret = xdsAdd.xdsParseAdd(parser);
                        break;

                    case 32:
                        if (call_start_sync) {
                            parser.m_cb.xdsHdlCmdStartSync(parser._userdata, this);
                            call_start_sync = false;
                        }
                        XDSReplace xdsReplace = new XDSReplace();
                        ret = xdsReplace.xdsParseReplace(parser);
                        break;

                    case 36:
                        if (call_start_sync) {
                            parser.m_cb.xdsHdlCmdStartSync(parser._userdata, this);
                            call_start_sync = false;
                        }
                        XDSSequence xdsSequence = new XDSSequence();
                        ret = xdsSequence.xdsParseSequence(parser);
                        break;
                    case 26:
                        meta = new XDSMeta();
                        meta.xdsParseMeta(parser);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);
            return ret;
        }
    }

    /**
     * One Copy command; it is passed to xdsHdlCmdCopy after its end tag.
     */
    public static class XDSCopy {
        public int cmdid;
        public int is_noresp;
        public XDSList itemlist;
        public XDSCred cred;
        public XDSMeta meta;

        /**
         * Returns 0 after the end tag, 2 on an unknown child or empty CmdID, or a nonzero code
         * from the start-tag check or the Cred parse.
         */
        public int xdsParseCopy(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            ret = parser.xdsParseCheckElement(13);
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    parser.m_cb.xdsHdlCmdCopy(parser._userdata, this);
                    break;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        parser._codePage = tag;
                        break;
                    case 11:
                        String szCmdID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szCmdID)) {
                            cmdid = Integer.parseInt(szCmdID);
                        } else {
                            ret = 2;
                        }
                        break;

                    case 29:
                        is_noresp = parser.xdsParseBlankElement(tag);
                        break;

                    case 20:
                        itemlist = parser.xdsParseItemlist(itemlist);
                        break;

                    case 14:
                        cred = new XDSCred();
                        // The Cred status is kept in ret, so a malformed Cred stops the Copy loop.
                        ret = cred.xdsParseCred(parser);
                        break;
                    case 26:
                        meta = new XDSMeta();
                        meta.xdsParseMeta(parser);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);

            return ret;
        }
    }

    /**
     * Credential wrapper: the credential text is in data and its type and format, if present, come
     * from the nested Meta.
     */
    public static class XDSCred {
        public String data;
        public XDSMeta meta;

        /**
         * Returns 0 after the Cred end tag, 2 on any child other than Data or Meta, or the
         * start-tag check result.
         */
        public int xdsParseCred(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            // Expects the Cred start tag (14), the same number every command uses to route to this
            // parser.
            ret = parser.xdsParseCheckElement(14);
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    break;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        parser._codePage = tag;
                        break;
                    case 15:
                        data = parser.xdsParseElement(tag);
                        break;
                    case 26:
                        meta = new XDSMeta();
                        meta.xdsParseMeta(parser);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT=" + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);
            return ret;
        }
    }

    /* <!ELEMENT Item (%htag;)*>
     * <!ELEMENT SourceParent (Source)>
     * <!ELEMENT Source (LocURI, LocName?)>
     */
    public static class XDSSourceParent {
        /**
         * Only the LocURI of a SourceParent is kept; LocName has no field.
         */
        public String pLocURI;
    }

    // <!ELEMENT SyncHdr (VerDTD,VerProto,SessionID,MsgID,Target,Source,RespURI?,NoResp?,Cred?,Meta?)
    public static class XDSSyncHeader {
        public String verdtd;
        public String verproto;
        public String sessionid;
        public int msgid;
        public String respuri;
        public String source;
        public String locname;
        public XDSTarget target;
        public int is_noresp;
        public XDSCred cred;
        public XDSMeta meta;

        /**
         * Returns 0 once the end tag is consumed and the handler has run; falling out of the loop
         * logs the failure and returns its code.
         */
        public int xdsParseSyncheader(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            ret = parser.xdsParseCheckElement(44);
            if (ret != 0) {
                XDSDebug.XDS_DEBUG("not XDS_PARSING_OK");
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();

                    // These values go only to the private debug log; nothing here validates that
                    // VerProto, SessionID or MsgID were present.
                    XDSDebug.XDS_DEBUG_PRIVATE("verproto : " + verproto);
                    XDSDebug.XDS_DEBUG_PRIVATE("sessionid : " + sessionid);
                    if (target != null) {
                        XDSDebug.XDS_DEBUG_PRIVATE("target.pLocURI : " + target.pLocURI);
                    }
                    XDSDebug.XDS_DEBUG_PRIVATE("msgid : " + msgid);
                    XDSDebug.XDS_DEBUG_PRIVATE("source : " + source);
                    XDSDebug.XDS_DEBUG_PRIVATE("respuri : " + respuri);
                    XDSDebug.XDS_DEBUG_PRIVATE("is_noresp : " + is_noresp);


                    // The handler gets the header only after every child is read, so it sees the
                    // final MsgID, target and source.
                    parser.m_cb.xdsHdlCmdSyncHdr(parser._userdata, this);
                    return 0;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        parser._codePage = tag;
                        break;
                    case 49:
                        verdtd = parser.xdsParseElement(tag);
                        break;
                    case 50:
                        verproto = parser.xdsParseElement(tag);
                        break;
                    case 37:
                        sessionid = parser.xdsParseElement(tag);
                        break;
                    case 27:
                        // MsgID follows the CmdID rule: empty sets ret to 2, and "3" gives msgid
                        // 3.
                        String szMsgID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szMsgID)) {
                            msgid = Integer.parseInt(szMsgID);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 46:
                        target = parser.xdsParseTarget();
                        break;
                    case 39:
                        source = parser.xdsParseSource();
                        break;
                    case 33:
                        respuri = parser.xdsParseElement(tag);
                        break;
                    case 29:
                        is_noresp = parser.xdsParseBlankElement(tag);
                        break;
                    case 14:
                        cred = new XDSCred();
                        // The Cred status is kept in ret, so a malformed header Cred aborts header
                        // parsing.
                        ret = cred.xdsParseCred(parser);
                        break;
                    case 26:
                        meta = new XDSMeta();
                        meta.xdsParseMeta(parser);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);
            XDSDebug.XDS_DEBUG("res not  XDS_PARSING_OK");
            return ret;
        }
    }

    // <!ELEMENT DevInf (VerDTD,Man,Mod,OEM?,FwV?,
    // SwV?,HwV?,DevID,DevTyp,%Ext;,UTC?,SupportLargeObjs?,
    // SupportNumberOfChanges?,DataStore+)>
    public static class XDSDevInf {
        /**
         * Data holder with no parser of its own; string fields keep the element text as is, and
         * the b-prefixed fields are typed long here.
         */
        public String pVerDTD;
        public String pMan;
        public String pMod;
        public String pOEM;
        public String pFwV;
        public String pSwV;
        public String pHwV;
        public String pDevID;
        public String pDevTyp;
        /**
         * Ext entries and data stores are held as XDSList, so several of each can be attached to
         * one device record.
         */
        public XDSList pListExt;
        public long bUTC;
        public long bSupportLargeObjects;
        public long bSupportNumberOfChanges;
        public XDSList pListDataStore;
    }

    // <!ELEMENT DataStore (SourceRef,DisplayName?,
    // MaxGUIDSize?,Rx-Pref+, Rx+,Tx-Pref,Tx+,DSMem?,
    // SyncCap,%Ext;,SupportHierarchicalSync?,SupportSyncMonitor?,
    // portUserItem?,SupportCTCaps?,CTCap+)>
    public static class XDSDataStore {
        /**
         * Data holder; each preference, memory and capability field starts null and stays null
         * when the element is absent.
         */
        public String pSourceRef;
        public String pDisplayName;
        public long nMaxGuidSize;
        public XDSCtInfo pRxPref = null;
        public XDSList pListRx;
        public XDSCtInfo pTxPref = null;
        public XDSList pListTx;
        public XDSDsmem pDsMem = null;
        public XDSSyncCAP pSyncCap = null;
        public XDSList pListFilterRx;
        public XDSList pListFilterCap;
        public long bSupportHierachicalSync;
        public XDSList pListCTCap;
    }

    // <!ELEMENT CTInfo (CTType, VerCT)>
    public static class XDSCtInfo {
        public String pCtType;
        public String pVerCT;
    }

    // DsMem (SharedMem?,Size?,MaxID?)
    public static class XDSDsmem {
        /**
         * SharedMem is a long flag while the MaxMem and MaxID limits are kept as strings, so any
         * numeric conversion happens where they are read.
         */
        public long bSharedMem;
        public String pMaxMem;
        public String pMaxID;
    }

    // SyncCap (SyncType+)
    public static class XDSSyncCAP {
        /**
         * One entry per supported sync type, held in order of appearance in the list.
         */
        public XDSList pListSyncType;
    }

    // <!ELEMENT Property (PropName,
    // MaxSize?,NoTruncate?,MaxOccur?,Filterable?, DisplayName?,
    // DataType?,ValEnum*,PropParam*,%Ext;)>
    public static class XDSProperty {
        public String pPropName;
        public String pMaxSize;
        public long bNoTruncate;
        public String pMaxOccur;
        public String pDisplayName;
        public String pDataType;
        public XDSList pListValEnum = null;
        public XDSList pListPropParam = null;
    }

    // <!ELEMENT PropParam (ParamName, DisplayName?, DataType?, ValEnum*)>
    public static class XDSProParam {
        public String pParamName;
        public String pDisplayName;
        public String pDataType;
        public XDSList pListValEnum;
    }

    // <!ELEMENT Ext (XNam, XVal+)>
    public static class XDSExt {
        public String pXnam;
        public XDSList pListXVal;
    }

    // CTCap (CTType,Property*, PropParam*,%Ext;)
    public static class XDSCTCap {
        public String pCtType;
        public String pVerCT;
        public XDSList pListProperty;
        public long bFieldLevel;
    }

    // <!ELEMENT Filter-Cap (CTType, PropName, FilterKeyWord, %StdExt;)>
    public static class XDSFilterCAP {
        public String pCtType;
        public String pVerCT;
        public XDSList pListFilterKeyword = null;
        public XDSList pListPropName = null;
    }

    /*
     * <!ELEMENT Item (%htag;)*>
     * <!ELEMENT Target (LocURI, LocName?, Q?)>
     * Q (Filter+)
     * <!ELEMENT Field (Item*)>
     * <!ELEMENT Filter (Field?,Record?)>
     * FilterType CDATA #FIXED 'default'>
     * Record (Item*)>
     * Field (Item*)>
     */
    public static class XDSFilter {
        /**
         * Field and Record each hold their own item list; filterType is a plain string.
         */
        public String filterType;
        public XDSField field;
        public XDSRecord record;
        public XDSMeta meta;
    }

    public static class XDSField {
        public XDSList itemlist = null;
    }

    public static class XDSRecord {
        public XDSList itemlist = null;
    }

    /*
     * <!ELEMENT Target (LocURI, LocName?)>
     */
    public static class XDSTarget {
        /**
         * LocURI and LocName are kept as strings; filter stays null unless a query filter is
         * attached.
         */
        public String pLocURI;
        public String pLocName;
        public XDSFilter filter;

    }

    /*
     * <!ELEMENT TargetParent (LocURI?,LocName?,Q?)>
     */

    public static class XDSTargetParent {
        /**
         * Only the LocURI of a TargetParent is kept.
         */
        public String pLocURI;
    }

    /*
     * MetInf (Mem?, Anchor?)
     * Mem (Shared?, Free?, FreeID?)
     * Anchor (Next?, Last?)
     * EMI (#PCDATA)
     * Anchors are used in datastore syncs to manage the sync state.
     * A Next anchor value changes each time a datastore's state changes.
     * The last anchor value is that set by the system after a
     * successful sync.
     */
    public static class XDSMetinfAnchor {
        public String next;
        public String last;

        /**
         * Returns 0 after the Anchor end tag, 2 on any child other than Next or Last, or a nonzero
         * code from the start check or the skip step.
         */
        public int xdsParseAnchor(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            XDSDebug.XDS_DEBUG("xdsParseAnchor");
            // Tag 5 is the Anchor only because the caller has already set parser._codePage to 1;
            // in the default page the same number is Add.
            ret = parser.xdsParseCheckElement(5);
            if (ret != 0) {
                return ret;
            }
            // xdsParseSkipLiteralElement runs between the start tag and the children, and any
            // nonzero result it gives is returned at once.
            ret = parser.xdsParseSkipLiteralElement();
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    break;
                }

                switch (tag) {
                    // Next and Last are kept as raw strings with no emptiness check, so either may
                    // be missing without an error.
                    case 15:
                        next = parser.xdsParseElement(tag);
                        break;
                    case 10:
                        last = parser.xdsParseElement(tag);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT=" + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);
            return ret;
        }

    }

    public static class XDSMetInfMem {
        public String shared;
        public long free;
        public long freeid;

        /**
         * Returns 0 after the Mem end tag, 2 on an unknown child or an empty FreeID or FreeMem, or
         * a nonzero code from the start check or the skip step.
         */
        public int xdsParseMem(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            ret = parser.xdsParseCheckElement(13);
            if (ret != 0) {
                return ret;
            }
            ret = parser.xdsParseSkipLiteralElement();
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    break;
                }

                switch (tag) {
                    case 17:
                        shared = parser.xdsParseElement(tag);
                        break;
                    case 8:
                        // Values are parsed as long, the type of the fields.
                        String szFreeID = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szFreeID)) {
                            freeid = Long.parseLong(szFreeID);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 9:
                        String szFreeMem = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szFreeMem)) {
                            free = Long.parseLong(szFreeMem);
                        } else {
                            ret = 2;
                        }
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);

            return ret;
        }

    }

    /**
     * Meta information read in the MetInf code page; tag numbers below are page-1 numbers, so 5
     * means Anchor and 13 means Mem here.
     */
    public static class XDSMeta {
        public String type;    // 媒体类型
        public String format;    // 格式类型
        public String mark;
        public String size;
        public String version;
        /**
         * Held as long but filled through Integer.parseInt, so the accepted range is that of an
         * int.
         */
        public long maxobjsize;
        public int maxmsgsize;
        public String nextnonce;
        public String emi;
        public XDSMetinfAnchor anchor;
        public XDSMetInfMem mem;
        public boolean is_fieldlevel = false;

        // returns this on success, null if the Meta element is empty or malformed
        public XDSMeta xdsParseMeta(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            // The Meta start tag (26) is checked in the caller's code page before the switch to
            // page 1.
            ret = parser.xdsParseCheckElement(26);
            if (ret != 0) {
                return null;
            }
            try {
                tag = parser.xdsParseCurrentElement();
            } catch (IOException e) {
                XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
            }
            // empty Meta element
            if (tag == 1) {
                parser.xdsParseReadElement();
                return null;
            }
            // switch to the MetInf code page
            ret = parser.xdsParseCheckElement(0);
            if (ret != 0) {
                return null;
            }
            // Two checks in a row require the switch token followed by page 1; any other page
            // number makes the method return null.
            ret = parser.xdsParseCheckElement(1);
            if (ret != 0) {
                return null;
            }
            // _codePage is left as set here when this returns; callers change it again only when
            // they meet another switch token.
            parser._codePage = 1;
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    // Returning this lets a caller either keep the object it created or assign the
                    // result, as XDSReplace does.
                    return this;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        parser._codePage = tag;
                        break;

                    case 19:
                        type = parser.xdsParseElement(tag);
                        break;

                    case 7:
                        format = parser.xdsParseElement(tag);
                        break;

                    case 11:
                        mark = parser.xdsParseElement(tag);
                        break;

                    case 18:
                        size = parser.xdsParseElement(tag);
                        break;

                    case 20:
                        version = parser.xdsParseElement(tag);
                        break;

                    case 21:
                        String szMaxObjSize = parser.xdsParseElement(tag);
                        // An empty MaxObjSize or MaxMsgSize sets ret to 2, which ends the loop and
                        // makes the method return null.
                        if (!TextUtils.isEmpty(szMaxObjSize)) {
                            maxobjsize = Integer.parseInt(szMaxObjSize);
                        } else {
                            ret = 2;
                        }
                        break;

                    case 12:
                        String szMaxMsgSize = parser.xdsParseElement(tag);
                        if (!TextUtils.isEmpty(szMaxMsgSize)) {
                            maxmsgsize = Integer.parseInt(szMaxMsgSize);
                        } else {
                            ret = 2;
                        }
                        break;
                    case 16:
                        nextnonce = parser.xdsParseElement(tag);
                        break;
                    case 5:
                        // The nested status codes of Anchor and Mem are not checked here, so a
                        // failure inside either one does not stop Meta parsing.
                        anchor = new XDSMetinfAnchor();
                        anchor.xdsParseAnchor(parser);
                        break;
                    case 13:
                        mem = new XDSMetInfMem();
                        mem.xdsParseMem(parser);
                        break;
                    case 6:
                        emi = parser.xdsParseElement(tag);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT : " + tag);
                        ret = 2;
                        break;
                }

            } while (ret == 0);

            // Reached only after a branch sets an error; the partly filled object is discarded
            // from the caller's point of view.
            return null;
        }
    }

    /*
     * Map the target instance to the corresponding source instance.
     * The unique identifier from the source instance is expected by the
     * target instance to identify the instance in future synchronizations.
     */
    public static class XDSMapITEM {
        public String source;
        public XDSTarget target;

        /**
         * Returns 0 after the end tag, 2 on any child other than Source or Target, or the
         * start-tag check result.
         */
        public int xdsParseMapitem(XDSParser parser) {
            int ret = 0;
            int tag = -1;
            ret = parser.xdsParseCheckElement(25);
            if (ret != 0) {
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    break;
                }

                switch (tag) {
                    case 39:
                        source = parser.xdsParseSource();
                        break;
                    case 46:
                        target = parser.xdsParseTarget();
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT=" + tag);
                        ret = 2;
                        break;
                }
            } while (ret == 0);
            return ret;
        }
    }

    // <!ELEMENT ItemList (Item*)>
    // <!ELEMENT Item (%hTag;)*>
    public static class XDSItem {
        public XDSPcdata data;
        public int moredata;
        public String source;
        public XDSTarget target;
        public XDSSourceParent sourceparent;
        public XDSTargetParent targetparent;
        public XDSMeta meta;

        /**
         * Returns 0 after the Item end tag, 2 on an unknown child, or a nonzero code from the
         * start check or the Data parse.
         */
        public int xdsParseItem(XDSParser parser) {
            int ret = 0;
            int tag = -1;

            ret = parser.xdsParseCheckElement(20);
            if (ret != 0) {
                XDSDebug.XDS_DEBUG("xdsParseItem res is not ok!!");
                return ret;
            }
            do {
                try {
                    tag = parser.xdsParseCurrentElement();
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                    ret = 4;
                    break;
                }

                // end tag
                if (tag == 1) {
                    parser.xdsParseReadElement();
                    // Logs the item's target and source through the private debug channel only
                    // after all children are read.
                    if (target != null)
                        XDSDebug.XDS_DEBUG_PRIVATE("target.pLocURI : " + target.pLocURI);
                    XDSDebug.XDS_DEBUG_PRIVATE("source : " + source);
                    XDSDebug.XDS_DEBUG_PRIVATE("res  : " + ret);
                    break;
                }

                switch (tag) {
                    case 0:
                        parser.xdsParseReadElement();
                        tag = parser.xdsParseReadElement();
                        parser._codePage = tag;
                        break;

                    case 15:
                        data = new XDSPcdata();
                        // The Data status is kept in ret, so a Data element that fails its end-tag
                        // check stops the Item loop.
                        ret = data.xdsParsePcdata(parser, tag);
                        break;

                    case 52:
                        // Stores the int returned for the MoreData element; it stays 0 when the
                        // element is absent.
                        moredata = parser.xdsParseBlankElement(tag);
                        break;

                    case 39:
                        source = parser.xdsParseSource();
                        break;

                    case 46:
                        target = parser.xdsParseTarget();
                        break;

                    case 57:
                        // Source and target parents come from dedicated parser helpers and keep
                        // only their LocURI.
                        sourceparent = parser.xdsParseSourceparent();
                        break;

                    case 58:
                        targetparent = parser.xdsParseTargetparent();
                        break;
                    case 26:
                        meta = new XDSMeta();
                        meta.xdsParseMeta(parser);
                        break;
                    default:
                        XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT=" + tag);
                        ret = 2;
                        break;
                }
            } while (ret == 0);
            return ret;

        }
    }

    /**
     * Item payload: type records how the value was read, size is its length in Java chars, and
     * data holds the characters; anchor is set only when the payload embeds MetInf content.
     */
    public static class XDSPcdata {
        public int type;
        public int size;
        public char[] data;
        public XDSMetinfAnchor anchor = null;
        public XDSProperty pProperty = null;

        /**
         * The tag argument is the element's own start tag, so the same routine serves any element
         * whose body is one data value followed by an end tag.
         */
        public int xdsParsePcdata(XDSParser parser, int tag) {
            int ret = 0;

            XDSDebug.XDS_DEBUG("xdsParsePcdata");

            ret = parser.xdsParseCheckElement(tag);
            if (ret != 0) {
                return ret;
            }

            try {
                // Exactly one token is read after the start tag and selects how the body is
                // decoded.
                int token = parser.xdsWbxDecReadBufferByte();
                // Token 3 is read through xdsWbxDecParseStr_i and token 131 through
                // xdsWbxDecParseStr_t; both results are stored as type 0 character data.
                if (token == 3) {
                    String xstr_i = parser.xdsWbxDecParseStr_i();
                    xdsString2Pcdata(xstr_i);
                } else if (token == 131) {
                    String xstr_t = parser.xdsWbxDecParseStr_t();
                    xdsString2Pcdata(xstr_t);
                } else if (token == 195) {
                    String wbxmlstr = parser.xdsWbxDecParseExtension(token);
                    xdsString2Pcdata(wbxmlstr);
                    type = 1;
                    size = wbxmlstr.length();
                } else if (token == 0) {
                    // A switch token inside the body means the payload is structured content in
                    // another code page, which is parsed until the end tag rather than kept as
                    // text.
                    tag = parser.xdsParseReadElement();
                    parser._codePage = tag;
                    tag = parser.xdsParseCurrentElement();
                    do {
                        if (parser._codePage == 1
                                && tag == 5) {
                            // An Anchor in page 1 is kept in the anchor field so the caller can
                            // read Next and Last from the item.
                            anchor = new XDSMetinfAnchor();
                            ret = anchor.xdsParseAnchor(parser);
                            if (ret != 0) {
                                return ret;
                            }
                        } else if (parser._codePage == 2
                                && tag == 10) {
                            // Device info is parsed into a local object and passed straight to
                            // xdsDataStDeleteDevinf, so nothing from it stays on this Pcdata.
                            XDSDevInf devinf = new XDSDevInf();
                            ret = parser.xdsParseDevinfForDS(devinf);
                            if (ret != 0) {
                                return ret;
                            }
                            XDSParser.xdsDataStDeleteDevinf(devinf);
                        } else if (parser._codePage == 1
                                && tag == 13) {
                            // A Mem in page 1 is parsed for its status only; the object is local
                            // and not stored.
                            XDSMetInfMem mem = new XDSMetInfMem();
                            ret = mem.xdsParseMem(parser);
                            if (ret != 0) {
                                return ret;
                            }
                        } else if (tag == 0) {
                            parser.xdsParseReadElement();
                            parser.xdsParseReadElement();
                        } else {
                            // Any other element is skipped, so the loop moves past it.
                            ret = parser.xdsParseSkipElement(tag);
                            if (ret != 0) {
                                return ret;
                            }
                        }
                        tag = parser.xdsParseCurrentElement();
                    } while (tag != 1);
                } else {
                    // Possible Null tag
                    ret = parser.xdsParseSkipElement(tag);
                    if (ret != 0) {
                        return ret;
                    }
                    // Type 2 with size 0 and null data marks a body that was skipped rather than
                    // decoded.
                    type = 2;
                    size = 0;
                    data = null;
                }

                // Every branch must end on the element's end tag; a missing one is reported
                // through ret.
                ret = parser.xdsParseCheckElement(1);
                if (ret != 0) {
                    return ret;
                }
            } catch (IOException e) {
                XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                ret = 4;
            }

            return ret;
        }

        /**
         * UnsupportedEncodingException is a subclass of IOException, so the catch in
         * xdsParsePcdata covers this declaration; size counts UTF-16 chars, so "héllo" gives 5.
         */
        public void xdsString2Pcdata(String data_t) throws UnsupportedEncodingException {
            type = 0;
            size = data_t.toCharArray().length;
            data = data_t.toCharArray();

        }

    }

    /**
     * Local and global identifier pair; being Serializable, instances can be written with Java
     * serialization, and the fixed serialVersionUID decides whether stored copies still
     * deserialize after the class changes.
     */
    public static class XDSMapItem_t implements Serializable {
        private static final long serialVersionUID = 1L;
        public String luid;
        public String guid;
    }

    /**
     * Record tying a message ID and command ID, held as long, to a command name, a data-store
     * profile entry and a list of sources; nothing here fills it.
     */
    public static class XDSAction_t {
        public long msgID;
        public long cmdID;
        public String cmdName;
        public XDSProfile.XDSSyncDBInfo_t dbInfo;
        public XDSLinkedList sourceList;
    }

}
