/*
 * Pairs an integer size with a text label, which start as zero and an empty string.
 */
package oz.export.cache.entries;

//------------------------------------------------------------------------------
// S i z e
//------------------------------------------------------------------------------
public class Size
{
    private int size;
    private String label;

    public Size()
    {
        size = 0;
        label = "";
    }

    public void setSize(int value) { size = value; }

    public int getSize() { return size; }

    public void setLabel(String value) { label = value; }

    public String getLabel() { return label; }
}
