/*
 * Builds a WBXML byte stream in the buffer given to xdsWbxEncInit, which must be called first
 * because m_out starts null. Callers write the document header, then start elements, content,
 * opaque data and page switches, closing each element with an END byte. Every append goes straight
 * to the buffer and returns true. A mark and reset pair rolls the buffer back to an earlier
 * length.
 */
package com.fenneren.ds.core;

import com.fenneren.ds.agent.XDSDebug;

import java.io.IOException;

/**
 * XDS协议的WBXML编码实现
 *
 */
public class XDSWbxEncoder {
    protected XDSByteBuffer m_out = null;
    /**
     * Buffer length saved by xdsEncMark; zero means no mark, so a mark taken on an empty buffer
     * can never be reset to.
     */
    int markpos = 0;

    public boolean xdsEncMark() {
        markpos = m_out.length();
        return true;
    }

    public boolean xdsEncReset() {
        boolean ret = false;
        if (markpos != 0) {
            int len = m_out.length();

            // Truncates only when bytes were added since the mark, and clears the mark only then;
            // an unchanged buffer keeps its mark and still returns true.
            if (markpos != len) {
                m_out.setLength(markpos);
                markpos = 0;
                XDSDebug.XDS_DEBUG("*******CAREFUL*** NOT TEST xdsEncReset by XY");
            }

            ret = true;
        }

        return ret;
    }

    /**
     * 定义WbxEncoder的输出缓冲区
     *
     */
    public void xdsWbxEncInit(XDSByteBuffer out) {
        m_out = out;
        m_out.clear();
    }

    public boolean xdsWbxEncodeStartDocument(int pid, int charset, String stringtable,
                                             int stsize) {
        if (!xdsWbxEncAppendByte(0x02)) {
            return false;
        }

        if (!xdsWbxEncAppendMbUINT32(pid)) {
            return false;
        }

        // With public ID 0 the WBXML header carries a string table index next, written here as 0.
        if (pid == 0 && !xdsWbxEncAppendMbUINT32(0)) {
            return false;
        }

        if (!xdsWbxEncAppendMbUINT32(charset)) {
            return false;
        }

        if (!xdsWbxEncAppendMbUINT32(stsize)) {
            return false;
        }

        if (!xdsWbxEncAppendToBuffer(stringtable)) {
            return false;
        }

        return true;
    }

    public boolean xdsWbxEncodeEndDocument() {
        return true;
    }

    /**
     * content 表示token后面可以带数据
     *
     */
    public boolean xdsWbxEncodeStartElement(int token, boolean content) {
        int c = token;

        if (content) {
            // 0x40 is the WBXML flag that the element has content and so needs a matching END.
            c |= 0x40;
        }
        return xdsWbxEncAppendByte(c);
    }

    public boolean xdsWbxEncodeEndElement() {
        return xdsWbxEncAppendByte(0x01);
    }

    public boolean xdsWbxEncAddSwitchpage(int pageindex) {
        return xdsWbxEncAppendByte(0x00) && xdsWbxEncAppendByte(pageindex);
    }

    public boolean xdsWbxEncodeAddContent(String content) {
        boolean ret = false;

        if (xdsWbxEncAppendByte(0x03)
            && xdsWbxEncAppendToBuffer(content)) {
            // Zero byte ends the inline string, whose bytes come from getBytes in the platform
            // default charset.
            m_out.add(0);
            ret = true;
        }

        return ret;
    }

    public boolean xdsWbxEncAddOpaque(char[] data, int size) throws IOException {
        boolean ret = false;

        if (xdsWbxEncAppendByte(0xc3)
            && xdsWbxEncAppendMbUINT32(size)) {

            for (int ii = 0; ii < size; ii++) {
                m_out.add(data[ii]);
            }
            return true;
        }

        return ret;
    }

    public boolean xdsWbxEncAppendToBuffer(String data) {
        m_out.add(data.getBytes());
        return true;
    }

    public boolean xdsWbxEncAppendByte(int b) {
        m_out.add(b);
        return true;
    }

    public boolean xdsWbxEncAppendMbUINT32(int i) {
        byte buf[] = new byte[5];
        int pos = 0;

        // Splits a non-negative value into 7-bit groups, lowest first; 300 gives buf[0]=0x2C and
        // buf[1]=0x02.
        while (true) {
            buf[pos++] = (byte) (i & 0x7f);
            i >>= 7;
            if (i == 0) {
                break;
            }
        }

        // Writes the groups highest first with the 0x80 continuation bit, then the last group
        // without it, so 300 becomes 0x82 0x2C.
        while (pos > 1) {
            pos--;
            m_out.add(buf[pos] | 0x80);
        }

        m_out.add(buf[0]);

        return true;
    }
}
