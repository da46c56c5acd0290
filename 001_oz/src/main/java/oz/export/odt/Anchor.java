/*
 * Pairs a column number with a fractional offset; the no-argument constructor sets both to zero.
 */
package oz.export.odt;

//------------------------------------------------------------------------------
// A n c h o r
//------------------------------------------------------------------------------
public class Anchor
{
    public int column;
    public double offset;

    public Anchor()
    {
        column = 0;
        offset = 0;
    }

    public Anchor(int column, double offset)
    {
        this.column = column;
        this.offset = offset;
    }
}
