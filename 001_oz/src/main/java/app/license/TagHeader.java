package app.license;

/*****************************************************************************************
 * The four header bytes of a TaggedBlock
 */
public class TagHeader {
  public int type;
  public int revision;
  public int flags;
  public int reserved;

  /*****************************************************************************************
   * Resets the type
   */
  public void clear() {
    // Only the type is reset; revision, flags and reserved keep their values.
    type = 0x0;
  }
}
