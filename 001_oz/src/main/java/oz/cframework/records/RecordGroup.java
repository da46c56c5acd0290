/*
 * Serializes a titled group of records. Each of the four writers emits the same header (key,
 * title, group attributes, record count) and then every record in one of Record's layouts: format
 * 1 uses name-keyed attributes, 2 position-keyed attributes, 3 position-keyed attributes each
 * followed by a zero int, and 4 the typed binary form. A reader must know which format was used,
 * since nothing in the stream marks it.
 */
package oz.cframework.records;

import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.ObjectList;
import game.client.util.CJOZAttributeList;

public class RecordGroup
{
    public String title;
    public String key;
    public CJOZAttributeList attributes;
    public ObjectList records;

    public RecordGroup()
    {
        title = "";
        key = "";
        attributes = new CJOZAttributeList();
        records = new ObjectList(Record.class);
    }

    public void writeFormat1(CJDataOutputStream out)
        throws IOException
    {
        out.writeString(key);
        out.writeString(title);
        attributes.write(out);
        // The count is written before the records so a reader knows how many entries follow; it
        // comes from records.size(), and every listed record is written.
        int total = records.size();
        out.writeInt(total);
        for (int i = 0; i < total; i++)
        {
            Record record = (Record)records.get(i);
            record.writeAttributes(out);
        }
    }

    public void writeFormat2(CJDataOutputStream out)
        throws IOException
    {
        out.writeString(key);
        out.writeString(title);
        attributes.write(out);
        int total = records.size();
        out.writeInt(total);
        for (int i = 0; i < total; i++)
        {
            Record record = (Record)records.get(i);
            record.writeIndexedAttributes(out);
        }
    }

    public void writeFormat3(CJDataOutputStream out)
        throws IOException
    {
        out.writeString(key);
        out.writeString(title);
        attributes.write(out);
        int total = records.size();
        out.writeInt(total);
        for (int i = 0; i < total; i++)
        {
            Record record = (Record)records.get(i);
            record.writeTerminated(out);
        }
    }

    public void writeFormat4(CJDataOutputStream out)
        throws IOException
    {
        out.writeString(key);
        out.writeString(title);
        attributes.write(out);
        int total = records.size();
        out.writeInt(total);
        for (int i = 0; i < total; i++)
        {
            Record record = (Record)records.get(i);
            record.writeBinary(out);
        }
    }
}
