package oz.b.writer;

import oz.export.stream.BaseStream;

/**
 * Mutable record of one parsed command; offset is its start within the current command buffer.
 */
public class ParseEvent {
  public int offset;
  public int opType;
  
  public float x1;
  public float y1;
  public float x2;
  public float y2;
  public boolean flag;
  public int height;
  public int width;
  public int opCount;
  public int opIndex;
  public float lineWidth;
  public short shortValue;
  public String text = "";
  public int cmdType;
  public int cmdCount;
  public float penX;
  public float penY;
  public boolean sealed;
  /**
   * next links events into a chain.
   */
  public ParseEvent next;
  public int mark;
  public BaseStream streamRef;
  public Object payload;
  public int depth;
  public int level;
}
