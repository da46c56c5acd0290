/*
 * Orders JSONObject parameter entries by their PARAMETER string in natural String order;
 * TaskListApi sorts each input-parameter list with it before copying the list into a JSONArray.
 */
package oz.scheduler.task.api;

import java.util.Comparator;

import oz.util.json.JSONObject;

class ChildParameterComparator implements Comparator {
	final TaskListApi outer;

	ChildParameterComparator(TaskListApi outer) {
		this.outer = outer;
	}
	public int compareByParameter(JSONObject o1, JSONObject o2) {
		String parameter1 = o1.getString(TaskListApi.PARAMETER);
		String parameter2 = o2.getString(TaskListApi.PARAMETER);
		return parameter1.compareTo(parameter2);
	}
	public int compare(Object x0, Object x1) {
		return compareByParameter((JSONObject)x0, (JSONObject)x1);
	}
}
