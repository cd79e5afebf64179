/*
 * Checks DataUtils' frame builders by recomputing the length byte and checksum from their hex
 * output. It also checks the multi-packet, end and ACK tests on what they build, and that the
 * Unicode escaping of text reads back unchanged.
 */
package com.telridex.tjxapp.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The hub's Bluetooth frames (J62, J63): length byte, checksum and splitting of long data; and text as Unicode escapes. */
@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    private static void assertFrame(String frame) {
        // The frame is hex text with two characters per byte, and its length byte is byte 2
        // (characters 4 to 6).
        int bytes = frame.length() / 2;
        assertEquals("length byte counts the whole frame", bytes, Integer.parseInt(frame.substring(4, 6), 16));
        int sum = 0;
        // Adds every byte except the last one. For example, "ff000403" has 4 bytes and a length
        // byte of 04. Its sum is ff+00+04 = 0x103, and 0x103 & 0xff = 03, which equals the last
        // byte.
        for (int i = 0; i < bytes - 1; i++) sum += Integer.parseInt(frame.substring(i * 2, i * 2 + 2), 16);
        assertEquals("checksum is the low byte of the sum", sum & 0xff, Integer.parseInt(frame.substring(frame.length() - 2), 16));
    }

    @Test
    public void replyAndShortCommandAreOneCheckedFrame() {
        assertFrame(DataUtils.getReplyPacket("aabbccddeeff", "0102"));
        // Two data bytes fit in one frame, so no splitting is expected.
        List<String> packets = DataUtils.getTransportPacket("03", "05", "0029");
        assertEquals(1, packets.size());
        assertFrame(packets.get(0));
        assertFalse(DataUtils.IsTransportPacketMulti(packets.get(0)));
        assertFalse("from address 03: no answer asked", DataUtils.isACK(packets.get(0)));
        assertTrue("an fd frame asks for one", DataUtils.isACK("ff000cfd1801000001080135"));
    }

    @Test
    public void longDataIsSplitIntoHeadAndTailPackets() {
        StringBuilder data = new StringBuilder();
        // Thirty byte values of appended data, which the builder is expected to split into three
        // frames.
        for (int i = 0; i < 30; i++) data.append(DataUtils.toHex(i));
        List<String> packets = DataUtils.getTransportPacket("03", "06", data.toString());
        assertEquals(3, packets.size());
        for (String p : packets) assertFrame(p);
        assertTrue(DataUtils.IsTransportPacketMulti(packets.get(0)));
        assertFalse(DataUtils.IsTransportPacketEnd(packets.get(0)));
        assertTrue(DataUtils.IsTransportPacketEnd(packets.get(2)));
    }

    @Test
    public void unicodeEscapesReadBackWhole() throws Exception {
        String text = "a\né张";
        // Includes a newline and non-ASCII characters, so the round trip must keep control and
        // multi-byte characters intact.
        assertEquals(text, DataUtils.unicodeToString(DataUtils.strToUnicode(text)));
    }
}
