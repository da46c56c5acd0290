/*
 * Describes one ODI document entry: its path, group, category and file name, an optional URL,
 * flags for data-service and OZR entries, and the references, sections, attributes, dependencies
 * and parameters gathered for it. Fields are filled by the constructor, by setAttr from generic
 * attributes, or by setEQAttr, which also fetches parameters from an OZDMaker. read and write move
 * only path, category, group and odiName. Two documents are equal when their paths match.
 */
package oz.framework.odm;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.AttributeList;

import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZDMaker;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.OZAttributeList;
import oz.util.StringUtil;

public class OdiDocument {
  private String path;
  private String group = "";
  private String category = "";
  private String odiName = "";
  private String url = "";
  private boolean hasUrl = false;
  private boolean enabled = false;
  private boolean dataService = false;
  private boolean ozr = false;

  private Vector references = new Vector();
  private Vector sections = new Vector();
  private Hashtable attributes = new Hashtable();
  private Hashtable extraAttributes = new Hashtable();
  private Vector dependencies = new Vector();

  public OdiDocument() {
    super();
  }

  /**
   * path is built from the raw category and name before ".odi" is added. For example ("g",
   * "sales", "report") gives path "sales/report" and odiName "report.odi", and an empty or null
   * category gives a path equal to the bare name.
   */
  public OdiDocument(String group, String category, String odiName) {
    super();
    this.group = group;
    this.category = category;
    this.odiName = odiName;
    if (category == null || category.length() < 1) {
        this.path = odiName;
    } else {
        this.path = category + "/" + odiName;
    }

    if (this.odiName != null) {
        if (this.odiName.trim().endsWith(".odi")) {
            this.odiName = this.odiName.trim();
        } else {
            this.odiName = this.odiName.trim() + ".odi";
        }
    }
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof OdiDocument) {
      // Only the path is compared; a null path on this object throws NullPointerException.
      return this.getPath().equals(((OdiDocument)obj).getPath());
    }
    return false;
  }

  /**
   * Neither path nor the ".odi" suffix is updated here, so getPath and equals keep reporting the
   * earlier location.
   */
  public void setLocation(String category, String odiName) {
    this.category = category;
    this.odiName = odiName;
  }

  public String getPath() {
      return path;
  }

  /**
   * Trims surrounding blanks; passing null throws NullPointerException.
   */
  public void setPath(String path) {
    this.path = path.trim();
  }

  /**
   * A null group is reported as "/", the same default that write sends.
   */
  public String getGroup() {
    return group == null ? "/" : group;
  }

  public String getCategory() {
    return category == null ? "/" : category;
  }

  public String getOdiName() {
    return odiName;
  }

  public boolean hasUrl() {
      return this.hasUrl;
  }

  public String getUrl() {
      return this.url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  private String type = "";

  public void setType(String type) {
    this.type = type;
  }

  public String getType() {
    return this.type;
  }


  /**
   * References keep insertion order and duplicates; getReferences returns them as a new array.
   */
  public void addReference(String path) {
    this.references.add(path);
  }

  public String[] getReferences() {
    String[] result = new String[this.references.size()];
    for (int i = 0; i < result.length; i++) {
        result[i] = (String)this.references.elementAt(i);
    }
    return result;
  }

  public void putAttribute(String name, String value) {
      this.attributes.put(name, value);
  }

  public String getAttribute(String name) {
    return (String)this.attributes.get(name);
  }

  public void putExtraAttribute(String name, String value) {
      this.extraAttributes.put(name, value);
  }

  public String getExtraAttribute(String name) {
      return (String)this.extraAttributes.get(name);
  }

  public boolean isDataService() {
      return dataService;
  }

  public boolean isOzr() {
	  return ozr;
  }

  /**
   * Duplicates, judged by equals, are skipped, so each alias appears once in the order it was
   * first added.
   */
  public void addDependency(String alias) {
      if (!dependencies.contains(alias)) {
        dependencies.add(alias);
      }
  }

  public String[] getDependencies(){
      String[] result = new String[dependencies.size()];
      dependencies.copyInto(result);
      return result;
  }

  public void clearDependencies() {
      dependencies.removeAllElements();
      dependencies.clear();
  }

  private Parameter[] paramDefs = new Parameter[0];

  public void setParamDefs(Parameter[] p) {
      this.paramDefs = p;
  }

  public Parameter[] getParamDefs() {
      return this.paramDefs;
  }

  private Vector parameters = new Vector();

  /**
   * A missing or non-numeric TYPE falls back to 12, and a missing DESCRIPTION becomes "".
   */
  protected void setParamAttr(AttributeList attrs) {
    String fieldName = attrs.getValue("FIELDNAME");
    int type;
    try {
      type = Integer.parseInt(attrs.getValue("TYPE"));
    } catch (Exception ex) {
      type = 12;
    }
    String value = attrs.getValue("VALUE");
    String desc = attrs.getValue("DESCRIPTION");
    desc = (desc == null) ? "" : desc;
    OZParameter param = new OZParameter(fieldName, type, value, desc);
    parameters.add(param);
  }

  public OZParameter[] getParameters() {
    OZParameter[] result = new OZParameter[parameters.size()];
    parameters.copyInto(result);
    return result;
  }

  /**
   * Null input gives null rather than an empty array; each Parameter's name, type, value and desc
   * are copied into a new OZParameter.
   */
  public static OZParameter[] convertParameters(Parameter[] params) {
      if (params != null) {
          OZParameter[] result = new OZParameter[params.length];
          for (int i = 0; i < params.length; i++) {
              result[i] = new OZParameter(params[i].name,
                                          params[i].type,
                                          params[i].value,
                                          params[i].desc);
          }
          return result;
      } else {
          return null;
      }
  }

  /**
   * Each section is stored as a two-element array of its id and a fresh attribute list.
   */
  public void addSection(String sectId) {
      sections.add(new Object[] {sectId, new OZAttributeList()});
  }

  public void putSectionAttribute(String name, String value) {
    // Empty values are stored as "12". Values always go to the most recently added section, so
    // addSection must come first, or lastElement throws NoSuchElementException.
    if (StringUtil.isEmpty(value)) {
        value = "12";
    }
    ((OZAttributeList)((Object[])sections.lastElement())[1]).put(name, value);
  }

  /**
   * Returns the live vector, so changes made by the caller affect this document.
   */
  public Vector getSections(){
    return sections;
  }

  /**
   * NAME sets the path, falling back to ODINAME; if both are missing, setPath receives null and
   * throws. Names equal to "DataService" or "OZR" in any case set their flags. ".odi" is appended
   * only for entries with no URL and neither flag, so ODINAME "list" becomes "list.odi" while
   * "ozr" stays as given. The method always returns true.
   */
  protected boolean setAttr(AttributeList attrs) {
    this.setPath(attrs.getValue("NAME") == null ? attrs.getValue("ODINAME")
        : attrs.getValue("NAME"));
    this.group = attrs.getValue("GROUP");
    this.category = attrs.getValue("CATEGORY");
    this.odiName = attrs.getValue("ODINAME");
    this.url = attrs.getValue("URL");
    // True only for a non-null, non-empty URL.
    hasUrl = url != null ? (0 != url.length()) : false;
    if (this.odiName != null && this.odiName.equalsIgnoreCase("DataService")) {
        this.dataService = true;
    }
    if (this.odiName != null && this.odiName.equalsIgnoreCase("OZR")) {
        	this.ozr = true;
    }
    if (!hasUrl && !dataService && !ozr) {
        if (this.odiName != null) {
            if (this.odiName.trim().endsWith(".odi")) {
                this.odiName = this.odiName.trim();
            } else {
                this.odiName = this.odiName.trim() + ".odi";
            }
        }
    }
    return true;
  }

  /**
   * Drops one trailing slash from ODICategoryPath, so "a/b/" becomes "a/b"; a missing attribute
   * throws NullPointerException at endsWith. Parameters fetched for the normalized category and
   * name are appended after any already collected.
   */
  protected boolean setEQAttr(AttributeList attrs, OZDMaker dmanager) throws OZCPException {
    this.setPath(attrs.getValue("NAME"));
    this.category = attrs.getValue("ODICategoryPath");
    if (this.category.endsWith("/")) {
        this.category = this.category.substring(0, this.category.length() - 1);
    }
    this.odiName = attrs.getValue("ODIDocName");
    if (this.odiName != null) {
        if (this.odiName.trim().endsWith(".odi")) {
            this.odiName = this.odiName.trim();
        } else {
            this.odiName = this.odiName.trim() + ".odi";
        }
    }

    OZParameter[] params = dmanager.getODIParameter(this.category, this.odiName);
    for (int i = 0; i < params.length; i++) {
        parameters.add(params[i]);
    }
    return true;
  }

  /**
   * Reads fields in the order write sends them. write turns a null category or group into "/", so
   * a round trip never restores null; URL, flags and collections are not carried.
   */
  public void read(OZDataInputStream dis) throws IOException {
    this.path = dis.readString();
    this.category = dis.readString();
    this.group = dis.readString();
    this.odiName = dis.readString();
  }

  public void write(OZDataOutputStream dos) throws IOException {
    dos.writeString(this.path);
    dos.writeString(this.category == null ? "/" : this.category);
    dos.writeString(this.group == null ? "/" : this.group);
    dos.writeString(this.odiName);
  }

}
