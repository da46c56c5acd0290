/*
 * Carries packed page data together with the number of entries it contains.
 */
package oz.export.bundle;

public class ExportBundle {
    public byte[] data;
    public int count;
}
