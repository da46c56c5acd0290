/*
 * Exports a report's data sets into a spreadsheet written through a SheetWriter, all within the
 * constructor. It writes a name record and the first page header. For each child ShapeDocument,
 * each form definition and then the controller go through collectColumns, which builds ExportField
 * entries. Those entries are split into root cells and per-parent child lists, and writeRootCells
 * prints them as nested blocks of header and data rows. The names list and the cell lists are
 * shared state, filled per call and emptied afterwards. rowIndex_ and pageNo_ carry the write
 * position across all calls.
 */
package oz.export.csv;

import java.sql.Types;
import java.util.Set;

import app.core.OZ;
import app.core.Disposable;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import oz.cframework.cp.client.OZDataInfo;
import oz.cframework.cp.client.OZDataSet;
import oz.cframework.cp.client.OZField;
import oz.cframework.cp.client.OZServiceDataInfo;
import oz.client.data.SortableDataSet;
import app.client.shape.ColumnSpec;
import app.client.shape.FieldBinding;
import app.client.shape.JoinDefinition;
import app.client.shape.ServiceDescriptor;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import oz.export.excel.SheetWriter;
import oz.export.excel.WriterFactory;
import oz.viewer.error.ErrorReporter;
import oz.viewer.settings2.HdmSettings;

public class SheetExporter implements Disposable{

	/**
	 * Data collection and writing run here. Exceptions from them propagate, and only the final
	 * property writes are caught. isSucceeded reports that step, and isWritten reports whether any
	 * data row reached the sheet.
	 */
	public SheetExporter (HdmSettings viewer_, String name_, ShapeState report_, boolean extended_) {
		written = false ;
		indented = viewer_.isTrimValues();
		succeeded = true ;
		level_ = 0 ;
		viewer  = viewer_ ;
		report  = report_ ;
		extended = extended_ ;
		sheet = null ;
		try {
			// Any Throwable from creating the writer is rethrown as BarcodeException, so no
			// half-built exporter is returned.
			sheet = WriterFactory.create(extended_);
		}catch (Throwable e) {
			throw new app.core.BarcodeException(e);
		}
		pageNo_    = 1 ;
		sheet.writeStringRecord(name_);
		// The record count after the name record becomes the sheet index passed to every cell
		// write below.
		sheetIndex_ = sheet.getRecordCount() ;
		
		// pageNo_ starts at 1, so this is "Page1". writeRow and writeFieldRow repeat this header
		// sequence with the next page number when a page fills.
		String pageName = String.format("Page%d", pageNo_);
		long offset_ =  sheet.findStringIndex(pageName);
		sheet.writeCellDouble(65535, 0 );
		sheet.writeDoubleRecord(0);
		sheet.writeDoubleValue(0);
		if( extended_ )
			sheet.writeBooleanRecord( true ) ;
		// form and controller params
		for( int i = 0 ; i < report.children.count(); ++i ) {
			ShapeDocument shape = (ShapeDocument)report.children.get(i);
			ObjectList formDefs = shape.getFormDefinitions() ;
			for( int j = 0 ; j < formDefs.size(); ++j ) {
				ObjectList inputs = new ObjectList(String.class);
				((ServiceDescriptor)formDefs.get(j)).collectNames(inputs);
				ServiceDescriptor formDef = (ServiceDescriptor)formDefs.get(j);
				collectColumns(shape, ((ServiceDescriptor)formDefs.get(j)).inputs, inputs, formDef);
				names.clear();
			}
			if( shape.controller != null ) {
				ObjectList inputs = new ObjectList(String.class);
				shape.controller.collectNames(inputs);
				// A null descriptor makes collectColumns resolve a JoinDefinition from the
				// controller's groups instead of an OZDataInfo.
				collectColumns(shape, shape.controller.dataSets, inputs, null);
				names.clear();
			}
		}
		try {
			// This runs after every shape is written. A failure here only clears succeeded and
			// reports the codes, and the writer is disposed either way.
			sheet.writeProperties( report.getOwner().viewer.getExportStreams() );
			sheet.writeEmptyRecord(  ) ;
		}catch (Throwable e) {
			succeeded = false ;
			ErrorReporter.reportCode(1020090000, 1020090003);
		}finally {
			if (sheet != null) {
				sheet.dispose();
			}
		}
	}

	@SuppressWarnings("unchecked")
	void collectColumns(ShapeDocument shape, StringMap collection_, ObjectList myFields, app.client.shape.ServiceDescriptor serviceDesc){

		for( String item: (Set<String>)collection_.keySet() ) {
			// The position of a name in names is also used as an index into controller.names, so
			// that lookup relies on both lists sharing order.
			names.add(((SortableDataSet)collection_.get(item)).getSourceName() );
		}
		String parentPath = "";

		ObjectList  tmpList = new ObjectList( ExportField.class );
		OZDataInfo _theDataInfo = null; 
		if (serviceDesc != null) {
			// Type 2 descriptors are matched through serviceInfos instead. A failed OZDataInfo
			// lookup is swallowed, which leaves it null so the controller branch is tried.
			if (serviceDesc.getType() != 2) {
				try {
					_theDataInfo = shape.getViewer().getDataManager(shape.docKey).getOZDataInfo(serviceDesc.getName());
				}
				catch (Exception e) {
				}
			}
		}
		for( int i = 0 ; i < names.count(); ++i ) {
			if (!(( String )names.getItem(i)).equals("OZParam")) {

			boolean refsField = false;

			// The match ignores case: "orders" in myFields marks the source "ORDERS" as
			// referenced.
			for( int item = 0 ; item < myFields.count(); ++item ) {
				if( ((String)myFields.getItem(item)).compareToIgnoreCase( (String)names.getItem(i) ) == 0 ) {
					refsField = true;
					break ;
				}
			}
			OZDataSet fillDateSet = null;
			JoinDefinition fillDateValue = null;
			// Resolution priority is service infos for type 2, then OZDataInfo, then the
			// controller's JoinDefinition. At most one of the two fill values is set.
			if (serviceDesc != null && serviceDesc.getType() == 2) {
					ObjectList infos = serviceDesc.serviceInfos;
					for (int ii = 0; ii < infos.size(); ii++) {
						OZServiceDataInfo infosObj = (OZServiceDataInfo)infos.get(ii);
						int dSetSize = infosObj.m_pSets.size();
						for (int j = 0; j < dSetSize; j++) {
							OZDataSet dSet = (OZDataSet)infosObj.m_pSets.get(j);
							String sName = dSet.getName();
							if (((String)names.getItem(i)).equals(sName)) {
								fillDateSet = dSet;
								break;
							}
						}
						if (fillDateSet != null) {
							break;
						}
					}
			}
			else  if (_theDataInfo != null) {
				fillDateSet = _theDataInfo.GetSet((String)names.getItem(i));
			}
			else if( shape.controller != null && i < shape.controller.names.count() ) {
				String k = (String)shape.controller.names.getItem(i) ;
				ColumnSpec columnSpec = (ColumnSpec)shape.controller.groups.get(k);
				if (columnSpec != null && columnSpec instanceof app.client.shape.JoinDefinition)
					fillDateValue = (app.client.shape.JoinDefinition)columnSpec;
			}
			SortableDataSet  sortTable = (SortableDataSet)collection_.get(names.getItem(i)) ;
			ExportField	 valCell;
			valCell = new ExportField(sortTable, refsField, fillDateSet, fillDateValue) ;

			tmpList.add( valCell );
			// Every exported name gets an empty child list. A field's parent name must be one
			// exported in the same call, or the lookup below finds no list.
			childCells.put(names.getItem(i), new ObjectList( ExportField.class ) );
			allCells.add( valCell ) ;
			}

		}

		ExportField   valCell ;
		int  eItem = 0 ;
		// Grouping happens only after all child lists exist, so a child may precede its parent in
		// tmpList.
		for( eItem = 0 ; eItem < tmpList.count(); ++eItem ) {
			valCell = (ExportField )tmpList.peek(eItem) ;
			parentPath = valCell.getParentName();
			if( parentPath.equals("") )
				rootCells.add( tmpList.peek(eItem) );
			else
				((ObjectList)childCells.get(parentPath)).add(tmpList.peek(eItem));
		}
		// allCells holds only this call's cells, because releaseCells clears it after writing.
		for( eItem = 0 ; eItem < allCells.length(); ++eItem ) {

			valCell = (ExportField)allCells.peek( eItem ) ;
			String childrenPath = valCell.getName();
			if( ((ObjectList)childCells.get(childrenPath)).length() > 0 )
				valCell.setHasChildren(true) ;

		}
		writeRootCells();
	}

	/**
	 * A root with no rows or marked skipped writes nothing. A leaf root gets one header followed
	 * by all its rows. A parent root gets a header, its row and its child subtree for each of its
	 * rows.
	 */
	void writeRootCells(){
		for( int eItem = 0 ; eItem < rootCells.length(); ++eItem ) {

			ExportField rootCell = ( ExportField)rootCells.peek( eItem ) ;
			rootCell.applyRange( 0, 0 );
			SortableDataSet record = rootCell.getRecord() ;
			if( record.nextRow(0) && !rootCell.isSkipped() ){
				if( !rootCell.hasChildren() ) {
					OZDataSet fillData = rootCell.getDataSet();
					JoinDefinition fillDateVal = rootCell.getShape();
					level_ = 0 ;
					writeFieldGroup( record, fillData, fillDateVal );
				}
				else {
					// nextRow(0) above already moved to the first row, so with 3 rows the loop
					// writes rows 1, 2 and 3, advancing after each.
					int rowCount = record.getRowCountOf(0);
					for( int r = 0 ; r < rowCount ; ++r ) {
						level_ = 0 ;
						writeFieldRow(record, rootCell.getDataSet(), rootCell.getShape() );
						writeRow( record ) ;
						writeChildren( rootCell, rootCell.getName());
						record.nextRow(0);
					}
				}
			}
		}
		// The lists are emptied so the next collectColumns call starts with no cells.
		releaseCells();
	}

	/**
	 * level_ rises on entry and falls on exit, so each nesting depth adds one indent cell. Each
	 * child's range is set from the parent's current row, so its rows belong to the parent row
	 * just written.
	 */
	void writeChildren(ExportField parentCell, String ownPath ){
		++level_ ;
		ObjectList myChildren = (ObjectList)childCells.get(ownPath ) ;
    int cellCount = myChildren.length();
    if( cellCount > 0 ) {
  		int parentOffset = parentCell.getRecord().getLastRowOffset(  0 );
  		int parentRow = parentCell.getRecord().getRowStart( 0 );
			for( int cellIndex = 0 ; cellIndex < cellCount; ++cellIndex ) {
				ExportField myCell = ( ExportField )myChildren.peek( cellIndex );
				if (myCell.isSkipped()) {
				  continue;
				}
        myCell.applyRange( parentOffset, parentRow );
  			SortableDataSet record = myCell.getRecord();
  			// A child with no rows for this parent row produces no output at all, not even a
  			// header.
  			if( record.nextRow(0) ) { // now we could write current row
  				OZDataSet fillData = myCell.getDataSet();
  				JoinDefinition fillDateVal = myCell.getShape();
  				if( myCell.hasChildren() ) {
  					int rowCount = record.getRowCountOf(0);
  					for( int r = 0 ; r < rowCount ; ++r ) {
  						writeFieldRow(record, fillData, fillDateVal);
  						writeRow( record ) ;
  						writeChildren( myCell, (myCell).getName());
  						record.nextRow(0);
  					}
  				}
  				else {
  					writeFieldGroup( record, fillData, fillDateVal );
  				}
  			}
			}
		}
		--level_ ;
	}

	/**
	 * Hidden fields decrement colIndex before the loop increments it, so visible columns stay
	 * contiguous: fields A, hidden B, C land in columns 0 and 1.
	 */
	void writeRow( SortableDataSet it ) {
		int maxRows = 65536;
		if (extended) {
			maxRows = 1048576;
		}
		boolean isHeadCell = true ;
		int  colIndex = 0, cg = it.getTotalRows();
		// indent the row by the current nesting level
		if (indented) {  
  		for( int i = 0 ; i < level_; ++i ) 
  			sheet.writeCellString( i, rowIndex_, sheetIndex_, "" );
		}
    colIndex = 0;
		for( int eItem = 0 ; eItem < cg; ++colIndex, ++eItem )
		{
			if( it.isFieldHidden( eItem ) ) {
				--colIndex;
				continue ;
			}
			if( !isHeadCell )
			sheet.writeCellString( colIndex, rowIndex_, sheetIndex_, "" );
			String s;
			// A failed read or a null or empty value becomes "", so each visible field still
			// yields one cell.
			try {
				s =  it.getString( 0, eItem );
				if (OZ.isNullOrEmptyText(s))
					s = "";
			}
			catch (Throwable ex) {
				 s = "";
			}

			// Line breaks are removed: "a\r\nb" is written as "ab".
			s = s.replace( "\r", "" );
			s = s.replace( "\n", "" );

			// numeric SQL types are written as numbers
			int type = it.getFieldType(eItem);
			if (type == Types.DOUBLE || type == Types.DECIMAL || type == Types.FLOAT || type == Types.INTEGER
					|| type == Types.BIGINT || type == Types.REAL || type == Types.NUMERIC
					|| type == Types.SMALLINT || type == Types.BIT || type == Types.TINYINT) {

				// These SQL types are stored as numbers parsed leniently from the text form of the
				// value.
				sheet.writeCellNumber(colIndex, rowIndex_, sheetIndex_, OZ.parseDoubleLenient( s ));
			}
			else {
				sheet.writeCellString(colIndex, rowIndex_, sheetIndex_, s);
			}
			isHeadCell = false;
		}
		++rowIndex_;
		// start a new page once the row limit is reached
		if( ( rowIndex_ / maxRows ) >= 1 ) {
			long   offset_ = 0 ;
			String pageName = String.format("Page%d", ++pageNo_);
			long offset =  sheet.findStringIndex(pageName);

			sheet.writeCellDouble(65535, 0 );	
			sheet.writeDoubleRecord(0);
			sheet.writeDoubleValue( 0 );
			rowIndex_ = 0 ;
			
			if( extended )
				sheet.writeBooleanRecord( true ) ;
		}
		// Only data rows set this flag; header rows from writeFieldRow do not.
		written = true ;
	}

	/**
	 * Writes one header row of field names, skipping hidden fields the same way writeRow does so
	 * headers align with the values.
	 */
	void writeFieldRow(SortableDataSet it, OZDataSet dataSet, JoinDefinition dateValue ) {
		int maxRows = 65536;
		if (extended) {
			maxRows = 1048576;
		}
		boolean isHeadCell = true ;
		int  colIndex = 0, cg = it.getTotalRows();
		
		if (indented) {
  		for( int i = 0 ; i < level_; ++i )
  			sheet.writeCellString( i, rowIndex_, sheetIndex_, "" );
		}
    colIndex = 0;
		for( int eItem = 0 ; eItem < cg; ++colIndex, ++eItem )
		{
			if( it.isFieldHidden( eItem ) ) {
				--colIndex;
				continue ;
			}
			if( !isHeadCell )
			sheet.writeCellString( colIndex, rowIndex_, sheetIndex_, "" );
			String fieldOriginalName = null;
			String s =  it.getFieldName( eItem );
			if (OZ.isNullOrEmptyText(s)) 
				s = "";
			// replace field names by their descriptions where available
			if (viewer.isIgnoreEmpty()) {
			  fieldOriginalName = s;
        if (dataSet != null) {
  				StringRef fld = new StringRef(null);
  				// When getField finds nothing, the field list is scanned for an exact,
  				// case-sensitive name match.
  				dataSet.getField(s, fld);
  				if (fld.value == null) {
  					ObjectList fieldList = dataSet.getFieldList();
  					for (int i = 0; i < fieldList.size(); i++) {
  						fld.value = fieldList.get(i);
  						String fldName = ((OZField)fld.value).getName();
  						if (fldName.equals(s)) {
  							s = ((OZField)fld.value).getAttr("DESCRIPTION");
  							if (OZ.isNullOrEmptyText(s))
  								s = fieldOriginalName;
  							break;
  						}
  					}
  				}
  				else {
  					s = ((OZField)fld.value).getAttr("DESCRIPTION");
  					if (OZ.isNullOrEmptyText(s))
  						s = fieldOriginalName;
  				}
				}
				else if (dateValue != null) {
						ObjectList bindNames = dateValue.joinConditions;
						int len = bindNames.size();
						for (int i = 0; i < len; i++) {
							FieldBinding bind = (FieldBinding)bindNames.get(i);
							String parently = bind.getFieldName();
							if (parently.equals(s)) {
								s = bind.getDescription();
								if (OZ.isNullOrEmptyText(s))
									s = fieldOriginalName;
								break;
							}
						}
				}
  		}
      s = s.replace( "\r", "" );
      s = s.replace( "\n", "" );
      sheet.writeCellString( colIndex, rowIndex_, sheetIndex_, s ) ;
			isHeadCell = false;
		}
		++rowIndex_;
		if( ( rowIndex_ / maxRows ) >= 1 ) {
			String pageName = String.format("Page%d", ++pageNo_);
			long offset =  sheet.findStringIndex(pageName);

			sheet.writeCellDouble(65535, 0 );	
			sheet.writeDoubleRecord(0);
			sheet.writeDoubleValue( 0 );
			rowIndex_ = 0 ;
			
			if( extended )
				sheet.writeBooleanRecord( true ) ;
		}
	}

	/**
	 * The caller has already advanced to the first row, so the loop writes that row first and then
	 * each following one.
	 */
	void writeFieldGroup( SortableDataSet it, OZDataSet dataSet, JoinDefinition dateValue ) {
		writeFieldRow( it , dataSet, dateValue);
		int rowCount = it.getRowCountOf(0);
		for( int r = 0 ; r < rowCount ; ++r ) {
			writeRow( it ) ;
			it.nextRow(0);
		}
	}

	void releaseCells(){
		ExportField cell;
		for( int i = 0 ; i < allCells.length(); ++i ) {
			cell = (ExportField)allCells.peek(i) ;
			if( cell != null ) {
        cell = null;
      }
		}
		ObjectList cList ;
		for( int i = 1 ; i < names.count(); ++i ) {
			if (!(( String )names.getItem(i)).equals("OZParam")) {
			cList =
			(ObjectList)childCells.get(names.getItem(i)) ;
                    cList = null;
			childCells.remove(names.getItem(i));
			}
		}
		// These clears reset the shared cell state; names is reset separately by the constructor
		// after each call.
		childCells.clear();
		allCells.clear() ;
		rootCells.clear() ;

	}

	public boolean isWritten() { return written ; }

	@Override
	public void dispose() {
		if (sheet != null) {
			sheet.dispose();
		}
		sheet = null;
		viewer = null;
		report = null;
		rootCells = null;
		allCells = null;
		names = null;
	}

	public boolean isSucceeded() { return succeeded ; }

	/**
	 * level_ is the current nesting depth and the number of indent cells per row when indenting is
	 * on.
	 */
	private int     level_ ;
	private HdmSettings viewer ;
	private boolean written, indented ;
	private  SheetWriter  sheet ;
	private  StringMap   childCells = new StringMap() ;
	private ObjectList   allCells = new ObjectList(ExportField.class) ;
	private ObjectList   rootCells = new ObjectList(ExportField.class);
	private  ShapeState       report ;
	private ObjectList       names = new ObjectList(String.class) ;
	/**
	 * rowIndex_ is the row within the current page, and pageNo_ numbers the pages written so far.
	 */
	private int rowIndex_ = 0, offset_ = 0,  sheetIndex_, pageNo_ ;
	private boolean extended, succeeded;

}
