/*
 * Writes a caption list as a flags value, the item count and a zero value, all 16 bits wide,
 * followed by each caption in the order addItem created them.
 */
package oz.export.cache.entries;

import app.core.ObjectList;
import oz.export.stream2.RecordWriter;
import oz.export.stream.BaseStream;

//------------------------------------------------------------------------------
// C a p t i o n   l i s t   s t r e a m
//------------------------------------------------------------------------------
public class ItemList extends RecordWriter
{
    short flags;
    ObjectList items = new ObjectList(Caption.class);

    public ItemList ()
    { flags = 0x0000; }

    @Override
    public void write(BaseStream writeStream)
    {
        writeStream.writeInt16LE(flags);
        // The count is cast to short, so more than 32767 items would be written as a negative
        // number.
        writeStream.writeShortLE((short)items.size());
        writeStream.writeShortLE((short)0x0);

        for (int i=0; i<items.size(); i++)
        {
            Caption obj = (Caption)items.get(i);
            obj.write(writeStream);
        }
    }

    public void setFlags(short value) {flags = value;}

    /**
     * Returns the new caption so the caller can fill it in before write.
     */
    public Caption addItem()
    {
        Caption obj = new Caption();
        items.add(obj);
        return obj;
    }
}
