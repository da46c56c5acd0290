/*
 * Attribute keys under which NoSqlPoolInfo reads and writes its pool settings.
 */
package oz.framework.nosql;

public class NoSqlPropertyKeys {

  public static String URL_KEY = "url";
  public static String VENDOR_KEY = "vendor";
  public static String DB_NAME_KEY = "dbName";
  public static String PROPS_KEY = "props";
}
