/*
 * Serializes in-memory SyncML data-sync structures into WBXML, using the element, content, opaque
 * and code-page primitives inherited from XDSWbxEncoder, all of which write into the buffer given
 * to xdsEncInit. A message is built by strictly nested calls: xdsEncInit, then xdsEncStartSyncml,
 * then the header, body and command writers, with each Start method paired with its End method,
 * and finally xdsEncEndSyncml. Composite writers for items, metadata, credentials and targets call
 * one another and pass the first nonzero result code upward. The static DevInf methods build a
 * separate device-information document in their own encoder and return its buffer as an opaque
 * blob.
 */
package com.fenneren.ds.core;

import android.text.TextUtils;

import com.fenneren.ds.adapter.XDSAgentAdapter;
import com.fenneren.ds.agent.XDSDebug;
import com.fenneren.ds.agent.XDSDeviceInfo;
import com.fenneren.ds.db.XDB;

import java.io.IOException;

public class XDSEncoder extends XDSWbxEncoder {

    // Result codes: 0 = success, 5 = WBXML encoding failed, 6 = missing or empty input.
    private int _START_E(int id) {
        // Opens an element that carries children or text, so every call must be balanced by a
        // later _END_E for the nesting to close correctly.
        return xdsWbxEncodeStartElement(id, true) ? 0 : 5;
    }

    private int _ADD_C(String content) {
        return xdsWbxEncodeAddContent(content) ? 0 : 5;
    }

    private int _END_E() {
        return xdsWbxEncodeEndElement() ? 0 : 5;
    }

    /**
     * Writes a complete leaf element in three steps: open it, add the text, close it.
     */
    private void _ADD_E(int id, String content) {
        _START_E(id);
        _ADD_C(content);
        _END_E();
    }

    /**
     * The false flag opens an element with no body. Callers never follow _ADD_BE with _END_E, so
     * each call adds one self-contained flag element, such as 29 for the no-response switches
     * below.
     */
    public int _ADD_BE(int id) {
        return xdsWbxEncodeStartElement(id, false) ? 0 : 5;
    }

    public void xdsEncInit(XDSByteBuffer out) {
        xdsWbxEncInit(out);
    }

    /**
     * Starts the WBXML document with the given public id, charset and string table, then opens
     * root element 45, which xdsEncEndSyncml later closes. Only a failing document start returns
     * 5.
     */
    public int xdsEncStartSyncml(int pid, int charset, String stringtable, int stsize) {
        if (!xdsWbxEncodeStartDocument(pid, charset, stringtable, stsize)) {
            return 5;
        }

        _START_E(45);
        return 0;
    }

    /**
     * Closes the root opened by xdsEncStartSyncml and then ends the document. The &&
     * short-circuits, so if the close fails the document end is never written and 5 is returned.
     */
    public int xdsEncEndSyncml() {
        if (!(xdsWbxEncodeEndElement() && xdsWbxEncodeEndDocument())) {
            return 5;
        }
        return 0;
    }

    public int xdsEncAddMeta(XDS.XDSMeta meta) {
        if (null == meta) {
            return 6;
        }
        // Children of this element are written on code page 1, so the tag numbers below are looked
        // up in that page. For example, 11 here is a different element from the 11 that carries
        // command ids on page 0.
        _START_E(26);

        // switch to the MetInf code page
        if (!xdsWbxEncAddSwitchpage(1)) {
            return 5;
        }

        int res;

        // Each text child is written only when non-empty, in a fixed order: format, type, mark,
        // size, version, nextnonce. The numeric sizes follow and are written only when positive,
        // so a maxmsgsize of 0 is omitted and 4096 becomes the text "4096".
        if (!TextUtils.isEmpty(meta.format)) {
            _ADD_E(7, meta.format);
        }
        if (!TextUtils.isEmpty(meta.type)) {
            _ADD_E(19, meta.type);
        }
        if (!TextUtils.isEmpty(meta.mark)) {
            _ADD_E(11, meta.mark);
        }
        if (!TextUtils.isEmpty(meta.size)) {
            _ADD_E(18, meta.size);
        }
        if (!TextUtils.isEmpty(meta.version)) {
            _ADD_E(20, meta.version);
        }
        if (!TextUtils.isEmpty(meta.nextnonce)) {
            _ADD_E(16, meta.nextnonce);
        }
        if (meta.maxmsgsize > 0) {
            _ADD_E(12, String.valueOf(meta.maxmsgsize));
        }
        if (meta.maxobjsize > 0) {
            _ADD_E(21, String.valueOf(meta.maxobjsize));
        }

        // An anchor is written here only when both last and next are non-empty, even though
        // xdsEncAddMetinfAnchor accepts either value alone. A meta with only next set therefore
        // gets no anchor.
        if (null != meta.anchor && null != meta.anchor.last
                && !TextUtils.isEmpty(meta.anchor.last) && null != meta.anchor.next
                && !TextUtils.isEmpty(meta.anchor.next)) {
            res = xdsEncAddMetinfAnchor(meta.anchor);
            if (0 != res) {
                return res;
            }
        }
        if (!TextUtils.isEmpty(meta.emi)) {
            res = xdsEncAddMetinfEmi(meta.emi);
            if (0 != res) {
                return res;
            }
        }
        // The mem writer returns 6 when all its values are unset, and that 6 aborts this meta. A
        // mem with free 0, freeid 0 and an empty shared makes the whole meta return 6.
        if (null != meta.mem) {
            res = xdsEncAddMetinfMem(meta.mem);
            if (0 != res) {
                return res;
            }
        }
        // back to the SyncML code page
        if (!xdsWbxEncAddSwitchpage(0)) {
            return 5;
        }
        // The switch back to page 0 must come before the close, so that the caller's following
        // sibling tags are read against the SyncML page.
        _END_E();
        return 0;
    }

    /**
     * Writes one Item element with target, target parent, source, source parent, meta, data and
     * the more-data flag, each only when present. The first nonzero result from a child writer is
     * returned at once.
     */
    public int xdsEncAddItem(XDS.XDSItem item) {

        if (null == item) {
            return 6;
        }

        _START_E(20);
        int res;

        if (null != item.target && !TextUtils.isEmpty(item.target.pLocURI)) {
            res = xdsEncAddTarget(item.target);
            if (0 != res) {
                return res;
            }
        }
        if (null != item.targetparent && !TextUtils.isEmpty(item.targetparent.pLocURI)) {
            res = xdsEncAddTargetparent(item.targetparent.pLocURI);
            if (0 != res) {
                return res;
            }
        }
        if (!TextUtils.isEmpty(item.source)) {
            res = xdsEncAddSource(item.source);
            if (0 != res) {
                return res;
            }
        }
        if (null != item.sourceparent && !TextUtils.isEmpty(item.sourceparent.pLocURI)) {
            res = xdsEncAddSourceparent(item.sourceparent.pLocURI);
            if (0 != res) {
                return res;
            }
        }
        if (null != item.meta) {
            res = xdsEncAddMeta(item.meta);
            if (0 != res) {
                return res;
            }
        }
        // The data type selects the encoding. Type 0 writes the string form as inline text, 1
        // writes item.data.size raw bytes as a WBXML opaque, and 2 nests an anchor on page 1
        // inside the data element. Any other type writes no data element.
        if (null != item.data) {
            if (item.data.type == 0) {
                // xdsEncPcdataGetString returns a non-null string only for type 0, which matches
                // this branch.
                String data_string = xdsEncPcdataGetString(item.data);
                _ADD_E(15, data_string);
            } else if (item.data.type == 1) {
                _START_E(15);

                try {
                    if (!xdsWbxEncAddOpaque(item.data.data, item.data.size)) {
                        return 5;
                    }
                } catch (IOException e) {
                    XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
                }

                _END_E();
            } else if (item.data.type == 2) {
                _START_E(15);

                // Anchor tags live on page 1, so the page is switched around the anchor and
                // restored before the data element closes. Without the restore, the item's later
                // tags would be read from the wrong page.
                if (!xdsWbxEncAddSwitchpage(1)) {
                    return 5;
                }
                res = xdsEncAddMetinfAnchor(item.data.anchor);
                if (0 != res) {
                    return res;
                }
                if (!xdsWbxEncAddSwitchpage(0)) {
                    return 5;
                }
                _END_E();
            }
        }
        // Only a moredata of 1 adds the empty element 52; 0 or any other value adds nothing.
        switch (item.moredata) {
            case 1: {
                _ADD_BE(52);
            }
            break;
        }
        _END_E();
        return 0;
    }

    /**
     * Map items carry only a target and a source, in that order. A target with an empty URI is
     * skipped rather than treated as a failure.
     */
    public int xdsEncAddMapItem(XDS.XDSMapITEM item) {
        if (null == item) {
            return 6;
        }
        _START_E(25);

        int res;

        if (null != item.target && !TextUtils.isEmpty(item.target.pLocURI)) {
            res = xdsEncAddTarget(item.target);
            if (0 != res) {
                return res;
            }
        }
        if (!TextUtils.isEmpty(item.source)) {
            res = xdsEncAddSource(item.source);
            if (0 != res) {
                return res;
            }
        }
        _END_E();
        return 0;
    }

    /**
     * This method has no null guard, so every caller checks cred first. xdsEncAddSyncHeader also
     * skips a cred that has neither meta nor data, while the command writers encode any non-null
     * cred; an empty cred becomes an empty element 14.
     */
    public int xdsEncAddCred(XDS.XDSCred cred) {
        _START_E(14);

        int res;
        if (null != cred.meta) {
            res = xdsEncAddMeta(cred.meta);
            if (0 != res) {
                return res;
            }
        }
        if (!TextUtils.isEmpty(cred.data)) {
            _ADD_E(15, cred.data);
        }
        _END_E();
        return 0;
    }

    /**
     * Header children are written in a fixed order: DTD version, protocol version, session id,
     * message id, response URI, no-response flag, target, source, credentials and meta. A msgid of
     * 0 or less is omitted, so a msgid of 0 produces a header without a message id.
     */
    public int xdsEncAddSyncHeader(XDS.XDSSyncHeader sh) {
        _START_E(44);
        int res;

        if (!TextUtils.isEmpty(sh.verdtd)) {
            _ADD_E(49, sh.verdtd);
        }
        if (!TextUtils.isEmpty(sh.verproto)) {
            _ADD_E(50, sh.verproto);
        }
        if (!TextUtils.isEmpty(sh.sessionid)) {
            _ADD_E(37, sh.sessionid);
        }
        if (sh.msgid > 0) {
            _ADD_E(27, String.valueOf(sh.msgid));
        }

        if (!TextUtils.isEmpty(sh.respuri)) {
            _ADD_E(33, sh.respuri);
        }
        if (sh.is_noresp > 0) {
            _ADD_BE(29);
        }

        if (null != sh.target) {
            res = xdsEncAddTarget(sh.target);
            if (0 != res) {
                return res;
            }
        }
        // When a location name is set, the source carries both URI and name; otherwise it carries
        // only the URI. The split is needed because xdsEncAddSourceWithLocname returns 6 for an
        // empty name.
        if (!TextUtils.isEmpty(sh.source)) {
            if (TextUtils.isEmpty(sh.locname)) {
                res = xdsEncAddSource(sh.source);
                if (0 != res) {
                    return res;
                }
            } else {
                res = xdsEncAddSourceWithLocname(sh.source, sh.locname);
                if (0 != res) {
                    return res;
                }
            }
        }
        // The credential is written only when it has a meta or non-empty data, so an empty cred
        // object leaves no element 14 in the header.
        if (null != sh.cred && (null != sh.cred.meta || !TextUtils.isEmpty(sh.cred.data))) {
            res = xdsEncAddCred(sh.cred);
            if (0 != res) {
                return res;
            }
        }
        if (null != sh.meta) {
            res = xdsEncAddMeta(sh.meta);
            if (0 != res) {
                return res;
            }
        }
        _END_E();
        return 0;
    }

    /**
     * A target writes its URI as child 23 and its name as child 22, the same pair the source
     * writers use, so the two differ only in the wrapping tag, 46 versus 39. A null target returns
     * 6, but a target with both fields empty still yields an empty element.
     */
    public int xdsEncAddTarget(XDS.XDSTarget target) {
        if (null == target) {
            return 6;
        }
        _START_E(46);

        if (!TextUtils.isEmpty(target.pLocURI)) {
            _ADD_E(23, target.pLocURI);
        }
        if (!TextUtils.isEmpty(target.pLocName)) {
            _ADD_E(22, target.pLocName);
        }
        _END_E();
        return 0;
    }

    /**
     * A parent reference holds only a URI child. The caller passes the URI string rather than the
     * target object, so a parent name is never encoded.
     */
    public int xdsEncAddTargetparent(String pTargetParent) {
        if (TextUtils.isEmpty(pTargetParent)) {
            return 6;
        }
        _START_E(58);

        if (!TextUtils.isEmpty(pTargetParent)) {
            _ADD_E(23, pTargetParent);
        }
        _END_E();
        return 0;
    }

    public int xdsEncAddSource(String source) {
        if (TextUtils.isEmpty(source)) {
            return 6;
        }

        _START_E(39);

        _ADD_E(23, source);

        _END_E();

        return 0;
    }

    public int xdsEncAddSourceparent(String pSourceParent) {
        if (TextUtils.isEmpty(pSourceParent)) {
            return 6;
        }

        _START_E(57);

        _ADD_E(23, pSourceParent);

        _END_E();

        return 0;
    }

    /**
     * Both strings are required. The URI and then the name are written inside one source element.
     */
    public int xdsEncAddSourceWithLocname(String source, String locname) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(locname)) {
            return 6;
        }
        _START_E(39);

        _ADD_E(23, source);

        _ADD_E(22, locname);
        _END_E();
        return 0;
    }

//	SyncBody_Begin >>>

    public int xdsEncStartSyncBody() {
        // Opens body element 43 and leaves it open for the commands that follow, until
        // xdsEncEndSyncBody closes it.
        _START_E(43);

        return 0;
    }

    /**
     * The final flag, an empty element 18, must be written before the body closes so that it lands
     * inside the body. With is_final false, the body closes without it.
     */
    public int xdsEncEndSyncBody(boolean is_final) {
        if (is_final) {
            _ADD_BE(18);
        }
        _END_E();

        return 0;
    }

//	<<< SyncBody_End


//	Sync_Begin >>>

    public int xdsEncStartSync(XDS.XDSSync sync) {
        // Opens element 42 and writes its leading children but leaves it open. The caller writes
        // the contained commands and then calls xdsEncEndSync.
        if (null == sync) {
            return 6;
        }
        _START_E(42);

        int res;

        if (sync.cmdid > 0) {
            _ADD_E(11, String.valueOf(sync.cmdid));
        }
        if (null != sync.cred) {
            res = xdsEncAddCred(sync.cred);
            if (0 != res) {
                return res;
            }
        }
        if (sync.is_noresp) {
            _ADD_BE(29);
        }
        if (sync.is_noresults) {
            _ADD_BE(30);
        }
        if (null != sync.meta) {
            res = xdsEncAddMeta(sync.meta);
            if (0 != res) {
                return res;
            }
        }
        if (null != sync.target) {
            res = xdsEncAddTarget(sync.target);
            if (0 != res) {
                return res;
            }
        }
        if (!TextUtils.isEmpty(sync.source)) {
            res = xdsEncAddSource(sync.source);
            if (0 != res) {
                return res;
            }
        }
        // numofchanges is tested with >= 0, unlike the > 0 tests on cmdid. A count of 0 is sent as
        // "0", and only a negative value such as -1 omits the element.
        if (sync.numofchanges >= 0) {
            _ADD_E(51, String.valueOf(sync.numofchanges));
        }
        return 0;
    }

    public int xdsEncEndSync() {
        _END_E();
        return 0;
    }

    public int xdsEncAddAlert(XDS.XDSAlert alert) {
        XDSDebug.XDS_DEBUG("xdsEncAddAlert");

        // An alert needs a non-negative cmdid and non-empty data. A cmdid of 0 passes this check
        // but fails the > 0 test below, so it produces an alert without a command id.
        if (null == alert || alert.cmdid < 0 || TextUtils.isEmpty(alert.data)) {
            return 6;
        }
        _START_E(6);

        int res;

        if (alert.cmdid > 0) {
            _ADD_E(11, String.valueOf(alert.cmdid));
        }
        if (alert.correlator > 0) {
            _ADD_E(60, String.valueOf(alert.correlator));
        }
        if (!TextUtils.isEmpty(alert.data)) {
            _ADD_E(15, alert.data);
        }
        if (null != alert.cred) {
            res = xdsEncAddCred(alert.cred);
            if (0 != res) {
                return res;
            }
        }
        if (alert.is_noresp > 0) {
            _ADD_BE(29);
        }
        if (null != alert.itemlist) {
            res = xdsEncAddItemlist(alert.itemlist);
            if (0 != res) {
                return res;
            }
        }
        _END_E();
        return 0;
    }

    /**
     * Writes one element with tag id for each string in the list, walking node by node until the
     * first null or empty string. An empty string in the middle therefore ends the walk, and the
     * later entries are not written.
     */
    public int xdsEncAddElelist(XDSList list, int id) {
        XDSList h = list;
        if (null == h) {
            return 6;
        }
        String item = (String) XDSList.xdsListGetItemOnly(h);
        while (!TextUtils.isEmpty(item)) {
            _ADD_E(id, item);

            h = XDSList.xdsListGetNext(h);
            item = (String) XDSList.xdsListGetItemOnly(h);
        }
        return 0;
    }

    /**
     * Besides a non-negative cmdid, a status needs msgref and data. Children follow in this order:
     * cmdid, msgref, cmdref, cmd, target refs, source refs, credentials, challenge, data, items.
     */
    public int xdsEncAddStatus(XDS.XDSStatus cmd) {
        if (null == cmd || cmd.cmdid < 0 || TextUtils.isEmpty(cmd.msgref)
                || TextUtils.isEmpty(cmd.data)) {
            return 6;
        }
        _START_E(41);

        int res;

        if (cmd.cmdid > 0) {
            _ADD_E(11, String.valueOf(cmd.cmdid));
        }
        if (!TextUtils.isEmpty(cmd.msgref)) {
            _ADD_E(28, cmd.msgref);
        }
        if (!TextUtils.isEmpty(cmd.cmdref)) {
            _ADD_E(12, cmd.cmdref);
        }
        if (!TextUtils.isEmpty(cmd.cmd)) {
            _ADD_E(10, cmd.cmd);
        }
        // Target and source references can hold several strings, each written as its own element
        // 47 or 40 by xdsEncAddElelist.
        if (null != cmd.targetref) {
            xdsEncAddElelist(cmd.targetref, 47);
        }
        if (null != cmd.sourceref) {
            xdsEncAddElelist(cmd.sourceref, 40);
        }
        if (null != cmd.cred) {
            res = xdsEncAddCred(cmd.cred);
            if (0 != res) {
                return res;
            }
        }
        // A challenge is a meta wrapped in element 9, so the meta's own page switching happens
        // entirely inside that wrapper.
        if (null != cmd.chal) {
            _START_E(9);

            res = xdsEncAddMeta(cmd.chal);
            if (0 != res) {
                return res;
            }
            _END_E();
        }
        if (!TextUtils.isEmpty(cmd.data)) {
            _ADD_E(15, cmd.data);
        }
        if (null != cmd.itemlist) {
            res = xdsEncAddItemlist(cmd.itemlist);
            if (0 != res) {
                return res;
            }
        }
        _END_E();
        return 0;
    }

    /**
     * The Start methods for Add, Replace, Delete and Map write only the command's leading children
     * and leave the element open. The caller then adds the items and closes the element with the
     * matching End method.
     */
    public int xdsEncStartAdd(XDS.XDSAdd cmd) {
        if (null == cmd) {
            return 6;
        }
        _START_E(5);

        int res;

        if (cmd.cmdid > 0) {
            _ADD_E(11, String.valueOf(cmd.cmdid));
        }
        if (cmd.is_noresp > 0) {
            _ADD_BE(29);
        }
        if (null != cmd.cred) {
            res = xdsEncAddCred(cmd.cred);
            if (0 != res) {
                return res;
            }
        }
        if (null != cmd.meta) {
            res = xdsEncAddMeta(cmd.meta);
            if (0 != res) {
                return res;
            }
        }
        return 0;
    }

    public int xdsEncEndAdd() {
        _END_E();

        return 0;
    }

    public int xdsEncStartReplace(XDS.XDSReplace cmd) {
        if (null == cmd) {
            return 6;
        }
        _START_E(32);

        int res;

        if (cmd.cmdid > 0) {
            _ADD_E(11, String.valueOf(cmd.cmdid));
        }
        if (cmd.is_noresp > 0) {
            _ADD_BE(29);
        }
        if (null != cmd.cred) {
            res = xdsEncAddCred(cmd.cred);
            if (0 != res) {
                return res;
            }
        }
        if (null != cmd.meta) {
            res = xdsEncAddMeta(cmd.meta);
            if (0 != res) {
                return res;
            }
        }
        return 0;
    }

    public int xdsEncEndReplace() {
        _END_E();
        return 0;
    }

    public int xdsEncStartDelete(XDS.XDSDelete cmd) {
        if (null == cmd) {
            return 6;
        }
        _START_E(16);

        int res;

        if (cmd.cmdid > 0) {
            _ADD_E(11, String.valueOf(cmd.cmdid));
        }
        if (cmd.is_noresp > 0) {
            _ADD_BE(29);
        }
        // Delete adds two extra empty flag elements, 7 and 38, after the no-response flag when
        // their fields are positive.
        if (cmd.is_archive > 0) {
            _ADD_BE(7);
        }
        if (cmd.is_sftdel > 0) {
            _ADD_BE(38);
        }
        if (null != cmd.cred) {
            res = xdsEncAddCred(cmd.cred);
            if (0 != res) {
                return res;
            }
        }
        if (null != cmd.meta) {
            res = xdsEncAddMeta(cmd.meta);
            if (0 != res) {
                return res;
            }
        }
        return 0;
    }

    public int xdsEncEndDelete() {
        _END_E();
        return 0;
    }

    public int xdsEncStartMap(XDS.XDSMap cmd) {
        if (null == cmd) {
            return 6;
        }
        _START_E(24);

        int res;

        // Map writes cmdid even when it is 0, unlike the other commands, which need a positive
        // value.
        if (cmd.cmdid >= 0) {
            _ADD_E(11, String.valueOf(cmd.cmdid));
        }
        if (null != cmd.cred) {
            res = xdsEncAddCred(cmd.cred);
            if (0 != res) {
                return res;
            }
        }
        if (null != cmd.meta) {
            res = xdsEncAddMeta(cmd.meta);
            if (0 != res) {
                return res;
            }
        }
        if (null != cmd.target) {
            res = xdsEncAddTarget(cmd.target);
            if (0 != res) {
                return res;
            }
        }
        if (!TextUtils.isEmpty(cmd.source)) {
            res = xdsEncAddSource(cmd.source);
            if (0 != res) {
                return res;
            }
        }
        return 0;
    }

    public int xdsEncEndMap() {
        _END_E();

        return 0;
    }

    /**
     * Items are written in a local loop rather than through xdsEncAddItemlist. When an item fails,
     * the Get element is closed before the error code is returned; Put below does the same.
     */
    public int xdsEncAddGet(XDS.XDSGet get) {
        if (null == get) {
            return 6;
        }
        XDSList h = get.itemlist;
        XDS.XDSItem item;
        _START_E(19);

        int res;

        if (get.cmdid > 0) {
            _ADD_E(11, String.valueOf(get.cmdid));
        }
        if (null != get.cred) {
            res = xdsEncAddCred(get.cred);
            if (0 != res) {
                return res;
            }
        }
        if (get.is_noresp > 0) {
            _ADD_BE(29);
        }
        // lang is written on page 0 as element 21 when positive. The same number on page 1, inside
        // a meta, is a different element.
        if (get.lang > 0) {
            _ADD_E(21, String.valueOf(get.lang));
        }
        if (null != get.meta) {
            res = xdsEncAddMeta(get.meta);
            if (0 != res) {
                return res;
            }
        }

        item = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
        while (null != item) {
            res = xdsEncAddItem(item);
            if (0 != res) {
                _END_E();
                return res;
            }

            h = XDSList.xdsListGetNext(h);
            item = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
        }

        _END_E();
        return 0;
    }

    public int xdsEncAddPut(XDS.XDSPut put) {
        XDSDebug.XDS_DEBUG("xdsEncAddPut");

        if (null == put) {
            return 6;
        }
        XDSList h = put.itemlist;
        XDS.XDSItem item;
        _START_E(31);

        int res;

        if (put.cmdid > 0) {
            _ADD_E(11, String.valueOf(put.cmdid));
        }
        if (null != put.cred) {
            res = xdsEncAddCred(put.cred);
            if (0 != res) {
                return res;
            }
        }
        if (put.is_noresp > 0) {
            _ADD_BE(29);
        }
        if (put.lang > 0) {
            _ADD_E(21, String.valueOf(put.lang));
        }
        if (null != put.meta) {
            res = xdsEncAddMeta(put.meta);
            if (0 != res) {
                return res;
            }
        }

        item = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
        while (null != item) {
            res = xdsEncAddItem(item);
            if (0 != res) {
                _END_E();
                return res;
            }
            h = XDSList.xdsListGetNext(h);
            item = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
        }
        _END_E();

        return 0;
    }

    /**
     * Writes every item until the list yields null and returns the first nonzero result unchanged.
     * It writes no wrapper of its own, so the items become direct children of the calling command.
     */
    public int xdsEncAddItemlist(XDSList list) {
        XDSList h = list;
        if (null == h) {
            return 6;
        }
        XDS.XDSItem item = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
        int res;
        while (null != item) {
            res = xdsEncAddItem(item);
            if (0 != res) {
                return res;
            }
            h = XDSList.xdsListGetNext(h);
            item = (XDS.XDSItem) XDSList.xdsListGetItemOnly(h);
        }
        return 0;
    }

//	Sync_End <<<

    //	Metinf_Init_Begin >>>
    public int xdsEncAddMetinfAnchor(XDS.XDSMetinfAnchor cmd) {
        // Rejects a missing anchor or one with neither value; if only one value is set, only that
        // child is written. These tags are read on page 1, so callers must switch to it first, as
        // xdsEncAddMeta and xdsEncAddItem do.
        if (null == cmd || (TextUtils.isEmpty(cmd.last) && TextUtils.isEmpty(cmd.next))) {
            return 6;
        }
        _START_E(5);

        if (!TextUtils.isEmpty(cmd.last)) {
            _ADD_E(10, cmd.last);
        }
        if (!TextUtils.isEmpty(cmd.next)) {
            _ADD_E(15, cmd.next);
        }
        _END_E();
        return 0;
    }

    public int xdsEncAddMetinfMem(XDS.XDSMetInfMem cmd) {
        // The mem is rejected only when free and freeid are both 0 or less and shared is empty.
        // The writers below test >= 0, so a mem with free 0 and freeid 5 writes both "0" and "5",
        // while a value of -1 omits that child.
        if (null == cmd || (cmd.free <= 0 && cmd.freeid <= 0 && TextUtils.isEmpty(cmd.shared))) {
            return 6;
        }
        _START_E(13);

        if (cmd.free >= 0) {
            _ADD_E(9, String.valueOf(cmd.free));
        }
        if (cmd.freeid >= 0) {
            _ADD_E(8, String.valueOf(cmd.freeid));
        }
        if (!TextUtils.isEmpty(cmd.shared)) {
            _ADD_E(17, cmd.shared);
        }
        _END_E();
        return 0;
    }

    /**
     * Writes a single text element with no wrapper. Like the other meta children, it belongs on
     * page 1.
     */
    public int xdsEncAddMetinfEmi(String emi) {
        if (TextUtils.isEmpty(emi)) {
            return 6;
        }
        _ADD_E(6, emi);
        return 0;
    }
    //	<<< Metinf_Init_End

    //	Results_Begin >>>

    public int xdsEncAddResults(XDS.XDSResults results) {
        // In Results, the refs are single strings written after the meta, whereas Status writes
        // them as lists before the credentials.
        if (null == results) {
            return 6;
        }
        _START_E(34);

        int res;

        if (results.cmdid > 0) {
            _ADD_E(11, String.valueOf(results.cmdid));
        }
        if (!TextUtils.isEmpty(results.msgref)) {
            _ADD_E(28, results.msgref);
        }
        if (!TextUtils.isEmpty(results.cmdref)) {
            _ADD_E(12, results.cmdref);
        }
        if (null != results.meta) {
            res = xdsEncAddMeta(results.meta);
            if (0 != res) {
                return res;
            }
        }
        if (!TextUtils.isEmpty(results.targetref)) {
            _ADD_E(47, results.targetref);
        }
        if (!TextUtils.isEmpty(results.sourceref)) {
            _ADD_E(40, results.sourceref);
        }
        if (null != results.itemlist) {
            XDSDebug.XDS_DEBUG("results.itemlist:");
            res = xdsEncAddItemlist(results.itemlist);
            if (0 != res) {
                return res;
            }
        }
        _END_E();
        return 0;
    }

    //	<<< Results_End
    public String xdsEncPcdataGetString(XDS.XDSPcdata pcdata) {
        // Only type 0 data has a text form; other types give null, which is why xdsEncAddItem
        // calls this only in its type 0 branch.
        if (null != pcdata && pcdata.type == 0) {
            return String.valueOf(pcdata.data);
        } else {
            return null;
        }
    }

    /**
     * Builds a standalone DevInf WBXML document with a fresh encoder and buffer, independent of
     * any message being encoded. It returns the filled buffer only when every step succeeds, and
     * null when devinf is null or any step fails.
     */
    public static XDSByteBuffer xdsEncDevinf2Opaque(XDSDeviceInfo devinf) {
        XDSEncoder xdsenc;
        XDSByteBuffer opq = null;
        XDSByteBuffer save_out = new XDSByteBuffer();
        boolean res;
        if (null == devinf) {
            XDSDebug.XDS_DEBUG("xdsEncDevinf2Opaque devinf null");
            return opq;
        }

        xdsenc = new XDSEncoder();
        xdsenc.xdsEncInit(save_out);

        // StartDocument
        if (XDSAgentAdapter.xdsGetDSVersion() == 0) {
            // Version 0 from the adapter selects the 1.1 identifier and any other value selects
            // 1.2. The identifier text is passed as the string table, with its character count as
            // the size. The same version test later chooses between the 1.1 and 1.2 datastore and
            // CTCap layouts.
            res = xdsenc.xdsWbxEncodeStartDocument(0, 106, "-//SYNCML//DTD DevInf 1.1//EN",
                    "-//SYNCML//DTD DevInf 1.1//EN".length());
        } else {
            res = xdsenc.xdsWbxEncodeStartDocument(0, 106, "-//SYNCML//DTD DevInf 1.2//EN",
                    "-//SYNCML//DTD DevInf 1.2//EN".length());
        }
        if (!res) {
            XDSDebug.XDS_DEBUG("xdsEncDevinf2Opaque return null");
            return opq;
        }

        // DevInf
        res = xdsenc.xdsWbxEncodeStartElement(10, true);
        if (!res) {
            return opq;
        }

        // Device fields follow in a fixed order, each written as open, text and close chained with
        // &&. The first failing step stops the chain, and the method returns null.
        if (!TextUtils.isEmpty(devinf.verDTD)) {
            res = xdsenc.xdsWbxEncodeStartElement(37, true)
                    && xdsenc.xdsWbxEncodeAddContent(devinf.verDTD) && xdsenc
                    .xdsWbxEncodeEndElement();
            if (!res) {
                return opq;
            }
        }

        if (!TextUtils.isEmpty(devinf.man)) {
            res = xdsenc.xdsWbxEncodeStartElement(17, true)
                    && xdsenc.xdsWbxEncodeAddContent(devinf.man) && xdsenc.xdsWbxEncodeEndElement();
            if (!res) {
                return opq;
            }
        }

        if (!TextUtils.isEmpty(devinf.mod)) {
            res = xdsenc.xdsWbxEncodeStartElement(21, true)
                    && xdsenc.xdsWbxEncodeAddContent(devinf.mod) && xdsenc.xdsWbxEncodeEndElement();
            if (!res) {
                return opq;
            }
        }

        if (!TextUtils.isEmpty(devinf.oem)) {
            res = xdsenc.xdsWbxEncodeStartElement(22, true)
                    && xdsenc.xdsWbxEncodeAddContent(devinf.oem) && xdsenc.xdsWbxEncodeEndElement();
            if (!res) {
                return opq;
            }
        }

        if (!TextUtils.isEmpty(devinf.fwv)) {
            res = xdsenc.xdsWbxEncodeStartElement(15, true)
                    && xdsenc.xdsWbxEncodeAddContent(devinf.fwv) && xdsenc.xdsWbxEncodeEndElement();
            if (!res) {
                return opq;
            }
        }

        if (!TextUtils.isEmpty(devinf.swv)) {
            res = xdsenc.xdsWbxEncodeStartElement(30, true)
                    && xdsenc.xdsWbxEncodeAddContent(devinf.swv) && xdsenc.xdsWbxEncodeEndElement();
            if (!res) {
                return opq;
            }
        }

        if (!TextUtils.isEmpty(devinf.hwv)) {
            res = xdsenc.xdsWbxEncodeStartElement(16, true)
                    && xdsenc.xdsWbxEncodeAddContent(devinf.hwv) && xdsenc.xdsWbxEncodeEndElement();
            if (!res) {
                return opq;
            }
        }

        if (!TextUtils.isEmpty(devinf.devid)) {
            res = xdsenc.xdsWbxEncodeStartElement(9, true)
                    && xdsenc.xdsWbxEncodeAddContent(devinf.devid) && xdsenc.xdsWbxEncodeEndElement();
            if (!res) {
                return opq;
            }
        }

        if (!TextUtils.isEmpty(devinf.devtyp)) {
            res = xdsenc.xdsWbxEncodeStartElement(11, true)
                    && xdsenc.xdsWbxEncodeAddContent(devinf.devtyp) && xdsenc.xdsWbxEncodeEndElement();
            if (!res) {
                return opq;
            }
        }

        // These three capabilities are empty flag elements opened with false and never closed. utc
        // is written for any nonzero value.
        if (devinf.supportnumberofchange) {
            res = xdsenc.xdsWbxEncodeStartElement(41, false);
            if (!res) {
                return opq;
            }
        }

        if (devinf.supportlargeobj) {
            res = xdsenc.xdsWbxEncodeStartElement(42, false);
            if (!res) {
                return opq;
            }
        }
        if (devinf.utc != 0) {
            res = xdsenc.xdsWbxEncodeStartElement(40, false);
            if (!res) {
                return opq;
            }
        }
        // datastore
        for (int i = 0; i < 1; i++) {
            // Only datastore index 0 is written. In the 1.2 layout, the loop breaks before writing
            // when the active profile index is not 0, leaving res true. The document is then
            // completed without a datastore and therefore without any CTCap.
            if (XDSAgentAdapter.xdsGetDSVersion() == 0) {
                res = xdsEncAddDevinfDatastoreV11(xdsenc, devinf.datastore[i]);
            } else {
                if (i == 0 && XDB.xdbGetActivedProfileIndex() != 0) {
                    break;
                }
                res = xdsEncAddDevinfDatastoreV12(xdsenc, devinf.datastore[i],
                        devinf.ctcap[i]);
            }
            if (!res) {
                return opq;
            }
        }

        // ctcap
        if (XDSAgentAdapter.xdsGetDSVersion() == 0) {
            // In the 1.1 layout, all CTCaps follow the datastores as one element written by
            // xdsEncAddDevinfCtcapV11. In the 1.2 layout, they were already written inside the
            // datastore.
            res = xdsEncAddDevinfCtcapV11(xdsenc, devinf.ctcap);
            if (!res) {
                return opq;
            }
        }

        res = xdsenc.xdsWbxEncodeEndElement();
        if (!res) {
            return opq;
        }

        res = xdsenc.xdsWbxEncodeEndDocument();
        if (!res) {
            return opq;
        }

        // save_out is returned only here, after both the root element and the document have been
        // closed.
        opq = save_out;
        return opq;
    }

    /**
     * The four Rx/Tx writers share one shape and differ only in the wrapper tag: 26, 25, 34 or 33.
     * A null type is an error, an empty content type means there is nothing to write but still
     * succeeds, and otherwise the type and its version go inside the wrapper.
     */
    public static boolean xdsEncAddDevinfDatastoreRxPref(XDSEncoder xdsenc,
                                                         XDSDeviceInfo.XDSMimeType data) {
        if (null == data) {
            return false;
        }

        // Returning true here lets an unused slot be skipped without aborting the enclosing
        // datastore.
        if (TextUtils.isEmpty(data.ctType)) {
            return true;
        }

        xdsenc._START_E(26);
        if (!TextUtils.isEmpty(data.ctType)) {
            xdsenc._ADD_E(6, data.ctType);
        }
        if (!TextUtils.isEmpty(data.verCT)) {
            xdsenc._ADD_E(36, data.verCT);
        }
        xdsenc._END_E();

        return true;
    }

    public static boolean xdsEncAddDevinfDatastoreRx(XDSEncoder xdsenc,
                                                     XDSDeviceInfo.XDSMimeType data) {
        if (null == data) {
            return false;
        }

        if (TextUtils.isEmpty(data.ctType)) {
            return true;
        }

        xdsenc._START_E(25);
        if (!TextUtils.isEmpty(data.ctType)) {
            xdsenc._ADD_E(6, data.ctType);
        }
        if (!TextUtils.isEmpty(data.verCT)) {
            xdsenc._ADD_E(36, data.verCT);
        }
        xdsenc._END_E();

        return true;
    }

    public static boolean xdsEncAddDevinfDatastoreTxPref(XDSEncoder xdsenc,
                                                         XDSDeviceInfo.XDSMimeType data) {
        if (null == data) {
            return false;
        }

        if (TextUtils.isEmpty(data.ctType)) {
            return true;
        }

        xdsenc._START_E(34);
        if (!TextUtils.isEmpty(data.ctType)) {
            xdsenc._ADD_E(6, data.ctType);
        }
        if (!TextUtils.isEmpty(data.verCT)) {
            xdsenc._ADD_E(36, data.verCT);
        }
        xdsenc._END_E();

        return true;
    }

    public static boolean xdsEncAddDevinfDatastoreTx(XDSEncoder xdsenc,
                                                     XDSDeviceInfo.XDSMimeType data) {
        if (null == data) {
            return false;
        }

        if (TextUtils.isEmpty(data.ctType)) {
            return true;
        }

        xdsenc._START_E(33);
        if (!TextUtils.isEmpty(data.ctType)) {
            xdsenc._ADD_E(6, data.ctType);
        }
        if (!TextUtils.isEmpty(data.verCT)) {
            xdsenc._ADD_E(36, data.verCT);
        }
        xdsenc._END_E();

        return true;
    }

    public static boolean xdsEncAddDevinfDatastoreSyncCap(XDSEncoder xdsenc,
                                                          int[] synctype) {
        if (null == synctype) {
            return false;
        }

        String buf = "";

        xdsenc._START_E(31);

        // Reads exactly 8 entries, so the array must hold at least 8, and writes each positive
        // entry as its number. For example, {1, 2, 0, 0, 0, 0, 0, 7} gives three children: "1",
        // "2" and "7". The wrapper 31 is written even when every entry is 0.
        for (int i = 0; i < 8; i++) {
            if (synctype[i] > 0) {
                buf = String.valueOf(synctype[i]);
                xdsenc._ADD_E(32, buf);
            }
        }
        xdsenc._END_E();

        return true;
    }

    /**
     * Writes one datastore: source ref, display name, max GUID size, the four Rx/Tx entries and
     * the sync capabilities, returning false at the first failing part. maxGuidSize is always
     * written, so 0 becomes "0".
     */
    public static boolean xdsEncAddDevinfDatastoreV11(XDSEncoder encoder,
                                                      XDSDeviceInfo.XDSDataStore ds) {
        boolean res;
        if (null == ds) {
            return false;
        }

        /* datastore */
        encoder._START_E(7);
        if (!TextUtils.isEmpty(ds.sourceRef)) {
            encoder._ADD_E(29, ds.sourceRef);
        }

        if (!TextUtils.isEmpty(ds.displayName)) {
            encoder._ADD_E(12, ds.displayName);
        }
        encoder._ADD_E(18, String.valueOf(ds.maxGuidSize));
        /* datastore/RxPref */
        res = xdsEncAddDevinfDatastoreRxPref(encoder, ds.rxPref);
        if (!res) {
            return res;
        }
        /* datastore/Rx */
        res = xdsEncAddDevinfDatastoreRx(encoder, ds.rx);
        if (!res) {
            return res;
        }
        /* datastore/TxPref */
        res = xdsEncAddDevinfDatastoreTxPref(encoder, ds.txPref);
        if (!res) {
            return res;
        }
        /* datastore/Tx */
        res = xdsEncAddDevinfDatastoreTx(encoder, ds.tx);
        if (!res) {
            return res;
        }
        /* datastore/SyncCap */
        res = xdsEncAddDevinfDatastoreSyncCap(encoder, ds.syncType);
        if (!res) {
            return res;
        }
        encoder._END_E();
        return true;
    }

    /**
     * Writes the same parts as the 1.1 datastore, followed by the CTCap written numberOfctcap
     * times inside it. Every repetition passes the same ctcap object, so a count of 2 writes that
     * CTCap twice and 0 writes none.
     */
    public static boolean xdsEncAddDevinfDatastoreV12(XDSEncoder encoder,
                                                      XDSDeviceInfo.XDSDataStore ds, XDSDeviceInfo.XDSCtCap ctcap) {
        boolean res;
        if (null == ds) {
            return false;
        }

        /* datastore */
        encoder._START_E(7);
        if (!TextUtils.isEmpty(ds.sourceRef)) {
            encoder._ADD_E(29, ds.sourceRef);
        }

        if (!TextUtils.isEmpty(ds.displayName)) {
            encoder._ADD_E(12, ds.displayName);
        }
        encoder._ADD_E(18, String.valueOf(ds.maxGuidSize));
        /* datastore/RxPref */
        res = xdsEncAddDevinfDatastoreRxPref(encoder, ds.rxPref);
        if (!res) {
            return res;
        }
        /* datastore/Rx */
        res = xdsEncAddDevinfDatastoreRx(encoder, ds.rx);
        if (!res) {
            return res;
        }
        /* datastore/TxPref */
        res = xdsEncAddDevinfDatastoreTxPref(encoder, ds.txPref);
        if (!res) {
            return res;
        }
        /* datastore/Tx */
        res = xdsEncAddDevinfDatastoreTx(encoder, ds.tx);
        if (!res) {
            return res;
        }
        /* datastore/SyncCap */
        res = xdsEncAddDevinfDatastoreSyncCap(encoder, ds.syncType);
        if (!res) {
            return res;
        }

        /* datastore/CTCAP */
        for (int i = 0; i < ds.numberOfctcap; i++) {
            res = xdsEncAddDevinfCtcapV12(encoder, ctcap);
            if (!res) {
                return res;
            }
        }
        encoder._END_E();
        return true;
    }

    /**
     * Writes all CTCaps into a single element 5. For each entry with a content type, it writes the
     * type and then its values, choosing each value's tag from its type code 0 to 4 (tags 24, 35,
     * 23, 8, 28). An entry with an empty type is skipped along with its values, and unknown codes
     * are logged and dropped.
     */
    public static boolean xdsEncAddDevinfCtcapV11(XDSEncoder encoder,
                                                  XDSDeviceInfo.XDSCtCap[] ctcap) {
        int i, j;
        int len;

        if (null == ctcap) {
            return false;
        }

        encoder._START_E(5);

        for (i = 0; i < ctcap.length; i++) {
            if (!TextUtils.isEmpty(ctcap[i].ctType)) {
                encoder._ADD_E(6, ctcap[i].ctType);
                // ctValueSize bounds both the value and type arrays, so it must not exceed either
                // array's length.
                len = ctcap[i].ctValueSize;
                for (j = 0; j < len; j++) {
                    if (!TextUtils.isEmpty(ctcap[i].value[j])
                            && null != ctcap[i].value[j]) {
                        switch (ctcap[i].type[j]) {
                            case 0: {
                                encoder._ADD_E(24,
                                        ctcap[i].value[j]);
                            }
                            break;
                            case 1: {
                                encoder._ADD_E(35,
                                        ctcap[i].value[j]);
                            }
                            break;
                            case 2: {
                                encoder._ADD_E(23,
                                        ctcap[i].value[j]);
                            }
                            break;
                            case 3: {
                                encoder._ADD_E(8,
                                        ctcap[i].value[j]);
                            }
                            break;
                            case 4: {
                                encoder._ADD_E(28,
                                        ctcap[i].value[j]);
                            }
                            break;
                            default: {
                                XDSDebug.XDS_DEBUG("not support type");
                            }
                        }
                    }
                }
            }
        }
        encoder._END_E();
        return true;
    }

    /**
     * Writes one element 5 per call, holding the content type and version first and then the
     * values mapped by type code. Codes 0 to 4 use the same tags as the 1.1 writer, 9 and 11 add
     * tags 45 and 12, and 10 adds an empty flag element 46.
     */
    public static boolean xdsEncAddDevinfCtcapV12(XDSEncoder encoder,
                                                  XDSDeviceInfo.XDSCtCap ctcap) {
        int i;

        encoder._START_E(5);

        if (!TextUtils.isEmpty(ctcap.ctType)) {
            encoder._ADD_E(6, ctcap.ctType);
        }

        if (!TextUtils.isEmpty(ctcap.verCT)) {
            encoder._ADD_E(36, ctcap.verCT);
        }

        int len = ctcap.ctValueSize;
        for (i = 0; i < len; i++) {
            // Empty values are skipped before the switch, so even the structural codes 5 to 8 and
            // the flag code 10 need a non-empty value to take effect.
            if (TextUtils.isEmpty(ctcap.value[i])) {
                continue;
            }
            switch (ctcap.type[i]) {
                case 0: {
                    encoder._ADD_E(24,
                            ctcap.value[i]);
                }
                break;
                case 1: {
                    encoder._ADD_E(35,
                            ctcap.value[i]);
                }
                break;
                case 2: {
                    encoder._ADD_E(23,
                            ctcap.value[i]);
                }
                break;
                case 3: {
                    encoder._ADD_E(8,
                            ctcap.value[i]);
                }
                break;
                case 4: {
                    encoder._ADD_E(28,
                            ctcap.value[i]);
                }
                break;
                // 5..8 open and close nested elements
                case 5: {
                    // Codes 5 and 7 open elements 43 and 44, and codes 6 and 8 each close the most
                    // recently opened element, so the type array must balance them. For example,
                    // types {0, 5, 1, 6} with values {"a", "x", "b", "y"} write 24 "a" and then 35
                    // "b" inside 43. An unbalanced open would be closed by the final _END_E
                    // instead of the CTCap.
                    encoder._START_E(43);
                }
                break;
                case 6: {
                    encoder._END_E();
                }
                break;
                case 7: {
                    encoder._START_E(44);
                }
                break;
                case 8: {
                    encoder._END_E();
                }
                break;
                case 9: {
                    encoder._ADD_E(45,
                            ctcap.value[i]);
                }
                break;
                case 10: {
                    encoder._ADD_BE(46);
                }
                break;
                case 11: {
                    encoder._ADD_E(12,
                            ctcap.value[i]);
                }
                break;

                default: {
                    XDSDebug.XDS_DEBUG("not support type");
                }
            }
        }
        encoder._END_E();
        return true;
    }

    /**
     * Returns the length of m_out, the output buffer held in the inherited encoder state of the
     * given encoder.
     */
    public static int xdsEncGetBufferSize(XDSEncoder encoder) {
        return encoder.m_out.length();
    }

}
