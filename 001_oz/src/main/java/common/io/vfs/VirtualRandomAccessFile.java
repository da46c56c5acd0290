/*
 * RandomAccessFile on a disk path with separators converted to the platform form; a File argument
 * is wrapped in VirtualFile by absolute path.
 */
package common.io.vfs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class VirtualRandomAccessFile extends RandomAccessFile {

  public VirtualRandomAccessFile(String name, String mode) throws FileNotFoundException {
    super((name != null)
          ? name.replace("\\", File.separator).replace("/", File.separator) : name, mode);
  }

  public VirtualRandomAccessFile(File file, String mode) throws FileNotFoundException {
    super(file instanceof VirtualFile ? file : new VirtualFile(file.getAbsolutePath()), mode);
  }
}
