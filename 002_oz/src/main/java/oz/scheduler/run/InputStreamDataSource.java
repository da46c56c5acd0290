/*
 * Presents one existing input stream as an activation data source and derives the content type
 * from the name through the default file type map.
 */
package oz.scheduler.run;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.activation.FileTypeMap;

public class InputStreamDataSource implements DataSource {

  private InputStream stream;
  private String name;

  public InputStreamDataSource(InputStream is, String name) {
    this.stream = is;
    this.name = name;
  }

  public InputStream getInputStream() throws IOException {
    // Rewinding to the last mark only when marks are supported lets a marked stream be read again;
    // otherwise later callers continue from wherever the previous reader stopped.
    if (stream.markSupported()) {
      stream.reset();
    }

    return stream;
  }

  public OutputStream getOutputStream() throws IOException {
    throw new IOException("InputStreamDataSource object does not support output-stream");
  }

  public String getContentType() {
    return FileTypeMap.getDefaultFileTypeMap().getContentType(name);
  }

  public String getName() {
    return name;
  }
}
