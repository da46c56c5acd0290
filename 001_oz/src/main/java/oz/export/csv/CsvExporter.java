package oz.export.csv;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Set;

import common.io.vfs.VirtualFileOutputStream;
import app.core.Disposable;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import oz.cframework.cp.client.OZDataInfo;
import oz.cframework.cp.client.OZDataSet;
import oz.cframework.cp.client.OZField;
import oz.cframework.cp.client.OZServiceDataInfo;
import oz.client.data.SortableDataSet;
import app.client.shape.FieldBinding;
import app.client.shape.JoinDefinition;
import app.client.shape.ServiceDescriptor;
import app.client.shape.ColumnSpec;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import oz.viewer.settings2.HdmSettings;

/**
 * Handles the actual exporting to csv or flat file of data.
 */
public class CsvExporter implements Disposable {
	private StringBuffer line = new StringBuffer();
	private HdmSettings settings;
	private boolean written;
	private boolean indented;
	private int depth;
	private String separator = "";
	private ObjectList rootRows = new ObjectList(ExportField.class);
	private ObjectList allRows = new ObjectList(ExportField.class);
	private StringMap fieldGroups = new StringMap();
	private ShapeState source;
	private Writer writer;
	private ObjectList columns = new ObjectList(String.class);
	private boolean csv;

	// variables to imlement splitting
	private int rowsInFile;
	private int fileIndex;
	private int rowsPerFile;
	private String baseName = "";
	private String directory = "";
	private ObjectList fileList;

	// output stream
	private VirtualFileOutputStream output;

	/**
	 * Constructor for CsvExporter.
	 * @param st Delimeter settings;
	 */
	public CsvExporter(HdmSettings st, String filePath, ShapeState source,
			String fileType, ObjectList fileList) throws IOException {
		written = false;
		this.fileList = fileList;
		indented = st.isTrimValues();
		depth = 0;

		settings = st;
		this.source = source;

		directory = filePath.substring(0, filePath.lastIndexOf('/') + 1);
		// Keeps only the file name without its directory or extension. For "dir/report.csv" the
		// directory is "dir/" (length 4), '/' is at 3 and '.' at 10, so the end index is 4 + 10 -
		// 3 - 1 = 10 and the base name is "report".
		baseName = filePath.substring(directory.length(), directory.length() + filePath.lastIndexOf('.') - filePath.lastIndexOf('/') - 1);
		// Split counters start at 1. A new file is opened once rowsInFile exceeds rowsPerFile, so
		// each file holds rowsPerFile lines, with label lines counted too.
		rowsInFile = 1;
		fileIndex = 1;
		
		separator = settings.getDelimiterChar();

		output = new VirtualFileOutputStream(filePath, this.source.getOwner().viewer.getExportStreams());
		
		if (settings.getEncoding().equals("unicode")) {
			writer = new OutputStreamWriter(new BufferedOutputStream(output), "UnicodeLittle");
		} else {
			writer = new OutputStreamWriter(new BufferedOutputStream(output));
		}

		if (OZ.compareIgnoreCase(fileType, "CSV") == 0) {
			csv = true;
			// Only CSV output is split into several files. A value of 0 turns splitting off.
			rowsPerFile = settings.getFirstRow();
		} else {
			csv = false;
			rowsPerFile = 0;
		}

		// for each of the children of source we need to export each output set
		for (int i = 0; i < this.source.children.count(); i++) {
			ShapeDocument doc = (ShapeDocument) this.source.children.get(i);

			ObjectList forms = doc.getFormDefinitions();
			for (int i1 = 0; i1 < forms.size(); i1++) {
				ObjectList exportInfo = new ObjectList(String.class);
				((ServiceDescriptor) forms.get(i1)).collectNames(exportInfo);

				ServiceDescriptor descriptor = (ServiceDescriptor) forms.get(i1);
				collectFields(doc, ((ServiceDescriptor) forms.get(i1)).inputs,
						exportInfo, descriptor);
				// Columns are per service. They are cleared here so the next collectFields call
				// starts from an empty list, because collectFields writes its records before
				// returning.
				columns.clear();
			}

			if (doc.controller != null) {
				ObjectList exportInfo = new ObjectList(String.class);

				doc.controller.collectNames(exportInfo);
				collectFields(doc, doc.controller.dataSets, exportInfo, null);

				columns.clear();

			}
		}

	}

	void collectFields(ShapeDocument doc, StringMap sets,
			ObjectList exportInfo, ServiceDescriptor descr)
			throws IOException {

		// setup columns
		String temp = "";

		for (String cName : (Set<String>) sets.keySet()) {
			columns.add(((SortableDataSet) sets.get(cName)).getSourceName());

		}

		// pull in all fields of this service.
		ObjectList add = new ObjectList(ExportField.class);
		OZDataSet set = null;
		
		OZDataInfo infoWrapper = null;
		
		// Type 2 services take their data sets from serviceInfos further down. Any failure while
		// looking up the data info leaves infoWrapper null, and the export then falls back to the
		// controller's join definitions.
		if (descr != null && descr.getType() != 2) {
			try {
				infoWrapper = doc.getViewer()
				.getDataManager(doc.docKey)
				.getOZDataInfo(
						descr.getName());
			} catch (Exception e) {
				
			}catch (Throwable t) {
				
			}
		}

		// number of column names
		int colCount = columns.count();

		// for each of the fields available for export in this service ( from
		// the column info of the service, find
		// the correct data set ( group ), and the correct shape definition.
		// ( join definition )
		for (int i = 0; i < colCount; i++) {
			// the form parameter field is not exported
			if (((String) columns.elementAt(i)).equals("OZParam")) {
				continue;
			}

			// check whether the field name is contained in the exported names list.
			boolean found = false;
			// Names are matched ignoring case. The result is stored in the field, and the field
			// uses it to decide whether to skip itself.
			for (int j = 0; j < exportInfo.count(); j++) {
				if (((String) exportInfo.elementAt(j)).compareToIgnoreCase((String) columns
						.elementAt(i)) == 0) {
					found = true;
					break;
				}
			}

			// find the appropriate data set ( for labels ) of specific column,
			// and the join map ( for field description )
			set = null;
			JoinDefinition defn = null;

			// for output data sets, set = data set with the column's name, ( set var is used as
			// lablel descriptor later )
			// for all other types get the corresponding dataset through the
			// data source calls.
			if (descr != null && descr.getType() == 2) {
				ObjectList ozSvcInfos = descr.serviceInfos;

				for (int j = 0; j < ozSvcInfos.size(); j++) {
					OZServiceDataInfo svcInfo = (OZServiceDataInfo) ozSvcInfos
							.get(j);

					int fnc = svcInfo.m_pSets.size();

					for (int k = 0; k < fnc; k++) {
						OZDataSet setFunc = (OZDataSet) svcInfo.m_pSets.get(k);
						String name = setFunc.getName();

						// This match is case-sensitive, unlike the export-name match above. It
						// stops at the first data set with that name, searching across all service
						// infos.
						if (((String) columns.elementAt(i)).equals(name)) {
							set = setFunc;
							break;
						}
					}
					if (set != null) {
						break;
					}
				}
			} else {
				// get the data set instance ( generalized ) of this specific
				// column ( to set ) value from datasource
				if (infoWrapper != null) {
					set = infoWrapper.GetSet(((String) columns.elementAt(i)));
				} else {
					// controller specific label generation setup for export.
					// get the column name via column name ( ordered ) list and
					// look up its join definition.
					if (doc.controller != null && i < doc.controller.names.count()) {
						temp = (String) doc.controller.names.elementAt(i);

						ColumnSpec tempDefn = (ColumnSpec) doc.controller.groups.get(temp);
						if (tempDefn != null) {
							if (tempDefn instanceof JoinDefinition) {
								defn = (JoinDefinition) tempDefn;
							}
						}

					}

				}

			}

			// put cell (field to export), ozdataset for lable lookup
			// and
			// shape defn (joinmap ) for lookup of label.

			SortableDataSet getDataSet = (SortableDataSet) (sets
					.get(columns.elementAt(i)));

			ExportField field = new ExportField(getDataSet, found, set, defn);
			add.add(field);
			// Every column gets its own, possibly empty, child group. The lookups below expect a
			// group to exist for every field name.
			fieldGroups.put(columns.elementAt(i), new ObjectList(ExportField.class));
			allRows.add(field);

		}// end columnt traversal setup

		// add fields without a parent in this service to the root rows, the
		// others to their parent's group.

		int cellCount = add.count();
		// This must run after all fields of the service exist, so that a child can find its
		// parent's group whatever their order.
		for (int i = 0; i < cellCount; i++) {
			temp = ((ExportField) add.itemAt(i)).getParentName();

			// A parent of another service (such as a join's master) has no group here.
			if (temp.equals("") || fieldGroups.get(temp) == null) {
				rootRows.add(add.itemAt(i));
			} else {
				ObjectList kids = (ObjectList) fieldGroups.get(temp);
				kids.add(add.itemAt(i));
			}
		}

		// foreach row ( data reference ), mark it if other fields are bound
		// to it in the hiearchial model.
		for (int i = 0, rCount = allRows.length(); i < rCount; i++) {
			ExportField er = (ExportField) allRows.itemAt(i);
			String temp1 = er.getName();

			ObjectList list = (ObjectList) fieldGroups.get(temp1);
			if (list.length() > 0) {
				er.setHasChildren(true);
			}
		}
		writeRecords();
	}

	/*
	 * ________________________________________________ write out records
	 */
	void writeRecords() throws IOException {
		// for each root row
		for (int i = 0, rCount = rootRows.length(); i < rCount; i++) {
			ExportField current = (ExportField) rootRows.itemAt(i);

			// Root fields cover the whole record. Children are restricted later to the row span of
			// their parent's current row.
			current.applyRange(0, 0);
			// get data structures and associated meta data for this column.
			SortableDataSet rec = current.getRecord();
			OZDataSet ds = current.getDataSet();
			JoinDefinition join = current.getShape();
			// for each row, write out text by column
			if (!rec.nextRow(0) || current.isSkipped()) {// field has no data
				// to display
				continue;
			}

			// A field without children is written as one block: a label line, then all of its
			// rows. A field with children gets a label line before every row, and each row's
			// children follow that row.
			if (!current.hasChildren()) {
				depth = 0;
				writeTree(rec, ds, join);
			} else {// look for children
				int gCount = rec.getRowCountOf(0);
				for (int j = 0; j < gCount; j++) {
					depth = 0;
					writeRowLabeled(rec, ds, join);
					writeRow(rec);
					// The children are written before the cursor moves on, so they are those of
					// the row just written.
					writeChildren(current, current.getName());
					rec.nextRow(0);
				}
			}
		}
		clearState();
	}

	void writeChildren(ExportField parent, String parentName) throws IOException {
		// for each row group
		depth++;
		// obtain all children of all rows/columns
		ObjectList children = (ObjectList) fieldGroups.get(parentName);
		int count = children.length();
		if (count > 0) {
			// get the offsets and field indexes of the child
			int start = parent.getRecord().getLastRowOffset(0);
			int finish = parent.getRecord().getRowStart(0);

			// for each child
			for (int i = 0; i < count; i++) {
				// get ExportField handle

				ExportField current = (ExportField) children.itemAt(i);

				// get application meta-data for this column
				OZDataSet cDataSet = current.getDataSet();
				JoinDefinition join = current.getShape();

				// skip fields that are not exported
				if (current.isSkipped()) {
					continue;
				}

				// apply range to each
				current.applyRange(start, finish);

				// for each record, if it has children recursively solve the
				// same way starting at root
				if (current.hasChildren()) {
					SortableDataSet rec = current.getRecord();
					int gCount = rec.getRowCountOf(0);
					for (int j = 0; j < gCount; j++) {
						// Rows that cannot be advanced to are skipped, and the loop still counts
						// up to gCount.
						if (!rec.nextRow(0)) {
							continue;
						}
						writeRowLabeled(rec, cDataSet, join);
						writeRow(rec);
						writeChildren(current, current.getName());
					}
				} else {// write all rows only, with labeled format.
					SortableDataSet rec = current.getRecord();
					if (rec.nextRow(0)) {
						writeTree(rec, cDataSet, join);
					}
				}	
			}
		}
		depth--;
	}

	void writeRow(SortableDataSet rec) throws IOException {
		line = new StringBuffer();

		boolean firstField = true;
		int fCount = rec.getTotalRows();
		// Each nesting level adds one leading separator, so child lines are shifted right by their
		// depth.
		if (indented) {
			for (int i = 0; i < depth; i++) {
				line.append(separator);
			}
		}

		// for each field
		for (int j = 0; j < fCount; j++) {

			// Hidden fields produce no value and no separator, so column positions move left past
			// them.
			if (rec.isFieldHidden(j)) {
				continue;
			}

			// set delimeter
			if (!firstField) {
				line.append(separator);
			}

			// obtain text
			String msg = "";
			try {
				msg = rec.getString(0, j);
				// Null or empty text, and any failure to read the cell, are written as an empty
				// field.
				if (OZ.isNullOrEmptyText(msg)) {
					msg = "";
				}
			} catch (Throwable e1) {
				msg = "";
			}

			boolean surround = false;

			// if comma separated
			if (csv) {

				// escape delimeter
				if (msg.indexOf(separator) != -1) {
					surround = true;
				}

				// escape quotes
				if (msg.indexOf('\"') != -1) {
					msg = msg.replace("\"", "\"\"");
					surround = true;
				}

				// escape carriage return
				if (msg.indexOf('\n') != -1) {
					// Carriage returns are removed only when a line feed is present. A lone '\r'
					// stays as it is and does not cause quoting.
					msg = msg.replace("\r", "");
					surround = true;
				}

				// surround field
				if (surround) {
					msg = "\"" + msg + "\"";
				}
			} else {
				// Flat files have no quoting, so line breaks are removed to keep one record per
				// line.
				msg = msg.replace("\r", "").replace("\n", "");
			}

			line.append(msg);

			firstField = false;
		}

		// Lines always end with CRLF, whatever the platform.
		line.append('\r');
		line.append('\n');

		// check for splitting
		if (rowsPerFile != 0) {
			if (rowsInFile > rowsPerFile) {
				if (writer != null) {
					writer.close();
					writer = null;
				}
				output = null;
				rowsInFile = 1;

				// Later files are named baseName_1.csv, baseName_2.csv and so on. Only these later
				// files are added to fileList.
				String newFileName = directory + baseName + "_"	+ OZ.toStringOf(fileIndex++) + ".csv";
				
				VirtualFileOutputStream newOutput = new VirtualFileOutputStream(newFileName, this.source.getOwner().viewer.getExportStreams());
				
				// Define BOM as a format of Unicode file
				if (settings.getEncoding().equals("unicode")) {
					writer = new OutputStreamWriter(new BufferedOutputStream(newOutput), "UnicodeLittle");
				} else {
					writer = new OutputStreamWriter(new BufferedOutputStream(newOutput));
				}
				
				fileList.append(newFileName);
			}
			rowsInFile++;
		}

		if (settings.getEncoding() == "unicode") {
			String msg = line.toString();
			writer.write(msg);
		} else {
			String msg = line.toString();
			writer.write(msg);
		}

		// This is only set by data rows. Label lines do not mark the export as written.
		written = true;
	}

	void writeRowLabeled(SortableDataSet rec, OZDataSet ds, JoinDefinition join)
			throws IOException {

		line = new StringBuffer();

		boolean firstField = true;
		int fCount = rec.getTotalRows();
		if (indented) {
			for (int i = 0; i < depth; i++) {
				line.append(separator);
			}
		}

		for (int j = 0; j < fCount; j++) {

			if (rec.isFieldHidden(j)) {
				continue;
			}

			if (!firstField) {
				line.append(separator);
			}

			String msg = null;
			msg = rec.getFieldName(j);

			if (OZ.isNullOrEmptyText(msg)) {
				msg = "";
			}

			// if ignoring empty field labels
			if (settings.isIgnoreEmpty()) {
				String original = msg;
				if (ds != null) {
					// first lookup the field
					StringRef ref = new StringRef(null);
					// A direct lookup is tried first. The field list is scanned by exact name only
					// when that lookup returns nothing.
					ds.getField(msg, ref);
					if (((OZField) ref.value) == null) {

						// fall back on iteration
						ObjectList fL = ds.getFieldList();
						int flcount = fL.size();
						for (int k = 0; k < flcount; k++) {
							ref.value = ((OZField) fL.get(k));
							if (((OZField) ref.value).getName().equals(msg)) {
								// found => exit
								msg = ((OZField) ref.value)
										.getAttr("DESCRIPTION");
								if (OZ.isNullOrEmptyText(msg)) {
									msg = original;
								}
								break;
							}
						}
					} else {
						msg = ((OZField) ref.value)
								.getAttr("DESCRIPTION");
						if (OZ.isNullOrEmptyText(msg)) {
							msg = original;
						}
					}
				} else if (join != null){
					ObjectList dFs = join.joinConditions;
					int dCount = dFs.size();
					for (int k = 0; k < dCount; k++) {
						FieldBinding body = (FieldBinding) dFs.get(k);
						if (body.getFieldName().equals(msg)) {
							msg = body.getDescription();
							if (OZ.isNullOrEmptyText(msg)) {
								msg = original;
							}
							break;
						}
					}
				}
			}

			boolean surround = false;
			if (csv) {
				if (msg.indexOf(separator) != -1) {
					surround = true;
				}
				if (msg.indexOf('\"') != -1) {
					msg = msg.replace("\"", "\"\"");
					surround = true;
				}

				if (msg.indexOf('\n') != -1) {
					msg = msg.replace("\r", "");
					surround = true;
				}
				if (surround) {
					msg = "\"" + msg + "\"";
				}

			} else {
				msg = msg.replace("\r", "").replace("\n", "");
			}

			line.append(msg);

			firstField = false;

		}
		line.append('\r');
		line.append('\n');

		if (rowsPerFile != 0) {
			if (rowsInFile > rowsPerFile) {
				writer.close();
				output = null;

				rowsInFile = 1;

				String newFileName = directory + baseName + "_"
						+ OZ.toStringOf(fileIndex++) + ".csv";

				VirtualFileOutputStream newOutput = new VirtualFileOutputStream(newFileName, this.source.getOwner().viewer.getExportStreams());
				// Define BOM as a format of Unicode file
				if (settings.getEncoding().equals("unicode")) {
					writer = new OutputStreamWriter(new BufferedOutputStream(newOutput), "UnicodeLittle");
				} else {
					writer = new OutputStreamWriter(new BufferedOutputStream(newOutput));
				}
				
				fileList.append(newFileName);
			}

			rowsInFile++;
		}

		if (settings.getEncoding() == "unicode") {
			String msg = line.toString();
			writer.write(msg);
		} else {
			String msg = line.toString();
			writer.write(msg);
		}

	}

	void writeTree(SortableDataSet rec, OZDataSet ds, JoinDefinition jm)
			throws IOException {
		// write the labels, then each row of the record
		writeRowLabeled(rec, ds, jm);

		// Writes one data line per row in the record's row count, moving the cursor on after each
		// line.
		int fCount = rec.getRowCountOf(0);
		for (int i = 0; i < fCount; i++) {
			writeRow(rec);
			rec.nextRow(0);
		}
	}

	void clearState() {
		int cellCount = allRows.length();
		for (int i = 0; i < cellCount; i++) {
			ExportField fields = (ExportField) allRows.itemAt(i);

			if (fields != null) {
				fields = null;
			}
		}
		// Column groups are removed before the map is cleared, and both allRows and rootRows are
		// emptied. This lets the next service start from an empty state.
		for (int i = 0; i < columns.count(); i++) {
			if (!((String) columns.elementAt(i)).equals("OZParam")) {

				ObjectList lol = (ObjectList) fieldGroups.get(columns.elementAt(i));
				lol = null;
				fieldGroups.remove(columns.elementAt(i));
			}

		}

		fieldGroups.clear();

		allRows.clear();
		rootRows.clear();
	}

	/**
	 * Returns the written.
	 */
	public boolean isWritten() {
		return written;
	}

	/**
	 * @see app.core.Disposable#dispose()
	 */
	public void dispose() {
		try {
			// The output is discarded only when at least one data row was written, and this
			// happens before the writer is closed.
			if (output != null && isWritten()) {
				output.discard();
				output = null;
			}

			if (writer != null) {
				writer.close();
				writer = null;
			}
			writer = null;
			output = null;

			fileList = null;
			settings = null;
			line = null;
			source = null;
			rootRows = null;
			allRows = null;
			columns = null;
			fieldGroups = null;
		} catch (Exception e) {

		}
	}
}
