package oz.export.sheet;

import app.core.BarcodeException;
import oz.export.excel.EmptyShape;
import oz.export.excel.ExcelWorkbook;
import oz.export.excel.ExcelWriter;
import oz.export.excel.SharedStringTable;

/**
 * Excel Worksheet class
 */
public class Worksheet extends ObjectList
{
	/**
	 * Table that contains row information
	 */
	public SharedStringTable rows;


	/**
	 * the shapes object
	 */
	public EmptyShape objects;


	/**
	 * the workbook
	 */
	protected ExcelWorkbook owner;

	/**
	 * @param owner_
	 *            the owner
	 */
	public Worksheet(ExcelWorkbook owner_)
	{

		owner = owner_;
		rows = new SharedStringTable();
		objects = new EmptyShape();
	}

	/**
	 * @param index
	 *            index of the item
	 * @return the {@link SheetWriter}
	 */
	public SheetWriter getObjectAt(int index)
	{
		return (SheetWriter) items.get(index);
	}

	/**
	 * @return the owner
	 */
	protected ExcelWorkbook getOwner()
	{
		return owner;
	}

	/**
	 * @param index
	 *            the index
	 *            
	 */
	protected void removeRowAt(int index)
	{
		// Takes the given index as the new size of the row table, dropping every row from that
		// index onward, not just one row.
		rows.setSize(index);
	}

	/**
	 * @return the size of the number of rows
	 */
	protected int countRows()
	{
		return rows.getSize();
	}

	@Override
	public void removeAt(int index) {
		// Removes the item; when the list becomes empty a new SheetWriter is created.
		items.remove(index);
		if (getCount() < 1)
			createObject();
		
	}
	
	/**
	 * Returns null when the SheetWriter constructor throws.
	 */
	public SheetWriter createObject() {
		try {
			return new SheetWriter(this);
		} catch(Exception e) {
			BarcodeException.printStackTrace_Debug(e);
		}
		return null;
	}

	/**
	 * @param ws the excel sheet
	 */
	public void addRow(ExcelWriter ws)
	{
		rows.write(ws);
	}

	/**
	 * @return number of rows
	 */
	public int getRowCount()
	{
		return countRows();
	}

	/**
	 * @param index index of row
	 */
	public void removeRow(int index)
	{
		removeRowAt(index);
	}

	/**
	 * @return the workbook
	 */
	public ExcelWorkbook getSheet()
	{
		return getOwner();
	}

	/**
	 * @param i the index of the item
	 * @return the {@link SheetWriter}
	 */
	public SheetWriter getItemAt(int i)
	{
		return getObjectAt(i);
	}


}
