/*
 * Holds a label's drawing and text settings, starts them at fixed defaults, and changes them one
 * named setting at a time through setProperty. Text-like settings stay as the raw strings passed
 * in. Colors, margins, fonts, corner radii, dash patterns and dash offsets are parsed into typed
 * values when they are set. The getters return the stored objects themselves, so a margins Rect
 * read earlier shows later margin settings, while font, spacing, range and dash settings replace
 * their objects. The two stretch keys also switch the font's anti-aliasing flag.
 */
package app.client.shape;

import app.core.OZ;
import app.core.MutableBoolean;
import oz.client.FontSpec;
import oz.client.NumberSeriesList;
import oz.client.Range;
import oz.client.Rect;
import oz.client.Spacing;

// 스타일 속성 값을 보관하고 문자열 설정값을 변환한다
public class BasicLabelStyle
{
	// 모양
	private Spacing drawLeft, drawTop, drawRight, drawBottom;
	/**
	 * Each font key replaces this with the result of a with-call on the current value, starting
	 * from the default Dialog font.
	 */
	private FontSpec font;
	private Range radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft;
	private NumberSeriesList dashLeft, dashRight, dashTop, dashBottom;
	/**
	 * NaN marks an offset as not set; it is the default and what a null or empty DASHOFFSET value
	 * restores, so readers must test with Double.isNaN because NaN never equals itself.
	 */
	private double dashOffsetLeft, dashOffsetRight, dashOffsetTop, dashOffsetBottom;
	/**
	 * Changed in place by the four margin keys rather than replaced.
	 */
	private Rect margins;
	/**
	 * Packed color ints built by OZ.rgb for the defaults, and by OZ.normalizeRgb on the parsed
	 * value when set.
	 */
	private int fgColor, frameColorLeft, frameColorTop, frameColorRight, frameColorBottom, bgColor;
	private String effect, clip;
	private int gradientColor;

	// 기타 설정값
	private String hAlign, vAlign, autoSize, autoFontSize, wordWrap, wrapSpace;
	private String stretch, spacing, backgroundAlpha;
	private String crlfToLf, hStretch, vStretch;
	private String noFrame;
	private String transparent;
	private String andSymbol;
	private String wordWrapType;
	private String frameDrawingMode;
	private String useGradient;
	private String gradientType;
	private String textRotation;

	public BasicLabelStyle()
	{
		this.hAlign = "0";
		this.vAlign = "0";
		this.autoSize = "false";
		this.wordWrap = "false";
		this.wrapSpace = "0";
		this.stretch = "1";
		this.hStretch = "true";
		this.vStretch = "true";
		this.spacing = "0";
		this.transparent = "false";

		/* -- 색상 -- */
		this.fgColor = OZ.rgb(0, 0, 0);

		this.frameColorLeft = OZ.rgb(0, 0, 0);
		this.frameColorTop = OZ.rgb(0, 0, 0);
		this.frameColorRight = OZ.rgb(0, 0, 0);
		this.frameColorBottom = OZ.rgb(0, 0, 0);
		this.bgColor = OZ.rgb(255, 255, 255);
		this.font = new FontSpec("Dialog", 0, 10);
		this.clip = "true";
		this.effect = "Basic";
		// All four frame sides start from the same 0.125 Spacing and can then be set separately
		// through the DRAW keys.
		this.drawLeft = new Spacing(0.125);
		this.drawTop = new Spacing(0.125);
		this.drawRight = new Spacing(0.125);
		this.drawBottom = new Spacing(0.125);
		this.radiusTopLeft = new Range(0.0);
		this.radiusTopRight = new Range(0.0);
		this.radiusBottomRight = new Range(0.0);
		this.radiusBottomLeft = new Range(0.0);
		// Every side starts with an empty dash pattern text.
		this.dashLeft = new NumberSeriesList("");
		this.dashRight = new NumberSeriesList("");
		this.dashTop = new NumberSeriesList("");
		this.dashBottom = new NumberSeriesList("");
		this.dashOffsetLeft = Double.NaN;
		this.dashOffsetRight = Double.NaN;
		this.dashOffsetTop = Double.NaN;
		this.dashOffsetBottom = Double.NaN;
		this.margins = new Rect(2.0, 0.0, 2.0, 0.0);
		this.crlfToLf = "false";
		this.andSymbol = "false";
		this.noFrame = "false";
		this.wordWrapType = "1";
		this.autoFontSize = "false";
		this.backgroundAlpha = "255";
		this.frameDrawingMode = "1";
		this.useGradient = "false";
		// Stored as the text form of 6, the same string form that the GRADIENTTYPE key stores as
		// given.
		this.gradientType = OZ.toStringOf(Integer.valueOf(6));

		this.gradientColor = OZ.rgb(255, 255, 255);
		this.textRotation = "";
	}

	public String getEffect()
	{
		return this.effect;
	}

	public String getVAlign()
	{
		return this.vAlign;
	}

	public String getHAlign()
	{
		return this.hAlign;
	}

	public String getAutoSize()
	{
		return this.autoSize;
	}

	public String getCrlfToLf()
	{
		return this.crlfToLf;
	}

	public String getAndSymbol()
	{
		return this.andSymbol;
	}

	public String getWordWrap()
	{
		return this.wordWrap;
	}

	public String getClip()
	{
		return this.clip;
	}

	public String getTransparent()
	{
		return this.transparent;
	}

	public String getWrapSpace()
	{
		return this.wrapSpace;
	}

	public String getSpacing()
	{
		return this.spacing;
	}

	public String getStretch()
	{
		return this.stretch;
	}

	public String getHStretch()
	{
		return this.hStretch;
	}

	public String getVStretch()
	{
		return this.vStretch;
	}

	public Spacing getDrawLeft()
	{
		return this.drawLeft;
	}

	public Spacing getDrawRight()
	{
		return this.drawRight;
	}

	public Spacing getDrawTop()
	{
		return this.drawTop;
	}

	public Spacing getDrawBottom()
	{
		return this.drawBottom;
	}

	public Range getRadiusTopLeft()
	{
		return this.radiusTopLeft;
	}

	public Range getRadiusTopRight()
	{
		return this.radiusTopRight;
	}

	public Range getRadiusBottomRight()
	{
		return this.radiusBottomRight;
	}

	public Range getRadiusBottomLeft()
	{
		return this.radiusBottomLeft;
	}

	public NumberSeriesList getDashLeft()
	{
		return this.dashLeft;
	}

	public NumberSeriesList getDashRight()
	{
		return this.dashRight;
	}

	public NumberSeriesList getDashTop()
	{
		return this.dashTop;
	}

	public NumberSeriesList getDashBottom()
	{
		return this.dashBottom;
	}

	public double getDashOffsetLeft()
	{
		return this.dashOffsetLeft;
	}

	public double getDashOffsetRight()
	{
		return this.dashOffsetRight;
	}

	public double getDashOffsetTop()
	{
		return this.dashOffsetTop;
	}

	public double getDashOffsetBottom()
	{
		return this.dashOffsetBottom;
	}

	public String getTextRotation()
	{
		return this.textRotation;
	}

	/**
	 * Returns the live Rect, so margin keys applied later show through a reference taken now.
	 */
	public Rect getMargins()
	{
		return this.margins;
	}

	public FontSpec getFont()
	{
		return this.font;
	}

	// 라인색상
	public int getFrameColorLeft()
	{
		return this.frameColorLeft;
	}

	public int getFrameColorTop()
	{
		return this.frameColorTop;
	}

	public int getFrameColorRight()
	{
		return this.frameColorRight;
	}

	public int getFrameColorBottom()
	{
		return this.frameColorBottom;
	}

	public int getFgColor()
	{
		return this.fgColor;
	}

	public int getBgColor()
	{
		return this.bgColor;
	}

	public String getNoFrame()
	{
		return this.noFrame;
	}

	public String getWordWrapType()
	{
		return this.wordWrapType;
	}

	public String getAutoFontSize()
	{
		return this.autoFontSize;
	}

	public String getBackgroundAlpha()
	{
		return this.backgroundAlpha;
	}

	public String getFrameDrawingMode()
	{
		return this.frameDrawingMode;
	}

	public String getUseGradient()
	{
		return this.useGradient;
	}

	public int getGradientColor()
	{
		return this.gradientColor;
	}

	public String getGradientType()
	{
		return this.gradientType;
	}
	/**
	 * Matches fieldName case-sensitively against a fixed set of keys, including the mixed-case
	 * BackgroundAlpha and FrameDrawingMode. Returns true when a key matched and was stored, and
	 * false with nothing changed for any other name. fieldName must not be null, since equals is
	 * called on it.
	 */
	public boolean setProperty(String fieldName, String fieldValue)
	{
		if (fieldName.equals("VALIGN")) this.vAlign = fieldValue;
		else if (fieldName.equals("HALIGN")) this.hAlign = fieldValue;
		else if (fieldName.equals("AUTOSIZE")) this.autoSize = fieldValue;
		else if (fieldName.equals("WORDWRAP")) this.wordWrap = fieldValue;
		else if (fieldName.equals("WRAPSPACE")) this.wrapSpace = fieldValue;
		else if (fieldName.equals("FGCOLOR")) this.fgColor = OZ.normalizeRgb(OZ.parseIntLenient(fieldValue));
		else if (fieldName.equals("FRAMECOLOR"))
		{
			// Sets all four sides to one color. A side key applied afterwards overrides just that
			// side, while FRAMECOLOR applied after a side key overwrites it, so key order decides
			// the result.
			this.frameColorLeft = this.frameColorRight = this.frameColorTop = this.frameColorBottom = OZ.normalizeRgb(OZ.parseIntLenient(fieldValue));
		}
		else if (fieldName.equals("FRAMECOLORLEFT")) this.frameColorLeft = OZ.normalizeRgb(OZ.parseIntLenient(fieldValue));
		else if (fieldName.equals("FRAMECOLORRIGHT")) this.frameColorRight = OZ.normalizeRgb(OZ.parseIntLenient(fieldValue));
		else if (fieldName.equals("FRAMECOLORTOP")) this.frameColorTop = OZ.normalizeRgb(OZ.parseIntLenient(fieldValue));
		else if (fieldName.equals("FRAMECOLORBOTTOM")) this.frameColorBottom = OZ.normalizeRgb(OZ.parseIntLenient(fieldValue));
		else if (fieldName.equals("BGCOLOR")) this.bgColor = OZ.normalizeRgb(OZ.parseIntLenient(fieldValue));
		else if (fieldName.equals("DRAWBOTTOM")) this.drawBottom = new Spacing(fieldValue);
		else if (fieldName.equals("DRAWTOP")) this.drawTop = new Spacing(fieldValue);
		else if (fieldName.equals("DRAWLEFT")) this.drawLeft = new Spacing(fieldValue);
		else if (fieldName.equals("DRAWRIGHT")) this.drawRight = new Spacing(fieldValue);
		else if (fieldName.equals("BOTTOMMARGIN")) margins.bottom = OZ.parseDoubleLenient(fieldValue);
		else if (fieldName.equals("TOPMARGIN")) margins.top = OZ.parseDoubleLenient(fieldValue);
		else if (fieldName.equals("LEFTMARGIN")) margins.left = OZ.parseDoubleLenient(fieldValue);
		else if (fieldName.equals("RIGHTMARGIN")) margins.right = OZ.parseDoubleLenient(fieldValue);
		else if (fieldName.equals("FONTNAME")) this.font = this.font.withFamily(fieldValue);
		else if (fieldName.equals("FONTSIZE")) this.font = this.font.withSize(OZ.parseIntLenient(fieldValue));
		else if (fieldName.equals("FONTSTYLE")) this.font = this.font.withStyle(OZ.parseIntLenient(fieldValue));
		else if (fieldName.equals("TRANSPARENT")) this.transparent = fieldValue;
		else if (fieldName.equals("CLIP")) this.clip = fieldValue;
		else if (fieldName.equals("EFFECT")) this.effect = fieldValue;
		else if (fieldName.equals("STRETCH"))
		{
			// Output slots for applyFillRule, which reports the horizontal and vertical stretch
			// flags through them as well as returning the stretch type.
			MutableBoolean hStretchNew = new MutableBoolean(false);
			MutableBoolean vStretchNew = new MutableBoolean(false);

			int type = ShapeBase.applyFillRule(OZ.parseIntLenient(fieldValue),hStretchNew,vStretchNew);
			// The stored stretch is the type applyFillRule returns, which is not necessarily the
			// input number.
			this.stretch = OZ.toStringOf(type);
			this.hStretch = hStretchNew.value ? "true" : "false";
			this.vStretch = vStretchNew.value ? "true" : "false";

			// Types 6 and 3 turn anti-aliasing on, and every other type turns it off. The font is
			// rebuilt only when the flag actually changes, so a font that is already anti-aliased
			// stays the same object for type 6.
			boolean antiAliased = type == 6 || type == 3;
			if (antiAliased != this.font.isAntialiased()) this.font = this.font.withAntialias(antiAliased);
		}
		else if (fieldName.equals("SPACING")) this.spacing = fieldValue;
		else if (fieldName.equals("CRLFTOLF")) this.crlfToLf = fieldValue;
		else if (fieldName.equals("ANDSYMBOL")) this.andSymbol = fieldValue;
		else if (fieldName.equals("NOFRAME")) this.noFrame = fieldValue;
		else if (fieldName.equals("STRETCHTYPE"))
		{
			// Unlike STRETCH, this stores the raw text unchanged and leaves hStretch and vStretch
			// alone; only the anti-alias rule is applied. For example, "3" parses to 3 and enables
			// it, while "2" disables it.
			this.stretch = fieldValue;
			int newVal = OZ.parseIntLenient(this.stretch);
			boolean antiAliased = newVal == 6 || newVal == 3;
			if (antiAliased != this.font.isAntialiased()) this.font = this.font.withAntialias(antiAliased);
		}
		else if (fieldName.equals("HSTRETCH")) this.hStretch = fieldValue;
		else if (fieldName.equals("VSTRETCH")) this.vStretch = fieldValue;
		else if (fieldName.equals("WORDWRAPTYPE")) this.wordWrapType = fieldValue;
		else if (fieldName.equals("AUTOFONTSIZE")) this.autoFontSize = fieldValue;
		else if (fieldName.equals("BackgroundAlpha")) this.backgroundAlpha = fieldValue;
		else if (fieldName.equals("FrameDrawingMode")) this.frameDrawingMode = fieldValue;
		else if (fieldName.equals("USEGRADIENT")) this.useGradient = fieldValue;
		else if (fieldName.equals("GRADIENTCOLOR")) this.gradientColor = OZ.normalizeRgb(OZ.parseIntLenient(fieldValue));
		else if (fieldName.equals("GRADIENTTYPE")) this.gradientType = fieldValue;

		else if (fieldName.equals("FONTSTRETCH")) this.font = this.font.withAlpha(OZ.parseIntLenient(fieldValue));

		else if (fieldName.equals("RADIUSTOPLEFT")) this.radiusTopLeft = new Range(fieldValue);
		else if (fieldName.equals("RADIUSTOPRIGHT")) this.radiusTopRight = new Range(fieldValue);
		else if (fieldName.equals("RADIUSBOTTOMRIGHT")) this.radiusBottomRight = new Range(fieldValue);
		else if (fieldName.equals("RADIUSBOTTOMLEFT")) this.radiusBottomLeft = new Range(fieldValue);

		else if (fieldName.equals("TEXTROTATION")) this.textRotation = fieldValue;
		else if (fieldName.equals("DASHLEFT")) this.dashLeft = new NumberSeriesList(fieldValue);
		else if (fieldName.equals("DASHRIGHT")) this.dashRight = new NumberSeriesList(fieldValue);
		else if (fieldName.equals("DASHTOP")) this.dashTop = new NumberSeriesList(fieldValue);
		else if (fieldName.equals("DASHBOTTOM")) this.dashBottom = new NumberSeriesList(fieldValue);
		else if (fieldName.equals("DASHOFFSETLEFT"))
		{
			// A null or empty value resets the offset to the NaN unset marker instead of being
			// parsed; the other three offset keys follow the same rule.
			if (OZ.isNullOrEmptyText(fieldValue)) this.dashOffsetLeft = Double.NaN;
			else this.dashOffsetLeft = OZ.parseDoubleLenient(fieldValue);
		}
		else if (fieldName.equals("DASHOFFSETRIGHT"))
		{
			if (OZ.isNullOrEmptyText(fieldValue)) this.dashOffsetRight = Double.NaN;
			else this.dashOffsetRight = OZ.parseDoubleLenient(fieldValue);
		}
		else if (fieldName.equals("DASHOFFSETTOP"))
		{
			if (OZ.isNullOrEmptyText(fieldValue)) this.dashOffsetTop = Double.NaN;
			else this.dashOffsetTop = OZ.parseDoubleLenient(fieldValue);
		}
		else if (fieldName.equals("DASHOFFSETBOTTOM"))
		{
			if (OZ.isNullOrEmptyText(fieldValue)) this.dashOffsetBottom = Double.NaN;
			else this.dashOffsetBottom = OZ.parseDoubleLenient(fieldValue);
		}

		else return false;
		return true;
	}

}
