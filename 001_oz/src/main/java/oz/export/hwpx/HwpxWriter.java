/*
 * Base for the HWPX writers: keeps the output stream and writes each text fragment to it as UTF-8
 * bytes.
 */
package oz.export.hwpx;

import java.io.UnsupportedEncodingException;

import oz.export.stream.BaseStream;

public class HwpxWriter
{
  protected BaseStream out;

public HwpxWriter( BaseStream out )
  {
    this.out = out;
    // Called from the constructor, so an override runs before the subclass's own fields are
    // initialised.
    setSink(out);
  }

  // Hook for subclasses; does nothing by default.
  public void setSink( BaseStream out)
  {

  }

  public int writeText( String s )
  {
    byte[] buf;
    try {
      buf = s.getBytes( "UTF-8" );
    }
    catch (UnsupportedEncodingException e) {
      return 0;
    }
    return out.write(buf,0,buf.length);
  }
}
