/*
 * Pairs a private integer code with a public caption; the defaults are zero and an empty string.
 */
package oz.export.odt;

//------------------------------------------------------------------------------
// L a b e l
//------------------------------------------------------------------------------
public class Label
{
    private int code;
    public String caption;

    public Label()
    {
        code = 0;
        caption = "";
    }

    public Label (int code, String caption)
    {
        this.code = code;
        this.caption = caption;
    }
}
