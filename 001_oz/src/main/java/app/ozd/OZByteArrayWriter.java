package app.ozd;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.core.ByteWriter;
import app.core.OZByteArray;

/**
 * A ByteWriter that appends to an OZByteArray at its position (big-endian, as DataOutput).
 */
public class OZByteArrayWriter extends DataOutputStream implements ByteWriter {
    private final OZByteArray target;

    public OZByteArrayWriter(final OZByteArray target) {
        super(new OutputStream() {
            @Override
            public void write(int b) {
                target.writeByte((byte) b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                target.writeBytes(b, off, len);
            }
        });
        this.target = target;
    }

    @Override
    public void writeBytes(OZByteArray buffer, int offset, int length) {
        target.writeBytes(buffer, offset, length);
    }

    @Override
    public void writeBytes(byte[] buffer, int offset, int length) {
        target.writeBytes(buffer, offset, length);
    }

    @Override
    public void writeBytes(OZByteArray buffer, int length) {
        target.writeBytes(buffer, 0, length);
    }

    public OZByteArray getTarget() {
        return target;
    }
}
