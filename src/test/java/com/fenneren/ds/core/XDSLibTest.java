/*
 * Checks the global time stamp of XDSLib and the byte-to-char conversion of XDSByteBuffer.
 */
package com.fenneren.ds.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.TimeZone;

/** The anchors' time stamps and the bytes of opaque data as text. */
@RunWith(RobolectricTestRunner.class)
public class XDSLibTest {

    @Test
    public void theGlobalTimeIsUtcWhateverTheZoneOfThePhone() {
        TimeZone zone = TimeZone.getDefault();
        // A zone five hours from UTC makes a stamp taken in local time fall outside the UTC
        // bracket.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        try {
            DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");
            String before = ZonedDateTime.now(ZoneOffset.UTC).format(format);
            String stamp = XDSLib.xdsGetCurrentGlobalTime();
            String after = ZonedDateTime.now(ZoneOffset.UTC).format(format);
            // The stamps use fixed-width digits, so string order matches time order, and the stamp
            // must lie between the two taken around it.
            assertTrue(stamp, stamp.compareTo(before) >= 0 && stamp.compareTo(after) <= 0);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bytesOfEveryValueBecomeTheCharsOfThatValue() {
        XDSByteBuffer buffer = new XDSByteBuffer();
        buffer.add(new byte[] {'a', (byte) 0x80, (byte) 0xE9, (byte) 0xFF});
        // Each byte becomes the char of its unsigned value, so 0xE9 gives é and 0xFF gives ÿ, with
        // no UTF-8 decoding.
        assertEquals("[a, \u0080, \u00e9, \u00ff]", Arrays.toString(buffer.toCharArray()));
    }
}
