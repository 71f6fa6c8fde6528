package app.zenvarix;

import java.io.IOException;
import java.util.ArrayList;

/* Implements a block-based caching for byte values, associated with
 * a 64-bit address. The internal data contents are organized in 8 KiB
 * blocks.
 */
public final class BlockCache {

  /**
   * Block i holds byte addresses i*8192 to i*8192+8191; only the last block may be partly filled.
   */
  public ArrayList<byte[]> blocks = new ArrayList<>();

  /**
   * Count of valid bytes; any address at or beyond it reads as -1.
   */
  public long length = 0L;

  public BlockCache() {
  }

  /**
   * Returns the block (buffer) that corresponds to the given block
   * address. An {@code IOException} is thrown if the address is too
   * large for internal addressing purposes.
   * <p>
   * @param address block address
   * @throws IOException if the address exceeds the addressing limit
   */
  public final byte[] getBlock(long address) throws IOException {
    long baseAddress = 0L;

    // Block indices must fit an int, because ArrayList indexes by int.
    if (address - baseAddress > Integer.MAX_VALUE)
    throw new IOException("Cache addressing limit exceeded!");
    return blocks.get((int)(address-baseAddress));
  }

  /**
   * Returns the byte associated with the given address. If the address
   * lies beyond the cached data, or if no block is stored for it, the
   * return value is -1. Otherwise, the unsigned byte value is returned.
   * <p>
   * @param address arbitrary byte address
   * @return the unsigned byte value associated with the address, or
   * <code>-1</code>.
   * @throws IOException if an I/O error occurred
   */
  public final int getByte(long address) throws IOException {
    if (address < this.length) {
      // Address 8200 maps to block 1, offset 8; the mask returns 0 to 255, never a negative byte.
      byte[] block = this.getBlock(address/8192);
      return (block != null) ? (block[(int)(address%8192)] & 255) : -1;
    }
    return -1;
  }
}
