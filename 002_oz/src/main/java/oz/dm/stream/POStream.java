package oz.dm.stream;

import java.io.ByteArrayOutputStream;

/**
 * Output stream whose byte buffer can be read in place by a PIStream: GetBuffer hands out the
 * internal array itself and GetCount the number of valid bytes in it.
 */
public class POStream extends ByteArrayOutputStream {

  public POStream() {
    super();
  }

  public POStream(int size) {
    super(size);
  }

  public synchronized byte[] GetBuffer() {
    return buf;
  }

  public synchronized int GetCount() {
    return count;
  }
}
