package oz.viewer.controller;

import app.core.OZ;
import app.core.ObjectList;

/**
 * Holds parallel lists of parameter names and values together with a prefix
 */
public class SearchParams {
  private ObjectList names;
  private ObjectList values;
  private String prefix;

  public SearchParams() {
    super();
    names = new ObjectList(String.class);
    values = new ObjectList(String.class);
    prefix = "";
  }

  /**
   * Store the specified name and value; the prefix is only set while it is still empty
   */
  public void update(String newPrefix, String name, String value) {
    if (OZ.isNullOrEmptyText(prefix))
      prefix = newPrefix;
    names.add(name);
    values.add(value);
  }

  /**
   * Return names of parameters
   */
  public ObjectList getNames() {
    return names;
  }

  /**
   * Return values of parameters
   */
  public ObjectList getValues() {
    return values;
  }

  /**
   * Return prefix
   */
  public String getPrefix() {
    return prefix;
  }
}
