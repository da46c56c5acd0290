package oz.export.csv;

import oz.client.data.SortableDataSet;
import oz.cframework.cp.client.OZDataSet;
import app.client.shape.JoinDefinition;

/**
 * Holds a SortableDataSet and the relation between the SortableDataSet and its parent
 */
public class ExportField {
	/**
	 * Wraps one data set with its parent link, skip flag and description sources for export.
	 */
	private SortableDataSet record;
	private boolean masterFlag;
	private String parentName;
	private String name;
	private boolean childrenFlag = false;
	private boolean skipped;	
	OZDataSet dataSet;//store the dataset here if we write the results of a function definitions (datInfo)
	JoinDefinition shape;

  public boolean isSkipped() {
	return skipped;
  }

/**
   * Constructor
   *
   * @param data SortableDataSet
   */
public ExportField(SortableDataSet data, boolean existing, OZDataSet temp, JoinDefinition temp2) {
	record = data;
	name = record.getSourceName();
	parentName = record.getMasterName();
	// masterFlag is set here but never read by the shown code.
	masterFlag = record.hasRecords();
	skipped = existing;
	dataSet = temp;
	shape = temp2;
  }

    /**
   * Get SortableDataSet
   * 
   * @return
   */
  public SortableDataSet getRecord() {
	return record;
  }

    /**
   * Apply range
   * 
   * @param rowId1
   * @param rowId2
   */
public void applyRange(int rowId1, int rowId2) {
	record.setRow(0, rowId1, rowId2);
  }

  /**
   * Has children
   * 
   * @return
   */
  public boolean hasChildren() {
	return childrenFlag;
  }

   /**
   * Set if it has children
   * 
   * @param childrenFlag
   */
public void setHasChildren(boolean childrenFlag) {
	this.childrenFlag = childrenFlag;
  }

  /**
   * GEt the parent name.
   * 
   * @return String
   */
  public String getParentName() {
	return parentName;
  }

    /**
   * GEt the name.
   * 
   * @return String
   */
  public String getName() {
	return name;
  }

  public OZDataSet getDataSet() {
	return dataSet;
  }

  public JoinDefinition getShape() {
	return shape;
  }
}
