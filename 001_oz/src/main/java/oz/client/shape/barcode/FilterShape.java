/*
 * Base for input-filtering shapes: formatInput and validateInput are hooks that here hand the text
 * back unchanged and report 0, the code that NumberShape and PatternShape also return for accepted
 * input. Its only own setting is the empty-allowed flag, which the plain constructor turns on.
 */
package oz.client.shape.barcode;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.IntRef;
import app.client.shape.ShapeContext;

public class FilterShape extends FormatShape
{
  public FilterShape(ShapeContext shapeContext)
  {
    super(shapeContext);

    setEmptyAllowed(true);
  }

  public FilterShape(ShapeContext shapeContext, CJDataInputStream scriptStream, int version, IntObjectMap libraryCache) throws IOException
  {
    super(shapeContext, scriptStream, version, libraryCache);
  }

  public String formatInput(String text, IntRef cursor, boolean isValid, String oldText, boolean hidePasswordChar)
  {
    return text;
  }

  public int validateInput(String text)
  {
    return 0;
  }

  public void setEmptyAllowed(boolean allowed)
  {
    props = props.withBoolean(2229876, allowed);
  }

  public boolean isEmptyAllowed()
  {
    return props.getBoolean(2229876);
  }
}
