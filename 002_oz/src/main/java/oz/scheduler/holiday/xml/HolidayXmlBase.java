/*
 * Defines the load and save contract for holiday data kept in an XML file, and a helper that
 * creates that file when it is missing. makeXml writes an empty TASK-HOLIDAY-ROOT document only
 * when the path does not exist. If writing fails, it logs a warning and turns the task holiday
 * option off through PropertiesManager instead of throwing.
 */
package oz.scheduler.holiday.xml;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.main.PropertiesManager;
import oz.util.OZMap;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

public abstract class HolidayXmlBase
{
  /**
   * Shared logger that subclasses use for parse and save messages.
   */
  protected static OZLog cat=OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION+".HolidayXmlParser");
  
  public abstract void load(OZMap taskHolidayList,OZMap groupHolidayList, String xmlPath) throws SchedulerException;
  public abstract void save(OZMap taskHolidayList,OZMap groupHolidayList, String xmlPath) throws SchedulerException;
  
  
  protected void makeXml(String xmlPath)
  {
    File file=new File(xmlPath);
    // An existing file is left untouched, even if it is empty or malformed; the later parse in
    // load reports such a file.
    if(!file.exists())
    {
      FileOutputStream fos=null;
      PrintWriter pw=null;
      try{
        fos=new FileOutputStream(xmlPath,false);
        pw=new PrintWriter(new OutputStreamWriter(fos));
        pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        pw.println("<TASK-HOLIDAY-ROOT>");
        pw.println("</TASK-HOLIDAY-ROOT>");
        pw.flush();

      }catch(Exception e)
      {
        cat.warn("TaskHoliday.xml file is not Exists. Task holiday option is false.");
        PropertiesManager.setTaskHoliday("false");
        return;
      }finally{
        StreamCloser.closeQuietly(fos);
        StreamCloser.closeQuietly(pw);
      }

    }
    
    return;
  }
}
