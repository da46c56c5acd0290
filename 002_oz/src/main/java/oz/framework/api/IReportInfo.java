/*
 * The contract for a report item: name and category getters, plus methods that add URLs, key/value
 * parameters and properties, and ODI or framework entries keyed by a template JNDI name and
 * domain.
 */
package oz.framework.api;

/**
 * Report 정보에 대한 Interface.
 */
public interface IReportInfo {
  public String getItemName();
  
  public String getCategoryName();
  
  public void addURL(String[] values);
  
  public void addURL(String value);
  
  public void addODIParameter(String key, String templateJNDIName,
      String domain);
  
  public void addParameter(String key, String value);
  
  public void addProperties(String key, String value);
  
  public void addFrameworkURL(String key, String templateJNDIName,
      String domain);
}
