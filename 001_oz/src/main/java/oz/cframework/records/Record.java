/*
 * Serializes one record to a data stream in four layouts: its data set, store and extension
 * strings plus parallel lists of sf and df names and values. Three layouts pack the fields into an
 * attribute list, keyed by name or by position; the fourth writes typed binary values. Each pair
 * of lists is cut to the shorter length, so unmatched names or values are dropped.
 */
package oz.cframework.records;

import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;
import app.core.ObjectList;
import game.client.util.CJOZAttributeList;
import oz.cell.DataItem;

public class Record
{
    public int index;
    public String dataSet;
    public String dataStore;
    public String dataExt;
    public ObjectList sfNames;
    public ObjectList sfValues;
    public ObjectList dfNames;
    public ObjectList dfValues;
    public int group;

    /**
     * Strings and lists start empty, and index and group start at -1.
     */
    public Record()
    {
        dataSet = "";
        dataStore = "";
        dataExt = "";
        sfNames = new ObjectList(String.class);
        sfValues = new ObjectList(DataItem.class);
        dfNames = new ObjectList(String.class);
        dfValues = new ObjectList(DataItem.class);
        index = -1;
        group = -1;
    }

    public void writeAttributes(CJDataOutputStream out)
        throws IOException
    {
        CJOZAttributeList attribute_list = new CJOZAttributeList();
        attribute_list.put("DAC_DSET", dataSet);
        attribute_list.put("DAC_DSTORE", dataStore);
        attribute_list.put("DAC_EXT", dataExt);
        // This local shadows the field, so the record's own index is written below as this.index.
        // The loop decrements before each put, so with three pairs it stores entries 2, 1, 0, and
        // with none it stores nothing.
        int index = OZ.minInt(sfNames.size(), sfValues.count());
        for (; index != 0; attribute_list.put("SF_" + (String)sfNames.get(index), ((DataItem)sfValues.elementAt(index)).toString()))
            index--;

        for (index = OZ.minInt(dfNames.size(), dfValues.count()); index != 0; attribute_list.put("DF_" + (String)dfNames.get(index), ((DataItem)dfValues.elementAt(index)).toString()))
            index--;

        out.writeInt(this.index);
        attribute_list.write(out);
    }

    /**
     * Keys fields by position rather than by name: pair 0 becomes SF_0 holding the name and SV_0
     * holding the value, and the second list uses DF_/DV_ the same way.
     */
    public void writeIndexedAttributes(CJDataOutputStream out)
        throws IOException
    {
        CJOZAttributeList attribute_list = new CJOZAttributeList();
        attribute_list.put("DAC_DSET", dataSet);
        attribute_list.put("DAC_DSTORE", dataStore);
        attribute_list.put("DAC_EXT", dataExt);
        int length = OZ.minInt(sfNames.size(), sfValues.count());
        for (int index = 0; index < length; index++)
        {
            attribute_list.put("SF_" + OZ.toStringOf(Integer.valueOf(index)), (String)sfNames.get(index));
            attribute_list.put("SV_" + OZ.toStringOf(Integer.valueOf(index)), ((DataItem)sfValues.elementAt(index)).toString());
        }

        length = OZ.minInt(dfNames.size(), dfValues.count());
        for (int index = 0; index < length; index++)
        {
            attribute_list.put("DF_" + OZ.toStringOf(Integer.valueOf(index)), (String)dfNames.get(index));
            attribute_list.put("DV_" + OZ.toStringOf(Integer.valueOf(index)), ((DataItem)dfValues.elementAt(index)).toString());
        }

        // The loop counters are out of scope here, so this writes the record's index field.
        out.writeInt(index);
        attribute_list.write(out);
    }

    /**
     * Same as the indexed layout, followed by a trailing zero int.
     */
    public void writeTerminated(CJDataOutputStream out)
        throws IOException
    {
        writeIndexedAttributes(out);
        out.writeInt(0);
    }

    /**
     * Writes the index, the three strings, then for each list a count and, per entry, its name,
     * SQL type and empty flag; extra data follows only for non-empty items. A final zero int ends
     * the record.
     */
    public void writeBinary(CJDataOutputStream out)
        throws IOException
    {
        out.writeInt(index);
        out.writeString(dataSet);
        out.writeString(dataStore);
        out.writeString(dataExt);
        int sfCount = OZ.minInt(sfNames.size(), sfValues.count());
        out.writeInt(sfCount);
        for (int index = 0; index < sfCount; index++)
        {
            out.writeString((String)sfNames.get(index));
            DataItem item = (DataItem)sfValues.elementAt(index);
            out.writeInt(item.getSqlType());
            out.writeBoolean(item.isEmpty());
            if (!item.isEmpty())
                item.writeExtra(out);
        }

        sfCount = OZ.minInt(dfNames.size(), dfValues.count());
        out.writeInt(sfCount);
        for (int index = 0; index < sfCount; index++)
        {
            out.writeString((String)dfNames.get(index));
            DataItem item = (DataItem)dfValues.elementAt(index);
            out.writeInt(item.getSqlType());
            out.writeBoolean(item.isEmpty());
            if (!item.isEmpty())
                item.writeExtra(out);
        }

        out.writeInt(0);
    }
}
