package oz.client.data;

/**
 * Offset, length and row range of a cursor, with a dirty flag and the read position.
 */
public final class CursorState {
  public int offset;
  public int length;
  public int rowStart;
  public int rowEnd;
  public boolean dirty;

  public int readPosition;
}
