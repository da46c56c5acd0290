package oz.viewer.layout;

/**
 * Holds a geometry record, a set of label texts and a flag, all cleared by
 * reset().
 */
public class ReportState
{
	public Geometry bounds;
	public LabelTexts      labels;
	public boolean              dirty;
	/** set when the location lookup found no address; scripts then get null for it */
	public boolean noAddress;

	public ReportState()
	{
		this.bounds = new Geometry();
		this.labels = new LabelTexts();
		reset();
	}

	/**
	 * Clear the flag, zero the geometry and empty all label texts.
	 */
	public void reset()
	{
		dirty              = false;
		noAddress          = false;
		bounds.x           = 0;
		bounds.y           = 0;
		bounds.left        = 0;
		bounds.bottom      = 0;
		bounds.innerLeft   = 0;
		bounds.top         = 0;
		bounds.right       = 0;
		bounds.innerTop    = 0;
		bounds.innerRight  = 0;

		labels.fourthText  = labels.secondText  = labels.thirdText  = labels.firstText  = "";
		labels.fifthText  = labels.sixthText  = labels.seventhText  = labels.eighthText  = labels.text = "";
	}
}
