/*
 * Reads a WBXML document header and its string data from an XDSByteBuffer. xdsWbxDecInit must be
 * called first to attach the buffer and rewind it. xdsWbxDecParseStartdoc then fills the parser's
 * version, public id, charset and string table, and caches the table in stringT for later string
 * lookups. Every read goes through xdsWbxDecReadBufferByte, which turns the end of the buffer into
 * an IOException.
 */
package com.fenneren.ds.core;

import com.fenneren.ds.agent.XDSDebug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class XDSWbxDecoder {
	public String stringT = null;
	protected XDSByteBuffer m_in = null;
	// INITIALIZE
	public void xdsWbxDecInit(XDSByteBuffer in) {
		m_in = in;
		m_in.setPosition(0);
	}

	void xdsWbxDecParseStartdoc(XDSParser parser) {
		try {
			parser._version = xdsWbxDecReadBufferByte();
			parser._puid = xdsWbxDecReadBufferMbUINT32();
			// A public id of 0 means the id is given as a string-table index, which is read and
			// discarded here.
			if (parser._puid == 0) {
				xdsWbxDecReadBufferMbUINT32();
			}

			parser._charset = xdsWbxDecReadBufferMbUINT32();
			parser._stringtable = xdsWbxDecParseStringtable();
			// stringT must be set here before xdsWbxDecParseStr_t can look up offsets.
			stringT = new String(parser._stringtable);

		} catch (IOException e) {
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}

	}

	// PARSE STR_T
	public String xdsWbxDecParseStr_t() {
		int i, j;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		String str;
		try {
			i = xdsWbxDecReadBufferMbUINT32();
			// The offset is checked against the table, then characters are copied up to the next
			// NUL or the end of the table. If the check or the read fails, the result is an empty
			// string.
			if (i < 0 || i >= stringT.length()) {
				throw new IOException("Invalid string table offset wbxdec_parse_str_t");
			}
			while (i < stringT.length() && (j = stringT.charAt(i)) != '\0') {
				buf.write(j);
				++i;
			}
		} catch (IOException e) {
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
		}

		str = new String(buf.toByteArray());
		return str;
	}

	// PARSE STR_i
	public String xdsWbxDecParseStr_i() throws IOException {
		StringBuilder str = new StringBuilder();

		while (true) {
			int i = m_in.read();
			// An inline string ends at a NUL byte, which is consumed but not included in the
			// result.
			if (i == 0) {
				break;
			} else if (i == -1) {
				throw new IOException("Unexpected EOF wbxdec_parse_str_i");
			} else {
				str.append((char) i);
			}
		}
		return str.toString();
	}

	// PARSE EXTENSION
	public String xdsWbxDecParseExtension(int id) throws IOException {
		StringBuilder obj = new StringBuilder();
		// Only the opaque-data token 0xC3 is handled: an mb_u_int32 length followed by that many
		// raw bytes. Any other id yields an empty string. Data that ends early throws.
		if (id == 0xc3) {
			int len, i;

			try {
				len = xdsWbxDecReadBufferMbUINT32();
				for (i = 0; i < len; ++i) {
					int j = xdsWbxDecReadBufferByte();
					obj.append((char) j);
				}

			} catch (IOException e) {
				XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
				throw e;
			}
		}

		return obj.toString();
	}

	// PARSE STRINGTABLE
	public String xdsWbxDecParseStringtable() throws IOException {
		int len, i, j;
		StringBuilder table = new StringBuilder();
		try {

			len = xdsWbxDecReadBufferMbUINT32();
			for (i = 0; i < len; ++i) {
				j = xdsWbxDecReadBufferByte();
				table.append((char) j);
			}

		} catch (IOException e) {
			XDSDebug.XDS_DEBUG_EXCEPTION(e.toString());
			throw e;
		}
		return (table.toString());
	}

	// READ MB UINT32
	public int xdsWbxDecReadBufferMbUINT32() throws IOException {
		int ui = 0, i;

		do {
			i = xdsWbxDecReadBufferByte();
			// Each byte adds seven bits, most significant group first, and a set high bit means
			// another byte follows. For example, 0x81 0x20 gives 1<<7 | 0x20 = 160.
			ui = ui << 7 | i & 0x7f;
		} while ((i & 0x80) != 0);
		return ui;
	}

	// READ BUFFER_BYTE
	public int xdsWbxDecReadBufferByte() throws IOException {
		int data;
		// read returns -1 only at the end of the data, so this is the single point where truncated
		// input becomes an IOException.
		if ((data = m_in.read()) == -1) {
			throw new IOException("Unexpected EOF wbxdec_buffer_read_byte");
		}

		return data;
	}

}
