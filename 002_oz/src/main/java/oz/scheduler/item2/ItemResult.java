package oz.scheduler.item2;

import java.io.Serializable;

/**
 * One entry of the item upload result log: which item ran, when, whether it succeeded, what it
 * uploaded and the error of a failure.
 */
public class ItemResult implements Serializable {
	public String itemID = "";
	public String itemName = "";
	public String itemFileName = "";
	public String completedTime = "";
	public String isSuccessful = "";
	public String paramInfo = "";
	public String schedulingType = "";
	public String exportFileList = "";
	public String errorMsg = "";

	public ItemResult() {
	}
}
