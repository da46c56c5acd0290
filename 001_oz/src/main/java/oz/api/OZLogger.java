package oz.api;

import com.ralreto.log4oz.OZLog;

import org.apache.log4j.Category;

//-----------------------------------------------------------------------------
//  PROGRAM     : oz.api.OZLogger.java
//  DESCRIPTION : OZLogger Class
//-----------------------------------------------------------------------------

@SuppressWarnings("rawtypes")
//-----------------------------------------------------------------------------
// oz.api.OZLogger class
//-----------------------------------------------------------------------------
public class OZLogger
{
  //--- Private Varialbe ---
  private static Category sc_logger = null;
  private static OZLog sv_logger = null;

  //--- Public Method ---
  public static void setCategory(Object logger)
  {
    // Only one backend is kept at a time: setting one clears the other, and an argument of neither
    // type leaves both unchanged.
    if (logger instanceof OZLog)
    {
      sv_logger = (OZLog)logger;
      sc_logger = null;
    }
    else if (logger instanceof Category)
    {
      sc_logger = (Category)logger;
      sv_logger = null;
    } //end if (logger instanceof OZLog)
  } //end public static setCategory(Object):void


  public static void debug(String str)
  {
    // Category wins over OZLog; with neither set, messages go to standard output so nothing is
    // lost.
    if (sc_logger != null) sc_logger.debug(str);
    else if (sv_logger != null) sv_logger.debug(str);
    else System.out.println(str);
  } //end public static debug(String):void


  public static void info(String str)
  {
    if (sc_logger != null) sc_logger.info(str);
    else if (sv_logger != null) sv_logger.info(str);
    else System.out.println(str);
  } //end public static info(String):void


  public static void error(String str)
  {
    if (sc_logger != null) sc_logger.error(str);
    else if (sv_logger != null) sv_logger.error(str);
    else System.out.println(str);
  } //end public static error(String):void
} //end public class oz.api.OZLogger
