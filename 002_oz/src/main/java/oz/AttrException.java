package oz;

/**
 * An unexpected failure while an object read or wrote its XML attributes: names the object and the
 * attribute (null when unknown).
 */
public class AttrException extends OZException
{
	private final String objectName;
	private final String attrName;

	public AttrException(String objectName, String attrName, Throwable cause)
	{
		super("Fail to process attribute" + (attrName == null ? "" : " '" + attrName + "'")
				+ " of '" + objectName + "': " + cause, cause);
		this.objectName = objectName;
		this.attrName = attrName;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public String getAttrName()
	{
		return attrName;
	}
}
