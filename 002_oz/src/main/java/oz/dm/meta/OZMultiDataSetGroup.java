/*
 * Groups data sets by name and keeps them in ascending getIndex order. add re-sorts the list after
 * each insert, so the first entry is the host and the last index marks the end of the group.
 */
package oz.dm.meta;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * MainHost and SubHost of MultiDataSet.
 * 
 */
public class OZMultiDataSetGroup {
	private String name;

	protected String getName() {
		return name;
	}

	private boolean activated = false;
	private List dataSets;

	protected boolean IsActivated() {
		return this.activated;
	}
	
	protected void setActivated(boolean activate){
		this.activated = activate;
	}

	protected OZMultiDataSetGroup(String name) {
		this.name = name;
		dataSets = new Vector();
	}

	protected void add(IMultiDataSet ds) {
		dataSets.add(ds);
		// OZMultiDataSetComparer orders by getIndex and treats objects that are not IMultiDataSet
		// as equal.
		Collections.sort(dataSets, new OZMultiDataSetComparer());
	}

	protected OZRSDataSet getHostDataSet() {
		// Returns the set with the lowest index after sorting; an empty group throws from
		// Vector.get.
		return (OZRSDataSet) dataSets.get(0);
	}

	protected boolean isLastDataSet(int index) {
		// Example: for three sets, index 2 is last because 2 + 1 == 3.
		return index + 1 == dataSets.size();
	}
	
	public List getDataSets()
	{
		return this.dataSets;
	}
}
