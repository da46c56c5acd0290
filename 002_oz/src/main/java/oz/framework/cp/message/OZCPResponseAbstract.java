package oz.framework.cp.message;

import java.io.IOException;
import java.io.InputStream;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.cp.message.repository.OZRepositoryConst;

/**
 * Base of every response the server writes on the OZ common protocol.
 */
abstract public class OZCPResponseAbstract extends OZCPMessageAbstract implements OZRepositoryConst {

    /**
     * Response Type, the type of the request it answers.
     */
    protected int type;

    public OZCPResponseAbstract() { }

    public void setType(int nType) {
        this.type = nType;
    }

    public int getType() {
        return type;
    }

    /**
	 * Reads this object data from an input stream.
	 */
    public void read(OZDataInputStream dis) throws IOException {
        env.read(dis);
    }

    /**
	 * Writes this object data to an output stream.
	 */
    public void write(OZDataOutputStream dos) throws IOException {
        env.write(dos);
    }

    /**
     * Writes the length of the stream's data from lOffset on, then that data; a client that
     * already holds the first lOffset bytes gets only the rest. An offset at or past the end
     * writes a zero length.
     */
    protected void writeStream(OZDataOutputStream dos, InputStream is, int lOffset) throws IOException {
        if (is == null) {
            dos.writeInt(0);
        }
        else {
            OffsetByteArrayOutputStream ostm = new OffsetByteArrayOutputStream();
            byte[] bBuffer = new byte[1024];

            int nLen;
            while ((nLen = is.read(bBuffer)) >= 0)
                ostm.write(bBuffer, 0, nLen);

            if (ostm.size() <= lOffset) {
                dos.writeInt(0);
            }
            else {
                dos.writeInt(ostm.size() - lOffset);
                ostm.writeTo(dos, lOffset);
            }

            is.close();
        }
    }
}
