/*
 * Shape component that keeps two flags, two name lists, a count and a user class name in the
 * inherited props map under fixed integer keys. During overlay drawing it adds its offset to the
 * entries of other shapes that it names. A new instance either sets every value, copies another
 * shape, or reads from a stream. When reading, keys still missing after the superclass read get
 * defaults, and with no attribute map the remaining fields follow in the order writeTo writes
 * them. drawOverlay splits both name lists, finds shapes with those names, and accumulates
 * offset.x and offset.y into the two maps, keyed by each shape's serial.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import app.core.DoubleMap;
import app.core.IntObjectMap;
import app.core.ObjectList;
import oz.client.Point2;
import oz.client.canvas.BaseCanvas;
import oz.util.StringSplitter;

import java.io.IOException;

public class OffsetShape
  extends ShapeComponent
{
  public OffsetShape(ShapeContext context)
  {
    this(context, false);
  }


  /**
   * Sets each own value explicitly, so every one of these keys exists in props right after
   * creation.
   */
  public OffsetShape(ShapeContext context, boolean create)
  {
    super(context, create);
    setFirstFlag(false);
    setSecondFlag(false);
    setPrimaryText("");
    setSecondaryText("");
    setCount(0);
    setUserClassName("");
  }


  public OffsetShape(OffsetShape other, ShapeContext context)
  {
    super(other, context);
  }


  public OffsetShape(ShapeContext context, CJDataInputStream in, int version)
    throws IOException
  {
    this(context, in, version, null);
  }


  public OffsetShape(ShapeContext context, CJDataInputStream in, int version, IntObjectMap attr)
    throws IOException
  {
    this(context, in, version, attr, false);
  }


  /**
   * With attr null the stream holds the two flags, then a count from version 9013 on and a user
   * class name from 9021 on. With an attribute map nothing more is read, and the class name is set
   * to empty only when key 65547 is absent.
   */
  public OffsetShape(ShapeContext context, CJDataInputStream in, int version, IntObjectMap attr, boolean reset)
    throws IOException
  {
    super(context, in, version, attr, reset);
    if (!props.containsKey(1114115))
      setPrimaryText("");
    if (!props.containsKey(1114116))
      setSecondaryText("");
    if (!props.containsKey(1114113))
      setFirstFlag(false);
    if (!props.containsKey(1114114))
      setSecondFlag(false);
    if (!props.containsKey(1245461))
      setCount(0);
    if (attr == null)
    {
      setFirstFlag(in.readBoolean());
      setSecondFlag(in.readBoolean());
      // Example: a version 9015 stream holds the count but no class name, so the name becomes
      // empty.
      if (version >= 9013)
        setCount(in.readInt());
      else
        setCount(0);
      if (version >= 9021)
        setUserClassName(in.readUTF2());
      else
        setUserClassName("");
    }
    else if (!props.containsKey(65547))
    {
      setUserClassName("");
    }
  }


  public void setFirstFlag(boolean flag)
  {
    // set returns the map to keep, so its result must be reassigned.
    props = props.set(1114113, flag);
  }


  /**
   * The first flag, under key 1114113, is what the superclass sees as auto-size; isFirstFlag reads
   * through this method.
   */
  @Override
  public boolean isAutoSize()
  {
    return props.getBoolean(1114113);
  }

  public boolean isFirstFlag()
  {
    return isAutoSize();
  }


  public void setSecondFlag(boolean flag)
  {
    props = props.set(1114114, flag);
  }


  public boolean isSecondFlag()
  {
    return props.getBoolean(1114114);
  }


  public String getPrimaryText()
  {
    return props.getString(1114115);
  }


  public String getSecondaryText()
  {
    return props.getString(1114116);
  }


  public void setPrimaryText(String text)
  {
    props = props.set(1114115, text);
  }


  public void setSecondaryText(String text)
  {
    props = props.set(1114116, text);
  }


  /**
   * Returns a zero offset, so drawOverlay changes no entries; the method is public and non-final,
   * so an override can supply a nonzero offset.
   */
  public Point2 getOffset(BaseCanvas dc, int offsetType)
  {
    return new Point2(0.0D, 0.0D);
  }


  @Override
  public void drawOverlay(BaseCanvas dc, ObjectList shapes, DoubleMap yOffsets, DoubleMap xOffsets)
  {
    // The second flag selects offset type 51, otherwise 3; the value is only passed on to
    // getOffset.
    int offsetType = isSecondFlag() ? 51 : 3;
    Point2 offset = getOffset(dc, offsetType);
    ObjectList objects = new ObjectList(Object.class);
    ObjectList objectsY = new ObjectList(Object.class);
    ObjectList objectNames = new ObjectList(String.class);
    // An empty text leaves its list empty, so collectMatching returns at once and no map entry is
    // touched.
    String primaryText = getPrimaryText();
    if (primaryText.length() > 0)
      objectNames.addAll(StringSplitter.split("#%$oz*&^", primaryText));
    ObjectList objectNamesY = new ObjectList(String.class);
    String secondaryText = getSecondaryText();
    if (secondaryText.length() > 0)
      objectNamesY.addAll(StringSplitter.split("#%$oz*&^", secondaryText));
    collectMatching(shapes, objects, objectNames);
    collectMatching(shapes, objectsY, objectNamesY);
    // Each primary match adds offset.x to its yOffsets entry, starting from 0 when absent; e.g. an
    // entry of 4.0 with offset.x 2.5 becomes 6.5. A shape collected twice is added twice.
    for (int i = 0; i < objects.size(); i++)
    {
      ShapeComponent obj = (ShapeComponent)objects.get(i);
      double xVal = 0.0D;
      if (yOffsets.containsKey(obj.getSerial()))
        xVal = yOffsets.getValue(obj.getSerial());
      xVal += offset.x;
      yOffsets.put(obj.getSerial(), xVal);
    }
    // Secondary matches add offset.y to their xOffsets entry in the same way.
    for (int i = 0; i < objectsY.size(); i++)
    {
      ShapeComponent obj = (ShapeComponent)objectsY.get(i);
      double yVal = 0.0D;
      if (xOffsets.containsKey(obj.getSerial()))
        yVal = xOffsets.getValue(obj.getSerial());
      yVal += offset.y;
      xOffsets.put(obj.getSerial(), yVal);
    }
  }


  /**
   * Adds a shape once for every name in names that equals its name, so a repeated name adds it
   * repeatedly; output order follows shapes, not names.
   */
  private void collectMatching(ObjectList shapes, ObjectList out, ObjectList names)
  {
    if (names == null || names.size() == 0)
      return;
    for (int i = 0; i < shapes.size(); i++)
      for (int j = 0; j < names.size(); j++)
      {
        ShapeComponent shape = (ShapeComponent)shapes.get(i);
        if (shape.getName().equals(names.get(j)))
          out.add(shape);
      }
  }


  /**
   * Field order matches what the stream constructor reads when attr is null: both flags, then the
   * count, then the class name.
   */
  @Override
  public void writeTo(CJDataOutputStream out, int version)
    throws IOException
  {
    super.writeTo(out, version);
    out.writeBoolean(isFirstFlag());
    out.writeBoolean(isSecondFlag());
    out.writeInt(getCount());
    out.writeUTF2(getUserClassName());
  }


  public int getCount()
  {
    return props.getInt(1245461);
  }


  public void setCount(int value)
  {
    props = props.set(1245461, value);
  }
}
