package oz.export.csv;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import app.client.shape.ColumnSpec;
import app.client.shape.FieldBinding;
import app.client.shape.JoinDefinition;
import app.client.shape.ServiceDescriptor;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeState;
import app.client.shape.TextUtil;
import app.core.OZ;
import app.core.Disposable;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import common.io.vfs.VirtualFileOutputStream;
import oz.client.data.SortableDataSet;
import oz.cframework.cp.client.OZDataInfo;
import oz.cframework.cp.client.OZDataSet;
import oz.cframework.cp.client.OZField;
import oz.cframework.cp.client.OZServiceDataInfo;
import oz.viewer.settings2.HdmSettings;

/**
 * This class writes the XML output file for the export option.
 */
public class DatasetXmlWriter implements Disposable {

	private StringBuffer datasetsXml;			//xml text
	private StringBuffer infosXml;				//xml text
	private HdmSettings viewer;
	private boolean rowsWritten;	//rows written status
	private ObjectList topFields;
	private ObjectList allFields;
	private StringMap fieldGroups;
	private ShapeState shape;
	private Writer writer;	
	private ObjectList names;
	private String baseName;//file base name
	
	private String dirPath;//file path
	private ObjectList dataSources;
	private VirtualFileOutputStream outputFile;

	/**
	 * Constructor
	 * 
	 * @param parent the window.
	 * @param csvFile the file name.
	 * @param shape the shape.
	 * @param context the context. 
	 * @param dataSources all data sources for the export.
	 * @throws FileNotFoundException 
	 */
	public DatasetXmlWriter(HdmSettings parent, String csvFile, ShapeState shape, String context, ObjectList dataSources) throws FileNotFoundException {
		topFields = new ObjectList(ExportField.class);
		allFields = new ObjectList(ExportField.class);
		fieldGroups = new StringMap();
		names = new ObjectList(String.class);
		datasetsXml = new StringBuffer();
		infosXml = new StringBuffer();
		rowsWritten = false;
		this.dataSources = dataSources;
		viewer = parent;
		this.shape = shape;

		//get path
		dirPath = csvFile.substring(0, csvFile.lastIndexOf('/')+1);

		//get base name
		int dotIndex = csvFile.lastIndexOf('.');
		baseName = dotIndex > csvFile.lastIndexOf('/') ? csvFile.substring(dirPath.length(), dotIndex) : csvFile.substring(dirPath.length());
		// The constructor does all the work: it builds both XML buffers in memory and writes them
		// only after every document has been processed.
		outputFile = new VirtualFileOutputStream(csvFile, shape.getOwner().viewer.getExportStreams());
			
			//initialize the headers
			initHeaders();

			//for each shape document
			for(int i = 0; i < this.shape.children.length(); i++){
				ShapeDocument doc = (ShapeDocument)this.shape.children.get(i);

				ObjectList defs = doc.getFormDefinitions();

				//if function definitions
				for(int defIndex = 0; defIndex < defs.size(); defIndex++){
					ObjectList collected = new ObjectList(String.class);
					((ServiceDescriptor)defs.get(defIndex)).collectNames(collected);

					ServiceDescriptor descriptor = (ServiceDescriptor)defs.get(defIndex);
					registerFields(doc, ((ServiceDescriptor)defs.get(defIndex)).inputs, collected, descriptor);
					// names is shared with registerFields and cleanup, so it must be cleared after
					// each descriptor or the next pass would re-register the previous sets.
					names.clear();
				}

				//if we write from a data panel(non function definitions) 
				if(doc.controller != null){
					//check the sets and add them to the list
					ObjectList collected = new ObjectList(String.class);
					doc.controller.collectNames(collected);
					registerFields(doc, doc.controller.dataSets, collected, null);
					names.clear();
				}				
			}

			//write the closing tag of the infos
			infosXml.append("</DATASETINFOS>");
			datasetsXml.append("</DATASETS></OZDATA>");

			//write the xml files
			OutputStreamWriter writer = null;
			try{
				// The file is opened a second time here; failures while writing are reported
				// to the caller.
				writer = new OutputStreamWriter(new VirtualFileOutputStream(csvFile, shape.getOwner().viewer.getExportStreams()), "UTF-8");
				writer.write(infosXml.toString()); 
				writer.write(datasetsXml.toString());
				writer.flush();
			}catch(Exception e){
				FileNotFoundException failure = new FileNotFoundException(e.getMessage());
				failure.initCause(e);
				throw failure;
			}finally{
				if (writer!=null) try {
					writer.close();
				} catch (IOException e) {
				}
			}
	}

	/**
	 * Gets all the fields(SortableDataSet) for our shape.
	 * 
	 * @param doc the shape document.
	 * @param values the shape values.
	 * @param collected the function names.
	 * @param descriptor the function descriptor.
	 */
	void registerFields(ShapeDocument doc, StringMap values, ObjectList collected, ServiceDescriptor descriptor){
		// Builds export fields for every set in values, links each child to its parent by master
		// name, then writes the tree immediately.
		String name = "";
		SortableDataSet temp = null;
		ObjectList temp2= null;

		//get the values and put it in the names list
		for(Iterator iter = values.keySet().iterator(); iter.hasNext(); ){
			name = (String)iter.next();
			names.add(((SortableDataSet)values.get(name)).getSourceName());
		}

		boolean skip = false;
		ObjectList localFields = new ObjectList(ExportField.class);
		OZDataInfo info = null;
	
		//if function defined
		if(descriptor != null && descriptor.getType() != 2){
			try{
				info = doc.getViewer().getDataManager(doc.docKey).getOZDataInfo(descriptor.getName());
			}
			catch(Exception ex){
				info = null;
			}
			catch(Throwable ex){
			}
		}

		//for each parameter
		for(int i = 0; i < names.length(); i++){

			//skip the "OZParam"
			if(((String)names.at(i)).equals("OZParam")){
				continue;
			}
			//skip the function parameter
			for(int j = 0; j < collected.length(); j++){

				//skip the function parameter
				if((((String)collected.at(j))).compareToIgnoreCase(((String)names.at(i))) == 0){
					skip = true;
					break;
				}
				else{
					skip = false;
				}
			}

			//hold these informations
			OZDataSet set = null;
			JoinDefinition join = null;


			//if we are a function parameter
			if(descriptor != null && descriptor.getType() == 2){

				String descName = "";
				ObjectList serviceInfos = descriptor.serviceInfos;

				//for each function
				for(int a = 0; a < serviceInfos.size(); a++){
					OZServiceDataInfo ozDataSet = (OZServiceDataInfo)serviceInfos.get(a);

					for(int b = 0; b < ozDataSet.m_pSets.size(); b++){
						OZDataSet setTemp = (OZDataSet)ozDataSet.m_pSets.get(b);
						descName = setTemp.getName();

						//if function parameter and function name matches
						if(((String)names.at(i)).equals(descName)){
							set = setTemp;
							break;
						}
					}

					if(set != null) break;
				}
			}
			//if dataInfo not null but, we write from a panel not a function
			else if(info != null){
				set = info.GetSet((String)names.at(i));
			}
			else{
				//if the shape is not null we write from a panel in the shape
				if(doc.controller != null && i < doc.controller.names.length()){
					String columnName = (String)doc.controller.names.at(i);
					ColumnSpec columnSpec = (ColumnSpec)doc.controller.groups.get(columnName);

					//and it is a JoinDefinition
					if(columnSpec != null && columnSpec instanceof JoinDefinition)
						join = (JoinDefinition)columnSpec;
				}		
			}
			
			//cast the reference SortableDataSet
			temp = ((SortableDataSet)values.get(names.at(i)));

			//create our ExportField
			ExportField tempField = new ExportField(temp, skip, set, join);
			localFields.add(tempField);

			//fieldGroup is the field name
			fieldGroups.put(names.at(i), new ObjectList(ExportField.class));

			//add the field to all fields list.
			allFields.add(tempField);
		}

		//we have our all temporary fields, now we add to 
		//top fields if no parent in this pass, else group("parentName") = "parent"
		for(int i = 0; i < localFields.length(); i++){
			String parentName = ((ExportField)localFields.item(i)).getParentName();
			// A parent of another pass (such as a join's master in a data service) has no group here.
			if(parentName.equals("") || fieldGroups.get(parentName) == null){
				topFields.add(localFields.item(i));
			}
			else{
				temp2 = (ObjectList)fieldGroups.get(parentName);
				temp2.add(localFields.item(i));
			}
		}

		//check the groups to see if there are children
		for(int i = 0; i < allFields.count(); i++){
			ExportField ttemp = (ExportField)allFields.item(i);
			String groupName = ttemp.getName();
			temp2 = (ObjectList)fieldGroups.get(groupName);
			if(temp2.count() > 0){
				ttemp.setHasChildren(true);
			}
		}
		
		//finally write the dataset
		writeDatasets();
	}

	/**
	 * Writes the dataset tags.
	 */
	void writeDatasets(){
		//for each field in the topFields list
		for(int i = 0; i < topFields.count(); i++){
			ExportField temp = (ExportField)topFields.item(i);
			// Range 0,0 resets the top-level set before its rows are read.
			temp.applyRange(0, 0);
			SortableDataSet dataSet = temp.getRecord();
			OZDataSet dataInfo = temp.getDataSet();
			JoinDefinition shape = temp.getShape();

			//get first row
			if(dataSet.nextRow(0)){

				//if SortableDataSet is not skipped, we write it
				if(!temp.isSkipped()){

					if(!temp.hasChildren()){
						//if no children, we take all the records for this SortableDataSet
						writeDatasetWithRecords(dataSet, dataInfo, shape);						
					}			  
					else{
						//we have children for this field.
						int recordCount = dataSet.getRowCountOf(0);						
						String subHeader = String.format("<DATASET NAME=\"%s.%s\">", TextUtil.escapeXml(dataSet.getDataName()), TextUtil.escapeXml(dataSet.getSourceName()));
						
					
						datasetsXml.append(subHeader);

						//for each record
						for(int j = 0; j < recordCount; j++){
							//write the  tag
							writeDatasetInfo(dataSet, dataInfo, shape);
							//write the record
							writeRecord(dataSet);
							//write the child's datasets
							writeChildDatasets(temp, temp.getName());
							datasetsXml.append("</RECORD>");

							//advance to next row
							dataSet.nextRow(0);
						}

						datasetsXml.append("</DATASET>");						
					}
				}

			}
			//if we dont find a first row
			else{
				//write only the dataset tag
				writeDatasetInfo(dataSet, dataInfo, shape);
				String header = String.format("<DATASET NAME=\"%s.%s\"></DATASET>", TextUtil.escapeXml(dataSet.getDataName()), TextUtil.escapeXml(dataSet.getSourceName()));
				datasetsXml.append(header);
			}
		}

		//clear the resources
		cleanup();
	}

	/**
	 * Write the child dataset.
	 * 
	 * @param parent the parent of the SortableDataSet
	 * @param parentName the parent name
	 */
	void writeChildDatasets(ExportField parent, String parentName){

		ObjectList children = (ObjectList)fieldGroups.get(parentName);
		int childCount = children.count();

		//if there are children write their datasets
		if (childCount > 0) {

			// The parent's current row offset and start define the child's range, so this must run
			// while the parent is positioned on the record being written.
			int currentRowId = parent.getRecord().getLastRowOffset(0);
			int initialRowId = parent.getRecord().getRowStart(0);

			//for each child dataset
			for(int i = 0; i < childCount; i++){
				ExportField field = (ExportField)children.item(i);
				OZDataSet dataInfo = field.getDataSet();
				JoinDefinition shape = field.getShape();

				//if it is not skipped
				if(!field.isSkipped()){	    

					field.applyRange(currentRowId, initialRowId);

					//get the data set
					SortableDataSet temp = field.getRecord();
					//get the first row
					if(temp.nextRow(0)){

						//if it has children
						if(field.hasChildren()){
							//count the records
							int recordCount = temp.getRowCountOf(0);
							//set the <DATASET></DATASET> tag
							String subHeader = String.format("<DATASET NAME=\"%s.%s\">", TextUtil.escapeXml(temp.getDataName()), TextUtil.escapeXml(temp.getSourceName()));
							datasetsXml.append(subHeader);

							//for each record
							for(int j = 0; j < recordCount; j++){
								//write the specific tag
								writeDatasetInfo(temp, dataInfo, shape);
								//write the record
								writeRecord(temp);
								//build the children tags
								writeChildDatasets(field, field.getName());
								datasetsXml.append("</RECORD>");

								//advance to next row
								temp.nextRow(0);
							}

							datasetsXml.append("</DATASET>");					    
						}
						//no children
						else{
							//write the dataset with it records
							writeDatasetWithRecords(temp, dataInfo, shape);
						}

					} 
					else{
						//write only the tag for the dataset
						writeDatasetInfo(temp, dataInfo, shape);

						String header = String.format("<DATASET NAME=\"%s.%s\"></DATASET>", TextUtil.escapeXml(temp.getDataName()), TextUtil.escapeXml(temp.getSourceName()) );
						datasetsXml.append(header);
					}
				}
			}
		}
	}

	/**
	 * Writes the current records.
	 * 
	 * @param dataSet the dataSource for this record.
	 */
	void writeRecord(SortableDataSet dataSet){
		String value = "";
		// getTotalRows is used here as the number of columns; hidden columns produce no COL
		// element.
		int totalCells = dataSet.getTotalRows();

		if(totalCells < 1){
			// No RECORD tag is opened for zero columns, yet callers still append the closing tag.
			return;
		}

		datasetsXml.append("<RECORD>");
		for(int i = 0;i < totalCells; i++){
			if (!dataSet.isFieldHidden(i)){
				try{
					// write record value
					value = dataSet.getString(0,i);
					if(!OZ.isNullOrEmptyText(value)){
						value = TextUtil.escapeXml(value);
					}
					else 
						value = "";
					value = "<COL>"+value+"</COL>";
				}
				catch(Throwable error){
					// A failed cell is written as an empty COL unless the set reports an error, in
					// which case the previous value is appended again.
					if(!dataSet.isStrict())
						value = "<COL/>";
				}
				datasetsXml.append(value);
			}
		}

		rowsWritten = true;
	}

	/**
	 * The headers initialization.
	 */
	private void initHeaders() {
		//build the header
		infosXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><OZDATA><DATASETINFOS>");
		datasetsXml.append("<DATASETS>");
	}
	
	/**
	 * Writes the dataset tag.
	 * 
	 * @param dataSet the dataSource
	 * @param dataInfo OZDataSet
	 * @param shape contains the text description for each field in the shape.
	 */
	void writeDatasetInfo(SortableDataSet dataSet, OZDataSet dataInfo, JoinDefinition shape){

		int totalCells = dataSet.getTotalRows();
		String masterSchema= dataSet.getMasterSchema();
		String masterName = dataSet.getMasterName();
		String masterDescription = "";

		//if there are master attributes
		if(!OZ.isNullOrEmpty(masterSchema) || !OZ.isNullOrEmpty(masterName)){
			masterDescription = masterSchema+"."+masterName;
		}

		String header = String.format("<DATASETINFO NAME=\"%s.%s\" MASTERSET=\"%s\"><FIELDINFO>", TextUtil.escapeXml(dataSet.getDataName()),
				TextUtil.escapeXml(dataSet.getSourceName()), TextUtil.escapeXml(masterDescription));

		//the infosXml is our StringBuffer that contains the informations
		if ( infosXml.toString().indexOf(header) != -1 ) 
			return;
		
			infosXml.append(header);

			//for each field in the SortableDataSet
			for(int i = 0; i < totalCells; i++){
				if (!dataSet.isFieldHidden(i)){
					String fieldName = dataSet.getFieldName(i);
					if(OZ.isNullOrEmptyText(fieldName)){
						fieldName = "";
					}


					//get the descriptions/tag
					if(viewer.isIgnoreEmpty()){
						String tempName = fieldName;

						//if SortableDataSet has OZDataSet
						if(dataInfo != null){
							StringRef out = new StringRef(null); 
							dataInfo.getField(fieldName, out);

							// Falls back to a case-sensitive scan of the field list when the
							// direct lookup finds nothing.
							if(out.value == null){
								ObjectList fields = dataInfo.getFieldList();
								for(int x = 0; x < fields.size(); x++){
									out.value = (OZField)fields.get(x);
									if(((OZField)out.value).getName().equals(fieldName)){
										fieldName = ((OZField)out.value).getAttr("DESCRIPTION");

										if(OZ.isNullOrEmptyText(fieldName)){
											fieldName = tempName;
										}

										break;
									}
								}
							}
							else{
								fieldName = ((OZField)out.value).getAttr("DESCRIPTION");
								if(OZ.isNullOrEmptyText(fieldName)){
									fieldName = tempName;
								}
							}
						}
						else if(shape != null){
							//get the description in a FieldBinding
							ObjectList fields = shape.joinConditions;
							for(int x = 0; x < fields.size(); x++){
								FieldBinding temp = (FieldBinding)fields.get(x);
								if(temp.getFieldName().equals(fieldName)){
									fieldName = temp.getDescription();

									if(OZ.isNullOrEmptyText(fieldName)){
										fieldName = tempName;
									}
									break;
								}
							}
						}
					}			

					fieldName = TextUtil.escapeXml(fieldName);
				
					String test = "<FIELD NAME=\"" + fieldName + "\" />";					
					infosXml.append(test);		
				}	
			}
			//finalize
			infosXml.append("</FIELDINFO></DATASETINFO>");
	}				

	/**
	 * Iterate the records and writes them.
	 * 
	 * @param dataSet the source set for the records.
	 * @param dataInfo the OZDataSet.
	 * @param shape contains text descriptions.
	 */
	void writeDatasetWithRecords(SortableDataSet dataSet, OZDataSet dataInfo, JoinDefinition shape){
		writeDatasetInfo(dataSet, dataInfo, shape);

		int recordCount = dataSet.getRowCountOf(0);
		String header = String.format("<DATASET NAME=\"%s.%s\">", TextUtil.escapeXml(dataSet.getDataName()), TextUtil.escapeXml(dataSet.getSourceName())); 
		datasetsXml.append(header);

		//for each record in the record set
		for(int i = 0;i < recordCount; i++){
			writeRecord(dataSet);
			datasetsXml.append("</RECORD>");

			//advance to next row
			dataSet.nextRow(0);
		}

		datasetsXml.append("</DATASET>");
	}

	/**
	 * Clear component resources.
	 */
	void cleanup(){
		// Setting locals to null has no effect; only the remove and clear calls release the groups
		// and fields.
		ObjectList temp;
		for(int i = 0; i < allFields.count(); i++){
			ExportField dataSet = (ExportField)allFields.item(i);
			if(dataSet != null)
				dataSet = null;
		}

		for(int i = 0; i < names.length(); i++){
			if(((String)names.at(i)).equals("OZParam")) continue;

			temp = (ObjectList)fieldGroups.get(names.at(i));
			if(temp != null)
				temp = null;

			fieldGroups.remove(names.at(i));
		}
		fieldGroups.clear();

		allFields.clear();
		topFields.clear();
	}

	/**
	 * Checks for records.
	 */
	public boolean hasRecords(){
		return rowsWritten;
	}

	/**
	 * Dispose.
	 */
	public void dispose() {
		try{
			// The output file is discarded only when records were written; the writer field is
			// never assigned in the shown code.
			if (outputFile!=null) if (hasRecords()) {
				outputFile.discard();
				outputFile = null;
			}
			if (writer!=null) {
				writer.close();
				writer = null;
			}
		}catch(Exception e){}
	}
}
