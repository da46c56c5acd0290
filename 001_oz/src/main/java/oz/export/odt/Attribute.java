package oz.export.odt;

//------------------------------------------------------------------------------
// A t t r i b u t e
//------------------------------------------------------------------------------
public class Attribute
{
    public String name;
    public String value;
    public int kind;

    public Attribute()
    {
        name = "";
        value = "";
        kind = 0;
    }
}
