package oz.export.odt;

import app.core.ObjectList;
import app.core.StringMap;

//------------------------------------------------------------------------------
// T a b l e
//------------------------------------------------------------------------------
public class Table
{
    public int count;
    public StringMap rows;
    public StringMap columns;
    public ObjectList entries;

    public Table()
    {
        count = 0;
        rows = new StringMap();
        columns = new StringMap();
        // Entries are typed as Attribute objects.
        entries = new ObjectList(Attribute.class);
    }
}
