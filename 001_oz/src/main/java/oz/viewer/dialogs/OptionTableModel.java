/*
 * A table model that shows an ObjectList of NameValue entries, taking its column count and headers
 * from PopupPanel.columnNames. Column 0 maps to name and any other column maps to value. Every
 * cell is editable, and an edit writes into the NameValue object in the list and then fires a cell
 * update.
 */
package oz.viewer.dialogs;

import javax.swing.table.AbstractTableModel;

import app.core.ObjectList;
import oz.datamodule.NameValue;

class OptionTableModel extends AbstractTableModel
{
    private ObjectList data = null;
    final PopupPanel owner;

    OptionTableModel(PopupPanel owner, ObjectList data)
    {
    	this.owner = owner;
        this.data = data;
    }

    public int getColumnCount()
    {
        return PopupPanel.columnNames.length;
    }

    public String getColumnName(int i)
    {
        return PopupPanel.columnNames[i];
    }

    public boolean isCellEditable(int i, int j)
    {
        return true;
    }

    public int getRowCount()
    {
        return data.size();
    }

    public Object getValueAt(int row, int col)
    {
        if (col == 0)
        {
            return ((NameValue)data.get(row)).name;
        }

        // Every column other than 0 reads the value field.
        return ((NameValue)data.get(row)).value;
    }

    public void setValueAt(Object aValue, int row, int col)
    {
        // The new value is cast to String, so any non-String value throws ClassCastException
        // before the update event fires.
        if (col == 0)
        {
            ((NameValue)data.get(row)).name = (String)aValue;
        }
        else
        {
            ((NameValue)data.get(row)).value = (String)aValue;
        }

        fireTableCellUpdated(row, col);
    }
}
