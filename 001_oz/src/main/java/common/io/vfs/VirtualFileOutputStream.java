/*
 * Writes a file either to disk or into a memory buffer that close publishes to one of three
 * stores: the thread's memStore when the mem file API is active, a caller-given Hashtable, or the
 * session's bind file manager when it accepts the path. close and discard pick the store with the
 * constructor's precedence.
 */
package common.io.vfs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import app.core.SessionState;
import oz.api.OZReportAPI;

public class VirtualFileOutputStream extends FilterOutputStream {

  // Per-thread in-memory file store used by the mem file API
  public static final ThreadLocal<Hashtable> memStore = new ThreadLocal<Hashtable>();
  /**
   * Key for the buffered bytes; null means out writes straight to disk.
   */
  private String path = null;
  private Hashtable store = null;

  public VirtualFileOutputStream(String name) throws FileNotFoundException {
    this(name, null);
  }

  public VirtualFileOutputStream(String name, Hashtable store) throws FileNotFoundException {
    super(null);
    if (OZReportAPI.isMemFileAPI()) {
      path = name.replace("\\", File.separator).replace("/", File.separator);
      out = new ByteArrayOutputStream();
    } else if (store != null) {
      this.store = store;
      this.path = name;
      out = new ByteArrayOutputStream();
    } else {
      if (name != null) {
        name = name.replace("\\", File.separator).replace("/", File.separator);
        if (SessionState.current().bindFileManager != null &&
            SessionState.current().bindFileManager.checkPath(name)) {
          path = name;
          out = new ByteArrayOutputStream();
          return;
        } else {
          // Otherwise any existing disk file is deleted and recreated empty, ignoring creation
          // errors, before FileOutputStream opens it.
          File file = null;
          file = new File(name);
          if (file.exists()) file.delete();
          try {
            file.createNewFile();
          } catch (IOException ioe) {}
        }
      }
      out = new FileOutputStream(name);
    }
  }

  /**
   * Appending works only on disk; these streams are never buffered, so close publishes nothing.
   */
  public VirtualFileOutputStream(String name, boolean append) throws FileNotFoundException {
    super(null);
    if (OZReportAPI.isMemFileAPI()) {
      throw new FileNotFoundException("not supported in server api");
    } else {
      out = new FileOutputStream((name != null)
                                 ? name.replace("\\", File.separator).replace("/", File.separator)
                                 : null, append);
    }
  }

  @Override public void close() throws IOException {
    // Closing out first flushes it, so the buffer is complete before its bytes are copied.
    super.close();
    if (path != null) {
      if (OZReportAPI.isMemFileAPI()) {
        memStore.get().put(path, ((ByteArrayOutputStream) out).toByteArray());
      } else if (store != null) {
        store.put(path, ((ByteArrayOutputStream) out).toByteArray());
      } else {
        SessionState.current().bindFileManager.put(path, ((ByteArrayOutputStream) out).toByteArray());
      }
    }
  }

  /**
   * Removes the published entry without closing the stream.
   */
  public void discard() {
    if (path != null) {
      if (OZReportAPI.isMemFileAPI()) {
        memStore.get().remove(path);
      } else if (store != null) {
        store.remove(path);
      } else {
        SessionState.current().bindFileManager.remove(path);
      }
    }
  }

  /**
   * FilterOutputStream would forward the array one byte at a time; delegating keeps bulk writes
   * whole.
   */
  @Override public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
  }
}
