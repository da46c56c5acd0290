/*
 * Reads bytes from an array that can be tied to a POStream, so reads see whatever buffer and fill
 * count that stream currently holds. available() pulls buf and count from the source before it
 * returns the count. SetPos, GetBuffer and both GetBytes methods also reload buf from the source,
 * so each sees the newest data.
 */
package oz.dm.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;

public class PIStream extends ByteArrayInputStream {
  private POStream source = null;

  public PIStream(byte[] byte_array) {
    super(byte_array);
  }

  public PIStream(int size) {
    super(new byte[0]);

    buf   = new byte[size];
    // Setting count to size makes the whole new zero-filled array readable from the start.
    count = size;
  }

  public PIStream(POStream source) {
    super(new byte[0]);

    this.source = source;
    this.buf    = source.GetBuffer();
    this.pos    = 0;
  }

  public boolean SetPos(int pos, int size) throws IOException {
    // available() is called here partly for its refresh from the source. For example, with 10
    // bytes available, SetPos(8, 3) returns false because 8 + 3 = 11 > 10.
    if((pos+size) > available()) {
      return false;
    }

    this.pos = pos;

    return true;
  }

  @Override
  public synchronized int available() {
    if(source != null) {
      buf   = source.GetBuffer();
      count = source.GetCount();
    }

    return count;
  }

  public void Reset() {
    pos = 0;
  }

  public byte[] GetBuffer() {
    buf = source.GetBuffer();
    return buf;
  }

  public byte[] GetBytes() throws IOException     {
    buf = source.GetBuffer();
    return buf;
  }

  public byte[] GetBytes(int offset, int length) throws IOException {
    buf = source.GetBuffer();
    byte[] out = new byte[length];
    System.arraycopy(buf, offset, out, 0, length);
    return out;
  }

  public void connect(POStream src) {
    this.source = src;
    this.buf    = src.GetBuffer();
    this.count  = buf.length;
  }

  public void PrintInfo(PrintStream os) {
  }
}
