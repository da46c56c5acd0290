/*
 * Records what an incoming viewer request asks for: applyCommand turns a command name into a fixed
 * action code or, for the scheduler and print commands, into flags on the shared SessionState,
 * while the other fields hold the request's target, position, output name and format.
 * DocumentSettings.getExportMode falls back to getAction when its own export mode is 0. Once
 * schedulerMode is set, the getFolder overrides in FileSettings and PageSettings return the export
 * directory and DocumentSettings.isUseBfo returns false.
 */
package oz.viewer.settings2;

import app.core.OZ;
import app.core.SessionState;

/**
 * Stores data from incoming requests
 */
public class Html5SvgViewerSettings extends SettingsBase {

   private int action = 0;
   private String target = "";
   private int positionX = -100;
   private int positionY = -100;
   private String outputName = "";
   private String format = "svg";
   private boolean autoPrint = false;
   private boolean exportAll = false;

   /**
    * Constructor.
    * @param owner the viewer context
    */
   public Html5SvgViewerSettings(ViewerContext owner) {
      super(owner);
   }

   /**
    * Names are compared case-insensitively, and an unrecognized name changes nothing. The three
    * SessionState branches leave action as it was, so a scheduler print request keeps whatever
    * action an earlier command set.
    */
   public void applyCommand(String command) {
      if (OZ.compareIgnoreCase(command, "newframe") == 0)
         action = 1048592;
      else if (OZ.compareIgnoreCase(command, "getpage") == 0)
         action = 2101264;
      else if (OZ.compareIgnoreCase(command, "requestexport") == 0)
         action = 4202512;
      else if (OZ.compareIgnoreCase(command, "requestprint") == 0)
         action = 4202528;
      else if (OZ.compareIgnoreCase(command, "requestschedulerprint") == 0) {
         SessionState g = SessionState.current();
         // schedulerMode stays true on the current SessionState once set here, since nothing in
         // this class clears it.
         g.schedulerMode  = true;
         g.printRequested = true;
      }
      else if (OZ.compareIgnoreCase(command, "pdf_print") == 0) {
         SessionState g = SessionState.current();
         g.printRequested = true;
      }
      else if (OZ.compareIgnoreCase(command, "requestschedulerexport") == 0) {
         SessionState g = SessionState.current();
         g.exportRequested = true;
         g.schedulerMode  = true;
      }
   }

   public void setAction(int action) {
      this.action = action;
   }

   public int getAction() {
      return action;
   }

   public void setTarget(String target) {
      this.target = target;
   }

   public String getTarget() {
      return target;
   }

   public void setPositionX(int val) {
      positionX = val;
   }

   public int getPositionX() {
      return positionX;
   }

   public void setPositionY(int val) {
      positionY = val;
   }

   public int getPositionY() {
      return positionY;
   }

   public void setOutputName(String name) {
      outputName = name;
   }

   public String getOutputName() {
      return outputName;
   }

   public void setFormat(String name) {
      this.format = name;
   }

   public String getFormat() {
      return format;
   }

   public void setAutoPrint(boolean autoPrint) {
      this.autoPrint = autoPrint;
   }

   public boolean isAutoPrint() {
      return autoPrint;
   }

   public void setExportAll(boolean exportAll) {
      this.exportAll = exportAll;
   }

   public boolean isExportAll() {
      return exportAll;
   }

   /**
    * Copies all settings to another Html5SvgViewerSettings object.
    * @param other the Html5SvgViewerSettings object to copy the settings to
    */
   public void copyTo(Html5SvgViewerSettings other) {
      // Goes through the setters, which store their values unchanged, so other ends up with the
      // same eight values.
      other.setAction(action);
      other.setTarget(target);
      other.setPositionX(positionX);
      other.setPositionY(positionY);
      other.setOutputName(outputName);
      other.setFormat(format);
      other.setAutoPrint(autoPrint);
      other.setExportAll(exportAll);
   }
}
