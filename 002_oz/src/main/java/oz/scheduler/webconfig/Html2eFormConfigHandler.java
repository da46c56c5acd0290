/*
 * Reads and saves the html2eform integration settings for the web console. getHtml2eFormConfig
 * loads the html2eform properties, types the listed keys and returns ContextCode as a raw string.
 * It also returns the selectable field types and one row per ColumnDefinition as "Form.Parameter".
 * saveHtml2eFormConfig writes the listed keys and numbers each parameter row into
 * OZFormParam.Args<n> properties, then passes them to PropertiesManager. Failures come back as
 * status 500 with a fixed error code per method.
 */
package oz.scheduler.webconfig;

import com.ralreto.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.scheduler.html2eForm.ColumnDefinition;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * <pre>
 * PurposeL : 연계모듈 html2eform 설정 조회/저장 클래스
 * </pre>
 */
public class Html2eFormConfigHandler extends BaseConfigHandler
{
  private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Html2eForm");

  /**
   * Both the read and the save loop use this list, so keys added here round-trip between console
   * and properties.
   */
  private static final String[] configKeys = {"RepositoryFileRootPath",
    "ExecutePath",
    "ArgumentJSONFilePath",
    "DeleteFileTime",
    "ConcurrentCount",
    "LibraryType",
    "OZRJSFilePath",
    "ConverterJSFilePath",
    "MinIdle",
    "MaxIdle",
    "MinEvictableIdleDuration",
    "LibraryTypeCode",
    "ContextCode",
    "WriteRatio"
  };

  /**
   * html2eform 설정 조회
   */
  public JSONObject getHtml2eFormConfig()
  {
    JSONObject jso = new JSONObject();
    try
    {
      SortProperties pros = PropertiesManager.getHtml2OZPropertiesWebconsole();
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
          jso.put(key, value);
        }
      }

      // Overwrites the typed value from the loop so ContextCode always reaches the console as a
      // string, "1" when unset.
      String thisKey = "ContextCode";
      value = pros.getProperty(thisKey, "1");
      jso.put(thisKey, value);

      JSONArray jsonArr = new JSONArray();
      ColumnDefinition[] defs = PropertiesManager.getOZFormParams();
      JSONArray fieldTypeArray = getFieldTypes();
      jso.put("fieldTypes", fieldTypeArray);
      for (ColumnDefinition def : defs)
      {
        JSONObject ped = new JSONObject();
        ped.put("Name", def.getName());
        ped.put("Type", def.getTypeName());
        ped.put("Value", def.getComment());
        // Every parameter row carries the full field-type list as its selectable options.
        ped.put("comboid", fieldTypeArray);
        jsonArr.put(ped);
      }
      jso.put("Form.Parameter", jsonArr);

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
        jso.put("errorCode", 1041911);
      }
      catch (JSONException ex2)
      {
      }
    }
    return jso;
  }

  /**
   * getFieldTypes
   * 
   * @return 선택 가능한 필드 타입 목록 (name/value)
   */
  public JSONArray getFieldTypes()
  {
    // Each type is offered with identical name and value, so the saved Type equals the shown
    // label.
    String[] fieldTypes = {"Tinyint",
      "Smallint",
      "Bigint",
      "Integer",
      "Real",
      "Float",
      "Double",
      "Bit",
      "Numeric",
      "Decimal",
      "Char",
      "Varchar",
      "Date",
      "Time",
      "Timestamp"
    };

    JSONArray jso = new JSONArray();
    JSONObject jo = null;
    for (String cs : fieldTypes)
    {
      jo = new JSONObject();
      jo.put("name", cs);
      jo.put("value", cs);
      jso.put(jo);
    }
    return jso;
  }

  public JSONObject saveHtml2eFormConfig(String jsonraw)
  {
    JSONObject jso = new JSONObject();
    try
    {
      JSONObject jokeys = new JSONObject(jsonraw);
      SortProperties pros = new SortProperties();
      for (String key : configKeys)
      {
        String value = jokeys.optString(key, "");
        pros.setProperty(key, value);
      }

      JSONArray params = jokeys.getJSONArray("Form.Parameter");
      ColumnDefinition def[] = new ColumnDefinition[params.length()];

      // Row i is written as OZFormParam.Args(i+1), so the first row is Args1. getString throws on
      // a missing Name, Type or Value, and then nothing is saved.
      for (int i = 0; i < params.length(); i++)
      {
        JSONObject param = params.getJSONObject(i);
        pros.setProperty("OZFormParam.Args" + (i + 1) + ".Name", param.getString("Name"));
        pros.setProperty("OZFormParam.Args" + (i + 1) + ".Type", param.getString("Type"));
        pros.setProperty("OZFormParam.Args" + (i + 1) + ".Value", param.getString("Value"));
      }

      PropertiesManager.setHtml2eFormProperties(pros);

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
        jso.put("errorCode", 1041912);
      }
      catch (JSONException ex2)
      {
      }
    }
    return jso;
  }
}
