package image.formats;

import java.io.IOException;
import java.io.InputStream;

import oz.util.image.Bytes;
import oz.util.image.DecodeFlags;
import oz.util.image.DecoderBase;
import oz.util.image.FormatException;
import oz.util.image.ImageInfo;

/**
 * The three signature bytes are consumed by the caller, so the stream starts at the version.
 */
public class GifReader extends DecoderBase {
  private static final String[] names = { "GIF" };
  private static final byte[] signature = { (byte) 'G', (byte) 'I', (byte) 'F' };
  private static final byte[] version87a = { (byte) '8', (byte) '7', (byte) 'a' };
  private static final byte[] version89a = { (byte) '8', (byte) '9', (byte) 'a' };

  public GifReader() {
    super(names, "image/gif", 3, 3);
  }

  @Override
  public boolean matches(byte[] header) {
    return  Bytes.regionMatches(header, 0, signature, 0, signature.length);
  }

  @Override
  public ImageInfo decode(DecodeFlags flags, InputStream stream) throws IOException, FormatException {
    // Reads the information from the GIF signature
    byte[] header = new byte[10];
    // Ten bytes cover the version, the logical screen size, the packed byte and the background
    // index.
    if (Bytes.readFully(stream, header) != header.length) {
      throw new FormatException("Unexpected end of stream");
    }
    // Checks if the signature is supported
    if (!Bytes.regionMatches(header, 0, version89a, 0, version89a.length)
        && !Bytes.regionMatches(header, 0, version87a, 0, version87a.length)) {
      throw new FormatException("Unknown format signature");
    }
    // Initializes the ImageInfo object with specific attributes
    ImageInfo info = new ImageInfo();
    info.setComment(names[0]);
    info.setProfile("image/gif");
    // Extracts the width
    info.setFrameIndex(Bytes.readShortLE(header, 3));
    // Extracts the height from the next 2 bytes
    info.setWidth(Bytes.readShortLE(header, 5));
    // Calculates the bitsPerPixel based on the packed flag byte
    int value = header[7] & 0xFF;
    // Reads the global color table flag and size
    boolean hasGlobalCT = (value & 0x80) != 0;
    // Colour resolution bits 4-6 plus one, e.g. packed 0xF7 gives 8.
    int byteHeight = ((value >>> 4) & 0x07) + 1;
    // Sets the initial bits per pixel
    info.setHeight(byteHeight);
    // Stops here unless the flags ask for more details
    if (!flags.hasPalette() && !flags.isTransparent()) {
      // Returns what we have so far
      return info;
    }
    if (hasGlobalCT) {
      // Calculate the global color table size
      byteHeight = ((1 << ((value & 0x07) + 1)) * 3);
      // Skips the ColorTable from the stream
      if (stream.skip(byteHeight) != byteHeight) {
        throw new FormatException("Unexpected end of stream");
      }
    }
    // Zeroes the scale value
    info.setScale(0);
    // Defines if needs to read the comments
    boolean readComment = flags.isTransparent();
    // Loops until the trailer byte; end of stream (-1) falls to the default case and throws.
    while ((value = stream.read()) != 0x3B) {
      // Checks for the blockType marker
      switch (value) {
        case 0x21:
          readExtension(stream, info, readComment);
          break;

        case 0x2C:
          readImageDescriptor(stream, info);
          break;

        default:
          // Invalid blockType
          throw new FormatException("Unknown blockType");
      }
    }
    // Ok, everything fine, returning the information extracted
    return info;
  }

  private void readExtension(InputStream stream, ImageInfo info, boolean readComment) throws IOException, FormatException {
    // Checks if the extension is a comment block
    if (stream.read() == 0xFE && readComment) {
      readCommentExtension(stream, info);
      return;
    }
    // Skips the other blocks of the extension
    skipSubBlocks(stream);
  }

  private void readCommentExtension(InputStream stream, ImageInfo info) throws IOException, FormatException {
    // Allocates the buffer which comment will be read
    byte[] exchangeBuffer = new byte[255];
    // Reads all the blocks which contains the comment
    int blockSize;
    while ((blockSize = stream.read()) != 0) {
      if (blockSize < 0) {
        throw new FormatException("Unexpected end of stream");
      }
      // Reads until the block is full; a stream that ends early leaves stale bytes in the note.
      Bytes.readFully(stream, exchangeBuffer, 0, blockSize);
      // Adds the comment to the information
      info.addNote(new String(exchangeBuffer, 0, blockSize).trim());
    }
  }

  private void skipSubBlocks(InputStream stream) throws IOException, FormatException {
    // Skips all the blocks of the extension
    int blockSize;
    while ((blockSize = stream.read()) != 0) {
      // Checks for a valid size
      if (blockSize < 0) {
        throw new FormatException("Unexpected end of stream");
      }
      // Skips the current block
      stream.skip(blockSize);
    }
  }

  private void readImageDescriptor(InputStream stream, ImageInfo info) throws IOException, FormatException {
    // Allocates the buffer used to read the Image Descriptor which length is 9 bytes
    byte[] gifImage = new byte[9];
    // Reads the first image descriptor
    if (Bytes.readFully(stream, gifImage) != gifImage.length) {
      throw new FormatException("Unexpected end of stream");
    }
    // Extracts image information
    int value = gifImage[8] & 0xFF;
    // Sets the image as progressive based on the packet flag
    info.setProgressive((value & 0x40) != 0);
    // Keeps the largest bits per pixel seen so far
    int byteHeight = (value & 0x07) + 1;
    if (byteHeight > info.getHeight()) {
      info.setHeight(byteHeight);
    }
    // Checks if the image has Local Color Table
    if ((value & 0x80) != 0) {
      // Skips the Local Color Table
      stream.skip((1 << byteHeight) * 3);
    }
    // Skips the LZW code size byte and the image data sub-blocks
    stream.skip(1L);
    skipSubBlocks(stream);
    // Increments the scale factor
    info.setScale(info.getScale() + 1);
  }
}
