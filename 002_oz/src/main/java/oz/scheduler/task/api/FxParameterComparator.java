package oz.scheduler.task.api;

import java.util.Comparator;

import oz.util.json.JSONObject;

class FxParameterComparator implements Comparator {
	final TaskListApi outer;

	FxParameterComparator(TaskListApi outer) {
		this.outer = outer;
	}
	// FX parameter entries carry only NAME and VALUE, so they are ordered by NAME
	public int compareByName(JSONObject o1, JSONObject o2) {
		String name1 = o1.getString(TaskListApi.NAME);
		String name2 = o2.getString(TaskListApi.NAME);
		return name1.compareTo(name2);
	}
	/**
	 * The raw Comparator cast means only JSONObject elements may be sorted with it.
	 */
	public int compare(Object x0, Object x1) {
		return compareByName((JSONObject)x0, (JSONObject)x1);
	}
}
