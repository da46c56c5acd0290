package oz.client.canvas;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import app.core.BarcodeException;
import app.core.Brush;
import app.core.Disposable;
import app.core.HexUtil;
import app.core.IntList;
import app.core.IntRef;
import app.core.JavaVersion;
import app.core.OZ;
import app.core.OZByteArray;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import app.core.StrokedColor;
import oz.client.FontLoader;
import oz.client.FontSpec;
import oz.client.ImageTask;
import oz.client.NumberSeriesList;
import oz.client.Point2;
import oz.client.Range;
import oz.client.Rect;
import oz.client.Refreshable;
import oz.client.ScaledImage;
import oz.client.Spacing;
import app.client.shape.TextUtil;
import app.client.shape.chart.Polygon;
import oz.util.StringSplitter;
import oz.util.TextBuffer;
import oz.b.font.Translations;

/**
 * This is the base drawing interface for a device independent canvas of the
 * client object model.<br>
 * <br>
 * In addition to the drawing methods this class provides foundation methods
 * for most required operations that are not actual drawing methods, like
 * setting the style, measuring text etc.
 */
public abstract class BaseCanvas implements Disposable
{
/** Specifies if the current font name needs wide (multi-byte) text handling. */
protected boolean wideText;
protected double ascent;       // Ascent of the current font in points
protected double descent;      // Descent of the current font in points
protected double lineHeight;   // Line height of the current font in points

/** The current font settings. */
protected FontSpec style;

/** The current alpha value. */
protected int alpha;

/** The current color in RGB. */
protected int rgb=0;

/** The color used for text decoration lines. */
protected int colorValue=0;

/** The AWT graphics object. */
protected Graphics2D graphics=null;

/** The scratch image for the graphics object. */
protected BufferedImage scratchImage=null;

/** Disposed flag. */
protected boolean disposed=false;

/** The font kind. */
public int fontKind;

/** The internal font glyphs object. */
public TextRenderer glyphs;

/** Determines when the font style flags are used (0: always, 2: for wide text only, 3: for other text only, else never). */
protected int alignMode;
/** Specifies a scaling factor to use (0 for auto). */
protected float scale;
/** Style flags. */
protected int flags;

protected boolean autoScale;    // Auto scaling flag

protected Translations translator=null; // Font name translations

/** Shadow and outline flags. */
protected boolean shadowed;
protected boolean outlined;


/**
 * Creates a new BaseCanvas with a given font name translator, font kind, align mode and scale.
 */
public BaseCanvas(Translations tf, int fontKind, int align, int scale)
{
// Fields are set in a fixed order, but nothing here reads the font metrics until setStyle() is
// called, so ascent, descent and line height stay 0 until then.
super();

alpha=255;

// A small scratch image exists only to get a Graphics2D that can measure text before any real
// device is attached. Its size does not affect the measurements.
this.scratchImage=new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
this.graphics=(Graphics2D)(this.scratchImage.getGraphics());
this.wideText=true;

style=null;
ascent=0f;
descent=0f;
lineHeight=0f;

this.fontKind=fontKind;
this.alignMode=align;
this.scale=scale;
// A scale of 0 means auto scaling. Glyphs are then loaded at a fixed 512 pixel size and the scale
// is recomputed per style in setStyle(). The 600 set here is used only until then.
if (this.scale==0)
{
  this.autoScale=true;
  this.scale=600;
}
else this.autoScale=false;

this.flags=0;

this.translator=tf;

shadowed=false;
outlined=false;

fillColor=OZ.rgb(255, 255, 255);
strokeColor=0;

} //protected ctor BaseCanvas


/**
 * The TextRenderer is rebuilt on every font change, so the measure methods always use the font
 * last passed here, including the temporary superscript font in measureRun().
 */
protected void applyFont(Font font)
{
this.glyphs=new TextRenderer(font, this.dynamicText);
} //applyFont


/**
 * Disposes this canvas and its direct resources (AWT graphics object,
 * scratch image, etc.).
 */

@Override
public void dispose()
{
// dispose() may be called more than once; only the first call releases the graphics object.
// Measuring after dispose() fails because graphics is then null.
if (!this.disposed)
  {
  this.graphics.dispose();
  this.scratchImage=null;
  this.graphics=null;
  this.disposed=true;
  }
} //dispose


/**
 * Returns if there is a font style currently set for this canvas.
 */
public boolean isStyleNull()
{
return this.style==null ? true : false;
} // isStyleNull


// Converts a value in point to an integer pixel value.
public int toPixels(double p)
{
// toPixels, toPixelsRound and toPixelsFloor all round to the nearest integer the same way. For
// example, 2.5 gives 3 and 2.4 gives 2.
return (int)OZ.roundToLong(p);
} // toPixels


// Converts a value in point to an integer pixel value.
public int toPixelsRound(double p)
{
return (int)OZ.roundToLong(p);
} // toPixelsRound


// Converts a value in point to an integer pixel value.
public int toPixelsFloor(double p)
{
return (int)OZ.roundToLong(p);
} // toPixelsFloor


/**
 * Draws a string at a specified position.
 */
public boolean drawText(double x, double y, String name)
{
return drawTextFull(x, y, name, 0.0, 1, false, 0.0, 0.0);
} // drawText


public StrokedColor createPen(int color)
{
return new StrokedColor(color, 1.0, 0x0, 0x0);
} // createPen


public StrokedColor createBrush(double fontsize, int color)
{
return new StrokedColor(color, fontsize, true);
} // createBrush


public StrokedColor createBrushAlpha(double fontsize, int color, int alpha)
{
return new StrokedColor(color, fontsize, 0x0, 0x0, true, alpha);
} // createBrushAlpha


public StrokedColor createBorderPen(int w, int color)
{
return new StrokedColor(color, w, 0x0, 0x0);
} // createBorderPen


public StrokedColor createFillPen(int c1, int c2, int w2)
{
return new StrokedColor(c2, c1, 0x0, 0x0, w2);
} // createFillPen


public Brush createColor(int rgb)
{
return new Brush(rgb, 255);
} // createColor


public Brush createOpaqueColor(int rgb)
{
return new Brush(rgb, 255);
} // createOpaqueColor


public Brush createColorWithAlpha(int rgb, int alpha)
{
return new Brush(rgb, alpha);
} // createColorWithAlpha


public StrokedColor createStroke(double w, int color)
{
return new StrokedColor(color, w);
} // createStroke


/**
 * The default implementation doesn't do anything different than createStroke().
 */
public StrokedColor createStrokeDefault(double w, int color)
{
return createStroke(w, color);
} // createStrokeDefault


public StrokedColor createStrokeNoShadow(double w, int color)
{
return new StrokedColor(color, w, 0x0, 0x0);
} // createStrokeNoShadow


public StrokedColor createStrokeAlpha(double w, int color, final int alpha)
{
return new StrokedColor(color, w, 0x0, 0x0, alpha);
} // createStrokeAlpha


public StrokedColor createDashedStroke(double w, int color)
{
return  new StrokedColor(color, w, 0x1, 0x1);
} // createDashedStroke


public StrokedColor createDashedStrokeAlpha(double w, int color, int alpha)
{
return new StrokedColor(color, w, 0x1, 0x1, alpha);
} // createDashedStrokeAlpha


public StrokedColor createStrokeSet(double w, int color, int dashes, int gapSize)
{
return new StrokedColor(color, w, dashes, gapSize);
} // createStrokeSet


/**
 * Sets the current color to a color and an alpha value.
 */
public int colorWithAlpha(int color, int alpha)
{
// The alpha goes into the top byte. For example, color 0x00FF0000 with alpha 128 becomes
// 0x80FF0000 before being split up again in setColor().
return setColor(color|(alpha<<24));
} // colorWithAlpha


/**
 * Sets the current color value including the alpha component to a color value.
 */
public int setColor(int color)
{
// The previous color is returned as ARGB so the caller can restore it by passing it back to
// setColor().
int result=this.rgb | (this.alpha<<24);
this.rgb=color & 0x00FFFFFF;
this.alpha=OZ.alpha(color);
// Changing the color also resets the text decoration color to the new RGB, so underline and strike
// lines follow the last setColor().
setLineHeight(this.rgb);
return result;
} // setColor



/**
 * Returns the current color.
 */
public int getRgb()
{
return this.rgb;
} // getRgb


/**
 * Returns the current alpha value.
 */
public int getAlpha()
{
return this.alpha;
} // getAlpha


/** Specifies the current fill color in RGB. */
private int fillColor;

/** Specifies the current stroke color in RGB. */
private int strokeColor;


/**
 * Sets the fill color.
 */
public void setFillColor(int rgb)
{
this.fillColor=rgb;
} // setFillColor


/** Returns the current fill color. */
public int getFillColor()
{
return this.fillColor;
} // getFillColor


/**
 * Sets the stroke color.
 */
public void setStrokeColor(int rgb)
{
this.strokeColor=rgb;
} // setStrokeColor


/** Returns the current stroke color. */
public int getStrokeColor()
{
return this.strokeColor;
} // getStrokeColor


/**
 * Determines if a font name needs wide (multi-byte) text handling.
 */
public boolean setDynamicText(String name)
{
// "dialog" is matched by name. It needs wide handling only when TextUtil reports a CJK locale.
if (OZ.compare(name, "dialog")==0)
  {
  if (TextUtil.isCjkLocale())
    {
    this.wideText=true;
    return true;
    }
  else
    {
    this.wideText=false;
    return false;
    }
  }

// The name is wide if its UTF-8 byte length differs from its char count, which happens only when
// it contains a non-ASCII character. For example, "Arial" gives 5 bytes for 5 chars and is not
// wide.
OZByteArray s=new OZByteArray();
s.writeUTFBytes(name);
return this.wideText=(s.length()==name.length()) ? false : true;
} // setDynamicText



/**
 * This derives a line height in points from a font size; the sign of the size is ignored and 0
 * gives 0. It is the same formula as toRgbValue(), but returned instead of stored.
 */
public static double toAlphaValue(int alphaValue)
{
if (alphaValue==0) return 0;

int alphaValueAbs=Math.abs(alphaValue);
double ascent, descent;
int value=alphaValueAbs;

// Below 104 one point of every 15 moves from ascent to descent. For example, 12 gives ascent 12
// and descent 1. From 104 up the split continues from ascent 97 and descent 8.
if (value<104)
  {
  ascent=value-value/15;
  descent=(value/15)+1;
  }
else
  {
  ascent=(97+(value-104))-((value-104)/15);
  descent=8+((value-104)/15);
  }

// Line height is ascent plus descent, plus 4 for every 27 units of size, plus 1 to 4 depending on
// where the remainder falls in steps of 7. For example, size 12 gives 13+0+2=15, and size 120
// gives 112+9+16+2=139.
int steps=alphaValueAbs/27;
int rest=alphaValueAbs%27;
if (rest<7) return (ascent+descent)+steps*4+1;
else if (rest<14) return (ascent+descent)+steps*4+2;
else if (rest<21) return (ascent+descent)+steps*4+3;
else return (ascent+descent)+steps*4+4;

} // toAlphaValue


/**
 * This stores ascent, descent and line height for a font size, using the same formula as
 * toAlphaValue(). Size 0 clears all three.
 */
public void toRgbValue(int rgbValue)
{
if (rgbValue==0)
  {
  this.ascent=0f;
  this.descent=0f;
  this.lineHeight=0f;
  return;
  }

final int rgbValueAbs=Math.abs(rgbValue);
int value=rgbValueAbs;

if (value<104)
  {
  this.ascent=value-value/15;
  this.descent=(value/15)+1;
  }
else
  {
  this.ascent=(97+(value-104))-((value-104)/15);
  this.descent=8+((value-104)/15);
  }

int steps=rgbValueAbs/27;
int rest=rgbValueAbs%27;

if (rest<7) this.lineHeight=(this.ascent+this.descent)+steps*4+1;
else if (rest<14) this.lineHeight=(this.ascent+this.descent)+steps*4+2;
else if (rest<21) this.lineHeight=(this.ascent+this.descent)+steps*4+3;
else this.lineHeight=(this.ascent+this.descent)+steps*4+4;

} // toRgbValue


/** The font object for Java reference. */
protected Font font=null;

/** Indicates if the current font is a dynamic font. */
protected boolean dynamicText=false;


protected boolean isWide() { return true; }


protected boolean isFormatted() { return false; }


/**
 * Sets a font style.
 */
public FontSpec setStyle(FontSpec style)
{
// The previous style is returned in every path so the caller can restore it. Passing null clears
// the font but keeps the measured ascent, descent and line height.
final FontSpec oldStyle=this.style;
this.style=style;

if (this.style==null)
  {
  this.font=null;
  return oldStyle;
  }

boolean isDynamic;
String fontName=this.style.getFamily();
// Family names are translated only by canvases that report isWide() and have a translator. Font
// kind 3 asks for the translation variant unless the canvas is formatted.
if (this.isWide()&&(translator!=null))
  fontName=translator.translate(this.style.getFamily(), (fontKind==3) && !this.isFormatted());

fontName=FontSpec.resolveFontName(fontName, this.style.isAntialiased());

// For "dialog" the untranslated family decides wide handling, because setDynamicText()
// special-cases that name. Any other family is judged by its resolved name.
if (OZ.compare(this.style.getFamily(), "dialog")==0)
  isDynamic=this.setDynamicText(this.style.getFamily());
else
  isDynamic=this.setDynamicText(fontName);

// Metrics come from the style size alone, not from the loaded AWT font, so they do not depend on
// which font was actually found.
toRgbValue(this.style.getSize());

// A leading '@' marks a dynamic font. It is stripped before loading, and prepareChars() refuses to
// work while it is set.
if (!OZ.isNullOrEmpty(fontName) && (fontName.charAt(0)=='@'))
  {
  fontName=fontName.substring(1);
  this.dynamicText=true;
  }
else this.dynamicText=false;

boolean isBold;
if (this.style.getFlags()!=0) isBold=true;
else isBold=false;

// alignMode decides when the style flags reach the loaded font. In mode 0 they always do; in mode
// 2 only for wide text; in mode 3 only for non-wide text; in any other mode never. isBold here
// means the flags are withheld.
switch (this.alignMode)
{
  case 0:
  isBold=false; break;

  case 2:
  if (isDynamic) isBold=false;
  break;

  case 3:
  if (!isDynamic || !isBold) isBold=false;
  break;
}

int fontFlags,fontSize;

if (isBold) fontFlags=0;
else fontFlags=this.style.getFlags();

// With auto scaling, scale is set to 36864/size so that 512-pixel glyphs convert back to points.
// For example, size 12 gives scale 3072, and 512*72/3072=12.
if (this.autoScale)
  {
  this.scale=36864.0F/this.style.getSize();
  fontSize=512;
  this.font=FontLoader.getDerivedFont(fontName, fontFlags, fontSize);
  }
else
  {
  // With a fixed scale the font is loaded at its device pixel size. For example, 12 pt at scale
  // 600 gives 12*600/72=100 pixels.
  fontSize=(int)OZ.roundToLong(this.style.getSize()*this.scale/72.0);
  this.font=FontLoader.getDerivedFont(fontName, fontFlags, fontSize);
  }

// Flag 0x80 switches kerning on for every font this canvas loads.
if ((this.flags&0x80)!=0) this.font=applyKerning(this.font);

int alpha=this.style.getAlpha();

// The style alpha is a horizontal width percentage, where 100 means unscaled. Values below 1 are
// raised to 1 so the font never collapses to zero width.
if (alpha!=100)
  {
  if (alpha<1) alpha=1;

  // Scales the font horizontally by the percentage, based on the average width of the ASCII characters
  FontMetrics fm=this.graphics.getFontMetrics(font);
  int totalWidth=0;
  // The average advance of the 96 ASCII characters from space to 0x7F sets the scale. The target
  // width is rounded to whole pixels. For example, an average of 50 at 80% gives 40/50=0.8.
  for (char ch=' '; ch<0x80; ++ch) totalWidth+=fm.charWidth(ch);
  totalWidth/=0x80-0x20;
  this.font=this.font.deriveFont(AffineTransform.getScaleInstance((double)OZ.roundToLong(totalWidth*alpha/100.0)/totalWidth, 1));
  }

// The font must be set on graphics as well as on the renderer, because getShadowOffset() and
// drawBox() read graphics.getFontMetrics().
this.graphics.setFont(this.font);

this.applyFont(this.font);

return oldStyle;
} // setStyle


private static TextAttribute kerningAttribute;

/**
 * The KERNING attribute is looked up by reflection once and cached. Any failure returns the font
 * unchanged, so kerning is best effort.
 */
public static Font applyKerning(Font font)
{
try {
  if (kerningAttribute==null)
  kerningAttribute=(TextAttribute)(TextAttribute.class.getDeclaredField("KERNING").get(TextAttribute.class));
  Hashtable<TextAttribute, Object> attrs=new Hashtable<TextAttribute, Object>();
  attrs.put(kerningAttribute, TextAttribute.KERNING_ON);
  return font.deriveFont(attrs);
}
catch (Throwable e)
{
return font;
}
} // applyKerning


/**
 * Returns the current line height.
 */
public double getLineHeightValue()
{
return this.lineHeight;
} // getLineHeightValue


/**
 * Returns the current font ascent.
 */
public double getAscent()
{
return ascent;
} // getAscent


/**
 * Returns the current line descent.
 */
public double getDescent()
{
return descent;
} // getDescent


/**
 * Returns the difference between the font metrics ascent and the current ascent.
 */
public double getShadowOffset()
{
// This is the AWT ascent converted to points minus the ascent computed from the size. It is used
// only on Java 9 or later and is 0 otherwise.
FontMetrics fm=this.graphics.getFontMetrics();
if (JavaVersion.isJava9OrLater) return (fm.getAscent())*72.0/this.scale-this.ascent;
return 0;
}  // getShadowOffset


/**
 * Measures the width (ink width) of a string.
 */
public double measureString(String s)
{
return measureWidth(s);
} // measureString


/**
 * Measures the width of a string in which '^' and '_' mark superscript and subscript characters.
 */
public double measureRun(String s, boolean reverseText, final IntRef charsInRange)
{
Font oldFont,font2;

charsInRange.value=0;

// Superscript and subscript are measured at 2/3 of the size. With auto scaling this is done by
// raising the scale by 1.5 instead of deriving a font.
if (autoScale)
  {
  oldFont=null;
  font2=null;
  }
else
  {
  oldFont=graphics.getFont();
  // The product is computed in int before the cast, so fractions are dropped. For example, a
  // 100-pixel font gives a 66-pixel font.
  final float size2=(float)(oldFont.getSize()*2/3);
  font2=oldFont.deriveFont(size2);
  }

double width=0;
double w;

int len=s.length();
char ch;

int pending=0, modeOld=0, modeNew=0;
int i;
TextBuffer buf=new TextBuffer();

for (i=0; i<len; ++i)
{
ch=s.charAt(i);

modeNew=0;
switch (ch)
  {
  // A marker applies only when no marker is pending. So "^^" marks the second '^' as a superscript
  // character instead of switching mode twice.
  case '^':   if (pending==0) modeNew=1; break;
  case '_':   if (pending==0) modeNew=-1; break;
  }

if (modeNew!=0)
  {
  pending=modeNew;
  }
else
  {
  charsInRange.value++;

  // A run is flushed only when the mode changes and text is waiting, so consecutive characters in
  // the same mode accumulate.
  if ((pending!=modeOld) && (buf.getLength()>0))
    {
    if (modeOld!=0)
      {
      if (autoScale)
        {
        // 55296 is 1.5 times 36864, so the same 512-pixel glyph width converts to 2/3 of the
        // normal point width. The normal scale is restored right after measuring.
        scale=55296.0F/this.style.getSize();
        if (reverseText) w=measureWidth(OZ.reverseSurrogateAware(buf.toString()));
        else w=measureWidth(buf.toString());
        scale=36864.0F/this.style.getSize();
        }
      else
        {
        graphics.setFont(font2);
        this.applyFont(font2);

        if (reverseText) w=measureWidth(OZ.reverseSurrogateAware(buf.toString()));
        else w=measureWidth(buf.toString());

        // The original font must be restored on both graphics and renderer, or later measurements
        // would stay at the reduced size.
        graphics.setFont(oldFont);
        this.applyFont(oldFont);
        }
      }
    else
      {
      if (reverseText) w=measureWidth(OZ.reverseSurrogateAware(buf.toString()));
      else w=measureWidth(buf.toString());
      }

    width+=w;

    buf.reset();
    }

  buf.appendChar(ch);

  modeOld=pending;
  pending=modeNew;
  }
}

// The last run has no following mode change, so it is measured after the loop.
if (buf.getLength()>0)
  {
  if (modeOld!=0)
    {
    if (autoScale)
      {
      scale=55296.0F/this.style.getSize();
      if (reverseText) w=measureWidth(OZ.reverseSurrogateAware(buf.toString()));
      else w=measureWidth(buf.toString());
      scale=36864.0F/this.style.getSize();
      }
    else
      {
      graphics.setFont(font2);
      this.applyFont(font2);

      if (reverseText) w=measureWidth(OZ.reverseSurrogateAware(buf.toString()));
      else w=measureWidth(buf.toString());

      graphics.setFont(oldFont);
      this.applyFont(oldFont);
      }
    }
  else
    {
    if (reverseText) w=measureWidth(OZ.reverseSurrogateAware(buf.toString()));
    else w=measureWidth(buf.toString());
    }

  width+=w;
  }

return width;
} // measureRun


/**
 * Returns count of non modifier chars in string.
 */
public int countChars(String s)
{
// This uses the same marker rule as measureRun(): a '^' or '_' right after a marker counts
// as a character.
int len=s.length(), count=0;
int modeOld=0, modeNew=0;
char ch;
int i;

for (i=0; i<len; ++i)
{
ch=s.charAt(i);

modeNew=0;
switch (ch)
  {
  case '^': if (modeOld==0) modeNew=1; break;
  case '_': if (modeOld==0) modeNew=-1; break;
  }

if (modeNew!=0)
  {
  modeOld=modeNew;
  }
else
  {
  ++count;
  modeOld=modeNew;
  }
}

return count;
} // countChars


/**
 * Determines the maximum width of one char in a string.
 */
public double maxCharWidth(String s)
{
final int len=s.length();
// The width of a space is the lower bound, so an empty string returns the space width.
double max=measureText(" "), w;
char h;

for (int i=0; i<len; ++i)
{
h=s.charAt(i);
w=measureChar(h);
if (max<w) max=w;
}

return max;
} // maxCharWidth


/**
 * Measures the width (ink width) of a string.
 */
public double measureWidth(String s)
{
// Renderer widths are in device pixels, and multiplying by 72/scale converts them to points.
return this.glyphs.measureString(0, graphics, s, false)*72.0/this.scale;
} // measureWidth


/**
 * Measures the width (ink width) of a string.
 */
public double measureRange(String s, final int startIndex, final int endIndex)
{
return this.glyphs.measureString(0, graphics, s, startIndex, endIndex, false)*72.0/this.scale;
} // measureRange


/**
 * Measures the width of a character by the current font.
 */
public double measureChar(char ch)
{
return this.glyphs.measureCharAt(0, this.graphics, ch)*72.0/this.scale;
} // measureChar


/**
 * Measures the width (glyph outline or ink width) of a string at the current position.
 */
public double measureText(String s)
{
return measureWidth(s);
} // measureText


/**
 * Formats a color as "r, g, b".
 */
public static String formatRgb(int color)
{
return ""+OZ.red(color)+", "+OZ.green(color)+", "+OZ.blue(color);
} // formatRgb


/** Pre-loaded named colors in the RGB format. */
private final static StringMap namedColors=new StringMap();

static
  {
  namedColors.put("aliceblue",     0xF0F8FF);
  namedColors.put("antiquewhite",  0xFAEBD7);
  namedColors.put("aqua",          0x00FFFF);
  namedColors.put("aquamarine",    0x7FFFD4);
  namedColors.put("azure",         0xF0FFFF);
  namedColors.put("beige",         0xF5F5DC);
  namedColors.put("bisque",        0xFFE4C4);
  namedColors.put("black",         0x000000);
  namedColors.put("blanchedalmond",0xFFEBCD);
  namedColors.put("blue",          0x0000FF);
  namedColors.put("blueviolet",    0x8A2BE2);
  namedColors.put("brown",         0xA52A2A);
  namedColors.put("burlywood",     0xDEB887);
  namedColors.put("cadetblue",     0x5F9EA0);
  namedColors.put("chartreuse",    0x7FFF00);
  namedColors.put("chocolate",     0xD2691E);
  namedColors.put("coral",         0xFF7F50);
  namedColors.put("cornflowerblue",0x6495ED);
  namedColors.put("cornsilk",      0xFFF8DC);
  namedColors.put("crimson",       0xDC143C);
  namedColors.put("cyan",          0x00FFFF);
  namedColors.put("darkblue",      0x00008B);
  namedColors.put("darkcyan",      0x008B8B);
  namedColors.put("darkgoldenrod", 0xB8860B);
  namedColors.put("darkgray",      0xA9A9A9);
  namedColors.put("darkgreen",     0x006400);
  namedColors.put("darkkhaki",     0xBDB76B);
  namedColors.put("darkmagenta",   0x8B008B);
  namedColors.put("darkolivegreen",0x556B2F);
  namedColors.put("darkorange",    0xFF8C00);
  namedColors.put("darkorchid",    0x9932CC);
  namedColors.put("darkred",       0x8B0000);
  namedColors.put("darksalmon",    0xE9967A);
  namedColors.put("darkseagreen",  0x8FBC8B);
  namedColors.put("darkslateblue", 0x483D8B);
  namedColors.put("darkslategray", 0x2F4F4F);
  namedColors.put("darkturquoise", 0x00CED1);
  namedColors.put("darkviolet",    0x9400D3);
  namedColors.put("deeppink",      0xFF1493);
  namedColors.put("deepskyblue",   0x00BFFF);
  namedColors.put("dimgray",       0x696969);
  namedColors.put("dodgerblue",    0x1E90FF);
  namedColors.put("firebrick",     0xB22222);
  namedColors.put("floralwhite",   0xFFFAF0);
  namedColors.put("forestgreen",   0x228B22);
  namedColors.put("fuchsia",       0xFF00FF);
  namedColors.put("gainsboro",     0xDCDCDC);
  namedColors.put("ghostwhite",    0xF8F8FF);
  namedColors.put("gold",          0xFFD700);
  namedColors.put("goldenrod",     0xDAA520);
  namedColors.put("gray",          0x808080);
  namedColors.put("green",         0x008000);
  namedColors.put("greenyellow",   0xADFF2F);
  namedColors.put("honeydew",      0xF0FFF0);
  namedColors.put("hotpink",       0xFF69B4);
  namedColors.put("indianred",     0xCD5C5C);
  namedColors.put("indigo",        0x4B0082);
  namedColors.put("ivory",         0xFFFFF0);
  namedColors.put("khaki",         0xF0E68C);
  namedColors.put("lavender",      0xE6E6FA);
  namedColors.put("lavenderblush", 0xFFF0F5);
  namedColors.put("lawngreen",     0x7CFC00);
  namedColors.put("lemonchiffon",  0xFFFACD);
  namedColors.put("lightblue",     0xADD8E6);
  namedColors.put("lightcoral",    0xF08080);
  namedColors.put("lightcyan",     0xE0FFFF);
  namedColors.put("lightgoldenrodyellow", 0xFAFAD2);
  namedColors.put("lightgreen",    0x90EE90);
  namedColors.put("lightgrey",     0xD3D3D3);
  namedColors.put("lightpink",     0xFFB6C1);
  namedColors.put("lightsalmon",   0xFFA07A);
  namedColors.put("lightseagreen", 0x20B2AA);
  namedColors.put("lightskyblue",  0x87CEFA);
  namedColors.put("lightslategray",0x778899);
  namedColors.put("lightsteelblue",0xB0C4DE);
  namedColors.put("lightyellow",   0xFFFFE0);
  namedColors.put("lime",          0x00FF00);
  namedColors.put("limegreen",     0x32CD32);
  namedColors.put("linen",         0xFAF0E6);
  namedColors.put("magenta",       0xFF00FF);
  namedColors.put("maroon",        0x800000);
  namedColors.put("mediumaquamarine", 0x66CDAA);
  namedColors.put("mediumblue",    0x0000CD);
  namedColors.put("mediumorchid",  0xBA55D3);
  namedColors.put("mediumpurple",  0x9370DB);
  namedColors.put("mediumseagreen",0x3CB371);
  namedColors.put("mediumslateblue",0x7B68EE);
  namedColors.put("mediumspringgreen", 0x00FA9A);
  namedColors.put("mediumturquoise", 0x48D1CC);
  namedColors.put("mediumvioletred", 0xC71585);
  namedColors.put("midnightblue",  0x191970);
  namedColors.put("mintcream",     0xF5FFFA);
  namedColors.put("mistyrose",     0xFFE4E1);
  namedColors.put("moccasin",      0xFFE4B5);
  namedColors.put("navajowhite",   0xFFDEAD);
  namedColors.put("navy",          0x000080);
  namedColors.put("oldlace",       0xFDF5E6);
  namedColors.put("olive",         0x808000);
  namedColors.put("olivedrab",     0x6B8E23);
  namedColors.put("orange",        0xFFA500);
  namedColors.put("orangered",     0xFF4500);
  namedColors.put("orchid",        0xDA70D6);
  namedColors.put("palegoldenrod", 0xEEE8AA);
  namedColors.put("palegreen",     0x98FB98);
  namedColors.put("paleturquoise", 0xAFEEEE);
  namedColors.put("palevioletred", 0xDB7093);
  namedColors.put("papayawhip",    0xFFEFD5);
  namedColors.put("peachpuff",     0xFFDAB9);
  namedColors.put("peru",          0xCD853F);
  namedColors.put("pink",          0xFFC0CB);
  namedColors.put("plum",          0xDDA0DD);
  namedColors.put("powderblue",    0xB0E0E6);
  namedColors.put("purple",        0x800080);
  namedColors.put("red",           0xFF0000);
  namedColors.put("rosybrown",     0xBC8F8F);
  namedColors.put("royalblue",     0x4169E1);
  namedColors.put("saddlebrown",   0x8B4513);
  namedColors.put("salmon",        0xFA8072);
  namedColors.put("sandybrown",    0xF4A460);
  namedColors.put("seagreen",      0x2E8B57);
  namedColors.put("seashell",      0xFFF5EE);
  namedColors.put("sienna",        0xA0522D);
  namedColors.put("silver",        0xC0C0C0);
  namedColors.put("skyblue",       0x87CEEB);
  namedColors.put("slateblue",     0x6A5ACD);
  namedColors.put("slategray",     0x708090);
  namedColors.put("snow",          0xFFFAFA);
  namedColors.put("springgreen",   0x00FF7F);
  namedColors.put("steelblue",     0x4682B4);
  namedColors.put("tan",           0xD2B48C);
  namedColors.put("teal",          0x008080);
  namedColors.put("thistle",       0xD8BFD8);
  namedColors.put("tomato",        0xFF6347);
  namedColors.put("turquoise",     0x40E0D0);
  namedColors.put("violet",        0xEE82EE);
  namedColors.put("wheat",         0xF5DEB3);
  namedColors.put("white",         0xFFFFFF);
  namedColors.put("whitesmoke",    0xF5F5F5);
  namedColors.put("yellow",        0xFFFF00);
  namedColors.put("yellowgreen",   0x9ACD32);
  }


/**
 * Parses a comma separated decimal RGB triplet like "255, 0, 128".
 *
 * @param s The string that represents the triplet. Only signed decimal
 *        numbers are allowed here. Spaces around the numbers are ignored.
 * @return The components, or null if the format is wrong (e.g. a required comma
 *         missing).
 */
private static int[] parseRgbTriplet(final String s)
{
// This returns null rather than throwing for any deviation: an empty string, a missing comma, a
// component outside 0 to 255, or trailing text after the third number.
int[] rgb=null;
int value, sign, pos=0, j;
char ch;
if (s.length()==0) return rgb;

rgb=new int[3];
pos=0;
for (j=0; j<3; ++j)
  {
  value=0;
  sign=1;
  ch=s.charAt(pos);
  while ((ch==' ') || (ch=='\t'))
    {
    ++pos;
    if (pos<s.length()) ch=s.charAt(pos); else ch='\0';
    }

  if (ch=='-')
    {
    sign=-1;
    ++pos;
    if (pos<s.length()) ch=s.charAt(pos); else ch='\0';
    }
  else if (ch=='+')
    {
    ++pos;
    if (pos<s.length()) ch=s.charAt(pos); else ch='\0';
    }
  else if (('0'<=ch)&&(ch<='9'));
  else return null;

  while (('0'<=ch)&&(ch<='9'))
    {
    value=value*10+(ch-'0');
    ++pos;
    if (pos<s.length()) ch=s.charAt(pos); else ch='\0';
    }

  while ((ch==' ') || (ch=='\t'))
    {
    ++pos;
    if (pos<s.length()) ch=s.charAt(pos); else ch='\0';
    }

  rgb[j]=(value*sign);
  // The range check runs after the sign is applied, so "-0" is accepted as 0 and "-1" is rejected.
  if ((rgb[j]>255)||(rgb[j]<0)) return null;

  // Only the third number may end the string. Any remaining character, including a fourth comma,
  // rejects the triplet.
  if (j==2)
    {
    if (pos==s.length()) ;
    else if (ch==',') return null;
    else return null;
    }
  else
    {
    if (ch==',') ;
    else return null;
    }

  ++pos;
  if (pos<s.length()) ch=s.charAt(pos); else ch='\0';
  }

return rgb;
} // parseRgbTriplet


/**
 * Parses a comma separated RGBA value like "255, 0, 128, 0.5" into an ARGB value.
 */
public static int parseRgbOrThrow(final String s)
{
// This uses the same rules as parseRgbTriplet(), but throws instead of returning null, and accepts
// an optional fourth component.
int value, sign, pos=0, j;
int[] rgb=null;
char ch;
if (s.length()==0) throw new BarcodeException("Error: Invaild RGB value: '"+s+"'.\n");

rgb=new int[3];
pos=0;
for (j=0; j<3; ++j)
  {
  value=0;
  sign=1;
  ch=s.charAt(pos);
  while ((ch==' ') || (ch=='\t'))
    {
    ++pos;
    if (pos<s.length()) ch=s.charAt(pos); else ch='\0';
    }

  if (ch=='-')
    {
    sign=-1;
    ++pos;
    if (pos<s.length()) ch=s.charAt(pos); else ch='\0';
    }
  else if (ch=='+')
    {
    ++pos;
    if (pos<s.length()) ch=s.charAt(pos); else ch='\0';
    }
  else if (('0'<=ch)&&(ch<='9'));
  else throw new BarcodeException("Error: Invaild RGB value: '"+s+"'.\n");

  while (('0'<=ch)&&(ch<='9'))
    {
    value=value*10+(ch-'0');
    ++pos;
    if (pos<s.length()) ch=s.charAt(pos); else ch='\0';
    }

  while ((ch==' ') || (ch=='\t'))
    {
    ++pos;
    if (pos<s.length()) ch=s.charAt(pos); else ch='\0';
    }

  rgb[j]=(value*sign);
  if ((rgb[j]>255)||(rgb[j]<0)) throw new BarcodeException("Error: Invaild RGB value: '"+s+"'.\n");

  if (j!=2)
    {
    if (ch==',') ;
    else throw new BarcodeException("Error: Invaild RGB value: '"+s+"'.\n");

    ++pos;
    if (pos<s.length()) ch=s.charAt(pos); else ch='\0';
    }
  else
    {
    if (pos==s.length()) ;
    else
      {
      if (ch==',') ;
      else throw new BarcodeException("Error: Invaild RGB value: '"+s+"'.\n");
      int index=pos+1;
      if (index<s.length())
        {
        // The fourth component is an opacity fraction scaled by 255 and masked to one byte. For
        // example, 0.5 gives alpha 127.
        return ((0xff&(int)(OZ.parseDoubleLenient(OZ.substringFrom(s,index))*255.0))<<24)|OZ.rgb(rgb[0],rgb[1],rgb[2]);
        }
      else throw new BarcodeException("Error: Invaild RGB value: '"+s+"'.\n");
      }
    }
  }

// Reached when three components are given without an opacity, so the rgba form requires all four
// values.
throw new BarcodeException("Error: Invaild RGB value: '"+s+"'.\n");
} // parseRgbOrThrow


public static boolean isHexDigits(final String color)
{
// Null or empty text gives false; otherwise every character must be a hex digit.
boolean result= !OZ.isNullOrEmptyText(color) ? true : false;
for (int i=0; i<color.length(); ++i)
  if (!OZ.isHexDigit(color.charAt(i)))
    {
    result=false;
    break;
    }
return result;
} // isHexDigits


/**
 * Converts a HTML color string to a RGB value.
 */
public static int parseHexColor(String color)
{
// The order matters: a decimal triplet, then "#RGB" or "#RRGGBB", then a named color, then bare
// hex. So "red" resolves by name rather than failing as hex.
color=OZ.trim2(color);
int[] rgb=parseRgbTriplet(color);
if (rgb!=null) return OZ.rgb(rgb[0],rgb[1],rgb[2]);

rgb=new int[3];
int rgbValue;
{
int len=color.length();
String lowerColor;

if (((len==7)||(len==4))&&(color.charAt(0)=='#'))
  {
  if (len==7)
    {
    rgb[0]=HexUtil.hexValue((byte)color.charAt(1))*16+HexUtil.hexValue((byte)color.charAt(2));
    rgb[1]=HexUtil.hexValue((byte)color.charAt(3))*16+HexUtil.hexValue((byte)color.charAt(4));
    rgb[2]=HexUtil.hexValue((byte)color.charAt(5))*16+HexUtil.hexValue((byte)color.charAt(6));
    }
  else if (len==4)
    {
    // In short forms each digit is multiplied by 16, not repeated. For example, "#F80" gives 240,
    // 128, 0.
    rgb[0]=HexUtil.hexValue((byte)color.charAt(1))*16;
    rgb[1]=HexUtil.hexValue((byte)color.charAt(2))*16;
    rgb[2]=HexUtil.hexValue((byte)color.charAt(3))*16;
    }

  return OZ.rgb(rgb[0], rgb[1], rgb[2]);
  }

lowerColor=color.toLowerCase();
// Named color lookup ignores case.
if (namedColors.containsKey(lowerColor)) return OZ.normalizeRgb(((Integer)namedColors.get(lowerColor)).intValue());

if ((len==6)||(len==3))
  {
  if (isHexDigits(color))
    {
    if (len==6)
      {
      rgb[0]=HexUtil.hexValue((byte)color.charAt(0))*16+HexUtil.hexValue((byte)color.charAt(1));
      rgb[1]=HexUtil.hexValue((byte)color.charAt(2))*16+HexUtil.hexValue((byte)color.charAt(3));
      rgb[2]=HexUtil.hexValue((byte)color.charAt(4))*16+HexUtil.hexValue((byte)color.charAt(5));
      }
    else
      {
      rgb[0]=HexUtil.hexValue((byte)color.charAt(0))*16;
      rgb[1]=HexUtil.hexValue((byte)color.charAt(1))*16;
      rgb[2]=HexUtil.hexValue((byte)color.charAt(2))*16;
      }
    }
  else throw new BarcodeException("Error: Invaild RGB value: '"+color+"'.\n");
  }
else throw new BarcodeException("Error: Invaild RGB value: '"+color+"'.\n");

rgbValue=OZ.rgb(rgb[0],rgb[1],rgb[2]);
}

return rgbValue;
} // parseHexColor


/**
 * Converts a color string (rgb(...), rgba(...), #RRGGBBAA, RRGGBBAA or any
 * format of parseHexColor()) to an ARGB value.
 */
public static int parseColorString(String color)
{
color=OZ.trim2(color);
// For "rgb(...)" and "rgba(...)", spaces are allowed before '(' and the text up to the first ')'
// is parsed. Any other character before '(' abandons this path and falls through to the plain
// formats.
if (color.indexOf("rgb")==0)
  {
  int pos, start;
  boolean opacity=false;
  char ch;
  pos=3;
  if ((pos<color.length()) && (color.charAt(pos)=='a'))
    {
    opacity=true;
    ++pos;
    }
  start=-1;
  while (pos<color.length())
  {
  ch=color.charAt(pos++);
  if (ch==' ');
  else if (ch=='(') start=pos;
  else if (ch==')')
    {
    if (start>=0)
      {
      final String string=color.substring(start, pos-1);
      // Only rgba goes through parseRgbOrThrow(), which takes the opacity. The rgb content goes
      // through parseHexColor() and always comes back fully opaque.
      if (opacity) return parseRgbOrThrow(string);
      else
        {
        final int rgbValue=parseHexColor(string);
        return rgbValue | 0xFF000000;
        }
      }
    else break;
    }
  else if (start>=0);
  else break;
  }
  }
{
int result=0, len;
len=color.length();
// Eight-digit and four-digit forms put alpha last. For example, "#FF000080" gives 0x80FF0000.
if (((len==9)||(len==5)) && (color.charAt(0)=='#'))
  {
  int rgb[]=new int[4];
  if (len==9)
    {
    rgb[0]=HexUtil.hexValue((byte)color.charAt(1))*16+HexUtil.hexValue((byte)color.charAt(2));
    rgb[1]=HexUtil.hexValue((byte)color.charAt(3))*16+HexUtil.hexValue((byte)color.charAt(4));
    rgb[2]=HexUtil.hexValue((byte)color.charAt(5))*16+HexUtil.hexValue((byte)color.charAt(6));
    rgb[3]=HexUtil.hexValue((byte)color.charAt(7))*16+HexUtil.hexValue((byte)color.charAt(8));
    }
  else if (len==5)
    {
    rgb[0]=HexUtil.hexValue((byte)color.charAt(1))*16;
    rgb[1]=HexUtil.hexValue((byte)color.charAt(2))*16;
    rgb[2]=HexUtil.hexValue((byte)color.charAt(3))*16;
    rgb[3]=HexUtil.hexValue((byte)color.charAt(4))*16;
    }
  result=((255 &rgb[3])<<24) | OZ.rgb(rgb[0],rgb[1],rgb[2]);
  }
else if ((len==8)||(len==4))
  {
  int rgbValue;
  String lcs=color.toLowerCase();
  // Four-letter names like "blue" or "navy" must be checked before the four-digit hex form, or a
  // name made of hex letters would be read as digits.
  if (namedColors.containsKey(lcs))
    {
    rgbValue=((Integer)namedColors.get(lcs)).intValue();
    result=OZ.normalizeRgb(rgbValue)|0xFF000000;
    }
  else
    {
    if (isHexDigits(lcs))
      {
      int rgb[]=new int[4];
      if (len==8)
        {
        rgb[0]=HexUtil.hexValue((byte)color.charAt(0))*16+HexUtil.hexValue((byte)color.charAt(1));
        rgb[1]=HexUtil.hexValue((byte)color.charAt(2))*16+HexUtil.hexValue((byte)color.charAt(3));
        rgb[2]=HexUtil.hexValue((byte)color.charAt(4))*16+HexUtil.hexValue((byte)color.charAt(5));
        rgb[3]=HexUtil.hexValue((byte)color.charAt(6))*16+HexUtil.hexValue((byte)color.charAt(7));
        }
      else
        {
        rgb[0]=HexUtil.hexValue((byte)color.charAt(0))*16;
        rgb[1]=HexUtil.hexValue((byte)color.charAt(1))*16;
        rgb[2]=HexUtil.hexValue((byte)color.charAt(2))*16;
        rgb[3]=HexUtil.hexValue((byte)color.charAt(3))*16;
        }
      result=((255 &rgb[3])<<24) | OZ.rgb(rgb[0],rgb[1],rgb[2]);
      }
    else result=0xFF000000 | parseHexColor(color);
    }
  }
else result=0xFF000000 | parseHexColor(color);

return result;
}
} // parseColorString


/**
 * Entries equal to -268435456 are written as empty strings, and decodePalette() turns empty
 * entries back into that value, so empty slots survive a round trip.
 */
public static String encodePalette(IntList p)
{
final String empty="";
if ((p==null)||(p.size()==0)) return empty;

final ObjectList parts=new ObjectList(String.class, p.size());
String entry;
int i;
for (i=0; i<p.size(); ++i)
{
int color=p.get(i);
if (color==-268435456)
  parts.set(i, empty);
else
  {
  // Only RGB is written; alpha is dropped from each entry.
  entry=""+OZ.red(color)+", "+OZ.green(color)+", "+OZ.blue(color);
  parts.set(i, entry);
  }
}

return StringSplitter.join(";", parts);
} // encodePalette


public static IntList decodePalette(String s)
{
// An empty string gives an empty list, not a list with one empty entry.
if (s.length()==0) return new IntList();

final String parts[]=StringSplitter.split(";", s);
final IntList list=new IntList();

for (int i=0, len=parts.length; i<len; ++i)
{
parts[i]=OZ.trim2(parts[i]);
if (parts[i].length()==0) list.add(-268435456);
else
  {
  try {
      list.add(parseHexColor(parts[i]));
    }
  catch (Throwable e)
    {
    list.add(-268435456);
    }
  }
}

return list;
} // decodePalette


/**
 * Draws the horizontal text decoration lines (underline, strike-through or both).
 */
protected void drawBox(int kind, double x, double y, double w)
{
// Pen and brush are replaced with the decoration color and restored at the end, so the caller's
// drawing state is unchanged afterwards.
Brush rgbBrush=setBrush((Brush)null);
float penWidth=1f;
double f=0, d;
// Unless flag 0x4000 is set, line width follows the font size. For example, 12 pt gives 0.6.
if ((flags&0x4000)==0) penWidth=style.getSize()/20f;
StrokedColor rgbPen=setPen(createStrokeAlpha(penWidth, this.getLineHeight(), this.getAlpha()));
saveState();

// kind 1 underlines; 2 strikes through at half the line height; 3 strikes twice, 1 point apart
// each way from the middle; 4 is 1 plus 2; 5 is 1 plus 3. Other values draw nothing.
switch (kind)
{
case 1:
  // Flag 8 places the underline at the computed descent. Otherwise it uses the AWT descent, and
  // the shadow offset, kept at 0 or below, becomes the rectangle height.
  if ((flags&8)!=0) d=y+getDescent();
  else
    {
    d=y+graphics.getFontMetrics().getDescent()*72.0/this.scale;
    f=getShadowOffset();
    if (f>0) f=0;
    }
  fillRect(x, d, w, f);
  break;

case 2:
  d=y-getAscent()+getLineHeightValue()/2;
  moveTo(x, d);
  lineTo(x+w, d);
  break;

case 3:
  d=y-getAscent()+getLineHeightValue()/2;
  moveTo(x, d-1);
  lineTo(x+w, d-1);
  moveTo(x, d+1);
  lineTo(x+w, d+1);
  break;

case 4:
  if ((flags&8)!=0) d=y+getDescent();
  else
    {
    d=y+graphics.getFontMetrics().getDescent()*72.0/this.scale;
    f=getShadowOffset();
    if (f>0) f=0;
    }
  fillRect(x, d, w, f);
  d=y-getAscent()+getLineHeightValue()/2;
  moveTo(x, d);
  lineTo(x+w, d);
  break;

case 5:
  if ((flags&8)!=0) d=y+getDescent();
  else
    {
    d=y+graphics.getFontMetrics().getDescent()*72.0/this.scale;
    f=getShadowOffset();
    if (f>0) f=0;
    }
  fillRect(x, d, w, f);
  d=y-getAscent()+getLineHeightValue()/2;
  moveTo(x, d-1);
  lineTo(x+w, d-1);
  moveTo(x, d+1);
  lineTo(x+w, d+1);
  break;

default: ;
}

restoreState();
setPen(rgbPen);
setBrush(rgbBrush);
} // drawBox


/**
 * Draws the text decoration lines for vertical text.
 */
protected void drawDecorLine(int kind, double x, double y, double h, double w)
{
Brush rgbBrush=setBrush((Brush)null);
float penWidth=1f;
if ((flags&0x4000)==0) penWidth=style.getSize()/20f;
StrokedColor rgbPen=setPen(createStrokeAlpha(penWidth, this.getLineHeight(), this.getAlpha()));
saveState();

double lineX=0;
// The coordinates start at the top of the text, so positions are measured from y minus ascent.
y=y-getAscent();

switch (kind)
{
case 1:
  // For vertical text the underline is the line at x+w, and the strike lines run through x+w/2.
  lineX=x+w;
  moveTo(lineX, y);
  lineTo(lineX, y+h);
  break;

case 2:
  lineX=x+w/2;
  moveTo(lineX, y);
  lineTo(lineX, y+h);
  break;

case 3:
  lineX=x+w/2;
  moveTo(lineX-1, y);
  lineTo(lineX-1, y+h);
  moveTo(lineX+1, y);
  lineTo(lineX+1, y+h);
  break;

case 4:
  lineX=x+w;
  moveTo(lineX, y);
  lineTo(lineX, y+h);
  lineX=x+w/2;
  moveTo(lineX, y);
  lineTo(lineX, y+h);
  break;

case 5:
  lineX=x+w;
  moveTo(lineX, y);
  lineTo(lineX, y+h);
  lineX=x+w/2;
  moveTo(lineX-1, y);
  lineTo(lineX-1, y+h);
  moveTo(lineX+1, y);
  lineTo(lineX+1, y+h);
  break;
}

restoreState();
setPen(rgbPen);
setBrush(rgbBrush);
} // drawDecorLine


/**
 * Draws the text decoration lines for text rotated by an angle in degrees.
 */
protected void drawRotatedDecor(int kind, double x, double y, double length, double width, double angle)
{
float penWidth=1f;
if ((flags&0x4000)==0) penWidth=style.getSize()/20f;
StrokedColor rgbPen=createStrokeAlpha(penWidth, this.getLineHeight(), this.getAlpha());
if (rgbPen==null) return;

// The angle arrives in degrees and the sine and cosine below expect radians. Positive and negative
// angles anchor the lines at different corners.
angle=angle*3.141592653589793/180;
final double cosAngle=Math.cos(angle), sinAngle=Math.sin(angle);

Brush rgbBrush=setBrush((Brush)null);
rgbPen=setPen(rgbPen);
saveState();

y=y-getAscent();

if (angle>=0)
  switch (kind)
  {
  case 1:
  moveTo(x+width*sinAngle, y+length*sinAngle+width*cosAngle);
  lineTo(x+length*cosAngle+width*sinAngle, y+width*cosAngle);
  break;
  case 2:
  moveTo(x+width/2*sinAngle, y+length*sinAngle+width/2*cosAngle);
  lineTo(x+length*cosAngle+width/2*sinAngle, y+width/2*cosAngle);
  break;
  case 3:
  moveTo(x+(width/2-1)*sinAngle, y+length*sinAngle+(width/2-1)*cosAngle);
  lineTo(x+length*cosAngle+(width/2-1)*sinAngle, y+(width/2-1)*cosAngle);
  moveTo(x+(width/2+1)*sinAngle, y+length*sinAngle+(width/2+1)*cosAngle);
  lineTo(x+length*cosAngle+(width/2+1)*sinAngle, y+(width/2+1)*cosAngle);
  break;
  case 4:
  moveTo(x+width*sinAngle, y+length*sinAngle+width*cosAngle);
  lineTo(x+length*cosAngle+width*sinAngle, y+width*cosAngle);
  moveTo(x+width/2*sinAngle, y+length*sinAngle+width/2*cosAngle);
  lineTo(x+length*cosAngle+width/2*sinAngle, y+width/2*cosAngle);
  break;
  case 5:
  moveTo(x+width*sinAngle, y+length*sinAngle+width*cosAngle);
  lineTo(x+length*cosAngle+width*sinAngle, y+width*cosAngle);
  moveTo(x+(width/2-1)*sinAngle, y+length*sinAngle+(width/2-1)*cosAngle);
  lineTo(x+length*cosAngle+(width/2-1)*sinAngle, y+(width/2-1)*cosAngle);
  moveTo(x+(width/2+1)*sinAngle, y+length*sinAngle+(width/2+1)*cosAngle);
  lineTo(x+length*cosAngle+(width/2+1)*sinAngle, y+(width/2+1)*cosAngle);
  break;
  }
else
  switch (kind)
  {
  case 1:
  moveTo(x, y+width*cosAngle);
  lineTo(x+length*cosAngle, y-length*sinAngle+width*cosAngle);
  break;
  case 2:
  moveTo(x-width/2*sinAngle, y+width/2*cosAngle);
  lineTo(x+length*cosAngle-width/2*sinAngle, y-length*sinAngle+width/2*cosAngle);
  break;
  case 3:
  moveTo(x-(width/2+1)*sinAngle, y+(width/2-1)*cosAngle);
  lineTo(x+length*cosAngle-(width/2+1)*sinAngle, y-length*sinAngle+(width/2-1)*cosAngle);
  moveTo(x-(width/2-1)*sinAngle, y+(width/2+1)*cosAngle);
  lineTo(x+length*cosAngle-(width/2-1)*sinAngle, y-length*sinAngle+(width/2+1)*cosAngle);
  break;
  case 4:
  moveTo(x, y+width*cosAngle);
  lineTo(x+length*cosAngle, y-length*sinAngle+width*cosAngle);
  moveTo(x-width/2*sinAngle, y+width/2*cosAngle);
  lineTo(x+length*cosAngle-width/2*sinAngle, y-length*sinAngle+width/2*cosAngle);
  break;
  case 5:
  moveTo(x, y+width*cosAngle);
  lineTo(x+length*cosAngle, y-length*sinAngle+width*cosAngle);
  moveTo(x-(width/2+1)*sinAngle, y+(width/2-1)*cosAngle);
  lineTo(x+length*cosAngle-(width/2+1)*sinAngle, y-length*sinAngle+(width/2-1)*cosAngle);
  moveTo(x-(width/2-1)*sinAngle, y+(width/2+1)*cosAngle);
  lineTo(x+length*cosAngle-(width/2-1)*sinAngle, y-length*sinAngle+(width/2+1)*cosAngle);
  break;
  }

restoreState();

setBrush(rgbBrush);
setPen(rgbPen);
} // drawRotatedDecor


public void drawArcDefault(double x, double y, double w, double h)
{
drawArc(x, y, w, h, false);
} // drawArcDefault


/**
 * Draws the outline of the rectangle between two corners with the pen.
 */
public void drawRect(double left, double top, double right, double bottom)
{
strokeRect(left, top, right-left, bottom-top);
} // drawRect


/**
 * Draws the outline of the ellipse in the rectangle between two corners with the pen.
 */
public void drawEllipse(double left, double top, double right, double bottom)
{
drawArc(left, top, right-left, bottom-top, false);
} // drawEllipse


/**
 * Draws an image into a rectangle; the low five bits of mode are the layout mode of
 * drawImageLayout() (0 to 17).
 */
public void drawImageAt(ImageTask image, double x, double y, double w, double h, int mode)
{
if (image==null) return;
drawImageLayout(image, image.getUrl(), toPixels(x), toPixels(y), toPixels(w), toPixels(h),
  image.getDefaultWidth(), image.getDefaultHeight(), mode & 0x1F);
} // drawImageAt


/**
 * Draws a circular arc around (cx, cy) with radius r from angle start to angle end (in radians,
 * clockwise on the page unless counterClockwise), continuing the current path.
 */
public abstract void drawArcSweep(double cx, double cy, double r, double start, double end, boolean counterClockwise);


/**
 * Sets a new pen.
 */
public abstract StrokedColor setPen(StrokedColor pen);


/**
 * Sets a new brush.
 */
public abstract Brush setBrush(Brush brush);


/**
 * Sets a clipping rectangle.
 */
public abstract Rect setClip(Rect clip);


/**
 * Saves the current drawing state.
 */
public abstract void saveState();


/**
 * Sets if anti aliasing should be used or not.
 */
public abstract void setAntialias(boolean enabled);


/**
 * Restores the last saved drawing state.
 */
public abstract void restoreState();


/**
 * Fills a rectangle with the current brush.
 */
public abstract void fillRect(double x, double y, double w, double h);


/**
 * Makes the current point start a new path.
 */
public abstract void moveTo(double x, double y);


/**
 * Makes the current point start a new path at a relative position.
 */
public abstract void moveRel(double dx, double dy);


/**
 * Draws a line from the current point to the new point.
 */
public abstract void lineTo(double x, double y);


public abstract void drawPoint(double x, double y);


/**
 * Makes the current point start a new path.
 */
public abstract void moveToInt(int x, int y);


/**
 * Draws a line from the current point to the new point.
 */
public abstract void lineToInt(int x2, int y2);


public abstract boolean containsRect(double x, double y, double w, double h);


public abstract boolean containsShape(double x, double y, double w, double h, double start, double stop);


/**
 * Draws a part of an elliptical arc.
 */
public abstract void drawArc(double x, double y, double w, double h, boolean fill);


public abstract void drawLines(Point2[] points, int index);


public abstract void fillPolygon(Point2[] points, int index);

/** Fills a polygon in a color at an alpha, leaving the brush as it was. */
public void fillPolygon(Point2[] points, int count, int color, int alpha)
{
Brush old=setBrush(createColorWithAlpha(color, alpha));
fillPolygon(points, count);
setBrush(old);
} // fillPolygon


/**
 * Draws an image as a rectangle at a specified point.
 */
public abstract void drawImage(Rect r, int p1, int p2, boolean p3);


/**
 * Fills a rectangle in a color.
 */
public abstract void drawBorder(double x, double y, double w, double h, int flags);


public abstract boolean drawWithHandler(double a, double b, double c, double d, int i, int rgbA, Object handler);


public abstract void fillShape(double x, double y, double w, double h, int a, int b, int c, int d);


public abstract boolean drawChartArea(double a, double b, double c, double d, int e, int f, int g, int i, Object obj);


public abstract void drawChart(int a, int b, int c, int d, Polygon p);


public abstract void drawGauge(int i1, double x, double y, double w, double h, Polygon polygon, double gaugeWidth);


public abstract void drawPie(double x, double y, double r, double w, double start, double stop, double width, int transW);


public abstract void fillPie(double x, double y, double r, double h, double start, double stop, double width, int transp);


public abstract double measureArc(double a, double b, double c, double d, double e, double f, double t);


public abstract void drawLine(double a, double b, double c, double d);


public abstract void fillLine(double a, double b, double c, double d);


public abstract void drawCurve(double a, double b, double c, double d, double e);


public abstract void drawBezier(double a, double b, double c, double d, double e, double f);


public abstract boolean drawCellText(int i, double a, double b, String s, double c, int f, boolean fb, double ba, double ca, int da, double ea);


public abstract boolean drawTextBoxed(int i, double a, double b, String s, boolean g, double h, int a1, boolean g1, double b1);


public abstract void drawRotatedRect(int i, double a1, double a2, double a3, double a4, double b1, double b2, double b3, double b4, int i1, int i2);


public abstract void drawSeriesChart(int i, double a1, double a2, double a3, double a4, Spacing space1, Spacing space2, Spacing space3, Spacing space4, NumberSeriesList series1, NumberSeriesList series2, NumberSeriesList series3, NumberSeriesList series4, double b1, double b2, double b3, double b4, int r1, int r2, int r3, int r4, Range range1, Range range2, Range range3, Range range4);


public abstract boolean drawBarChart(StringRef name, int i, double a1, double a2, double a3,
                                     double a4, Spacing space1, Spacing space2, Spacing space3, Spacing space4,
                                     NumberSeriesList series1, NumberSeriesList series2, NumberSeriesList series3,
                                     NumberSeriesList series4, Range range1, Range range2, Range range3, Range range4);


public abstract void drawObject(Object obj);


public abstract void drawSpacedBars(int i, double x, double y, double w, double h, Spacing spacing1, Spacing spacing2, Spacing spacing3, Spacing spacing4, NumberSeriesList series, double value, int t1);


public abstract void drawGrid(double x, double y, double spaceX, double spaceY, double scaleX, double scaleY,
                              double plotOffset, int t1, int t2, int t3);


public abstract void drawCorners(double sX, double sY, double dX, double dY, double c1, double c2);


public abstract void drawCircleArc(double cX, double cY, double plotWidth, double plotHeight, double a, double b,
                                   double bs, int bC, int ts);


public abstract void drawSector(double cX, double cY, double radius, double dia, double dR, int warn, int limit);


public abstract void drawLabelBox(double x, double y, double spaceX, double spaceY, int h,
                                  int col, double haveHeight, int innerShift);


public abstract void fillBox(double x, double  y, double spaceX, double spaceY, int color);


public abstract void drawLabelFrame(double x, double y, double spaceX, double spaceY, int h,
                                    int col, double haveHeight, int innerShift, int innerY);


public abstract void drawSlanted(double x, double y, double spaceX, double spaceY, int h,
                                 int col, double space, int innerShift);


public abstract void drawSlantedFrame(double x, double y, double spaceX, double spaceY, int h,
                                      int col, double space, int innerShift, int innerY);


public abstract void drawScaledImage(ScaledImage image, double x, double y, double w, double h, int mode);


public abstract void translate(double dx, double dy);


public abstract boolean isActive();


/**
 * Splits a string in which '^' and '_' mark superscript and subscript characters
 * into its parts and their modes (1 superscript, -1 subscript, 0 normal).
 */
public void splitGlyphRuns(String s, IntRef charsInRange, ObjectList parts, IntList modes, boolean reverseText)
{
int len=s.length();
int pending=0, modeOld=0, modeNew;
TextBuffer buf=new TextBuffer();
char ch;

for (int i=0; i<len; ++i)
{
ch=s.charAt(i);

modeNew=0;
switch (ch)
  {
  case '^': if (pending==0) modeNew=1; break;
  case '_': if (pending==0) modeNew=-1; break;
  }

if (modeNew!=0)
  {
  pending=modeNew;
  }
else
  {
  charsInRange.value++;

  if ((pending!=modeOld) && (buf.getLength()>0))
    {
    // With reverseText the parts are prepended and each reversed, so the full result reads in
    // reverse order.
    if (reverseText)
      {
      parts.insert(0, OZ.reverseSurrogateAware(buf.toString()));
      modes.insert(0, modeOld);
      }
    else
      {
      parts.add(buf.toString());
      modes.add(modeOld);
      }
    buf.reset();
    }
  modeOld=pending;

  buf.appendChar(ch);
  pending=modeNew;
  }
}

if (buf.getLength()>0)
  {
  if (reverseText)
    {
    parts.insert(0, OZ.reverseSurrogateAware(buf.toString()));
    modes.insert(0, modeOld);
    }
  else
    {
    parts.add(buf.toString());
    modes.add(modeOld);
    }
  }
} // splitGlyphRuns


/**
 * Draws the source area of an image into a target rectangle.
 */
public abstract void drawImagePart(ImageTask image, String name, int x, int y, int w, int h, int srcX, int srcY, int srcW, int srcH);


/**
 * Draws an image into a rectangle by a layout mode (plain, centered,
 * stretched, tiled, proportionally scaled or aligned to a side or corner).
 */
protected void drawImageLayout(ImageTask image, String name, int x, int y, int w, int h, int imageW, int imageH, int mode)
{
// imageW/imageH are the image's size in points; the source rectangle is the whole image in pixels.
int srcW=image.getImage()!=null ? image.getImage().getWidth() : imageW;
int srcH=image.getImage()!=null ? image.getImage().getHeight() : imageH;
// Modes 0 and 4 draw at natural size from the corner; 1 centers; 2 stretches; 3 tiles; 8 to 14
// align to edges and corners.
switch (mode)
  {
  case 0:
  case 4:
  drawImagePart(image, name, x, y, imageW, imageH, 0, 0, srcW, srcH);
  break;

  case 1:
  drawImagePart(image, name, x+(w-imageW)/2, y+(h-imageH)/2, imageW, imageH, 0, 0, srcW, srcH);
  break;

  case 2:
  drawImagePart(image, name, x, y, w, h, 0, 0, srcW, srcH);
  break;

  case 3:
    {
    if ((imageW==0) || (imageH==0)) return;
    int countX=w/imageW;
    int lastW=imageW;
    // A remainder of 1 pixel widens the last tile instead of adding a tile. For example, w=101
    // with imageW=50 gives 2 tiles, the last 51 wide. A larger remainder adds a full-size tile.
    if (w%imageW!=0)
      {
      if (w%imageW>1) countX++;
      else lastW=imageW+1;
      }
    int countY=h/imageH;
    int lastH=imageH;
    if (h%imageH!=0)
      {
      if (h%imageH>1) countY++;
      else lastH=imageH+1;
      }
    int offsetY=0;
    for (int row=0; row<countY; row++)
      {
      int offsetX=0;
      for (int col=0; col<countX; col++)
        {
        drawImagePart(image, name, offsetX+x, offsetY+y, col==countX-1 ? lastW : imageW, row==countY-1 ? lastH : imageH, 0, 0, srcW, srcH);
        offsetX+=imageW;
        }
      offsetY+=imageH;
      }
    break;
    }

  case 5:
  case 15:
    {
    if (imageW==0) return;
    // Modes 5 and 15 fit the width and keep the aspect ratio; 15 also centers vertically. A zero
    // image width draws nothing.
    double scaledH=imageH*w/imageW;
    drawImagePart(image, name, x, y+(int)(mode==5 ? 0.0 : (h-scaledH)/2.0), w, (int)scaledH, 0, 0, srcW, srcH);
    break;
    }

  case 6:
  case 16:
    {
    if (imageH==0) return;
    // Modes 6 and 16 fit the height and keep the aspect ratio; 16 also centers horizontally.
    double scaledW=imageW*h/imageH;
    drawImagePart(image, name, x+(int)(mode==6 ? 0.0 : (w-scaledW)/2.0), y, (int)scaledW, h, 0, 0, srcW, srcH);
    break;
    }

  case 7:
  case 17:
  if ((imageW!=0) && (imageH!=0))
    {
    double scaledW=w;
    double scaledH=h;
    double offsetX=0.0;
    double offsetY=0.0;
    // Modes 7 and 17 fit the whole image by the smaller ratio; 17 centers it along the free axis.
    // For a zero-size image the method returns without drawing.
    if (scaledW/imageW<scaledH/imageH)
      {
      scaledH=imageH*w/imageW;
      offsetY=mode==7 ? 0.0 : (h-scaledH)/2.0;
      }
    else
      {
      scaledW=imageW*h/imageH;
      offsetX=mode==7 ? 0.0 : (w-scaledW)/2.0;
      }
    drawImagePart(image, name, x+(int)offsetX, y+(int)offsetY, (int)scaledW, (int)scaledH, 0, 0, srcW, srcH);
    break;
    }
  return;

  case 8:
  drawImagePart(image, name, x+(w-imageW)/2, y, imageW, imageH, 0, 0, srcW, srcH);
  break;

  case 9:
  drawImagePart(image, name, x+(w-imageW), y, imageW, imageH, 0, 0, srcW, srcH);
  break;

  case 10:
  drawImagePart(image, name, x, y+(h-imageH)/2, imageW, imageH, 0, 0, srcW, srcH);
  break;

  case 11:
  drawImagePart(image, name, x+(w-imageW), y+(h-imageH)/2, imageW, imageH, 0, 0, srcW, srcH);
  break;

  case 12:
  drawImagePart(image, name, x, y+(h-imageH), imageW, imageH, 0, 0, srcW, srcH);
  break;

  case 13:
  drawImagePart(image, name, x+(w-imageW)/2, y+(h-imageH), imageW, imageH, 0, 0, srcW, srcH);
  break;

  case 14:
  drawImagePart(image, name, x+(w-imageW), y+(h-imageH), imageW, imageH, 0, 0, srcW, srcH);
  break;

  default: break;
  }
} // drawImageLayout


public abstract void fillBorder(double x, double y, double w, double h, int color);


public abstract void drawFrame(double x, double y, double w, double h, int color, double width, int style, int alpha);


public abstract void drawArcSegment(double cX, double cY, double plotWidth, double plotHeight,
                                    double angle, boolean begin);


public abstract void beginPath();


public abstract void endPath();


/** Closes the current subpath with a line back to its starting point. */
public abstract void closePath();


/** Converts an x position in points to the device's x coordinate. */
public abstract double toDeviceX(double x);


/** Converts a y position in points to the device's y coordinate. */
public abstract double toDeviceY(double y);


/**
 * Strokes the outline of the rectangle given by its edges with the current pen.
 */
public void outlineRect(double left, double top, double right, double bottom)
{
strokeRect(left, top, right-left, bottom-top);
} // outlineRect


public abstract void setMode(int mode);


public abstract void quadTo(double x, double y);


public abstract void arcTo(double x, double y);


public abstract void strokeRect(double x, double y, double w, double h);


public abstract void drawPolygon(Point2[] polygon, int pointCount);


public abstract void setFontSize(int a, double b, int c, int d);


public abstract void pushClip();


public abstract void popClip();


public abstract void fillEllipse(double x, double y, double w, double h);


public abstract void cubicTo(double x, double y, double x2, double y2, double x3, double y3);


public void configure(Translations tf, int align, int flags, int scale)
{
this.translator=tf;
this.flags=flags;
this.alignMode=align;
this.scale=scale;
// This uses the same zero-means-auto rule as the constructor. Call setStyle() again afterwards so
// the font matches the new scale.
if (this.scale==0)
  {
  this.autoScale=true;
  this.scale=600;
  }
else this.autoScale=false;
} // configure


public int getFlags()
{
return this.flags;
} // getFlags


public boolean isDirect()
{
return false;
} // isDirect


public abstract void drawRotated(int i, double dX, double dY, double dW, double dH, int b, int c, double e, int d);


public abstract void fillRotated(int i, double dX, double dY, double dW, double dH, int b, int c, double e, int d);


public abstract void drawPoints(Point2[] points, int i1, int alpha, int chartA);


/** Character end positions measured by prepareChars(). */
private int[] charEnds;


public boolean prepareChars(String text)
{
// Dynamic fonts and empty text are not prepared. charSpan() may be used only after this returns
// true.
if (dynamicText) return false;
if (text.length()<1) return false;
charEnds=new int[text.length()];
return this.glyphs.computeBidiPositions(0, graphics, text, charEnds, false);
} // prepareChars


/**
 * The end positions may be stored negative, and their absolute value is the pixel end. A span is
 * the end of its last character minus the end of the character before it. For example, ends 10,
 * 25, 40 with firstChar 1 and count 2 give 40-10=30 pixels before conversion to points.
 */
public double charSpan(int firstChar, int charCount)
{
int n=charEnds[firstChar+charCount-1];
if (n<0) n=-n;
if (firstChar>0)
  {
  int m=charEnds[firstChar-1];
  if (m<0) m=-m;
  return (n-m)*72.0F/scale;
  }
return n*72.0F/scale;
} // charSpan


public boolean clearChars()
{
charEnds=null;
return true;
} // clearChars


public void setLineHeight(int rgb)
{
// -268435456 means "follow the current color" and is replaced with the current RGB.
if (rgb!=-268435456)
  this.colorValue=rgb;
else
  this.colorValue=getRgb();
} // setLineHeight


public int getLineHeight()
{
return this.colorValue;
} // getLineHeight


public boolean drawTextFull(double x, double y, String value, double fontSize, int lineBreakHint, boolean tabSize, double sH, double measWidth)
{
return drawCellText(0, x, y, value, fontSize, lineBreakHint, tabSize, sH, measWidth, 1, -1D);
} // drawTextFull


public SegmentVisitor setSegmentVisitor(SegmentVisitor visitor)
{
return null;
} // setSegmentVisitor


public Refreshable getRefresher()
{
return null;
} // getRefresher


public void setShadowed(boolean shadowed)
{
this.shadowed=shadowed;
} // setShadowed


public void setBordered(boolean bordered)
{
this.outlined=bordered;
} // setBordered


public boolean isClipped()
{
return true;
} // isClipped


/**
 * Draws one of the built-in icons, designed on a 100x100 grid and scaled by proportions.
 */
public void drawIcon(int kind, double x, double y, double proportions, int color)
{
switch (kind)
  {
  case 1:
  pushClip();
  beginPath();
  arcTo(x+proportions*66.0, y+proportions*59.0);
  drawArcSegment(x+proportions*50.0, y+proportions*59.0, proportions*16.0, 0.0, 6.283185307179586, false);
  endPath();
  quadTo(x+proportions*73.12, y+proportions*26.93);
  quadTo(x+proportions*64.84, y+proportions*17.6);
  quadTo(x+proportions*35.17, y+proportions*17.6);
  quadTo(x+proportions*26.88, y+proportions*26.93);
  quadTo(x+proportions*0.0, y+proportions*26.93);
  quadTo(x+proportions*0.0, y+proportions*91.09);
  quadTo(x+proportions*100.0, y+proportions*91.09);
  quadTo(x+proportions*100.0, y+proportions*26.93);
  endPath();
  arcTo(x+proportions*74.0, y+proportions*59.0);
  drawArcSegment(x+proportions*50.0, y+proportions*59.0, proportions*24.0, 0.0, 6.283185307179586, false);
  endPath();
  setMode(255 <<24|color);
  popClip();
  break;

  case 2:
  pushClip();
  beginPath();
  arcTo(x+proportions*69.38, y+proportions*17.79);
  drawArcSegment(x+proportions*50.0, y+proportions*17.79, proportions*19.38, 0.0, -3.141592653589793, true);
  quadTo(x+proportions*30.62, y+proportions*48.6);
  drawArcSegment(x+proportions*50.0, y+proportions*48.6, proportions*19.38, 3.141592653589793, 0.0, true);
  endPath();
  arcTo(x+proportions*47.47, y+proportions*79.43);
  quadTo(x+proportions*52.53, y+proportions*79.43);
  cubicTo(x+proportions*52.53, y+proportions*79.43, x+proportions*52.53, y+proportions*79.43, x+proportions*52.53, y+proportions*79.43);
  quadTo(x+proportions*52.53, y+proportions*98.52);
  cubicTo(x+proportions*52.53, y+proportions*98.52, x+proportions*52.53, y+proportions*98.52, x+proportions*52.53, y+proportions*98.52);
  quadTo(x+proportions*47.47, y+proportions*98.52);
  cubicTo(x+proportions*47.47, y+proportions*98.52, x+proportions*47.47, y+proportions*98.52, x+proportions*47.47, y+proportions*98.52);
  quadTo(x+proportions*47.47, y+proportions*79.43);
  cubicTo(x+proportions*47.47, y+proportions*79.43, x+proportions*47.47, y+proportions*79.43, x+proportions*47.47, y+proportions*79.43);
  endPath();
  arcTo(x+proportions*67.94, y+proportions*100.0);
  quadTo(x+proportions*32.06, y+proportions*100.0);
  drawArcSegment(x+proportions*32.06, y+proportions*97.47, proportions*2.53, 1.5707963267948966, 4.71238898038469, false);
  quadTo(x+proportions*67.94, y+proportions*94.94);
  drawArcSegment(x+proportions*67.94, y+proportions*97.47, proportions*2.53, -1.5707963267948966, 1.5707963267948966, false);
  endPath();
  arcTo(x+proportions*50.0, y+proportions*80.34);
  cubicTo(x+proportions*33.0, y+proportions*80.34, x+proportions*19.18, y+proportions*68.07, x+proportions*19.18, y+proportions*53.0);
  drawArcSegment(x+proportions*21.71, y+proportions*53.0, proportions*2.53, 3.141592653589793, 0.0, false);
  cubicTo(x+proportions*24.24, y+proportions*65.28, x+proportions*35.8, y+proportions*75.28, x+proportions*50.0, y+proportions*75.28);
  cubicTo(x+proportions*64.2, y+proportions*75.28, x+proportions*75.76, y+proportions*65.28, x+proportions*75.76, y+proportions*53.0);
  drawArcSegment(x+proportions*78.29, y+proportions*53.0, proportions*2.53, 3.141592653589793, 6.283185307179586, false);
  cubicTo(x+proportions*80.82, y+proportions*68.07, x+proportions*67.0, y+proportions*80.34, x+proportions*50.0, y+proportions*80.34);
  endPath();
  setMode(255 <<24|color);
  popClip();
  break;

  case 3:
  pushClip();
  beginPath();
  arcTo(x+proportions*42.31, y+proportions*100.0);
  drawArcSegment(x+proportions*40.5, y+proportions*-292.1358, proportions*392.14, 1.5661883427702208, 1.6686036234497812, false);
  quadTo(x+proportions*2.82, y+proportions*92.47);
  cubicTo(x+proportions*26.82, y+proportions*95.06, x+proportions*54.01, y+proportions*94.17, x+proportions*54.28, y+proportions*94.15);
  drawArcSegment(x+proportions*53.5924, y+proportions*2.21257, proportions*91.94, 1.5633175285164336, 1.4186151536488851, true);
  drawArcSegment(x+proportions*24.5014, y+proportions*200.13566, proportions*115.37, -1.188596982677418, -1.351049655724791, true);
  cubicTo(x+proportions*44.83, y+proportions*86.19, x+proportions*40.29, y+proportions*84.6, x+proportions*40.82, y+proportions*80.99);
  cubicTo(x+proportions*41.17, y+proportions*78.54, x+proportions*41.82, y+proportions*73.99, x+proportions*97.82, y+proportions*74.75);
  quadTo(x+proportions*97.74, y+proportions*80.44);
  cubicTo(x+proportions*79.74, y+proportions*80.21, x+proportions*59.95, y+proportions*80.7, x+proportions*50.74, y+proportions*81.93);
  quadTo(x+proportions*51.11, y+proportions*82.03);
  cubicTo(x+proportions*76.0, y+proportions*87.84, x+proportions*75.57, y+proportions*92.0, x+proportions*75.36, y+proportions*94.0);
  cubicTo(x+proportions*75.02, y+proportions*97.43, x+proportions*71.59, y+proportions*99.38, x+proportions*54.46, y+proportions*99.86);
  cubicTo(x+proportions*54.36, y+proportions*99.84, x+proportions*49.59, y+proportions*100.0, x+proportions*42.31, y+proportions*100.0);
  endPath();
  arcTo(x+proportions*76.08, y+proportions*0.0);
  quadTo(x+proportions*65.55, y+proportions*11.0);
  quadTo(x+proportions*65.55, y+proportions*11.0);
  quadTo(x+proportions*11.57, y+proportions*67.59);
  quadTo(x+proportions*5.34, y+proportions*86.22);
  quadTo(x+proportions*25.34, y+proportions*80.75);
  quadTo(x+proportions*78.34, y+proportions*25.17);
  quadTo(x+proportions*78.34, y+proportions*25.17);
  quadTo(x+proportions*89.75, y+proportions*13.3);
  endPath();
  arcTo(x+proportions*59.5, y+proportions*37.26);
  drawArcSegment(x+proportions*57.96, y+proportions*35.6055, proportions*2.26, 0.8213519361948417, 3.8471569390059237, false);
  quadTo(x+proportions*72.52, y+proportions*17.0);
  quadTo(x+proportions*75.82, y+proportions*20.15);
  endPath();
  setMode(255 <<24|color);
  popClip();
  break;

  case 4:
  pushClip();
  beginPath();
  arcTo(x+proportions*100.0, y+proportions*33.0);
  drawArcSegment(x+proportions*70.39, y+proportions*32.9081, proportions*29.61, 0.0, 0.87895614693866, false);
  cubicTo(x+proportions*89.18, y+proportions*55.81, x+proportions*88.98, y+proportions*55.91, x+proportions*88.88, y+proportions*56.01);
  quadTo(x+proportions*49.7, y+proportions*95.19);
  quadTo(x+proportions*49.6, y+proportions*95.29);
  drawArcSegment(x+proportions*46.708578, y+proportions*92.411445, proportions*4.08, 0.7831681746278288, 1.597411724737233, false);
  drawArcSegment(x+proportions*46.629897, y+proportions*92.1501023, proportions*4.34, 1.577685096197562, 3.134703884187128, false);
  drawArcSegment(x+proportions*46.459855, y+proportions*92.21482, proportions*4.17, -3.1332424721186003, -2.3265212869536183, false);
  quadTo(x+proportions*84.77, y+proportions*48.0);
  quadTo(x+proportions*85.67, y+proportions*47.09);
  drawArcSegment(x+proportions*70.0942072, y+proportions*33.319787, proportions*20.79, 0.7239483664986963, -1.5753277126401835, true);
  drawArcSegment(x+proportions*69.85243816637944, y+proportions*33.0294689, proportions*20.5, -1.5635981264082992, -2.2692650720608776, true);
  quadTo(x+proportions*56.17, y+proportions*17.84);
  drawArcSegment(x+proportions*71.161742, y+proportions*35.071171, proportions*22.84, -2.2868080174974934, -2.420962033454754, true);
  quadTo(x+proportions*41.08, y+proportions*33.0);
  quadTo(x+proportions*24.85, y+proportions*49.3);
  quadTo(x+proportions*12.32, y+proportions*61.92);
  drawArcSegment(x+proportions*21.4699912, y+proportions*71.2248461, proportions*13.05, -2.3478036674873324, -3.1427538719630133, true);
  drawArcSegment(x+proportions*21.64962204, y+proportions*71.3400035, proportions*13.23, -3.134033738145311, -4.711661690887183, true);
  drawArcSegment(x+proportions*21.77212989, y+proportions*71.7006783, proportions*12.87, 1.5810630100901255, 0.6182253264034986, true);
  quadTo(x+proportions*32.66, y+proportions*78.76);
  quadTo(x+proportions*43.49, y+proportions*67.94);
  quadTo(x+proportions*54.0, y+proportions*57.41);
  quadTo(x+proportions*60.0, y+proportions*51.41);
  quadTo(x+proportions*69.0, y+proportions*42.41);
  drawArcSegment(x+proportions*72.1650018, y+proportions*45.3941688, proportions*4.35, -2.385593727522095, -2.173251470323037, false);
  drawArcSegment(x+proportions*65.3400074, y+proportions*38.200836, proportions*5.66, 0.6914586490576349, 0.0, true);
  drawArcSegment(x+proportions*65.180847, y+proportions*38.309291, proportions*5.82, 0.0, -1.586406415711252, true);
  drawArcSegment(x+proportions*65.0623189, y+proportions*38.669938, proportions*6.18, -1.5663171660102748, -2.5057681449033735, true);
  quadTo(x+proportions*38.38, y+proportions*56.71);
  quadTo(x+proportions*32.06, y+proportions*63.0);
  quadTo(x+proportions*26.65, y+proportions*68.41);
  quadTo(x+proportions*26.35, y+proportions*68.71);
  drawArcSegment(x+proportions*23.4626234, y+proportions*65.8415585, proportions*4.07, 0.7821084395759463, 1.5984714597891154, false);
  drawArcSegment(x+proportions*23.31773479, y+proportions*65.59012, proportions*4.32, 1.5633274589231418, 3.109207477416389, false);
  drawArcSegment(x+proportions*22.9997064, y+proportions*65.6815395, proportions*4.0, 3.1294772211204624, 3.971523743960985, false);
  quadTo(x+proportions*42.18, y+proportions*40.88);
  quadTo(x+proportions*49.3, y+proportions*33.67);
  quadTo(x+proportions*54.11, y+proportions*28.86);
  drawArcSegment(x+proportions*65.3065085, y+proportions*37.47946, proportions*14.13, -2.485517741080315, -1.5620565501774242, false);
  drawArcSegment(x+proportions*65.4901258, y+proportions*37.719874, proportions*14.37, -1.5749804578113276, 0.0, false);
  drawArcSegment(x+proportions*65.260002, y+proportions*37.7722285, proportions*14.6, 0.0, 0.6648875641848705, false);
  drawArcSegment(x+proportions*68.5209243, y+proportions*40.6187734, proportions*10.28, 0.6426777511698027, 0.8889079139106838, false);
  quadTo(x+proportions*69.54, y+proportions*54.0);
  quadTo(x+proportions*62.32, y+proportions*61.21);
  quadTo(x+proportions*38.38, y+proportions*85.21);
  drawArcSegment(x+proportions*21.9187966, y+proportions*71.2401438, proportions*21.59, 0.7037117728652622, 1.574446015104707, false);
  drawArcSegment(x+proportions*21.8999978, y+proportions*70.9300822, proportions*21.9, 1.5735359537045408, 3.141139785345203, false);
  drawArcSegment(x+proportions*20.9991336, y+proportions*70.749244, proportions*21.0, 3.1325088979082265, 3.92430078262141, false);
  quadTo(x+proportions*7.21, y+proportions*54.84);
  drawArcSegment(x+proportions*9.365397, y+proportions*56.515459, proportions*2.73, -2.480827209737691, -2.0861233135404955, false);
  quadTo(x+proportions*47.8, y+proportions*14.23);
  quadTo(x+proportions*48.7, y+proportions*13.33);
  quadTo(x+proportions*50.7, y+proportions*11.22);
  drawArcSegment(x+proportions*70.391422, y+proportions*32.50962, proportions*29.0, -2.3172157894741137, -1.5656729302810932, false);
  drawArcSegment(x+proportions*70.560042, y+proportions*32.94999, proportions*29.44, -1.5714771172978055, 0.0, false);
  endPath();
  setMode(255 <<24|color);
  popClip();
  break;

  case 5:
  pushClip();
  beginPath();
  arcTo(x+proportions*76.29, y+proportions*39.85);
  quadTo(x+proportions*76.29, y+proportions*20.85);
  quadTo(x+proportions*0.0, y+proportions*20.85);
  quadTo(x+proportions*0.0, y+proportions*79.17);
  quadTo(x+proportions*76.29, y+proportions*79.17);
  quadTo(x+proportions*76.29, y+proportions*60.17);
  quadTo(x+proportions*100.0, y+proportions*75.94);
  quadTo(x+proportions*100.0, y+proportions*24.05);
  endPath();
  arcTo(x+proportions*31.82, y+proportions*65.55);
  quadTo(x+proportions*31.82, y+proportions*34.45);
  quadTo(x+proportions*50.89, y+proportions*50.0);
  endPath();
  setMode(255 <<24|color);
  popClip();
  break;

  case 6:
  pushClip();
  beginPath();
  arcTo(x+proportions*19.5089, y+proportions*61.1138);
  cubicTo(x+proportions*50.7603, y+proportions*58.3359, x+proportions*28.5371, y+proportions*38.8906, x+proportions*28.5371, y+proportions*22.2232);
  cubicTo(x+proportions*28.5371, y+proportions*14.8155, x+proportions*32.9817, y+proportions*0.0, x+proportions*50.7603, y+proportions*0.0);
  cubicTo(x+proportions*61.8719, y+proportions*0.0, x+proportions*72.9835, y+proportions*8.3337, x+proportions*72.9835, y+proportions*22.2232);
  cubicTo(x+proportions*72.9835, y+proportions*38.8906, x+proportions*50.7603, y+proportions*58.3359, x+proportions*82.0117, y+proportions*61.1138);
  cubicTo(x+proportions*84.7744, y+proportions*61.1138, x+proportions*87.4241, y+proportions*62.2845, x+proportions*89.3777, y+proportions*64.3683);
  cubicTo(x+proportions*91.3313, y+proportions*66.4521, x+proportions*92.4288, y+proportions*69.2784, x+proportions*92.4288, y+proportions*72.2254);
  quadTo(x+proportions*92.4288, y+proportions*83.337);
  quadTo(x+proportions*9.0918, y+proportions*83.337);
  quadTo(x+proportions*9.0918, y+proportions*72.2254);
  cubicTo(x+proportions*9.0918, y+proportions*69.2784, x+proportions*10.1893, y+proportions*66.4521, x+proportions*12.1429, y+proportions*64.3683);
  cubicTo(x+proportions*14.0965, y+proportions*62.2845, x+proportions*16.7461, y+proportions*61.1138, x+proportions*19.5089, y+proportions*61.1138);
  endPath();
  arcTo(x+proportions*0.0, y+proportions*91.667);
  quadTo(x+proportions*100.004, y+proportions*91.667);
  quadTo(x+proportions*100.004, y+proportions*100.001);
  quadTo(x+proportions*0.0, y+proportions*100.001);
  quadTo(x+proportions*0.0, y+proportions*91.667);
  endPath();
  // Unlike the other icons, this passes the color as given, without forcing the alpha byte to 255.
  setMode(color);
  popClip();
  break;

  default: break;
  }
} // drawIcon


public float getScale()
{
return this.scale;
} // getScale


public Translations getTranslator()
{
return this.translator;
} // getTranslator


public int getAlignMode()
{
return this.alignMode;
} // getAlignMode


/** Other names of setStyle: sets the font style and returns the one before. */
public FontSpec setFont(FontSpec style) { return setStyle(style); }
public FontSpec selectFont(FontSpec style) { return setStyle(style); }

/** Other names of setBrush: sets the fill and returns the one before. */
public Brush selectBrush(Brush brush) { return setBrush(brush); }
public Brush swapBrush(Brush brush) { return setBrush(brush); }
public Brush replaceFill(Brush brush) { return setBrush(brush); }

/** Other names of setPen: sets the stroke and returns the one before. */
public StrokedColor selectPen(StrokedColor pen) { return setPen(pen); }
public StrokedColor swapStroke(StrokedColor pen) { return setPen(pen); }
public StrokedColor setStroke(StrokedColor pen) { return setPen(pen); }
public StrokedColor setStrokedColor(StrokedColor pen) { return setPen(pen); }
public StrokedColor replaceStroke(StrokedColor pen) { return setPen(pen); }
public StrokedColor applyStroke(StrokedColor pen) { return setPen(pen); }

/**
 * Pie pieces in the box (left, top, right, bottom): angles in degrees, counter-clockwise from 3
 * o'clock. ring is the part of the radius covered (1 a full slice); depth lowers the wall edge.
 * Without alpha the piece is outlined in color, with alpha it is filled.
 */
public void fillArc(double left, double top, double right, double bottom, int start, int sweep, double ring, int color)
{
Point2[] p=arcPoints(left, top, right, bottom, start, sweep, 1.0-ring, 0);
StrokedColor old=setPen(createPen(color));
drawPolygon(p, p.length);
setPen(old);
} // fillArc

public void fillArc(double left, double top, double right, double bottom, int start, int sweep, double ring, int color, int alpha)
{
Point2[] p=arcPoints(left, top, right, bottom, start, sweep, 1.0-ring, 0);
Brush old=setBrush(createColorWithAlpha(color, alpha));
fillPolygon(p, p.length);
setBrush(old);
} // fillArc

/** The outer wall of a pie piece: its arc and the same arc lowered by depth. */
public void drawArc(double left, double top, double right, double bottom, int start, int sweep, double depth, int color)
{
Point2[] p=arcPoints(left, top, right, bottom, start, sweep, 1.0, depth);
StrokedColor old=setPen(createPen(color));
drawPolygon(p, p.length);
setPen(old);
} // drawArc

public void drawArc(double left, double top, double right, double bottom, int start, int sweep, double depth, int color, int alpha)
{
Point2[] p=arcPoints(left, top, right, bottom, start, sweep, 1.0, depth);
Brush old=setBrush(createColorWithAlpha(color, alpha));
fillPolygon(p, p.length);
setBrush(old);
} // drawArc

/** Hatches the outer wall of a pie piece in black with a chart texture (see ChartRenderer). */
public void drawArcTextured(int texture, double left, double top, double right, double bottom, int start, int sweep, double depth, int style)
{
Point2[] p=arcPoints(left, top, right, bottom, start, sweep, 1.0, depth);
oz.util.ChartRenderer.render(this, texture, new app.client.shape.chart.Polygon(p, p.length), false, OZ.rgb(0, 0, 0), 255, style);
} // drawArcTextured

/** Hatches the face of a pie piece in black with a chart texture. */
public void fillArcTextured(int texture, double left, double top, double right, double bottom, int start, int sweep, double ring, int style)
{
Point2[] p=arcPoints(left, top, right, bottom, start, sweep, 1.0-ring, 0);
oz.util.ChartRenderer.render(this, texture, new app.client.shape.chart.Polygon(p, p.length), false, OZ.rgb(0, 0, 0), 255, style);
} // fillArcTextured

/** The arc at radius 1 then, backwards, at radius inner (or, with depth, at radius 1 lowered). */
private static Point2[] arcPoints(double left, double top, double right, double bottom, int start, int sweep, double inner, double depth)
{
double cx=(left+right)/2, cy=(top+bottom)/2, rx=(right-left)/2, ry=(bottom-top)/2;
int n=Math.max(2, Math.abs(sweep)/2+2);
Point2[] p=new Point2[2*n];
for (int i=0; i<n; i++)
  {
  double a=Math.toRadians(start+sweep*(double)i/(n-1)), c=Math.cos(a), s=Math.sin(a);
  p[i]=new Point2(cx+rx*c, cy-ry*s);
  p[2*n-1-i]=depth!=0 ? new Point2(cx+rx*c, cy-ry*s+depth) : new Point2(cx+inner*rx*c, cy-inner*ry*s);
  }
return p;
} // arcPoints

/** Moves the origin by (dx, dy); a second call with the negated values moves it back. */
public void moveAbs(double dx, double dy) { translate(dx, dy); }

/** Sets the clipping rectangle and returns the one before, for restoreClip. */
public Rect clipRect(Rect clip) { return setClip(clip); }

/** Puts back a clipping rectangle returned by clipRect. */
public void restoreClip(Object saved) { setClip((Rect) saved); }

public double getStringWidth(String s) { return measureWidth(s); }

/** Other names of createColor and createStroke. */
public Brush createSolidBrush(int rgb) { return createColor(rgb); }
public Brush createForeground(int rgb) { return createColor(rgb); }
public StrokedColor createStrokedColor(double w, int color) { return createStroke(w, color); }
public StrokedColor createLinePen(double w, int color) { return createStroke(w, color); }
public StrokedColor createFramePen(double w, int color) { return createStroke(w, color); }
public StrokedColor createArrowPen(double w, int color) { return createStroke(w, color); }
public double stringWidth(String s) { return measureWidth(s); }

/** Fills the rounded rectangle (left, top, right, bottom) shrunk by inset on each side, corners of radii rx, ry. */
public void fillRoundRect(double left, double top, double right, double bottom, double rx, double ry, double inset, double color, int alpha)
{
left+=inset; top+=inset; right-=inset; bottom-=inset;
rx=Math.min(rx, (right-left)/2.0); ry=Math.min(ry, (bottom-top)/2.0);
int n=8;
Point2[] p=new Point2[4*(n+1)];
double[] cx={right-rx, left+rx, left+rx, right-rx}, cy={top+ry, top+ry, bottom-ry, bottom-ry};
for(int c=0; c<4; c++)
 for(int i=0; i<=n; i++)
 {
  double a=(c*90.0+i*90.0/n)*Math.PI/180.0;
  p[c*(n+1)+i]=new Point2(cx[c]+rx*Math.cos(a), cy[c]-ry*Math.sin(a));
 }
fillPolygon(p, p.length, (int)color, alpha);
} // fillRoundRect

/** Fills the rectangle (x, y, w, h) less the given side insets; style 1 is a plain fill. */
public void fillStyledRect(int style, double x, double y, double w, double h, double l, double t, double r, double b, double color, int alpha)
{
Point2[] p={new Point2(x+l, y+t), new Point2(x+w-r, y+t), new Point2(x+w-r, y+h-b), new Point2(x+l, y+h-b)};
fillPolygon(p, 4, (int)color, alpha);
} // fillStyledRect

/** Draws a line with a pen of its own: width, cap, join and color; the current pen is kept. */
public void drawLine(double x1, double y1, double x2, double y2, double w, int cap, int join, int color)
{
StrokedColor old=setPen(new StrokedColor(color, w, cap, join));
drawLine(x1, y1, x2, y2);
setPen(old);
} // drawLine

/** A line of width w in color with alpha; dash and gap lengths above 0 break it into dashes, style 1 rounds the caps. */
public void drawLine(double x1, double y1, double x2, double y2, double w, double dash, double gap, int color, int alpha, int style)
{
StrokedColor old=setPen(new StrokedColor(color, w, style==1 ? 1 : 0, 0, alpha));
double len=Math.hypot(x2-x1, y2-y1);
if (dash>0 && gap>0 && len>0)
  {
  double dx=(x2-x1)/len, dy=(y2-y1)/len;
  for (double d=0; d<len; d+=dash+gap)
    {
    double e=Math.min(len, d+dash);
    drawLine(x1+dx*d, y1+dy*d, x1+dx*e, y1+dy*e);
    }
  }
else drawLine(x1, y1, x2, y2);
setPen(old);
} // drawLine

/** Fills the rectangle between two corners with the current brush and outlines it with a pen of width w. */
public void drawRect(double left, double top, double right, double bottom, double w, int color, int alpha)
{
fillRect(left, top, right-left, bottom-top);
if (w<=0) return;
StrokedColor old=setPen(new StrokedColor(color, w, 0, 0, alpha));
strokeRect(left, top, right-left, bottom-top);
setPen(old);
} // drawRect

/** Fills the ellipse in the rectangle between two corners with the current brush and outlines it with a pen of width w. */
public void drawEllipse(double left, double top, double right, double bottom, double w, int color, int alpha)
{
fillEllipse(left, top, right-left, bottom-top);
if (w<=0) return;
StrokedColor old=setPen(new StrokedColor(color, w, 0, 0, alpha));
drawEllipse(left, top, right, bottom);
setPen(old);
} // drawEllipse

/** A rectangle with rounded corners of radii rx, ry: filled with the current brush, outlined with a pen of width w. */
public void drawRoundedRect(double left, double top, double right, double bottom, double rx, double ry, double w, int color, int alpha)
{
rx=Math.min(rx, (right-left)/2.0); ry=Math.min(ry, (bottom-top)/2.0);
int n=8;
Point2[] p=new Point2[4*(n+1)];
double[] cx={right-rx, left+rx, left+rx, right-rx}, cy={top+ry, top+ry, bottom-ry, bottom-ry};
for (int c=0; c<4; c++)
  for (int i=0; i<=n; i++)
    {
    double a=(c*90.0+i*90.0/n)*Math.PI/180.0;
    p[c*(n+1)+i]=new Point2(cx[c]+rx*Math.cos(a), cy[c]-ry*Math.sin(a));
    }
fillPolygon(p, p.length);
if (w<=0) return;
StrokedColor old=setPen(new StrokedColor(color, w, 0, 0, alpha));
drawPolygon(p, p.length);
setPen(old);
} // drawRoundedRect

/** Outlines the rectangle (x, y, w, h) side by side with the given widths (left, top, right, bottom); a side of width 0 is left out. */
public void drawRoundedRectSides(int groups, double x, double y, double w, double h, double lw, double tw, double rw, double bw, int color, int alpha)
{
double[][] s={{x, y, x, y+h, lw}, {x, y, x+w, y, tw}, {x+w, y, x+w, y+h, rw}, {x, y+h, x+w, y+h, bw}};
for (int i=0; i<4; i++)
  if (s[i][4]>0) drawLine(s[i][0], s[i][1], s[i][2], s[i][3], s[i][4], 0, 0, color, alpha, 0);
} // drawRoundedRectSides

/** Strokes the path built since beginPath with a pen of an ARGB color, width, cap and join. */
public void stroke(int argb, double w, int cap, int join)
{
StrokedColor old=setPen(new StrokedColor(argb, w, cap, join, OZ.alpha(argb)));
endPath();
setPen(old);
} // stroke

/** Clips to the box (x, y, w, h) of a framed shape (border type, side colors, lines and corner ranges); the clip before is put in saved.value for restoreClip. */
public boolean clipToShape(StringRef saved, int type, double x, double y, double w, double h, int c1, int c2, int c3, int c4,
                           Spacing left, Spacing top, Spacing right, Spacing bottom, Range lr, Range tr, Range rr, Range br)
{
saved.value=setClip(new Rect(x, y, x+w, y+h));
return true;
} // clipToShape

/** Whether a corner range of a framed shape rounds its corner (a width and a height above 0). */
public static boolean isRound(Range lr, Range tr, Range rr, Range br)
{
for (Range r : new Range[] {lr, tr, rr, br})
  if (r!=null && r.getWidth()>0.0 && r.getHeight()>0.0) return true;
return false;
} // isRound

/**
 * The outline of the box (x, y, w, h) with corners of the ranges' radii (width across, height
 * down), each side's range rounding the corner the side starts at going round from the bottom
 * left: lr bottom left, tr top left, rr top right, br bottom right (as ShapeBase reads RADIUS*);
 * side 0 to 3 (left, top, right, bottom) gives that side with its corner, -1 the closed outline.
 */
public static java.awt.geom.Path2D.Double cornerPath(int side, double x, double y, double w, double h, Range lr, Range tr, Range rr, Range br)
{
Range[] r={lr, tr, rr, br};
double[] px={x, x, x+w, x+w}, py={y+h, y, y, y+h}, ax=new double[4], ay=new double[4], bx=new double[4], by=new double[4];
for (int c=0; c<4; c++)
  {
  double rx=r[c]==null ? 0 : Math.max(0, Math.min(r[c].getWidth(), w/2)), ry=r[c]==null ? 0 : Math.max(0, Math.min(r[c].getHeight(), h/2));
  double hx=px[c]+(c<2 ? rx : -rx), vy=py[c]+(c==1 || c==2 ? ry : -ry);
  // the corner's arc runs from the side before it to the side after it
  if (c%2==0) { ax[c]=hx; ay[c]=py[c]; bx[c]=px[c]; by[c]=vy; }
  else { ax[c]=px[c]; ay[c]=vy; bx[c]=hx; by[c]=py[c]; }
  }
java.awt.geom.Path2D.Double p=new java.awt.geom.Path2D.Double();
double k=0.5523; // a quarter ellipse as one cubic
for (int c=Math.max(0, side); c<(side<0 ? 4 : side+1); c++)
  {
  if (c==Math.max(0, side)) p.moveTo(ax[c], ay[c]);
  p.curveTo(ax[c]+(px[c]-ax[c])*k, ay[c]+(py[c]-ay[c])*k, bx[c]+(px[c]-bx[c])*k, by[c]+(py[c]-by[c])*k, bx[c], by[c]);
  p.lineTo(ax[(c+1)%4], ay[(c+1)%4]);
  }
if (side<0) p.closePath();
return p;
} // cornerPath

/** Clips to the box (x, y, w, h) of a framed group (margins, side colors and corner ranges); the clip before is put in saved.value for restoreClip. */
public boolean clipFrame(StringRef saved, int type, double x, double y, double w, double h, Spacing left, Spacing right, Spacing top, Spacing bottom,
                         NumberSeriesList c1, NumberSeriesList c2, NumberSeriesList c3, NumberSeriesList c4, Range tr, Range rr, Range br, Range lr)
{
saved.value=setClip(new Rect(x, y, x+w, y+h));
return true;
} // clipFrame

/** Clips to the box (x, y, w, h) of a cell (padding, sides and corner ranges); the clip before is put in saved.value for restoreClip. */
public boolean drawCell(StringRef saved, int type, double x, double y, double w, double h, Rect padding, Spacing s1, Spacing s2, Spacing s3,
                        Spacing b1, Spacing b2, Spacing b3, Spacing b4, Range r1, Range r2, Range r3, Range r4)
{
saved.value=setClip(new Rect(x, y, x+w, y+h));
return true;
} // drawCell

/** Starts laying out a new text: the character positions of the last one are dropped. */
public void beginLayout() { clearChars(); }


/** Union of the areas shapes recorded while being measured, or null when none did. */
protected Rect recordedBounds;

public void recordBounds(double left, double top, double right, double bottom)
{
 if (recordedBounds == null) { recordedBounds = new Rect(left, top, right, bottom); return; }
 recordedBounds.left = Math.min(recordedBounds.left, left);
 recordedBounds.top = Math.min(recordedBounds.top, top);
 recordedBounds.right = Math.max(recordedBounds.right, right);
 recordedBounds.bottom = Math.max(recordedBounds.bottom, bottom);
}

public Rect getRecordedBounds() { return recordedBounds; }

} // BaseCanvas
