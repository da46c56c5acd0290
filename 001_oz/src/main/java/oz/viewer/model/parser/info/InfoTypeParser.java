/*
 * Answers the three INVALID_INFO_JSON commands with a JSON array of the invalid fields in a
 * document. accept stores the detected type and the parsed key/value list in fields, and render
 * reads both, so render must follow accept on the same instance. render checks the numeric
 * arguments, then calls one of three static describe methods, each of which picks a document and
 * an optional page shape before buildInfoJson collects the fields.
 */
package oz.viewer.model.parser.info;

import java.util.ArrayList;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import oz.cframework.cp.io.Environment;
import app.client.shape.ReportPage;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;
import oz.util.form.FormArray;
import oz.viewer.control.PageView;
import oz.viewer.controller.ReportController;
import oz.viewer.document.DocumentView;
import oz.viewer.error.ReportableException;
import oz.viewer.util.NumberUtil;
import oz.viewer.util.ValidationFlags;

/**
 * Answers the INVALID_INFO_JSON commands with JSON describing invalid fields.
 */
public class InfoTypeParser extends InfoParser {
  private InfoType infoType = InfoType.TYPE_UNKNOWN;
  private ArrayList keys;
  private ArrayList defaults;

  public InfoTypeParser(ReportController owner) {
    super(owner);
  }

  /** JSON for all invalid fields on the current page. */
  public static String describeCurrentPage(ReportController controller, int i) {
    DocumentView doc = controller.getCurrentPage();
    if (doc == null)
      return "";
    if (doc.getRenderer() == null)
      return "";
    PageView pagev = null;
    // When the renderer holds a page shape, the fields come from that shape's own document, and
    // the shape is passed on to buildInfoJson.
    ReportPage shape = doc.getRenderer().getPageShape();
    if (shape != null)
      doc = shape.document.getDocumentView();
    return buildInfoJson(doc, i, shape);
  }

  public static String describeAt(ReportController controller, int i, int j, int k) {
    PageView pagev = controller.findPage(i);
    if (pagev == null)
      return "";
    DocumentView doc = pagev.getModel();
    ReportPage shape = null;
    // A shape key of -1 keeps the page's own document, while any other key must resolve to a shape
    // or the answer is empty.
    if (k != -1) {
      shape = doc.getRenderer().findShape(k, false);
      if (shape == null)
        return "";
      doc = shape.document.getDocumentView();
    }
    return buildInfoJson(doc, j, shape);
  }

  public static String describeDocument(ReportController controller, int i) {
    DocumentView doc = controller.getCurrentPage();
    return buildInfoJson(doc, i, null);
  }

  /**
   * Common path for all INVALID_INFO_JSON* commands.
   */
  public static String buildInfoJson(DocumentView doc, int types, ReportPage page) {
    if (doc == null)
      return "";
    StringMap map = new StringMap();
    ObjectList objectList = new ObjectList(String.class);
    // collectRequiredFields fills map with ValidationFlags by field key and objectList with keys
    // in order. Only listed keys that also have flags become JSON entries, and they keep the list
    // order.
    doc.collectRequiredFields(doc.getLayer(), map, objectList, doc.getLayer().activeSlot, types, page);
    FormArray r = new FormArray();
    AttributeMap map2 = null;
    int i=0;
    for (i=0; i < objectList.count(); i++) {
      if (map.containsKey(objectList.get(i))) {
        ValidationFlags flags = (ValidationFlags) map.get(objectList.get(i));
        AttributeMap attrmap = new AttributeMap();
        attrmap.put("FormID", new AttributeValue(flags.pattern));
        attrmap.put("InvalidType", new AttributeValue(flags.value));
        attrmap.put("PageIndex",
            new AttributeValue(OZ.toStringOf(Integer.valueOf(flags.index))));
        attrmap.put("TooltipText", new AttributeValue(flags.message));
        r.add(attrmap);
        attrmap = null;
      }
    }
    String s = r.toJsonString();
    r = null;
    // An empty array is reported as "", the same answer as for a missing document.
    if (s.equals("[]"))
      s = "";
    return s;
  }

  @Override
  public boolean accept(String line) {
    infoType = detectType(line);
    return infoType != InfoType.TYPE_UNKNOWN;
  }

  @Override
  public String render() {
    if (infoType == InfoType.TYPE_UNKNOWN)
      return "";
    StringRef ref = new StringRef("");
    int idx = -1;
    // When Environment.s_beForm is false, every command answers with an empty string.
    boolean pageError = !Environment.s_beForm;
    int pageAt = -1;
    if (!pageError && infoType == InfoType.TYPE_AT) {
      pageError = true;
      // The keyword is the first parsed key, so its value comes from the first segment.
      // "INVALID_INFO_JSON_AT=3,PAGE_AT=1" gives page index 3 and shape key 1, and a missing or
      // non-numeric 3 gives an empty answer.
      if (findValue(keys, "INVALID_INFO_JSON_AT", ref)) {
        try {
          idx = NumberUtil.parseValidNumber((String) ref.value);
          pageError = false;
        } catch (ReportableException error) {
        }
      }
      // PAGE_AT is optional; when it is left out, it stays -1 and describeAt skips the shape
      // lookup.
      if (!pageError && findValue(keys, "PAGE_AT", ref)) {
        try {
          pageAt = NumberUtil.parseValidNumber((String) ref.value);
        } catch (ReportableException ex) {
          pageError = true;
        }
      }
    }
    if (pageError)
      return "";
    int j = 1;
    // Without TYPES, the types value passed on defaults to 1.
    if (findValue(keys, "TYPES", ref))
      j = ValidationFlags.parseValidationFlags((String) ref.value);
    switch (infoType) {
      case TYPE_CUR_PAGE:
        return describeCurrentPage(getOwner(), j);
      case TYPE_AT:
        return describeAt(getOwner(), idx, j, pageAt);
      case TYPE_CUR_DOC:
        return describeDocument(getOwner(), j);
      default:
        return "";
    }
  }

  private InfoType detectType(String s) {
    // The key list and the prefix list are created on first use and then reused. Only segments
    // starting with PAGE_AT= or TYPES= begin a new pair, so other commas stay inside the previous
    // value.
    if (keys == null) {
      keys = new ArrayList();
      defaults = new ArrayList();
      defaults.add("PAGE_AT=");
      defaults.add("TYPES=");
    }
    if (parseEntry(s, "INVALID_INFO_JSON_CURRENT_PAGE", keys, defaults))
      return InfoType.TYPE_CUR_PAGE;
    if (parseEntry(s, "INVALID_INFO_JSON_AT", keys, defaults))
      return InfoType.TYPE_AT;
    if (parseEntry(s, "INVALID_INFO_JSON", keys, defaults))
      return InfoType.TYPE_CUR_DOC;
    return InfoType.TYPE_UNKNOWN;
  }
}
