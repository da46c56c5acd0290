package app.client.shape;

import oz.client.data.SortableDataSet;

/** The data set a band is bound to, with the source name and row index it was bound with. */
public class BandBinding {
	public boolean enabled = true;
	public boolean active = true;
	public SortableDataSet dataSet;
	public String sourceName = "";
	public int index;

	public void bind(String name, SortableDataSet set, int index) {
		this.sourceName = name == null ? "" : name;
		this.dataSet = set;
		this.index = index;
	}
}
