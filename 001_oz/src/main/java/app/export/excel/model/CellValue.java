/*
 * Holds one worksheet cell's number or DataSeries content and its style key, with type recording
 * which was set last.
 */
package app.export.excel.model;

public class CellValue {

	private int type;

	private boolean valid;

	private String text = "";

	private double number;

	private DataSeries formula;

	private CellKey format = null;

	public CellValue() {
		super();
		type = 0;
		number = 0;
		valid = false;
		text = "";
	}

	public CellKey getFormat() {
		return format;
	}

	public void setFormat(CellKey value) {
		format = value;
	}

	public DataSeries getFormula() {
		return formula;
	}

	public void setFormula(DataSeries formula) {
		this.formula = formula;
		// Null puts type back to 0; writeCellString also stores shared strings here, so type 2
		// marks text cells too.
		if (this.formula == null) {
			type = 0;
		} else {
			type = 2;
		}
	}

	public double getNumber() {
		return number;
	}

	// 0 = empty, 1 = number, 2 = formula
	public int getType() {
		return type;
	}

	public String getString() {
		return text;
	}

	public void setNumber(double value) {
		number = value;
		type = 1;
	}
}
