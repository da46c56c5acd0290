/*
 * Serves the web console's general settings page. getGeneralSettings reads the shared properties
 * through PropertiesManager into a JSON object, typing each configured key, decrypting stored SMTP
 * credentials, listing UDE alias/class pairs and joining JavaMail properties into text.
 * saveGeneralSettings does the reverse: it optionally encrypts the SMTP credentials into
 * *_encrypted keys and rebuilds a property set from the configured keys, UDE entries and JavaMail
 * lines. It then checks the cron expression and hands the result to
 * PropertiesManager.setProperties. Both methods report status, message and errorCode in the
 * returned JSON instead of throwing.
 */
package oz.scheduler.webconfig;

import com.ralreto.log4oz.OZLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oz.framework.db.Auth;
import oz.framework.log.OZLogManager;
import oz.scheduler.main.PropertiesManager;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.webconsole.exception.WebConsoleException;

/**
 * <pre>
 * PurposeL : 일반설정 조회/저장 클래스
 * </pre>
 */
public class GeneralConfigHandler extends BaseConfigHandler
{
  private static final OZLog logger = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Config");

  /**
   * Both the read and the save loop walk this list, so a key added here is both returned to the
   * console and written back.
   */
  private static final String[] configKeys = {"UseSMTP", "ErrorNotifyToSender",
    "MailFrom", "SMTPServer", "SMTPServerPort", "SMTPUserID", "SMTPUserPassword", "EnableSSL", "MailSendRetryCount",
    "MailSendRetryPeriodTime", "PrefixSubjectMessage", "SMTPConnectionTimeout", "SMTPSendTimeout", "RepositoryFileRootPath",
    "RepositoryFileDeleteTime", "SchedulingInfoFilePath", "SchedulingItemInfoFilePath", "TempRepositoryFilePath", "TempRepositoryFileDeleteDay",
    "TempRepositoryFileDeleteCronExpression", "ExternalProgramFilePath", "ViewType", "AlternativeFontsPath", "ViewerConcurrentCount", "ViewerTimeout",
    "TaskRetry", "TaskHoliday", "IdleTime.Active", "IdleTime.Classname", "IdleTime.Overtime", "LimitedViewerCount_MemoryPercentage",
    "RepositoryUniqueFileName", "TaskWaitTimeout", "TaskWaitLimit", "RepositoryStorageType",
    "AwsS3Region", "AwsS3AccessKey", "AwsS3SecretKey", "AwsS3Bucket",
    "GoogleCloudStorageBucket", "GoogleApplicationCredentials", "AccessSetting.Type", "AccessSetting.IDs"

  };

  /**
   * 일반설정 정보 가져오기
   */
  public JSONObject getGeneralSettings()
  {
    JSONObject jso = new JSONObject();
    try
    {
      // The web-console flag is switched on before the read and switched off after the try/catch,
      // so it is reset on success and after a caught failure alike.
      PropertiesManager.setUseWebConsole(true);
      SortProperties pros = PropertiesManager.getProperties();
      String value = "";

      for (String key : configKeys)
      {
        value = pros.getProperty(key, "");
        // Values are typed as in putJsonObject, without the raw-key and "check" cases.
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

      // The encrypted forms are stored under "SMTPUserID_encrypted" and
      // "SMTPUserPassword_encrypted". The plain value is element 1 of the array Auth.denc returns.
      String encUserId = pros.getProperty(userIdKey + "_" + "encrypted", "");
      String encPassword = pros.getProperty(passwordKey + "_" + "encrypted", "");
      // "Encrypted" is true only when an encrypted user ID exists. An encrypted password alone
      // overwrites the password field but leaves the flag false.
      jso.put("Encrypted", false);
      if (!StringUtil.isEmpty(encUserId))
      {
        jso.put(userIdKey, Auth.denc(encUserId)[1]);
        jso.put("Encrypted", true);
      }

      if (!StringUtil.isEmpty(encPassword))
      {
        jso.put(passwordKey, Auth.denc(encPassword)[1]);
      }
      // UDE 설정 정보 가져오기
      HashMap<String, String> udeClasses = PropertiesManager.getUDEClass();
      Iterator<String> keys = udeClasses.keySet().iterator();
      List<JSONObject> udeList = new ArrayList<JSONObject>();

      while (keys.hasNext())
      {
        JSONObject jso_json = new JSONObject();
        String keyname = keys.next();
        String classname = udeClasses.get(keyname);
        jso_json.put("AliasName", keyname);
        jso_json.put("ClassName", classname);
        udeList.add(jso_json);
      }
      jso.put("UDE", udeList);

      // JavaMail Properties 값 가져오기
      String[] propertyArray = PropertiesManager.getJavaMailProperties();
      String property = "";

      for (String key : propertyArray)
      {
        // Each JavaMail entry is followed by a newline, so ["a=1", "b=2"] becomes "a=1\nb=2\n".
        // This is the format the save side splits.
        property += key + "\n";
      }
      jso.put("JavaMailProperties", property);

      // 접근제어 설정값 가져오기
      String accessType = pros.getProperty("AccessSetting.Type", "");
      boolean isActive = false;
      // Access control counts as active for type ALL, ACCESS or LOG, in any letter case.
      if (accessType.equalsIgnoreCase("ALL") || accessType.equalsIgnoreCase("ACCESS") || accessType.equalsIgnoreCase("LOG"))
      {
        isActive = true;
      }

      jso.put("AccessSetting.Active", isActive);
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
        jso.put("errorCode", 1040301);
      }
      catch (JSONException ex2)
      {
      }
    }
    PropertiesManager.setUseWebConsole(false);
    return jso;
  }

  private static String authModule = "mail";
  private static String userIdKey = "SMTPUserID";
  private static String passwordKey = "SMTPUserPassword";

  /**
   * 일반 설정 정보 저장하기
   * 
   * @param jsonraw 저장할 설정 JSON 문자열
   */
  public JSONObject saveGeneralSettings(String jsonraw)
  {

    JSONObject jso = new JSONObject();
    try
    {
      // Encrypted 이면 SMTP 계정 정보를 암호화하여 *_encrypted 키로 저장
      JSONObject jo_settings = new JSONObject(jsonraw);
      JSONArray temp;
      // getBoolean throws when "Encrypted" is absent, which ends in the catch block with nothing
      // saved.
      boolean isEncrypted = jo_settings.getBoolean("Encrypted");
      if (isEncrypted)
      {
        String userId = jo_settings.optString(userIdKey); // 원본 userID
        String userPwd = jo_settings.optString(passwordKey); // 원본 UserPassword
        String userId_encrypted = "", userPwd_encrypted = "";

        jo_settings.remove(userIdKey);
        jo_settings.remove(passwordKey);

        userId_encrypted = Auth.enc(authModule, userIdKey, userId);
        userPwd_encrypted = Auth.enc(authModule, passwordKey, userPwd);

        // Drops the first 26 characters of the Auth.enc output, the length of
        // "mail.SMTPUserID_encrypted" plus one separator, and stores the rest.
        jo_settings.put(userIdKey + "_" + "encrypted", userId_encrypted.substring((authModule + "." + userIdKey + "_" + "encrypted").length() + 1));
        jo_settings.put(passwordKey + "_" + "encrypted",
          userPwd_encrypted.substring((authModule + "." + passwordKey + "_" + "encrypted").length() + 1));
      }

      SortProperties newProperties = new SortProperties();
      for (String key : configKeys)
      {
        // When encrypting, the two SMTP keys are swapped for their _encrypted names, so the plain
        // user ID and password are not copied into the new properties.
        if (isEncrypted)
        {
          if (key.equalsIgnoreCase(userIdKey))
          {
            key += "_" + "encrypted";
          }
          if (key.equalsIgnoreCase(passwordKey))
          {
            key += "_" + "encrypted";
          }
        }
        String value = jo_settings.optString(key, "");
        newProperties.setProperty(key, value);
      }

      // UDE 관련 설정값 몰어넣기
      temp = jo_settings.getJSONArray("UDE");
      // Each UDE entry becomes "OZ_UDE.<alias>.classname". For example, alias "x" with class "a.B"
      // gives OZ_UDE.x.classname=a.B.
      for (int i = 0; i < temp.length(); i++)
      {
        JSONObject aliasClassObject = temp.getJSONObject(i);
        String key = aliasClassObject.optString("AliasName");
        String value = aliasClassObject.optString("ClassName", "");
        newProperties.setProperty("OZ_UDE." + key + ".classname", value);
      }

      // JavaMail Property 몰어넣기
      String javaMailProperties = jo_settings.optString("JavaMailProperties", "");
      String[] propertyArray = javaMailProperties.split("\\n");
      String key = "", value = "";
      for (int i = 0; i < propertyArray.length; i++)
      {
        String theProperty = propertyArray[i];
        // Lines without "=" are skipped. The key is the text before the first "=" and the value is
        // everything after it, so "p=a=b" stores JavaMail.p as "a=b".
        if (theProperty.indexOf("=") > -1)
        {
          key = theProperty.split("=")[0];
          value = theProperty.split("=", 2)[1];
          newProperties.setProperty("JavaMail." + key, value);
        }
      }

      // cron 표현식 유효성 검사
      String cron = jo_settings.optString("TempRepositoryFileDeleteCronExpression", "");
      try
      {
        if (!StringUtil.isEmpty(cron))
        {
          // Validation is done by reflection. The result of isValid is ignored; only a thrown
          // exception marks the expression as invalid.
          Class<?> OZClass = Class.forName("oz.scheduler.quartz.OZCronExpression");
          Object OZObject = OZClass.newInstance();
          OZClass.getMethod("isValid", new Class[]{String.class}).invoke(OZObject, cron);
        }
      }
      catch (ClassNotFoundException e)
      {
        logger.warn("cron ClassLoader Exception =" + e.getLocalizedMessage());
        throw new WebConsoleException(1040306, e.getMessage());
      }
      catch (Exception e)
      {
        logger.warn("TempRepositoryFileDeleteCronExpression option value is invalid : " + cron);
        throw new WebConsoleException(1040305, "cron expression error");
      }

      // 접근제어권한 설정
      String ckbAccessControl = jo_settings.optString("AccessSetting.Active", "false");

      // Only an explicit "false", which is also the default when the field is absent, removes the
      // two access-setting keys.
      if (ckbAccessControl.equalsIgnoreCase("false"))
      {
        newProperties.remove("AccessSetting.Type");
        newProperties.remove("AccessSetting.IDs");
      }
      // 설정 값 저장
      PropertiesManager.setProperties(newProperties);
      jso.put(STATUS, 200);
      jso.put(MESSAGE, "");
      jso.put("errorCode", 0);
    }
    catch (Exception ex)
    {
      try
      {
        jso.put(STATUS, 500);
        jso.put(MESSAGE, ex.getMessage());

        JSONObject errorcodes = new JSONObject();
        errorcodes.put("Can't find Port", 1040303);
        errorcodes.put("directory", 3000003);
        errorcodes.put("IdleTime Class", 1040304);
        errorcodes.put("cron expression error", 1040305);
        errorcodes.put("quartz class not found", 1040306);

        // The two cron codes skip the error log because a warning was already written when they
        // were thrown.
        if (getErrorCode(errorcodes, ex, 1040302) != 1040306 && getErrorCode(errorcodes, ex, 1040302) != 1040305)
        {
          logger.error(ex.getMessage(), ex);
        }

        jso.put("errorCode", getErrorCode(errorcodes, ex, 1040302));
      }
      catch (JSONException e)
      {
      }
    }
    return jso;
  }
}
