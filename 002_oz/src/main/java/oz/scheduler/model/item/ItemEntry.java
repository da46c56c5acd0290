package oz.scheduler.model.item;

import oz.util.json.JSONObject;

/**
 * Summary of one scheduled item upload as it is listed to clients.
 */
public class ItemEntry
{
	/** The item id (the name of its item file). */
	public String taskId = "";
	public String taskName = "";
	/** The upload path, with the item and category ids when the upload has one item. */
	public String itemName = "";
	public String nextRunTime = "";
	/** The server login the item is uploaded with. */
	public String user = "";
	/** 'W' waiting, 'R' running, 'P' paused. */
	public char status = 'W';
	/** The item's properties as loaded from its file. */
	public JSONObject configMap;
}
