/*
 * Exposes the properties of one cell shape to scripts: each public jsFunction_ method reads or
 * changes the CellShape held in the inherited m_pComp field, and when that field is null it
 * returns an empty string, zero or false, or does nothing. Getters turn the shape's integer codes
 * into the names scripts use, and setters parse those names back, in most cases leaving the value
 * alone when a name is unknown. Several script properties are kept in shape fields whose names
 * differ from the property, so a getter and its setter must keep using the same field. Most
 * setters pass a bit mask to the document's checkEventDenied or checkEventAllowed, then change the
 * shape, then call markDirty with flags that vary by property. Size and font-fit queries measure
 * through the document's current state when certain event flags are set, and otherwise through a
 * short-lived PageRenderer that they dispose of.
 */
package oz.client.shape.cmd;

import java.io.IOException;

import app.core.OZ;
import app.core.SessionState;
import oz.client.Dimensions;
import oz.client.ImageTask;
import oz.client.NumberSeriesList;
import oz.client.Rect;
import oz.client.ScaledImage;
import oz.client.canvas.BaseCanvas;
import oz.client.canvas.PageRenderer;
import oz.client.editor.SelectionModel;
import app.client.shape.AttachedTextShape;
import app.client.shape.CellShape;
import app.client.shape.ShapeBase;
import app.client.shape.ShapeDocument;
import app.client.shape.ShapeTypes;
import app.client.shape.UserComponent;
import game.client.util.ShapeTextLayout;
import game.client.util.UserProfile;
import oz.script.builtin.ScriptContext;
import oz.util.Base64Encoder;
import oz.util.form.AttributeMap;

import ozc.org.mozilla.javascript.Scriptable;

/**
 * Script commands for a single cell component.
 */
public class OZCOneCmd extends OZCCompCmd {

	/**
	 * Passes the wrapped object on to the OZCCompCmd constructor; the methods below reach the
	 * component only through the inherited m_pComp field, cast to CellShape.
	 */
	public OZCOneCmd(Object obj) {
		super(obj);
	}

	public OZCOneCmd() {

	}

	/**
	 * Casting a null m_pComp to CellShape gives null, so the test right after the cast is what
	 * guards the accessor; this getter and the others like it return their neutral default instead
	 * of touching the shape.
	 */
	public String jsFunction_GetFormat() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return comp.getDisplayFormat();
	}

	public void jsFunction_SetFormat(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		// The argument is run through requireText before the permission check, and the normalised
		// text is what gets stored or looked up below.
		String v = OZ.requireText(value);
		// The mask 768 is shared by the style setters in this class; the check comes before any
		// change, so the shape is left as it was if the document rejects the call.
		comp.document.checkEventDenied(768);
		// A format name that begins with "userdefined_" is treated as a key into the user-defined
		// attributes of the viewer's pending result. For example "userdefined_price" stores that
		// attribute's value as the display format when the map holds the key, and stores the
		// literal "userdefined_price" when it does not. The prefix test is case-sensitive and must
		// sit at index 0.
		if (v.indexOf("userdefined_") == 0) {
			AttributeMap attrmap = comp.document.getViewer().peekPendingResult().getSettings().getUserDefined();
			if (attrmap != null && attrmap.containsKey(v)) {
				comp.setDisplayFormat(attrmap.get(v).getValue());
			} else {
				comp.setDisplayFormat(v);
			}
		} else {
			comp.setDisplayFormat(v);
		}
		// Only stores the format; the displayed caption is recomputed by ApplyFormat, which is why
		// that method exists separately.
		comp.markDirty(false);
	}

	/**
	 * Calls refreshCaption on the cell and then marks it dirty with true and 15, the same
	 * arguments SetValue passes after a successful update.
	 */
	public void jsFunction_ApplyFormat() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.refreshCaption();
		comp.markDirty(true, 15);
	}

	public String jsFunction_GetCustomProperty(String name) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		String n = OZ.requireText(name);
		String rv = "";
		// Custom properties exist only for kind 5, which GetDrawingType reports as
		// "UserComponent"; for other kinds, and when no worker has been created yet, the result is
		// an empty string.
		if (comp.getKind() == 5) {
			UserComponent worker = (UserComponent) comp.userComponent;
			if (worker == null)
				return "";
			rv = worker.getProperty(n).toString();
		}
		return rv;
	}

	/**
	 * Works only on kind 5 cells, but the closing markDirty(true) runs for any kind, even when
	 * nothing was stored.
	 */
	public void jsFunction_SetCustomProperty(String name, String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String n = OZ.requireText(name);
		String v = OZ.requireText(value);
		if (comp.getKind() == 5) {
			// The worker is created lazily on the first set and cached in comp.userComponent, so
			// later calls to this method and to GetCustomProperty reuse the same instance.
			UserComponent worker = (UserComponent) comp.userComponent;
			if (worker == null) {
				worker = new UserComponent();
				// The worker is built from the document's base and work directories, the cell's
				// text formula (the value GetUserClass returns), the client context and the
				// current session's base URL.
				worker.create(comp.document.getBaseDir(), comp.document.getWorkDir(), comp.getTextFormula(),
						comp.document.getClientContext(), SessionState.current().baseUrl);
				comp.userComponent = worker;
			}
			// A value whose first character is "#" makes the worker receive the report parameters
			// before the property is set, but only when the report context holds at least one
			// parameter. For example "#region" with two report parameters calls applyProperties
			// first and then stores "#region" under the given name.
			if (OZ.safeSubstring(v, 0, 1).toLowerCase().equals("#")
					&& comp.document.getReportContext().parameters.size() > 0) {
				worker.applyProperties(comp.document.getReportContext().parameters);
			}

			worker.setProperty(n, v);
		}
		comp.markDirty(true);
	}

	/**
	 * Measures the cell with dispatchBounds and code 51, returning the size in points. It does not
	 * test m_pComp itself, so its two callers check for null before calling it.
	 */
	private Dimensions GetPreferedSize() {
		CellShape comp = (CellShape) m_pComp;
		Dimensions rv = new Dimensions();
		int eventFlags = comp.document.getEventFlags();
		// When bit 2 or bit 0x2000000 of the document's event flags is set, the document's current
		// state is used as the drawing context; both branches make the same call.
		if ((eventFlags & 2) != 0) {
			Dimensions bounds = comp.dispatchBounds(comp.document.getState(), 51, false);
			rv = bounds;

		} else if ((eventFlags & 0x2000000) != 0) {
			Dimensions bounds = comp.dispatchBounds(comp.document.getState(), 51, false);
			rv = bounds;
		} else {
			// Otherwise a temporary PageRenderer is built from the document's properties, depth,
			// style mask and row height, used for one measurement, and disposed of right after.
			PageRenderer render = new PageRenderer(null, comp.document.settings.properties, false,
					comp.document.getDepth(), comp.document.settings.styleMask, comp.document.getRowHeight());
			Dimensions bounds = comp.dispatchBounds(render, 51, false);
			rv = bounds;
			render.dispose();
		}

		return rv;
	}

	/**
	 * Converts the measured width from points into the document's units with fromPoints;
	 * GetPreferedHeight below does the same with the height.
	 */
	public double jsFunction_GetPreferedWidth() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		Dimensions bounds = GetPreferedSize();
		ShapeDocument doc = comp.document;
		return doc.fromPoints(bounds.width);
	}

	public double jsFunction_GetPreferedHeight() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		Dimensions bounds = GetPreferedSize();
		ShapeDocument doc = comp.document;
		return doc.fromPoints(bounds.height);
	}

	/**
	 * Internal margins are held on the shape as padding in points; the getters convert to document
	 * units with fromPoints and the setters convert back with toPoints.
	 */
	public double jsFunction_GetBottomInternalMargin() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		ShapeDocument doc = comp.document;
		return doc.fromPoints(comp.getPaddingBottom());
	}

	public void jsFunction_SetBottomInternalMargin(double value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		ShapeDocument doc = comp.document;
		comp.document.checkEventDenied(768);
		// The value is converted to points before storing, and the shape is then marked dirty
		// twice, first with 61440 and then with true; the top, left and right margin setters
		// repeat this sequence.
		comp.setPaddingBottom(doc.toPoints(value));
		comp.markDirty(61440);
		comp.markDirty(true);
	}

	public double jsFunction_GetTopInternalMargin() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		ShapeDocument doc = comp.document;
		return doc.fromPoints(comp.getPaddingTop());
	}

	public void jsFunction_SetTopInternalMargin(double value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		ShapeDocument doc = comp.document;
		comp.document.checkEventDenied(768);
		// Same sequence as the bottom margin, applied to the top padding.
		comp.setPaddingTop(doc.toPoints(value));
		comp.markDirty(61440);
		comp.markDirty(true);
	}

	public double jsFunction_GetLeftInternalMargin() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		ShapeDocument doc = comp.document;
		return doc.fromPoints(comp.getPaddingLeft());
	}

	public void jsFunction_SetLeftInternalMargin(double value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		ShapeDocument doc = comp.document;
		comp.document.checkEventDenied(768);
		// Same sequence as the bottom margin, applied to the left padding.
		comp.setPaddingLeft(doc.toPoints(value));
		comp.markDirty(61440);
		comp.markDirty(true);
	}

	public double jsFunction_GetRightInternalMargin() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		ShapeDocument doc = comp.document;
		return doc.fromPoints(comp.getPaddingRight());
	}

	public void jsFunction_SetRightInternalMargin(double value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		ShapeDocument doc = comp.document;
		comp.document.checkEventDenied(768);
		// Same sequence as the bottom margin, applied to the right padding.
		comp.setPaddingRight(doc.toPoints(value));
		comp.markDirty(61440);
		comp.markDirty(true);
	}

	/**
	 * The PrintAMP property is kept in the shape's vertical-text flag, read and written directly
	 * without inversion.
	 */
	public boolean jsFunction_IsPrintAMP() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		return comp.isVerticalText();
	}

	public void jsFunction_SetPrintAMP(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		// This mask, 33156992, is shared by the behaviour setters such as RefCopy, Movable,
		// Editable, PageSeparator, UserClass and DPI, and these setters end with markDirty(false).
		comp.document.checkEventDenied(33156992);
		comp.setVerticalText(value);
		comp.markDirty(false);
	}

	public int jsFunction_GetTocLevel() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		return comp.getTocLevel();
	}

	public void jsFunction_SetTocLevel(int value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		// Unlike the style setters, this one uses checkEventAllowed with 33554458, the same mask
		// several getters below check before reading.
		comp.document.checkEventAllowed(33554458);
		comp.setTocLevel(value);
		comp.markDirty(false);
	}

	public String jsFunction_GetDataType() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// Mode codes 1 to 8 name the data types in order; any other code is reported as "Normal",
		// the same name code 1 has.
		int mode = comp.getMode();
		if (mode == 1) {
			return "Normal";
		}
		if (mode == 2) {
			return "Data";
		}
		if (mode == 3) {
			return "System";
		}
		if (mode == 4) {
			return "Parameter";
		}
		if (mode == 5) {
			return "Expression";
		}
		if (mode == 6) {
			return "Group";
		}
		if (mode == 7) {
			return "Summary";
		}
		if (mode == 8) {
			return "Resource";
		}
		return "Normal";
	}

	public void jsFunction_SetDataType(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		// Names are compared without case, so "data" and "DATA" both select mode 2; an unknown
		// name falls through to mode 1, so it reads back as "Normal".
		String v = OZ.requireText(value);
		// Data-binding setters in this class use checkEventAllowed with mask 8 before changing
		// what the cell is bound to.
		comp.document.checkEventAllowed(8);
		String typestring = v;
		if (OZ.compareIgnoreCase(typestring, "Normal") == 0) {
			comp.setMode(1);
		} else if (OZ.compareIgnoreCase(typestring, "Data") == 0) {
			comp.setMode(2);
		} else if (OZ.compareIgnoreCase(typestring, "System") == 0) {
			comp.setMode(3);
		} else if (OZ.compareIgnoreCase(typestring, "Parameter") == 0) {
			comp.setMode(4);
		} else if (OZ.compareIgnoreCase(typestring, "Expression") == 0) {
			comp.setMode(5);
		} else if (OZ.compareIgnoreCase(typestring, "Group") == 0) {
			comp.setMode(6);
		} else if (OZ.compareIgnoreCase(typestring, "Summary") == 0) {
			comp.setMode(7);
		} else if (OZ.compareIgnoreCase(typestring, "Resource") == 0) {
			comp.setMode(8);
		} else {
			comp.setMode(1);
		}
		comp.markDirty(false);
	}

	public String jsFunction_GetText() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		String value = comp.getText();
		if (comp.getKind() == 2 && value.length() > 6
				&& OZ.compareIgnoreCase(OZ.left(value, 6), "ozr://") == 0) {
			try {
				byte[] bytes = comp.document.getClientContext().getItemBytes(value, false, false);
				Base64Encoder encoder = new Base64Encoder();
				value = "data:;base64," + encoder.encode(bytes);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public void jsFunction_SetText(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String v = OZ.requireText(value);
		comp.document.checkEventDenied(768);
		// Hands the text to acceptUserInput, then marks the shape dirty with true and 31; SetValue
		// below takes the updateValue route instead and reports whether it succeeded.
		comp.acceptUserInput(v);
		comp.markDirty(true, 31);
	}

	public String jsFunction_GetDrawingType() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// Kinds 1, 2, 3, 5, 7, 8, 9 and 10 have names; kinds 4 and 6, and any other code, give an
		// empty string.
		int mode = comp.getKind();
		if (mode == 1) {
			return "Label";
		}
		if (mode == 2) {
			return "Image";
		}
		if (mode == 3) {
			return "Barcode";
		}
		if (mode == 5) {
			return "UserComponent";
		}

		if (mode == 7) {
			return "PDF417Barcode";
		}

		if (mode == 8) {
			return "HTML";
		}

		if (mode == 9) {
			return "QRBarcode";
		}

		if (mode == 10) {
			return "DataMatrixBarcode";
		}
		return "";
	}

	public void jsFunction_SetDrawingType(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(33058688);
		String v = OZ.requireText(value);
		// Parsing the kind name is left to setKindByName, so the accepted spellings are those it
		// knows.
		comp.setKindByName(v);
		comp.markDirty(true);
	}

	public String jsFunction_GetBackgroundColor() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// The background colour is kept in the shape's font colour field; the getter formats it
		// with formatRgb and the setter below parses hex text with parseHexColor into the same
		// field, so the two round-trip.
		int rgbColor = comp.getFontColor();
		return BaseCanvas.formatRgb(rgbColor);
	}

	public void jsFunction_SetBackgroundColor(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String v = OZ.requireText(value);
		comp.document.checkEventDenied(768);
		int color = BaseCanvas.parseHexColor(v);
		comp.setFontColor(color);
		comp.markDirty(true);
	}

	public boolean jsFunction_IsTransparent() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		return comp.isTransparent();
	}

	public void jsFunction_SetTransparent(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setTransparent(value);
		comp.markDirty(true);
	}

	public int jsFunction_GetBackgroundAlpha() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		// The background alpha is kept in the shape's left offset field and passed through as an
		// integer without range checking.
		return comp.getLeftOffset();
	}

	public void jsFunction_SetBackgroundAlpha(int value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setLeftOffset(value);
		comp.markDirty(true);
	}

	public boolean jsFunction_IsClipping() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		return comp.isClipping();
	}

	public void jsFunction_SetClipping(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setClipping(value);
		comp.markDirty(true);
	}

	public boolean jsFunction_IsShowBorder() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		// Returns the inverse of isPrintable, and SetShowBorder stores the inverse back, so a
		// value written through this pair reads back as written.
		return !comp.isPrintable();
	}

	public void jsFunction_SetShowBorder(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setPrintable(!value);
		comp.markDirty(true);
	}

	public String jsFunction_GetBorderColor() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// Reads the diagonal colour, the field GetLeftBorderColor also reads, so this reports the
		// left side's colour after per-side changes.
		int rgbColor = comp.getDiagonalColor();
		return BaseCanvas.formatRgb(rgbColor);
	}

	public void jsFunction_SetBorderColor(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(value);
		int color = BaseCanvas.parseHexColor(v);
		// Writes one colour to all four per-side fields used by the side accessors: diagonal for
		// left, highlight for right, outline for top and shade for bottom.
		comp.setDiagonalColor(color);
		comp.setHighlightColor(color);
		comp.setOutlineColor(color);
		comp.setShadeColor(color);
		// Border colour, dash and dash offset setters mark the shape dirty with true and 32.
		comp.markDirty(true, 32);
	}

	public String jsFunction_GetLeftBorderColor() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		int rgbColor = comp.getDiagonalColor();
		return BaseCanvas.formatRgb(rgbColor);
	}

	public void jsFunction_SetLeftBorderColor(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(value);
		int color = BaseCanvas.parseHexColor(v);
		comp.setDiagonalColor(color);
		comp.markDirty(true, 32);
	}

	public String jsFunction_GetRightBorderColor() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		int rgbColor = comp.getHighlightColor();
		return BaseCanvas.formatRgb(rgbColor);
	}

	public void jsFunction_SetRightBorderColor(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		// This setter maps a null argument to an empty string itself before parsing, rather than
		// going through requireText as the other side setters do.
		String v = value;
		if (v == null) {
			v = "";
		}
		int color = BaseCanvas.parseHexColor(v);
		comp.setHighlightColor(color);
		comp.markDirty(true, 32);
	}

	public String jsFunction_GetTopBorderColor() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		int rgbColor = comp.getOutlineColor();
		return BaseCanvas.formatRgb(rgbColor);
	}

	public void jsFunction_SetTopBorderColor(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(value);
		int color = BaseCanvas.parseHexColor(v);
		comp.setOutlineColor(color);
		comp.markDirty(true, 32);
	}

	public String jsFunction_GetBottomBorderColor() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		int rgbColor = comp.getShadeColor();
		return BaseCanvas.formatRgb(rgbColor);
	}

	public void jsFunction_SetBottomBorderColor(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(value);
		int color = BaseCanvas.parseHexColor(v);
		comp.setShadeColor(color);
		comp.markDirty(true, 32);
	}

	public String jsFunction_GetLeftBorderThickness() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// The thickness is held as an object whose toString form is returned; the setters convert
		// the script argument with ChangeVariantToBorderThick from the superclass.
		return comp.getLeftSpacing().toString();
	}

	public void jsFunction_SetLeftBorderThickness(Object value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setLeftSpacing(ChangeVariantToBorderThick(value));
		// Thickness setters mark with 61472 rather than the 32 used for colours and dashes.
		comp.markDirty(true, 61472);
	}

	public String jsFunction_GetTopBorderThickness() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return comp.getTopSpacing().toString();
	}

	public void jsFunction_SetTopBorderThickness(Object value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setTopSpacing(ChangeVariantToBorderThick(value));
		comp.markDirty(true, 61472);
	}

	public String jsFunction_GetRightBorderThickness() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return comp.getRightSpacing().toString();
	}

	public void jsFunction_SetRightBorderThickness(Object value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setRightSpacing(ChangeVariantToBorderThick(value));
		comp.markDirty(true, 61472);
	}

	public String jsFunction_GetBottomBorderThickness() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return comp.getBottomSpacing().toString();
	}

	public void jsFunction_SetBottomBorderThickness(Object value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setBottomSpacing(ChangeVariantToBorderThick(value));
		comp.markDirty(true, 61472);
	}

	public String jsFunction_GetLeftBorderDash() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// The dash pattern is a NumberSeriesList; the setters build one from the script string and
		// the getters return its toString form.
		return comp.getLeftSeries().toString();
	}

	public void jsFunction_SetLeftBorderDash(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String str = OZ.requireText(value);
		comp.document.checkEventDenied(768);
		NumberSeriesList num = new NumberSeriesList(str);
		comp.setLeftSeries(num);
		comp.markDirty(true, 32);
	}

	public String jsFunction_GetTopBorderDash() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return comp.getTopSeries().toString();
	}

	public void jsFunction_SetTopBorderDash(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String str = OZ.requireText(value);
		comp.document.checkEventDenied(768);
		NumberSeriesList num = new NumberSeriesList(str);
		comp.setTopSeries(num);
		comp.markDirty(true, 32);

	}

	public String jsFunction_GetRightBorderDash() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return comp.getRightSeries().toString();
	}

	public void jsFunction_SetRightBorderDash(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String str = OZ.requireText(value);
		comp.document.checkEventDenied(768);
		NumberSeriesList num = new NumberSeriesList(str);
		comp.setRightSeries(num);
		comp.markDirty(true, 32);

	}

	public String jsFunction_GetBottomBorderDash() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return comp.getBottomSeries().toString();
	}

	public void jsFunction_SetBottomBorderDash(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String str = OZ.requireText(value);
		comp.document.checkEventDenied(768);
		NumberSeriesList num = new NumberSeriesList(str);
		comp.setBottomSeries(num);
		comp.markDirty(true, 32);

	}

	public double jsFunction_GetLeftBorderDashOffset() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		// Dash offsets are kept in the shape's margin fields as raw doubles, with no fromPoints or
		// toPoints conversion, unlike the internal margins above.
		return comp.getLeftMargin();
	}

	public void jsFunction_SetLeftBorderDashOffset(double value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setLeftMargin(value);
		comp.markDirty(true, 32);
	}

	public double jsFunction_GetTopBorderDashOffset() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		return comp.getTopMargin();
	}

	public void jsFunction_SetTopBorderDashOffset(double value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setTopMargin(value);
		comp.markDirty(true, 32);
	}

	public double jsFunction_GetRightBorderDashOffset() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		return comp.getRightMargin();
	}

	public void jsFunction_SetRightBorderDashOffset(double value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setRightMargin(value);
		comp.markDirty(true, 32);

	}

	public double jsFunction_GetBottomBorderDashOffset() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		return comp.getBottomMargin();
	}

	public void jsFunction_SetBottomBorderDashOffset(double value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setBottomMargin(value);
		comp.markDirty(true, 32);
	}

	public String jsFunction_GetBorderLocation() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// Codes 1, 2 and 3 name Inside, Center and OutSide; any other code reads as "Center".
		switch (comp.getBorderLocation()) {
		case 2:
			return "Center";
		case 1:
			return "Inside";
		case 3:
			return "OutSide";
		}
		return "Center";
	}

	public void jsFunction_SetBorderLocation(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String str = OZ.requireText(value);
		// Matching ignores case, so "outside" selects 3; every other string, including empty text,
		// selects 2, the "Center" code.
		if (OZ.compareIgnoreCase(str, "Inside") == 0) {
			comp.setBorderLocation(1);
		} else if (OZ.compareIgnoreCase(str, "OutSide") == 0) {
			comp.setBorderLocation(3);
		} else {
			comp.setBorderLocation(2);
		}
		comp.markDirty(true, 61472);
	}

	public String jsFunction_GetTextColor() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// Text colour is stored in the alternate font colour field, separate from the font colour
		// field that holds the background colour.
		int rgbColor = comp.getAlternateFontColor();
		return BaseCanvas.formatRgb(rgbColor);
	}

	public void jsFunction_SetTextColor(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(value);
		int color = BaseCanvas.parseHexColor(v);
		comp.setAlternateFontColor(color);
		comp.markDirty(true);
	}

	public String jsFunction_GetTextLineColor() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// The value 0xF0000000 is what the setter stores for empty text, and it is reported back
		// as an empty string rather than formatted as a colour.
		if (comp.getAlternateLineWidth() == 0xF0000000)
			return "";
		int rgbColor = comp.getAlternateLineWidth();
		return BaseCanvas.formatRgb(rgbColor);
	}

	public void jsFunction_SetTextLineColor(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String str = OZ.requireText(value);
		// Empty text stores the 0xF0000000 marker; anything else is parsed as a hex colour and
		// stored in the same field.
		if (OZ.isNullOrEmptyText(str)) {
			comp.setAlternateLineWidth(0xF0000000);
		} else {
			int color = BaseCanvas.parseHexColor(str);
			comp.setAlternateLineWidth(color);
		}
		comp.markDirty(true);
	}

	public int jsFunction_GetTextAlpha() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		// Text alpha is kept in the overlay level field and passed through unchecked.
		return comp.getOverlayLevel();
	}

	public void jsFunction_SetTextAlpha(int value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setOverlayLevel(value);
		comp.markDirty(true);
	}

	public String jsFunction_GetFontName() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return comp.getFontName();
	}

	public void jsFunction_SetFontName(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String str = OZ.requireText(value);
		comp.setFontName(str);
		// Font and layout setters mark the shape dirty twice, first with 16 and then with true.
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public int jsFunction_GetFontSize() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		return comp.getFontSize();
	}

	public void jsFunction_SetFontSize(int value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		// The permission check runs before this range test; a size of zero or less is ignored
		// without any dirty mark.
		if (value <= 0)
			return;
		comp.setFontSize(value);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public boolean jsFunction_IsFontBold() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		// Bold is bit 1 and italic bit 2 of the decoration flags.
		return (comp.getDecorationFlags() & 1) != 0;
	}

	public void jsFunction_SetFontBold(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		// Only the bold bit is set or cleared and the other bits are kept; for example flags 3
		// (bold and italic) with SetFontBold(false) become 3 & ~1 = 2.
		comp.setDecorationFlags(value ? comp.getDecorationFlags() | 1 : comp.getDecorationFlags() & ~1);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public boolean jsFunction_IsFontItalic() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		return (comp.getDecorationFlags() & 2) != 0;
	}

	public void jsFunction_SetFontItalic(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		// Same bit update as bold, on bit 2; flags 1 with SetFontItalic(true) become 1 | 2 = 3.
		comp.setDecorationFlags(value ? comp.getDecorationFlags() | 2 : comp.getDecorationFlags() & ~2);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public boolean jsFunction_IsFontUnderLine() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		// Underline is kept in the shape's emphasis flag, and strike-out below in its superscript
		// flag.
		return comp.isEmphasis();
	}

	public void jsFunction_SetFontUnderLine(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setEmphasis(value);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public boolean jsFunction_IsFontStrikeOut() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		return comp.isSuperscript();
	}

	public void jsFunction_SetFontStrikeOut(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setSuperscript(value);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetTextDirection() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// Fit mode codes 1 to 6 name the text directions; codes 6 and 3 are the two-byte variants
		// of horizontal and vertical, and any other code gives an empty string.
		switch (comp.getFitMode()) {
		case 1:
			return "Horizontal";
		case 6:
			return "Horizontal2Bytes";
		case 2:
			return "Vertical";
		case 3:
			return "Vertical2Bytes";
		case 4:
			return "Clockwise";
		case 5:
			return "CounterClockwise";
		}
		return "";
	}

	public void jsFunction_SetTextDirection(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String str = OZ.requireText(value);
		// Matching is case-sensitive here; an unknown name leaves the fit mode as it was, but the
		// shape is still marked dirty.
		if (str.equals("Horizontal")) {
			comp.setFitMode(1);
		} else if (str.equals("Horizontal2Bytes")) {
			comp.setFitMode(6);
		} else if (str.equals("Vertical")) {
			comp.setFitMode(2);
		} else if (str.equals("Vertical2Bytes")) {
			comp.setFitMode(3);
		} else if (str.equals("Clockwise")) {
			comp.setFitMode(4);
		} else if (str.equals("CounterClockwise")) {
			comp.setFitMode(5);
		}
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetHorizontalTextAlignment() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return ShapeBase.toHorizontalAlignName(comp.getHorizontalAlignment());
	}

	public void jsFunction_SetHorizontalTextAlignment(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String str = OZ.requireText(value);
		// The parse helpers return -1 for a name they do not know, and then the stored alignment
		// is left unchanged.
		int align = ShapeBase.parseHorizontalAlign(str);
		if (align != -1) {
			comp.setHorizontalAlignment(align);
		}
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetVerticalTextAlignment() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return ShapeBase.toVerticalAlignName(comp.getVerticalAlignment());
	}

	public void jsFunction_SetVerticalTextAlignment(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String str = OZ.requireText(value);
		int align = ShapeBase.parseVerticalAlign(str);
		if (align != -1) {
			comp.setVerticalAlignment(align);
		}
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetEffect() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// The effect is read from the fill mode through toLineStyleName, while the setter writes
		// through setOrientation; a parse result of 0 leaves the stored value as it was.
		return ShapeBase.toLineStyleName(comp.getFillMode());
	}

	public void jsFunction_SetEffect(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String str = OZ.requireText(value);
		int effect = ShapeBase.parseLineStyle(str);
		if (effect != 0) {
			comp.setOrientation(effect);
		}
		comp.markDirty(true);
	}

	public double jsFunction_GetCharacterSpacing() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		return comp.getCharacterSpacing();
	}

	public void jsFunction_SetCharacterSpacing(double value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setCharacterSpacing(value);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public double jsFunction_GetLineSpacing() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		return comp.getLineSpacing();
	}

	public void jsFunction_SetLineSpacing(double value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setLineSpacing(value);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public boolean jsFunction_IsUseGradient() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		// The gradient switch is kept in the auto-height flag and the gradient colour in the
		// grow-limit field.
		return comp.isAutoHeight();
	}

	public void jsFunction_SetUseGradient(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setAutoHeight(value);
		comp.markDirty(true);
	}

	public String jsFunction_GetGradientColor() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		int rgbColor = comp.getGrowLimit();
		return BaseCanvas.formatRgb(rgbColor);
	}

	public void jsFunction_SetGradientColor(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(value);
		String svalue = v;
		int rgbColor = BaseCanvas.parseHexColor(v);
		comp.setGrowLimit(rgbColor);
		comp.markDirty(true);
	}

	public String jsFunction_GetGradientDirection() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// The grow mode packs a direction and a start position into one integer. The direction is
		// 1 for Vertical, 2 for Horizontal, 3 for BackSlash and 4 for Slash; the start adds 0 for
		// Direct, 4 for FromEdge, 65536 for Reverse and 65540 for FromCenter. Mode 0 is read as
		// Horizontal with FromEdge. For example 65543 is 65540 + 3, so BackSlash from the centre.
		int gradscan = comp.getGrowMode();
		String rv = "";
		switch (gradscan) {
		case 0:
		case 2:
		case 6:
		case 65538:
		case 65542:
			rv = "Horizontal";
			break;
		case 1:
		case 5:
		case 65537:
		case 65541:
			rv = "Vertical";
			break;
		case 3:
		case 7:
		case 65539:
		case 65543:
			rv = "BackSlash";
			break;
		case 4:
		case 8:
		case 65540:
		case 65544:
			rv = "Slash";
			break;
		}

		return rv;
	}

	public void jsFunction_SetGradientDirection(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(value);
		if (comp != null) {
			int gradmode = comp.getGrowMode();
			String direction = "";
			// keep the start position part of the current mode, replace the direction
			int gradstart = 0;
			// Recovers the start offset from the current mode so only the direction is replaced; a
			// mode outside these cases gives offset 0, so the start becomes Direct.
			switch (gradmode) {
			case 0:
			case 5:
			case 6:
			case 7:
			case 8:
				gradstart = 4;
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				gradstart = 0;
				break;
			case 65537:
			case 65538:
			case 65539:
			case 65540:
				gradstart = 65536;
				break;
			case 65541:
			case 65542:
			case 65543:
			case 65544:
				gradstart = 65540;
				break;
			}

			int gradh = 0;
			if (v.equals("Horizontal")) {
				gradh = 2;
			} else if (v.equals("Vertical")) {
				gradh = 1;
			} else if (v.equals("Slash")) {
				gradh = 4;
			} else if (v.equals("BackSlash")) {
				gradh = 3;
			}
			// For example mode 65543 with "Vertical" keeps offset 65540 and becomes 65541. An
			// unknown direction string adds 0, so on mode 3 it leaves 0, which the getters read as
			// Horizontal and FromEdge.
			gradmode = gradh + gradstart;

			comp.setGrowMode(gradmode);
			comp.markDirty(true);
		}
	}

	public String jsFunction_GetGradientStartPosition() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// Uses the same packing as GetGradientDirection, reading the start offset instead of the
		// direction.
		int gradscan = comp.getGrowMode();
		String rv = "";
		switch (gradscan) {
		case 0:
		case 5:
		case 6:
		case 7:
		case 8:
			rv = "FromEdge";
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			rv = "Direct";
			break;
		case 65537:
		case 65538:
		case 65539:
		case 65540:
			rv = "Reverse";
			break;
		case 65541:
		case 65542:
		case 65543:
		case 65544:
			rv = "FromCenter";
			break;
		}
		return rv;
	}

	public void jsFunction_SetGradientStartPosition(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(value);
		int gradmode = comp.getGrowMode();
		// keep the direction part of the current mode, replace the start position
		int gradh = 0;

		// Recovers the direction part of the current mode; a mode outside these cases gives
		// direction 0.
		switch (gradmode) {
		case 0:
		case 2:
		case 6:
		case 65538:
		case 65542:
			gradh = 2;
			break;
		case 1:
		case 5:
		case 65537:
		case 65541:
			gradh = 1;
			break;
		case 3:
		case 7:
		case 65539:
		case 65543:
			gradh = 3;
			break;
		case 4:
		case 8:
		case 65540:
		case 65544:
			gradh = 4;
			break;
		}

		// For example mode 3 (BackSlash, Direct) with "Reverse" becomes 3 + 65536 = 65539. An
		// unknown position string leaves just the direction, which reads as Direct.
		gradmode = gradh;
		String sposition = v;
		if (sposition.equals("FromEdge")) {
			gradmode = gradmode + 4;
		} else if (sposition.equals("FromCenter")) {
			gradmode = gradmode + 65540;
		} else if (sposition.equals("Direct")) {
			gradmode = gradmode + 0;
		} else if (sposition.equals("Reverse")) {
			gradmode = gradmode + 65536;
		}

		comp.setGrowMode(gradmode);
		comp.markDirty(true);
	}

	public boolean jsFunction_IsAutoSize() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		// AutoSize and EnableToShrink are held in the first and second generic flags and share the
		// mask 100269984 with SetAutoFontSize.
		return comp.isFirstFlag();
	}

	public void jsFunction_SetAutoSize(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(100269984);
		comp.setFirstFlag(value);
		comp.markDirty(false);
	}

	public boolean jsFunction_IsEnableToShrink() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		return comp.isSecondFlag();
	}

	public void jsFunction_SetEnableToShrink(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(100269984);
		comp.setSecondFlag(value);
		comp.markDirty(false);
	}

	public String jsFunction_GetAutoFontSize() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// Codes 0 to 4 name the auto-font-size options; note that 2 is SmallerOnly and 3 is
		// LargerOnly. Any other code gives an empty string.
		int mode = comp.getFixedSizeMode();
		if (mode == 0) {
			return "False";
		}
		if (mode == 1) {
			return "True";
		}
		if (mode == 3) {
			return "LargerOnly";
		}
		if (mode == 2) {
			return "SmallerOnly";
		}
		if (mode == 4) {
			return "SmallerOnlyWithEndEdit";
		}
		return "";
	}

	public void jsFunction_SetAutoFontSize(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(100269984);
		String str = OZ.requireText(value);
		// Names match without case here; an unknown name leaves the mode unchanged.
		// GetPreferedFontSize maps the same names to the same codes but compares case-sensitively.
		if (OZ.compareIgnoreCase(str, "False") == 0) {
			comp.setFixedSizeMode(0);
		} else if (OZ.compareIgnoreCase(str, "True") == 0) {
			comp.setFixedSizeMode(1);
		} else if (OZ.compareIgnoreCase(str, "SmallerOnly") == 0) {
			comp.setFixedSizeMode(2);
		} else if (OZ.compareIgnoreCase(str, "LargerOnly") == 0) {
			comp.setFixedSizeMode(3);
		} else if (OZ.compareIgnoreCase(str, "SmallerOnlyWithEndEdit") == 0) {
			comp.setFixedSizeMode(4);
		}
		comp.markDirty(false);
	}

	public boolean jsFunction_IsWordWrap() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		// WordWrap is read from and written to the single-line flag directly, without inversion.
		return comp.isSingleLine();
	}

	public void jsFunction_SetWordWrap(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setSingleLine(value);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetWordWrapType() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// The wrap type is kept in the vertical anchor field and converted with the font-options
		// name helpers of ShapeBase.
		return ShapeBase.toFontOptionsName(comp.getVerticalAnchor());
	}

	public void jsFunction_SetWordWrapType(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String str = OZ.requireText(value);
		comp.setVerticalAnchor(ShapeBase.parseFontOptions(str));
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public boolean jsFunction_IsRefCopy() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		return comp.isRefCopy();
	}

	public void jsFunction_SetRefCopy(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(33156992);
		comp.setRefCopy(value);
		comp.markDirty(false);
	}

	public boolean jsFunction_IsCRLFToLf() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		// CRLFToLf is kept in the selectable flag.
		return comp.isSelectable();
	}

	public void jsFunction_SetCRLFToLf(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(33156992);
		comp.setSelectable(value);
		comp.markDirty(false);
	}

	public boolean jsFunction_IsMovable() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		return comp.isMovable();
	}

	public void jsFunction_SetMovable(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(33156992);
		comp.setMovable(value);
		comp.markDirty(false);
	}

	public boolean jsFunction_IsEditable() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		return comp.isEditable();
	}

	public void jsFunction_SetEditable(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(33156992);
		comp.setEditable(value);
		comp.markDirty(false);
	}

	public boolean jsFunction_IsChangeable() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		return comp.isChangeable();
	}

	public void jsFunction_SetChangeable(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(33156992);
		comp.setChangeable(value);
		comp.markDirty(false);
	}

	public boolean jsFunction_IsVisible() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		// Visibility is the inverse of isHidden, while the setter passes the value straight to
		// setVisible; the setter marks with true and 126992.
		return !comp.isHidden();
	}

	public void jsFunction_SetVisible(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setVisible(value);
		comp.markDirty(true, 126992);
	}

	public boolean jsFunction_IsPrintable() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		// Printable is the inverse of the no-print flag, and the setter stores the inverse back.
		return !comp.isNoPrint();
	}

	public void jsFunction_SetPrintable(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setNoPrint(!value);
		comp.markDirty(false);
	}

	public String jsFunction_GetODIName() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// ODIName and ParameterSetName read and write the same data field, so setting one changes
		// what the other returns.
		return comp.getDataField();
	}

	public void jsFunction_SetODIName(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventAllowed(8);
		String v = OZ.requireText(value);
		comp.setDataField(v);
		comp.markDirty(false);
	}

	public String jsFunction_GetParameterSetName() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return comp.getDataField();
	}

	public void jsFunction_SetParameterSetName(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventAllowed(8);
		String v = OZ.requireText(value);
		comp.setDataField(v);
		comp.markDirty(false);
	}

	public String jsFunction_GetParameterName() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// ParameterName, FieldName and ResourceName all go through the field name, and
		// SystemFieldName stores its converted name there too.
		return comp.getFieldName();
	}

	public void jsFunction_SetParameterName(String name) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String v = OZ.requireText(name);
		comp.document.checkEventAllowed(8);
		comp.setFieldName(v);
		comp.markDirty(false);
	}

	public String jsFunction_GetDataSetName() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// The data set name is held in the field label.
		return comp.getFieldLabel();
	}

	public void jsFunction_SetDataSetName(String label) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String v = OZ.requireText(label);
		comp.document.checkEventAllowed(8);
		comp.setFieldLabel(v);
		comp.markDirty(false);
	}

	public String jsFunction_GetFieldName() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return comp.getFieldName();
	}

	public void jsFunction_SetFieldName(String name) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String v = OZ.requireText(name);
		comp.document.checkEventAllowed(8);
		comp.setFieldName(v);
		comp.markDirty(false);
	}

	public String jsFunction_GetResourceName() {
		return jsFunction_GetFieldName();
	}

	public void jsFunction_SetResourceName(String name) {
		jsFunction_SetFieldName(name);
	}

	public String jsFunction_GetNullType() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// Diagonal type codes 1 to 7 name the null styles; any other code gives an empty string.
		int mode = comp.getDiagonalType();
		if (mode == 1) {
			return "None";
		}
		if (mode == 2) {
			return "Slash";
		}
		if (mode == 3) {
			return "BackSlash";
		}
		if (mode == 4) {
			return "Cross";
		}
		if (mode == 5) {
			return "Empty";
		}
		if (mode == 6) {
			return "Zero";
		}
		if (mode == 7) {
			return "Dash";
		}
		return "";
	}

	public void jsFunction_SetNullType(String typestring) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String v = OZ.requireText(typestring);
		// Uses the allowed-mask 24 and case-sensitive names; an unknown name keeps the old value
		// but still marks the shape dirty.
		comp.document.checkEventAllowed(24);
		String t = v;
		if (t.equals("None")) {
			comp.setDiagonalType(1);
		} else if (t.equals("Slash")) {
			comp.setDiagonalType(2);
		} else if (t.equals("BackSlash")) {
			comp.setDiagonalType(3);
		} else if (t.equals("Cross")) {
			comp.setDiagonalType(4);
		} else if (t.equals("Empty")) {
			comp.setDiagonalType(5);
		} else if (t.equals("Zero")) {
			comp.setDiagonalType(6);
		} else if (t.equals("Dash")) {
			comp.setDiagonalType(7);
		}
		comp.markDirty(true);
	}

	public String jsFunction_GetDistinctFieldName() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// This getter runs a permission check before reading, as the summary, prior-label,
		// fix-new-page, grouping-rule and expression getters do.
		comp.document.checkEventAllowed(33554458);
		return comp.getTooltip();
	}

	public void jsFunction_SetDistinctFieldName(String distinct) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String v = OZ.requireText(distinct);
		comp.document.checkEventAllowed(8);
		// The distinct field name is stored in the tooltip; this setter, like those for the
		// condition field, summary type, prior label, fix-new-page and grouping rule, does not
		// call markDirty.
		comp.setTooltip(v);
	}

	public String jsFunction_GetConditionFieldName() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		comp.document.checkEventAllowed(33554458);
		// The condition field name is stored in the help text.
		return comp.getHelpText();
	}

	public void jsFunction_SetConditionFieldName(String name) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String v = OZ.requireText(name);
		comp.document.checkEventAllowed(8);
		comp.setHelpText(v);
	}

	public String jsFunction_GetSummaryType() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		comp.document.checkEventAllowed(33554458);
		// Summary types are kept in the decimals field: 0 None, 1 Sum, 2 Avg, 3 Max, 4 Min and 6
		// Cnt; code 5 and any other code give an empty string.
		int mode = comp.getDecimals();
		if (mode == 0) {
			return "None";
		}
		if (mode == 1) {
			return "Sum";
		}
		if (mode == 2) {
			return "Avg";
		}
		if (mode == 3) {
			return "Max";
		}
		if (mode == 4) {
			return "Min";
		}
		if (mode == 6) {
			return "Cnt";
		}
		return "";
	}

	public void jsFunction_SetSummaryType(String typestring) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String v = OZ.requireText(typestring);
		comp.document.checkEventAllowed(24);
		String t = v;
		if (t.equals("None")) {
			comp.setDecimals(0);
		} else if (t.equals("Sum")) {
			comp.setDecimals(1);
		} else if (t.equals("Avg")) {
			comp.setDecimals(2);
		} else if (t.equals("Max")) {
			comp.setDecimals(3);
		} else if (t.equals("Min")) {
			comp.setDecimals(4);
		} else if (t.equals("Cnt")) {
			comp.setDecimals(6);
		}
	}

	public String jsFunction_GetPriorLabel() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		comp.document.checkEventAllowed(33554458);
		String label = comp.getPriorLabelName();

		// An empty stored label is reported as "Root", and the setter turns "Root" back into an
		// empty label, so writing "Root" reads back as "Root".
		if (OZ.isNullOrEmptyText(label)) {
			label = "Root";
		}
		return label;
	}

	public void jsFunction_SetPriorLabel(String label) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String v = OZ.requireText(label);
		comp.document.checkEventAllowed(8);

		if (v.equals("Root")) {
			v = "";
		}

		comp.setPriorLabelName(v);
	}

	public boolean jsFunction_IsFixNewPage() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		comp.document.checkEventAllowed(33554458);
		// FixNewPage is held in the allow-overflow flag.
		return comp.isAllowOverflow();
	}

	public void jsFunction_SetFixNewPage(boolean label) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventAllowed(24);
		comp.setAllowOverflow(label);
	}

	public String jsFunction_GetGroupingRule() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		comp.document.checkEventAllowed(33554458);
		// Grouping rules use sort index codes 1 to 4; any other code gives an empty string, and
		// the setter ignores unknown names.
		int type = comp.getSortIndex();

		if (type == 1) {
			return "Remove";
		} else if (type == 2) {
			return "EmptyData";
		} else if (type == 3) {
			return "EmptyDataAndRunScript";
		} else if (type == 4) {
			return "Merge";
		}
		return "";
	}

	public void jsFunction_SetGroupingRule(String type) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String v = OZ.requireText(type);
		comp.document.checkEventAllowed(24);

		String t = v;
		if (t.equals("Remove")) {
			comp.setSortIndex(1);
		} else if (t.equals("EmptyData")) {
			comp.setSortIndex(2);
		} else if (t.equals("EmptyDataAndRunScript")) {
			comp.setSortIndex(3);
		} else if (t.equals("Merge")) {
			comp.setSortIndex(4);
		}
	}

	public String jsFunction_GetSystemFieldName() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// Converts the stored system field name into its script form, for example "Page_Of_Total"
		// to "PageOfTotal" and "Date/Time" to "DateTime". "Date" and "Time" map to themselves, and
		// a name not in the list is returned unchanged.
		String name = comp.getFieldName();
		if (name.equals("Date")) {
			name = "Date";
		} else if (name.equals("Time")) {
			name = "Time";
		} else if (name.equals("Date/Time")) {
			name = "DateTime";
		} else if (name.equals("Page_Number")) {
			name = "PageNumber";
		} else if (name.equals("Total_Page")) {
			name = "TotalPage";
		} else if (name.equals("Page_Of_Total")) {
			name = "PageOfTotal";
		} else if (name.equals("Created_Date")) {
			name = "CreatedDate";
		} else if (name.equals("Created_Time")) {
			name = "CreatedTime";
		} else if (name.equals("Created_Date/Time")) {
			name = "CreatedDateTime";
		} else if (name.equals("User_Name")) {
			name = "UserName";
		} else if (name.equals("User_ID")) {
			name = "UserID";
		} else if (name.equals("Creator_Name")) {
			name = "CreatorName";
		} else if (name.equals("Creator_ID")) {
			name = "CreatorID";
		} else if (name.equals("Location_Address")) {
			name = "LocationAddress";
		} else if (name.equals("Location_Latitude")) {
			name = "LocationLatitude";
		} else if (name.equals("Location_Longitude")) {
			name = "LocationLongitude";
		}
		return name;
	}

	public void jsFunction_SetSystemFieldName(String name) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String v = OZ.requireText(name);
		comp.document.checkEventAllowed(8);
		// The reverse of the getter's table: "CreatedDateTime" is stored as "Created_Date/Time",
		// and unknown names are stored as given.
		String newname = v;
		if (newname.equals("Date")) {
			newname = "Date";
		} else if (newname.equals("Time")) {
			newname = "Time";
		} else if (newname.equals("DateTime")) {
			newname = "Date/Time";
		} else if (newname.equals("PageNumber")) {
			newname = "Page_Number";
		} else if (newname.equals("TotalPage")) {
			newname = "Total_Page";
		} else if (newname.equals("PageOfTotal")) {
			newname = "Page_Of_Total";
		} else if (newname.equals("CreatedDate")) {
			newname = "Created_Date";
		} else if (newname.equals("CreatedTime")) {
			newname = "Created_Time";
		} else if (newname.equals("CreatedDateTime")) {
			newname = "Created_Date/Time";
		} else if (newname.equals("UserName")) {
			newname = "User_Name";
		} else if (newname.equals("UserID")) {
			newname = "User_ID";
		} else if (newname.equals("CreatorName")) {
			newname = "Creator_Name";
		} else if (newname.equals("CreatorID")) {
			newname = "Creator_ID";
		} else if (newname.equals("LocationAddress")) {
			newname = "Location_Address";
		} else if (newname.equals("LocationLatitude")) {
			newname = "Location_Latitude";
		} else if (newname.equals("LocationLongitude")) {
			newname = "Location_Longitude";
		}
		comp.setFieldName(newname);
		comp.markDirty(false);
	}

	public String jsFunction_GetPageSeparator() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// The page separator is kept in the expression field, which differs from the field the
		// Expression property below reads.
		return comp.getExpression();
	}

	public void jsFunction_SetPageSeparator(String separator) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(33156992);
		String v = OZ.requireText(separator);
		comp.setExpression(v);
		comp.markDirty(false);
	}

	public String jsFunction_GetExpression() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		comp.document.checkEventAllowed(33554458);
		// GetExpression reads getFormat2, while SetExpression writes through setFormat.
		return comp.getFormat2();
	}

	public void jsFunction_SetExpression(String name) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String v = OZ.requireText(name);
		comp.document.checkEventAllowed(24);
		comp.setFormat(v);
		comp.markDirty(false);
	}

	public String jsFunction_GetBarcodeStyle() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";

		// The barcode style is kept in the second border-width field. Check-digit and add-on
		// variants add a higher power of two to the base code; for example CODE39 is 2,
		// CODE39_MOD43 is 2 + 65536 = 65538 and EAN8PLUS2 is 5 + 2097152 = 2097157. Any code not
		// listed gives an empty string.
		int mode = comp.getBorderWidth2();
		switch (mode) {
		case 1:
			return "CODE11";
		case 65537:
			return "CODE11_MOD11";
		case 131073:
			return "CODE11_MOD11_MOD11";
		case 2:
			return "CODE39";
		case 65538:
			return "CODE39_MOD43";
		case 1048578:
			return "CODE39EXTENDED";
		case 1114114:
			return "CODE39EXTENDED_MOD43";
		case 3:
			return "CODE93";
		case 65539:
			return "CODE93_MOD47";
		case 1048579:
			return "CODE93FULL";
		case 1114115:
			return "CODE93FULL_MOD47";
		case 5:
			return "EAN8";
		case 2097157:
			return "EAN8PLUS2";
		case 4194309:
			return "EAN8PLUS5";
		case 6:
			return "EAN13";
		case 2097158:
			return "EAN13PLUS2";
		case 4194310:
			return "EAN13PLUS5";
		case 10:
			return "UPCA";
		case 2097162:
			return "UPCAPLUS2";
		case 4194314:
			return "UPCAPLUS5";
		case 11:
			return "UPCE";
		case 2097163:
			return "UPCEPLUS2";
		case 4194315:
			return "UPCEPLUS5";
		case 13:
			return "MSI";
		case 65549:
			return "MSI_MOD10";
		case 131085:
			return "MSI_MOD11";
		case 262157:
			return "MSI_MOD10_MOD10";
		case 524301:
			return "MSI_MOD10_MOD11";
		case 14:
			return "CODABAR";
		case 65550:
			return "CODABAR_MOD16";
		case 16:
			return "STANDARD2OF5";
		case 65552:
			return "STANDARD2OF5_MOD10";
		case 17:
			return "INDUSTRIAL2OF5";
		case 65553:
			return "INDUSTRIAL2OF5_MOD10";
		case 18:
			return "INTERLEAVED2OF5";
		case 65554:
			return "INTERLEAVED2OF5_MOD10";
		case 20:
			return "OPC";
		case 65556:
			return "OPC_MOD10";
		case 19:
			return "POSTNET";
		case 21:
			return "CODE128A";
		case 65569:
			return "CODE128A_MOD103";
		case 22:
			return "CODE128B";
		case 65570:
			return "CODE128B_MOD103";
		case 23:
			return "CODE128C";
		case 65571:
			return "CODE128C_MOD103";
		case 24:
			return "CODE128AUTO";
		case 65572:
			return "CODE128AUTO_MOD103";
		}

		return "";

	}

	public void jsFunction_SetBarcodeStyle(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(value);
		// Names are matched case-sensitively against the same table as the getter; an unknown name
		// leaves the style unchanged but still marks the shape dirty.
		if (v.equals("CODE11")) {
			comp.setBorderWidth2(1);
		} else if (v.equals("CODE11_MOD11")) {
			comp.setBorderWidth2(65537);
		} else if (v.equals("CODE11_MOD11_MOD11")) {
			comp.setBorderWidth2(131073);
		} else if (v.equals("CODE39")) {
			comp.setBorderWidth2(2);
		} else if (v.equals("CODE39_MOD43")) {
			comp.setBorderWidth2(65538);
		} else if (v.equals("CODE39EXTENDED")) {
			comp.setBorderWidth2(1048578);
		} else if (v.equals("CODE39EXTENDED_MOD43")) {
			comp.setBorderWidth2(1114114);
		} else if (v.equals("CODE93")) {
			comp.setBorderWidth2(3);
		} else if (v.equals("CODE93_MOD47")) {
			comp.setBorderWidth2(65539);
		} else if (v.equals("CODE93FULL")) {
			comp.setBorderWidth2(1048579);
		} else if (v.equals("CODE93FULL_MOD47")) {
			comp.setBorderWidth2(1114115);
		} else if (v.equals("EAN8")) {
			comp.setBorderWidth2(5);
		} else if (v.equals("EAN8PLUS2")) {
			comp.setBorderWidth2(2097157);
		} else if (v.equals("EAN8PLUS5")) {
			comp.setBorderWidth2(4194309);
		} else if (v.equals("EAN13")) {
			comp.setBorderWidth2(6);
		} else if (v.equals("EAN13PLUS2")) {
			comp.setBorderWidth2(2097158);
		} else if (v.equals("EAN13PLUS5")) {
			comp.setBorderWidth2(4194310);
		} else if (v.equals("UPCA")) {
			comp.setBorderWidth2(10);
		} else if (v.equals("UPCAPLUS2")) {
			comp.setBorderWidth2(2097162);
		} else if (v.equals("UPCAPLUS5")) {
			comp.setBorderWidth2(4194314);
		} else if (v.equals("UPCE")) {
			comp.setBorderWidth2(11);
		} else if (v.equals("UPCEPLUS2")) {
			comp.setBorderWidth2(2097163);
		} else if (v.equals("UPCEPLUS5")) {
			comp.setBorderWidth2(4194315);
		} else if (v.equals("MSI")) {
			comp.setBorderWidth2(13);
		} else if (v.equals("MSI_MOD10")) {
			comp.setBorderWidth2(65549);
		} else if (v.equals("MSI_MOD11")) {
			comp.setBorderWidth2(131085);
		} else if (v.equals("MSI_MOD10_MOD10")) {
			comp.setBorderWidth2(262157);
		} else if (v.equals("MSI_MOD10_MOD11")) {
			comp.setBorderWidth2(524301);
		} else if (v.equals("CODABAR")) {
			comp.setBorderWidth2(14);
		} else if (v.equals("CODABAR_MOD16")) {
			comp.setBorderWidth2(65550);
		} else if (v.equals("STANDARD2OF5")) {
			comp.setBorderWidth2(16);
		} else if (v.equals("STANDARD2OF5_MOD10")) {
			comp.setBorderWidth2(65552);
		} else if (v.equals("INDUSTRIAL2OF5")) {
			comp.setBorderWidth2(17);
		} else if (v.equals("INDUSTRIAL2OF5_MOD10")) {
			comp.setBorderWidth2(65553);
		} else if (v.equals("INTERLEAVED2OF5")) {
			comp.setBorderWidth2(18);
		} else if (v.equals("INTERLEAVED2OF5_MOD10")) {
			comp.setBorderWidth2(65554);
		} else if (v.equals("OPC")) {
			comp.setBorderWidth2(20);
		} else if (v.equals("OPC_MOD10")) {
			comp.setBorderWidth2(65556);
		} else if (v.equals("POSTNET")) {
			comp.setBorderWidth2(19);
		} else if (v.equals("CODE128A")) {
			comp.setBorderWidth2(21);
		} else if (v.equals("CODE128A_MOD103")) {
			comp.setBorderWidth2(65569);
		} else if (v.equals("CODE128B")) {
			comp.setBorderWidth2(22);
		} else if (v.equals("CODE128B_MOD103")) {
			comp.setBorderWidth2(65570);
		} else if (v.equals("CODE128C")) {
			comp.setBorderWidth2(23);
		} else if (v.equals("CODE128C_MOD103")) {
			comp.setBorderWidth2(65571);
		} else if (v.equals("CODE128AUTO")) {
			comp.setBorderWidth2(24);
		} else if (v.equals("CODE128AUTO_MOD103")) {
			comp.setBorderWidth2(65572);
		}
		comp.markDirty(16);
		comp.markDirty(true);

	}

	public double jsFunction_GetBarcodeDataGap() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		ShapeDocument doc = comp.document;
		// The gap between bars and data text is held in the font scale field in points and
		// converted with fromPoints and toPoints.
		return doc.fromPoints(comp.getFontScale());
	}

	public void jsFunction_SetBarcodeDataGap(double gap) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setFontScale(comp.document.toPoints(gap));
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetBarcodeDataPosition() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// The data text position is kept in the horizontal alignment field: 0 None, 1 Top, 2
		// Bottom.
		int hAlign = comp.getHAlign();
		switch (hAlign) {
		case 0:
			return "None";
		case 1:
			return "Top";
		case 2:
			return "Bottom";
		}
		return "";
	}

	public void jsFunction_SetBarcodeDataPosition(String hAlign) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(hAlign);
		if (v.equals("None")) {
			comp.setHAlign(0);
		} else if (v.equals("Top")) {
			comp.setHAlign(1);
		} else if (v.equals("Bottom")) {
			comp.setHAlign(2);
		}
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public double jsFunction_GetBarcodeMargin() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		// The barcode margin is a raw double with no unit conversion.
		return comp.getMarginLeft2();
	}

	public void jsFunction_SetBarcodeMargin(double margin) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setMarginLeft2(margin);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetBarcodeHorizontalAlign() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// The barcode's horizontal alignment is kept in the vertical alignment field: 0 Left, 1
		// Center, 2 Right.
		int align = comp.getVAlign();
		switch (align) {
		case 0:
			return "Left";
		case 1:
			return "Center";
		case 2:
			return "Right";
		}
		return "";
	}

	public void jsFunction_SetBarcodeHorizontalAlign(String align) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(align);
		if (v.equals("Left")) {
			comp.setVAlign(0);
		} else if (v.equals("Center")) {
			comp.setVAlign(1);
		} else if (v.equals("Right")) {
			comp.setVAlign(2);
		}
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public int jsFunction_GetBarcodeRatio() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		// The ratio is an integer held in the second top-margin field and passed through
		// unchecked.
		return comp.getMarginTop2();
	}

	public void jsFunction_SetBarcodeRatio(int ratio) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setMarginTop2(ratio);
		comp.markDirty(16);
		comp.markDirty(true);

	}

	public void jsFunction_SetBarcodeBarRatio(String ratio) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		// The bar ratio string goes straight to setBarcodeBarRatio without requireText, so a null
		// argument is passed on as null.
		comp.setBarcodeBarRatio(ratio);
		comp.markDirty(16);
		comp.markDirty(true);

	}

	public String jsFunction_GetBarcodeBarRatio() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return comp.getBarcodeBarRatio();
	}

	public void jsFunction_SetBarcodeFitToSize(boolean fit) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setBarcodeFitToSize(fit);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public boolean jsFunction_IsBarcodeFitToSize() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		return comp.isBarcodeFitToSize();

	}

	public double jsFunction_GetBarcodeScale() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		// The barcode scale is kept in the rotation angle field.
		return comp.getRotationAngle();
	}

	public void jsFunction_SetBarcodeScale(double scale) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setRotationAngle(scale);
		comp.markDirty(16);
		comp.markDirty(true);

	}

	public int jsFunction_GetBarcodePrintingScale() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;

		// The printing scale is held in the second fill-mode field, and its setter marks with
		// false instead of the 16 and true pair.
		return comp.getFillMode2();
	}

	public void jsFunction_SetBarcodePrintingScale(int scale) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setFillMode2(scale);
		comp.markDirty(false);
	}

	public int jsFunction_GetBarcodeRotation() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		// Rotation mode 1 is reported as 90 and 2 as 270; any other mode is returned as its raw
		// value, so the default 0 reads as 0.
		int mode = comp.getRotationMode();
		if (mode == 1) {
			return 90;
		} else if (mode == 2) {
			return 270;
		}
		return mode;

	}

	public void jsFunction_SetBarcodeRotation(int rotation) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		// Only 90 and 270 are recognised; any other angle, including 180, stores mode 0, so
		// SetBarcodeRotation(180) then reads back as 0.
		int rot = 0;
		if (rotation == 90) {
			rot = 1;
		} else if (rotation == 270) {
			rot = 2;
		}

		comp.setRotationMode(rot);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetBarcodeTitle() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// The barcode title is held in the symbol text; its gap is in the spacing field in points
		// and its position in the line mode field (0 None, 1 Top, 2 Bottom).
		return comp.getSymbolText();
	}

	public void jsFunction_SetBarcodeTitle(String title) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(title);
		comp.setSymbolText(v);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public double jsFunction_GetBarcodeTitleGap() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		ShapeDocument doc = comp.document;
		return doc.fromPoints(comp.getSpacing());
	}

	public void jsFunction_SetBarcodeTitleGap(double gap) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setSpacing(comp.document.toPoints(gap));
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetBarcodeTitlePosition() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		int position = comp.getLineMode();
		switch (position) {
		case 0:
			return "None";
		case 1:
			return "Top";
		case 2:
			return "Bottom";
		}
		return "";
	}

	public void jsFunction_SetBarcodeTitlePosition(String position) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(position);
		if (v.equals("None")) {
			comp.setLineMode(0);
		} else if (v.equals("Top")) {
			comp.setLineMode(1);
		} else if (v.equals("Bottom")) {
			comp.setLineMode(2);
		}
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetBarcodeErrorOption() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		int option = comp.getFlags();
		// Error options are a flag set converted to and from text by the ShapeBase error-flag
		// helpers.
		return ShapeBase.toErrorFlagsText(option);
	}

	public void jsFunction_SetBarcodeErrorOption(String option) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setFlags(ShapeBase.parseErrorFlags(OZ.requireText(option)));
		comp.markDirty(16);
		comp.markDirty(true);
	}

	/**
	 * ImageAlign is another name for PDF417ImageAlign and reads and writes the same image style
	 * field.
	 */
	public String jsFunction_GetImageAlign() {
		return jsFunction_GetPDF417ImageAlign();
	}

	public void jsFunction_SetImageAlign(String value) {
		jsFunction_SetPDF417ImageAlign(value);
	}

	public String jsFunction_GetPDF417ImageAlign() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// Image style codes 0 to 3 and 5 to 17 have names; code 4 and any other code give an empty
		// string.
		int style = comp.getImageStyle();
		String rv = "";
		switch (style) {
		case 0:
			rv = "Normal";
			break;
		case 1:
			rv = "Center";
			break;
		case 2:
			rv = "Fit";
			break;
		case 3:
			rv = "Tile";
			break;
		case 5:
			rv = "FitByWidth";
			break;
		case 6:
			rv = "FitByHeight";
			break;
		case 7:
			rv = "Isotropic";
			break;
		case 8:
			rv = "TopCenter";
			break;
		case 9:
			rv = "TopRight";
			break;
		case 10:
			rv = "MiddleLeft";
			break;
		case 11:
			rv = "MiddleRight";
			break;
		case 12:
			rv = "BottomLeft";
			break;
		case 13:
			rv = "BottomCenter";
			break;
		case 14:
			rv = "BottomRight";
			break;
		case 15:
			rv = "FitByWidth_Center";
			break;
		case 16:
			rv = "FitByHeight_Center";
			break;
		case 17:
			rv = "Isotropic_Center";
			break;
		default:
			rv = "";
			break;
		}
		return rv;
	}

	public void jsFunction_SetPDF417ImageAlign(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(value);
		// Matching is case-sensitive; an unknown name leaves the style unchanged but still marks
		// the shape dirty.
		if (v.equals("Normal")) {
			comp.setImageStyle(0);
		} else if (v.equals("Center")) {
			comp.setImageStyle(1);
		} else if (v.equals("Fit")) {
			comp.setImageStyle(2);
		} else if (v.equals("Tile")) {
			comp.setImageStyle(3);
		} else if (v.equals("FitByWidth")) {
			comp.setImageStyle(5);
		} else if (v.equals("FitByHeight")) {
			comp.setImageStyle(6);
		} else if (v.equals("Isotropic")) {
			comp.setImageStyle(7);
		} else if (v.equals("FitByWidth_Center")) {
			comp.setImageStyle(15);
		} else if (v.equals("FitByHeight_Center")) {
			comp.setImageStyle(16);
		} else if (v.equals("Isotropic_Center")) {
			comp.setImageStyle(17);
		} else if (v.equals("TopCenter")) {
			comp.setImageStyle(8);
		} else if (v.equals("TopRight")) {
			comp.setImageStyle(9);
		} else if (v.equals("MiddleLeft")) {
			comp.setImageStyle(10);
		} else if (v.equals("MiddleRight")) {
			comp.setImageStyle(11);
		} else if (v.equals("BottomLeft")) {
			comp.setImageStyle(12);
		} else if (v.equals("BottomCenter")) {
			comp.setImageStyle(13);
		} else if (v.equals("BottomRight")) {
			comp.setImageStyle(14);
		}

		comp.markDirty(true);
	}

	public int jsFunction_GetPDF417RowNumber() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		// The PDF417 row count, column count, error correction level and scales are integers
		// passed through with no range checks.
		return comp.getPdf417RowNumber();
	}

	public void jsFunction_SetPDF417RowNumber(int number) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setPdf417RowNumber(number);
		comp.markDirty(16);
		comp.markDirty(true);

	}

	public int jsFunction_GetPDF417ColumnNumber() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;

		return comp.getPdf417ColumnNumber();
	}

	public void jsFunction_SetPDF417ColumnNumber(int number) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setPdf417ColumnNumber(number);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public int jsFunction_GetPDF417ECC() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;

		return comp.getPdf417Ecc();
	}

	public void jsFunction_SetPDF417ECC(int number) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setPdf417Ecc(number);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public int jsFunction_GetPDF417XScale() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;

		return comp.getPdf417XScale();
	}

	public void jsFunction_SetPDF417XScale(int number) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setPdf417XScale(number);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public int jsFunction_GetPDF417YScale() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;

		return comp.getPdf417YScale();
	}

	public void jsFunction_SetPDF417YScale(int number) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setPdf417YScale(number);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetQREncoding() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// QR and DataMatrix encodings both use 0 for UTF8 and 1 for ANSI; the setters ignore other
		// names.
		int encoding = comp.getQrEncoding();
		switch (encoding) {
		case 0:
			return "UTF8";
		case 1:
			return "ANSI";
		default:
			return "";
		}
	}

	public void jsFunction_SetQREncoding(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(value);
		if (v.equals("UTF8")) {
			comp.setQrEncoding(0);
		} else if (v.equals("ANSI")) {
			comp.setQrEncoding(1);
		}
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetDataMatrixEncoding() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		int encoding = comp.getDataMatrixEncoding();
		switch (encoding) {
		case 0:
			return "UTF8";
		case 1:
			return "ANSI";
		default:
			return "";
		}
	}

	public void jsFunction_SetDataMatrixEncoding(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(value);
		if (v.equals("UTF8")) {
			comp.setDataMatrixEncoding(0);
		} else if (v.equals("ANSI")) {
			comp.setDataMatrixEncoding(1);
		}
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetQRECC() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		int value = comp.getQrEcc();
		return ShapeBase.toErrorLevelName(value);
	}

	public void jsFunction_SetQRECC(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String str = OZ.requireText(value);
		// parseErrorLevel returns -1 for an unknown level, which leaves the stored level
		// unchanged.
		int ecc = ShapeBase.parseErrorLevel(str);
		if (ecc != -1) {
			comp.setQrEcc(ecc);
		}
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetUserClass() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// The user class is stored as the text formula. SetCustomProperty reads this formula only
		// when it first creates the worker, so a worker made earlier is kept as it is after this
		// changes.
		return comp.getTextFormula();
	}

	public void jsFunction_SetUserClass(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(33156992);
		comp.setTextFormula(OZ.requireText(value));
		comp.markDirty(true);
	}

	public int jsFunction_GetDPI() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return 0;
		}
		// DPI is kept in the layout mode field, the same field the TextRotation accessors use;
		// GetImageInfoJSON also passes this value to loadImage.
		return comp.getLayoutMode();
	}

	public void jsFunction_SetDPI(int value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(33156992);
		comp.setLayoutMode(value);
		comp.markDirty(false);
	}

	public int jsFunction_GetImageMaxPixels() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return 0;
		}
		return comp.getImageMaxPixels();
	}

	public void jsFunction_SetImageMaxPixels(int value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventAllowed(40);
		// Negative values become 0, 0 is kept, and any value from 1 to 999 is raised to 1000; for
		// example -5 gives 0, 500 gives 1000 and 2000 stays 2000.
		int result = Math.max(0, value);
		if (result != 0 && result < 1000) {
			result = 1000;
		}
		comp.setImageMaxPixels(result);
		comp.markDirty(false);
	}

	public String jsFunction_GetImageInfoJSON() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// Reports the pixel size of an image cell's picture as JSON, or an empty string when the
		// cell is not kind 2, has no text, or no image with positive width and height comes back.
		comp.document.checkEventAllowed(32);
		String result = "";
		if (comp.getKind() == 2) {
			String imageurl = comp.getText();
			if (imageurl.length() > 0) {

				ScaledImage img = null;
				// The image source is prepared and the cell text localised into a full URL before
				// the document's renderer is asked to load it with the cell's layout mode; a null
				// task or null image data yields an empty result.
				comp.prepareImageSource();
				String fullurl = comp.localize(imageurl);
				ImageTask task = comp.document.settings.renderer.loadImage(fullurl, false, comp.getLayoutMode(), -1);
				if (task != null) {
					img = task.getImageData();
					if (img != null) {
						int w = img.getWidth();
						int h = img.getHeight();
						if (w > 0 && h > 0) {
							// For a 640 by 480 picture this produces {"width":640, "height":480}.
							result = "{\"width\":" + w + ", \"height\":" + h + "}";
						}
					}
				}

			}
		}
		return result;
	}

	public boolean jsFunction_GetUseThreadAtImage() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return false;
		}
		// UseThreadAtImage is held in the wrap-enabled flag.
		return comp.isWrapEnabled();
	}

	public void jsFunction_SetUseThreadAtImage(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(33156992);
		comp.setWrapEnabled(value);
		comp.markDirty(false);
	}

	public String jsFunction_GetHorizontalWriteDirection() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return "";
		}
		// The horizontal write direction is the stretch-vertical flag (true means ToRight) and the
		// vertical write direction is the stretch-horizontal flag (true means ToBottom).
		if (comp.isStretchVertical()) {
			return "ToRight";
		}
		return "ToLeft";
	}

	public void jsFunction_SetHorizontalWriteDirection(String dir) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(dir);
		// Matching ignores case; any other string leaves the flag unchanged but still marks the
		// shape dirty.
		if (OZ.compareIgnoreCase(v, "ToRight") == 0) {
			comp.setStretchVertical(true);
		} else if (OZ.compareIgnoreCase(v, "ToLeft") == 0) {
			comp.setStretchVertical(false);
		}

		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetVerticalWriteDirection() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return "";
		}
		if (comp.isStretchHorizontal()) {
			return "ToBottom";
		}
		return "ToTop";
	}

	public void jsFunction_SetVerticalWriteDirection(String dir) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		String v = OZ.requireText(dir);
		if (OZ.compareIgnoreCase(v, "ToBottom") == 0) {
			comp.setStretchHorizontal(true);
		} else if (OZ.compareIgnoreCase(v, "ToTop") == 0) {
			comp.setStretchHorizontal(false);
		}

		comp.markDirty(16);
		comp.markDirty(true);
	}

	public double jsFunction_GetTextIndent() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return 0;
		}
		// The indent is a raw double with no unit conversion.
		return comp.getIndent();
	}

	public void jsFunction_SetTextIndent(double value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setIndent(value);
		comp.markDirty(16);
		comp.markDirty(true);

	}

	public int jsFunction_GetFontStretch() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			// With no component this getter returns 100 instead of 0; the setter ignores values
			// outside 1 to 600, which are stored in the font style field.
			return 100;
		}
		return comp.getFontStyle();
	}

	public void jsFunction_SetFontStretch(int value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		if (value < 1 || value > 600) {
			return;
		}
		comp.setFontStyle(value);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetHwpCellFieldName() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return "";
		}
		return comp.getCellFieldName();
	}

	public void jsFunction_SetHwpCellFieldName(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		// No permission check is made before storing this field name.
		comp.setCellFieldName(OZ.requireText(value));
		comp.markDirty(false);
	}

	public int jsFunction_GetTextRotation() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return 0;
		}
		return comp.getLayoutMode();
	}

	public void jsFunction_SetTextRotation(int value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		// Only angles strictly between -90 and 90 are stored; for example 45 is stored and 90 is
		// ignored without a dirty mark. The value goes into the layout mode field shared with DPI.
		if (value >= 90 || value <= -90) {
			return;
		}
		comp.setLayoutMode(value);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public String jsFunction_GetTopLeftBorderRadius() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// Corner radii are kept in the range fields: top-left in top, top-right in left,
		// bottom-right in bottom and bottom-left in right. The setters convert the script value
		// with ChangeVariantToBorderRadius from the superclass.
		return comp.getTopRange().toString();
	}

	public void jsFunction_SetTopLeftBorderRadius(Object value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setTopRange(ChangeVariantToBorderRadius(value));
		comp.markDirty(true, 32);
	}

	public String jsFunction_GetTopRightBorderRadius() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return comp.getLeftRange().toString();
	}

	public void jsFunction_SetTopRightBorderRadius(Object value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setLeftRange(ChangeVariantToBorderRadius(value));
		comp.markDirty(true, 32);
	}

	public String jsFunction_GetBottomRightBorderRadius() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return comp.getBottomRange().toString();
	}

	public void jsFunction_SetBottomRightBorderRadius(Object value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setBottomRange(ChangeVariantToBorderRadius(value));
		comp.markDirty(true, 32);
	}

	public String jsFunction_GetBottomLeftBorderRadius() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		return comp.getRightRange().toString();
	}

	public void jsFunction_SetBottomLeftBorderRadius(Object value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setRightRange(ChangeVariantToBorderRadius(value));
		comp.markDirty(true, 32);

	}

	public String jsFunction_GetTextRuns() {
		CellShape comp = (CellShape) m_pComp;
		// Returns "[]" when there is no component or no cached text layout, so the caller gets an
		// empty JSON array rather than null.
		String rv = "[]";
		if (comp == null) {
			return rv;
		}
		ShapeTextLayout textFormationInstance = comp.getLayoutCache();
		if (textFormationInstance == null) {
			return rv;
		}

		ShapeDocument ws = comp.document;

		// The SelectionModel is installed as the renderer's segment visitor, so drawText reports
		// each laid-out segment to it instead of the result being read from pixels.
		SelectionModel selHook = new SelectionModel();

		// A temporary renderer is built with the document's settings plus the extra arguments 72,
		// 1.0, null and 1.
		PageRenderer textContext = new PageRenderer(null, ws.settings.properties, false, ws.getDepth(),
				ws.settings.styleMask, ws.getRowHeight(), 72, 1.0, null, 1);
		textContext.setSegmentVisitor(selHook);

		Rect bounds = comp.getPadding();
		int textColor = OZ.rgb(160, 160, 160);

		String strworks = comp.getText();
		double lineSpaceFactorToRewind = 0.0;
		double charSpaceFactorToJump = 0.0;
		double zoomFactor = comp.getWidth();
		int layoutModeWords = comp.getLayoutMode();

		// The layout is drawn with zero line and character spacing factors, the cell width as the
		// zoom factor, the layout mode, the padding edges, a grey text colour of rgb(160, 160,
		// 160) and the single-line flag.
		textFormationInstance.drawText(textContext, strworks, comp, lineSpaceFactorToRewind,
				charSpaceFactorToJump, zoomFactor, layoutModeWords, bounds.left, bounds.top, bounds.right,
				bounds.bottom, false, textColor, comp.isSingleLine());
		// The visitor is detached and the renderer disposed of before serialising; the collected
		// runs live in selHook and are turned into JSON afterwards.
		textContext.setSegmentVisitor(null);
		textContext.dispose();

		rv = selHook.toJson();
		return rv;
	}

	public double jsFunction_GetQRBarcodeMargin() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		// QR and DataMatrix margins are raw doubles with no unit conversion.
		return comp.getQrBarcodeMargin();
	}

	public void jsFunction_SetQRBarcodeMargin(double margin) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;

		comp.document.checkEventDenied(768);
		comp.setQrBarcodeMargin(margin);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public double jsFunction_GetDataMatrixBarcodeMargin() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		return comp.getDataMatrixBarcodeMargin();
	}

	public void jsFunction_SetDataMatrixBarcodeMargin(double margin) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;

		comp.document.checkEventDenied(768);
		comp.setDataMatrixBarcodeMargin(margin);
		comp.markDirty(16);
		comp.markDirty(true);
	}

	public boolean jsFunction_IsDataMatrixGS1Compatible() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		return comp.isDataMatrixGs1Compatible();

	}

	public void jsFunction_SetDataMatrixGS1Compatible(boolean compatible) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setDataMatrixGs1Compatible(compatible);
		comp.markDirty(16);
		comp.markDirty(true);

	}

	public String jsFunction_GetFormID() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// The form ID is kept in the source reference field; the last-input queries below return
		// nothing when it is empty.
		return comp.getSourceRef();
	}

	public void jsFunction_SetFormID(String formid) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventAllowed(33554458);
		comp.setSourceRef(OZ.requireText(formid));
		comp.markDirty(false);
	}

	/**
	 * A missing component counts as empty, so this returns true rather than false.
	 */
	public boolean jsFunction_IsEmpty() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return true;
		return OZ.isNullOrEmptyText(comp.getText());
	}

	public Scriptable jsFunction_GetLastInputRevision() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return null;

		// The last-input queries check this mask with checkEventDenied, while other members pass
		// the same value to checkEventAllowed.
		comp.document.checkEventDenied(33554458);
		// A revision object is built only when the cell has both a form ID and text; otherwise
		// null is returned to the script.
		if (OZ.isNullOrEmptyText(comp.getSourceRef()))
			return null;
		if (OZ.isNullOrEmptyText(comp.getText()))
			return null;

		{
			// The user profile comes from findNamedCell, or from the document's pager when that
			// finds none.
			UserProfile user = comp.findNamedCell();
			if (user == null) {
				user = comp.document.getPager();
			}

			// The object is created through the script context's newObject in the document's
			// script scope, so the script receives an OZCOZDRevisionCmd script object, then bound
			// to the document and user with Setting.
			ScriptContext scope = comp.document.loadScripts();
			OZCOZDRevisionCmd obj = (OZCOZDRevisionCmd) scope.context.newObject(scope.scope,
					"OZCOZDRevisionCmd", new Object[0]);
			obj.Setting(comp.document, user);
			return obj;
		}
	}

	/**
	 * Returns 0 when there is no component, no form ID or no text, and otherwise the timestamp the
	 * document keeps for this cell.
	 */
	public double jsFunction_GetLastInputTime() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		comp.document.checkEventDenied(33554458);
		if (OZ.isNullOrEmptyText(comp.getSourceRef()))
			return 0;
		if (OZ.isNullOrEmptyText(comp.getText()))
			return 0;

		double timestamp = comp.document.getTimestamp(comp);

		return timestamp;
	}

	public int jsFunction_GetLastInputScreenIndex() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		comp.document.checkEventDenied(33554458);
		if (OZ.isNullOrEmptyText(comp.getSourceRef()))
			return 0;
		if (OZ.isNullOrEmptyText(comp.getText()))
			return 0;

		int index = comp.document.getRevisionOf(comp);

		// Only the low 16 bits of the document's revision value are returned; for example
		// 0x00030005 gives 5.
		return index & 0xFFFF;
	}

	/*-DOC
	method: GetPreferedFontSize;
	result: numeric;
	arg: numeric; from_font_size;
	arg: option; optional;
	desc: {{Returns the font size that the given auto font size option would choose for the current text, starting from the given size.}}
	sample: { !a.GetPreferedFontSize(120, "LargerOnly"); }
	-DOC*/
	public int jsFunction_GetPreferedFontSize(int fontsize, Object tier) {
		// With no component the starting size comes back unchanged.
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return fontsize;
		int ratio_mode = 0;
		// The option defaults to "True" when absent. Names are case-sensitive and map to the same
		// codes as SetAutoFontSize; an unknown name keeps code 0, so the starting size is returned
		// unchanged.
		String t = OZ.optString(null, tier, "True");
		if (t.equals("False")) {
			ratio_mode = 0;
		} else if (t.equals("True")) {
			ratio_mode = 1;
		} else if (t.equals("SmallerOnly")) {
			ratio_mode = 2;
		} else if (t.equals("LargerOnly")) {
			ratio_mode = 3;
		} else if (t.equals("SmallerOnlyWithEndEdit")) {
			ratio_mode = 4;
		}

		if (ratio_mode == 0) {
			return fontsize;
		}

		int rv = fontsize;

		// The drawing context is chosen the same way as in GetPreferedSize, and fitText computes
		// the size from the cell's current text.
		int eventFlags = comp.document.getEventFlags();
		if ((eventFlags & 2) != 0) {
			rv = comp.fitText(comp.document.getState(), fontsize, ratio_mode, comp.getText());
		} else if ((eventFlags & 0x2000000) != 0) {
			rv = comp.fitText(comp.document.getState(), fontsize, ratio_mode, comp.getText());
		} else {

			PageRenderer render = new PageRenderer(null, comp.document.settings.properties, false,
					comp.document.getDepth(), comp.document.settings.styleMask, comp.document.getRowHeight());
			rv = comp.fitText(render, fontsize, ratio_mode, comp.getText());
			render.dispose();
		}

		return rv;

	}

	public String jsFunction_GetValue() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return "";
		}

		return comp.getText();
	}

	public boolean jsFunction_SetValue(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return false;
		}
		// The value is handed to updateValue without requireText, and the dirty mark and viewer
		// refresh happen only when it reports success.
		comp.document.checkEventAllowed(268014778);
		boolean sucess = comp.updateValue(value);
		if (sucess) {
			comp.markDirty(true, 15);

			int type = comp.getTypeCode();
			// For type code 89, the viewer is asked to update the cell when no event flags are set
			// or none of the bits in 0x200001a are set; the cell is cast to AttachedTextShape for
			// that request.
			if (type == 89) {
				int e = comp.document.getEventFlags();
				if (e == 0 || (e & 0x200001a) == 0) {
					ShapeDocument d = comp.document;
					d.getViewer().requestUpdate((AttachedTextShape) comp);
				}
			}

		}
		return sucess;
	}

	public void jsFunction_TriggerOZEFormInputEventCommand(String eventname, Object arg) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return;
		}
		comp.document.checkEventAllowed(33156224);

		String evntname = OZ.requireText(eventname);

		// The script argument is turned into an int by the document's toIntValue before the named
		// form input event is fired on the cell.
		int intarg = comp.document.toIntValue(arg);
		comp.fireFormInputEvent(evntname, intarg);

	}

	public void jsFunction_SetMergingLabelNameToUpper(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return;
		}
		comp.document.checkEventAllowed(33554458);

		// The merging label names go into the label (ToUpper) and the hint (ToLeft) without
		// requireText and without a dirty mark.
		String evntname = value;

		comp.setLabel(evntname);

	}

	public String jsFunction_GetMergingLabelNameToUpper() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return "";
		}
		return comp.getLabel();

	}

	public void jsFunction_SetMergingLabelNameToLeft(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return;
		}
		comp.document.checkEventAllowed(33554458);

		String evntname = value;

		comp.setHint(evntname);

	}

	public String jsFunction_GetMergingLabelNameToLeft() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return "";
		}
		return comp.getHint();

	}

	public boolean jsFunction_IsSendable() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null) {
			return false;
		}
		// Sendable is kept in the shrink-to-fit flag; its setter runs no permission check.
		return comp.isShrinkToFit();
	}

	public void jsFunction_SetSendable(boolean value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.setShrinkToFit(value);
		comp.markDirty(false);
	}

	public void jsFunction_SetTag(String value){
		CellShape comp = (CellShape) m_pComp;
		if( comp == null ) return;

		// The tag is stored in the edit link, with no permission check and no dirty mark.
		String v = OZ.requireText(value);


		comp.setEditLink(v);
	}

	public String jsFunction_GetTag(){
		CellShape comp = (CellShape) m_pComp;
		if( comp == null ) return "";
		return comp.getEditLink();
	}

	public void jsFunction_StartEdit(String params){
	}

	public String jsFunction_GetTextBackgroundColor() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// The text background colour has its own fill colour field, separate from the font colour
		// field that GetBackgroundColor uses.
		int rgbColor = comp.getTextFillColor();
		return BaseCanvas.formatRgb(rgbColor);
	}

	public void jsFunction_SetTextBackgroundColor(String value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		String v = OZ.requireText(value);
		comp.document.checkEventDenied(768);
		int color = BaseCanvas.parseHexColor(v);
		comp.setTextFillColor(color);
		comp.markDirty(true);
	}

	public int jsFunction_GetTextBackgroundAlpha() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return 0;
		return comp.getShadowOffset();
	}

	public void jsFunction_SetTextBackgroundAlpha(int value) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		int type = comp.getTypeCode();
		// Alpha is stored only for label-like types and type 45; for other types the call changes
		// nothing and marks nothing dirty.
		if (ShapeTypes.isLabelLike(type) || type == 45) {
			comp.setShadowOffset(value);
			comp.markDirty(true);
		}
	}

	public boolean jsFunction_IsShowClippedText() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return false;
		// ShowClippedText is kept in the skip-empty flag.
		return comp.isSkipEmpty();

	}

	public void jsFunction_SetShowClippedText(boolean shown) {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return;
		comp.document.checkEventDenied(768);
		comp.setSkipEmpty(shown);
		comp.markDirty(false);
	}

	public String jsFunction_GetVisibleText() {
		CellShape comp = (CellShape) m_pComp;
		if (comp == null)
			return "";
		// Returns the shape's flattened text, which can differ from the raw text GetText and
		// GetValue return.
		String rv = comp.getFlattenedText();

		return rv;
	}

}
