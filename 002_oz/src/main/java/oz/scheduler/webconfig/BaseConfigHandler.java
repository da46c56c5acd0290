/*
 * Supplies the web-console configuration handlers with shared request and JSON key constants and
 * with helpers for their common work. The path helpers derive group names, parent names and IDs
 * from a File or FileWapper path, relative to a root name. Where a helper has no usable parent or
 * an empty root name, it falls back to a simpler overload. putJsonObject turns string settings
 * into typed JSON values, and getErrorCode maps a caught exception to a numeric code for the
 * response.
 */
package oz.scheduler.webconfig;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import oz.scheduler.ServerInfo;
import oz.scheduler.file.FileWapper;
import oz.util.StringUtil;
import oz.util.json.JSONObject;
import oz.util.path.PathNormalizer;
import oz.webconsole.exception.WebConsoleException;

/**
 * <pre>
 * PurposeL : Web Configuration 용 base class
 * </pre>
 */
public abstract class BaseConfigHandler
{
  protected static final String POST_COLON = " post : ";
  protected static final String GET_COLON = " get : ";

  protected static final String Q = "q";
  protected static final String BLANK = "";
  /**
   * Matches strings made only of digits, and also the empty string, so callers check length before
   * treating a match as a number.
   */
  protected static final String regExp = "^[0-9]*$";
  protected static final String KEY_TRUE = "true";
  protected static final String KEY_FALSE = "false";
  protected static final String get = "get", SET = "set";
  protected static final String MESSAGE = "message", STATUS = "status", RESULT = "result";
  protected static final String POST = "POST", GET = "GET", PUT = "PUT", DELETE = "DELETE", OPTIONS = "OPTIONS", PATCH = "PATCH";

  protected static final String DOT = ".", SLASH = "/";
  protected static final String SERVERURL = "serverURL";
  protected static final String TASK_GROUPNAME = "taskGroupName";
  protected static final String NEW_TASK_GROUPNAME = "newTaskGroupName";
  protected static final String TASKID = "taskID";
  protected static final String TASKIDS = "taskIDs";

  protected static final String GROUP_NAME = "groupName";
  public static String PARAMETER = "parameter";

  public static String NAME = "name", VALUE = "value", BASEDAY = "baseday", TYPE = "type", START = "start", END = "end";
  protected static String ID = "id", PARENT_ID = "pid", PID_2 = "pID";
  protected static String ITEM = "item";
  protected static String ODLKEY = "oldKey";
  protected static String HOLIDAY = "holiday", CHECK = "check";

  /**
   * webConsole용 ServerInfo - daemon은 실행안시키는
   * 
   * @param serverURL
   */
  protected ServerInfo getServerInfo(String serverURL)
  {
    // Builds a new ServerInfo on each call with an empty directory name and the daemon flag off,
    // so only the URL identifies the server.
    ServerInfo serverInfo = new ServerInfo();
    serverInfo.setDirName("");
    serverInfo.setIsDaemon(false);
    serverInfo.setURL(serverURL);
    return serverInfo;
  }

  /**
   * Group file의 부모 그룹명을 구함.
   */
  protected final String getParentName(File groupFile, String rootName)
  {
    String path = groupFile.getPath();

    if (path == null)
    {
      return SLASH;
    }
    path = PathNormalizer.normalize(path);
    // If rootName does not occur in the normalized path, the parent is the root "/".
    if (path.indexOf(rootName) < 0)
    {
      return SLASH;
    }
    // Keeps what follows the last occurrence of rootName. For example, "/data/groups/a/b" with
    // root "groups" leaves "/a/b" before normalizing.
    path = path.substring(path.lastIndexOf(rootName) + rootName.length());
    if (path == null || BLANK.equals(path))
    {
      path = SLASH;
    }
    else
    {
      path = PathNormalizer.normalize(path);
    }
    // A remainder equal to the root name itself is also reported as "/".
    if (path.equalsIgnoreCase(rootName))
      path = SLASH;
    return path;
  }

  /**
   * File의 부모 그룹명을 구함.
   */
  protected final String getParentName(FileWapper file, String rootName)
  {
    // rootName must not be null. An empty root delegates to the single-argument overload, which
    // works on the raw path.
    if (rootName.equalsIgnoreCase(BLANK))
    {
      return getParentName(file);
    }

    String path = file.getPath();

    if (path == null)
    {
      return SLASH;
    }
    path = PathNormalizer.normalize(path);
    if (path.indexOf(rootName) < 0)
    {
      return SLASH;
    }
    path = path.substring(path.lastIndexOf(rootName) + rootName.length());
    if (path == null || BLANK.equals(path))
    {
      path = SLASH;
    }
    else
    {
      path = PathNormalizer.normalize(path);
    }
    if (path.equalsIgnoreCase(rootName))
      path = SLASH;
    return path;
  }

  /**
   * 파일의 부모 그룹명을 구함
   */
  protected final String getParentName(FileWapper file)
  {
    String path = file.getPath();
    // Trims one trailing slash and ensures a leading one. For example, "a/b/" becomes "/a/b", and
    // an empty path goes "/" then "" then back to "/".
    if (path == null || BLANK.equals(path))
      path = SLASH;
    if (path.endsWith(SLASH))
      path = path.substring(0, path.length() - 1);
    if (!path.startsWith(SLASH))
      path = SLASH + path;
    return path;
  }

  /**
   * 실제 그룹명을 구함
   */
  protected final String getName(FileWapper file, String rootName)
  {
    String parents = file.getParent();

    // With no parent the name comes from getName(file) alone, which yields "/" for an empty name.
    if (StringUtil.isEmpty(parents))
    {
      return getName(file);
    }

    parents = PathNormalizer.normalize(parents);
    String tmp = PathNormalizer.normalize(file.getAbsolutePath());
    // When the absolute path is no longer than the parent plus a separator, there is no child
    // segment, so the result is "/".
    if (parents.length() + 1 >= tmp.length())
      return SLASH;
    // Takes the part after the parent and its separator. For example, parent "/data/g" and
    // absolute path "/data/g/team" give "team".
    String path = tmp.substring(parents.length() + 1);
    if (path == null || BLANK.equals(path))
    {
      path = SLASH;
    }
    else
    {
      path = PathNormalizer.normalize(path);
    }
    if (path.equalsIgnoreCase(rootName))
      path = SLASH;
    return path;
  }

  /**
   * 실제 그룹 명을 구함
   */
  protected final String getName(File file, String rootName)
  {
    String parents = file.getParent();
    if (parents == null)
    {
      return SLASH;
    }
    parents = PathNormalizer.normalize(parents);
    String tmp = PathNormalizer.normalize(file.getAbsolutePath());
    if (parents.length() + 1 >= tmp.length())
      return SLASH;
    String path = tmp.substring(parents.length() + 1);
    if (path == null || BLANK.equals(path))
    {
      path = SLASH;
    }
    else
    {
      path = PathNormalizer.normalize(path);
    }
    if (path.equalsIgnoreCase(rootName))
      path = SLASH;
    return path;
  }

  /**
   * 실제 그룹 명 구함
   */
  protected final String getName(FileWapper file)
  {
    String name = file.getName();
    // An empty or null name becomes "/"; anything else is normalized.
    if (name == null || BLANK.equals(name))
      name = SLASH;
    else
      name = PathNormalizer.normalize(name);
    return name;
  }

  /**
   * 실제 아이디 명 구함
   */
  protected final String getID(File file, String rootName)
  {
    String path = file.getAbsolutePath();
    path = PathNormalizer.normalize(path);
    // Strips everything up to and including the last occurrence of rootName. For example,
    // "/repo/root/x/y" with root "root" gives "/x/y".
    path = path.substring(path.lastIndexOf(rootName) + rootName.length());
    if (path == null || BLANK.equals(path))
    {
      path = SLASH;
    }
    else
    {
      path = PathNormalizer.normalize(path);
    }
    if (path.equalsIgnoreCase(rootName))
      path = SLASH;
    return path;
  }

  /**
   * 실제 아이디명 구함
   */
  protected final String getID(FileWapper file, String rootName)
  {
    // rootName이 비어 있으면 절대경로 기준으로 구함
    if (rootName.equalsIgnoreCase(""))
    {
      return getID(file);
    }

    String path = file.getAbsolutePath();
    path = PathNormalizer.normalize(path);
    path = path.substring(path.lastIndexOf(rootName) + rootName.length());
    if (path == null || BLANK.equals(path))
    {
      path = SLASH;
    }
    else
    {
      path = PathNormalizer.normalize(path);
    }
    if (path.equalsIgnoreCase(rootName))
      path = SLASH;
    return path;
  }

  /**
   * 아이디 명 구함 (null이면 빈 문자열 반환)
   */
  protected final String getID(FileWapper file)
  {
    String path = file.getAbsolutePath();
    // A null or empty absolute path yields an empty string rather than "/".
    if (path == null || BLANK.equals(path))
      path = BLANK;
    if (path.endsWith(SLASH))
      path = SLASH + path.substring(0, path.length() - 1);
    return path;
  }

  /**
   * raw value들의 key array
   */
  public static Hashtable rawValueKeys = new Hashtable();

  /**
   * json object stuffing
   * 
   * @param jso
   * @param key
   * @param value
   */
  protected void putJsonObject(JSONObject jso, String key, String value)
  {
    // value must not be null, since every branch after this one calls methods on it.
    if (rawValueKeys.containsKey(key))
    {// 반드시 스트링 일경우 덮어씌우기로 사용.
      jso.put(key, value);
    }
    else if (value.equalsIgnoreCase(KEY_TRUE) || value.equalsIgnoreCase(KEY_FALSE))
    {
      jso.put(key, value.equalsIgnoreCase(KEY_TRUE));
    }
    else if (value.equalsIgnoreCase(CHECK))
    {
      // A value of "check" in any case is stored as boolean true.
      jso.put(key, value.equalsIgnoreCase(CHECK));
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

  /**
   * 에러코드 반환함.
   * 
   * @param errorKeyTable : error key-code table (String -> Int)
   * @param e : exception
   * @param commonCode : default error code
   */
  protected final int getErrorCode(JSONObject errorKeyTable, Exception e, int commonCode)
  {
    int returnValue = commonCode;
    String errorMsg = e.getMessage();
    Iterator<String> keys;

    // 메시지에 포함된 키로 에러코드를 찾음
    if (!(e instanceof WebConsoleException))
    {
      keys = errorKeyTable.keySet().iterator();

      for (String key; keys.hasNext();)
      {
        key = keys.next();

        if (errorMsg != null && errorMsg.indexOf(key) > -1)
        {
          returnValue = errorKeyTable.optInt(key);
          break;
        }
      }
    }
    else
    {
      WebConsoleException ex = (WebConsoleException) e;
      returnValue = ex.getCode(); // 사용자 정의 에러코드 사용
    }

    return returnValue;

  }

}
