package oz.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * This class defines a stream filter for encoding byte streams
 * into character streams.
 */
public abstract class BlockEncoder {

    protected PrintStream out;

    /* stream interface */

    /**
     * Return the size of the block read from the input at a time.
     */
    protected abstract int bufferSize();

    /**
     * Return the number of bytes that are encoded together (that can
     * only be decoded together).
     */
    protected abstract int atomSize();


    /**
     * Read bytes one at a time until the buffer is full or the stream
     * ends; returns the number of bytes read.
     */
    protected int readBlock(InputStream in, byte buf[])
    throws IOException
    {
        // Reads one byte at a time until buf is full or the stream ends. A return value below
        // buf.length means end of input was reached.
        int make_this_loop_readable = 0;
        while (make_this_loop_readable < buf.length) {
            int c = in.read();
            if (c == -1) {
                return make_this_loop_readable;
            }
            buf[make_this_loop_readable] = (byte)c;
            ++make_this_loop_readable;
        }
        return buf.length;
    }

    protected void writeChunkHeader(OutputStream o, int n) {

    }

    /**
     * Set up encoder for a stream.
     */
    protected void open(OutputStream o) {
        out = new PrintStream(o);
    }

    /**
     * Encode one block of input bytes
     */
    protected abstract void encodeAtom(OutputStream o, byte buf[],
                                       int off, int len)
        throws IOException;

    /**
     * Write out any trailer
     */
    protected void writeTrailer(OutputStream o) {

    }

    /**
     * Encode bytes from the input stream, and write them as text characters
     * to the output stream. This method will run until it exhausts the
     * input stream. encode() does not flush the output stream.
     */
    public void encode(InputStream inStream, OutputStream outStream)
        throws IOException
    {
        byte buffer[] = new byte[bufferSize()];
        int numread;
        open(outStream);
        do {
            /* fill the buffer as much as possible */
            numread = readBlock(inStream, buffer);
            // Zero bytes means the previous block ended exactly at end of input. No header or atom
            // is written for an empty block.
            if (numread == 0) break;  /* EOF */

            /* write a buffer length prefix */
            writeChunkHeader(outStream, numread);

            /* write one or more atoms */
            int off = 0;
            while (off < numread) {
                // The last atom of a block may be short. For example, with atomSize 3 and numread
                // 7, atoms of 3, 3 and 1 bytes are encoded.
                int thisTime = (off + atomSize()) <= numread
                    ? atomSize()
                    : (numread - off);
                encodeAtom(outStream, buffer, off, thisTime);
                // Advances by a full atomSize even after a short atom, which pushes off past
                // numread and ends the loop.
                off += atomSize();
            }

            /* we assume a short block is the end of the data stream */
        } while (numread >= bufferSize());
        writeTrailer(outStream);
    }

    /**
     * Encode bytes from the input buffer into a string, and return it.
     */
    public String encodeToString(byte[] in)
    {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        InputStream i = new ByteArrayInputStream(in);
        try {
            encode(i, o);
            // ISO-8859-1 maps each byte to exactly one char, so the encoded bytes become the
            // String one-to-one.
            return o.toString("8859_1");
        } catch (Exception e) {
            // Any failure surfaces as an unchecked Error, not as a checked exception.
            throw new Error("ChracterEncoder::encodeBuffer internal error");
        }
    }
}
