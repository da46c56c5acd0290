package oz.viewer.settings2;

import app.core.OZ;
import app.core.SessionState;
import oz.viewer.util.ConsoleUtil;

/**
 * Stores settings related to the file
 */
public class FileSettings extends SettingsBase {

   protected String pageName = "";
   protected String folder = "";
   protected String author = "";
   protected String subject = "";

   /**
    * Constructor.
    * @param owner the viewer context
    */
   public FileSettings(ViewerContext owner) {
      super(owner);
   }

   /**
    * Resets the file settings
    */
   public void reset() {
      folder = "";
      pageName = "";
   }

   /**
    * Assigns the given foldername to the settings
    * @param path the folder name
    */
   public void setFolder(String path) {
      // An empty path clears this folder and also the global default folder.
      if (path.length() == 0) {
         this.folder = path;
         owner.getGlobalSettings().setDefaultFolder(path);
         return;
      }
      // The path is reversed so that the separator check looks at the original last character. A
      // missing trailing backslash is added, so "c:/out" becomes "c:\out\".
      path = OZ.reverse(path);
      String temp = OZ.replaceText(path,"/","\\");
      if (ConsoleUtil.findSeparator(temp) != 0)
         temp = "\\" + temp;
      this.folder = OZ.reverse(temp);
   }

   /**
    * Returns the folder name
    * @return
    */
   public String getFolder() {
      SessionState g = SessionState.current();
      // In any special run mode or in the scheduler, the export folder (html5svgviewer.exportpath)
      // is used, here with a '/' separator.
      if (g.exportMode != 0 || g.schedulerMode )
         return SessionState.current().exportDir + '/';
      if (folder.length() == 0)
         return owner.getGlobalSettings().getDefaultFolder();
      else
         return folder;
   }

   /**
    * Sets the filename
    * @param pageName
    */
   public void setPageName(String pageName) {
      // An empty name clears both the local and the global default page name.
      if (pageName.length() == 0) {
         owner.getGlobalSettings().setDefaultPageName(pageName);
         this.pageName = pageName;
         return;
      }
      int index = -1;
      String tempStr = "";
      if (pageName.lastIndexOf('.') != -1)
         index =
            ConsoleUtil.lastSeparator(pageName);
      if (index != -1) {
         tempStr = pageName.substring(0,index);
         // A separator at index 0 gives an empty folder part, and the folder is then left
         // unchanged.
         if (!OZ.isNullOrEmptyText(tempStr))
            setFolder(tempStr);
         this.pageName =
            pageName.substring(index + 1,pageName.length());
      }
      else {
         index = ConsoleUtil.lastSeparator(pageName);
         if (index != -1) {
            tempStr = pageName.substring(0,index);
            if (!OZ.isNullOrEmptyText(tempStr))
               setFolder(tempStr);
            this.pageName =
                     pageName.substring(index + 1,pageName.length());
         }
         else
            this.pageName = pageName;
      }
   }

   /**
    * Returns the filename
    * @return
    */
   public String getPageName() {
      if (pageName.length() == 0)
         return owner.getGlobalSettings().getDefaultPageName();
      else
         return pageName;
   }

   /**
    * Returns the full path of the file
    * @return
    */
   public String getFullPath() {
      String fullPath;
      String folderPath = getFolder();
      // This uses the raw field rather than getPageName, with the same fallback to the global
      // default.
      if (pageName.length() == 0)
         fullPath = folderPath + owner.getGlobalSettings().getDefaultPageName();
      else
         fullPath = folderPath + pageName;
      return fullPath;
   }

   /**
    * Returns the author of the document
    * @return
    */
   public String getAuthor() {
      return this.author;
   }

   /**
    * Sets the author of the document
    * @param author
    */
   public void setAuthor(String author) {
      this.author = author;
   }

   /**
    * Returns the subject of the document
    * @return
    */
   public String getSubject() {
      return this.subject;
   }

   /**
    * Sets the subject of the document
    * @param subject
    */
   public void setSubject(String subject) {
      this.subject = subject;
   }
}
