package oz.api;

//---------------------------------------------------------------------------
//  PROGRAM     : oz.api.OZEmbededListener.java
//  DESCRIPTION : Event Listener for OZEmbeding
//---------------------------------------------------------------------------

//---------------------------------------------------------------------------
//  oz.api.OZEmbededListener interface
//---------------------------------------------------------------------------
public interface OZEmbededListener
{
  /**
   * Called with each embedded event; the event fields are read through their getters and may
   * include a null params array.
   */
  void action(OZEmbededEvent oze);
} //end public interface OZEmbededListener
