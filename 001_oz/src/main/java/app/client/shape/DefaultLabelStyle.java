/*
 * Holds one shape's style attributes, each one set by key name through setProperty and read
 * through typed getters. Most values are stored as raw text and parsed again on each read, with
 * null meaning "not set". Colors are stored as doubles with NaN meaning "not set". When an
 * attribute was not set here, most getters return the value from the BasicLabelStyle given at
 * construction. Some keys also change related state: STRETCH and STRETCHTYPE adjust the font's
 * antialias flag, and FRAMECOLOR sets all four frame sides.
 */
package app.client.shape;

import app.core.MutableBoolean;
import app.core.OZ;
import app.core.PropertyBag;
import oz.client.FontSpec;
import oz.client.NumberSeriesList;
import oz.client.Range;
import oz.client.Rect;
import oz.client.Spacing;

/** 
Shape attributes set by name. Attributes that were never set are taken
from the default style.
*/

public class DefaultLabelStyle {
	/**
	 * Text attributes keep the value passed to setProperty unchanged. Null means unset, so the
	 * matching getter reads the defaults' text instead, and parsing happens at read time on
	 * whichever text was chosen.
	 */
	private String halign = null; // text hAlign
	private String valign = null;
	private String autosize = null;
	private String wordWrap = null;
	private String wrapSpace = null;
	private String stretchType = null;
	private String hStretch = null;
	private String vStretch = null;
	private String spacing = null;
	private String textRotation = null;
	private String transparent = null;
	/**
	 * Colors use NaN as the unset marker. A set color is the int result of OZ.normalizeRgb widened
	 * to double, and getters cast it back to int. A double holds every int exactly, so the round
	 * trip loses nothing.
	 */
	private double fgColor = Double.NaN;
	private double frameColorLeft = Double.NaN;
	private double frameColorTop = Double.NaN;
	private double frameColorRight = Double.NaN;
	private double frameColorBottom = Double.NaN;
	private double bgColor = Double.NaN;
	/**
	 * Stays null until a font-related key arrives. Because of that, any single font key makes this
	 * style return its own font from then on, never the defaults' font.
	 */
	private FontSpec font = null;
	private String clip = null;
	private String effect = null;
	/**
	 * Created on the first margin key. That key overwrites only its own side, and the other three
	 * keep the base values set in setProperty rather than the defaults' margins.
	 */
	private Rect margins = null;
	private String crlfToLf = null;
	private String andSymbol = null;
	private String noFrame = null;
	private String wordWrapType = null;
	private String autoFontSize = null;
	private String backgroundAlpha = null;
	private String frameDrawingMode = null;
	private String useGradient = null;
	private String gradientType = null;
	private double gradientColor = Double.NaN;
	/**
	 * Kept in step with tabCount by setTabCount; the initial four spaces match the initial count
	 * of 4.
	 */
	private String indentString = "    ";
	private int tabCount = 4;
	private Spacing drawLeft = null;
	private Spacing drawRight = null;
	private Spacing drawTop = null;
	private Spacing drawBottom = null;
	private Range radiusTopLeft = null;
	private Range radiusTopRight = null;
	private Range radiusBottomRight = null;
	private Range radiusBottomLeft = null;
	private NumberSeriesList dashLeft = null;
	private NumberSeriesList dashRight = null;
	private NumberSeriesList dashTop = null;
	private NumberSeriesList dashBottom = null;
	/**
	 * Boxed so that null can mean unset. Once a DASHOFFSET key has been seen, the field is
	 * non-null even when it holds NaN.
	 */
	private Double dashOffsetLeft = null;
	private Double dashOffsetRight = null;
	private Double dashOffsetTop = null;
	private Double dashOffsetBottom = null;

	/**
	 * Never null after construction, so getters can call it without a check.
	 */
	private BasicLabelStyle defaults;

	public PropertyBag host;

	/** Option bits kept with the attributes and saved with the document body. */
	private int flags;

	public int getFlags() {
		return this.flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
	

	/**
	 * Passes null, so the other constructor builds a fresh BasicLabelStyle to supply the defaults.
	 */
	public DefaultLabelStyle() {
		this(null);
	}


	/** Creates a new DefaultLabelStyle instance. 
		@param style2 defaults. 
	*/
	public DefaultLabelStyle(BasicLabelStyle style2) {
		// With no style given, a fresh BasicLabelStyle supplies the fallback values.
		if (style2 == null) {
			style2 = new BasicLabelStyle();
		}
		this.defaults = style2;
	}


	/**
	 * True only when the chosen text compares equal to "true" ignoring case. Text such as "1" or
	 * "yes" gives false, and the other boolean getters below follow the same rule.
	 */
	public boolean isNoFrame() {
		String s = this.noFrame;
		if (s == null) {
			s = defaults.getNoFrame();
		}
		int diff = OZ.compareIgnoreCase(s, "true");
		return diff == 0;
	}


	public String getEffect() {
		if (this.effect == null) {
			return defaults.getEffect();
		}
		return this.effect;
	}


	/**
	 * Own text takes precedence even if it does not parse as a number; the result is then whatever
	 * OZ.parseIntLenient returns for that text.
	 */
	public int getValign() {
		String s = this.valign;
		if (s == null) {
			s = defaults.getVAlign();
		}
		return OZ.parseIntLenient(s);
	}


	public int getHalign() {
		String s = this.halign;
		if (s == null) {
			s = defaults.getHAlign();
		}
		return OZ.parseIntLenient(s);
	}


	public boolean isAutosize() {
		String s = this.autosize;
		if (s == null) {
			s = defaults.getAutoSize();
		}
		return OZ.compareIgnoreCase(s, "true") == 0;
	}


	public boolean isCrlfToLf() {
		String s = this.crlfToLf;
		if (s == null) {
			s = defaults.getCrlfToLf();
		}
		return OZ.compareIgnoreCase(s, "true") == 0;
	}


	public boolean isAndSymbol() {
		String s = this.andSymbol;
		if (s == null) {
			s = defaults.getAndSymbol();
		}
		return OZ.compareIgnoreCase(s, "true") == 0;
	}


	public boolean isWordWrap() {
		String s = this.wordWrap;
		if (s == null) {
			s = defaults.getWordWrap();
		}
		return OZ.compareIgnoreCase(s, "true") == 0;
	}


	public int getWordWrapType() {
		String s = this.wordWrapType;
		if (s == null) {
			s = this.defaults.getWordWrapType();
		}
		return OZ.parseIntLenient(s);
	}


	public boolean isClip() {
		String s = this.clip;
		if (s == null) {
			s = defaults.getClip();
		}
		return 0==OZ.compareIgnoreCase(s, "true");
	}


	/**
	 * Unrecognised text returns 0, the same as "false". For example, "SmallerOnly" matches
	 * case-insensitively and gives 2.
	 */
	public int getAutoFontSize() {
		// return 0 for false. 1 for true. 2 for smaller. 3 for larger.
		String s = this.autoFontSize;
		if (s == null) {
			s = defaults.getAutoFontSize();
		}
		int i = 0;
		if (0 == OZ.compareIgnoreCase(s, "true")) {
			i = 1;
		} else if (0 == OZ.compareIgnoreCase(s, "false")) {
			i = 0;
		} else if (0 == OZ.compareIgnoreCase(s, "smalleronly")) {
			i = 2;
		} else if (0 == OZ.compareIgnoreCase(s, "largeronly")) {
			i = 3;
		}
		return i;
	}

   
   /**
    * Set through the mixed-case key "BackgroundAlpha" rather than an all-capitals key.
    */
   public int getBackgroundAlpha() {
      String s = this.backgroundAlpha;
      if (s == null) {
         s = this.defaults.getBackgroundAlpha();
      }
      return OZ.parseIntLenient(s);
	}
   
   
   public int getFrameDrawingMode() {
      String s = this.frameDrawingMode;
      if (s == null) {
         s = this.defaults.getFrameDrawingMode();
      }
      return OZ.parseIntLenient(s);
	}

	public boolean isTransparent() {
		String s = this.transparent;
		if (s == null) {
			s = defaults.getTransparent();
		}
		return OZ.compareIgnoreCase(s, "true") == 0;
	}


	/**
	 * Parsed with OZ.parseDoubleLenient, so fractional text is kept, for example "1.5" rather than
	 * 1.
	 */
	public double getWrapSpace() {
		String s = this.wrapSpace;
		if (s == null) {
			s = defaults.getWrapSpace();
		}
		return OZ.parseDoubleLenient(s);
	}


	public double getSpacing() {
		String s = this.spacing;
		if (s == null) {
			s = defaults.getSpacing();
		}
		return OZ.parseDoubleLenient(s);
	}


	public double getTextRotation() {
		String s = this.textRotation;
		if (s == null) {
			s = defaults.getTextRotation();
		}
		return OZ.parseDoubleLenient(s);
	}


	/**
	 * The text may come from STRETCH, which stores the code returned by ShapeBase.applyFillRule,
	 * or from STRETCHTYPE, which stores the text exactly as given.
	 */
	public int getStretchType() {
		String s = this.stretchType;
		if (s == null) {
			s = defaults.getStretch();
		}
		return OZ.parseIntLenient(s);
	}


	public boolean isHStretch() {
		String s = this.hStretch;
		if (s == null) {
			s = defaults.getHStretch();
		}
		return OZ.compareIgnoreCase(s, "true") == 0;
	}


	public boolean isVStretch() {
		String s = this.vStretch;
		if (s == null) {
			s = defaults.getVStretch();
		}
		return OZ.compareIgnoreCase(s, "true") == 0;
	}


	/**
	 * Returns the held Spacing object itself rather than building a new one; the radius, dash,
	 * margin and font getters below do the same.
	 */
	public Spacing getDrawLeft() {
		if (this.drawLeft == null) {
			return defaults.getDrawLeft();
		}
		return this.drawLeft;
	}


	public Spacing getDrawTop() {
		if (this.drawTop == null) {
			return defaults.getDrawTop();
		}
		return this.drawTop;
	}


	public Spacing getDrawRight() {
		if (this.drawRight == null) {
			return defaults.getDrawRight();
		}
		return this.drawRight;
	}


	public Spacing getDrawBottom() {
		if (this.drawBottom == null) {
			return defaults.getDrawBottom();
		}
		return this.drawBottom;
	}


	public Range getRadiusTopLeft() {
		if (this.radiusTopLeft == null) {
			return defaults.getRadiusTopLeft();
		}
		return this.radiusTopLeft;
	}


	public Range getRadiusTopRight() {
		if (this.radiusTopRight == null) {
			return defaults.getRadiusTopRight();
		}
		return this.radiusTopRight;
	}


	public Range getRadiusBottomRight() {
		if (this.radiusBottomRight == null) {
			return defaults.getRadiusBottomRight();
		}
		return this.radiusBottomRight;
	}


	public Range getRadiusBottomLeft() {
		if (this.radiusBottomLeft == null) {
			return defaults.getRadiusBottomLeft();
		}
		return this.radiusBottomLeft;
	}


	public NumberSeriesList getDashLeft() {
		if (this.dashLeft == null) {
			return defaults.getDashLeft();
		}
		return this.dashLeft;
	}


	public NumberSeriesList getDashRight() {
		if (this.dashRight == null) {
			return defaults.getDashRight();
		}
		return this.dashRight;
	}


	public NumberSeriesList getDashTop() {
		if (this.dashTop == null) {
			return defaults.getDashTop();
		}
		return this.dashTop;
	}


	public NumberSeriesList getDashBottom() {
		if (this.dashBottom == null) {
			return defaults.getDashBottom();
		}
		return this.dashBottom;
	}


	/**
	 * A stored NaN is returned as NaN and does not fall back to the defaults. Fallback happens
	 * only while the field is still null.
	 */
	public double getDashOffsetLeft() {
		if (this.dashOffsetLeft == null) {
			return defaults.getDashOffsetLeft();
		}
		return this.dashOffsetLeft.doubleValue();
	}


	public double getDashOffsetTop() {
		if (this.dashOffsetTop == null) {
			return defaults.getDashOffsetTop();
		}
		return this.dashOffsetTop.doubleValue();
	}


	public double getDashOffsetRight() {
		if (this.dashOffsetRight == null) {
			return defaults.getDashOffsetRight();
		}
		return this.dashOffsetRight.doubleValue();
	}


	public double getDashOffsetBottom() {
		if (this.dashOffsetBottom == null) {
			return defaults.getDashOffsetBottom();
		}
		return this.dashOffsetBottom.doubleValue();
	}


	/** @return text margins. */
	public Rect getMargins() {
		if (this.margins == null) {
			return defaults.getMargins();
		}
		return this.margins;
	}


	public FontSpec getFont() {
		if (this.font == null) {
			return defaults.getFont();
		}
		return this.font;
	}


	/**
	 * A set value is cast back to int. While the field is NaN the defaults' color is returned.
	 */
	public int getFrameColorLeft() {
		if (Double.isNaN(this.frameColorLeft)) {
			return defaults.getFrameColorLeft();
		}
		return (int) frameColorLeft;
	}


	public int getFrameColorTop() {
		if (Double.isNaN(this.frameColorTop)) {
			return defaults.getFrameColorTop();
		}
		return (int) frameColorTop;
	}


	public int getFrameColorRight() {
		if (Double.isNaN(this.frameColorRight)) {
			return defaults.getFrameColorRight();
		}
		return (int) frameColorRight;
	}


	public int getFrameColorBottom() {
		if (Double.isNaN(this.frameColorBottom)) {
			return defaults.getFrameColorBottom();
		}
		return (int) frameColorBottom;
	}


	public int getFgColor() {
		if (Double.isNaN(this.fgColor)) {
			return defaults.getFgColor();
		}
		return (int) fgColor;
	}


	public int getBgColor() {
		if (Double.isNaN(this.bgColor)) {
			return defaults.getBgColor();
		}
		return (int) bgColor;
	}


	/** @return number of spaces used for indents. */
	public int getTabCount() {
		return tabCount;
	}


	/**
	 * Builds indentString one space per count, so 3 gives three spaces. For 0 or a negative count,
	 * for example -2, the loop does not run and the string is empty, while tabCount still stores
	 * the value given.
	 */
	public void setTabCount(int cnt) {
		String s = "";
		for (int i = 0; i < cnt; ++i) {
			s += " ";
		}
		indentString = s;
		tabCount = cnt;
	}


	/** @return true if gradients are to be used. */
	public boolean isUseGradient() {
		String s = this.useGradient;
		if (s == null) {
			s = defaults.getUseGradient();
		}
		return OZ.compareIgnoreCase(s, "true") == 0;
	}


	public int getGradientColor() {
		if (Double.isNaN(this.gradientColor)) {
			return defaults.getGradientColor();
		}
		return (int) gradientColor;
	}


	public int getGradientType() {
		String s = this.gradientType;
		if (s == null) {
			s = defaults.getGradientType();
		}
		return OZ.parseIntLenient(s);
	}


	/**
	 * Keys are matched case-sensitively with equals. The method returns true when it recognises
	 * the key and false otherwise, leaving state unchanged. A null key throws
	 * NullPointerException, and for plain text keys a null value returns the attribute to unset.
	 */
	public boolean setProperty(String k, String v) {
		if (k.equals("VALIGN")) {
			this.valign = v;
		} else if (k.equals("HALIGN")) {
			this.halign = v;
		} else if (k.equals("AUTOSIZE")) {
			this.autosize = v;
		} else if (k.equals("WORDWRAP")) {
			this.wordWrap = v;
		} else if (k.equals("WRAPSPACE")) {
			this.wrapSpace = v;
		} else if (k.equals("FGCOLOR")) {
			// The text is parsed to an int and normalised before it is stored, so getFgColor
			// returns the normalised value rather than the raw input.
			this.fgColor = OZ.normalizeRgb(OZ.parseIntLenient(v));
		} else if (k.equals("FRAMECOLOR")) {
			// FRAMECOLOR sets all four sides to the same value. A later side-specific key
			// overrides only that side, but a later FRAMECOLOR overwrites all four, so the order
			// of keys matters.
			this.frameColorLeft = OZ.normalizeRgb(OZ.parseIntLenient(v));
			this.frameColorRight = frameColorLeft;
			this.frameColorTop = frameColorLeft;
			this.frameColorBottom = frameColorLeft;
		} else if (k.equals("FRAMECOLORLEFT")) {
			this.frameColorLeft = OZ.normalizeRgb(OZ.parseIntLenient(v));
		} else if (k.equals("FRAMECOLORRIGHT")) {
			this.frameColorRight = OZ.normalizeRgb(OZ.parseIntLenient(v));
		} else if (k.equals("FRAMECOLORTOP")) {
			this.frameColorTop = OZ.normalizeRgb(OZ.parseIntLenient(v));
		} else if (k.equals("FRAMECOLORBOTTOM")) {
			this.frameColorBottom = OZ.normalizeRgb(OZ.parseIntLenient(v));
		} else if (k.equals("BGCOLOR")) {
			this.bgColor = OZ.normalizeRgb(OZ.parseIntLenient(v));
		} else if (k.equals("DRAWBOTTOM")) {
			this.drawBottom = new Spacing(v);
		} else if (k.equals("DRAWTOP")) {
			this.drawTop = new Spacing(v);
		} else if (k.equals("DRAWLEFT")) {
			this.drawLeft = new Spacing(v);
		} else if (k.equals("DRAWRIGHT")) {
			this.drawRight = new Spacing(v);
		} else if (k.equals("BOTTOMMARGIN")) {
			if (this.margins == null) {
				// Base margins of 2.0, 0.0, 2.0, 0.0 in the Rect's constructor order; only the
				// named side is then replaced.
				this.margins = new Rect(2.0, 0.0, 2.0, 0.0);
			}
			margins.bottom = OZ.parseDoubleLenient(v);
		} else if (k.equals("TOPMARGIN")) {
			if (this.margins == null) {
				this.margins = new Rect(2.0, 0.0, 2.0, 0.0);
			}
			margins.top = OZ.parseDoubleLenient(v);
		} else if (k.equals("LEFTMARGIN")) {
			if (this.margins == null) {
				this.margins = new Rect(2.0, 0.0, 2.0, 0.0);
			}
			margins.left = OZ.parseDoubleLenient(v);
		} else if (k.equals("RIGHTMARGIN")) {
			if (this.margins == null) {
				this.margins = new Rect(2.0, 0.0, 2.0, 0.0);
			}
			margins.right = OZ.parseDoubleLenient(v);
		} else if (k.equals("FONTNAME")) {
			if (this.font == null) {
				// Font keys start from a Dialog, style 0, size 10 base. For example, a lone
				// FONTSIZE of 14 gives Dialog, style 0, size 14, not the defaults' family.
				this.font = new FontSpec("Dialog", 0, 10);
			}
			// The FontSpec returned by withFamily is stored back in place of the old one, as with
			// every with-call in this method.
			this.font = font.withFamily(v);
		} else if (k.equals("FONTSIZE")) {
			if (this.font == null) {
				this.font = new FontSpec("Dialog", 0, 10);
			}
			this.font = font.withSize(OZ.parseIntLenient(v));
		} else if (k.equals("FONTSTYLE")) {
			if (this.font == null) {
				this.font = new FontSpec("Dialog", 0, 10);
			}
			this.font = this.font.withStyle(OZ.parseIntLenient(v));
		} else if (k.equals("TRANSPARENT")) {
			this.transparent = v;
		} else if (k.equals("CLIP")) {
			this.clip = v;
		} else if (k.equals("EFFECT")) {
			this.effect = v;
		} else if (k.equals("STRETCH")) {
			// A font is created here even without a font key so that the antialias flag can be
			// applied. As a result, STRETCH stops getFont from falling back to the defaults.
			if (this.font == null) {
				this.font = new FontSpec("Dialog", 0, 10);
			}
			// Both flags start true and are passed with the parsed code to
			// ShapeBase.applyFillRule. Their values afterwards overwrite any earlier HSTRETCH or
			// VSTRETCH, and the int the call returns is stored as text in stretchType.
			MutableBoolean hStretch = new MutableBoolean(true);
			MutableBoolean vStretch = new MutableBoolean(true);
			this.stretchType = OZ.toStringOf(Integer.valueOf(ShapeBase.applyFillRule(OZ.parseIntLenient(v), hStretch, vStretch)));
			this.hStretch = hStretch.value ? "true" : "false";
			this.vStretch = vStretch.value ? "true" : "false";
			boolean antialias;
			// Antialias is wanted only for stretch types 3 and 6. The font is replaced only when
			// its flag differs, so for example a type of 6 with an already antialiased font leaves
			// the font unchanged.
			antialias = OZ.parseIntLenient(stretchType) == 6 || OZ.parseIntLenient(stretchType) == 3;
			if (antialias != this.font.isAntialiased()) {
				this.font = this.font.withAntialias(antialias);
			}
		} else if (k.equals("SPACING")) {
			this.spacing = v;
		} else if (k.equals("CRLFTOLF")) {
			this.crlfToLf = v;
		} else if (k.equals("ANDSYMBOL")) {
			this.andSymbol = v;
		} else if (k.equals("NOFRAME")) {
			this.noFrame = v;
		} else if (k.equals("TABCOUNT")) {
			setTabCount(OZ.parseIntLenient(v));
		} else if (k.equals("STRETCHTYPE")) {
			if (this.font == null) {
				this.font = new FontSpec("Dialog", 0, 10);
			}
			// Stores the text unchanged and applies the same antialias rule as STRETCH, but leaves
			// hStretch and vStretch as they were.
			this.stretchType = v;
			boolean antialias;
			antialias = OZ.parseIntLenient(stretchType) == 6 || OZ.parseIntLenient(stretchType) == 3;
			if (antialias != this.font.isAntialiased()) {
				this.font = this.font.withAntialias(antialias);
			}
		} else if (k.equals("HSTRETCH")) {
			this.hStretch = v;
		} else if (k.equals("VSTRETCH")) {
			this.vStretch = v;
		} else if (k.equals("WORDWRAPTYPE")) {
			this.wordWrapType = v;
		} else if (k.equals("AUTOFONTSIZE")) {
			this.autoFontSize = v;
		} else if (k.equals("BackgroundAlpha")) {
			this.backgroundAlpha = v;
		} else if (k.equals("FrameDrawingMode")) {
			this.frameDrawingMode = v;
		} else if (k.equals("USEGRADIENT")) {
			this.useGradient = v;
		} else if (k.equals("GRADIENTTYPE")) {
			this.gradientType = v;
		} else if (k.equals("GRADIENTCOLOR")) {
			// Parsed and normalised the same way as the other colors.
			this.gradientColor = OZ.normalizeRgb(OZ.parseIntLenient(v));
		} else if (k.equals("FONTSTRETCH")) {
			if (this.font == null) {
				this.font = new FontSpec("Dialog", 0, 10);
			}
			// Builds the font from the same base as the other font keys, then stores the parsed
			// integer through withAlpha.
			this.font = font.withAlpha(OZ.parseIntLenient(v));
		} else if (k.equals("RADIUSTOPLEFT")) {
			// Each corner radius is parsed from the text by its own Range, and it replaces
			// whatever that corner held before.
			this.radiusTopLeft = new Range(v);
		} else if (k.equals("RADIUSTOPRIGHT")) {
			this.radiusTopRight = new Range(v);
		} else if (k.equals("RADIUSBOTTOMRIGHT")) {
			this.radiusBottomRight = new Range(v);
		} else if (k.equals("RADIUSBOTTOMLEFT")) {
			this.radiusBottomLeft = new Range(v);
		} else if (k.equals("TEXTROTATION")) {
			if (textRotation != null) {
				textRotation = null;
			}
			// The last TEXTROTATION wins; the text is not parsed until getTextRotation reads it.
			textRotation = v;
		} else if (k.equals("DASHLEFT")) {
			// Each side's dash pattern is parsed by its own NumberSeriesList.
			this.dashLeft = new NumberSeriesList(v);
		} else if (k.equals("DASHRIGHT")) {
			this.dashRight = new NumberSeriesList(v);
		} else if (k.equals("DASHTOP")) {
			this.dashTop = new NumberSeriesList(v);
		} else if (k.equals("DASHBOTTOM")) {
			this.dashBottom = new NumberSeriesList(v);
		} else if (k.equals("DASHOFFSETLEFT")) {
			if (this.dashOffsetLeft == null) {
				this.dashOffsetLeft = new Double(Double.NaN);
			}
			// Null or empty text stores NaN, which getDashOffsetLeft then returns instead of the
			// defaults' offset. Other text is parsed, so "2.5" stores 2.5. The right, top and
			// bottom offsets below follow the same steps.
			if (OZ.isNullOrEmptyText(v)) {
				dashOffsetLeft = Double.NaN;
			} else {
				dashOffsetLeft = OZ.parseDoubleLenient(v);
			}
		} else if (k.equals("DASHOFFSETRIGHT")) {
			if (this.dashOffsetRight == null) {
				this.dashOffsetRight = new Double(Double.NaN);
			}
			if (OZ.isNullOrEmptyText(v)) {
				dashOffsetRight = Double.NaN;
			} else {
				dashOffsetRight = OZ.parseDoubleLenient(v);
			}
		} else if (k.equals("DASHOFFSETTOP")) {
			if (this.dashOffsetTop == null) {
				this.dashOffsetTop = new Double(Double.NaN);
			}
			if (OZ.isNullOrEmptyText(v)) {
				dashOffsetTop = Double.NaN;
			} else {
				dashOffsetTop = OZ.parseDoubleLenient(v);
			}
		} else if (k.equals("DASHOFFSETBOTTOM")) {
			if (this.dashOffsetBottom == null) {
				this.dashOffsetBottom = new Double(Double.NaN);
			}
			if (OZ.isNullOrEmptyText(v)) {
				dashOffsetBottom = Double.NaN;
			} else {
				dashOffsetBottom = OZ.parseDoubleLenient(v);
			}
		} else {
			// For an unknown key nothing has been assigned, so the caller can detect unhandled
			// keys from the false result.
			return false;
		}
		return true;
	}


}
