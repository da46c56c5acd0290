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
  /** The command code (low 7 bits of the command word) and its hit mark (bit 7). */
  public int argCount;
  public boolean flagged;
  public int markerId;
  public int sizeX;
  public int sizeY;
  public float angle;
  public float sweep;
  public float radiusX;
  public float radiusY;
  public int arcFlags;
  public int arcStart;
  public int arcExtent;
  /** A command carried inside this one (read when hasNested is set), or a reference to one. */
  public boolean hasNested;
  public ParseEvent nested;
  public int nestedRef;
  public int xStep;
  public int yStep;
  public int stepCount;
  public int fillId;
  public int fillIndex;
  public float opacity;
  public float rotation;
  public int charCode;
  public int fontRef;
  public int pointIndex;
  /** State changes: an object to render first (-1 for none) and an optional flags value. */
  public int objectId = -1;
  public boolean hasFlags;
  public Integer flags;
  public int anchor;
  public int seekPos;
  public int lineStyleId;
  public int strokeWidth;
  public boolean skipped;
}
