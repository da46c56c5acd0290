/*
 * Opens a read stream over one of three sources chosen in the constructor: the calling thread's
 * memStore map from VirtualFileOutputStream, the session's bind file manager when it accepts the
 * path, or a real file. Names get the platform separator first, matching the keys
 * VirtualFileOutputStream stores.
 */
package common.io.vfs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;

import app.core.SessionState;
import oz.api.OZReportAPI;

public class VirtualFileInputStream extends FilterInputStream {

  public VirtualFileInputStream(String name) throws FileNotFoundException {
    this(name, false);
  }

  public VirtualFileInputStream(String name, boolean tryMemAPI) throws FileNotFoundException {
    super(null);
    name = (name != null)
           ? name.replace("\\", File.separator).replace("/", File.separator) : null;
    // memStore is read only when the caller opts in and the mem file API is active.
    if (tryMemAPI && OZReportAPI.isMemFileAPI()) {
      loadBytes(name, (byte[]) VirtualFileOutputStream.memStore.get().get(name));
    } else if (SessionState.current().bindFileManager != null &&
               SessionState.current().bindFileManager.checkPath(name)) {
      loadBytes(name, SessionState.current().bindFileManager.get(name));
    } else {
      openFile(name);
    }
  }

  public VirtualFileInputStream(File file) throws FileNotFoundException {
    super(null);
    // A plain File is wrapped in VirtualFile by absolute path, but bytes still come from disk
    // through FileInputStream.
    file = file instanceof VirtualFile ? file : new VirtualFile(file.getAbsolutePath());
    in = new FileInputStream(file);
  }

  protected void loadBytes(String name, byte[] bytes) throws FileNotFoundException {
    if (bytes != null) in = new ByteArrayInputStream(bytes);
    else throw new FileNotFoundException(name);
  }

  protected void openFile(String name) throws FileNotFoundException {
    in = new FileInputStream(name);
  }
}
