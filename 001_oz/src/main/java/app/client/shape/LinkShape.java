package app.client.shape;

import app.core.OZ;
import app.core.MutableBoolean;
import app.core.ObjectList;
import app.handler.impl.BufferingHandler;
import oz.client.data.SystemDataSetCursor;

public class LinkShape extends ShapeLayout
{
private int bindType;
private double vGap, hGap;
public double offsetX, offsetY, offsetZ;
private boolean autoSize3, fixedPosition;

public boolean inline;

public LinkShape(ShapeContext ctx)
{ super(ctx);

  setTypeCode(42);

  bindType = 1; autoSize3 = false; vGap = hGap = offsetX = offsetY = offsetZ = 0.0;
  fixedPosition = false;
  inline = false;
}

public LinkShape(LinkShape other, ShapeContext ctx)
{ super(other, ctx);

  // Copy link properties
  bindType = other.bindType;
  autoSize3 = other.autoSize3;
  vGap = other.vGap;
  hGap = other.hGap;
  offsetX = other.offsetX;
  offsetY = other.offsetY;
  offsetZ = other.offsetZ;
  fixedPosition = other.fixedPosition;
  inline = other.inline;
}

@Override
public ShapeComponent copy(ShapeContext ctx) { return new LinkShape(this, ctx); }

/** The layout (report or subreport, not another link) the link is placed in and takes its data position from. */
public ShapeLayout getLinkedLayout() { return findLayoutOwnerAlt(); }

/** Gets current dataset position from linked shape. */
@Override
public String currentLabel()
{ ShapeLayout o;

  if ((o = getLinkedLayout()) != null) return o.currentLabel();

  return "";
}

/**
 * Sets fixed position flag.
 *
 * @param flag Fixed position flag.
 */
public void setFixedPosition(boolean flag) { fixedPosition = flag; }

/**
 * Checks fixed position flag.
 *
 * @return <TT>true</TT> to use fixed position.
 */
public boolean isFixedPosition() { return fixedPosition; }

/** Set while laying out when the next shape is a link chained to this one; such links are queued with it. */
private boolean chained;

public void setChained(boolean flag) { chained = flag; }

public boolean isGrouped() { return chained; }

@Override
public boolean setProperty(String str, String str2)
{ if (super.setProperty(str, str2)) return true;

  // Attributes the parent accepts take priority; these keys are only checked when the parent
  // returns false. A non-numeric value is parsed leniently instead of throwing.
  if (str.equals("BINDTYPE")) bindType = OZ.parseIntLenient(str2);
  else if (str.equals("HGAP")) hGap = OZ.parseDoubleLenient(str2);
  else if (str.equals("VGAP")) vGap = OZ.parseDoubleLenient(str2);
  else if (OZ.compareIgnoreCase(str, "FIXEDPOSITION") == 0) fixedPosition = OZ.compareIgnoreCase(str2, "true") == 0;
  else return false;

  return true;
}

/**
 * Gets binding type.<P>
 *
 * @return Binding type flag.
 */
public int getBindType() { return bindType; }

/**
 * Gets distance between linked items.<P>
 *
 * @return Vertical gap distance.
 */
public double getVGap() { return vGap; }

/**
 * Gets distance between linked items.<P>
 *
 * @return Horizontal gap distance.
 */
public double getHGap() { return hGap; }

/**
 * Sets stored auto size value.<P>
 *
 * @param flag <TT>true</TT> to set auto size flag.
 */
public void applyFlow(boolean flag) { autoSize3 = flag; }

/**
 * Checks use link size value.<P>
 *
 * @return <TT>true</TT> to set auto size flag.
 */
public boolean isAutoSize() { return autoSize3; }

/**
 * Links are forced to be a particular binding type.<P>
 *
 * @param newType Binding type.
 */
public void setBindType(int newType) { bindType = newType; }

/**
 * Despite its name, this only sets the vertical gap.
 */
public void advance(double h) { vGap = h; return; }

public void setHGap(double h) { hGap = h; return; }

/** A link lays out in its own box, not on the printable area of the paper it is placed on. */
@Override
public double getContentWidth() { return getWidth(); }

@Override
public double getContentHeight() { return getHeight(); }

@Override
public double getTotalHeight() { return (bindType == 7) ? top : super.getTotalHeight(); }

@Override
public double getTotalWidth() { return (bindType == 7) ? left : super.getTotalWidth(); }

/**
 * Runs layout shapes into a buffer and returns the buffered items.
 */
public ObjectList buildItems(SystemDataSetCursor data, boolean b2, int startRow, int endRow, int inc, String groupField, String groupValue, MutableBoolean flag)
{
  // Set link inline for offset calculation
  inline = b2;
  
  // Run layout shapes
  BufferingHandler buf = new BufferingHandler();
  // The sequence result is passed back through flag, since the return value carries the buffered
  // items.
  flag.value = runSequenceLooped(true, data, startRow, endRow, inc, buf, groupField, groupValue, true);
  
  // Return buffered items
  return buf.getBuffer();
}
}
