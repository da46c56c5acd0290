/*
 * Sixteen system field names as string constants: date and time fields, page numbering, created
 * date and time, user and creator name and ID, and location address, latitude and longitude. Each
 * value matches its identifier exactly, case included.
 */
package oz.client.shape.cmd;

public class SystemFieldNameConst {
	public static final String Date = "Date";
	public static final String Time = "Time";
	public static final String DateTime = "DateTime";
	public static final String PageNumber = "PageNumber";
	public static final String TotalPage = "TotalPage";
	public static final String PageOfTotal = "PageOfTotal";
	public static final String CreatedDate = "CreatedDate";
	public static final String CreatedTime = "CreatedTime";
	public static final String CreatedDateTime = "CreatedDateTime";
	public static final String UserName = "UserName";
	public static final String UserID = "UserID";
	public static final String CreatorName = "CreatorName";
	public static final String CreatorID = "CreatorID";
    public static final String LocationAddress = "LocationAddress";
    public static final String LocationLatitude = "LocationLatitude";
    public static final String LocationLongitude = "LocationLongitude";
}
