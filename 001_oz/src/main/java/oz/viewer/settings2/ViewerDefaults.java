package oz.viewer.settings2;

/**
 * These settings start from resetDefaults() rather than from the field values of the base
 * constructor.
 */
public class ViewerDefaults extends ParagraphSettings {

   /**
    * Constructor.
    * @param client the viewer context
    */
   public ViewerDefaults(ViewerContext client) {
      super(client);
      resetDefaults();
   }

   @Override
   public void copyTo(PageSettings other) {
      // There are no extra fields here, so the copy is exactly the one in the base class.
      super.copyTo(  other);
   }
}
