package oz.imaging.exif;

////////////////////////////////////////////////////////////////////////////////
//
// A class to hold Section information in JPEGs.
// Basically, a jpeg marker: ( 0xff, <marker> ), followed by a length, followed
// by that many unsigned chars of data;
//
////////////////////////////////////////////////////////////////////////////////

public class JpegSection 
{
  /**
   * Holds the two length bytes followed by the payload, one char per byte; length counts both.
   */
  public StringBuffer data = null;
  public int marker = 0;
  public int length = 0;
}
