package app.zenvarix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class BitWriterTest {

    @Test
    public void bitsWrittenAcrossAByteAreReadBackInOrder() throws Exception {
        BitWriter writer = new BitWriter(null);
        writer.writeByte(0xA5);
        writer.writeBits(0b101, 3);
        writer.writeBits(0b11, 2);
        writer.writeBits(0b010, 3);
        writer.writeByte(0x3C);

        byte[] bytes = new byte[(int) writer.cache.length];
        System.arraycopy(writer.cache.getBlock(0), 0, bytes, 0, bytes.length);
        assertEquals(3, bytes.length);

        BitReader reader = new BitReader(new ByteArrayInputStream(bytes));
        assertEquals(0xA, reader.readBits(4));
        assertEquals(0x5, reader.readBits(4));
        assertEquals(0b101, reader.readBits(3));
        assertEquals(0b11, reader.readBits(2));
        assertEquals((0b010 << 8) | 0x3C, reader.readBits(11));
    }
}
