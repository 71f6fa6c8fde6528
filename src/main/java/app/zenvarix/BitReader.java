package app.zenvarix;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bits most significant first, keeping every byte taken from the stream in the cache so a
 * partly read byte can be read again.
 */
public final class BitReader {

  // bit offset within the byte at bytePos
  public int bitCount;

  public long bytePos;

  public InputStream input;

  public BlockCache cache = new BlockCache();

  public BitReader(InputStream stream) {
    input = stream;
  }

  /**
   * Reads a number of bits to a long value. The bit count may be
   * between 0 and 64. The first bit read is the most significant bit
   * of the return value.
   * <p>
   * @param numBits number of requested bits
   * @return unsigned bit value
   * @throws IllegalArgumentException if {@code numBits} is not between
   * 0 and 64
   * @throws IOException if a stream-related exception occurred while
   * reading
   * @throws EOFException if the end of the stream was reached
   */
  public final long readBits (int numBits) throws IOException {
    long value;
    int  remain;

    if (numBits < 0 || numBits > 64) throw new IllegalArgumentException();
    if (numBits == 0) return 0;
    // Counts bits from the start of the current byte: bitCount 3 and numBits 10 give 13, so two
    // bytes are read and 5 bits remain for the next call.
    remain = bitCount + numBits;
    int tailBits = remain & 7;

    for (value = 0; remain > 0; remain -= 8) {
      int res;
      bitCount = 0;
      // fill the cache from the stream until it holds the byte at bytePos
      long pos = bytePos + 1;
      if (pos >= this.cache.length){
        BlockCache cache   = this.cache;
        InputStream stream = this.input;
        {
          int     bufOffset = (int)(cache.length%8192L);
          long    missing   = pos - cache.length;
          byte[]  buf       = bufOffset != 0? cache.getBlock(cache.length / 8192L) : null;
          while (missing > 0) {
            if (buf == null) try {
              buf = new byte[8192];
              bufOffset = 0; } catch (OutOfMemoryError e)
              { throw new IOException("No memory left for cache!"); }
            // A single read never crosses a block end or asks for more than is still missing.
            int nrun = stream.read(buf, bufOffset, (int)Math.min(missing, 8192 - bufOffset));
            if (nrun == -1) {
              pos = cache.length;
              break;
            }
            if (bufOffset == 0) cache.blocks.add(buf);
            missing      -= nrun;
            cache.length += nrun;
            bufOffset    += nrun;
            // block is full, continue with a new one
            if (bufOffset >= 8192) buf = null;
          }
        }
      }
      // At end of stream pos falls back to cache.length, so the missing byte gives -1 and an
      // EOFException.
      res = pos >= bytePos+1? this.cache.getByte(bytePos++) : -1;
      if (res == -1) throw new EOFException();
      // The last byte gives only the bits still asked for, so the value holds bitCount + numBits
      // bits and no wanted bit is shifted out of the long when nine bytes are read.
      value = (value << Math.min(remain, 8)) | (res >>> Math.max(8 - remain, 0));
    }
    if (tailBits != 0) {
      if (bytePos - 1 < 0)
      throw new IndexOutOfBoundsException("pos < flushedPos!");
      // Step back onto the partly consumed byte so the next call starts inside it.
      bytePos--;
      bitCount = 0;
    }
    bitCount = tailBits;
    // The mask drops bits consumed by earlier calls.
    return value & (-1L >>> 64-numBits);
  }
}
