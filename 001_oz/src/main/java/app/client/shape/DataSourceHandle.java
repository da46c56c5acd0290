/*
 * Declares a named data source: its sortable data set, its display texts, formula, key,
 * description and index, and a lookup that resolves a child source from three strings.
 */
package app.client.shape;

import oz.client.data.SortableDataSet;

public interface DataSourceHandle
{
	
	public abstract SortableDataSet getDataModel();
	
	public abstract String getTitle();

	public abstract String getSubtitle();
	
	public abstract String getFormula();

	public abstract String getKey();

	public abstract String getDescription();
	
	public abstract int getIndex();
	
	public abstract DataSourceHandle resolveChild(String apiRef, String resolverObj, String sformularInfo);
}
