/*
 * Script-facing command object for one report shape. Its methods with the jsFunction_ prefix, the
 * naming Rhino uses for script-callable functions, read or change the wrapped component's
 * geometry, links, export flags, visibility, tooltip and event scripts, and query the data sets it
 * is bound to. Most instance methods cast the component held in m_pComp to ShapeComponent and
 * return a neutral value when it is null. Setters usually run a document event check first, then
 * apply the change, then mark the shape dirty. The data set queries hand off to static _s helpers
 * that share one name-splitting scheme, locate a RecordSource through FieldValueUtil, fetch the
 * row window when needed and report failures as error 1003. Two static converters translate export
 * formats between a comma text and a bit mask.
 */
package oz.client.shape.cmd;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import app.core.BarcodeException;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;
import app.client.shape.ShapeControl;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeProperties;
import app.client.shape.ShapeTypes;
import app.client.shape.BandShape;
import app.client.shape.BaseBand;
import app.client.shape.ReportPage;
import oz.util.StringSplitter;
import oz.util.form.FormNode;
import oz.script.builtin.ExpressionEvaluator;
import oz.script.builtin.OzException;
import oz.script.builtin.ScriptContext;
import oz.cframework.cp.io.Environment;
import oz.client.cache.EntryManager;
import oz.client.cache.PropertyDiff;

import oz.client.data.DataSetCursorRestore;
import oz.client.data.FieldValueUtil;
import oz.client.data.MissingDataException;
import oz.client.data.RecordSource;
import oz.client.data.SortableDataSet;
import oz.client.data.SourceException;
import oz.client.Range;
import oz.client.Spacing;

import ozc.org.mozilla.javascript.Scriptable;
import ozc.org.mozilla.javascript.Undefined;

public class OZCCompCmd extends OZCmd
{
	private static final long serialVersionUID = 1754838244000216223L;

	/**
	 * Public string constants naming the component kinds; OZLISTBOX holds the text "ComboBox", so
	 * the constant name and its value do not match and callers comparing by text must use the
	 * value.
	 */
	public static final String OZRECT = "Rectangle";
	public static final String OZLINE = "Line";
	public static final String OZCIRCLE = "Circle";
	public static final String OZARROW = "Arrow";
	public static final String OZLABEL = "Label";
	public static final String OZHTML = "Html";
	public static final String OZIMAGE = "Image";
	public static final String OZBARCODE = "Barcode";
	public static final String OZPDF417 = "Pdf417";
	public static final String OZQRBARCODE = "QRBarcode";
	public static final String OZBUTTON = "Button";
	public static final String OZCHECKBOX = "CheckBox";
	public static final String OZLISTBOX = "ComboBox";
	public static final String OZRADIOBUTTON = "RadioButton";
	public static final String OZTEXTBOX = "TextBox";
	public static final String OZCHART = "Chart";
	public static final String OZTOGGLEBUTTON = "ToggleButton";

	/**
	 * Creates the command without passing anything to the base constructor.
	 */
	public OZCCompCmd()
    {
    }

    /**
     * Passes the wrapped object to the base command; the methods below read it back through
     * m_pComp and cast it to ShapeComponent.
     */
    public OZCCompCmd(Object obj)
    {
        super(obj);
    }
	
	/**
	 * Gives scripts the shape's own name, or an empty string when no component is wrapped.
	 */
	public String jsFunction_GetName() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return "";
		return shape.getName();
	}
	
	/**
	 * Takes the new left edge in the document's script unit and stores it in points after
	 * toPoints; the event check runs before the setter, so if the check throws, the shape is left
	 * unchanged.
	 */
	public void jsFunction_SetLeft(double a_left) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		shape.document.checkEventDenied(768);

		double left = shape.document.toPoints(a_left);
		
		shape.setLeft(left);
		// Mask 61440 is the value every geometry setter in this class passes to markDirty,
		// including SetBounds.
		shape.markDirty(true, 61440);
	}

	/**
	 * Reads the stored edge in points and converts it back with fromPoints, so GetLeft after
	 * SetLeft(x) returns x whenever the two conversions are inverses; with no component the result
	 * is 0.
	 */
	public double jsFunction_GetLeft() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return 0;
		
		double left = shape.getLeft();

		return shape.document.fromPoints(left);
	}
	
	/**
	 * Same order as SetLeft: event check, conversion to points, store, dirty mark.
	 */
	public void jsFunction_SetTop(double a_top) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		shape.document.checkEventDenied(768);

		double top = shape.document.toPoints(a_top);
		
		shape.setTop(top);
		shape.markDirty(true, 61440);
	}

	/**
	 * Mirror of GetLeft for the top edge, returning 0 when no component is wrapped.
	 */
	public double jsFunction_GetTop() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return 0;
		
		double top = shape.getTop();

		return shape.document.fromPoints(top);
	}
	
	/**
	 * Width is clamped after the unit conversion, so a request whose point value comes out
	 * negative, for example -5 in any unit that keeps the sign, is stored as 0 and the shape never
	 * receives a negative width through this call.
	 */
	public void jsFunction_SetWidth(double a_width) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		shape.document.checkEventDenied(768);

		double width = shape.document.toPoints(a_width);
		if (width < 0) {
			width = 0;
		}
		
		shape.setWidth(width);

		// Two dirty marks are made here: the single-argument form with 61440 and then the (true,
		// 61440) form that SetLeft and SetTop use on their own.
		shape.markDirty(61440);
		shape.markDirty(true, 61440);
	}

	/**
	 * Converts the stored point width back into the document unit.
	 */
	public double jsFunction_GetWidth() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return 0;
		
		double width = shape.getWidth();

		return shape.document.fromPoints(width);
	}

	/**
	 * Same clamp as SetWidth: a negative point value becomes 0 before setHeight.
	 */
	public void jsFunction_SetHeight(double a_height) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		shape.document.checkEventDenied(768);

		double height = shape.document.toPoints(a_height);
		if (height < 0) {
			height = 0;
		}
		
		shape.setHeight(height);

		shape.markDirty(61440);
		shape.markDirty(true, 61440);
	}

	/**
	 * Converts the stored point height back into the document unit, or returns 0 with no
	 * component.
	 */
	public double jsFunction_GetHeight() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return 0;
		
		double height = shape.getHeight();

		return shape.document.fromPoints(height);
	}

	/**
	 * Finds a shape by name starting from this one and widening the search outward, so the nearest
	 * match wins.
	 */
	public Scriptable jsFunction_GetComponentByName(String a_name) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return null;
		
		String objectName = OZ.requireText(a_name);

		// Uses the same event mask, 33554458, that GetReport, GetParent and GetBand pass before
		// handing another shape's script object to the script.
		shape.document.checkEventAllowed(33554458);
		ShapeComponent pWantShape = null;
		ShapeComponent pTempShape = shape;
		// At each level the shape itself is compared first and then, when it is a ShapeContext,
		// its descendants through findNamed. Starting from a label inside band B, band B's
		// contents are searched before the parent of B, so a label of the same name in a sibling
		// band is only found if B holds none.
		while (pTempShape != null) {
			String name = pTempShape.getName();
			if (name.equals(objectName))
			{
				pWantShape = pTempShape;
				break;
			}
			else
			{
				// 컨테이너 이면 하위 shape를 가져와서 찾기
				if (pTempShape instanceof ShapeContext) {
					// A container that holds no shape with that name yields null here and the walk
					// continues one level up.
					ShapeComponent pChild = ((ShapeContext) pTempShape).findNamed(objectName);
					if (pChild != null) {
						pWantShape = pChild;
						break;
					}
				}
			}
			
			// The walk ends when getParent returns null at the top of the tree.
			pTempShape = pTempShape.getParent();
		}

		// Returns the match's script object, or null when no shape on the path or in any searched
		// container carries the name.
		if (pWantShape != null)
			return pWantShape.getScriptObject(true);

		return null;
	}

	/**
	 * Gives the document's template object with no event check, or null when either the component
	 * or its document is missing.
	 */
	public Scriptable jsFunction_GetReportTemplate() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if ((shape != null) && (shape.document != null)) {
			return shape.document.getTemplateObject(true);
		}
		
		return null;
	}

	/**
	 * Returns the script object of the shape's layout owner; null comes back when no component is
	 * wrapped or findLayoutOwner finds nothing, and in that case no event check runs.
	 */
	public Scriptable jsFunction_GetReport() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if ((shape != null) && (shape.findLayoutOwner() != null)) {
			shape.document.checkEventAllowed(33554458);
			
			return shape.findLayoutOwner().getScriptObject(true);
		}
		
		return null;
	}

	/**
	 * Returns the direct parent's script object; a root shape or a missing component gives null
	 * without an event check.
	 */
	public Scriptable jsFunction_GetParent() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if ((shape != null) && (shape.getParent() != null)) {
			shape.document.checkEventAllowed(33554458);
			
			return shape.getParent().getScriptObject(true);
		}
		
		return null;
	}

	/**
	 * Climbs from this shape to the nearest enclosing band and returns its script object.
	 */
	public Scriptable jsFunction_GetBand() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return null;
		
		shape.document.checkEventAllowed(33554458);
		
		ShapeComponent pWantBand = null;
		ShapeComponent pTempShape = shape;
		while (pTempShape != null) {
			// 200: 페이지
			if (pTempShape.getTypeCode() == 200) {
				break;
			}
			else {
				// Both BaseBand and BandShape instances count as bands; the first one met while
				// climbing, which may be this shape itself, is returned.
				if (pTempShape instanceof BaseBand) {
					pWantBand = pTempShape;
					break;
				}
				else if (pTempShape instanceof BandShape) {
					pWantBand = pTempShape;
					break;
				}
			}
			
			pTempShape = pTempShape.getParent();
		}

		if (pWantBand != null)
			return pWantBand.getScriptObject(true);

		return null;
	}
	
	/**
	 * Fills the link object that getLink(1) returns with a server name, an integer parameter and a
	 * value; markDirty(false) is the flag form every link setter below uses.
	 */
	public void jsFunction_SetLinkServer(String a_name, int a_param, String a_value) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;

		String name = OZ.requireText(a_name);
		String value = OZ.requireText(a_value);

		// 832 is the mask passed to checkEventDenied by the link, browser option, tooltip,
		// alternative text, style class, export option and braille setters, while geometry,
		// property and visibility changes pass 768.
		shape.document.checkEventDenied(832);
		
		shape.getLink(1).setServer(name, a_param, value);
		shape.markDirty(false);
	}

	/**
	 * Sets a servlet name pair on the same getLink(1) object that SetLinkServer uses.
	 */
	public void jsFunction_SetLinkServlet(String a_name, String a_servlet) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;

		String name = OZ.requireText(a_name);
		String servlet = OZ.requireText(a_servlet);

		shape.document.checkEventDenied(832);

		shape.getLink(1).setServlet(name, servlet);
		shape.markDirty(false);
	}

	/**
	 * Adds a name/value argument to the properties object from getBorder rather than to a getLink
	 * object; when getBorder returns null the call ends after the event check and the shape is not
	 * marked dirty.
	 */
	public void jsFunction_SetLinkParam(String a_name, String a_value) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;

		String name = OZ.requireText(a_name);
		String value = OZ.requireText(a_value);

		shape.document.checkEventDenied(832);

		ShapeProperties pLink = shape.getBorder();
		if (pLink == null)
			return;

		pLink.addArg(name, value);
		shape.markDirty(false);
	}

	/**
	 * Applies a named option to the getBorder properties object; SetBrowserOption below runs
	 * exactly the same steps.
	 */
	public void jsFunction_SetLinkOption(String a_name, String a_value) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		String name = OZ.requireText(a_name);
		String value = OZ.requireText(a_value);

		shape.document.checkEventDenied(832);

		ShapeProperties pLink = shape.getBorder();
		if (pLink == null)
			return;

		pLink.applyOption(name, value);
		shape.markDirty(false);
	}

	/**
	 * The URL goes in as the first argument of setLocationAndTarget and the script's first
	 * argument, a_name, goes in as the second, so the order differs from the script signature.
	 */
	public void jsFunction_SetLinkURL(String a_name, String a_url) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		String name = OZ.requireText(a_name);
		String url = OZ.requireText(a_url);

		shape.document.checkEventDenied(832);

		shape.getLink(17).setLocationAndTarget(url, name);
		shape.markDirty(false);
	}

	/**
	 * Passes name, target and post data to the getLink(18) object in the order the script gave
	 * them.
	 */
	public void jsFunction_SetLinkPostURL(String a_name, String a_target, String a_data) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		String name = OZ.requireText(a_name);
		String target = OZ.requireText(a_target);
		String data = OZ.requireText(a_data);

		shape.document.checkEventDenied(832);

		shape.getLink(18).setUrlTargetContent(name, target, data);
		shape.markDirty(false);
	}

	/**
	 * Stores the text as the URL of the getLink(33) object.
	 */
	public void jsFunction_SetLinkToc(String a_name) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		String name = OZ.requireText(a_name);

		shape.document.checkEventDenied(832);

		shape.getLink(33).setUrl(name);
		shape.markDirty(false);
	}

	/**
	 * Passes name and path to setUrlAndContent on getLink(129); SetLinkExecute does the same on
	 * getLink(65).
	 */
	public void jsFunction_SetLinkRepository(String a_name, String a_path) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		String name = OZ.requireText(a_name);
		String path = OZ.requireText(a_path);

		shape.document.checkEventDenied(832);

		shape.getLink(129).setUrlAndContent(name, path);
		shape.markDirty(false);
	}

	/**
	 * Same call pattern as SetLinkRepository but on the link object for code 65.
	 */
	public void jsFunction_SetLinkExecute(String a_name, String a_path) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		String name = OZ.requireText(a_name);
		String path = OZ.requireText(a_path);

		shape.document.checkEventDenied(832);

		shape.getLink(65).setUrlAndContent(name, path);
		shape.markDirty(false);
	}

	/**
	 * Configures the getLink(97) object with a name, a value, a mouse-side bit set and a flag for
	 * showing the report name.
	 */
	public void jsFunction_SetLinkEvent(String a_name, String a_value, Object a_eventLocation, Object a_isShowReportName) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		String name = OZ.requireText(a_name);
		String value = OZ.requireText(a_value);

		shape.document.checkEventDenied(832);

		// Set show report name
		boolean isShowReportName = OZ.optBoolean(null, a_isShowReportName, false);
		
		// Set event location information
		String strEventLocation = OZ.optString(null, a_eventLocation, "Left");
		// Collects the requested sides as bits: "Left" sets 1 and "Right" sets 2.
		int eventLocation = 0;
		
		// Example: "Left, Right" splits into "Left" and " Right", trim2 removes the space, and the
		// loop ORs 1 and 2 into 3. Matching ignores case, unknown tokens such as "Up" add nothing,
		// and a list with no known token leaves 0.
		String[] strEventLocationArray = StringSplitter.split(",", strEventLocation);
		for (int i = 0; i < strEventLocationArray.length; ++i) {
			String strEventLocationValue = OZ.trim2(strEventLocationArray[i]);
			if (OZ.compareIgnoreCase(strEventLocationValue, "Left") == 0) {
				eventLocation = (eventLocation | 1);
			}
			else if (OZ.compareIgnoreCase(strEventLocationValue, "Right") == 0) {
				eventLocation = (eventLocation | 2);
			}
		}
		// Written only after both arguments passed requireText and the event check ran, so an
		// invalid call leaves the link untouched.
		shape.getLink(97).setWindowSettings(name, value, eventLocation, isShowReportName);
		shape.markDirty(false);
	}
	
	/**
	 * Identical to SetLinkOption: the option is applied to the getBorder properties object and
	 * nothing happens past the event check when that object is null.
	 */
	public void jsFunction_SetBrowserOption(String a_name, String a_value) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		String name = OZ.requireText(a_name);
		String value = OZ.requireText(a_value);
		
		shape.document.checkEventDenied(832);

		ShapeProperties pLink = shape.getBorder();
		if (pLink == null)
			return;

		pLink.applyOption(name, value);
		shape.markDirty(false);
	}
	
	/**
	 * The second argument becomes an int through OZ.toInt with default -1, which selects the plain
	 * current-row read in GetDataSetValue_s; passing -1 as a_defaultColIndex means no default
	 * index is ever substituted from this path.
	 */
	public Object  jsFunction_GetDataSetValue(String a_dsName, Object a_fieldName, Object a_useMaxRow) {
		ShapeComponent shape = (ShapeComponent) m_pComp;

		String dsName = OZ.requireText(a_dsName);
		int fieldName = OZ.toInt(null, a_fieldName, -1);
		boolean useMaxRow = OZ.optBoolean(null, a_useMaxRow, false);

		return OZCCompCmd.GetDataSetValue_s(dsName, shape, shape.document, fieldName, useMaxRow, -1);		
	}

	/**
	 * SUM, AVG, MAX and MIN wrappers only check the name text and forward the raw distinct and
	 * condition arguments, which the static helpers turn into field indices.
	 */
	public double  jsFunction_GetDataSetSUM(String a_dsName, Object a_distinctfield, Object a_conditionfield) {
		ShapeComponent shape = (ShapeComponent) m_pComp;

		String dsName = OZ.requireText(a_dsName);

		return OZCCompCmd.GetDataSetSUM_s(dsName, shape, shape.document, a_distinctfield, a_conditionfield);		
	}

	public double  jsFunction_GetDataSetAVG(String a_dsName, Object a_distinctfield, Object a_conditionfield) {
		ShapeComponent shape = (ShapeComponent) m_pComp;

		String dsName = OZ.requireText(a_dsName);

		return OZCCompCmd.GetDataSetAVG_s(dsName, shape, shape.document, a_distinctfield, a_conditionfield);		
	}

	public double  jsFunction_GetDataSetMAX(String a_dsName, Object a_distinctfield, Object a_conditionfield) {
		ShapeComponent shape = (ShapeComponent) m_pComp;

		String dsName = OZ.requireText(a_dsName);

		return OZCCompCmd.GetDataSetMAX_s(dsName, shape, shape.document, a_distinctfield, a_conditionfield);		
	}

	public double  jsFunction_GetDataSetMIN(String a_dsName, Object a_distinctfield, Object a_conditionfield) {
		ShapeComponent shape = (ShapeComponent) m_pComp;

		String dsName = OZ.requireText(a_dsName);

		return OZCCompCmd.GetDataSetMIN_s(dsName, shape, shape.document, a_distinctfield, a_conditionfield);		
	}
	
	/**
	 * A Double with no fractional part, for example 3.0, is replaced by the Integer 3 before the
	 * helper converts the value to text; 2.5 stays a Double and other types pass through
	 * unchanged.
	 */
	public int  jsFunction_GetDataSetFREQ(String a_dsName, Object a_value, Object a_distinctfield, Object a_conditionfield) {
		ShapeComponent shape = (ShapeComponent) m_pComp;

		String dsName = OZ.requireText(a_dsName);
		
		if (a_value instanceof java.lang.Double &&
			((Double)a_value).doubleValue() == Math.floor(((Double)a_value).doubleValue())) {
			a_value = ((Double)a_value).intValue();
		}

		return OZCCompCmd.GetDataSetFREQ_s(dsName, a_value, shape, shape.document, a_distinctfield, a_conditionfield);		
	}
	
	/**
	 * A null name becomes an empty string so the helper's optString call starts from text; the
	 * distinct and condition arguments are forwarded as given.
	 */
	public double  jsFunction_GetDataSetCNT(Object a_fieldName, Object a_distinctfield, Object a_conditionfield) {
		ShapeComponent shape = (ShapeComponent) m_pComp;

		if(a_fieldName == null) {
			a_fieldName = "";
		}
		
		return OZCCompCmd.GetDataSetCNT_s(a_fieldName, shape, shape.document, a_distinctfield, a_conditionfield);		
	}
	
	/**
	 * Get total row count of data set. 
	 * @param a_dsName data set name
	 * @return row count
	 */
	public int jsFunction_GetDataSetRowCount(Object a_dsName) {
		// Forwards the raw name object; the helper converts it to text with an empty default.
		ShapeComponent shape = (ShapeComponent) m_pComp;
		return OZCCompCmd.GetDataSetRowCount_s(a_dsName, shape, shape.document);		
	}
	/**
	 * Get row index of data set.
	 * @param a_dsName data set name
	 * @return row index
	 */
	public int jsFunction_GetDataSetRowIndex(Object a_dsName) {
		// Forwards the raw name object to GetDataSetRowIndex_s, which does the lookup and
		// fetching.
		ShapeComponent shape = (ShapeComponent) m_pComp;
		return OZCCompCmd.GetDataSetRowIndex_s(a_dsName, shape, shape.document);		
	}
	
	/**
	 * Resolves a qualified name to one value. Special sources (form parameters, system, resource,
	 * form data, input JSON) are handled first, everything else goes through
	 * FieldValueUtil.locateDataSet. The value is then read either at an indexed position or at the
	 * current row, and every read failure is turned into null instead of an error.
	 */
	public static Object GetDataSetValue_s(String a_dsName, ShapeComponent a_this, ShapeDocument a_doc, int a_fieldName, Boolean a_useMaxRow, int a_defaultColIndex) {
		Object saReturn = null;
    	
        RecordSource ds = null;
        // Filled by locateDataSet with the row window the lookup refers to; later steps clamp it
        // and may replace it with the window end.
        IntRef rowIndex = new IntRef(0);
        StringRef dsName = new StringRef(a_dsName);
		StringRef srcName = new StringRef("");
		StringRef fieldName = new StringRef("");

		// The first split leaves the leading part in dsName and the rest in srcName. A second
		// split of that rest separates source from field; when it leaves no source, the leading
		// part moves into srcName and dsName is cleared, so a short name is read as a source
		// rather than a data set.
		OZ.splitDecimal(dsName, srcName);
		// For OZInputJSON the rest is kept whole as the field path and not split again, so a
		// nested JSON path keeps all its segments.
		if(OZ.compareIgnoreCase((String) dsName.value, "OZInputJSON") == 0) {
			fieldName.value = srcName.value;
			srcName.value = dsName.value;
			dsName.value = "";
		}
		else {
			// field name과 source 분리
			OZ.splitDecimal(srcName, fieldName);
			if(((String) srcName.value).length() == 0) {
				srcName.value = dsName.value;
				dsName.value = "";
			}
		}

        if (a_doc != null)
        {
    		// These three sources are only recognised when no data set name precedes them; they
    		// are looked up as document parameters and then read like any other RecordSource
    		// below.
    		if ( ((String) dsName.value).length() == 0 && (
       			OZ.compareIgnoreCase((String) srcName.value, "OZFormParam") == 0 ||
       			OZ.compareIgnoreCase((String) srcName.value, "OZSystem") == 0 ||
       			OZ.compareIgnoreCase((String) srcName.value, "OZResource") == 0))
        	{
        		ds = a_doc.findParam("", (String) srcName.value);
        	}
            else if(OZ.isNullOrEmpty((String) dsName.value) && OZ.compareIgnoreCase((String) srcName.value, "OZEFormData") == 0) {
                return a_doc.getViewer().resolveFormData(a_doc, (String) fieldName.value);
            }
            else if(OZ.isNullOrEmpty((String) dsName.value) && OZ.compareIgnoreCase((String) srcName.value, "OZInputJSON") == 0) {
                // A missing node gives null, and a node whose kind is none of those handled below
                // also ends at the final return with null.
                FormNode pNode = a_doc.getViewer().resolveInputJson(a_doc, (String) fieldName.value);
				if(pNode == null)
					return saReturn;

				// 3: 문자열
                if(pNode.getKind() == 3) {
					saReturn = pNode.getText();
					return saReturn;
				}
				// 5: boolean
				else if(pNode.getKind() == 5) {
                    // Only text equal to "true", ignoring case, gives true; any other text of a
                    // boolean node gives false.
                    if (OZ.compareIgnoreCase(pNode.getText(), "true") == 0) {
                    	saReturn = true;
                    }
					else {
						saReturn = false;
					}
					return saReturn;
				}
				// 4: 숫자
				else if(pNode.getKind() == 4) {
                    // A number node is converted with parseIntLenient rather than returned as
                    // text.
                    saReturn = OZ.parseIntLenient(pNode.getText());
					return saReturn;
				}
				// 1, 2: 객체, 배열
				else if(pNode.getKind() == 1 || pNode.getKind() == 2) {
					// Object and array nodes return their underlying data, not their text.
					saReturn = pNode.getData();
					return saReturn;
				}
                return saReturn;
            }
        	else if(OZ.compareIgnoreCase((String) srcName.value, "OZParam") == 0) {
	        	// OZParam is located without the component's own data set, passing null and 0
	        	// where the other branch passes resolveDataSet's result.
	        	ds = FieldValueUtil.locateDataSet(a_doc, null, 0, a_this, (String) dsName.value, (String) srcName.value, (String) fieldName.value, rowIndex);
        	}
            else
            {
				// Uses mask 33554450, the same event check every aggregate, row count, row index
				// and last-row helper runs before locating a data set.
				a_doc.checkEventAllowed(33554450);
				
				IntRef sourceStart = new IntRef(0);
				// resolveDataSet writes a start index into sourceStart, and that index goes to
				// locateDataSet together with the data set it returned.
				ds = FieldValueUtil.locateDataSet(a_doc, a_this.resolveDataSet(sourceStart), sourceStart.value, a_this, (String) dsName.value, (String) srcName.value, (String) fieldName.value, rowIndex);
            }
        	
	        if (ds == null)
	        {	            
	        	return null;
	        }
	        
            try
            {
		        // The field type is fetched only to see whether the field resolves; the result is
		        // dropped and any throw turns the whole call into null.
		        ds.getFieldType(ds.getFieldIndex((String) fieldName.value));
            }
            catch(SourceException aex)
            {
            	return null;
            }
            catch (Throwable ex)
            {
            	return null;
            }            
        }
        
	    if (ds == null)
	    {
	        a_doc.checkEventAllowed(33554434);
	        return null;
	    }

	    // With a_useMaxRow the row is replaced by the end of that window, so the read targets the
	    // last row of the group rather than the current one.
	    if (a_useMaxRow) {
	    	rowIndex.value = ((SortableDataSet) ds).getWindowEnd(rowIndex.value);
	    }
	    
	    // The default index only fills in when no explicit index was given and the window end is
	    // not requested.
	    if (a_defaultColIndex > -1 && a_fieldName < 0 && !a_useMaxRow) {
	    	a_fieldName = a_defaultColIndex;
	    }
	    
	    // Indexed read: clamp a negative row to 0, fetch the window if it was never fetched, check
	    // the position, move the cursor there, read, then restore the cursor.
	    if (a_fieldName > -1) {
		    try
		    {		    	
		        if (rowIndex.value < 0)
		        	rowIndex.value = 0;
		        
		        // A negative fetched count marks a window that has not been loaded, so fetchRows
		        // brings it in before isValidAt and the read.
		        if (((SortableDataSet)ds).getFetchedCount(rowIndex.value) < 0) {
		        	((SortableDataSet)ds).fetchRows(rowIndex.value, 0, 0);
		        }
		    	
		    	if (ds.isValidAt(rowIndex.value, a_fieldName)) {
		    		// Captures the cursor before advanceWith moves it; the finally block puts it
		    		// back whether the read succeeds or throws, so other readers of the data set
		    		// see the original row.
		    		DataSetCursorRestore cursorRestore = new DataSetCursorRestore(ds, rowIndex.value);
		    		try {
				    	ds.advanceWith(rowIndex.value, a_fieldName, true);
		    			Object val = FieldValueUtil.fetchFieldValue(null, a_this.getName(), (String) fieldName.value, ds, rowIndex.value, 
		    					ds.getFieldType(ds.getFieldIndex((String) fieldName.value)), 0, 0);
		    			saReturn = FieldValueUtil.toJavaValue(val);
		    		} finally {
		    			cursorRestore.restore();
		    		}
		    	}
		    	else {
		    		// An invalid position gives null rather than an error.
		    		return null;
		    	}
		    }
		    catch (OzException aex) {
		    	return null;
		    }
		    catch (Throwable ex) {
		    	return null;
		    }		    
	    }
	    else {
	    	// Without an index the value is read at whatever row the data set cursor already
	    	// points to in that window.
	    	try {
	    		Object val = FieldValueUtil.fetchFieldValue(null, a_this.getName(), (String) fieldName.value, ds, rowIndex.value, 
	    				ds.getFieldType(ds.getFieldIndex((String) fieldName.value)), 0, 0);	    		
				saReturn = FieldValueUtil.toJavaValue(val);
			}
		    catch (OzException aex) {
		    	return null;
		    }
		    catch (Throwable ex) {
		    	return null;
		    }
	    }
	    
	    return saReturn;
	}
	
	/**
	 * Sums a field over the located data set's window. The name is split like GetDataSetValue_s,
	 * the data set must exist, the optional distinct and condition names become field indices, and
	 * the evaluator receives the nearest band as context before aggregating. All failures are
	 * reported as error 1003.
	 */
	public static double GetDataSetSUM_s(String a_dsName, ShapeComponent a_this, ShapeDocument a_doc, Object a_distinctfield, Object a_conditionfield){
		StringRef dsName = new StringRef(a_dsName);
		StringRef srcName = new StringRef("");
		StringRef fieldName = new StringRef("");

		OZ.splitDecimal(dsName, srcName);
		if(OZ.compareIgnoreCase((String) dsName.value, "OZInputJSON") == 0) {
			fieldName.value = srcName.value;
			srcName.value = dsName.value;
			dsName.value = "";
		}
		else {
			// field name과 source 분리
			OZ.splitDecimal(srcName, fieldName);
			if(((String) srcName.value).length() == 0) {
				srcName.value = dsName.value;
				dsName.value = "";
			}
		}

		if (a_doc != null) {
			a_doc.checkEventAllowed(33554450);

			Object saReturn = null;
			IntRef rowIndex = new IntRef(0);
			
			RecordSource ds = null;
			
			IntRef startIdx = new IntRef(0);
			// Only the general lookup path is used here; the parameter and JSON sources handled by
			// GetDataSetValue_s have no separate branch in the aggregate helpers.
			ds = FieldValueUtil.locateDataSet(a_doc, a_this.resolveDataSet(startIdx), startIdx.value, a_this, (String) dsName.value, (String) srcName.value, (String) fieldName.value, rowIndex);

			if(ds == null)
				OZ.throwError(1003, "data set not found" + a_dsName);
			
			// A negative window index from the lookup is clamped to 0 before aggregating.
			if (rowIndex.value < 0)
	        	rowIndex.value = 0;
			
			// An absent or empty distinct name leaves -1, meaning no distinct field; a name the
			// data set cannot resolve raises error 1003 instead.
			int distinctField = -1;
			try {
				String distinctfield = OZ.optString(null, a_distinctfield, "");
				if(distinctfield.length() > 0) {
					distinctField = ds.getFieldIndex(distinctfield);
				}
			}
			catch (SourceException aex){
				OZ.throwError(1003, "distinctfield not found" + OZ.optString(null, a_distinctfield, ""));
			}
			catch (Throwable ex) {
				OZ.throwError(1003, "distinctfield not found" + OZ.optString(null, a_distinctfield, ""));
			}
			
			// Same rule for the condition field: -1 when blank, error 1003 when the name cannot be
			// resolved.
			int conditionField = -1;
			try {
				String conditionfield = OZ.optString(null, a_conditionfield, "");
				if(conditionfield.length() > 0) {
					conditionField = ds.getFieldIndex(conditionfield);
				}
			}
			catch (SourceException aex){
				OZ.throwError(1003, "conditionfield not found" + OZ.optString(null, a_conditionfield, ""));
			}
			catch (Throwable ex) {
				OZ.throwError(1003, "conditionfield not found" + OZ.optString(null, a_conditionfield, ""));
			}
			
			// The evaluator starts from the parent shape and gets the nearest enclosing band as an
			// extra context, found with the same upward walk GetBand uses and stopping at type
			// code 200.
			ExpressionEvaluator evaluator = new ExpressionEvaluator(a_doc, a_this.getParent());
			ShapeComponent pTempShape = a_this;
	        while (pTempShape != null) {
	            if (pTempShape.getTypeCode() == 200) {
	                break;
	            }
	            else {
	                if (pTempShape instanceof BaseBand) {
	                	evaluator.addContext((ShapeContext)pTempShape);
	                	break;
	                }
	                else if (pTempShape instanceof BandShape) {
	                	evaluator.addContext((ShapeContext)pTempShape);
	                	break;
	                }
	            }

	            pTempShape = pTempShape.getParent();
	        }
	        
	        // -1 is passed as the row limit; the evaluator receives it unchanged.
	        int maxRows = -1;
			try {
				// 1: 합계
				return evaluator.aggregate(1, (SortableDataSet)ds, rowIndex.value, (String) fieldName.value, distinctField, conditionField, true, maxRows, -1);
			}
			catch(SourceException ex) {
				OZ.throwError(1003, "GetDataSetSUM: " + ex.GetErrorMessageSuper());
			}
			catch(MissingDataException ex) {
				OZ.throwError(1003, "GetDataSetSUM: " + ex.GetErrorMessageSuper());
			}
			catch (Throwable ex) {
				OZ.throwError(1003, "GetDataSetSUM: " + ex.getMessage());
			}
		}
		
		// Reached when a_doc is null; SUM then reports an error instead of returning a number.
		OZ.throwError(1003, "GetDataSetSUM: unknown error");
		return 0;
	}
	
	/**
	 * Same steps as GetDataSetSUM_s but asks the evaluator for operation 2 and uses its own
	 * message prefix.
	 */
	public static double GetDataSetAVG_s(String a_dsName, ShapeComponent a_this, ShapeDocument a_doc, Object a_distinctfield, Object a_conditionfield){
		StringRef dsName = new StringRef(a_dsName);
		StringRef srcName = new StringRef("");
		StringRef fieldName = new StringRef("");

		OZ.splitDecimal(dsName, srcName);
		if(OZ.compareIgnoreCase((String) dsName.value, "OZInputJSON") == 0) {
			fieldName.value = srcName.value;
			srcName.value = dsName.value;
			dsName.value = "";
		}
		else {
			// field name과 source 분리
			OZ.splitDecimal(srcName, fieldName);
			if(((String) srcName.value).length() == 0) {
				srcName.value = dsName.value;
				dsName.value = "";
			}
		}

		if (a_doc != null) {
			a_doc.checkEventAllowed(33554450);

			Object saReturn = null;
			IntRef rowIndex = new IntRef(0);
			
			RecordSource ds = null;
						
			IntRef startIdx = new IntRef(0);
			ds = FieldValueUtil.locateDataSet(a_doc, a_this.resolveDataSet(startIdx), startIdx.value, a_this, (String) dsName.value, (String) srcName.value, (String) fieldName.value, rowIndex);

			if(ds == null)
				OZ.throwError(1003, "GetDataSetAVG: dataset is not found. : " + a_dsName);

			if (rowIndex.value < 0)
	        	rowIndex.value = 0;
			
			int distinctField = -1;
			try {
				String distinctfield = OZ.optString(null, a_distinctfield, "");
				if(distinctfield.length() > 0) {
					distinctField = ds.getFieldIndex(distinctfield);
				}
			}
			catch (SourceException aex){
				OZ.throwError(1003, "distinctfield not found" + OZ.optString(null, a_distinctfield, ""));
			}
			catch (Throwable ex) {
				OZ.throwError(1003, "distinctfield not found" + OZ.optString(null, a_distinctfield, ""));
			}
			
			int conditionField = -1;
			try {
				String conditionfield = OZ.optString(null, a_conditionfield, "");
				if(conditionfield.length() > 0) {
					conditionField = ds.getFieldIndex(conditionfield);
				}
			}
			catch (SourceException aex){
				OZ.throwError(1003, "conditionfield not found" + OZ.optString(null, a_conditionfield, ""));
			}
			catch (Throwable ex) {
				OZ.throwError(1003, "conditionfield not found" + OZ.optString(null, a_conditionfield, ""));
			}
			
			ExpressionEvaluator evaluator = new ExpressionEvaluator(a_doc, a_this.getParent());
			ShapeComponent pTempShape = a_this;
	        while (pTempShape != null) {
	            if (pTempShape.getTypeCode() == 200) {
	                break;
	            }
	            else {
	                if (pTempShape instanceof BaseBand) {
	                	evaluator.addContext((ShapeContext)pTempShape);
	                	break;
	                }
	                else if (pTempShape instanceof BandShape) {
	                	evaluator.addContext((ShapeContext)pTempShape);
	                	break;
	                }
	            }
	            
	            pTempShape = pTempShape.getParent();
	        }
	        
	        int maxRows = -1;
			try {
				// 2: 평균
				return evaluator.aggregate(2, (SortableDataSet)ds, rowIndex.value, (String) fieldName.value, distinctField, conditionField, true, maxRows, -1);
			} catch(SourceException  ex) {
				OZ.throwError(1003, "GetDataSetAVG: " + ex.GetErrorMessageSuper());
			} catch(MissingDataException  ex) {
				OZ.throwError(1003, "GetDataSetAVG: " + ex.GetErrorMessageSuper());
			} catch (Throwable ex) {
				OZ.throwError(1003, "GetDataSetAVG: " + ex.getMessage());
			}
		}

		OZ.throwError(1003, "GetDataSetAVG: unknown error");
		return 0;
	}

	/**
	 * Same steps as GetDataSetSUM_s with operation 3 and the GetDataSetMAX message prefix.
	 */
	public static double GetDataSetMAX_s(String a_dsName, ShapeComponent a_this, ShapeDocument a_doc, Object a_distinctfield, Object a_conditionfield){
		StringRef dsName = new StringRef(a_dsName);
		StringRef srcName = new StringRef("");
		StringRef fieldName = new StringRef("");

		OZ.splitDecimal(dsName, srcName);
		if(OZ.compareIgnoreCase((String) dsName.value, "OZInputJSON") == 0) {
			fieldName.value = srcName.value;
			srcName.value = dsName.value;
			dsName.value = "";
		}
		else {
			// field name과 source 분리
			OZ.splitDecimal(srcName, fieldName);
			if(((String) srcName.value).length() == 0) {
				srcName.value = dsName.value;
				dsName.value = "";
			}
		}

		if (a_doc != null) {
			a_doc.checkEventAllowed(33554450);

			Object saReturn = null;
			IntRef rowIndex = new IntRef(0);
			
			RecordSource ds = null;
			
			IntRef startIdx = new IntRef(0);
			ds = FieldValueUtil.locateDataSet(a_doc, a_this.resolveDataSet(startIdx), startIdx.value, a_this, (String) dsName.value, (String) srcName.value, (String) fieldName.value, rowIndex);

			if(ds == null)
				OZ.throwError(1003, "GetDataSetMAX: dataset is not found. : " + a_dsName);
			
			if (rowIndex.value < 0)
	        	rowIndex.value = 0;
			
			int distinctField = -1;
			try {
				String distinctfield = OZ.optString(null, a_distinctfield, "");
				if(distinctfield.length() > 0) {
					distinctField = ds.getFieldIndex(distinctfield);
				}
			}
			catch (SourceException aex){
				OZ.throwError(1003, "distinctfield not found" + OZ.optString(null, a_distinctfield, ""));
			}
			catch (Throwable ex) {
				OZ.throwError(1003, "distinctfield not found" + OZ.optString(null, a_distinctfield, ""));
			}
			
			int conditionField = -1;
			try {
				String conditionfield = OZ.optString(null, a_conditionfield, "");
				if(conditionfield.length() > 0) {
					conditionField = ds.getFieldIndex(conditionfield);
				}
			}
			catch (SourceException aex){
				OZ.throwError(1003, "conditionfield not found" + OZ.optString(null, a_conditionfield, ""));
			}
			catch (Throwable ex) {
				OZ.throwError(1003, "conditionfield not found" + OZ.optString(null, a_conditionfield, ""));
			}
			
			ExpressionEvaluator evaluator = new ExpressionEvaluator(a_doc, a_this.getParent());
			ShapeComponent pTempShape = a_this;
	        while (pTempShape != null) {
	            if (pTempShape.getTypeCode() == 200) {
	                break;
	            }
	            else {
	                if (pTempShape instanceof BaseBand) {
	                	evaluator.addContext((ShapeContext)pTempShape);
	                	break;
	                }
	                else if (pTempShape instanceof BandShape) {
	                	evaluator.addContext((ShapeContext)pTempShape);
	                	break;
	                }
	            }
	            
	            pTempShape = pTempShape.getParent();
	        }
	        
	        int maxRows = -1;
			try {
				// 3: 최대값
				return evaluator.aggregate(3, (SortableDataSet)ds, rowIndex.value, (String) fieldName.value, distinctField, conditionField, true, maxRows, -1);
			} catch(SourceException  ex) {
				OZ.throwError(1003, "GetDataSetMAX: " + ex.GetErrorMessageSuper());
			} catch(MissingDataException  ex) {
				OZ.throwError(1003, "GetDataSetMAX: " + ex.GetErrorMessageSuper());
			} catch (Throwable ex) {
				OZ.throwError(1003, "GetDataSetMAX: " + ex.getMessage());
			}
		}
		
		OZ.throwError(1003, "GetDataSetMAX: unknown error");
		return 0;
	}

	/**
	 * Same steps as GetDataSetSUM_s with operation 4 and the GetDataSetMIN message prefix.
	 */
	public static double GetDataSetMIN_s(String a_dsName, ShapeComponent a_this, ShapeDocument a_doc, Object a_distinctfield, Object a_conditionfield){
		StringRef dsName = new StringRef(a_dsName);
		StringRef srcName = new StringRef("");
		StringRef fieldName = new StringRef("");

		OZ.splitDecimal(dsName, srcName);
		if(OZ.compareIgnoreCase((String) dsName.value, "OZInputJSON") == 0) {
			fieldName.value = srcName.value;
			srcName.value = dsName.value;
			dsName.value = "";
		}
		else {
			// field name과 source 분리
			OZ.splitDecimal(srcName, fieldName);
			if(((String) srcName.value).length() == 0) {
				srcName.value = dsName.value;
				dsName.value = "";
			}
		}

		if (a_doc != null) {
			a_doc.checkEventAllowed(33554450);

			Object saReturn = null;
			IntRef rowIndex = new IntRef(0);
			
			RecordSource ds = null;
			
			IntRef startIdx = new IntRef(0);
			ds = FieldValueUtil.locateDataSet(a_doc, a_this.resolveDataSet(startIdx), startIdx.value, a_this, (String) dsName.value, (String) srcName.value, (String) fieldName.value, rowIndex);

			if(ds == null)
				OZ.throwError(1003, "GetDataSetMIN: dataset is not found. : " + a_dsName);
			
			if (rowIndex.value < 0)
	        	rowIndex.value = 0;
			
			int distinctField = -1;
			try {
				String distinctfield = OZ.optString(null, a_distinctfield, "");
				if(distinctfield.length() > 0) {
					distinctField = ds.getFieldIndex(distinctfield);
				}
			}
			catch (SourceException aex){
				OZ.throwError(1003, "distinctfield not found" + OZ.optString(null, a_distinctfield, ""));
			}
			catch (Throwable ex) {
				OZ.throwError(1003, "distinctfield not found" + OZ.optString(null, a_distinctfield, ""));
			}
			
			int conditionField = -1;
			try {
				String conditionfield = OZ.optString(null, a_conditionfield, "");
				if(conditionfield.length() > 0) {
					conditionField = ds.getFieldIndex(conditionfield);
				}
			}
			catch (SourceException aex){
				OZ.throwError(1003, "conditionfield not found" + OZ.optString(null, a_conditionfield, ""));
			}
			catch (Throwable ex) {
				OZ.throwError(1003, "conditionfield not found" + OZ.optString(null, a_conditionfield, ""));
			}
			
			ExpressionEvaluator evaluator = new ExpressionEvaluator(a_doc, a_this.getParent());
			ShapeComponent pTempShape = a_this;
	        while (pTempShape != null) {
	            if (pTempShape.getTypeCode() == 200) {
	                break;
	            }
	            else {
	                if (pTempShape instanceof BaseBand) {
	                	evaluator.addContext((ShapeContext)pTempShape);
	                	break;
	                }
	                else if (pTempShape instanceof BandShape) {
	                	evaluator.addContext((ShapeContext)pTempShape);
	                	break;
	                }
	            }
	            
	            pTempShape = pTempShape.getParent();
	        }
	        
	        int maxRows = -1;
			try {
				// 4: 최소값
				return evaluator.aggregate(4, (SortableDataSet)ds, rowIndex.value, (String) fieldName.value, distinctField, conditionField, true, maxRows, -1);
			} catch(SourceException  ex) {
				OZ.throwError(1003, "GetDataSetMIN: " + ex.GetErrorMessageSuper());
			} catch(MissingDataException  ex) {
				OZ.throwError(1003, "GetDataSetMIN: " + ex.GetErrorMessageSuper());
			} catch (Throwable ex) {
				OZ.throwError(1003, "GetDataSetMIN: " + ex.getMessage());
			}
		}
		
		OZ.throwError(1003, "GetDataSetMIN: unknown error");
		return 0;
	}

	/**
	 * Counts how often a value occurs in a field, with the same name split, lookup, field
	 * resolution and band context as the aggregate helpers, but calling evaluator.frequency and
	 * returning an int.
	 */
	public static int GetDataSetFREQ_s(String a_dsName, Object a_value, ShapeComponent a_this, ShapeDocument a_doc, Object a_distinctfield, Object a_conditionfield){
		StringRef dsName = new StringRef(a_dsName);
		StringRef srcName = new StringRef("");
		StringRef fieldName = new StringRef("");

		OZ.splitDecimal(dsName, srcName);
		if(OZ.compareIgnoreCase((String) dsName.value, "OZInputJSON") == 0) {
			fieldName.value = srcName.value;
			srcName.value = dsName.value;
			dsName.value = "";
		}
		else {
			// field name과 source 분리
			OZ.splitDecimal(srcName, fieldName);
			if(((String) srcName.value).length() == 0) {
				srcName.value = dsName.value;
				dsName.value = "";
			}
		}

		if (a_doc != null) {
			a_doc.checkEventAllowed(33554450);

			Object saReturn = null;
			IntRef rowIndex = new IntRef(0);
			
			RecordSource ds = null;
			
			IntRef startIdx = new IntRef(0);
			ds = FieldValueUtil.locateDataSet(a_doc, a_this.resolveDataSet(startIdx), startIdx.value, a_this, (String) dsName.value, (String) srcName.value, (String) fieldName.value, rowIndex);

			if(ds == null)
				OZ.throwError(1003, "GetDataSetFREQ: dataset is not found. : " + a_dsName);
			
			if (rowIndex.value < 0)
	        	rowIndex.value = 0;
			
			int distinctField = -1;
			try {
				String distinctfield = OZ.optString(null, a_distinctfield, "");
				if(distinctfield.length() > 0) {
					distinctField = ds.getFieldIndex(distinctfield);
				}
			}
			catch (SourceException aex){
				OZ.throwError(1003, "distinctfield not found" + OZ.optString(null, a_distinctfield, ""));
			}
			catch (Throwable ex) {
				OZ.throwError(1003, "distinctfield not found" + OZ.optString(null, a_distinctfield, ""));
			}
			
			int conditionField = -1;
			try {
				String conditionfield = OZ.optString(null, a_conditionfield, "");
				if(conditionfield.length() > 0) {
					conditionField = ds.getFieldIndex(conditionfield);
				}
			}
			catch (SourceException aex){
				OZ.throwError(1003, "conditionfield not found" + OZ.optString(null, a_conditionfield, ""));
			}
			catch (Throwable ex) {
				OZ.throwError(1003, "conditionfield not found" + OZ.optString(null, a_conditionfield, ""));
			}
			
			ExpressionEvaluator evaluator = new ExpressionEvaluator(a_doc, a_this.getParent());
			ShapeComponent pTempShape = a_this;
	        while (pTempShape != null) {
	            if (pTempShape.getTypeCode() == 200) {
	                break;
	            }
	            else {
	                if (pTempShape instanceof BaseBand) {
	                	evaluator.addContext((ShapeContext)pTempShape);
	                	break;
	                }
	                else if (pTempShape instanceof BandShape) {
	                	evaluator.addContext((ShapeContext)pTempShape);
	                	break;
	                }
	            }
	            
	            pTempShape = pTempShape.getParent();
	        }
	        
			try {
				// When a_value yields no text, a fixed marker string is passed in its place so the
				// evaluator receives a non-empty value to compare against.
				String value = OZ.optString(null, a_value, "^%oz#$null!@");
				return evaluator.frequency((SortableDataSet)ds, rowIndex.value, (String) fieldName.value, value, distinctField, conditionField, true);
			} catch(SourceException  ex) {
				OZ.throwError(1003, "GetDataSetFREQ: " + ex.GetErrorMessageSuper());
			} catch(MissingDataException  ex) {
				OZ.throwError(1003, "GetDataSetFREQ: " + ex.GetErrorMessageSuper());
			} catch (Throwable ex) {
				OZ.throwError(1003, "GetDataSetFREQ: " + ex.getMessage());
			}
		}
		
		OZ.throwError(1003, "GetDataSetFREQ: unknown error");
		return 0;
	}
	
	/**
	 * Counts rows rather than field values: the name is split only once, the field name stays
	 * empty for both the lookup and operation 6, and only the distinct and condition arguments
	 * refine the count.
	 */
	public static double GetDataSetCNT_s(Object a_dsName, ShapeComponent a_this, ShapeDocument a_doc, Object a_distinctfield, Object a_conditionfield){
		StringRef dsName = new StringRef(OZ.optString(null, a_dsName, ""));
		StringRef srcName = new StringRef("");
		String fieldName = "";
		
		OZ.splitDecimal(dsName, srcName);

		if (a_doc != null) {
			a_doc.checkEventAllowed(33554450);

			Object saReturn = null;
			IntRef rowIndex = new IntRef(0);
			
			RecordSource ds = null;
			
			IntRef startIdx = new IntRef(0);
			// An empty field name is passed to the lookup because the count needs only the data
			// set.
			ds = FieldValueUtil.locateDataSet(a_doc, a_this.resolveDataSet(startIdx), startIdx.value, a_this, (String) dsName.value, (String) srcName.value, fieldName, rowIndex);

			if(ds == null)
				OZ.throwError(1003, "GetDataSetMIN: dataset is not found. : " + OZ.optString(null, a_dsName, ""));
			
			if (rowIndex.value < 0)
	        	rowIndex.value = 0;
			
			int distinctField = -1;
			try {
				String distinctfield = OZ.optString(null, a_distinctfield, "");				
				if(distinctfield.length() > 0) {
					distinctField = ds.getFieldIndex(distinctfield);
				}
			}
			catch (SourceException aex){
				OZ.throwError(1003, "distinctfield not found" + OZ.optString(null, a_distinctfield, ""));
			}
			catch (Throwable ex) {
				OZ.throwError(1003, "distinctfield not found" + OZ.optString(null, a_distinctfield, ""));
			}
			
			int conditionField = -1;
			try {
				String conditionfield = OZ.optString(null, a_conditionfield, "");
				if(conditionfield.length() > 0) {
					conditionField = ds.getFieldIndex(conditionfield);
				}
			}
			catch (SourceException aex){
				OZ.throwError(1003, "conditionfield not found" + OZ.optString(null, a_conditionfield, ""));
			}
			catch (Throwable ex) {
				OZ.throwError(1003, "conditionfield not found" + OZ.optString(null, a_conditionfield, ""));
			}
			
			ExpressionEvaluator evaluator = new ExpressionEvaluator(a_doc, a_this.getParent());
			ShapeComponent pTempShape = a_this;
	        while (pTempShape != null) {
	            if (pTempShape.getTypeCode() == 200) {
	                break;
	            }
	            else {
	                if (pTempShape instanceof BaseBand) {
	                	evaluator.addContext((ShapeContext)pTempShape);
	                	break;
	                }
	                else if (pTempShape instanceof BandShape) {
	                	evaluator.addContext((ShapeContext)pTempShape);
	                	break;
	                }
	            }
	            
	            pTempShape = pTempShape.getParent();
	        }
	        
	        int maxRows = -1;
			try {
				// 6: 개수
				return evaluator.aggregate(6, (SortableDataSet)ds, rowIndex.value, "", distinctField, conditionField, true, maxRows, -1);
			} catch(SourceException  ex) {
				OZ.throwError(1003, "GetDataSetMIN: " + ex.GetErrorMessageSuper());
			} catch(MissingDataException  ex) {
				OZ.throwError(1003, "GetDataSetMIN: " + ex.GetErrorMessageSuper());
			} catch (Throwable ex) {
				OZ.throwError(1003, "GetDataSetMIN: " + ex.getMessage());
			}
		}
		
		OZ.throwError(1003, "GetDataSetMIN: unknown error");
		return 0;
	}
	
	/**
	 * Get total row count of data set. 
	 * @param a_dsName data set name
	 * @return row count
	 */
	public static int GetDataSetRowCount_s(Object a_dsName, ShapeComponent a_this, ShapeDocument a_doc) {
		
		// The name is split once, into data set and source, since a row count needs no field.
		StringRef dsName = new StringRef(OZ.optString(null, a_dsName, ""));
		StringRef srcName = new StringRef("");
		String fieldName = "";
		
		OZ.splitDecimal(dsName, srcName);

		if (a_doc != null) {
			a_doc.checkEventAllowed(33554450);

			Object saReturn = null;
			IntRef rowIndex = new IntRef(0);
			
			RecordSource ds = null;
			
			IntRef startIdx = new IntRef(0);
			ds = FieldValueUtil.locateDataSet(a_doc, a_this.resolveDataSet(startIdx), startIdx.value, a_this, (String) dsName.value, (String) srcName.value, fieldName, rowIndex);

			if(ds == null)
				OZ.throwError(1003, "GetDataSetRowCount: dataset is not found. : " + OZ.optString(null, a_dsName, ""));
			
			if (rowIndex.value < 0) {
	        	rowIndex.value = 0;
			}
			
        	// Loads the window first when its fetched count is negative, so the count is taken
        	// over loaded rows; a load failure becomes error 1003.
        	try {
        		if(((SortableDataSet)ds).getFetchedCount(rowIndex.value) < 0) {
					((SortableDataSet)ds).fetchRows(rowIndex.value, 0, 0);
				}
        	} catch(IOException ex) {
        		OZ.throwError(1003, "GetDataSetRowCount: " + ex.getMessage());
        	}	        
			
			try {
				// The count is taken for the located window, not for the whole data set, when the
				// source is grouped.
				return ((SortableDataSet) ds).getRowCountOf(rowIndex.value);
			} catch(SourceException  ex) {
				OZ.throwError(1003, "GetDataSetRowCount: " + ex.GetErrorMessageSuper());
			} catch(MissingDataException  ex) {
				OZ.throwError(1003, "GetDataSetRowCount: " + ex.GetErrorMessageSuper());
			} catch (Throwable ex) {
				OZ.throwError(1003, "GetDataSetRowCount: " + ex.getMessage());
			}
		}
		
		OZ.throwError(1003, "GetDataSetRowCount: unknown error");
		return 0;
	}
	
	/**
	 * Get row index of data set.
	 * @param a_dsName data set name
	 * @return row index
	 */
	public static int GetDataSetRowIndex_s(Object a_dsName, ShapeComponent a_this, ShapeDocument a_doc) {
		// Reports the current row position in the located data set, with the same single split and
		// event check as the row count helper.
		StringRef dsName = new StringRef(OZ.optString(null, a_dsName, ""));
		StringRef srcName = new StringRef("");
		String fieldName = "";
		
		OZ.splitDecimal(dsName, srcName);

		if (a_doc != null) {
			a_doc.checkEventAllowed(33554450);

			Object saReturn = null;
			IntRef rowIndex = new IntRef(0);
			
			RecordSource ds = null;
			
			IntRef startIdx = new IntRef(0);
			ds = FieldValueUtil.locateDataSet(a_doc, a_this.resolveDataSet(startIdx), startIdx.value, a_this, (String) dsName.value, (String) srcName.value, fieldName, rowIndex);
			
			if(ds == null)
				OZ.throwError(1003, "GetDataSetRowIndex: dataset is not found. : " + OZ.optString(null, a_dsName, ""));

			try {
				// A negative window index, or document event flags equal to 16, uses the data
				// set's own cursor and adds 1 to it; otherwise the window is loaded if needed and
				// its per-window index is returned as is.
				if (rowIndex.value < 0 || a_doc.getEventFlags() == 16) {
			        return ds.getRowIndex() + 1;
				} else {
					if(((SortableDataSet)ds).getFetchedCount(rowIndex.value) < 0) {
						try {
							((SortableDataSet)ds).fetchRows(rowIndex.value, 0, 0);
						} catch(IOException ex) {
							OZ.throwError(1003, "GetDataSetRowCount: " + ex.getMessage());
						}
					}	
					return ((SortableDataSet) ds).getRowIndex(rowIndex.value);
				} 
			}
			catch (MissingDataException aex) {
				OZ.throwError(1003, "GetDataSetRowIndex: " + aex.GetErrorMessageSuper());
			}
			catch (BarcodeException aex) {
				OZ.throwError(1003, "GetDataSetRowIndex: " + aex.GetErrorMessageSuper());
			}
		}
		
		OZ.throwError(1003, "GetDataSetRowIndex: unknown error");
		return 0;
	}
	
    /**
     * Turns a comma list of lower-case format names into a bit mask by substring search. The
     * longer names xlsx, docx and pptx are removed after setting their bit so the shorter xls, doc
     * and ppt tests do not match inside them.
     */
    public static int s_convert_export_option( String pExportOptionValue)
	{
		int dwExportOption = 0;
		if ( pExportOptionValue.indexOf("pdf") >= 0 ) dwExportOption = dwExportOption | 0x00000002;
		// Example: "xlsx,pdf" sets 0x2 for pdf, then 0x80000 for xlsx and leaves ",pdf", so the
		// xls test fails and the result is 0x80002; "xls,xlsx" sets both 0x80000 and 0x4.
		if ( pExportOptionValue.indexOf("xlsx") >= 0 ) {
			dwExportOption = dwExportOption | 0x00080000;
			pExportOptionValue = OZ.replaceText( pExportOptionValue, "xlsx", "" );
		}
		if ( pExportOptionValue.indexOf("xls") >= 0 ) dwExportOption = dwExportOption | 0x00000004;
		if ( pExportOptionValue.indexOf("docx") >= 0 ) {
			dwExportOption = dwExportOption | 0x00800000;
			pExportOptionValue = OZ.replaceText( pExportOptionValue, "docx", "" );
		}
		if ( pExportOptionValue.indexOf("doc") >= 0 ) dwExportOption = dwExportOption | 0x00000008;
		if ( pExportOptionValue.indexOf("pptx") >= 0 ) {
			dwExportOption = dwExportOption | 0x04000000;
			pExportOptionValue = OZ.replaceText( pExportOptionValue, "pptx", "" );
		}
		if ( pExportOptionValue.indexOf("ppt") >= 0 ) dwExportOption = dwExportOption | 0x00000010;
		// Matching is by substring, so any token containing a format name sets that bit; an input
		// with no known name gives 0.
		if ( pExportOptionValue.indexOf("html") >= 0 ) dwExportOption = dwExportOption | 0x00000020;
		if ( pExportOptionValue.indexOf("txt") >= 0 ) dwExportOption = dwExportOption | 0x00000040;
		if ( pExportOptionValue.indexOf("csv") >= 0 ) dwExportOption = dwExportOption | 0x00000080;
		if ( pExportOptionValue.indexOf("jpg") >= 0 ) dwExportOption = dwExportOption | 0x00000100;
		if ( pExportOptionValue.indexOf("png") >= 0 ) dwExportOption = dwExportOption | 0x00100000;
		if ( pExportOptionValue.indexOf("gif") >= 0 ) dwExportOption = dwExportOption | 0x00200000;
		if ( pExportOptionValue.indexOf("svg") >= 0 ) dwExportOption = dwExportOption | 0x00000200;
		if ( pExportOptionValue.indexOf("tif") >= 0 ) dwExportOption = dwExportOption | 0x00000400;
		if ( pExportOptionValue.indexOf("hml") >= 0 ) dwExportOption = dwExportOption | 0x00000800;
		if ( pExportOptionValue.indexOf("hwpx") >= 0 ) dwExportOption = dwExportOption | 0x01000000;
		if ( pExportOptionValue.indexOf("odt") >= 0 ) dwExportOption = dwExportOption | 0x02000000;
		if ( pExportOptionValue.indexOf("mht") >= 0 ) dwExportOption = dwExportOption | 0x00010000;		
		if ( pExportOptionValue.indexOf("bankbook") >= 0 ) dwExportOption = dwExportOption | 0x00020000;
		if ( pExportOptionValue.indexOf("gul") >= 0 ) dwExportOption = dwExportOption | 0x00040000;
		if ( pExportOptionValue.indexOf("opz") >= 0 ) dwExportOption = dwExportOption | 0x00400000;
		
		return dwExportOption;
	}

	/**
	 * Turns a bit mask back into a comma list of upper-case names in a fixed order, independent of
	 * the order the formats were set in.
	 */
	public static String s_convert_export_option2( int pdwExportOptionValue)
	{
        // Starting from "Nothing" gives every later name a leading comma to append after; the
        // prefix is cut off at the end when anything was added.
        String sbExportOptions = "Nothing";        

        // Pdf 출력 여부
        if ((pdwExportOptionValue & 0x00000002) != 0)
        	sbExportOptions += ",PDF";

        // Xls
        if ((pdwExportOptionValue & 0x00000004) != 0)
        	sbExportOptions += ",XLS";            

        // Xlsx
        if ((pdwExportOptionValue & 0x00080000) != 0)
        	sbExportOptions += ",XLSX";

        // Doc
        if ((pdwExportOptionValue & 0x00000008) != 0)
        	sbExportOptions += ",DOC";

        // Docx
        if ((pdwExportOptionValue & 0x00800000) != 0)
        	sbExportOptions += ",DOCX";

        // Ppt
        if ((pdwExportOptionValue & 0x00000010) != 0) 
        	sbExportOptions += ",PPT";

        // Pptx
        if ((pdwExportOptionValue & 0x04000000) != 0)
        	sbExportOptions += ",PPTX";

        // Html
        if ((pdwExportOptionValue & 0x00000020) != 0)
        	sbExportOptions += ",HTML";

        // Txt
        if ((pdwExportOptionValue & 0x00000040) != 0)
        	sbExportOptions += ",TXT";

        // Csv
        if ((pdwExportOptionValue & 0x00000080) != 0)
        	sbExportOptions += ",CSV";

        // Jpg
        if ((pdwExportOptionValue & 0x00000100) != 0)
        	sbExportOptions += ",JPG";

        // PNG
        if ((pdwExportOptionValue & 0x00100000) != 0)
        	sbExportOptions += ",PNG";

        // GIF
        if ((pdwExportOptionValue & 0x00200000) != 0)
        	sbExportOptions += ",GIF";

        // svg
        if ((pdwExportOptionValue & 0x00000200) != 0)
        	sbExportOptions += ",SVG";            

        // TIF
        if ((pdwExportOptionValue & 0x00000400) != 0)
        	sbExportOptions += ",TIF";    

        // HML
        if ((pdwExportOptionValue & 0x00000800) != 0)
        	sbExportOptions += ",HML";    

        // HWPX
        if ((pdwExportOptionValue & 0x01000000) != 0)
        	sbExportOptions += ",HWPX";    

        // ODT
        if ((pdwExportOptionValue & 0x02000000) != 0)
        	sbExportOptions += ",ODT";    

        // MHT
        if ((pdwExportOptionValue & 0x00010000) != 0)
        	sbExportOptions += ",MHT";    
        
        // Bankbook
        if ((pdwExportOptionValue & 0x00020000) != 0)
        	sbExportOptions += ",Bankbook";    
        
        // GUL
        if ((pdwExportOptionValue & 0x00040000) != 0)
        	sbExportOptions += ",GUL";    
        
        // OPZ
        if ((pdwExportOptionValue & 0x00400000) != 0)
        	sbExportOptions += ",OPZ";    
        
        // Cuts the prefix and the comma after it: 0x80002 builds "Nothing,PDF,XLSX" and returns
        // "PDF,XLSX", while 0 returns "Nothing".
        if(!sbExportOptions.equals("Nothing")) {
        	sbExportOptions = OZ.substringFrom(sbExportOptions, "Nothing".length() + 1);
        }
        
        return sbExportOptions;
        
	}
	
	/**
	 * Sets the export flags from a keyword or a format list. "All", "Nothing" and "ByPrintable"
	 * are matched ignoring case and stored as fixed values without a dirty mark; any other text is
	 * lower-cased and passed through s_convert_export_option, and only that branch calls
	 * markDirty.
	 */
	public void jsFunction_SetExportOption(String a_exportOption) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		shape.document.checkEventDenied(832);

		String exportOption = OZ.requireText(a_exportOption);

		if (OZ.compareIgnoreCase(exportOption, "All") == 0)
		{
			// The same value is compared in GetExportOption to report "All".
			shape.setExportFlags(268374014);
		}
		else if (OZ.compareIgnoreCase(exportOption, "Nothing") == 0)
		{
			shape.setExportFlags(0);
		}
		else if (OZ.compareIgnoreCase(exportOption, "ByPrintable") == 0)
		{
			// 4096 is 0x1000, the bit GetExportOption tests to report "ByPrintable".
			shape.setExportFlags(4096);
		}
		else
		{
			// Lower-casing first lets "PDF,XLSX" match the lower-case names the converter searches
			// for.
			String strExportOption = exportOption.toLowerCase();

			int dwExportOption = s_convert_export_option(strExportOption);
			
			shape.setExportFlags(dwExportOption);

			shape.markDirty(false);
		}
	}

	/**
	 * Reads the flags back as text.
	 */
	public String jsFunction_GetExportOption() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return "";

		String strExportOption = "";
		
		int nExportOption = shape.getExportFlags();
		// Checked in order: the exact "All" value first, then the 0x1000 bit, which wins over any
		// format bits also set, and only then the list conversion; 0 gives "Nothing".
		if (nExportOption == 268374014)
		{
			strExportOption = "All";
		}
		else if ((nExportOption & 0x1000) != 0)
		{
			strExportOption = "ByPrintable";
		}
		else
		{
			strExportOption = s_convert_export_option2(nExportOption); 
		}
		
		return strExportOption;
	}
	
	
	/**
	 * The second script argument goes through optBoolean and is used as the useMaxRow flag; -1 is
	 * passed as the location, so the helper takes its current-row branch.
	 */
	public boolean jsFunction_IsDataSetValueNull(String a_dsName, Object a_fieldName) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return false;

		String dsName = OZ.requireText(a_dsName);
		boolean useMaxRow = OZ.optBoolean(null, a_fieldName, false);

		return OZCCompCmd.IsDataSetValueNull_s(dsName, shape, shape.document, useMaxRow, -1);
	}
	
    /**
     * Reports whether a qualified value is null, with the same name split and special sources as
     * GetDataSetValue_s, but a missing data set raises error 1003 instead of giving a result.
     */
    public static boolean IsDataSetValueNull_s(String a_dsName, ShapeComponent a_this, ShapeDocument a_doc, Boolean useMaxRow, int a_loc)
    {      
		StringRef dsName = new StringRef(a_dsName);
		StringRef srcName = new StringRef("");
		StringRef fieldName = new StringRef("");

		OZ.splitDecimal(dsName, srcName);
		if(OZ.compareIgnoreCase((String) dsName.value, "OZInputJSON") == 0) {
			fieldName.value = srcName.value;
			srcName.value = dsName.value;
			dsName.value = "";
		}
		else {
			// field name과 source 분리
			OZ.splitDecimal(srcName, fieldName);
			if(((String) srcName.value).equals("")) {
				srcName.value = dsName.value;
				dsName.value = "";
			}
		}

        if (a_doc != null)
        {
        	RecordSource ds = null;
            IntRef rowIndex = new IntRef(0);
            
    		// These parameter sources are located through the document and then checked like any
    		// data set below.
    		if ( ((String) dsName.value).length() == 0 && (
    			OZ.compareIgnoreCase((String) srcName.value, "OZFormParam") == 0 ||
    			OZ.compareIgnoreCase((String) srcName.value, "OZSystem") == 0 ||
    			OZ.compareIgnoreCase((String) srcName.value, "OZResource") == 0))
        	{
        		ds = a_doc.findParam("", (String) srcName.value);
        	}
    		else if ( ((String) dsName.value).length() == 0 && OZ.compareIgnoreCase((String) srcName.value, "OZEFormData") == 0)
    		{
                // Form data counts as null only when the viewer resolves nothing.
                Object data = a_doc.getViewer().resolveFormData(a_doc, (String) fieldName.value);
                if(data == null) {
    				return true;
    			}
    			else {
    				return false;
    			}    			
    		}
    		else if(((String) dsName.value).length() == 0 && OZ.compareIgnoreCase((String) srcName.value, "OZInputJSON") == 0) {
                // A missing node counts as null; string, boolean, number and object kinds count as
                // present, and any other kind, arrays included, counts as null here even though
                // GetDataSetValue_s returns data for arrays.
                FormNode pNode = a_doc.getViewer().resolveInputJson(a_doc, (String) fieldName.value);

                if(pNode == null)
    				return true;

				// 3: 문자열, 5: boolean, 4: 숫자, 1: 객체
				if(pNode.getKind() == 3 ||
                			pNode.getKind() == 5 ||
                			pNode.getKind() == 4 ||
                			pNode.getKind() == 1) {
                	return false;
				}
            	
                return true;
			}
    		else {
            	// OZParam skips the component's own data set, as in GetDataSetValue_s.
            	if(OZ.compareIgnoreCase((String) srcName.value, "OZParam") == 0) {
    	        	ds = FieldValueUtil.locateDataSet(a_doc, null, 0, a_this, (String) dsName.value, (String) srcName.value, (String) fieldName.value, rowIndex);
            	}
                else
                {
    				a_doc.checkEventAllowed(33554450);
    				
    				IntRef startIdx2 = new IntRef(0);
    				ds = FieldValueUtil.locateDataSet(a_doc, a_this.resolveDataSet(startIdx2), startIdx2.value, a_this, (String) dsName.value, (String) srcName.value, (String) fieldName.value, rowIndex);
                }
        	}
        	
	        if (ds == null)
	        {
	        	OZ.throwError(1003,  "IsDataSetValueNull: dataset is not found. : " + a_dsName);
	        }
	        
	        // With useMaxRow the last row of the window is tested instead of the current row.
	        if (useMaxRow) {
		        rowIndex.value = ((SortableDataSet) ds).getWindowEnd(rowIndex.value);
		    }
		    
	        if (rowIndex.value < 0) 
				rowIndex.value = 0;
			
			// Loads an unfetched window before testing, so the null check never runs on rows that
			// were not read; a load failure is reported as error 1003.
			try {
				if(((SortableDataSet)ds).getFetchedCount(rowIndex.value) < 0) {
					((SortableDataSet)ds).fetchRows(rowIndex.value, 0, 0);
				}
			} catch(IOException ex) {
				OZ.throwError(1003, "GetDataSetRowCount: " + ex.getMessage());
			}
			
	        int baseIndex = 0;
	        // Outer guard that puts the cursor back in the finally block, covering both branches
	        // and every exception path.
	        DataSetCursorRestore dataSetCursorGuard = new DataSetCursorRestore(ds, rowIndex.value);
	        try {	        
		        try
		        {
		            // Location branch: a position that fails isValidAt counts as null; otherwise
		            // the cursor is moved there and the field is tested at that position.
		            if (a_loc > -1 && !useMaxRow) {
		            	if (ds.isValidAt(rowIndex.value, a_loc)) {
		            		DataSetCursorRestore cursorRestore = new DataSetCursorRestore(ds, rowIndex.value);
					    	ds.advanceWith(rowIndex.value, a_loc, true);
		            		return ds.isFieldNull(rowIndex.value, ds.getFieldIndex((String) fieldName.value));
		            	}
		            	else {
		            		return true;
		            	}
		            }
		            else {
			            // DataSet 내에서 Record의 Index가 0 또는 1로 시작하는것이 달라서 0으로 시작하도록 맞춘다.
			            if (((SortableDataSet) ds).getRowIndex(rowIndex.value) < 1 && ((SortableDataSet) ds).nextRow(rowIndex.value)) {
			            	baseIndex = 1;
			            }
				        
						boolean isValueNull = ds.isFieldNull(rowIndex.value, ds.getFieldIndex((String) fieldName.value));
						
						// 원래의 RowIndex로 되돌림
			            if (baseIndex == 1) {
			            	ds.resetRowIndex(rowIndex.value);
			            }
						
				        return isValueNull;
		            }
		        }
	        	catch (SourceException aex) {
	        		// 원래의 RowIndex로 되돌림
		            if (baseIndex == 1) {
		            	// Each catch repeats the reset before raising error 1003, so the row step
		            	// taken above is undone even on failure.
		            	ds.resetRowIndex(rowIndex.value);
		            }
	            	OZ.throwError(1003, "IsDataSetValueNull: " + aex.GetErrorMessageSuper());
	            }
	            catch (BarcodeException aex) {
	            	// 원래의 RowIndex로 되돌림
		            if (baseIndex == 1) {
		            	ds.resetRowIndex(rowIndex.value);
		            }
	            	OZ.throwError(1003, "IsDataSetValueNull: " + aex.GetErrorMessageSuper());
	            }
	            catch (Throwable ex) {
	            	// 원래의 RowIndex로 되돌림
		            if (baseIndex == 1) {
		            	ds.resetRowIndex(rowIndex.value);
		            }
	            	OZ.throwError(1003, "IsDataSetValueNull: " + ex.getMessage());
	            }	   
	        } finally {
	        	dataSetCursorGuard.restore();
	        }        
        }
        
        // Reached when a_doc is null.
        OZ.throwError(1003, "IsDataSetValueNull: unknown error");
        return false;
    }

	/**
	 * User Value
	 * @return User Value
	 */
	public Object jsFunction_GetUserValue() {
		// Values live in the document's paramStore keyed by the shape's serial, so every command
		// object wrapping the same shape sees the same value.
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return null;
		
		return shape.document.paramStore.get(shape.getSerial());
	}

	/**
	 * User Value
	 * @param value User Value
	 */
	public void jsFunction_SetUserValue(Object value) {
		// Stores any script value under the shape's serial, then flags document globals as
		// changed.
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		shape.document.paramStore.put(shape.getSerial(), value);
		
		shape.document.markGlobalsChanged();
		
		// Also marks the owning page with setOnDisk(true) when the shape is on one; shapes without
		// a page skip this step.
		if ( shape.page != null ) shape.page.setOnDisk(true);
	}
	
	/**
	 * Forwards the raw name to IsDataSetLastRow_s.
	 */
	public boolean jsFunction_IsDataSetLastRow(Object a_dsName) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		return OZCCompCmd.IsDataSetLastRow_s(a_dsName, shape, shape.document);		
	}
	
	/**
	 * Tells whether the located data set has no row after the current one in its window.
	 */
	public static boolean IsDataSetLastRow_s(Object a_dsName, ShapeComponent a_this, ShapeDocument a_doc) {
		StringRef dsName = new StringRef(OZ.optString(null, a_dsName, ""));
		StringRef srcName = new StringRef("");
		String fieldName = "";
		
		OZ.splitDecimal(dsName, srcName);

		if (a_doc != null) {
			a_doc.checkEventAllowed(33554450);

			Object saReturn = null;
			IntRef rowIndex = new IntRef(0);
			
			RecordSource ds = null;
			
			IntRef startIdx = new IntRef(0);
			ds = FieldValueUtil.locateDataSet(a_doc, a_this.resolveDataSet(startIdx), startIdx.value, a_this, (String) dsName.value, (String) srcName.value, fieldName, rowIndex);

			if(ds == null)
				OZ.throwError(1003, "IsDataSetLastRow: dataset is not found. : " + OZ.optString(null, a_dsName, ""));

			// Keeps the index as located, negative included; the clamped copy is used only for the
			// fetch, while hasNextRow receives this original value.
			int tmpRowIndex = rowIndex.value;
			
			if (rowIndex.value < 0) {
	        	rowIndex.value = 0;
			}
			
	    	try {
	    		if(((SortableDataSet)ds).getFetchedCount(rowIndex.value) < 0) {
					((SortableDataSet)ds).fetchRows(rowIndex.value, 0, 0);
				}
	    	} catch(IOException ex) {
	    		OZ.throwError(1003, "GetDataSetRowCount: " + ex.getMessage());
	    	}	   			
			
			try {
				// The answer is the negation of hasNextRow, so an empty window also reports true
				// whenever hasNextRow returns false for it.
				return !((SortableDataSet) ds).hasNextRow(tmpRowIndex);
			} catch(MissingDataException  ex) {
				OZ.throwError(1003, "IsDataSetLastRow: " + ex.GetErrorMessageSuper());
			} catch(BarcodeException  ex) {
				OZ.throwError(1003, "IsDataSetLastRow: " + ex.GetErrorMessageSuper());
			} catch(Throwable  ex) {
				OZ.throwError(1003, "IsDataSetLastRow: " + ex.getMessage());
			}
		}
		
		OZ.throwError(1003, "IsDataSetLastRow: unknown error");
		return true;
	}

	/**
	 * Returns the tooltip text, or an empty string without a component.
	 */
	public String jsFunction_GetTooltipText() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return "";

		return shape.getTooltip();
	}

	public void jsFunction_SetTooltipText(String a_value) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		String value = OZ.requireText(a_value);
		
		shape.document.checkEventDenied(832);

		shape.setTooltip(value);
		// The tooltip setter marks with markDirty(true), unlike the alternative text and link
		// setters, which use false.
		shape.markDirty(true);
	}

	/**
	 * Returns the alternative text, or an empty string without a component.
	 */
	public String jsFunction_GetAlternativeText() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return "";
		
		return shape.getAltText();
	}

	/**
	 * Stores alternative text after the 832 event check.
	 */
	public void jsFunction_SetAlternativeText(String a_value) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		String value = OZ.requireText(a_value);
		
		shape.document.checkEventDenied(832);
		
		shape.setAltText(value);
		shape.markDirty(false);
	} 
	
	/**
	 * Returns the style class name, or an empty string without a component.
	 */
	public String jsFunction_GetStyleClassName() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return "";

		return shape.getStyleClassName();
	}
	
	/**
	 * Stores the class name and marks the shape dirty with mask 50331664, a mask no other setter
	 * here uses.
	 */
	public void jsFunction_SetStyleClassName(String a_value) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		String value = OZ.requireText(a_value);

		shape.document.checkEventDenied(832);

		shape.setStyleClass(value);
		shape.markDirty(true, 50331664);
	}
	
	/**
	 * Only bits 0xf0 of the input type are read. 0 and 0xf0 both report "Always", 0x10
	 * "MainScreenOnly", 0x20 "SubScreenOnly", and any other combination gives an empty string.
	 */
	public String jsFunction_GetMultiscreenVisibleType() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return "";
		
		int nMultiscreenMode = shape.getMultiScreenInputType() & 0xf0;
		
		switch(nMultiscreenMode) {
		case 0:
		case 0xf0:
			return "Always";			
		case 0x10:
			return "MainScreenOnly";			
		case 0x20:
			return "SubScreenOnly";			
		default:
			break;
		}
		
		return "";
	}

	public void jsFunction_SetMultiscreenVisibleType(String a_value) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		shape.document.checkEventAllowed(100667418);
		
		String value = OZ.requireText(a_value);
		
		// Clears bits 0xf0 and keeps the rest of the input type, so the other flags stored there
		// survive the change.
		int nMultiscreenMode = shape.getMultiScreenInputType() & (~0xf0);
		if (OZ.compareIgnoreCase(value, "MainScreenOnly") == 0) {
			nMultiscreenMode |= 0x10;
		}
		else if (OZ.compareIgnoreCase(value, "SubScreenOnly") == 0) {
			nMultiscreenMode |= 0x20;
		}
		else if (OZ.compareIgnoreCase(value, "Always") == 0) {
			nMultiscreenMode |= 0xf0;
		}
		
		// An unrecognised value leaves the cleared bits at 0, which GetMultiscreenVisibleType then
		// reports as "Always"; setting "Always" explicitly stores 0xf0 instead.
		shape.setMultiScreenInputType(nMultiscreenMode);
		shape.markDirty(false, 65552);
	}
	
	/**
	 * Returns the script object of the page the shape sits on, after its own event check, or null
	 * when the shape has no page.
	 */
	public Scriptable jsFunction_GetPage() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return null;

		shape.document.checkEventAllowed(100270048);
		
		if (shape.page != null) {
			return shape.page.getScriptObject(true);
		}
		
		return null;
	}
	
	/**
	 * Returns the export properties text, or an empty string without a component.
	 */
	public String jsFunction_GetExportProperties() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return "";

		return shape.getExportProperties();
	}

	/**
	 * Stores the text as given and marks the shape dirty; no event check runs before the store.
	 */
	public void jsFunction_SetExportProperties(String a_value) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		String value = OZ.requireText(a_value);
		shape.setExportProperties(value);	
		shape.markDirty(false);
	}
	
	/**
	 * Builds a Spacing from a script value: Double or Integer values become a numeric Spacing
	 * through optDouble with default 0.125, any other non-null value is read as text with default
	 * "0", and null raises error 1003.
	 */
	public static Spacing ChangeVariantToBorderThick(Object pBorderThickValue)
	{		
		Spacing BorderThick = null;	
		
		if (pBorderThickValue == null)
		{
			OZ.throwError(1003,  "InValid Argument Type");			
		}
		else if (pBorderThickValue instanceof Double || pBorderThickValue instanceof Integer)
		{
			double dVal = OZ.optDouble(null, pBorderThickValue, 0.125);     
		    // Set returned value
			BorderThick = new Spacing(dVal);
		}
		else 
		{
			String pValue = OZ.optString(null, pBorderThickValue, "0");
		    // Set returned value
			BorderThick = new Spacing(pValue);
		}
		return BorderThick;
	}
	
	/**
	 * Same conversion rules as ChangeVariantToBorderThick, producing a Range instead of a Spacing.
	 */
	public static Range ChangeVariantToBorderRadius(Object pBorderRadiusValue)
	{		
		Range roundRectRound = null; 

		if (pBorderRadiusValue == null)
		{
			OZ.throwError(1003,  "InValid Argument Type");			
		}
		else if (pBorderRadiusValue instanceof Double || pBorderRadiusValue instanceof Integer)
		{
			double dVal = OZ.optDouble(null, pBorderRadiusValue, 0.125);
		    // Set returned value
			roundRectRound = new Range(dVal);
		}
		else 
		{			
			String pValue = OZ.optString(null, pBorderRadiusValue, "0");
			// Set returned value
			roundRectRound = new Range(pValue);
		}

		return roundRectRound;
	}
	
	/**
	 * Runs the script stored on the shape for one of six event names and returns its result for
	 * the two events whose result is used; every other path returns Undefined.instance.
	 */
	public Object jsFunction_TriggerEvent(final String a_eventType, Object a_param1, Object a_param2, Object a_param3, Object a_param4) {
		Object undefined = Undefined.instance;
		
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return undefined;
		
		String eventTypeString = OZ.requireText(a_eventType);
		int eventType = 0;

		// Names are matched case-sensitively; any other name returns undefined before the shape's
		// properties are read.
		if (eventTypeString.equals("OnValueChanged")) {
			eventType = 2229766;
		}
		else if (eventTypeString.equals("OnFocus")) {
			eventType = 2229774;
		}
		else if (eventTypeString.equals("OnKillFocus")) {
			eventType = 2229775;
		}
		else if (eventTypeString.equals("OnClick")) {
			eventType = 2229771;
		}
		else if (eventTypeString.equals("OnKeyReturn")) {
			eventType = 2229788;
		}
		else if (eventTypeString.equals("OnCheckValidity")) {
			eventType = 2229772;
		}
		else {
			return undefined;
		}
		
		// The handler runs only when the property exists and its script text is not empty;
		// otherwise nothing runs and undefined is returned.
		if (shape.props.hasProperty(eventType)) {
			String script = shape.props.getString(eventType);
			if (!OZ.isNullOrEmptyText(script)) {
				// 스크립트 리턴 값을 처리해야하는 이벤트 (OnCheckValidity)
				if (eventType == 2229772) {
					// OnCheckValidity runs without an argument and its result becomes the return
					// value.
					undefined = shape.invokeFunction(script, eventType);
				}
				// 스크립트 리턴 값을 처리해야하는 이벤트 (OnKeyReturn)
				else if (eventType == 2229788) {
					// OnKeyReturn passes the first script argument through toIntValue and returns
					// the handler's result.
					undefined = shape.invokeFunctionWithArg(script, eventType, shape.document.toIntValue(a_param1));
				}
				// 스크립트 리턴값이 없는 이벤트들
				else if (eventType == 2229771 ||
						 eventType == 2229766 ||
						 eventType == 2229774 ||
						 eventType == 2229775) {
					// Click, value change, focus and kill focus run with the same integer argument
					// but their results are dropped.
					shape.invokeFunctionWithArg(script, eventType, shape.document.toIntValue(a_param1));
				}
				
				// OnKillFocus, OnKeyReturn
				if (eventType == 2229775 ||
					eventType == 2229788)
				{
					// After kill focus or key return, a ShapeControl refreshes its selection once
					// the handler has run; other shapes skip this.
					if (shape instanceof ShapeControl)
					{
						(((ShapeControl)shape)).refreshSelection();
					}
				}
			}
		}

		return undefined;
	}
	
	/**
	 * Gives the type name registered for the shape's type code.
	 */
	public String jsFunction_GetInputType() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return "";
		
		return s_GetInputTypeName(shape.getTypeCode());	
	}
	
	/**
	 * Looks the code up in ShapeComponent.typeNamesById and answers "None" for a code that has no
	 * entry.
	 */
	public static String s_GetInputTypeName(int a_inputTypeId) {
		String name = "";
		
		if (ShapeComponent.typeNamesById.containsKey(a_inputTypeId)) {
			name = (String)ShapeComponent.typeNamesById.get(a_inputTypeId);
		}
		else {
			name = "None";
		}
		
		return name;
	}

	/**
	 * Property 변경 처리 jsFunction
	 * 
	 * @param a_name  Property name
	 * @param a_value Property value
	 * @return 변경 여부
	 */
	public boolean jsFunction_ChangeCompProperty(String a_name, String a_value) {

		// Changes one property by name and reports whether it was applied.
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return false;
		
		shape.document.checkEventDenied(768);
		
		String name = OZ.requireText(a_name);
		String value = OZ.requireText(a_value);
		
		// The name "addchangedpropertynames" is handled here and never reaches PropertyDiff: the
		// value is split at commas, so "a,b" adds the two names "a" and "b" to the shape's list,
		// and the call returns true without a dirty mark.
		if (name.equals("addchangedpropertynames")) {
			ObjectList list = new ObjectList(String.class);
			list.add(StringSplitter.splitOnChar(',', value));
			shape.appendNames(list);

			return true;
		} else if (PropertyDiff.applyProperty(shape, name, value)) {
			shape.markDirty(16);
			shape.markDirty(true);
			
			return true;
		}

		return false;
	}

	/**
	 * 객체 Left, Top, Width, Height 값 설정
	 * 
	 * @param a_left   Left value
	 * @param a_top    Top value
	 * @param a_width  width value
	 * @param a_height Height value
	 */
	public void jsFunction_SetBounds(double a_left, double a_top, double a_width, double a_height) {
		
		// Sets all four edges with one event check and one pair of dirty marks, applying the same
		// point conversion and the same clamp of width and height at 0 as the single setters.
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;

		shape.document.checkEventDenied(768);

		double left = shape.document.toPoints(a_left);
		double top = shape.document.toPoints(a_top);
		double width = shape.document.toPoints(a_width);
		double height = shape.document.toPoints(a_height);

		if (width < 0) {
			width = 0.;
		}
		if (height < 0) {
			height = 0.;
		}

		shape.setLeft(left);
		shape.setTop(top);
		shape.setWidth(width);
		shape.setHeight(height);

		shape.markDirty(61440);
		shape.markDirty(true, 61440);
	}

	/**
	 * 이 Shape를 ReportPage에서 삭제
	 */
	public void jsFunction_Remove() {
		
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;

		// Removes this shape from its page's item list.
		shape.document.checkEventAllowed(100242592);

		boolean isRenderService = false;
		// With event flag 0x1000 set, only the document's active shape may remove itself; for any
		// other shape the call returns with no change.
		if ((shape.document.getEventFlags() & 0x1000) != 0) {
			isRenderService = true;

			ShapeComponent component = shape.document.getActiveShape();
			if (component != shape)
				return;
		}

		// Shapes whose type code ShapeTypes.isCanvasShape rejects are left in place.
		if (!ShapeTypes.isCanvasShape(shape.getTypeCode()))
			return;

		ReportPage page = shape.page;

		// Remove Shape
		int itemIndex = page.indexOfItem(shape);
		// indexOfItem gives a negative value for a shape not in the list, and then nothing is
		// removed or notified.
		if (itemIndex >= 0) {
			page.getItems().removeAt(itemIndex);
			page.setOnDisk(true);

			// The index taken before removal is also given to the print settings, so both the item
			// and any entry at that position are dropped for the same slot.
			EntryManager entryMgr = shape.document.getViewer().getPrintSettings();
			if (entryMgr != null) {
				entryMgr.removeByShapeAt(page, itemIndex);
			}

			// The session is told about the removal, with change code 536870912, only outside the
			// 0x1000 event mode.
			if (!isRenderService) {
				shape.document.getViewer().getSession().onShapeChanged(shape, 536870912);
			}
		}
	}

	/**
	 * Returns the braille text, or an empty string without a component.
	 */
	public String jsFunction_GetBrailleTextJson() {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return "";

		return shape.getBraille();
	}
	
	/**
	 * Stores braille text after the 832 event check.
	 */
	public void jsFunction_SetBrailleTextJson(String value) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		String compValue = OZ.requireText(value);
		
		shape.document.checkEventDenied(832);

		shape.setBraille(compValue);
		shape.markDirty(false);
	}
	
	/**
	 * Reads the visibility bit for a named participant.
	 */
	public boolean jsFunction_IsVisibleByParticipant(String a_participant) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return false;
		
		String participant = OZ.requireText(a_participant);
		
		int participantIndex = 0;
		
		// An empty name keeps index 0 and reads that bit; a non-empty name that indexOfName maps
		// to 0 counts as unknown and gives false.
		if (!OZ.isNullOrEmptyText(participant)) {
			participantIndex = shape.document.indexOfName(participant);
			
			if (participantIndex == 0) {
				return false;
			}
		}
		
		return shape.isVisibleBit(participantIndex);
	}
	
	/**
	 * Sets or clears the visibility bit for a named participant, then marks the shape dirty with
	 * mask 126992.
	 */
	public void jsFunction_SetVisibleByParticipant(String a_participant, boolean visible) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null)
			return;
		
		shape.document.checkEventDenied(768);
		
		String participant = OZ.requireText(a_participant);
		
		int participantIndex = 0;
		
		if (!OZ.isNullOrEmptyText(participant)) {
			participantIndex = shape.document.indexOfName(participant);
			
			// A non-empty name that maps to index 0 counts as unknown and leaves the bits
			// unchanged.
			if (participantIndex == 0) {
				return;
			}
		}
		
		shape.setVisibleBit(participantIndex, visible);
		
		shape.markDirty(true, 126992);
	}
	
	/**
	 * Builds a name prefix from "OZScript", the first five characters of a random UUID and the
	 * current time in milliseconds, giving a new prefix on each call.
	 */
	private String MakeJScriptPrefix() {
		String uuid =  UUID.randomUUID().toString().substring(0, 5).replace("-", "");		
		
		Date date = new Date();
		String timestamp = String.valueOf(date.getTime());
		
		return "OZScript" + uuid + timestamp;
	}
	
	/**
	 * Returns the stored property text for four of the event names, or an empty string when the
	 * shape is missing, the form flag is off, the name is different, or no handler property
	 * exists.
	 */
	public String jsFunction_GetEventScript(String propertyName) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null || !Environment.s_beForm) {
			return "";
		}
		
		int eventType = 0;
		String retScript = "";
		
		if (propertyName.equals("OnFocus")) {
			eventType = 2229774;
		}
		else if (propertyName.equals("OnKillFocus")) {
			eventType = 2229775;
		}
		else if (propertyName.equals("OnValueChanged")) {
			eventType = 2229766;
		}
		else if (propertyName.equals("OnClick")) {
			eventType = 2229771;
		}
		else {
			return retScript;
		}
		
		if (shape.props.hasProperty(eventType)) {
			retScript = shape.props.getString(eventType);
		}
		
		return retScript;
	}
	
	/**
	 * Replaces the handler of one of four events with new script text, wrapped as a JavaScript
	 * function under a fresh generated name.
	 */
	public void jsFunction_SetEventScript(String propertyName, String script) {
		ShapeComponent shape = (ShapeComponent) m_pComp;
		if (shape == null || !Environment.s_beForm) {
			return;
		}
		
		shape.document.checkEventAllowed(100667450);
		
		// trim2 removes surrounding whitespace before the text is placed inside the function body.
		String trimScript = OZ.trim2(script);		// Trimming whitespace from both end
		
		String strUserScript = trimScript;
		int eventType = 0;
		String strCompId = shape.getName();
		String escaped_script_name = "";
		String strTemplatePath = "";
		
		String strJScriptFunction = MakeJScriptPrefix();
		
		if (!OZ.isNullOrEmpty(strJScriptFunction)) {		
			// The full name has the form prefix.componentName.propertyName; a new prefix on each
			// call keeps an earlier handler's function from being overwritten.
			String strJScriptNamespace = strJScriptFunction + "." + strCompId + "." + propertyName;
			escaped_script_name = ShapeDocument.escapeScriptName(strJScriptNamespace);			
			
			if (propertyName.equals("OnFocus")) {
				eventType = 2229774;
			}
			else if (propertyName.equals("OnKillFocus")) {
				eventType = 2229775;
			}
			else if (propertyName.equals("OnValueChanged")) {
				eventType = 2229766;
			}
			else if (propertyName.equals("OnClick")) {
				eventType = 2229771;
			}
			else {
				return;
			}
			
			String script_eval = null;
			
			// Wraps the user text as a function of ozarg_mainScreen and This whose body runs
			// inside with (This), so bare names in the script resolve against This first.
			script_eval = escaped_script_name + " = function(ozarg_mainScreen,This) {with (This) {\n" + strUserScript + "\n}};";
			
			// 이벤트 핸들러 존재 여부 검사
			if (shape.props.hasProperty(eventType)) {
				ScriptContext scriptContext = shape.document.loadScripts();
				if (scriptContext != null) {
					// Only an existing handler property is replaced, and only when loadScripts
					// returns a context; setString returns the property set that is assigned back.
					// After this, GetEventScript returns the escaped function name, not the script
					// text.
					shape.props = shape.props.setString(eventType, escaped_script_name);
					
					// 스트립트 컨텍스트에다가 스크립트 추가
					scriptContext.addScript(strJScriptNamespace, script_eval);
					
					// The context is run right away only when document flag 32 is set; otherwise
					// the added script waits for the next run.
					if (shape.document.hasFlag(32)) {						
						scriptContext.run();
					}
				}
			}
		}
	}
}
