/*
 * Entry type adding a run count, which SharedStringTable.write emits for type-5 strings.
 */
package oz.export.excel;

public class FormattedStringRecord extends ImageBlock {
   public int runCount;
}
