/*
 * Holds a NoSQL pool's alias, URL, vendor, database name and property string, and moves them
 * through an OZAttributeList when reading from or writing to the OZ data streams. write puts all
 * five values under fixed keys ("alias" plus the NoSqlPropertyKeys constants) and serializes the
 * list. read deserializes a list and pulls the same keys back, so both sides must use the same
 * keys.
 */
package oz.framework.nosql;

import java.io.IOException;
import java.io.Serializable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.OZAttributeList;

public class NoSqlPoolInfo implements Serializable {

  private String alias;
  private String url;
  private String vendor;
  private String dbName;
  private String props;
  
  public NoSqlPoolInfo() {
    
  }
  
  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }
  
  public String getURL() {
    return url;
  }

  public void setURL(String url) {
    this.url = url;
  }
  
  public String getVendor() {
    return vendor;
  }

  public void setVendor(String vendor) {
    this.vendor = vendor;
  }
  
  public String getDBName() {
    return dbName;
  }

  public void setDBName(String dbName) {
    this.dbName = dbName;
  }
  
  public String getProps() {
    return props;
  }

  public void setProps(String props) {
    this.props = props;
  }

  public void read(OZDataInputStream is) throws IOException {
    OZAttributeList list = new OZAttributeList();
    list.read(is);
    
    // Each field is taken through readAttribute, so a key missing from the stream leaves that
    // field as "" rather than null.
    alias = readAttribute(list, "alias");
    url = readAttribute(list, NoSqlPropertyKeys.URL_KEY);    
    vendor = readAttribute(list, NoSqlPropertyKeys.VENDOR_KEY);
    dbName = readAttribute(list, NoSqlPropertyKeys.DB_NAME_KEY);
    props = readAttribute(list, NoSqlPropertyKeys.PROPS_KEY);
    
    list.remove("alias");
    list.remove(NoSqlPropertyKeys.URL_KEY);
    list.remove(NoSqlPropertyKeys.VENDOR_KEY);
    list.remove(NoSqlPropertyKeys.DB_NAME_KEY);
    list.remove(NoSqlPropertyKeys.PROPS_KEY);
  }

  public void write(OZDataOutputStream os) throws IOException {
    OZAttributeList list = new OZAttributeList();
    list.put("alias", alias);
    list.put(NoSqlPropertyKeys.URL_KEY, url);
    list.put(NoSqlPropertyKeys.VENDOR_KEY, vendor);
    list.put(NoSqlPropertyKeys.DB_NAME_KEY, dbName);
    list.put(NoSqlPropertyKeys.PROPS_KEY, props);
    
    list.write(os);
  }
  
  /**
   * Returns "" when the key is absent and the trimmed value otherwise; for example a stored "
   * mongodb " comes back as "mongodb".
   */
  private String readAttribute(OZAttributeList list, String key) {
    String value = list.get(key);
    return value == null ? "" : value.trim();
  }
}
