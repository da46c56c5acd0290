package image.formats;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import oz.util.image.ImageInfoReader;

/**
 * Reads bit fields most significant bit first across bytes, keeping unread low bits of the current
 * byte.
 */
public class BitReader {
  private final InputStream input;
  /** The current byte value being read. */
  private int currentByte;
  /** The number of bits left to read from the current byte. */
  private int bitsLeft;

  final ImageInfoReader owner;

  public BitReader(ImageInfoReader owner, InputStream input) {
    this.owner = owner;
    this.input = input;
  }

  /**
   * Reads the specified number of bits from the stream and returns the
   * corresponding signed value.
   *
   * @param bits The number of bits to read.
   * @return The signed value of the bits read.
   * @throws IOException When there is a problem reading the input stream.
   */
  public int readSigned(int bits) throws IOException {
    long temp = readBits(bits);
    // Sign-extends from the top bit read, e.g. 3 bits 0b110 gives -2.
    if ((temp & (1L << (bits - 1))) != 0) {
      temp |= -1L << bits;
    }
    return (int) temp;
  }

  /**
   * Reads the specified number of bits from the stream and returns the
   * corresponding value.
   *
   * @param bits The number of bits to read.
   * @return The value of the bits read.
   * @throws IOException When there is a problem reading the input stream.
   */
  public long readBits(int bits) throws IOException {
    // Checks if needs to read some bits
    if (bits == 0) {
      return 0;
    }
    // Initializes the result
    long result = 0;
    // Checks if there are remaining bits in the current buffered byte
    if (this.bitsLeft == 0) {
      // End of stream is reported as an EOFException.
      currentByte = input.read();
      if (currentByte < 0) {
        throw new EOFException();
      }
      bitsLeft = 8;
    }
    // Checks if needs to read more bytes to complete the result
    int remainingBits = (bits - bitsLeft);
    while (remainingBits > 0) {
      // Updates the result with the remaining bits
      result |= ((long) currentByte << remainingBits);
      bits -= bitsLeft;
      // Updates the current byte with the next one
      currentByte = input.read();
      if (currentByte < 0) {
        throw new EOFException();
      }
      bitsLeft = 8;
      // Updates the remainingBits var
      remainingBits = (bits - bitsLeft);
    }
    // Adds the needed high bits of the current byte
    result |= currentByte >>> (-remainingBits);
    // Updates bitsLeft with the number of bits remaining in
    // the currently buffered byte after this read operation
    bitsLeft -= bits;
    // Masks off the bits of the buffered byte that were already consumed
    currentByte &= (255 >>> (8 - bitsLeft));
    // Returns the long value which represents the bits which were read
    return result;
  }
}
