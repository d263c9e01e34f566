package prirono.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class OctoBufferTest {

    /** An 8-byte buffer whose read and write positions both sit at array index 'at', empty. */
    private static OctoBuffer emptyAt(int at) throws BufferException {
        OctoBuffer b = new OctoBuffer(8);
        b.write(new byte[at], 0, at);
        b.readBytes(at);
        return b;
    }

    @Test
    public void numbersWrittenAndReadAcrossTheArrayEnd() throws Exception {
        OctoBuffer b = emptyAt(6);
        b.writeInt(0xA1B2C3D4); // two bytes at the end, two at the start
        b.writeShort(0x1234);
        assertTrue(b.isWrapped());
        assertEquals(0xA1B2C3D4, b.peekInt(0));
        assertEquals(0xA1B2C3D4, b.readInt());
        assertEquals(0x1234, b.readUnsignedShort());
        b.writeByte(0x7F);
        assertEquals(0x7F, b.readByte());
        b.writeLong(0x0102030405060708L); // from index 5: one byte of the high int wraps
        assertEquals(0x01020304, b.readInt());
        assertEquals(0x05060708, b.readInt());
        assertTrue(b.isEmpty());
        assertEquals(8, b.capacity());
    }

    @Test
    public void bytesStringsAndSearchesAcrossTheArrayEnd() throws Exception {
        OctoBuffer b = emptyAt(5);
        b.writeUtf8("ab\r\ncd");
        assertEquals(2, b.indexOf(new byte[] {'\r', '\n'}, 0));
        assertEquals(4, b.indexOf((byte) 'c', 0));
        assertEquals(5, b.indexOf((byte) 'd', 4)); // search starting in the wrapped part
        assertEquals(-1, b.indexOf((byte) 0, 4));   // stale zeros lie just past the content
        assertEquals("ab\r\ncd", b.contentAsString());
        byte[] dst = new byte[6];
        assertEquals(6, b.read(dst, 0, 10));
        assertEquals("ab\r\ncd", new String(dst, "UTF-8"));
        assertEquals(-1, b.read(dst, 0, 1));
        b.writeCString("abcd\u00e9"); // the two bytes of the e-acute straddle the array end
        assertEquals("abcd\u00e9\u0000", b.contentAsString());
        assertEquals("abcd\u00e9", b.readCString());
        assertTrue(b.isEmpty());
    }

    @Test
    public void growingAWrappedBufferKeepsTheContentInOrder() throws Exception {
        OctoBuffer b = emptyAt(6);
        b.writeAll(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        assertEquals(8, b.capacity());
        b.writeAll(new byte[] {9, 10, 11});
        assertTrue(b.capacity() >= 11);
        assertFalse(b.isWrapped());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, b.readBytes(11));
        assertEquals(17, b.position());
    }

    @Test
    public void readsPastTheContentThrowAndConsumeNothing() throws Exception {
        OctoBuffer b = emptyAt(7);
        b.writeAll(new byte[] {1, 2, 3});
        assertThrows(BufferException.class, () -> b.readInt());
        assertThrows(BufferException.class, () -> b.readBytes(4));
        assertThrows(BufferException.class, () -> b.readUtf8(4));
        assertThrows(BufferException.class, () -> b.readZeroTerminated());
        assertEquals(0x010203, b.readMediumInt()); // all three bytes still there, read across the end
        assertThrows(BufferException.class, () -> b.readByte());
    }

    @Test
    public void writesAtStreamPositionsBackpatchAndExtend() throws Exception {
        OctoBuffer b = emptyAt(7);
        long at = b.markPosition(); // placeholder straddles the array end
        assertEquals(7, at);
        b.writeAll(new byte[] {9, 9, 9, 9, 9});
        b.backpatchLength(at);
        assertEquals(8, b.capacity());
        assertEquals(5, b.readShort());
        assertEquals(9, b.readByte());
        OctoBuffer c = new OctoBuffer();
        c.writeByte(1);
        c.writeByteAt(100, 7); // past the end and past the capacity: the gap becomes content
        c.writeByteAt(48, 5);
        assertEquals(101, c.size());
        assertEquals(7, c.peekByte(100));
        assertEquals(5, c.peekByte(48));
        assertEquals(1, c.readByte());
    }
}
