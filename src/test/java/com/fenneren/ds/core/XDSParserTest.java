/*
 * Builds WBXML server messages by hand and feeds them to XDSParser, recording which command
 * handlers fire and in what order. The message builder writes tokens straight into a byte stream.
 * The Commands subclass appends one line per handler call to a list, which each test compares as a
 * whole. Complete messages must parse with result 0 and reach the end handler. Messages cut before
 * their closing tokens must return non-zero, and the low-level decoders must throw IOException on
 * data shorter than a length they read.
 */
package com.fenneren.ds.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.fenneren.ds.agent.XDSHandleCmd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Server messages as the parser reads them: every element is read to its end, and cut data is an error. */
@RunWith(RobolectricTestRunner.class)
public class XDSParserTest {
    // SyncML page 0
    private static final int ALERT = 6, CMDID = 11, DATA = 15, FINAL = 18, ITEM = 20, LOCURI = 23, META = 26,
            MSGREF = 28, NORESP = 29, PUT = 31, REPLACE = 32, STATUS = 41, SYNCBODY = 43, SYNCHDR = 44, SYNCML = 45,
            TARGET = 46, TARGETREF = 47, FILTER = 54;
    // MetInf page 1
    private static final int EMI = 6, FREEMEM = 9, MEM = 13, TYPE = 19;
    // DevInf page 2
    private static final int DATASTORE = 7, DEVINF = 10, DSMEM = 13, EXT = 14, MAXID = 19, SOURCEREF = 29,
            SYNCCAP = 31, SYNCTYPE = 32, VERDTD = 37, XNAM = 38, XVAL = 39;

    /** WBXML 1.2, UTF-8, no string table; inline strings. */
    private static final class Wbxml {
        /**
         * Bytes of the message so far; the constructor writes the header first, so every message
         * built here starts with it.
         */
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Wbxml() {
            out.writeBytes(new byte[] {0x02, 0x00, 0x00, 0x6A, 0x00});
        }

        /**
         * Sets the 0x40 bit, the WBXML mark for a tag that has content, so each such tag must
         * later be closed with end().
         */
        Wbxml tag(int id) {
            out.write(id | 0x40);
            return this;
        }

        /**
         * Writes the tag, then an inline string (token 0x03) that ends in a zero byte, then the
         * closing END, giving a complete element.
         */
        Wbxml text(int id, String text) {
            tag(id);
            out.write(0x03);
            out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
            out.write(0x00);
            return end();
        }

        /**
         * Writes SWITCH_PAGE (0x00) and the page number, so later tag ids are read on that code
         * page until the next switch.
         */
        Wbxml page(int page) {
            out.write(0x00);
            out.write(page);
            return this;
        }

        /**
         * A tag without the content bit, which takes no end().
         */
        Wbxml empty(int id) {
            out.write(id);
            return this;
        }

        Wbxml end() {
            out.write(0x01);
            return this;
        }

        /**
         * Opens SyncML, writes an empty SyncHdr, and leaves SyncBody open for the caller's
         * commands.
         */
        Wbxml body() {
            return tag(SYNCML).tag(SYNCHDR).end().tag(SYNCBODY);
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    /**
     * Records only the handlers it overrides, so other commands parse without adding a line.
     */
    private static final class Commands extends XDSHandleCmd {
        final List<String> seen = new ArrayList<String>();

        @Override
        public void xdsHdlCmdSyncHdr(Object xdsWS, XDS.XDSSyncHeader synchdr) {
            // Target is null when the header has none.
            seen.add("SyncHdr " + (synchdr.target == null ? null : synchdr.target.pLocURI));
        }

        @Override
        public void xdsHdlCmdAlert(Object xdsWS, XDS.XDSAlert alert) {
            seen.add("Alert " + alert.data);
        }

        @Override
        public void xdsHdlCmdReplace(Object xdsWS, XDS.XDSReplace replace) {
            seen.add("Replace " + replace.cmdid);
        }

        @Override
        public void xdsHdlCmdStatus(Object xdsWS, XDS.XDSStatus status) {
            seen.add("Status");
        }

        @Override
        public void xdsHdlCmdEndSyncml(Object xdsWS, int nFinal) {
            seen.add("End " + nFinal);
        }
    }

    /** Parses on a thread of its own, so that a parse that never ends fails the test. */
    private static int parse(byte[] message, Commands commands) throws Exception {
        XDSParser parser = new XDSParser(commands);
        parser.xdsParseInit(new XDSWorkspace(null));
        XDSByteBuffer in = new XDSByteBuffer();
        in.add(message);
        // On timeout, get throws TimeoutException and fails the test. A daemon thread does not
        // keep the run alive if the parse never returns.
        FutureTask<Integer> parse = new FutureTask<Integer>(() -> parser.xdsParse(in));
        Thread thread = new Thread(parse);
        thread.setDaemon(true);
        thread.start();
        return parse.get(10, TimeUnit.SECONDS);
    }

    /**
     * Two Put commands whose data switches to the DevInf and MetInf pages and nests several
     * levels. The parser must walk to the matching ends and return to page 0, and only the header
     * and the end with Final 1 are recorded.
     */
    @Test
    public void structuredDataIsReadToItsEnd() throws Exception {
        byte[] message = new Wbxml().body()
                .tag(PUT).text(CMDID, "1").tag(ITEM).tag(DATA).page(2)
                .tag(DEVINF).text(VERDTD, "1.2")
                .tag(DATASTORE).text(SOURCEREF, "./CallLog").tag(DSMEM).text(MAXID, "100").end()
                .tag(SYNCCAP).text(SYNCTYPE, "1").end().end()
                .tag(EXT).text(XNAM, "X-Type").text(XVAL, "1").end()
                .end().page(0).end().end().end()
                .tag(PUT).text(CMDID, "2").tag(ITEM).tag(DATA).page(1)
                .text(EMI, "vendor").tag(MEM).text(FREEMEM, "3000000000").end()
                .page(0).end().end().end()
                .empty(FINAL).end().end().bytes();
        Commands commands = new Commands();

        assertEquals(0, parse(message, commands));
        assertEquals("[SyncHdr null, End 1]", commands.seen.toString());
    }

    /**
     * The header's Target holds a Filter with Meta on page 1. NoResp is written with the content
     * bit but closed at once, and a Replace follows the Alert. With no Final element, the end
     * handler gets 0.
     */
    @Test
    public void filterInTheTargetFlaggedEmptyElementsAndReplaceInTheBodyAreRead() throws Exception {
        byte[] message = new Wbxml().tag(SYNCML)
                .tag(SYNCHDR).tag(TARGET).text(LOCURI, "IMEI:1").tag(FILTER).tag(META).page(1)
                .text(TYPE, "syncml:filtertype-cgi").page(0).end().end().end().end()
                .tag(SYNCBODY)
                .tag(ALERT).text(CMDID, "1").tag(NORESP).end().text(DATA, "200").end()
                .tag(REPLACE).text(CMDID, "2").tag(ITEM).text(DATA, "x").end().end()
                .end().end().bytes();
        Commands commands = new Commands();

        assertEquals(0, parse(message, commands));
        assertEquals("[SyncHdr IMEI:1, Alert 200, Replace 2, End 0]", commands.seen.toString());
    }

    @Test
    public void messagesThatEndEarlyAreRefused() throws Exception {
        // The message stops after Final, leaving SyncBody and SyncML open.
        byte[] afterFinal = new Wbxml().body().empty(FINAL).bytes();
        assertNotEquals(0, parse(afterFinal, new Commands()));

        // The Status is never closed, so its handler does not fire and only the header is
        // recorded.
        byte[] inAList = new Wbxml().body().tag(STATUS).text(CMDID, "1").text(MSGREF, "1")
                .text(TARGETREF, "IMEI:1").bytes();
        Commands commands = new Commands();
        assertNotEquals(0, parse(inAList, commands));
        assertEquals("[SyncHdr null]", commands.seen.toString());

        XDSParser parser = new XDSParser(null);
        XDSByteBuffer truncated = new XDSByteBuffer();
        // The leading 0x05 is read as a length, but only two bytes follow it.
        truncated.add(new byte[] {0x05, 'a', 'b'});
        parser.xdsWbxDecInit(truncated);
        assertThrows(IOException.class, parser::xdsWbxDecParseStringtable);
        // Re-initialised so that the extension read starts again from the first byte.
        parser.xdsWbxDecInit(truncated);
        assertThrows(IOException.class, () -> parser.xdsWbxDecParseExtension(0xC3));
    }
}
