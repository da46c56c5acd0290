/*
 * Contract for an object that reads its state from an OZDataInputStream and writes it to an
 * OZDataOutputStream.
 */
package oz.framework.sap;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public interface ISAPClientInfo
{
  public void read(OZDataInputStream in) throws IOException;
  public void write(OZDataOutputStream out) throws IOException;
}
