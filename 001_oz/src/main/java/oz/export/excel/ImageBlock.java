/*
 * Holds one image's position, size and raw bytes as public fields, with no behaviour.
 */
package oz.export.excel;

public class ImageBlock {
    public int x;
    public int y;
    public int width;
    public int height;
    public byte[] data;
}
