package oz.api;

//---------------------------------------------------------------------------
//  PROGRAM     : oz.api.OZEmbededEvent.java
//  DESCRIPTION : Event Object for OZEmbeding
//---------------------------------------------------------------------------

@SuppressWarnings("rawtypes")
//---------------------------------------------------------------------------
//  oz.api.OZEmbededEvent class
//---------------------------------------------------------------------------
public class OZEmbededEvent
{
  //--- Public ID ---
  public static final int OZEVENT_COMMAND = 0;

  //--- Private Variable ---
  private int eventType = 0;
  private String command = "";
  private Object[] params = null;

  //--- Constructor ---
  public OZEmbededEvent(int eventType, String command, Object[] params)
  {
    this.eventType = eventType;
    this.command = command;
    this.params = params;
  } //end OZEmbededEvent(int, String, Object[])


  //--- getEventType ---
  public int getEventType() { return this.eventType; }


  //--- getCommand ---
  public String getCommand() { return this.command; }


  //--- getParams ---
  public Object[] getParams() { return this.params; }


  //--- getTypeString ---
  private String getTypeString()
  {
    // Only OZEVENT_COMMAND has a name; any other event type prints as "Unkown".
    switch(eventType)
    {
      case OZEVENT_COMMAND :  return "OZ Command";
      default :               return "Unkown";
    } //end switch(eventType)
  } //end private getTypeString():String


  //--- toString ---
  @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    // Params may be null, which prints as an empty "params []" list rather than failing.
    buf.append("eventType [" + getTypeString() + "] ");
    buf.append("command [" + command + "] ");

    buf.append("params [");
    if (params != null)
    {
      for (int i=0, s=params.length ; i<s ; i++)
      {
        // Separators go between elements only, so two params print as "a, b" with no trailing
        // comma.
        if (i != 0) buf.append(", ");
        buf.append(params[i]);
      } //end for (int i=0, s=params.length ; i<s ; i++)
    } //end if (params != null)
    buf.append("]");

    return buf.toString();
  } //end public toString():String
} //end public class OZEmbededEvent
