/*
 * Wraps an OzScriptContext built from script text and wires it to its owner. The owner is either a
 * ShapeComponent, whose name, parent, document, dataset and row become the context, or a String
 * name used without a shape. The constructor prepares the source, creates a fresh params map,
 * attributes map and stack, shares the document's valueMap when one exists, and copies the
 * document's lenient, autoFit, hidden and ignore-null flags. Callers then use setContext to move
 * to another row, execute or executeOn to run, and getResult to read the outcome.
 */
package oz.script.builtin;

import app.core.BarcodeException;
import app.core.IntList;
import app.core.OZ;
import app.core.ObjectList;
import app.core.SessionState;
import app.core.StringMap;
import oz.client.data.RecordSource;
import oz.client.data.SortableDataSet;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeDocument;
import app.client.shape.chart.ChartStyle;

public class ScriptHost
{
  public OzScriptContext script;

  public ScriptHost(Object owner, String text, RecordSource dataSet, int rowIndex)
  {
    String src = prepareScript(text);

    src = ";\n" + src + "\n";
    this.script = new OzScriptContext(src);

    // The session globals map is created on first use and reached through SessionState.current();
    // SetGlobal writes into it.
    if (SessionState.current().globals == null)
      SessionState.current().globals = new StringMap();
    this.script.params = new StringMap();
    this.script.attributes = new StringMap();

    this.script.stack = new ObjectList(Object.class);
    if ((owner instanceof ShapeComponent)) {
      ShapeComponent shape = (ShapeComponent)owner;
      if (shape.getParent() != null)
        this.script.parentName = shape.getParent().getName();
      else
        this.script.parentName = "";

      this.script.name = shape.getName();
      this.script.enabled = true;
      this.script.dataSet = dataSet;
      this.script.rowIndex = rowIndex;
      this.script.shape = shape;
      if (shape.document != null) {
        this.script.document = shape.document;
        this.script.hasDocument = true;
      }

      // A ShapeDocument owner is itself the document, so isDocument is set and hasDocument is
      // reset to false.
      if ((owner instanceof ShapeDocument)) {
        this.script.isDocument = true;
        this.script.hasDocument = false;
      }
    }
    else {
      this.script.parentName = "";
      // A non-shape owner must be a String; any other type makes this cast throw
      // ClassCastException.
      this.script.name = ((String)owner);
      if (this.script.parentName == null) {
        this.script.parentName = "";
      }

      this.script.dataSet = dataSet;
      // Without a shape the row index is 0, and the rowIndex argument is not used.
      this.script.rowIndex = 0;
      this.script.enabled = true;
      this.script.hasDocument = false;
      this.script.autoRun = false;
      this.script.autoReturn = true;
      this.script.shape = null;
      if (dataSet != null) {
        // A non-null dataSet must be a SortableDataSet here, because its document is read through
        // that cast.
        this.script.document = ((SortableDataSet)dataSet).document;
      }
      if (this.script.document != null) {
        // parentName becomes the name of the document's first child, which requires the document
        // to have at least one child because get(0) is called unconditionally.
        ShapeComponent h = (ShapeComponent)this.script.document.getChildren().get(0);
        if (h != null) {
          this.script.parentName = h.getName();
        }
      }
    }

    if (this.script.valueMap != null)
    {
      this.script.valueMap = null;
    }

    // Hosts on the same document share its valueMap and see the same values; without a document
    // each host gets its own empty map.
    if ((this.script.document != null) && (this.script.document.valueMap != null))
      this.script.valueMap = this.script.document.valueMap;
    else {
      this.script.valueMap = new StringMap();
    }

    if (this.script.document != null) {
      this.script.lenient = this.script.document.isLenient();
      this.script.autoFit = this.script.document.isAutoFit();
      this.script.hidden = this.script.document.isHidden();
      this.script.allowEmpty = this.script.document.isIgnoreNullData();
    }
    else
    {
      this.script.lenient = false;
      this.script.autoFit = false;
      this.script.hidden = false;
      this.script.allowEmpty = false;
    }
  }

  /**
   * Rebinds the dataset and row so the same parsed script can run against another row without
   * building a new host.
   */
  public void setContext(RecordSource dataSet, int rowIndex) {
    if (this.script != null) {
      this.script.dataSet = dataSet;
      this.script.rowIndex = rowIndex;
    }
  }

  public Object getResult() {
    return this.script.result;
  }

  /**
   * Runs the whole program; any Throwable, an OzException included, is wrapped in a new
   * OzException.
   */
  public void execute()
  {
    try {
      this.script.run();
    } catch (Throwable x) {
      throw new OzException(x);
    }
  }

  /**
   * Runs only the top of the compiled program against the given shape, and the shape stays set
   * afterwards. OzException propagates unchanged, BarcodeException is reported through
   * OZ.SEND_ERROR and swallowed, and other exceptions are not caught here.
   */
  public void executeOn(ShapeComponent h) {
    try {
      this.script.shape = h;
      this.script.program.top().execute();
    } catch (OzException e) {
      throw e;
    }
    catch (BarcodeException x) {
      OZ.SEND_ERROR(x.getMessage(), x);
    }
  }

  /**
   * Splits the text on commas and parses each field that ends in a comma, so text after the last
   * comma is dropped: "3,7,12," gives [3, 7, 12] and "3,7" gives only [3].
   */
  public static IntList parseIntList(String data) {
    IntList poss = new IntList();
    int prevPos = 0;
    for (int i = 0; i < data.length(); i++) {
      if (data.startsWith(",", i)) {
        int n = 
          OZ.parseInt(
          OZ.safeSubstring(data, prevPos, i - prevPos));
        poss.add(n);
        prevPos = i + 1;
      }
    }
    return poss;
  }

  /**
   * Text starting with '!' (char 33) carries a comma list of positions between the first two '!'.
   * Each listed position in the remaining text is overwritten with a newline byte; for example
   * "!2,!abcde" turns byte 2 into a newline, giving "ab\nde".
   */
  public static String prepareScript(String script)
  {
    String data = null;
    if (script.indexOf(33) == 0) {
      int pos = script.indexOf(33, 1);
      IntList poss = parseIntList(
        OZ.safeSubstring(script, 1, pos));

      // With no positions the text is taken from index 2, so "!!abc" yields "abc".
      if (poss.count() == 0) {
        data = OZ.substringFrom(script, 2);

        return unescapeTokens(data);
      }
      pos++;
      data = OZ.safeSubstring(script, pos, script.length() - pos);
      byte[] chars = data.getBytes();
      int numChars = chars.length;
      for (int i = 0; i < poss.size(); i++) {
        // Positions at or past the byte length are skipped. Positions count bytes in the default
        // charset encoding, not characters.
        if (poss.get(i) < numChars) {
          chars[poss.get(i)] = 10;
        }
      }
      data = new String(chars);
    } else {
      // The literal text "null" stands for no script and yields an empty string.
      if (script.equals("null")) {
        return "";
      }
      data = script;
    }

    return unescapeTokens(data);
  }

  /**
   * Replaces the ~OZ#TAB and ~OZ#CRLF markers with a tab and a single "\n" respectively, so CRLF
   * becomes a lone newline.
   */
  public static String unescapeTokens(String result) {
    result = OZ.replaceText(result, "~OZ#TAB", "\t");
    result = OZ.replaceText(result, "~OZ#CRLF", "\n");
    return result;
  }

  public void setChart(ChartStyle c) {
    this.script.chartStyle = c;
  }

  public void setErrorHandler(ObjectList v) {
    this.script.errorHandler = v;
  }
}
