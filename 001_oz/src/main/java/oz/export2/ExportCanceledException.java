package oz.export2;

import app.core.BarcodeException;

/**
 * Raised when user cancels the exporting
 *
 */
public class ExportCanceledException extends BarcodeException
{
  //--- Constructor -----------------------------------------------------------

  public ExportCanceledException()
  {
    // Every instance carries the same fixed message, so callers tell a cancel apart from other
    // render failures by type, not by text.
    super("Exporting Canceled");
  } //end ExportCanceledException()
} //end public class ExportCanceledException
