package app.zenvarix;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an arbitrary number of bit values into a block cache.
 * <p>
 */
public final class BitWriter {

  /** cache blocks */
  public BlockCache cache = new BlockCache();

  /** lowest position that may still be sought */
  public long flushedPos = 0L;

  /**
   * Index of the next byte to write; while pendingBits is nonzero it is the partly filled byte.
   */
  public long bytePos;

  // number of bits already written into the byte at bytePos
  public int pendingBits;

  /**
   * Constructor. The stream is not used.
   * <p>
   * @param out output stream
   */
  public BitWriter(OutputStream out) {
  }

  /**
   * Reads a byte from the block cache. The bit position is reset to a
   * byte boundary.
   * <p>
   * @return byte value or -1 on EOF
   */
  public final int readByte() throws IOException {
    int res;

    pendingBits = 0;
    res = cache.getByte(bytePos);
    if (res != -1) bytePos++;
    return res;
  }

  /**
   * Moves the byte position and resets the bit position.
   * <p>
   * @throws IndexOutOfBoundsException if {@code pos} lies before
   * {@code flushedPos}
   */
  public final void seek(long pos) { // lowest level
    if (pos < this.flushedPos) throw new IndexOutOfBoundsException("pos < flushedPos!");
    this.bytePos = pos;
    this.pendingBits = 0;
  }

  /**
   * Writes a single byte to the cache. If bits of the current byte are
   * pending, that byte keeps only those bits and the value is written
   * to the next byte. The cache block pointer is incremented.
   * <p>
   * @param value byte value to be stored
   * @throws IOException if a stream-related exception occurred while
   * writing
   */
  public final void writeByte(int value) throws IOException {
    // complete the partially written byte
    if (pendingBits != 0) {
      int bits = pendingBits;
      int head = 0;
      int v = readByte();
      if (v < 0) pendingBits = 0;
        else {
        seek(bytePos - 1L);
        // Keeps only the pending high bits, e.g. 3 pending bits give the mask 11100000.
        head = v & -1 << (8-bits);
        }
      // pendingBits is zero here, so this call stores the byte directly and moves to the next one.
      writeByte(head);
      }
    long pos = bytePos;
    if (pos < 0) throw new ArrayIndexOutOfBoundsException("pos < 0");
    if (pos >= cache.length) {
      // Blocks to append so that block pos/8192 exists: pos 8192 with one block gives 1, pos 0
      // with none gives 1.
      long nBlocks = pos/8192-(cache.blocks.size()+0L-1);
      // reserve block memory
      for (long i = 0; i < nBlocks; i++) try
        { cache.blocks.add(new byte[8192]); } catch (OutOfMemoryError e)
        { throw new IOException("No memory left for cache!"); }
      // Only writes at or past the end grow the length; earlier positions are overwritten in
      // place.
      cache.length = pos+1;
    }
    // write value
    cache.getBlock(pos/8192)[(int) (pos%8192)] = (byte) value;
    bytePos++;
  }

  /**
   * Writes a bit value to the stream. The bit count may be between 0
   * and 64. The first bit written is the most significant bit of the
   * input value.
   * <p>
   * @param numBits number of bits to store
   * @throws IOException if a stream-related exception occurred while
   * writing
   * @throws IllegalArgumentException if {@code numBits} is not between
   * 0 and 64
   * @see BitReader#readBits(int)
   */
  public final void writeBits(long value, int numBits) throws IOException {
    if (numBits < 0 || numBits > 64) throw new IllegalArgumentException("Bad value for numBits!");
    if (numBits == 0) return;

      int prelastByte;
      int bitPos1 = this.pendingBits;
      prelastByte = this.readByte();
      // readByte moved past the stored byte; step back so it is rewritten. seek clears
      // pendingBits, which is why bitPos1 was saved first.
      if (prelastByte != -1) this.seek(this.bytePos-1);
      else {
        prelastByte = 0;
      }
      int bitPos2 = bitPos1+numBits;
      if (bitPos2 < 8) {
        bitPos2 = 8-bitPos2;
        long inputByteMask = -1 >>> 32-numBits;
        long inputByte =  value & inputByteMask;
        // New bits go just below the pending ones: 2 pending and 3 new bits land in bits 5 to 3 of
        // the byte.
        inputByte      = (prelastByte & ~(inputByteMask << bitPos2)) | (inputByte << bitPos2);
        writeByte((int) inputByte);
        // the byte is not complete yet, so step back onto it
        this.seek(this.bytePos-1);
        // Restores the count that seek cleared.
        this.pendingBits = bitPos1+numBits;
      } else {
        bitPos2   = 8-bitPos1;
        // Keeps the pending bits of the stored byte and fills the other 8-bitPos1 bits from the
        // top of value; the remaining bits go on into the next bytes.
        long inputByteMask = ~(-1 >>> 32-bitPos2);
        long inputByte = value >> (numBits-bitPos2) & ~inputByteMask;
        inputByte   = (prelastByte & inputByteMask) | inputByte;
        writeByte((int) inputByte);// complete byte
        writeBits(value, numBits-bitPos2);
      }
  }

}
