/*
 * Holds one named page export as a name and its bytes.
 */
package oz.export.bundle;

class BundleEntry {
    public String name;
    public byte[] data;
}
