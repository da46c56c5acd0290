/*
 * Holds counters for rows, columns, cells and images as public fields that start at zero, for
 * callers to fill in.
 */
package oz.export.odt;

//------------------------------------------------------------------------------
// G r i d   s i z e
//------------------------------------------------------------------------------
public class GridSize
{
    public int rowCount;
    public int columnCount;
    public int cellCount;
    public int imageCount;

    public GridSize()
    {
        rowCount = 0;
        columnCount = 0;
        cellCount = 0;
        imageCount = 0;
    }
}
