package oz.viewer.layout;

/**
 * Eight label texts of a report state, cleared together by ReportState.reset().
 */
public class LabelTexts
{
	/** the label text itself, returned when a location callback gives nothing */
	public String text = "";
	public String firstText = "";
	public String secondText = "";
	public String thirdText = "";
	public String fourthText = "";
	public String fifthText = "";
	public String sixthText = "";
	public String seventhText = "";
	public String eighthText = "";
}
