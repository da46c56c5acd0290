/*
 * Builds a table as a POI shape group. The constructor creates the cells and inserts an options
 * record holding a row-height array into the group's container. afterInsert, which runs when the
 * group is inserted into a sheet, fills that array from the stored heights and only then adds the
 * cells and their borders as children.
 */
package app.export.powerpoint;

import java.awt.Rectangle;
import java.util.List;

import oz.org.apache.poi.ddf.EscherArrayProperty;
import oz.org.apache.poi.ddf.EscherContainerRecord;
import oz.org.apache.poi.ddf.EscherOptRecord;
import oz.org.apache.poi.ddf.EscherSimpleProperty;
import oz.org.apache.poi.hslf.model.Line;
import oz.org.apache.poi.hslf.model.ShapeGroup;
import oz.org.apache.poi.hslf.model.Sheet;
import oz.org.apache.poi.hslf.model.TableCell;
import oz.org.apache.poi.util.LittleEndian;

public class OZ_Table extends ShapeGroup {
	protected static final int BORDER_TOP = 1;
	protected static final int BORDER_RIGHT = 2;
	protected static final int BORDER_BOTTOM = 3;
	protected static final int BORDER_LEFT = 4;
	protected static final int BORDERS_ALL = 5;
	protected static final int BORDERS_OUTSIDE = 6;
	protected static final int BORDERS_INSIDE = 7;
	protected static final int BORDERS_NONE = 8;

	/**
	 * One TableCell per position, sized by the columnno constructor argument.
	 */
	protected TableCell[] cells;
	/**
	 * Held as given until afterInsert converts it; the array is not copied here.
	 */
	protected double[] heights;
	final OZPPTwrapper wrapper;

	public OZ_Table(OZPPTwrapper wrapper, int maxXidx, double[] rowHeights, int columnno) {
		super();
		this.wrapper = wrapper;
		heights = rowHeights;
		cells = new TableCell[columnno];
		for( int i = 0; i < cells.length; i++ ) {
			cells[i] = new TableCell(this);
			// Each cell's text run is given run type 4 before any text is set.
			cells[i].getTextRun().setRunType( 4 );
		}

		// Placeholder anchor until setTableBounds writes the real bounds.
		setAnchor( new Rectangle(0,0,1,1) );

		EscherOptRecord opt;


		// The new record goes into the group's first child container just before its last child;
		// afterInsert looks for it at size - 2, so no record may be added after it in between.
		List childRecords = ((EscherContainerRecord)getSpContainer().getChild(0)).getChildRecords();
		opt = new EscherOptRecord();
		opt.setRecordId( (short)0xF122 );
		opt.addEscherProperty( new EscherSimpleProperty( (short)927, 1) );
		// The array holds maxXidx four-byte elements, filled with row heights in afterInsert.
		EscherArrayProperty ep = new EscherArrayProperty( (short)17312, false, null );
		ep.setSizeOfElements(4);
		ep.setNumberOfElementsInArray( maxXidx );
		ep.setNumberOfElementsInMemory( maxXidx );
		opt.addEscherProperty( ep );
		childRecords.add( childRecords.size()-1, opt ); // insert before the last child record
	}

	public TableCell getCell(int position) {
		return cells[position];
	}

	@Override
	protected void afterInsert(Sheet sh) {
		List childRecords = ((EscherContainerRecord)getSpContainer().getChild(0)).getChildRecords();
		EscherOptRecord opt = (EscherOptRecord)childRecords.get(childRecords.size()-2); // the record added in the constructor
		EscherArrayProperty ep = (EscherArrayProperty)opt.getEscherProperty(1);

		for( int i = 0; i < heights.length; i++ ) {
			// Heights are multiplied by 8 (576/72) and truncated by the int cast: 12.5 gives 100,
			// and 12.6 (100.8) also gives 100.
			int height = (int)( heights[i] * 576.0 / 72 );
			byte[] elem = new byte[4];


			LittleEndian.putInt( elem, height );
			ep.setElement( i, elem );

		}

		// Each cell is added, followed by whichever of its top, right, bottom and left borders are
		// not null.
		for(int i=0; i<cells.length; i++) {
			TableCell shape = cells[i];
			addShape( shape );

			// cell's borders:
			Line border = shape.getBorderTop();
			if(border != null)
				addShape( border );
			border = shape.getBorderRight();
			if(border != null)
				addShape( border );
			border = shape.getBorderBottom();
			if(border != null)
				addShape( border );
			border = shape.getBorderLeft();
			if(border != null)
				addShape( border );
		}
	}

}
