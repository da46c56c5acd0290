/*
 * A sign pad shape with type code 92. Its pad type and view type live in the props map, and
 * setProperty parses them from names, ignoring case. It gathers the image shapes grouped under it
 * into a list that is built on first use and dropped by clearCache.
 */
package app.client.shape;

import app.core.OZ;
import app.core.ObjectList;

public class SignPadShape extends ShapeComponent
{
/**
 * Null until getSignItems first runs; clearCache resets it so the next call rescans the document.
 */
private ObjectList cache = null;

public SignPadShape(ShapeContext ctx)
{ super(ctx);

  // Sign pad shape with default pad and view type
  setTypeCode(92); setPadType(0); setViewType(0);
}

public SignPadShape(SignPadShape other, ShapeContext ctx) { super(other, ctx); }

@Override
public ShapeComponent copy(ShapeContext ctx) { return new SignPadShape(this, ctx); }

/**
 * Maps a name, ignoring case, to 0 through 6 in the order listed; any other name gives -1, so
 * "keypad" gives 1.
 */
public static int parsePadType(String str)
{ return OZ.compareIgnoreCase(str, "Default") == 0 ? 0 : 
        OZ.compareIgnoreCase(str, "Keypad") == 0 ? 1 :
        OZ.compareIgnoreCase(str, "Direct") == 0 ? 2 :
        OZ.compareIgnoreCase(str, "Zoom") == 0 ? 3 :
        OZ.compareIgnoreCase(str, "Dialog") == 0 ? 4 :
        OZ.compareIgnoreCase(str, "External") == 0 ? 5 :
        OZ.compareIgnoreCase(str, "Embedded") == 0 ? 6 : -1;
}

public static int parseViewType(String str)
{ return OZ.compareIgnoreCase(str, "Default") == 0 ? 0 : 
        OZ.compareIgnoreCase(str, "KeepRatio") == 0 ? 1 :
        OZ.compareIgnoreCase(str, "FitToFrame") == 0 ? 2 :
        OZ.compareIgnoreCase(str, "Scrollable") == 0 ? 3 :
        OZ.compareIgnoreCase(str, "FitToFrameAndKeepRatio") == 0 ? 4 :
        OZ.compareIgnoreCase(str, "KeepRatioAndFitToFrame") == 0 ? 5 :
        OZ.compareIgnoreCase(str, "FitToFrameVerticalAlign") == 0 ? 6 : -1;
}

@Override
public boolean setProperty(String str, String str2)
{ int i;

  // An unknown name is stored as 0 rather than -1, so "Sideways" becomes pad type 0.
  if (str.equals("SIGNPADTYPE"))
  { i = SignPadShape.parsePadType(str2);
    if (i == -1) i = 0;  // Default
    setPadType(i);
    return true;
  }
  else if (str.equals("SIGNPADVIEWTYPE"))
  { i = SignPadShape.parseViewType(str2);
    if (i == -1) i = 0;  // Default
    setViewType(i);
    return true;
  }

  return super.setProperty(str, str2);
}

public void clearCache() { if (cache != null) cache = null; }

/**
 * Keeps each node from document.getAllNodes() with type code 57 whose group is this pad; later
 * calls return the same list until clearCache runs, so shapes regrouped in the meantime are not
 * picked up.
 */
public ObjectList getSignItems()
{ if (cache != null) return cache;  // Found it cached

  // Build list for first time
  cache = new ObjectList(ImageShape.class);
  ShapeComponent o;
  ImageShape s;

  ObjectList v = document.getAllNodes();
  int i, c = v.size();
  for (i = 0; i < c; i++)
  { o = (ShapeComponent) v.get(i);
    if (o.getTypeCode() == 57)
    { s = (ImageShape) o;
      if (s.getGroup() == this) cache.add(s);
    }
  }

  return cache;
}

public String getLabel() { return getDisplayName(); }

public int getPadType() { return props.getInt(2229909); }

/** Sets sign pad type. */
public void setPadType(int i) { props = props.putInt(2229909, i); }

public int getViewType() { return props.getInt(2229911); }

/** Sets view type. */
public void setViewType(int i) { props = props.putInt(2229911, i); }

}
