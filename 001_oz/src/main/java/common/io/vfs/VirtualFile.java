package common.io.vfs;

import java.io.File;
import java.io.IOException;

import app.core.SessionState;
import oz.api.OZReportAPI;

/**
 * File whose operations go to the session's sideNode when it accepts the path, and are no-ops
 * reporting success under the server API.
 */
public class VirtualFile extends File {

  private String vfsPath = null;

  public VirtualFile(String pathname) {
    // Both separator styles are turned into the platform separator before the path is stored or
    // checked.
    super(pathname != null
          ? pathname.replace("\\", File.separator).replace("/", File.separator)
          : null);
    if (pathname != null && SessionState.current().bindFileManager != null) {
      pathname = pathname.replace("\\", File.separator).replace("/", File.separator);
      if (SessionState.current().bindFileManager.checkPath(pathname)) {
        vfsPath = pathname;
      }
    }
  }

  @Override public boolean mkdirs() {
    if (OZReportAPI.isServerAPI()) return true;
    return (vfsPath != null)
           ? SessionState.current().bindFileManager.mkdirs(vfsPath) : super.mkdirs();
  }

  @Override public boolean mkdir() {
    if (OZReportAPI.isServerAPI()) return true;
    return (vfsPath != null)
           ? SessionState.current().bindFileManager.mkdir(vfsPath) : super.mkdir();
  }

  @Override public boolean delete() {
    if (OZReportAPI.isServerAPI()) return true;
    return (vfsPath != null)
           ? SessionState.current().bindFileManager.remove(vfsPath) : super.delete();
  }

  @Override public boolean isDirectory() {
    // the export folder the server names ("C:/") holds the files of the memory store
    if (OZReportAPI.isServerAPI()) return true;
    return super.isDirectory();
  }

  @Override public boolean exists() {
    if (OZReportAPI.isServerAPI()) return true;
    return (vfsPath != null)
           ? SessionState.current().bindFileManager.find(vfsPath) : super.exists();
  }

  @Override public boolean createNewFile() throws IOException {
    // Under the server API nothing is created and true is returned.
    if (OZReportAPI.isServerAPI()) return true;
    if (vfsPath != null) {
      // Actually simulating the creation of a file by writing an empty file.
      SessionState.current().bindFileManager.put(vfsPath, new byte[0]);
      return true;
    }
    // The real file is created only when the sideNode does not accept the path.
    return super.createNewFile();
  }
}
