/*
 * A response with no payload of its own: read and write only handle the common header from
 * OZSCHDResponseAbstract, which is the version, class name and, on newer versions, viewer counts.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class OZSCHDResponseCreate
  extends OZSCHDResponseAbstract
{
  public OZSCHDResponseCreate()
  {
    setClassName("oz.scheduler.cp.message.OZSCHDResponseCreate");
  }
  
  @Override
  public void read(OZDataInputStream i, int version)
    throws IOException
  {
    super.read(i,version);
  }
  
  @Override
  public void write(OZDataOutputStream o)
    throws IOException
  {
    super.write(o);
  }
}
