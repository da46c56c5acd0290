/*
 * Holds one form field's names, values and display text as plain strings, together with a public
 * order number and caption. Every string starts empty rather than null. The setters store whatever
 * they get without checks, so passing null replaces the empty default with null.
 */
package oz.export.pdf;

public class AnnotFieldValues {
  private String fullName = "";
  private String mappingName = "";
  private String defaultValue = "";
  private String value = "";
  private String exportValue = "";
  private String label = "";
  private String tooltip = "";
  /**
   * order and caption have no accessors and are read and written directly; order starts at zero.
   */
  public int order;
  public String caption = "";

  public AnnotFieldValues() {
  }

  public void setLabel(String value) {
    this.label = value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getValue() {
    return this.value;
  }

  public void setDefaultValue(String value) {
    this.defaultValue = value;
  }

  public String getDefaultValue() {
    return this.defaultValue;
  }

  public void setFullName(String value) {
    this.fullName = value;
  }

  public String getFullName() {
    return this.fullName;
  }

  public void setExportValue(String value) {
    this.exportValue = value;
  }

  public String getExportValue() {
    return this.exportValue;
  }

  public void setMappingName(String value) {
    this.mappingName = value;
  }

  public String getMappingName() {
    return this.mappingName;
  }

  public void setTooltip(String value) {
    this.tooltip = value;
  }

  public String getTooltip() {
    return this.tooltip;
  }
}
