/*
 * Checks that bits packed by BitWriter come back unchanged and in order through BitReader,
 * including values that straddle byte boundaries and a 64-bit read that starts partway into a
 * byte.
 */
package app.zenvarix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class BitWriterTest {

    @Test
    public void bitsWrittenAcrossAByteAreReadBackInOrder() throws Exception {
        // The writer gets no stream, and the test reads the written bytes from its cache instead.
        BitWriter writer = new BitWriter(null);
        writer.writeBits(0xABC, 12);
        writer.writeBits(0b101, 3);
        writer.writeBits(0xDEF, 12);
        writer.writeByte(0x3C);

        // The 12, 3 and 12 bits fill 27 bits; writeByte pads to the next boundary at 32 and adds 8
        // more, so 40 bits make exactly 5 bytes.
        byte[] bytes = new byte[(int) writer.cache.length];
        System.arraycopy(writer.cache.getBlock(0), 0, bytes, 0, bytes.length);
        assertEquals(5, bytes.length);

        BitReader reader = new BitReader(new ByteArrayInputStream(bytes));
        assertEquals(0xABC, reader.readBits(12));
        assertEquals(0b101, reader.readBits(3));
        assertEquals(0xDEF, reader.readBits(12));
        // Five zero padding bits plus the eight bits of the byte read as 13 bits still equal 0x3C.
        assertEquals(0x3C, reader.readBits(13));
    }

    @Test
    public void sixtyFourBitsAfterAPartlyReadByteKeepTheirHighBits() throws Exception {
        BitReader reader = new BitReader(new ByteArrayInputStream(
                new byte[] {(byte) 0xFF, 1, 2, 3, 4, 5, 6, 7, (byte) 0x8F}));
        assertEquals(0xF, reader.readBits(4));
        // The low nibble F left over from 0xFF becomes the top of the value, then bytes 1 to 7,
        // then the high nibble 8 of 0x8F, leaving its low F for the next read.
        assertEquals(0xF010203040506078L, reader.readBits(64));
        assertEquals(0xF, reader.readBits(4));
    }
}
