/*
 * Typed view over the inherited item list: getRow returns the item at a position cast to
 * FormulaNotes, and the constructor only stores the given ChartOptions.
 */
package oz.export.sheet;

public class ColumnList extends ObjectList
{
   // - backing stores
   private ChartOptions columns;

   // - construction
   public ColumnList(ChartOptions cols)
   {
      columns = cols;
   }

   // - properties
   private FormulaNotes getColumnAt(int index)
   {
      return (FormulaNotes)items.get(index);
   }

   public FormulaNotes getRow(int index)
   {
      return getColumnAt(index);
   }
}
