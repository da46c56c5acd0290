/*
 * Buffers written bytes in the inherited memory array. Each flush compresses everything buffered
 * with a DeflaterOutputStream into one zlib-format block, writes it to the sink and empties the
 * buffer, so each flush yields a separate compressed stream. Reads always throw.
 */
package oz.export.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

import common.io.StreamException;

/**
 * Buffers writes and deflates them into the sink on flush.
 */
public class DeflateStream extends CachedMemoryStream {

    private BaseStream sink;

    public DeflateStream(BaseStream s) {
        super();
        sink = s;
    }

    @Override
    public void flush() {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DeflaterOutputStream deflate = new DeflaterOutputStream(bo);
        try {
            deflate.write(buffer, 0, getSize());
        } catch (IOException ex) {
            throw new StreamException(ex);
        } finally {
            if (deflate != null) {
                try {
                    // close finishes the deflate data; without it bo would lack the final block
                    // and checksum.
                    deflate.close();
                } catch (IOException ex) {
                }
            }
        }
        byte[] data = bo.toByteArray();
        sink.write(data, 0, data.length);
        // Emptying the buffer means later writes start a fresh compressed block on the next flush.
        setSize(0);
    }

/**
 * Reading is not supported.
 */
    @Override
    public int read(byte[] data, int index, int count) {
        throw new StreamException("SInvalidStreamOperation");
    }

}
