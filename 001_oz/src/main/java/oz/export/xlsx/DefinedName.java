/*
 * Plain data holder for one defined name that WorkbookWriter fills and passes to writeDefinedName.
 */
package oz.export.xlsx;

public class DefinedName
{
  public String name = "";
  public int sheetIndex = 0;
  public String reference = "";
}
