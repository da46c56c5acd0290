/*
 * Reads and saves the eForm monitor log settings. getLogMonitorConfig loads the log configuration,
 * types each listed key and expands the EFORM_MONITOR.point text into REQ, EXE and END booleans.
 * It also maps LogPropertyType to 0 or 1. saveLogMonitorConfig starts from the current log
 * configuration, overlays the listed keys and the mapped LogPropertyType, and passes the result to
 * ClientManager before reloading the log configuration file. Errors are reported as status 500
 * with a code resolved through getErrorCode.
 */
package oz.scheduler.webconfig;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.scheduler.cp.ClientManager;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * eForm 모니터 로그 설정 조회/저장 클래스
 */
public class LogConfigHandler extends BaseConfigHandler
{
  private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".EFormMonitor");

  private static final String[] configKeys = {"EFORM_MONITOR.Active",
    "EFORM_MONITOR.File",
    "EFORM_MONITOR.Append",
    "EFORM_MONITOR.MaxBackupIndex",
    "EFORM_MONITOR.MaxFileSize",
    "EFORM_MONITOR.ImmediateFlush",
    "EFORM_MONITOR.point"
  };

  /**
   * EFORM_MONITOR.point 에 들어갈 수 있는 항목
   */
  private static final String[] pointTags = {"REQ",
    "EXE",
    "END",
  };

  private static String logPropertyTypeKey = "LogPropertyType";
  
  /**
   * eForm 모니터 로그 설정 조회
   */
  public JSONObject getLogMonitorConfig()
  {
    JSONObject jso = new JSONObject();
    try
    {
      SortProperties pros = PropertiesManager.getLogConfiguration(false);
      String value = "";

      for (String key : configKeys)
      {
        value = pros.getProperty(key, "");
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
        {
          jso.put(key, value.equalsIgnoreCase("true"));
        }
        else if (value.length() > 0 && value.matches(regExp))
        {
          jso.put(key, StringUtil.toInt(value, 0));
        }
        else
        {
          // Each point tag is set by substring test, so "REQ,END" gives REQ true, EXE false and
          // END true; the raw string is kept as well.
          if (key.equalsIgnoreCase("EFORM_MONITOR.point"))
          {
            for (String point : pointTags)
            {
              if (value.indexOf(point) > -1)
              {
                jso.put(point, true);
              }
              else
              {
                jso.put(point, false);
              }
            }

            jso.put(key, value);
          }
          else
          {
            jso.put(key, value);
          }
        }
      }
      
      // Only the exact, case-sensitive "LibraryFile" maps to 1; anything else, including a missing
      // value, maps to 0.
      value = pros.getProperty(logPropertyTypeKey, "");
      if (value == null || !value.equals("LibraryFile"))
      {
        value = "0"; // OZLog
      }
      else
      {
        value = "1"; // LibraryFile
      }
      jso.put(logPropertyTypeKey, Integer.parseInt(value));
      
      jso.put(STATUS, 200);
      jso.put(MESSAGE, "");
      jso.put("errorCode", 0);
    }
    catch (Exception ex)
    {
      logger.error(ex.getMessage(), ex);
      try
      {
        jso.put(STATUS, 500);
        jso.put(MESSAGE, ex.getMessage());
        // An exception whose message contains "file not found" yields 1041515, and one containing
        // "IOException occured" yields 3000001; otherwise the code is 1041511.
        JSONObject errorcodes = new JSONObject();
        errorcodes.put("file not found", 1041515);
        errorcodes.put("IOException occured", 3000001);

        jso.put("errorCode", getErrorCode(errorcodes, ex, 1041511));
      }
      catch (JSONException ex2)
      {
      }
    }
    return jso;
  }

  /**
   * eForm 모니터 로그 설정 저장
   * 
   * @param jsonraw 저장할 설정 JSON 문자열
   */
  public JSONObject saveLogMonitorConfig(String jsonraw)
  {
    JSONObject jso = new JSONObject();
    String logPropertyType = "0";
    try
    {
      JSONObject jokeys = new JSONObject(jsonraw);
      // Starting from the loaded configuration keeps keys outside configKeys. Listed keys missing
      // from the request are written as "".
      SortProperties pros = PropertiesManager.getLogConfiguration(false);
      for (String key : configKeys)
      {
        String value = jokeys.optString(key, "");
        pros.setProperty(key, value);
      }
      
      logPropertyType = jokeys.optString(logPropertyTypeKey, "0");
      // The console value "1" is stored as "LibraryFile" and anything else as "OZ", matching the
      // 0/1 mapping used when reading.
      if (logPropertyType == null || !logPropertyType.equals("1"))
      {
        pros.put(logPropertyTypeKey, "OZ");
      }
      else
      {
        pros.put(logPropertyTypeKey, "LibraryFile");
      }
      
      ClientManager.getInstance().setLogConfigurationEx(pros);
      // Called after the new configuration has been handed to ClientManager.
      PropertiesManager.loadLogConfigurationFile();

      jso.put(STATUS, 200);
      jso.put(MESSAGE, "");
      jso.put("errorCode", 0);
    }
    catch (Exception ex)
    {
      logger.error(ex.getMessage(), ex);
      try
      {
        jso.put(STATUS, 500);
        jso.put(MESSAGE, ex.getMessage());

        JSONObject errorcodes = new JSONObject();
        errorcodes.put("file not found", 1041515);
        errorcodes.put("IOException occured", 3000001);

        jso.put("errorCode", getErrorCode(errorcodes, ex, 1041512));
      }
      catch (JSONException ex2)
      {
      }
    }
    return jso;
  }
}
