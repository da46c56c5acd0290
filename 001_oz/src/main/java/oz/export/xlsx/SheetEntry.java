/*
 * Holds a sheet name and the 1-based id that WorkbookWriter assigns to it.
 */
package oz.export.xlsx;

public class SheetEntry
{
  public String name = "";
  public int sheetId = 0;
}
