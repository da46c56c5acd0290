/*
 * Holds one column's settings and moves them to and from a data stream: a name, used and
 * exportable switches, a max row text and a list of child property values. The stream constructor
 * and writeTo use the same order: name, used, exportable, max row, child count, then each child. A
 * change to one must therefore be matched in the other. setAttribute fills the same four fields
 * from name and text pairs.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.OZ;
import app.core.ObjectList;
import oz.client.data.PropertyValue;
import oz.cell.DataItem;

public class ColumnSpec{
    /**
     * Every entry must be a PropertyValue, because writeTo casts each one; the stream constructor
     * adds only PropertyValue objects.
     */
    public ObjectList children = new ObjectList(DataItem.class);
    private String name;
    private boolean used;
    private String maxRow;
    protected boolean exportable;

    public ColumnSpec(){
        name = "";
        used = true;
        exportable = true;
        // A new spec is used and exportable, with an empty name and the max row text "0".
        maxRow = "0";
    }

    /**
     * The version does not affect this class's own fields; it is only passed to each
     * PropertyValue.
     */
    public ColumnSpec(CJDataInputStream inputStream, int version) throws IOException{
        name = inputStream.readUTF2();
        used = inputStream.readBoolean();
        exportable = inputStream.readBoolean();
        maxRow = inputStream.readUTF2();
        int count = inputStream.readInt();
        for (int i = 0; i < count; ++i){
            children.add(new PropertyValue(inputStream, version));
        }
    }

    public void writeTo(CJDataOutputStream outputStream, int version) throws IOException{
        outputStream.writeUTF2(name);
        outputStream.writeBoolean(used);
        outputStream.writeBoolean(exportable);
        outputStream.writeUTF2(maxRow);
        int sz = children.size();
        outputStream.writeInt(sz);
        for (int i = 0; i < sz; ++i){
            ((PropertyValue) children.get(i)).writeTo(outputStream, version);
        }
    }

    public String getName(){
        return this.name;
    }

    public boolean isUsed(){
        return this.used;
    }

    public boolean isExportable(){
        return this.exportable;
    }

    public String getMaxRow(){
        return this.maxRow;
    }

    public ObjectList getChildren(){
        return this.children;
    }

    /**
     * Two specs are equal when their names match regardless of case, so Total and TOTAL are equal.
     * Children and switches are not compared.
     */
    @Override
    public boolean equals(Object obj){
        if (this == obj) return true;
        ColumnSpec colSpec = obj instanceof ColumnSpec ? (ColumnSpec) obj : null;
        if (colSpec != null){
            return OZ.compareIgnoreCase(this.getName(), colSpec.getName()) == 0;
        }
        return false;
    }

    /**
     * Attribute names match regardless of case. USED and EXPORTABLE become true only for TRUE in
     * any case. An unknown name changes nothing and returns false.
     */
    public boolean setAttribute(String attrName, String attrValue){
        if (OZ.compareIgnoreCase(attrName, "NAME") == 0){
            this.name = attrValue;
        } else if (OZ.compareIgnoreCase(attrName, "USED") == 0){
            this.used = OZ.compareIgnoreCase(attrValue, "TRUE") == 0;
        } else if (OZ.compareIgnoreCase(attrName, "MAXROW") == 0){
            this.maxRow = attrValue;
        } else if (OZ.compareIgnoreCase(attrName, "EXPORTABLE") == 0){
            this.exportable = OZ.compareIgnoreCase(attrValue, "TRUE") == 0;
        } else{
            return false;
        }
        return true;
    }
}
