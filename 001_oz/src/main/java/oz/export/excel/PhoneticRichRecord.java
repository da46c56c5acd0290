/*
 * Entry type adding a run count and an extension size, which write emits for type-13 strings.
 */
package oz.export.excel;

public class PhoneticRichRecord extends ImageBlock {
   public int runCount;
   public int phoneticSize;
}
