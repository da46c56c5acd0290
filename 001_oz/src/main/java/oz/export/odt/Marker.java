/*
 * Pairs an integer position with a scale factor; the no-argument constructor sets both to zero.
 */
package oz.export.odt;

//------------------------------------------------------------------------------
// M a r k e r
//------------------------------------------------------------------------------
public class Marker
{
    public int position;
    public double scale;

    public Marker()
    {
        position = 0;
        scale = 0.0;
    }

    public Marker (int position, double scale)
    {
        this.position = position;
        this.scale = scale;
    }
}
