/*
 * Exception that records the XML tag and source line involved, and appends both to the text
 * returned by toString.
 */
package oz;

public class XMLException extends OZException
{
  protected String tag;
  protected String line;

  //-------------------------------------------------------------
  // Constructors
  //-------------------------------------------------------------
  public XMLException(String msg, String tag, String line, Throwable e)
  {
	super(msg, e);
	this.tag = tag;        
	this.line = line;
  }

  public XMLException(String tag, String line, Throwable e)
  {
	super(e);
	this.tag = tag;        
	this.line = line;
  }

  /**
   * Leaves line null; setLine can fill it in later.
   */
  public XMLException(String tag, Throwable e)
  {
	super(e);
	this.tag = tag;     
  }

	//-------------------------------------------------------------
	// setter
	//-------------------------------------------------------------
	public void setLine(String line)
	{
		this.line = line;
	}
		

	//-------------------------------------------------------------
	// to String
	//-------------------------------------------------------------
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();				
		buf.append(super.toString());
		// Null or empty fields are omitted, e.g. tag "item" adds " Tag       : item" followed by a
		// newline.
		if(tag != null && tag.length() > 0)
			buf.append(" Tag       : " + tag + "\n");
		if(line != null && line.length() > 0)
			buf.append(" Line      : " + line + "\n");
		
		return buf.toString();
	}	
		
		
}
