package app.client.shape;

import app.core.IntObjectMap;
import common.io.CJDataInputStream;

import java.io.IOException;

public class ControlShape extends CellShape
{
public ControlShape(ShapeContext ctx) { this(ctx, true); }

public ControlShape(ShapeContext ctx, boolean initID)
{ super(ctx, initID);

  // Apply default flags
  setChecked(false);
  setHidden3(false);
  setCount3(0);
  setIndex(0);
}

/**
 * Performs copy operation.
 *
 * @param other <TT>ControlShape</TT> to copy.
 * @param ctx Layout context.
 */
public ControlShape(ControlShape other, ShapeContext ctx) { super(other, ctx); }

public ControlShape(ShapeContext ctx, CJDataInputStream src, int version) throws IOException { this(ctx, src, version, null); }

/**
 * Reads an instance of a ControlShape from a data stream.
 *
 * @param ctx Layout context.
 * @param str Stream to read data from.
 * @param version Version of file format.
 */
public ControlShape(ShapeContext ctx, CJDataInputStream str, int version, IntObjectMap edMap) throws IOException
{ super(ctx, str, version, edMap);

  // Initialize default values for legacy properties not in file
  if (!props.has(2229649)) setChecked(false);
  if (!props.has(2229650)) setHidden3(false);
  if (!props.has(2229652)) setCount3(0);
  if (!props.has(2229653)) setIndex(0);
}

@Override
public ShapeComponent copy(ShapeContext ctx)
{
  // Refreshes the field index before copying so the clone carries the updated value.
  refreshFieldIndex();  // Update for clone
  return new ControlShape(this, ctx);
}

/**
 * Determines if this selection shape is filled/checked/selected.
 *
 * @return Selection indicator.
 * @see #setChecked
 */
public boolean isChecked() { return props.getBoolean(2229649); }

/**
 * Sets if this selection shape is filled/checked/selected.
 */
public void setChecked(boolean chk) { props = props.putBoolean(2229649, chk); }

/**
 * Determines if this checkbox is explicitly hidden.
 *
 * @return Hidden indicator.
 * @see #setHidden3
 */
public boolean isHidden2() { return props.getBoolean(2229650); }

/**
 * Sets if this checkbox is explicitly hidden.
 */
public void setHidden3(boolean hidden) { props = props.putBoolean(2229650, hidden); }

/**
 * Gets zero-based index of this item as an option in a group.
 *
 * @see #setIndex
 */
public int getIndex() { return props.getInt(2229653); }

/**
 * Sets zero-based index of this item as an option in a group.
 */
public void setIndex(int i) { props = props.putInt(2229653, i); }

/**
 * Gets count of number of items in option group.
 *
 * @see #setCount3
 */
public int getCount3() { return props.getInt(2229652); }

/**
 * Sets count of number of items in option group.
 */
public void setCount3(int i) { props = props.putInt(2229652, i); }

/** Name of the enclosing group of a grouping (GROUPING) cell. */
public String getGroupParent() { return props.getString(2229651); }

@Override
protected String getCommandName() { return (getTypeCode() == 44) ? "OZCTableLabelCmd" : super.getCommandName(); }
}
