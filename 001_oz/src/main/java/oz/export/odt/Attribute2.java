package oz.export.odt;

//------------------------------------------------------------------------------
// A t t r i b u t e
//------------------------------------------------------------------------------
public class Attribute2
{
    public String name;
    public String value;
    public int kind;

    public Attribute2()
    {
        name = "";
        value = "";
        kind = 0;
    }
}
