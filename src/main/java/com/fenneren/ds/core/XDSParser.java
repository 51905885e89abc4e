/*
 * Decodes a WBXML-encoded SyncML message, and separately a DevInf block, into XDS objects by
 * recursive descent over a byte cursor inherited from XDSWbxDecoder. xdsParse is the entry point:
 * it binds the decoder to a buffer, reads the document header, then descends through SyncML,
 * SyncHdr and SyncBody, handing each command element to a new object of the matching XDS class
 * along with this parser. Every helper peeks with xdsParseCurrentElement and consumes tags with
 * xdsParseCheckElement, so all of them share and advance the one stream position in m_in. The
 * static xdsDataStDelete methods clear the fields of partly built objects on failure paths. Call
 * xdsParseInit before xdsParse so that _userdata, passed to the end-of-message callback, belongs
 * to the current message.
 */
package com.fenneren.ds.core;

import com.fenneren.ds.agent.XDSDebug;
import com.fenneren.ds.agent.XDSHandleCmd;

import java.io.IOException;

/*
 * WBXML parser for SyncML messages. Element ids are the WBXML tag tokens
 * (SyncML code page for messages, DevInf code page for device info).
 * Parse results: 0 = ok, 2 = unknown element, 4 = unexpected end of data.
 */
public class XDSParser extends XDSWbxDecoder {

	public int _version;
	public int _puid;

	public int _charset;
	public String _stringtable;

	/**
	 * Current code page: reset to 0 by xdsInit and updated by each SWITCH_PAGE met directly inside
	 * SyncBody. SWITCH_PAGE tokens met at SyncML level or while skipping are consumed without
	 * updating it.
	 */
	public int _codePage;

	/**
	 * Opaque value set by xdsParseInit and passed unchanged to m_cb.xdsHdlCmdEndSyncml when
	 * SyncBody closes.
	 */
	public Object _userdata;
	/**
	 * Receives the end-of-message callback. It is set only by the constructor, so xdsInit leaves
	 * it in place across messages.
	 */
	public XDSHandleCmd m_cb;

	/**
	 * Resets per-message state to zero and null; m_cb is not touched, so the callback survives
	 * re-initialisation.
	 */
	public void xdsInit() {
		_version = 0;
		_puid = 0;
		_charset = 0;
		_stringtable = null;
		_codePage = 0;
		_userdata = null;
	}

	public XDSParser(XDSHandleCmd callback) {

		xdsInit();

		m_cb = callback;

	}

	/**
	 * Prepares for a new message by resetting state and storing the value later handed to the
	 * end-of-message callback. xdsParse itself does not reset _userdata, so this has to run first.
	 */
	public void xdsParseInit(Object userdata) {
		xdsInit();
		_codePage = 0;
		_userdata = userdata;
	}

	/**
	 * Returns 0 when the whole SyncML element parses, 2 when the first token is not SyncML or when
	 * any exception escapes the descent, and otherwise the status from xdsParseSyncml (e.g. 4 for
	 * end of data).
	 */
	public int xdsParse(XDSByteBuffer wbuf) {
		int result;
		int id = -1;

		xdsWbxDecInit(wbuf);

		xdsWbxDecParseStartdoc(this);

		try {
			// Only peeks; xdsParseSyncml consumes the tag itself through xdsParseCheckElement. If
			// the peek throws, id stays -1 and the result is 2.
			id = xdsParseCurrentElement();

		} catch (IOException e) {
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}
		// 45: SyncML
		if (id != 45) {
			XDSDebug.XDS_DEBUG("not WBXML_TAG_SYNCML");
			result = 2;
		} else {

			try {
				result = xdsParseSyncml();

			} catch (Exception e) {
				XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
				result = 2;
			}

		}
		return result;
	}

	/**
	 * Consumes the SyncML tag, then loops over its children until the peeked token is END; that
	 * closing END is left unconsumed. Children are handled in whatever order they arrive, and the
	 * first nonzero status from a child ends the loop and is returned.
	 */
	public int xdsParseSyncml() {
		int res = xdsParseCheckElement(45); // SyncML
		if (res == 0) {
			int id = -1;

			do {
				try {
					id = xdsParseCurrentElement();
				} catch (IOException e) {
					XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
					res = 4;
					break;
				}
				if (id == 1) { // END
					res = 0;
					break;
				}
				switch (id) {
				// Consumes the SWITCH_PAGE token and its page byte without recording the page,
				// unlike the SyncBody loop.
				case 0: { // SWITCH_PAGE

					xdsParseReadElement();

					xdsParseReadElement();
					break;
				}
				case 43: { // SyncBody
					res = xdsParseSyncbody();
					break;
				}
				case 44: { // SyncHdr
					// A fresh header object parses itself from the shared cursor, given this
					// parser.
					XDS.XDSSyncHeader header = new XDS.XDSSyncHeader();
					res = header.xdsParseSyncheader(this);
					break;
				}
				default:
					res = 2;
					XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT="+id);
					break;
				}
			} while (res == 0);

		} else {
			XDSDebug.XDS_DEBUG("not XDS_PARSING_OK");
		}
		return res;
	}

	/**
	 * Consumes one token and returns its id with the top two bits masked off, e.g. 0x6B gives 43.
	 * When bit 0x80 is set, the following bytes up to and including the next END byte are consumed
	 * too, and 4 is returned if a read yields -1. If the read throws, -1 is returned, which no
	 * element id matches.
	 */
	public int xdsParseReadElement() {
		int tmp;
		int id = -1;
		try {
			tmp = xdsWbxDecReadBufferByte();
			id = tmp & 0x3f & 0x7f;

			// tag with attributes: skip them up to the closing END token
			if ((tmp & 0x80) > 0) {
				do {
					tmp = xdsWbxDecReadBufferByte();
					if (tmp == -1) {
						return 4;
					}
				} while (tmp != 1);

			}
		} catch (IOException e) {
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}
		return id;
	}

	/**
	 * Consumes SyncBody, then dispatches each command child to a new XDS command object until the
	 * peeked token is END. On END it consumes the tag and reports the Final state to m_cb along
	 * with _userdata; the callback runs only on that path, never after a failing child.
	 */
	public int xdsParseSyncbody() {
		int id = -1;
		int res;
		// 0 when no Final element was seen, 1 after a well-formed Final, -1 after a malformed one;
		// a later Final overwrites an earlier value.
		int nFinal = 0;
		res = xdsParseCheckElement(43); // SyncBody
		if (res == 0) {
			do {
				try {
					id = xdsParseCurrentElement();
				} catch (IOException e) {
					XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
					res = 4;
					break;
				}
				if (id == 1) { // END
					xdsParseReadElement();
					m_cb.xdsHdlCmdEndSyncml(_userdata, nFinal);
					res = 0;
					break;
				}
				switch (id) {
				case 0: { // SWITCH_PAGE

					// The first read consumes the SWITCH_PAGE token and the second the page index,
					// which xdsParseReadElement masks before it becomes the current code page.
					xdsParseReadElement();

					id = xdsParseReadElement();

					_codePage = id;
					break;
				}
				case 5: { // Add
					XDS.XDSAdd add = new XDS.XDSAdd();
					res = add.xdsParseAdd(this);
					break;
				}
				case 6: { // Alert
					XDS.XDSAlert alert = new XDS.XDSAlert();
					res = alert.xdsParseAlert(this);
					break;
				}
				case 8: { // Atomic
					XDS.XDSAtomic atomic = new XDS.XDSAtomic();
					res = atomic.xdsParseAtomic(this);
					break;
				}

				case 13: { // Copy
					XDS.XDSCopy copy = new XDS.XDSCopy();
					res = copy.xdsParseCopy(this);
					break;
				}

				case 16: { // Delete
					XDS.XDSDelete delete = new XDS.XDSDelete();
					res = delete.xdsParseDelete(this);
					break;
				}
				case 17: { // Exec
					XDS.XDSExec exec = new XDS.XDSExec();
					res = exec.xdsParseExec(this);
					break;
				}
				case 18: { // Final
					// The parse status is not touched here, so a malformed Final only shows up as
					// nFinal -1 while parsing continues.
					nFinal = xdsParseBlankElement(id);
					break;
				}
				case 19: { // Get
					XDS.XDSGet get = new XDS.XDSGet();
					res = get.xdsParseGet(this);
					break;
				}
				case 24: { // Map
					XDS.XDSMap map = new XDS.XDSMap();
					res = map.xdsParseMap(this);
					break;
				}
				case 31: { // Put
					XDS.XDSPut put = new XDS.XDSPut();
					res = put.xdsParsePut(this);
					break;
				}
				case 32: { // Replace
					XDS.XDSReplace replace = new XDS.XDSReplace();
					res = replace.xdsParseReplace(this);
					break;
				}
				case 34: { // Results
					XDS.XDSResults results = new XDS.XDSResults();
					res = results.xdsParseResults(this);
					break;
				}
				case 36: { // Sequence
					XDS.XDSSequence sequence = new XDS.XDSSequence();
					res = sequence.xdsParseSequence(this);
					break;
				}
				case 41: { // Status
					XDS.XDSStatus status = new XDS.XDSStatus();
					res = status.xdsParseStatus(this);
					break;
				}
				case 42: { // Sync
					XDS.XDSSync sync = new XDS.XDSSync();
					res = sync.xdsParseSync(this);
					break;
				}
				default: {
					XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT="+id);
					res = 2;
					break;
				}
				}

			} while (res == 0);
		}
		return res;
	}

	/**
	 * Collects a run of consecutive Item elements, appending to Item in place or starting a new
	 * list when it is null. The run ends at the first non-Item token. If an item fails to parse
	 * the method returns null, while nodes already appended to a non-null Item stay in that list.
	 */
	public XDSList xdsParseItemlist(XDSList Item) {
		int id = 0;
		XDS.XDSItem item = null;
		XDSList ret = null;
		boolean bfail = false;

		while (true) {

			// A new XDSItem is built on each pass; the one made on the final, non-Item pass is
			// dropped.
			item = new XDS.XDSItem();
			try {
				id = xdsParseCurrentElement();

			} catch (IOException e) {
				XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());

			}

			if (id == 20) { // Item
				int res = item.xdsParseItem(this);
				if (res == 0) {
					if (Item == null) {

						Item = new XDSList(item);

						item = null;
					} else {

						Item.xdsListAppend(item);
						item = null;
					}
				} else {
					bfail = true;
					break;
				}
			} else {
				break;
			}
		}
		if (bfail) {
			ret = null;
		} else {
			ret = Item;
		}
		return ret;
	}

	/**
	 * Same run collection for MapItem, except that a failing MapItem just stops the run: the items
	 * gathered so far are returned instead of null.
	 */
	public XDSList xdsParseMapitemlist(XDSList MapItem) {
		int id = -1;
		XDS.XDSMapITEM item;
		XDSList ret = null;

		for (;;) {

			item = new XDS.XDSMapITEM();
			try {
				id = xdsParseCurrentElement();
			} catch (IOException e) {
				XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
			}

			if (id == 25) { // MapItem

				if (item.xdsParseMapitem(this) == 0) {
					if (MapItem == null) {

						MapItem = new XDSList(item);

						item = null;
					} else {
						MapItem.xdsListAppend(item);

						item = null;
					}
				} else {
					break;
				}
			} else {

				break;
			}
		}
		ret = MapItem;
		return ret;
	}

	/**
	 * Consumes Target, fills LocName and LocURI, skips Filter and any unknown child with
	 * xdsParseSkipElement, and returns the target only after consuming its END. Returns null when
	 * the opening tag doesn't match or a peek hits end of data.
	 */
	public XDS.XDSTarget xdsParseTarget() {
		int id = -1;
		XDS.XDSTarget temTarget = null;
		XDS.XDSTarget target;
		XDS.XDSTarget ret = null;
		if (xdsParseCheckElement(46) == 0) { // Target
			target = new XDS.XDSTarget();
			for (;;) {
				try {
					id = xdsParseCurrentElement();
				} catch (IOException e) {
					XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
					break;
				}

				if (id == 1) { // END
					// Consumes END. Since the peek already saw END, the mismatch branch can only
					// be reached through an unexpected read; it clears the target and returns
					// null.
					if (xdsParseCheckElement(1) != 0) {
						temTarget = null;
						xdsDataStDeleteTarget(target);
						ret = temTarget;
					} else {
						ret = target;
						temTarget = target;
						target = null;
					}
					break;
				}

				switch (id) {
				case 22: // LocName
					target.pLocName = xdsParseElement(22);
					break;
				case 23: // LocURI
					target.pLocURI = xdsParseElement(23);
					break;
				case 54: // Filter is skipped, not parsed
					xdsParseSkipElement(id);
					break;
				default: {
					XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT="+id);
					xdsParseSkipElement(id);
					break;
				}
				}

			}
		} else {
			ret = null;
		}
		return ret;
	}

	/**
	 * Returns only the LocURI text; an optional LocName after it is skipped, not kept. Returns
	 * null when the Source or closing END tag doesn't match, or when LocURI could not be read.
	 */
	public String xdsParseSource() {
		String locuri = null;
		String ret = null;
		int id = -1;
		int res = xdsParseCheckElement(39); // Source
		if (res == 0) {

			locuri = xdsParseElement(23); // LocURI

			try {
				// If this peek throws, id stays -1, LocName is not looked for and the END check
				// decides the result.
				id = xdsParseCurrentElement();

			} catch (IOException e) {
				XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
			}
			if (id == 22) { // LocName
				xdsParseSkipElement(id);
			}
			if ((res = xdsParseCheckElement(1)) == 0) {

				ret = locuri;

			}
		}
		return ret;
	}

	/**
	 * Same shape as xdsParseTarget for TargetParent, with LocURI as the only child kept.
	 */
	public XDS.XDSTargetParent xdsParseTargetparent() {
		int id = -1;
		XDS.XDSTargetParent temTargetParent = null;
		XDS.XDSTargetParent target;
		XDS.XDSTargetParent ret = null;
		if (xdsParseCheckElement(58) == 0) { // TargetParent
			target = new XDS.XDSTargetParent();
			for (;;) {
				try {
					id = xdsParseCurrentElement();
				} catch (IOException e) {
					XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
					break;
				}

				if (id == 1) { // END
					if (xdsParseCheckElement(1) != 0) {
						temTargetParent = null;
						xdsDataStDeleteTargetparent(target);
						ret = temTargetParent;
					} else {
						ret = target;
						temTargetParent = target;
						target = null;
					}
					break;
				}

				switch (id) {
				case 23: // LocURI
					target.pLocURI = xdsParseElement(23);
					break;
				default: {
					XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT="+id);
					break;
				}
				}

			}
		} else {
			ret = null;
		}
		return ret;
	}

	/**
	 * Same shape as xdsParseTargetparent, for SourceParent.
	 */
	public XDS.XDSSourceParent xdsParseSourceparent() {
		int id = -1;
		XDS.XDSSourceParent temSourceParent = null;
		XDS.XDSSourceParent target;
		XDS.XDSSourceParent ret = null;
		if (xdsParseCheckElement(57) == 0) { // SourceParent
			target = new XDS.XDSSourceParent();
			for (;;) {
				try {
					id = xdsParseCurrentElement();
				} catch (IOException e) {
					XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
					break;
				}

				if (id == 1) { // END
					if (xdsParseCheckElement(1) != 0) {
						temSourceParent = null;
						xdsDataStDeleteSourceParent(target);
						ret = temSourceParent;
					} else {
						ret = target;
						temSourceParent = target;
						target = null;
					}
					break;
				}

				switch (id) {
				case 23: // LocURI
					target.pLocURI = xdsParseElement(23);
					break;
				default: {
					XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT="+id);
					break;
				}
				}
			}
		} else {
			ret = null;
		}
		return ret;
	}

	/**
	 * Consumes one raw token byte and returns the string it introduces: 3 reads an inline string,
	 * 131 a string-table reference, and 195 is passed, token included, to the decoder's extension
	 * reader. Any other byte yields null. Null is also returned when a read throws.
	 */
	public String xdsParseContent() {
		String content = null;
		String ret = null;
		int tmp;

		try {
			tmp = xdsWbxDecReadBufferByte();
			if (tmp == 3) { // STR_I
				content = xdsWbxDecParseStr_i();
				ret = content;
			} else if (tmp == 131) { // STR_T
				content = xdsWbxDecParseStr_t();
				ret = content;
			} else if (tmp == 195) { // EXT_I_0
				content = xdsWbxDecParseExtension(tmp);
				ret = content;
			} else {
				// pos is taken after the token byte was read, so restoring it rolls back the trial
				// skip and leaves only that one byte consumed.
				int pos = m_in.position();
				int res = xdsParseSkipElement(tmp);

				m_in.setPosition(pos);
				if (res == 0) {

					content = null;
					ret = content;
				} else {

					ret = content;
				}
			}
		} catch (IOException e) {
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}

		return ret;

	}

	/**
	 * Gathers the text of a run of consecutive elements with id eleid into a string list; e.g.
	 * three adjacent XVal children give a three-node list. A different token ends the run and
	 * returns the list, or null if nothing matched. If the peek throws, null is returned even when
	 * strings were collected.
	 */
	public XDSList xdsParseElelist(int eleid) {
		int id = -1;
		XDSList ret = null;
		String elename;

		XDSList el = null;
		for (;;) {
			try {
				id = xdsParseCurrentElement();
			} catch (IOException e) {
				XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
				break;
			}

			if (id == eleid) {
				elename = xdsParseElement(eleid);
				if (el == null) {
					el = new XDSList(elename);

					elename = null;
				} else {
					el.xdsListAppend(elename);

					elename = null;
				}
			} else {

				ret = el;
				break;
			}
		}
		return ret;
	}

	/**
	 * Consumes Chal, hands its Meta content to XDSMeta.xdsParseMeta and requires END afterwards;
	 * any mismatch or Meta failure returns null.
	 */
	public XDS.XDSMeta xdsParseChal() {
		XDS.XDSMeta meta = null;
		XDS.XDSMeta ret = null;
		meta = new XDS.XDSMeta();
		if (xdsParseCheckElement(9) == 0) { // Chal
			if ((meta = meta.xdsParseMeta(this)) != null) {
				if ((xdsParseCheckElement(1)) == 0) {
					ret = meta;

				}
			}
		}
		return ret;
	}

	/**
	 * Reads the common text-element shape: opening tag, an optional LITERAL prefix skipped by
	 * xdsParseSkipLiteralElement, one content token, then END. Returns the text only when both tag
	 * checks pass; otherwise null, with whatever was read left consumed.
	 */
	public String xdsParseElement(int id) {
		String ret = null;
		String content;
		if (xdsParseCheckElement(id) == 0) {

			if ((xdsParseSkipLiteralElement()) == 0) {

				content = xdsParseContent();
				if ((xdsParseCheckElement(1)) == 0) {
					ret = content;
				}
			}
		}
		return ret;

	}

	// Returns 1 when the empty element was read, -1 otherwise.
	public int xdsParseBlankElement(int id) {
		int status = 1;
		int tmp;
		boolean t;
		boolean haveend = false;
		int res;
		try {
			// The raw token is peeked, since xdsParseCurrentElement masks off the content flag.
			int position = m_in.position();
			tmp = xdsWbxDecReadBufferByte();
			m_in.setPosition(position);
			// Bit 0x40 marks a tag with content, in which case an END token must follow; a bare
			// tag needs nothing more. E.g. raw 0x52 is id 18 with the content bit, so END is
			// consumed as well.
			t = (tmp & 0x40) != 0;
			if (t) {
				haveend = true;
			}
			res = xdsParseCheckElement(id);
			if ((res != 0)
					|| (haveend && xdsParseCheckElement(1) != 0)) {

				status = -1;
			}
		} catch (IOException e) {
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}

		return status;
	}

	// Peeks at the next token without consuming it.
	public int xdsParseCurrentElement() throws IOException {

		int read = 0;
		// The position is saved before the read and restored after it, so repeated calls return
		// the same token. Masking with 0x3f drops the attribute (0x80) and content (0x40) bits,
		// e.g. 0x6D gives 45. It also folds 0x83 and 0xC3 onto 3, so callers see every string
		// token as 3, and xdsParseContent re-reads the raw byte to tell them apart. End of data
		// throws IOException.
		int position = m_in.position();
		read = m_in.read();
		if (read == -1) {
			throw new IOException("Unexpected EOF");
		} else {
			m_in.setPosition(position);
			int tmp = 0;
			tmp = read & 0x3f;
			tmp &= 0x7f;

			return tmp;
		}
	}

	/**
	 * Consumes exactly one token, plus any attribute bytes, whether or not it matches, so a
	 * mismatch leaves the cursor past the unexpected tag. Returns 0 on a match and 2 otherwise.
	 */
	public int xdsParseCheckElement(int id) {

		int res;
		if (id != xdsParseReadElement()) {
			XDSDebug.XDS_DEBUG("xdsParseCheckElement is XDS_PARSING_UNKNOWN_ELEMENT");
			res = 2;
		} else {
			res = 0;
		}
		return res;
	}

	/**
	 * Skips a whole element subtree by tracking nesting depth. Each token that is not END, a
	 * string or SWITCH_PAGE, starting with the element's own tag, is consumed and raises level;
	 * each END lowers it; strings go through xdsParseContent; SWITCH_PAGE pairs leave level alone.
	 * E.g. Filter, Meta, string, END, END moves level 1, 2, 2, 1, 0 and stops. 0 is returned on
	 * every path.
	 */
	public int xdsParseSkipElement(int id) {

		int level = 0;
		int tmp;

		int res = 0;
		try {
			for (;;) {
				int temp = 0;
				temp = xdsParseCurrentElement();
				tmp = temp;
				if (tmp == 0) { // SWITCH_PAGE
					xdsWbxDecReadBufferByte();

					xdsWbxDecReadBufferByte();

					continue;
				}

				if (tmp == 1) { // END
					xdsWbxDecReadBufferByte();
					--level;
					if (level == 0) {

						// Once the subtree is closed, any SWITCH_PAGE pairs right after it are
						// consumed too, so the caller's next peek sees a real tag.
						while ((temp = xdsParseCurrentElement()) == 0) {
							xdsWbxDecReadBufferByte();

							xdsWbxDecReadBufferByte();

						}
						break;
					}
					continue;
				}

				// After masking, every string token peeks as 3; xdsParseContent reads the raw byte
				// and the string body.
				if ((tmp == 3) || (tmp == 131) || (tmp == 195)) {
					xdsParseContent();
					continue;
				}

				xdsWbxDecReadBufferByte();
				level++;

			}
		} catch (IOException e) {
			// End of data during the skip ends it silently, still returning 0.
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}
		return res;
	}

	/**
	 * When the next token is LITERAL (4), consumes bytes from it up to and including the first END
	 * byte; returns 4 if a read yields -1, else 0. Nothing is consumed for any other token.
	 */
	public int xdsParseSkipLiteralElement() {

		int res = 0;
		try {
			if (xdsParseCurrentElement() == 4) { // LITERAL
				int tmp;
				while ((tmp = xdsWbxDecReadBufferByte()) != 1) {
					if (tmp == -1) {
						res = 4;
						break;
					}
				}

			}
		} catch (IOException e) {
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}
		return res;
	}

	/**
	 * Builds a fresh XDSProParam from a PropParam element. An unknown child sets res to 2, and the
	 * check at the top of the next pass clears the object and returns null. Null is also returned
	 * when the opening tag doesn't match or a peek hits end of data.
	 */
	public XDS.XDSProParam xdsParsePropparam(XDS.XDSProParam PropParam) {
		int id = -1;
		int res;
		XDS.XDSProParam ret = null;
		XDS.XDSProParam o = new XDS.XDSProParam();
		res = xdsParseCheckElement(44); // PropParam

		if (res == 0) {

			for (;;) {
				try {
					id = xdsParseCurrentElement();
				} catch (IOException e1) {
					XDSDebug.XDS_DEBUG_EXCEPTION(e1.toString());
					break;
				}
				if (res != 0) {

					xdsDataStDeletePropparam(o);
					ret = null;
					break;
				}
				if (id == 1) {
					xdsParseReadElement();

					ret = o;
					break;
				}

				switch (id) {
				case 12: { // DisplayName
					o.pDisplayName = xdsParseElement(12);
					break;
				}
				case 23: { // ParamName
					o.pParamName = xdsParseElement(23);
					break;
				}
				case 8: { // DataType
					o.pDataType = xdsParseElement(8);
					break;
				}
				case 35: { // ValEnum
					o.pListValEnum = xdsParseElelist(id);
					break;
				}
				default: {
					XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT="+id);
					res = 2;
					break;
				}

				}

			}
		} else {

			xdsDataStDeletePropparam(o);
			ret = null;
		}
		return ret;
	}

	/**
	 * Collects a run of PropParam elements (eleid) into propparamList, appending in place. On the
	 * first failure it clears the list as the caller passed it (h) and returns null.
	 */
	public XDSList xdsParsePropparamList(XDSList propparamList, int eleid) {
		XDSList h = propparamList;
		XDSList ret = null;
		XDS.XDSProParam item = null;
		int id = -1;
		boolean bfail = false;
		for (;;) {
			try {
				id = xdsParseCurrentElement();
			} catch (IOException e) {
				XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
			}

			if (id == eleid) {

				if ((item = xdsParsePropparam(item)) != null) {
					if (propparamList == null) {
						propparamList = new XDSList(item);

						item = null;
					} else {
						propparamList.xdsListAppend(item);

						item = null;
					}
				} else {
					bfail = true;
					break;
				}
			} else {

				break;
			}
		}

		if (bfail) {
			xdsDataStDeletePropparamList(h);
			ret = null;
		} else {
			ret = propparamList;
		}
		return ret;
	}

	/**
	 * Builds a fresh XDSProperty from a Property element, checking res after every child so that
	 * an unknown child clears the object and returns null at once. Nested PropParam and ValEnum
	 * runs are gathered by the list helpers.
	 */
	public XDS.XDSProperty xdsParseProperty(XDS.XDSProperty property) {
		int id = -1;
		int res;
		XDS.XDSProperty ret = null;
		XDS.XDSProperty o = new XDS.XDSProperty();
		res = xdsParseCheckElement(43); // Property
		if (res == 0) {
			for (;;) {
				try {
					id = xdsParseCurrentElement();
				} catch (IOException e) {
					XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
					break;
				}
				if (id == 1) {
					xdsParseReadElement();

					ret = o;
					break;
				}

				switch (id) {
				case 24: { // PropName
					o.pPropName = xdsParseElement(24);
					break;
				}

				case 8: { // DataType
					o.pDataType = xdsParseElement(8);
					break;
				}
				case 12: { // DisplayName
					o.pDisplayName = xdsParseElement(12);
					break;
				}
				case 44: { // PropParam

					// Passing the current list lets PropParam runs separated by other children
					// accumulate into one list.
					o.pListPropParam = xdsParsePropparamList(o.pListPropParam, id);
					break;

				}
				case 35: { // ValEnum
					// xdsParseElelist returns a new list, so a second ValEnum run separated by
					// other children replaces the earlier one rather than extending it.
					o.pListValEnum = xdsParseElelist(id);
					break;
				}
				case 45: { // MaxOccur
					o.pMaxOccur = xdsParseElement(45);
					break;
				}

				case 28: { // MaxSize
					o.pMaxSize = xdsParseElement(28);
					break;
				}
				case 46: { // NoTruncate
					// Stores 1 for a well-formed NoTruncate and -1 for a malformed one; the
					// property parse continues either way.
					o.bNoTruncate = xdsParseBlankElement(46);
					break;
				}
				default: {
					XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT="+id);
					res = 2;
					break;
				}

				}
				if (res != 0) {
					xdsDataStDeleteProperty(o);
					ret = null;
					break;
				}

			}
		} else {
			xdsDataStDeleteProperty(o);
			ret = null;
		}
		return ret;
	}

	/**
	 * Collects a run of Property elements into propertyList in place; on the first failure clears
	 * the list as passed in (h) and returns null.
	 */
	public XDSList xdsParsePropertyList(XDSList propertyList, int eleid) {
		int id = -1;
		XDSList h = propertyList;
		XDSList ret = null;
		XDS.XDSProperty item = null;
		boolean bfail = false;
		for (;;) {
			try {
				id = xdsParseCurrentElement();
			} catch (IOException e1) {
				XDSDebug.XDS_DEBUG_EXCEPTION(e1.toString());
			}

			if (id == eleid) {
				if ((item = xdsParseProperty(item)) != null) {

					if (propertyList == null) {
						propertyList = new XDSList(item);

						item = null;
					} else {
						propertyList.xdsListAppend(item);

						item = null;
					}
				} else {
					bfail = true;
					break;
				}
			} else {

				break;
			}
		}

		if (bfail) {
			xdsDataStDeletePropertyList(h);
			ret = null;
		} else {
			ret = propertyList;
		}
		return ret;
	}

	/**
	 * Checks whichever tag id the caller passes, then reads CTType, VerCT, Property runs and
	 * FieldLevel until END. Any failure, including end of data (4), clears the fresh object and
	 * returns null.
	 */
	public XDS.XDSCTCap xdsParseCtcap(int id, XDS.XDSCTCap ctCap) {
		int res;
		XDS.XDSCTCap ret = null;
		XDS.XDSCTCap o = new XDS.XDSCTCap();
		res = xdsParseCheckElement(id);
		if (res == 0) {

			do {
				try {
					id = xdsParseCurrentElement();
				} catch (IOException e) {
					XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
					res = 4;
					break;
				}
				if (res != 0) {

					xdsDataStDeleteCtcap(o);
					ret = null;
					break;
				}
				if (id == 1) {
					xdsParseReadElement();
					ret = o;
					break;
				}

				switch (id) {
				case 6: { // CTType
					o.pCtType = xdsParseElement(6);
					break;
				}
				case 36: { // VerCT
					o.pVerCT = xdsParseElement(36);
					break;
				}
				case 43: { // Property

					o.pListProperty = xdsParsePropertyList(o.pListProperty, id);
					break;
				}
				case 51: { // FieldLevel
					o.bFieldLevel = xdsParseBlankElement(51);
					break;
				}
				default: {
					XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT="+id);
					res = 2;
					break;
				}

				}

			} while (res == 0);

			if (res != 0) {
				xdsDataStDeleteCtcap(o);
				ret = null;
			}
		} else {

			xdsDataStDeleteCtcap(o);
			ret = null;
		}
		return ret;
	}

	/**
	 * Collects a run of CTCap elements; each item is parsed against the same eleid that started
	 * the run. On failure the list as passed in is cleared and null returned.
	 */
	public XDSList xdsParseCtcapList(XDSList ctcapList, int eleid) {
		int id = -1;
		XDSList h = ctcapList;
		XDSList ret = null;
		XDS.XDSCTCap item = null;
		boolean bfail = false;
		for (;;) {
			try {
				id = xdsParseCurrentElement();
			} catch (IOException e1) {
				XDSDebug.XDS_DEBUG_EXCEPTION(e1.toString());
			}

			if (id == eleid) {
				if ((item = xdsParseCtcap(id, item)) != null) {
					if (ctcapList == null) {
						ctcapList = new XDSList(item);

						item = null;
					} else {
						ctcapList.xdsListAppend(item);
						item = null;
					}
				} else {
					bfail = true;
					break;
				}
			} else {

				break;
			}
		}
		if (bfail) {
			xdsDataStDeleteCtcapList(h);
			ret = null;
		} else {
			ret = ctcapList;
		}
		return ret;
	}

	/**
	 * Reads the CTType/VerCT pair; the tag to check comes from the caller, so one method serves
	 * Rx, Rx-Pref, Tx, Tx-Pref and Filter-Rx. A fresh object is returned after END, or cleared and
	 * null returned on a mismatch, unknown child or end of data.
	 */
	public XDS.XDSCtInfo xdsParseCtinfo(int id, XDS.XDSCtInfo ctInfo) {
		int res;
		XDS.XDSCtInfo ret = null;
		XDS.XDSCtInfo o = new XDS.XDSCtInfo();

		res = xdsParseCheckElement(id);

		if (res == 0) {

			do {
				try {
					id = xdsParseCurrentElement();
				} catch (IOException e) {
					XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
					res = 4;
					break;
				}

				if (id == 1) {
					xdsParseReadElement();
					ret = o;
					break;
				}

				switch (id) {
				case 6: { // CTType
					o.pCtType = xdsParseElement(6);
					break;
				}
				case 36: { // VerCT
					o.pVerCT = xdsParseElement(36);
					break;
				}
				default: {
					XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT="+id);
					res = 2;
					break;
				}

				}
				if (res != 0) {

					xdsDataStDeleteCtinfo(o);
					ret = null;
					break;
				}

			} while (res == 0);

		} else {

			xdsDataStDeleteCtinfo(o);
			ret = null;
		}
		return ret;
	}

	/**
	 * Collects a run of CtInfo elements with id eleid in place; on failure clears the list as
	 * passed in and returns null.
	 */
	public XDSList xdsParseCtinfoList(XDSList ctinfoList, int eleid) {
		int id = 0;
		XDSList h = ctinfoList;
		XDSList ret = null;
		XDS.XDSCtInfo item = null;
		boolean bfail = false;
		for (;;) {
			try {
				id = xdsParseCurrentElement();
			} catch (IOException e1) {
				XDSDebug.XDS_DEBUG_EXCEPTION(e1.toString());
			}

			if (id == eleid) {
				if ((item = xdsParseCtinfo(id, item)) != null) {
					if (ctinfoList == null) {
						ctinfoList = new XDSList(item);

						item = null;
					} else {
						ctinfoList.xdsListAppend(item);

						item = null;
					}
				} else {
					bfail = true;
					break;
				}
			} else {

				break;
			}
		}
		if (bfail) {
			xdsDataStDeleteCtinfoList(h);
			ret = null;
		} else {
			ret = ctinfoList;
		}
		return ret;
	}

	/**
	 * Fills the object supplied rather than a fresh one; a null argument yields null without
	 * reading. Returns the object after END, or clears it and returns null on a mismatch, unknown
	 * child or end of data.
	 */
	public XDS.XDSDsmem xdsParseDsmem(XDS.XDSDsmem dsMem) {

		int res;
		int id = -1;
		XDS.XDSDsmem ret = null;
		XDS.XDSDsmem o = dsMem;
		if (o == null) {

			xdsDataStDeleteDsmem(o);
			ret = null;
		} else {
			res = xdsParseCheckElement(13); // DSMem
			if (res == 0) {

				do {
					try {
						id = xdsParseCurrentElement();
					} catch (IOException e) {
						XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
						res = 4;
						break;
					}
					if (id == 1) {
						xdsParseReadElement();
						ret = o;
						break;
					}

					switch (id) {
					case 20: { // MaxMem
						o.pMaxMem = xdsParseElement(20);
						break;
					}
					case 19: { // MaxID
						o.pMaxID = xdsParseElement(19);
						break;
					}
					case 27: { // SharedMem
						// Stores 1 or -1 from xdsParseBlankElement; parsing continues either way.
						o.bSharedMem = xdsParseBlankElement(27);
						break;
					}
					default: {
						XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT="+id);
						res = 2;

						break;
					}

					}

				} while (res == 0);

				if (res != 0) {
					xdsDataStDeleteDsmem(o);
					ret = null;
				}
			} else {

				xdsDataStDeleteDsmem(o);
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Fills the supplied SyncCap, whose only accepted child is a run of SyncType texts collected
	 * by xdsParseElelist. Any other child, a mismatch or end of data clears the object and returns
	 * null.
	 */
	public XDS.XDSSyncCAP xdsParseSynccap(XDS.XDSSyncCAP syncCap) {

		int res;
		int id = -1;
		XDS.XDSSyncCAP ret = null;
		XDS.XDSSyncCAP o = syncCap;
		if (o == null) {

			xdsDataStDeleteSynccap(o);
			ret = null;
		} else {
			res = xdsParseCheckElement(31); // SyncCap
			if (res == 0) {

				do {
					try {
						id = xdsParseCurrentElement();
					} catch (IOException e) {
						XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
						res = 4;
						break;
					}
					if (id == 1) {
						xdsParseReadElement();
						ret = o;
						break;
					}

					switch (id) {
					case 32: { // SyncType
						o.pListSyncType = xdsParseElelist(id);
						break;
					}

					default: {
						XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT="+id);
						res = 2;

						break;
					}

					}

				} while (res == 0);

				if (res != 0) {
					xdsDataStDeleteSynccap(o);
					ret = null;
				}
			} else {

				xdsDataStDeleteSynccap(o);
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Builds a fresh FilterCap from CTType, VerCT and runs of PropName and FilterKeyword texts
	 * until END; a failure clears it and returns null.
	 */
	public XDS.XDSFilterCAP xdsParseFiltercap(XDS.XDSFilterCAP filterCap) {

		int id = -1;
		XDS.XDSFilterCAP ret = null;
		XDS.XDSFilterCAP o = new XDS.XDSFilterCAP();
		int res = xdsParseCheckElement(49); // FilterCap
		if (res == 0) {

			do {
				try {
					id = xdsParseCurrentElement();
				} catch (IOException e1) {
					XDSDebug.XDS_DEBUG_EXCEPTION(e1.toString());
					res = 4;
					break;
				}
				if (id == 1) {
					xdsParseReadElement();
					ret = o;
					break;
				}

				switch (id) {
				case 6: { // CTType
					o.pCtType = xdsParseElement(6);
					break;
				}
				case 36: { // VerCT
					o.pVerCT = xdsParseElement(36);
					break;
				}
				case 24: { // PropName

					o.pListPropName = xdsParseElelist(id);
					break;
				}
				case 50: { // FilterKeyword

					o.pListFilterKeyword = xdsParseElelist(id);
					break;
				}

				default: {
					XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT="+id);
					res = 2;
					break;
				}

				}

			} while (res == 0);

			if (res != 0) {
				xdsDataStDeleteFiltercap(o);
				ret = null;
			}
		} else {

			xdsDataStDeleteFiltercap(o);
			ret = null;
		}
		return ret;
	}

	/**
	 * Collects a run of FilterCap elements in place; on failure clears the list as passed in and
	 * returns null.
	 */
	public XDSList xdsParseFiltercapList(XDSList filterCapList, int eleid) {
		int id = -1;
		XDSList h = filterCapList;
		XDSList ret = null;
		XDS.XDSFilterCAP item = null;
		boolean bfail = false;
		for (;;) {
			try {
				id = xdsParseCurrentElement();
			} catch (IOException e) {
				XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
			}

			if (id == eleid) {
				if ((item = xdsParseFiltercap(item)) != null) {
					if (filterCapList == null) {
						filterCapList = new XDSList(item);

						item = null;
					} else {
						filterCapList.xdsListAppend(item);

						item = null;
					}
				} else {
					bfail = true;
					break;
				}
			} else {

				break;
			}
		}

		if (bfail) {
			xdsDataStDeleteFiltercapList(h);
			ret = null;
		} else {
			ret = filterCapList;
		}
		return ret;
	}

	/**
	 * Fills the supplied DataStore from its children until END. Nested Rx, Tx and Filter-Rx runs,
	 * CTCap and FilterCap runs, DSMem and SyncCap each go to their own helper. A mismatch, unknown
	 * child or end of data clears the object and returns null.
	 */
	public XDS.XDSDataStore xdsParseDatastore(XDS.XDSDataStore datastore) {

		int res;
		int id = -1;
		XDS.XDSDataStore ret = null;
		XDS.XDSDataStore o = datastore;
		if (o == null) {

			xdsDataStDeleteDatastore(o);
			ret = null;
		} else {
			res = xdsParseCheckElement(7); // DataStore
			if (res == 0) {

				do {
					try {
						id = xdsParseCurrentElement();
					} catch (IOException e) {
						XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
						res = 4;
						break;
					}
					if (id == 1) {
						xdsParseReadElement();
						ret = o;
						break;
					}

					switch (id) {
					case 29: { // SourceRef
						o.pSourceRef = xdsParseElement(29);
						break;
					}

					case 12: { // DisplayName
						o.pDisplayName = xdsParseElement(12);
						break;
					}

					case 18: { // MaxGUIDSize
						String pszMaxGUidSize;
						pszMaxGUidSize = xdsParseElement(18);

						// Integer.parseInt throws NumberFormatException when the element yields
						// null or non-digit text; nothing here catches it, so it propagates to the
						// caller.
						o.nMaxGuidSize = Integer.parseInt(pszMaxGUidSize);
						break;
					}

					case 25: { // Rx

						o.pListRx = xdsParseCtinfoList(o.pListRx, id);
						break;
					}
					case 26: { // Rx-Pref
						// xdsParseCtinfo builds a new object, so whatever pRxPref held is
						// replaced, not merged; the same holds for Tx-Pref.
						o.pRxPref = xdsParseCtinfo(id, o.pRxPref);
						break;
					}

					case 33: { // Tx

						o.pListTx = xdsParseCtinfoList(o.pListTx, id);
						break;
					}
					case 34: { // Tx-Pref
						o.pTxPref = xdsParseCtinfo(id, o.pTxPref);
						break;
					}
					case 5: { // CTCap

						o.pListCTCap = xdsParseCtcapList(o.pListCTCap, id);
						break;
					}

					case 13: { // DSMem
						// A fresh holder is supplied each time; if the DSMem parse fails the field
						// becomes null.
						o.pDsMem = xdsParseDsmem(new XDS.XDSDsmem());
						break;
					}

					case 31: { // SyncCap
						o.pSyncCap = xdsParseSynccap(new XDS.XDSSyncCAP());
						break;
					}
					case 48: { // Filter-Rx

						o.pListFilterRx = xdsParseCtinfoList(o.pListFilterRx, id);
						break;
					}

					case 49: { // FilterCap
						o.pListFilterCap = xdsParseFiltercapList(o.pListFilterCap, id);
						break;
					}
					case 52: { // SupportHierarchicalSync
						o.bSupportHierachicalSync = xdsParseBlankElement(52);
						break;
					}

					default: {
						XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT="+id);
						res = 2;
						break;
					}

					}

				} while (res == 0);

				if (res != 0) {
					xdsDataStDeleteDatastore(o);
					ret = null;
				}
			} else {

				xdsDataStDeleteDatastore(o);
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Collects a run of DataStore elements, each parsed into a new object, appending to the list
	 * in place; on failure clears the list as passed in and returns null.
	 */
	public XDSList xdsParseDatastoreList(XDSList pXDSDataStoreList) {
		int id = 0;
		XDSList h = pXDSDataStoreList;
		XDSList ret = null;
		XDS.XDSDataStore item = null;
		boolean bfail = false;
		for (;;) {
			try {
				id = xdsParseCurrentElement();
			} catch (IOException e) {
				XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
			}

			if (id == 7) { // DataStore
				if ((item = xdsParseDatastore(new XDS.XDSDataStore())) != null) {
					if (pXDSDataStoreList == null) {
						pXDSDataStoreList = new XDSList(item);

						item = null;
					} else {
						pXDSDataStoreList.xdsListAppend(item);

						item = null;
					}
				} else {
					bfail = true;
					break;
				}
			} else {

				break;
			}
		}

		if (bfail) {
			xdsDataStDeleteDatastoreList(h);
			ret = null;
		} else {
			ret = pXDSDataStoreList;
		}
		return ret;
	}

	/**
	 * Fills the supplied Ext from XNam and a run of XVal texts until END; a mismatch, unknown
	 * child or end of data clears it and returns null.
	 */
	public XDS.XDSExt xdsParseExt(XDS.XDSExt ext) {
		int res;
		int id = -1;
		XDS.XDSExt ret = null;
		XDS.XDSExt o = ext;
		if (o == null) {

			xdsDataStDeleteExt(o);
			ret = null;
		} else {

			res = xdsParseCheckElement(14); // Ext
			if (res == 0) {

				do {
					try {
						id = xdsParseCurrentElement();
					} catch (IOException e) {
						XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
						res = 4;
						break;
					}
					if (res != 0) {

						xdsDataStDeleteExt(o);
						ret = null;
						break;
					}
					if (id == 1) {
						xdsParseReadElement();
						ret = o;
						break;
					}

					switch (id) {
					case 38: { // XNam
						o.pXnam = xdsParseElement(38);
						break;
					}

					case 39: { // XVal

						o.pListXVal = xdsParseElelist(id);
						break;
					}

					default: {
						XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT="+id);
						res = 2;
						break;
					}

					}

				} while (res == 0);

				if (res != 0) {
					xdsDataStDeleteExt(o);
					ret = null;
				}
			} else {

				xdsDataStDeleteExt(o);
				ret = null;
			}
		}
		return ret;
	}

	/**
	 * Collects a run of Ext elements, each into a new object; on failure clears the list as passed
	 * in and returns null.
	 */
	public XDSList xdsParseExtList(XDSList pExtList) {
		int id = -1;
		XDSList h = pExtList;
		XDSList ret = null;
		XDS.XDSExt item = null;
		boolean bfail = false;
		for (;;) {
			try {
				id = xdsParseCurrentElement();
			} catch (IOException e) {
				XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
			}

			if (id == 14) { // Ext

				if ((item = xdsParseExt(new XDS.XDSExt())) != null) {
					if (pExtList == null) {
						pExtList = new XDSList(item);

						item = null;
					} else {
						pExtList.xdsListAppend(item);

						item = null;
					}
				} else {
					bfail = true;
					break;
				}
			} else {

				break;
			}
		}

		if (bfail) {
			xdsDataStDeleteExtList(h);
			ret = null;
		} else {
			ret = pExtList;
		}
		return ret;
	}

	/**
	 * Parses a DevInf element into the supplied object and, on its END, hands the object to
	 * XDSHandleCmd.xdsdsHCmdHandleDevinfCommand rather than returning it. Returns 0 on success, 2
	 * for a wrong tag or unknown child, 3 for a null argument, and 4 when the LITERAL prefix or a
	 * peek runs out of data. On any nonzero result the object's fields are cleared.
	 */
	public int xdsParseDevinfForDS(XDS.XDSDevInf devinf) {
		int res;
		int id = -1;
		XDS.XDSDevInf o = devinf;

		if (o == null) {

			xdsDataStDeleteDevinf(devinf);
			res = 3;
		} else {
			res = xdsParseCheckElement(10); // DevInf
			if (res != 0) {

				xdsDataStDeleteDevinf(devinf);
			} else {
				res = xdsParseSkipLiteralElement();
				if (res == 0) {

					do {
						try {
							id = xdsParseCurrentElement();
						} catch (IOException e) {
							XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
							res = 4;
							break;
						}
						if (id == 1) {
							xdsParseReadElement();

							if (o != null) {

								XDSHandleCmd.xdsdsHCmdHandleDevinfCommand(o);

								o = null;
							}
							res = 0;
							break;
						}

						switch (id) {
						case 37: { // VerDTD
							o.pVerDTD = xdsParseElement(37);
							break;
						}

						case 17: { // Man
							o.pMan = xdsParseElement(17);
							break;
						}
						case 21: { // Mod
							o.pMod = xdsParseElement(21);
							break;
						}
						case 22: { // OEM
							o.pOEM = xdsParseElement(22);
							break;
						}
						case 15: { // FwV
							o.pFwV = xdsParseElement(15);
							break;
						}

						case 30: { // SwV
							o.pSwV = xdsParseElement(30);
							break;

						}
						case 16: { // HwV
							o.pHwV = xdsParseElement(16);
							break;
						}
						case 9: { // DevID
							o.pDevID = xdsParseElement(9);
							break;
						}
						case 11: { // DevTyp

							o.pDevTyp = xdsParseElement(11);
							break;
						}
						case 40: { // UTC
							o.bUTC = xdsParseBlankElement(40);
							break;
						}
						case 42: { // SupportLargeObjs
							o.bSupportLargeObjects = xdsParseBlankElement(42);
							break;
						}
						case 41: { // SupportNumberOfChanges
							o.bSupportNumberOfChanges = xdsParseBlankElement(41);
							break;
						}
						case 7: { // DataStore
							// Passing the current list lets DataStore runs separated by other
							// children accumulate into one list.
							o.pListDataStore = xdsParseDatastoreList(o.pListDataStore);
							break;
						}
						case 14: { // Ext
							o.pListExt = xdsParseExtList(o.pListExt);
							break;
						}
						default: {
							XDSDebug.XDS_DEBUG("XDS_PARSING_UNKNOWN_ELEMENT="+id);
							res = 2;
							break;
						}

						}

					} while (res == 0);

					if (res != 0) {
						xdsDataStDeleteDevinf(devinf);
					}
				} else {

					xdsDataStDeleteDevinf(devinf);
				}
			}
		}
		return res;
	}

	/**
	 * Clears a Meta in place: anchor and mem are emptied through their own helpers, then strings
	 * are nulled and the size limits zeroed, while the anchor and mem references stay set. Null is
	 * accepted; an argument of another type throws ClassCastException, as in each cast-based
	 * delete helper here.
	 */
	public static void xdsDataStDeleteMeta(Object obj) {

		XDS.XDSMeta meta = (XDS.XDSMeta) obj;
		if (meta != null) {
			if (meta.anchor != null) {
				xdsDataStDeleteMetinfAnchor(meta.anchor);
			}
			if (meta.mem != null) {
				xdsDataStDeleteMetinfMem(meta.mem);
			}
			meta.emi = null;
			meta.format = null;
			meta.mark = null;
			meta.maxmsgsize = 0;
			meta.maxobjsize = 0;
			meta.nextnonce = null;
			meta.size = null;
			meta.type = null;
			meta.version = null;
		}
	}

	public static void xdsDataStDeleteMetinfAnchor(Object obj) {

		XDS.XDSMetinfAnchor anchor = (XDS.XDSMetinfAnchor) obj;
		if (anchor != null) {
			anchor.last = null;
			anchor.next = null;
		}
	}

	public static void xdsDataStDeleteMetinfMem(Object obj) {

		XDS.XDSMetInfMem mem = (XDS.XDSMetInfMem) obj;
		if (mem != null) {
			mem.free = 0;
			mem.freeid = 0;
			mem.shared = null;
		}
	}

	/**
	 * Walks the list by m_next and clears each node's item; the nodes and their links stay as they
	 * are.
	 */
	public static void xdsDataStDeleteItemlist(Object obj) {
		XDSList h = (XDSList) obj;
		XDSList curr = h;
		while (curr != null) {
			XDSList tmp = curr;
			curr = curr.m_next;
			xdsDataStDeleteItem(tmp.m_item);
		}
	}

	public static void xdsDataStDeleteTargetparent(Object obj) {

		XDS.XDSTargetParent pTargetParent = (XDS.XDSTargetParent) obj;

		if (null != pTargetParent) {
			pTargetParent.pLocURI = null;
		}
	}

	public static void xdsDataStDeleteSourceParent(Object obj) {

		XDS.XDSSourceParent pSourceParent = (XDS.XDSSourceParent) obj;
		if (null != pSourceParent) {

			pSourceParent.pLocURI = null;
		}

	}

	/**
	 * Clears the nested data, target, meta and parent objects through their helpers; source is
	 * only dropped.
	 */
	public static void xdsDataStDeleteItem(Object obj) {

		XDS.XDSItem item = (XDS.XDSItem) obj;

		if (null != item) {

			if (null != item.data) {
				xdsDataStDeletePcdata(item.data);
			}
			item.source = null;
			if (null != item.target) {
				xdsDataStDeleteTarget(item.target);
			}
			if (null != item.meta) {
				xdsDataStDeleteMeta(item.meta);
			}
			if (null != item.targetparent) {
				xdsDataStDeleteTargetparent(item.targetparent);
			}

			if (null != item.sourceparent) {
				xdsDataStDeleteSourceParent(item.sourceparent);
			}
		}
	}

	/**
	 * Nulls the text and clears any anchor and property attached to the data.
	 */
	public static void xdsDataStDeletePcdata(Object obj) {

		XDS.XDSPcdata pcdata = (XDS.XDSPcdata) obj;

		if (null != pcdata) {
			pcdata.data = null;

			if (null != pcdata.anchor) {
				xdsDataStDeleteMetinfAnchor(pcdata.anchor);
			}

			if (null != pcdata.pProperty) {
				xdsDataStDeleteProperty(pcdata.pProperty);
			}
		}
	}

	/**
	 * Also clears the filter; xdsParseTarget never fills it, since it skips Filter elements.
	 */
	public static void xdsDataStDeleteTarget(Object obj) {

		XDS.XDSTarget pTarget = (XDS.XDSTarget) obj;

		if (null != pTarget) {
			pTarget.pLocURI = null;

			pTarget.pLocName = null;
			if (null != pTarget.filter) {
				xdsDataStDeleteFilter(pTarget.filter);
			}
		}
	}

	/**
	 * Drops each node's string while keeping the node chain, so the list length is unchanged.
	 */
	public static void xdsDataStDeleteElelist(Object obj) {

		XDSList h = (XDSList) obj;
		XDSList curr = h;
		while (curr != null) {
			XDSList tmp = curr;
			curr = curr.m_next;
			tmp.m_item = null;
		}
	}

	/**
	 * A record holds only an item list, which is cleared item by item.
	 */
	public static void xdsDataStDeleteRecord(Object obj) {

		XDS.XDSRecord pRecord = (XDS.XDSRecord) obj;

		if (null != pRecord) {
			if (null != pRecord.itemlist) {
				xdsDataStDeleteItemlist(pRecord.itemlist);
			}
		}

	}

	public static void xdsDataStDeleteField(Object obj) {

		XDS.XDSField pField = (XDS.XDSField) obj;
		if (null != pField) {
			if (null != pField.itemlist) {
				xdsDataStDeleteItemlist(pField.itemlist);
			}

		}

	}

	/**
	 * Clears the filter's meta, field and record through their helpers and drops its type string.
	 */
	public static void xdsDataStDeleteFilter(Object obj) {

		XDS.XDSFilter filter = (XDS.XDSFilter) obj;
		if (null != filter) {

			if (null != filter.meta) {
				xdsDataStDeleteMeta(filter.meta);
			}
			if (null != filter.field) {
				xdsDataStDeleteField(filter.field);
			}
			filter.filterType = null;
			if (null != filter.record) {
				xdsDataStDeleteRecord(filter.record);
			}

		}
	}

	public static void xdsDataStDeleteExt(Object obj) {

		XDS.XDSExt pExt = (XDS.XDSExt) obj;

		if (null != pExt) {

			pExt.pXnam = null;
			if (null != pExt.pListXVal) {
				xdsDataStDeleteElelist(pExt.pListXVal);
			}

		}
	}

	public static void xdsDataStDeleteExtList(Object obj) {

		XDSList h = (XDSList) obj;
		XDSList curr = h;
		while (curr != null) {
			XDSList tmp = curr;
			curr = curr.m_next;
			xdsDataStDeleteExt(tmp.m_item);
		}
	}

	public static void xdsDataStDeleteFiltercap(Object obj) {

		XDS.XDSFilterCAP pXDSFilterCap = (XDS.XDSFilterCAP) obj;

		if (null != pXDSFilterCap) {
			pXDSFilterCap.pCtType = null;

			pXDSFilterCap.pVerCT = null;
			if (null != pXDSFilterCap.pListFilterKeyword) {
				xdsDataStDeleteElelist(pXDSFilterCap.pListFilterKeyword);
			}

			if (null != pXDSFilterCap.pListPropName) {
				xdsDataStDeleteElelist(pXDSFilterCap.pListPropName);
			}
		}
	}

	public static void xdsDataStDeleteFiltercapList(Object obj) {

		XDSList h = (XDSList) obj;
		XDSList curr = h;
		while (curr != null) {
			XDSList tmp = curr;
			curr = curr.m_next;
			xdsDataStDeleteFiltercap(tmp.m_item);
		}
	}

	public static void xdsDataStDeleteSynccap(Object obj) {

		XDS.XDSSyncCAP pSyncCap = (XDS.XDSSyncCAP) obj;

		if (null != pSyncCap) {
			if (null != pSyncCap.pListSyncType) {
				xdsDataStDeleteElelist(pSyncCap.pListSyncType);
			}
		}
	}

	public static void xdsDataStDeleteDsmem(Object obj) {

		XDS.XDSDsmem pDsMem = (XDS.XDSDsmem) obj;

		if (null != pDsMem) {
			pDsMem.pMaxMem = null;
			pDsMem.pMaxID = null;
		}
	}

	public static void xdsDataStDeleteCtinfo(Object obj) {

		XDS.XDSCtInfo pCtInfo = (XDS.XDSCtInfo) obj;

		if (null != pCtInfo) {

			pCtInfo.pCtType = null;
			pCtInfo.pVerCT = null;
		}
	}

	public static void xdsDataStDeleteCtinfoList(Object obj) {

		XDSList h = (XDSList) obj;
		XDSList curr = h;

		while (curr != null) {
			XDSList tmp = curr;
			curr = curr.m_next;
			xdsDataStDeleteCtinfo(tmp.m_item);
		}
	}

	/**
	 * Clears every nested part the parser fills except the numeric nMaxGuidSize and the
	 * SupportHierarchicalSync flag, which keep their values.
	 */
	public static void xdsDataStDeleteDatastore(Object obj) {

		XDS.XDSDataStore pXDSDataStore = (XDS.XDSDataStore) obj;

		if (null != pXDSDataStore) {

			pXDSDataStore.pSourceRef = null;
			pXDSDataStore.pDisplayName = null;

			if (null != pXDSDataStore.pRxPref) {

				xdsDataStDeleteCtinfo(pXDSDataStore.pRxPref);
			}

			if (null != pXDSDataStore.pListRx) {

				xdsDataStDeleteCtinfoList(pXDSDataStore.pListRx);
			}

			if (null != pXDSDataStore.pTxPref) {

				xdsDataStDeleteCtinfo(pXDSDataStore.pTxPref);
			}

			if (null != pXDSDataStore.pListTx) {

				xdsDataStDeleteCtinfoList(pXDSDataStore.pListTx);
			}

			if (null != pXDSDataStore.pListCTCap) {

				xdsDataStDeleteCtcapList(pXDSDataStore.pListCTCap);
			}

			if (null != pXDSDataStore.pDsMem) {

				xdsDataStDeleteDsmem(pXDSDataStore.pDsMem);
			}

			if (null != pXDSDataStore.pSyncCap) {

				xdsDataStDeleteSynccap(pXDSDataStore.pSyncCap);
			}

			if (null != pXDSDataStore.pListFilterRx) {

				xdsDataStDeleteCtinfoList(pXDSDataStore.pListFilterRx);
			}

			if (null != pXDSDataStore.pListFilterCap) {
				xdsDataStDeleteFiltercapList(pXDSDataStore.pListFilterCap);
			}
		}
	}

	public static void xdsDataStDeleteDatastoreList(Object obj) {

		XDSList h = (XDSList) obj;
		XDSList curr = h;
		while (curr != null) {
			XDSList tmp = curr;
			curr = curr.m_next;
			xdsDataStDeleteDatastore(tmp.m_item);
		}
	}

	/**
	 * Strings are nulled and the datastore and ext lists cleared deeply; the three flags set from
	 * blank elements keep their values.
	 */
	public static void xdsDataStDeleteDevinf(Object obj) {

		XDS.XDSDevInf devinf = (XDS.XDSDevInf) obj;

		if (null != devinf) {
			devinf.pVerDTD = null;
			devinf.pMan = null;
			devinf.pMod = null;
			devinf.pOEM = null;
			devinf.pFwV = null;

			devinf.pSwV = null;
			devinf.pHwV = null;
			devinf.pDevID = null;
			devinf.pDevTyp = null;

			if (null != devinf.pListDataStore) {
				xdsDataStDeleteDatastoreList(devinf.pListDataStore);
			}

			if (null != devinf.pListExt) {
				xdsDataStDeleteExtList(devinf.pListExt);
			}
		}

	}

	/**
	 * Nulls the strings and empties the ValEnum list of one PropParam.
	 */
	public static void xdsDataStDeletePropparam(Object obj) {

		XDS.XDSProParam item = (XDS.XDSProParam) obj;
		if (null != item) {
			item.pParamName = null;
			item.pDataType = null;
			if (null != item.pListValEnum) {
				xdsDataStDeleteElelist(item.pListValEnum);
			}
			item.pDisplayName = null;

		}
	}

	public static void xdsDataStDeletePropparamList(Object obj) {

		XDSList h = (XDSList) obj;
		XDSList curr = h;
		while (curr != null) {
			XDSList tmp = curr;
			curr = curr.m_next;
			xdsDataStDeletePropparam(tmp.m_item);
		}
	}

	/**
	 * Nulls strings and clears the ValEnum and PropParam lists; bNoTruncate keeps its value.
	 */
	public static void xdsDataStDeleteProperty(Object obj) {

		XDS.XDSProperty item = (XDS.XDSProperty) obj;

		if (null != item) {

			item.pPropName = null;
			item.pDataType = null;
			item.pMaxOccur = null;
			item.pMaxSize = null;
			if (null != item.pListValEnum) {
				xdsDataStDeleteElelist(item.pListValEnum);
			}

			item.pDisplayName = null;
			if (null != item.pListPropParam) {
				xdsDataStDeletePropparamList(item.pListPropParam);
			}
		}
	}

	public static void xdsDataStDeletePropertyList(Object obj) {

		XDSList h = (XDSList) obj;
		XDSList curr = h;
		while (curr != null) {
			XDSList tmp = curr;
			curr = curr.m_next;
			xdsDataStDeleteProperty(tmp.m_item);
		}
	}

	/**
	 * Clears the type strings and the property list; bFieldLevel keeps its value.
	 */
	public static void xdsDataStDeleteCtcap(Object obj) {

		XDS.XDSCTCap pXDSCtCap = (XDS.XDSCTCap) obj;

		if (null != pXDSCtCap) {

			pXDSCtCap.pCtType = null;
			pXDSCtCap.pVerCT = null;
			if (null != pXDSCtCap.pListProperty) {

				xdsDataStDeletePropertyList(pXDSCtCap.pListProperty);
			}
		}
	}

	/**
	 * Walks the CTCap list and clears each entry, leaving the nodes linked.
	 */
	public static void xdsDataStDeleteCtcapList(Object obj) {

		XDSList h = (XDSList) obj;
		XDSList curr = h;
		while (curr != null) {
			XDSList tmp = curr;
			curr = curr.m_next;
			xdsDataStDeleteCtcap(tmp.m_item);
		}
	}
}
