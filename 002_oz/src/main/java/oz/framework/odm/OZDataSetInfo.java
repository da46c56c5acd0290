package oz.framework.odm;

import oz.util.OZAttributeList;

/** A data set of a report's data module: its name, service type, use and export flags, fields to load and row limit. */
public class OZDataSetInfo {

	private String dataSetName;
	private String dataSetServiceType;
	private boolean use;
	private boolean exportable;
	private OZAttributeList dataSetFields;
	private int maxRowCount;

	public OZDataSetInfo(String dataSetName, String dataSetServiceType, boolean use, boolean exportable,
			OZAttributeList dataSetFields, int maxRowCount) {
		this.dataSetName = dataSetName;
		this.dataSetServiceType = dataSetServiceType;
		this.use = use;
		this.exportable = exportable;
		this.dataSetFields = dataSetFields;
		this.maxRowCount = maxRowCount;
	}

	public String getDataSetName() { return dataSetName; }
	public String getDataSetServiceType() { return dataSetServiceType; }
	public boolean getUse() { return use; }
	public boolean getExportable() { return exportable; }
	public OZAttributeList getDataSetFields() { return dataSetFields; }
	public int getMaxRowCount() { return maxRowCount; }
}
