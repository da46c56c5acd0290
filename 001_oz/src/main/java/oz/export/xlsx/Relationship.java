/*
 * Stores one package relationship as an id, an integer type code and a target, with no setters
 * after construction. uriForType maps the type codes 0 to 6 to the Office Open XML
 * relationship-type URIs.
 */
package oz.export.xlsx;

public class Relationship
{
  private int id;

  private int type;

  private String target = "";

  public Relationship(int id, int type, String target)
  {
    this.id = id;
    this.type = type;
    this.target = target;
  }

  public int getId() {
    return id;
  }

  public int getType() {
    return type;
  }

  public String getTarget() {
    return target;
  }

  public static String uriForType(int type)
  {
    switch (type) {
    case 0:
      return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink";
    case 1:
      return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet";
    case 2:
      return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings";
    case 3:
      return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles";
    case 4:
      return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image";
    case 5:
      return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
    case 6:
      return "http://schemas.openxmlformats.org/officeDocument/2006/relationships/drawing";
    }
    // Any code outside 0 to 6 returns the literal "ERROR" rather than throwing, so callers receive
    // a string in every case.
    return "ERROR";
  }
}
