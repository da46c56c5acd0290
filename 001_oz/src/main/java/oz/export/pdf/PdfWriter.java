package oz.export.pdf;

import java.awt.image.BufferedImage;
import java.util.Hashtable;

import app.core.Disposable;
import app.core.OZByteArray;

/**
	PDF writer interface.
*/
public interface PdfWriter extends Disposable 
{

/**
	Gets the index of a font in the font table.
@param name Font's name.
 */
public int indexOfFont(String name);

/**
	Closes the output.
 */
public void close();

/**
	Sets whether drawings are antialiased.
 */
public void setAntialias(boolean antialias);

/**
	Sets the name of the font to draw with.
 */
public void setFontName(String fontName);

/**
	Sets up font families information.
@param serif Name of Serif font type.
@param sansSerif Name of sans serif font.
@param fixedWidth Name of Monospace font.
@param cursive Name of Cursive font type.
@param fantasy Name of fantasy font type.
 */
public void setFontFamilies(String serif, String sansSerif, String fixedWidth, String cursive, String fantasy);

/**
	Sets the position of the text cursor.
 */
public void setPosition (int pos, int ypos);

/**
	Sets up the text rotation.
@param angle Angle of rotation.
*/
public void setRotation(int angle);

/**
	Sets the italics state for the next text.
*/
public void setItalic(boolean value);

/**
	Sets the text to draw.
 */
public void setText(String text);

/**
	Sets the font file to draw with.
@param fontFile Path to the font file to be used.
 */
public void setFontFile(String fontFile);

/**
	Sets whether text data is passed as strings.
*/	
public void setTextMode(boolean textMode);


/**
	Sets outlined flag.
 */
public void setOutlineFlag(boolean fontOutlineFlag);

/**
	Sets fill flag.
 */
public void setFillFlag(boolean fontFillFlag);

/**
	Sets draw border flag.
 */
public void setBorderFlag(boolean fontBorderFlag);

/**
	Sets line width.
 */
public void setLineWidth (int width);

/**
	Sets the line end cap.
@param value Line end cap type.
 */
public void setLineCap(int value);

/**
	Sets the render mode.
 */
public void setRenderMode (int mode, boolean turnOn);

/**
	Resets all drawing attributes.
 */
public void reset();

/**
	Applies document properties.
 */
public void applyProperties(Hashtable saveProperties);

/**
	Called at the end of the page after all drawing calls.
 */
public void endPage();

/**
	Resets all attributes that may survive between pages.
 */
public void resetState();

/**
	Gets the page count.
*/
public int getPageCount();


/**
	Alpha setting for stroking operators.
@param value Alpha value.
*/
public void setStrokeAlpha(int value);

/**
	Alpha setting for filling operators.
@param value Alpha value.
*/
public void setFillAlpha(int value);

/**
	Commits the current text state.
*/
public void commitText();

/**
 * Writes out any text that is still pending.
 */
public void flushText();

/**
	Highlight setting.
@param value true if highlight, false to end.
*/
public void setHighlight(boolean value);

/**
	Watermark setting.
@param value true if watermark, false to end.
*/
public void setWatermark(boolean value);

/**
	Sets the subject of the document.
@param str Subject of the document.
*/
public void setSubject(String str);

/**
Turn compression on/off.
@param	value Flag set to true for compression.
*/
public void setCompressed(boolean value);

/**
Turn encryption on/off.
@param	value Flag set to true for encryption.
*/
public void setEncrypted(boolean value);

/**
Mirror image.
@param	value Flag set to true to mirror image.
*/
public void setMirrored(boolean value);

/**
Sets the date of the document.
@param stamp Timestamp of the document.
*/
public void setTimestamp(long stamp);

/**
Sets the title of the document.
@param value Title of the document.
*/
public void setTitle(String value);

/**
Sets the author property of the document.
@param author Author of the document.
*/
public void setAuthor(String author);

/**
Sets the keyword property of the document.
@param keywords Keywords for the document.
*/
public void setKeywords(String keywords);

/**
Sets the password that opens the document; a non-empty one encrypts it.
@param password User password of the document.
*/
public void setCreator(String password);

/**
Sets the owner password of the document.
@param password Owner password of the document.
*/
public void setProducer(String password);

/**
Set the scale of the current font.
@param value Scale of the current font.
*/
public void setTextScale(int value);

/**
Set the current font parameters.
@param	fontName Name of current font.
@param	scale Value of font scaling.
@param	isBold Set to true for a bold font.
@param	isItalic Set to true for an italic font.
*/
public void setFont(String fontName, int scale, boolean isBold, boolean isItalic);


/**
	Draws a character.
 */
public void drawCharWithFallback(double x, double y, double angle, char character, int fontNo);

/**
 	Draw a character number using given font.
 	@param x X-position.
 	@param y Y-position.
 	@param angle Angle of rotation.
 	@param fontNo Font number.
 	@param charNumber Char number to be rendered.
 */
public void drawChar(double x, double y, double angle, int fontNo, char charNumber);

/**
	Draws a string.
	@param x X-position.
	@param y Y-position.
	@param angle Angle of rotation.
	@param fontNo Font number.
	@param str Text to draw.
 */
public void drawString(double x, double y, double angle, int fontNo, String str);


/**
	Checks whether the given text can be rendered.
*/
public boolean canRenderText(String value);

/**
	Sets whether the document is locked.
@param locked Set to true if the document cannot be edited.
*/
public void setLocked(boolean locked);


/**
	Begins a text block.
*/
public void beginText();

/**
	Ends a text block.
 */
public void endText();

/**
 * Adds a curve segment to the current path.
 */
public void drawCurve (double x1, double y1, double x2, double y2, double x3, double y3);

public void drawCurveClosed(double x1, double y1, double x2, double y2, double x3, double y3, boolean closed) ;

/**
 * Coordinates are two corners, not a corner and a size; CheckBoxWidget passes (1, y, size + 1, y +
 * size).
 */
public void drawRect (double x1, double y1, double x2, double y2);

public void drawBezier (double x1, double y1, double x2, double y2, double x3, double y3);

public void drawArc (double x1, double y1, double width, double height);

public void lineTo   (double x, double y);

public void curveTo  (double x, double y);

public void strokeCurve (double x1, double y1, double x2, double y2, double x3, double y3);

public void strokeRect (double x1, double y1, double x2, double y2);

public void closePath();

public void fillPath();

public void strokePath();

/**
 * Paints the current path with both fill and stroke.
 */
public void fillAndStroke();

/**
 * Sets the clip from the current path; later drawing in the same stream is confined to it.
 */
public void clipPath();

public void beginObject();

public void endObject();

public void resetGraphics();

public void drawPoint(double x1, double y1);

public void setLineJoin(int joinStyle);

public void setLineEnding(int endingStyle);

public void setMiterLimit(double miter);

public void drawMatrix(double verticalScale, double widthScale, double skewLeft, double skewRight, double xOffset, double yOffset, double hDegrees, double vDegrees, double hv, double vv);

public void drawMatrixFilled(double bArg, double widthS, double sLeft, double sRight, double xOff, double yOff, double hD, double vD, double angle, double scale);

public void setDashOffset(double dashOffset);

public void setOpacity(double value);

public void setFillColor(double r, double g, double b);

public void setStrokeColor(double r, double g, double b);

public void setTextPosition(double r, double g);

/**
 * Draws an image that was placed before, identified by its number.
 */
public void drawImageAt (int VG3imageNumber, double xPos, double yPos, double widthVG3, double heightPos, double xScale, int angle);

/**
 * Returns a number for the placed image that drawImageAt can use later.
 */
public int placeImage (BufferedImage baimage, double xPos, double yPos, double widthPos, double heightPos, double xScale, 
	int ignore1, int ignore2);

public int placeText(String theText, double xPos, double yPos, double widthPos, double heightPos, double xScale, 
	int degreeVG5, int textFillScale);

public int placeImageBytes(OZByteArray baImg, double xPos, double yPos, double widthPos, double heightPos, double xScale, 
	int degreeVG5, int textFillScale);

/**
Add a link to a URI.
*/
public void addLinkUri(int xPos, int yPos, int linkW, int linkH, String uri);

/**
Add destination object anchor for linking to.
*/
public void addDestination(int destinationPage, int newX, int newY, int scale, int left, int top);

/**
Add a page object.
*/
public int addPageObject(int objNumber, String fileName, int rate, int xPos);

/**
Set annotation style.
*/
public void setAnnotationStyle(Object annotation, String linkColor, int borderWidth, boolean dashed, boolean customColor, int style);

/**
Set fill color.
*/
public void setObjectFillColor(Object annotation, double r, double g, double b);

/**
Set stroke color.
*/
public void setObjectStrokeColor(Object annotation, double r, double g, double b);

/**
Set text color.
*/
public void setObjectTextColor(Object annotation, double r, double g, double b);

/**
	Adds a new widget with a caption.
*/
public Object newWidget(double x1, double y1, double wid, double hgt, String caption, boolean root, String captionValue);

/**
Set whether widget is visible.
*/
public void setObjectVisible(Object annotation, boolean ignore);

/**
Set the border width of a widget.
*/
public void setObjectBorderWidth(Object annotation,int inTemplate);

/**
Create a form field.
*/
public Object newFormField(double x1, double y1, double wid, double hgt, String name, String label, boolean password, String fontName, String value);

/**
Create a check box.
*/
public Object newCheckBox(double x1, double y1, double wid, double hgt, String inChecked, String inUnChecked, String caption, boolean checked);

/**
Create a combo box.
*/
public Object newComboBox(double x1, double y1, double wid, double hgt, String name, boolean editable);

/**
Add options to a combo or list box.
*/
public int addOption(Object element, String item, boolean selected);

/**
Create a list box.
*/
public Object newListBox(double x1, double y1, double wid, double hgt, String workItem, String caption);

/**
Give a form field an action.
*/
public void setFormAction(Object action);

/**
Give a form field a value.
*/
public void setFormValue(Object annotation, String value);

/**
Create an image form field.
*/
public Object newImageObject(double x1, double y1, double wid, double hgt, String URL);

/**
	Embeds a file.
*/
public void embedFile(double x1, double y1, double wid, double hgt, byte[] file, String type, String name, 
				String codecClassName, long fileSize, String MIME);


/**
 * Sets the charset name used to encode text.
 */
public void setCharsetName(String name);

/**
Adds an annotation by object number.
*/
public void addAnnotation(int justList);

/**
Add embedded file stream.
*/
public int addEmbeddedFile(byte[] imageBA,String embedFilter);

/**
Fits a destination to the given bounds.
*/
public void fitElement(int objectID, int multiBoxDepth, double wid, double h, double left, double top, double scale);

/**
Set the encryption type.
@param type Type of encryption.
*/
public void setEncryption(String type);

/**
Set whether the document is hidden.
@param value Set to true if the document is hidden.
*/
public void setHidden(boolean value);

// ---- file, pages and document settings ----

/** Opens the output file; -1 when it cannot be opened. */
public int open(String path);

/** Finishes the pages drawn so far; more may follow until close writes the document's end. */
public void finish();

/** Finishes the current page. */
public void flushPage();

public void saveState();

public void restoreState();

public void setCompression(int level);

public void setSecureMode(String method);

public void setSecureMode(boolean showMark);

public void setOpenPassword(String password);

public void setPrintingAllowed(boolean value);

public void setCopyingAllowed(boolean value);

public void setFormFilling(boolean value);

public void setScreenReaderAccess(boolean value);

public void setToolbarVisible(boolean value);

public void setHideMenu(boolean value);

public void setHideWindowUI(boolean value);

public void setCenterWindow(boolean value);

public void setPreviewEnabled(boolean value);

public void setHyperlinksEnabled(boolean value);

public void setInfoEnabled(boolean value);

public void setPageLayout(int layout);

public void setInitialPanel(int panel);

public void setDuplex(int unused, int mode);

public void setPrintCopies(int copies, boolean noScaling);

public void setFitMode(int mode);

public void setOpenAction(String action);

public void setOpenPage(int index);

public void setLanguage(String value);

public void setPrinterName(String value);

public void setRemoteUrl(String value);

public void setProfile(String value);

public void setBufferSize(long value);

public void setDocumentInfo(String subject, String creator, String author, String title, String keywords);

/** Adds a bookmark that opens a page; returns its id (0 or below as parent is the top level). */
public int addBookmark(int parent, String title, int pageIndex, int top);

// ---- form fields of the current page ----

public Object addTextInput(double left, double top, double right, double bottom, String name);

public Object addTextField(double left, double top, double right, double bottom, String name, String text);

public Object addTextBox(double left, double top, double right, double bottom, String name, boolean editable, String text);

public Object addCheckBox(double left, double top, double right, double bottom, String name, String caption, boolean checked, String onValue, String offValue);

public Object addRadioButton(double left, double top, double right, double bottom, String name, String caption, String value, boolean selected);

public Object addComboBox(double left, double top, double right, double bottom, String name, boolean editable);

public int addChoiceItem(Object field, String item, boolean selected);

public void setFieldValue(Object field, String value);

public void setReadOnly(Object field);

public void setMultiline(Object field, boolean value);

public void setMaxLength(Object field, int length);

public void setFieldFont(Object field, String name, double size, int hAlign, int vAlign, int charset);

public void setTextColor(Object field, double r, double g, double b);

public void setBackgroundColor(Object field, double r, double g, double b);

public void setBorderColor(Object field, double r, double g, double b);

public void attachFile(double left, double top, double right, double bottom, byte[] data, String contentType, String name, String description, long modified, String title);

// ---- images ----

/** Writes image data as an image object; returns its id for placeData, or -1. */
public int registerData(byte[] data, String contentType);

public void placeData(int id, double quality, double x, double y, double w, double h, double angle);

public void drawImage(BufferedImage image, double x, double y, double w, double h, double angle, double zoom, int flags);
}
