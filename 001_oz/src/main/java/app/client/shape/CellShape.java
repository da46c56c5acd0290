/*
 * Implements a report cell whose stored kind decides how its caption is drawn, measured, split
 * across pages and serialized: as label text, laid-out text, an image, a linear barcode, a user
 * component, or a PDF417, QR or Data Matrix image. Settings live in a property bag that every
 * setter replaces with the bag its with/set call returns, and that bag's parent chain reaches a
 * session-wide default bag and, for editor-created cells, a shared editor bag. updateCaption fills
 * the caption from static text, parameters, a bound data row, a formula or an aggregate, then runs
 * the cell script and formats the result. Each kind keeps one helper object in renderCache
 * (encoder, text layout, line list, user component or image), created on first use and dropped or
 * reset by markDirty, setKind, setTextFormula and setCaptionText.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import java.io.IOException;

import app.core.IntObjectMap;
import app.core.OZ;
import app.core.PropertyBag;
import app.core.SessionState;
import app.core.StringRef;
import oz.client.NumberSeriesList;
import oz.client.Range;
import oz.client.Spacing;
import oz.client.TextPadding;
import oz.client.canvas.BaseCanvas;
import oz.client.data.SortableDataSet;
import app.core.BarcodeException;
import app.core.Brush;
import app.core.ObjectList;
import app.core.StrokedColor;
import oz.barcode.BarcodeEncoder;
import oz.barcode.BarcodeFactory;
import oz.client.Dimensions;
import oz.client.FontSpec;
import oz.client.ImageTask;
import oz.client.Rect;
import oz.client.canvas.ExportCanvas;
import oz.client.canvas.PageRenderer;
import oz.client.canvas.PagedCanvas;
import game.client.util.AxisLabelPainter;
import game.client.util.PlainTextPainter;
import game.client.util.ShapeTextLayout;
import oz.export.pdf.ImageArea;
import oz.viewer.util.DataUri;
import oz.viewer.util.DataUriPrefix;
import common.io.StreamException;
import app.core.IntRef;
import oz.client.Point2;
import oz.client.data.DataSetCursorGuard;
import oz.client.data.FieldValueUtil;
import oz.client.data.MissingDataException;
import oz.client.data.RecordSource;
import oz.client.data.SourceException;
import oz.script.builtin.ExpressionEvaluator;
import oz.util.DateValue;
import common.io.CJDataOutputStream;
import app.core.MutableBoolean;
import oz.client.data.SystemDataSetCursor;
import game.client.util.ValueFormatter;
import oz.script.builtin.IntValue;
import oz.util.StringSplitter;
import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.pdf417.encoder.PDF417;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import oz.client.ImageService;
import oz.client.ScaledImage;
import game.client.util.CellValue;
import oz.layout.box.SpacedBox;
import app.core.NumberFormatFailure;
import game.client.util.TextLayout;
import oz.viewer.form.ViewerUtil;
import app.core.DoubleBox;
import oz.cframework.cp.io.Environment;
import game.client.util.AttributeTable;
import game.client.util.StoredAttribute;
import game.client.util.UserProfile;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;
import oz.util.form.FormNode;
import oz.viewer.document.DocumentView;
import oz.viewer.logging.ErrorLogger;

public class CellShape extends ShapeBase	
{
//-------------------------------------------------------------------------
//	Defaults
//-------------------------------------------------------------------------

    // Builds the shared default property bag once and makes it the parent of this shape's properties.
    private void initDefaults()
    {
        // Locks on the session state so that two cells created at the same moment cannot both find
        // the default bag missing and both build it. Only the first cell in a session runs the
        // setters below; every later cell only links to the finished bag at the end.
        synchronized(SessionState.current())
        {
            if(SessionState.current().currentDoc == null)
            {
                SessionState.current().currentDoc = PropertyBag.create();
                // The cell's own bag is set aside and this.props points at the new shared bag
                // while the setters below run, so they work on the shared bag rather than on the
                // cell. The finally block puts the cell's bag back even when a setter throws.
                PropertyBag saveBag = this.props;
                try {
                    this.props = SessionState.current().currentDoc;
                    this.setEditLink("");
                    this.setShrinkToFit(true);
                    this.setDiagonalEnabled(false);
                    this.setFieldIndex(-1);
                    this.setMode(1);
                    this.setKind(1);
                    this.setAllowedKinds("");
                    this.setFieldLabel("");
                    this.setDataField("");
                    this.setFieldName("");
                    this.setFormat("");
                    this.setExpression("/");
                    this.setLabel("");
                    this.setHint("");
                    this.setTocLevel(-1);
                    this.setSelectable(false);
                    this.setDiagonalColor(OZ.rgb(0, 0, 0));
                    this.setHighlightColor(OZ.rgb(0, 0, 0));
                    this.setOutlineColor(OZ.rgb(0, 0, 0));
                    this.setShadeColor(OZ.rgb(0, 0, 0));
                    this.setFillColor(OZ.rgb(255, 255, 255));
                    this.setAlternateFontColor(OZ.rgb(0, 0, 0));
                    this.setAlternateLineWidth(-268435456);
                    this.props = props.putValue(1179656, OZ.rgb(0, 0, 0));
                    this.setLeftSpacing(new Spacing(0.125));
                    this.setTopSpacing(new Spacing(0.125));
                    this.setRightSpacing(new Spacing(0.125));
                    this.setBottomSpacing(new Spacing(0.125));
                    this.setLeftSeries(new NumberSeriesList(""));
                    this.setTopSeries(new NumberSeriesList(""));
                    this.setRightSeries(new NumberSeriesList(""));
                    this.setBottomSeries(new NumberSeriesList(""));
                    this.setLeftMargin(Double.NaN);
                    this.setTopMargin(Double.NaN);
                    this.setRightMargin(Double.NaN);
                    this.setBottomMargin(Double.NaN);
                    this.setLeftRange(Range.getZero());
                    this.setTopRange(Range.getZero());
                    this.setRightRange(Range.getZero());
                    this.setBottomRange(Range.getZero());
                    this.setAutoHeight(false);
                    this.setGrowMode(6);
                    // The grow limit also serves as the second gradient colour that drawFill reads
                    // through getGrowLimit, which is why its default is a colour value (white).
                    this.setGrowLimit(OZ.rgb(255, 255, 255));
                    this.setPrintable(false);
                    this.setClipping(true);
                    // drawFill reads the left offset as the fill alpha: 255 fills opaquely,
                    // anything from 1 to 254 takes the blended or alpha path, and 0 or less skips
                    // the fill entirely.
                    this.setLeftOffset(255);
                    // The overlay level is passed with the font colour to colorWithAlpha whenever
                    // a barcode, simple-text or component cell draws, and to the text layout for
                    // kind 8.
                    this.setOverlayLevel(255);
                    this.setVerticalAlign(1);
                    this.setFlagBorders(0);
                    this.setHorizontalAlignment(0);
                    this.setVerticalAlignment(0);
                    this.setFitMode(1);
                    this.setCharacterSpacing(0.0);
                    this.setAutoWrap(false);
                    this.setIndent(0.0);
                    this.setLayoutMode(0);
                    this.setStretchVertical(true); // lines left to right, as the default style's VSTRETCH
                    this.setSkipEmpty(true);
                    this.setLineSpacing(0.0);
                    this.setOrientation(1);
                    this.setStretchHorizontal(true); // and top to bottom (HSTRETCH)
                    this.setPaddingTop(0.0);
                    this.setPaddingLeft(0.0);
                    this.setPaddingBottom(0.0);
                    this.setPaddingRight(0.0);
                    this.setTextDecoration(0);
                    this.setExportFlags(4096);
                    this.setScriptCode("");
                    this.props = this.props.set(65539, 0); // component flags (addFlags), as the ShapeComponent defaults: setFlags here is BARCODE_ERROROPTION
                    this.setStyleClass("");
                    this.setTooltip("");
                    this.setAltText("");
                    this.setFormulaText("");
                    this.setBraille("");
                    this.setScriptCompName("");
                    this.setMultiScreenInputType(0);
                    this.setVisibles(0);
                    this.props = this.props.withBoolean(2229587, false); // HIDDEN, as the ShapeComponent defaults
                    this.setSingleLine(true);
                    this.setVerticalText(true);
                    this.setVerticalAnchor(1);
                    this.setFixedSizeMode(0);
                    this.setFontName("Dialog");
                    this.setFontSize(10);
                    this.setFontStyle(100);
                    this.setTextDecoration(0);
                    this.setSymbolText("");
                    this.setMarginTop2(2);
                    this.setMarginLeft2(10.0);
                    this.setSymbolScale(1.0);
                    this.setFillMode2(100);
                    this.setLineMode(1);
                    this.setSpacing(4.0);
                    this.setHAlign(2);
                    this.setFontScale(4.0);
                    this.setBorderWidth2(2);
                    this.setVAlign(1);
                    this.setRotationMode(0);
                    // Flag bits 1, 2 and 4 all set: drawTextBlock outlines an empty barcode box
                    // (bit 1), draws a double-headed arrow when the barcode does not fit (bit 2)
                    // and clips to the area when there is no caption (bit 4).
                    this.setFlags(7);
                    this.setBarcodeBarRatio("");
                    this.setBarcodeFitToSize(false);
                    this.setPdf417ColumnNumber(0);
                    this.setPdf417RowNumber(8);
                    this.setPdf417Ecc(0);
                    this.setPdf417XScale(1);
                    this.setPdf417YScale(1);
                    this.setQrEncoding(0);
                    this.setQrEcc(0);
                    this.setQrBarcodeMargin(0.0);
                    this.setDataMatrixEncoding(0);
                    this.setDataMatrixBarcodeMargin(0.0);
                    this.setDataMatrixGs1Compatible(false);
                    this.setFormatText("");
                    this.setFormatSize(10.0);
                    this.setFormatAlign(100);
                    this.setFormatOffset(4.0);
                    this.setFormatMode(1);
                    this.setFormatFlagD(5);
                    this.setFormatFlagC(0);
                    this.setFormatFlagE(2);
                    this.setFormatLevel(0);
                    this.setFormatFlagA(1);
                    this.setFormatFlag(false);
                    this.setFormatScale(3.0);
                    this.setFormatFlagB(0);
                    this.setImageStyle(0);
                    this.setImageDpi(72);
                    this.setWrapEnabled(true);
                    this.setAnchorMode(0);
                    this.setDiagonalType(1);
                    this.setDataType("STRING");
                    this.setAllowOverflow(false);
                    this.setDecimals(0);
                    this.setTooltip("");
                    this.setHelpText("");
                    this.setCaptionVisible(true);
                    this.setSortIndex(1);
                    // -1 is also the value setCaptionText restores on every caption change; image
                    // slicing in layout sets it to the offset where each slice starts.
                    this.setScale(-1.0);
                    this.setWrapped(false);
                    this.setSourceRef("");
                    this.setDataIndex(0);
                    this.setFormatPattern("");
                    this.setMaxLength(4096);
                    this.setTitleText("");
                    this.setTabIndex(0);
                    this.setEventScript("");
                    this.setClickScript("");
                    this.setChangeScript("");
                    this.setFocusScript("");
                    this.setBlurScript("");
                    this.setLoadScript("");
                    this.setMarginMode(0);
                    this.setPaddingMode(0);
                    this.setTextFillColor(OZ.rgb(255, 255, 255));
                    this.setShadowOffset(0);
                    this.props = props.setString(2163969, "");
                    this.props = props.setString(2229764, "");
                    this.props = props.setString(2229769, "");
                    this.props = props.setString(2229770, "");
                } finally {
                    this.props = saveBag;
                }
            }
        }
        // Runs for every cell, not only the one that built the defaults: the cell's own bag gets
        // the shared session bag as its parent.
        props.setParent( SessionState.current().currentDoc);
    }

//-------------------------------------------------------------------------
//	Constructor
//-------------------------------------------------------------------------

    public CellShape(ShapeContext document)
    {
        // Public entry for a plain new cell; editor defaults are applied whenever the document has
        // editor options.
        this(document, true);
    }

    public CellShape(ShapeContext document, boolean useEditor)
    {
        // The base is always built with true whatever useEditor says. Fields are reset before
        // initDefaults so the defaults and editor options below act on a blank cell; type code 44
        // is also what createChild and layout stamp on the pieces they create.
        super(document, true);
        hidden = false;
        borderStyle = null;
        container = null;
        dataSourceIndex = 0;
        setTypeCode(44);
        userComponent = null;
        captionText = "";
        initDefaults();

        Editor options = document.getOptions();
        // Editor defaults apply only when the caller asks for them and the document has editor
        // options; otherwise the cell keeps just the session defaults.
        boolean useParent = ( useEditor && options != null);
        if( useParent )
        {
            // The editor's defaults are built once and shared as parent of every new cell.
            if ( options.defaults == null)
            {
                // The editor bag is built once per options object. Its parent is the session bag
                // that initDefaults just linked to this cell, so the lookup chain becomes cell,
                // editor defaults, session defaults.
                options.defaults = PropertyBag.create();
                options.defaults.setParent( props.getParent());
                PropertyBag saveBag = this.props;
                // Same technique as initDefaults: this.props temporarily points at the editor bag
                // so the setters below write the editor's colours, spacing, alignment, padding,
                // ranges, series and bounds into it, and the cell's bag is put back at the end.
                this.props = options.defaults;
                setAlternateFontColor(options.getTextColor());
                setAlternateLineWidth( -268435456);
                setDiagonalColor(options.getLeftBorderColor());
                setHighlightColor(options.getRightBorderColor());
                setOutlineColor(options.getTopBorderColor());
                setShadeColor(options.getBottomBorderColor());
                setFillColor(options.getFillColor());
                setLeftSpacing(options.getLeftSpacing());
                setTopSpacing(options.getTopSpacing());
                setRightSpacing(options.getRightSpacing());
                setBottomSpacing(options.getBottomSpacing());
                setSelectable(options.getWrapText());
                setPrintable(options.getWordWrap());
                setClipping(options.getFillEnabled());
                setLeftOffset(options.getAlpha());
                setVerticalAlign(options.getHorizontalAlign());
                setHorizontalAlignment(options.getTextAlign());
                setVerticalAlignment(options.getLinkIndex());
                setLineSpacing(options.getFontSizeValue());
                setCharacterSpacing(options.getLineSpacing());
                setFitMode(options.getTextStyle());
                setStretchVertical(options.getBold());
                setOrientation(parseLineStyle(options.getDashStyle()));
                setStretchHorizontal(options.getItalic());
                TextPadding padding = options.getPadding();
                setPaddingLeft(padding.left);
                setPaddingTop(padding.top);
                setPaddingRight(padding.right);
                setPaddingBottom(padding.bottom);
                setSingleLine(options.getUnderlined());
                setVerticalText(options.getDashed());
                setVerticalAnchor(options.getShading());
                setFixedSizeMode(options.getTextSpacing());
                setStyleClass(options.getDefaultStyle());
                setAutoHeight(options.getPrinted());
                setGrowMode(options.getBorderWidthMode());
                setGrowLimit(options.getBorderColor());
                setLeftRange(options.getLeftRange());
                setTopRange(options.getTopRange());
                setRightRange(options.getRightRange());
                setBottomRange(options.getBottomRange());
                setTopSeries(options.getTopSeries());
                setBottomSeries(options.getBottomSeries());
                setLeftSeries(options.getLeftSeries());
                setRightSeries(options.getRightSeries());
                setTopMargin(options.getTopBound());
                setBottomMargin(options.getBottomBound());
                setLeftMargin(options.getLeftBound());
                setRightMargin(options.getRightBound());
                setLayoutMode((int) options.getShadow());
                this.props = saveBag;
            }
            // Every editor-created cell links to the shared editor bag; the font name and draw
            // flag are then set on the cell's own bag, after the link, so they belong to this cell
            // alone.
            this.props.setParent( options.defaults);
            setFontName(options.getFontName());
            setTransparent(options.getDrawFlag());
        }
        setCount(0);
    }

//-------------------------------------------------------------------------
//	Copy constructor
//-------------------------------------------------------------------------

    public CellShape(CellShape that, ShapeContext context)
    {
        // The copy keeps the source's binding (container and row index), so it reads the same data
        // row until bindDataSource runs again on it.
        super(that, context);
        this.hidden = that.hidden;
        this.container = that.container;
        this.dataSourceIndex = that.dataSourceIndex;
        // A kind-5 cell gets a fresh user component created from the source component's instance,
        // so the two cells do not hold the same component object; any other kind, or a source
        // without a component, starts with none.
        if( this.getKind() == 5 && that.userComponent != null ) {
            UserComponent userComponent = new UserComponent();
            userComponent.create(this.document.getBaseDir(),
                    this.document.getWorkDir(),
                    getName(),
                    this.document.getClientContext(),
                    SessionState.current().baseUrl,
                    ((UserComponent) that.userComponent).instance );
            this.userComponent = userComponent;
        } else  {
            this.userComponent = null;
        }
        this.captionText = that.captionText;
        if( that.borderStyle != null ) {
            this.borderStyle = new ShapeBounds();
            this.borderStyle.left = that.borderStyle.left;
            this.borderStyle.top = that.borderStyle.top;
            this.borderStyle.right = that.borderStyle.right;
            this.borderStyle.bottom = that.borderStyle.bottom;
            // The high byte is kept, the low 24 bits take the owner id.
            if( that.document != null ) {
                // For example, a source angle of 0x05000123 in a document whose id is 0x00ABCDEF
                // gives 0x05ABCDEF for the copy.
                this.borderStyle.angle = that.borderStyle.angle & -16777216 | 16777215 & that.document.document.docId;
                // The style name registered under the source's key is registered again under the
                // copy's key, so the copy's border style resolves to the same name.
                String styleName = (String) that.document.document.names.get( that.borderStyle.angle);
                if( styleName != null) {
                    that.document.document.names.put( this.borderStyle.angle, styleName);
                }
            }  else {
                // Without a document the low 24 bits are taken from the session's global id
                // instead of a document id.
                this.borderStyle.angle = that.borderStyle.angle & -16777216 | 16777215 & SessionState.current().globalId;
            }
        } else {
            this.borderStyle = null;
        }
    }

//-------------------------------------------------------------------------
//	Input constructor
//-------------------------------------------------------------------------

    public CellShape(ShapeContext context, CJDataInputStream input, int version)
        throws IOException
    {
        // Reads the full stream layout; a null map means every setting is stored in the stream
        // itself.
        this(context, input, version, null);
    }

    public CellShape(ShapeContext document, CJDataInputStream input, int version, IntObjectMap intObjectMap)
        throws IOException
    {
        // The map decides between two layouts. Without it every setting is read here under version
        // checks; with it the properties are already in the bag and only the keys it lacks get
        // defaults, followed by the caption, border style and user component.
        super(document,input, version, intObjectMap, true);
        this.borderStyle = null;
        this.container = null;
        this.dataSourceIndex = 0;
        this.hidden = false;
        userComponent = null;
        if( intObjectMap == null ) {
            // Defaults first, so any setting that an older version does not store keeps the same
            // value a new cell would have.
            initDefaults();
            // From version 3025 each side stores a full spacing object, a number series and a
            // margin; older streams store a single float per side, which becomes the spacing, and
            // the series and margins keep their defaults.
            if( version >= 3025 ) {
                setLeftSpacing(new Spacing(input, version));
                setTopSpacing( new Spacing(input, version));
                setRightSpacing( new Spacing(input, version));
                setBottomSpacing( new Spacing(input, version));
                setLeftSeries( new NumberSeriesList(input, version));
                setTopSeries( new NumberSeriesList(input, version));
                setRightSeries( new NumberSeriesList(input, version));
                setBottomSeries( new NumberSeriesList(input, version));
                setLeftMargin(OZ.readFloatOrNan(input));
                setTopMargin(OZ.readFloatOrNan(input));
                setRightMargin(OZ.readFloatOrNan(input));
                setBottomMargin(OZ.readFloatOrNan(input));
            } else {
                setLeftSpacing(new Spacing(OZ.readFloatOrNan(input)));
                setTopSpacing(new Spacing(OZ.readFloatOrNan(input)));
                setRightSpacing(new Spacing(OZ.readFloatOrNan(input)));
                setBottomSpacing(new Spacing(OZ.readFloatOrNan(input)));
            }
            setClipping(input.readBoolean());
            setPrintable(input.readBoolean());
            setSelectable(input.readBoolean());
            setDiagonalType(input.readInt());
            // From version 5027 four separate border colours follow; an older stream stores one
            // colour, which is applied to all four sides.
            if( version >= 5027 ) {
                setDiagonalColor( OZ.normalizeRgb(input.readInt()));
                setHighlightColor( OZ.normalizeRgb(input.readInt()));
                setOutlineColor( OZ.normalizeRgb(input.readInt()));
                setShadeColor( OZ.normalizeRgb(input.readInt()));
            } else {
                int color = OZ.normalizeRgb(input.readInt());
                setDiagonalColor(color);
                setHighlightColor(color);
                setOutlineColor(color);
                setShadeColor(color);
            }
            setFillColor(OZ.normalizeRgb(input.readInt()));
            setAlternateFontColor(OZ.normalizeRgb(input.readInt()));
            captionText = input.readUTF2();
            setDataType(input.readUTF2());
            setFontName(input.readUTF2());
            setTextDecoration(input.readInt());
            setFontSize(input.readInt());
            // Two stored flags with no setting left behind them; they are read only so the
            // following fields stay aligned with the stream.
            input.readBoolean();
            input.readBoolean();
            setMode(input.readInt());
            setKind(input.readInt());
            setAllowedKinds(input.readUTF2());
            // Field name and expression exist only from version 3002 on; older cells keep the
            // defaults.
            if( version >= 3002 ) {
                setFieldName(input.readUTF2());
                setExpression(input.readUTF2());
            }
            // A flag says whether a kind-specific block follows. The block's layout is chosen by
            // the kind read just above; kinds 6 and 11 and unknown kinds read nothing, so their
            // writer must not emit data after a true flag.
            if( input.readBoolean() ) {
                switch( getKind() ) {
                case 1:
                case 8:
                    setHorizontalAlignment(input.readInt());
                    setVerticalAlignment(input.readInt());
                    setFitMode(input.readInt());
                    setSingleLine(input.readBoolean());
                    setVerticalText(input.readBoolean());
                    setOrientation(input.readInt());
                    setLineSpacing(OZ.readFloatOrNan(input));
                    setCharacterSpacing(OZ.readFloatOrNan(input));
                    setPaddingLeft(OZ.readFloatOrNan(input));
                    setPaddingRight(OZ.readFloatOrNan(input));
                    setPaddingTop(OZ.readFloatOrNan(input));
                    setPaddingBottom(OZ.readFloatOrNan(input));
                    setStretchVertical(input.readBoolean());
                    setStretchHorizontal(input.readBoolean());
                    // Read and dropped to keep the position, like the two flags further up; the
                    // same applies to the flag after the vertical anchor.
                    input.readBoolean();
                    if( version >= 3006 ) {
                        setVerticalAnchor(input.readInt());
                        input.readBoolean();
                    }
                    if( version >= 3013 ) {
                        setFixedSizeMode(input.readInt());
                    }
                    if( version >= 5063 ) {
                        setIndent(OZ.readFloatOrNan(input));
                        setAutoWrap(input.readBoolean());
                    }
                    if( version >= 6075 )
                        setLayoutMode(input.readInt());
                    if( version >= 9011 )
                        setSkipEmpty(input.readBoolean());
                    break;

                case 2:
                    setImageStyle(input.readInt());
                    setWrapEnabled(input.readBoolean());
                    setImageDpi(input.readInt());
                    if( version >= 5061 )
                        setScale(OZ.readFloatOrNan(input));
                    break;

                case 3:
                    setSymbolText(input.readUTF2());
                    setMarginLeft2(OZ.readFloatOrNan(input));
                    setSpacing(OZ.readFloatOrNan(input));
                    setFontScale(OZ.readFloatOrNan(input));
                    setMarginTop2(input.readInt());
                    // Streams before version 6093 stored the symbol scale as an int; newer ones
                    // store it as a float that may be NaN.
                    if( version >= 6093 )
                        setSymbolScale(OZ.readFloatOrNan(input));
                    else
                        setSymbolScale(input.readInt());
                    setFillMode2(input.readInt());
                    setLineMode(input.readInt());
                    setHAlign(input.readInt());
                    setBorderWidth2(input.readInt());
                    setVAlign(input.readInt());
                    if( version >= 3004 )
                        setRotationMode(input.readInt());
                    if( version >= 5057 )
                        setFlags(input.readInt());
                    if( version >= 9007 ) {
                        setBarcodeBarRatio(input.readUTF2());
                        setBarcodeFitToSize(input.readBoolean());
                    }
                    break;

                case 4:
                    setFormatText(input.readUTF2());
                    setFormatSize(OZ.readFloatOrNan(input));
                    setFormatOffset(OZ.readFloatOrNan(input));
                    setFormatScale(input.readDouble());
                    setFormatFlag(input.readBoolean());
                    setFormatAlign(input.readInt());
                    setFormatMode(input.readInt());
                    setFormatFlagA(input.readInt());
                    setFormatFlagB(input.readInt());
                    setFormatFlagC(input.readInt());
                    setFormatFlagD(input.readInt());
                    setFormatFlagE(input.readInt());
                    setFormatLevel(input.readInt());
                    break;

                case 5:
                    setTextFormula(input.readUTF2());
                    clearUserComponent();
                    // The component is created with the cell's name and then reads its own state
                    // straight from the stream, right after the formula in this block.
                    UserComponent userComponent = new UserComponent();
                    userComponent.create(this.document.getBaseDir(),
                            this.document.getWorkDir(),
                            getName(),
                            this.document.getClientContext(),
                            SessionState.current().baseUrl );
                    this.userComponent = userComponent;
                    userComponent.readState(input, version);
                    break;

                case 7:
                    if( version >= 3030 )
                        setImageStyle(input.readInt());
                    setPdf417ColumnNumber(input.readInt());
                    setPdf417RowNumber(input.readInt());
                    setPdf417Ecc(input.readInt());
                    setPdf417XScale(input.readInt());
                    setPdf417YScale(input.readInt());
                    break;

                case 9:
                    if( version >= 5075 ) {
                        setQrEncoding(input.readInt());
                        setQrEcc(input.readInt());
                        if( version >= 7013 )
                            setQrBarcodeMargin(input.readFloat());
                    }
                    break;

                case 10:
                    if( version >= 6047 ) {
                        setDataMatrixEncoding(input.readInt());
                        if( version >= 7013 ) {
                            setDataMatrixBarcodeMargin(input.readFloat());
                            if( version >= 7037 )
                                setDataMatrixGs1Compatible(input.readBoolean());
                        }
                    }
                    break;

                default:
                    break;
                }
            }
            if( version >= 3006 ) {
                // From version 3006 a flag says whether a border style follows; earlier streams
                // never carry one.
                if( input.readBoolean() )
                    borderStyle = new ShapeBounds(input, version);
                else
                    borderStyle = null;
            } else {
                borderStyle = null;
            }
            if( version >= 3020 )
                setLeftOffset(input.readInt());
            if( version >= 3021 )
                setVerticalAlign(input.readInt());
            if( version >= 3024 )
                setDiagonalEnabled( input.readBoolean());
            if( version >= 3026 ) {
                setAutoHeight( input.readBoolean());
                setGrowMode( input.readInt());
                setGrowLimit( OZ.normalizeRgb(input.readInt()));
            }
            if( version >= 5025 ) {
                setDataField(input.readUTF2());
                setFieldLabel(input.readUTF2());
                this.props = this.props.setString( 2229764, input.readUTF2());
            }
            if( version >= 5031 )
                setFlagBorders(input.readInt());
            if( version >= 5049 ) {
                this.props = this.props.setString( 2229769, input.readUTF2());
                this.props = this.props.setString( 2229770, input.readUTF2());
            }
            if( version >= 6051 )
                setFontStyle(input.readInt());
            // The display format is stored only by versions from 6061 up to but not including
            // 7031; later versions carry formatting elsewhere.
            if( version < 7031 && version >= 6061 )
                setDisplayFormat(input.readUTF2());
            if( version >= 6067 )
                setAlternateLineWidth( OZ.identity(input.readInt()));
            // Ranges exist from 6087; older streams get zero ranges, which also keeps drawFill and
            // createPainter from clipping to the shape outline.
            if( version >= 6087 ) {
                setLeftRange( new Range(input, version));
                setTopRange( new Range(input, version));
                setRightRange( new Range(input, version));
                setBottomRange( new Range(input, version));
            } else {
                setLeftRange( Range.getZero());
                setTopRange( Range.getZero());
                setRightRange( Range.getZero());
                setBottomRange( Range.getZero());
            }
            if( version >= 6091 ) {
                setWrapped( input.readBoolean());
            } else {
                setWrapped( false);
            }
            // From 7025 the source reference and data index are stored; older cells start with an
            // empty reference and index 0.
            if( version >= 7025 ) {
                this.props = this.props.setString( 2229776, input.readUTF2());
                setDataIndex(input.readInt());
            } else {
                this.props = this.props.setString( 2229776, "");
                setDataIndex(0);
            }
            if( version >= 7045 ) {
                this.props = this.props.setString( 2229907, input.readUTF2());
            } else {
                this.props = this.props.setString( 2229907, "");
            }
            if( version >= 8015 ) {
                setShrinkToFit( input.readBoolean());
            } else {
                setShrinkToFit( true);
            }
            if( version >= 8023 ) {
                setEditLink( input.readUTF2());
            } else {
                setEditLink( "");
            }
            if( version >= 8031 ) {
                setOverlayLevel( input.readInt());
            } else {
                setOverlayLevel( 255);
            }
            if( version >= 8057 ) {
                setTextFillColor( OZ.normalizeRgb(input.readInt()));
                setShadowOffset( input.readInt());
            } else {
                setTextFillColor( OZ.rgb( 255, 255, 255));
                setShadowOffset( 0);
            }
            if( version >= 9025 ) {
                setAnchorMode( input.readInt());
            }
        } else {
            // Properties came from the map; fill in the ones it does not define.
            if( ! this.props.isDefined( 2229776))
                this.props = this.props.setString( 2229776, "");
            // Each check below only fires when the map did not define the key, giving the cell a
            // value so later getters never read an undefined key.
            if( ! this.props.isDefined( 2229856))
                setDataIndex(0);
            if( ! this.props.isDefined( 2229907))
                setFormatPattern("");
            if( ! this.props.isDefined( 1179659))
                setDataType("");
            if( ! this.props.isDefined( 2162690))
                setMode(1);
            if( ! this.props.isDefined( 2162696))
                this.props = this.props.setString( 2162696, "");
            if( ! this.props.isDefined( 2162698))
                this.props = this.props.setString( 2162698, "");
            if( ! this.props.isDefined( 2162699))
                setTocLevel(-1);
            if( ! this.props.isDefined( 1245458))
                setAutoWrap(false);
            if( ! this.props.isDefined( 1245457))
                setIndent(0.0);
            if( ! this.props.isDefined( 1245459))
                setLayoutMode(0);
            if( ! this.props.isDefined( 2163716))
                setScale(-1.0);
            if( ! this.props.isDefined( 2229764))
                this.props = this.props.setString( 2229764, "");
            if( ! this.props.isDefined( 2229769))
                this.props = this.props.setString( 2229769, "");
            if( ! this.props.isDefined( 2229770))
                this.props = this.props.setString( 2229770, "");
            if( ! this.props.isDefined( 2162709))
                setFlagBorders(0);
            if( ! this.props.isDefined( 2162695))
                setDataField("");
            if( ! this.props.isDefined( 2162694))
                setFieldLabel("");
            if( ! this.props.isDefined( 2162701))
                setFieldIndex(-1);
            if( ! this.props.isDefined( 2162697))
                setFormat("");
            if( ! this.props.isDefined( 2162702))
                setDecimals(0);
            if( ! this.props.isDefined( 2162705))
                setTooltip("");
            if( ! this.props.isDefined( 2162706))
                setHelpText("");
            if( ! this.props.isDefined( 2162707))
                setCaptionVisible(true);
            if( ! this.props.isDefined( 2162708))
                setSortIndex(1);
            if( ! this.props.isDefined( 2229761))
                setAllowOverflow(false);
            if( ! this.props.isDefined( 2162957))
                setFlags(7);
            if( ! this.props.isDefined( 2230148))
                setBarcodeBarRatio("");
            if( ! this.props.isDefined( 2230149))
                setBarcodeFitToSize( false);
            if( ! this.props.isDefined( 2163208))
                setQrEncoding( 0);
            if( ! this.props.isDefined( 2163209))
                setQrEcc( 0);
            if( ! this.props.isDefined( 2163217))
                setQrBarcodeMargin( 0.0);
            if( ! this.props.isDefined( 2163216))
                setDataMatrixEncoding( 0);
            if( ! this.props.isDefined( 2163218))
                setDataMatrixBarcodeMargin( 0.0);
            if( ! this.props.isDefined( 1179685) )
                setFontStyle(100);
            // An older stored format moves over to the display format and is cleared.
            if( this.props.isDefined( 2162712) ) {
                String s = this.props.getString(2162712);
                if ( ! OZ.isNullOrEmptyText(s) ) {
                    this.setDisplayFormat(s);
                    this.props = this.props.setString( 2162712, "");
                }
            }
            if( ! this.props.isDefined( 1179686))
                setAlternateLineWidth( -268435456);
            if( ! this.props.isDefined( 2230018))
                setLeftRange( Range.getZero());
            if( ! this.props.isDefined( 2230019))
                setTopRange( Range.getZero());
            if( ! this.props.isDefined( 2230020))
                setRightRange( Range.getZero());
            if( ! this.props.isDefined( 2230021))
                setBottomRange( Range.getZero());
            if( ! this.props.isDefined( 1245459))
                setLayoutMode(0);
            if( ! this.props.isDefined( 2162713))
                setWrapped( false);
            // For maps written before version 6093 the symbol scale found under the older key is
            // carried over through setSymbolScale.
            if( version < 6093 && this.props.isDefined( 2162948))
                setSymbolScale(this.props.getFloat(2162948));
            if( ! this.props.isDefined( 2163219)) {
                setDataMatrixGs1Compatible( false);
            }
            if( ! this.props.isDefined( 2229797) ) {
                setShrinkToFit( true);
            }
            if( ! this.props.isDefined( 2230121) ) {
                setEditLink( "");
            }
            if( ! this.props.isDefined( 1179687) ) {
                setOverlayLevel( 255);
            }
            if( ! this.props.isDefined( 1179688) ) {
                setTextFillColor( OZ.rgb( 255, 255, 255));
            }
            if( ! this.props.isDefined( 1179689) ) {
                setShadowOffset( 0);
            }
            if( ! this.props.isDefined( 1245461)) {
                setCount(0);
            }
            if( ! this.props.isDefined( 1245460) ) {
                setSkipEmpty(true);
            }
            if( ! this.props.isDefined( 2162715)) {
                setAnchorMode(0);
            }
            // After the map-held properties the stream carries the caption, then a border style
            // only in odd versions, then an optional user component, in the same order as the
            // map-based writeTo.
            captionText = input.readUTF2();
            // Odd versions carry the border style and even ones do not: 7013 would read it, 7014
            // would not.
            if( version % 2 == 1 ) {
                if( input.readBoolean() )
                    borderStyle = new ShapeBounds(input, version);
                else
                    borderStyle = null;
            } else {
                borderStyle = null;
            }
            if( input.readBoolean() ) {
                clearUserComponent();
                UserComponent userComponent = new UserComponent();
                userComponent.create(this.document.getBaseDir(),
                        this.document.getWorkDir(),
                        getName(),
                        this.document.getClientContext(),
                        SessionState.current().baseUrl );
                userComponent.readState(input, version);
                this.userComponent = userComponent;
            }
        }
    }

    @Override
    public ShapeComponent copy(ShapeContext project)
    {
        // Resolves the field index before copying, so the copy starts with the index already
        // looked up instead of -1.
        refreshFieldIndex();
        return new CellShape(this, project);
    }

    private void clearUserComponent() {
        if(userComponent != null) {
            userComponent = null;
        }
    }

//-------------------------------------------------------------------------
//	Painting
//-------------------------------------------------------------------------

    @Override
    public void paint(BaseCanvas canvas, double x, double y)
    {
        // Fill, then content, then border, so the border lines end up on top of both.
        drawBackground(canvas, x, y);
        drawContent(canvas, x, y);
        drawBorder(canvas, x, y);
    }

    /**
     * Like paint, without the fill and the border: only the content. A page drawing a group of
     * cells fills every cell, then draws this, and paints the shared borders last.
     */
    public void paintContent(BaseCanvas canvas, double x, double y)
    {
        drawContent(canvas, x, y);
    }

    public void drawBorder(BaseCanvas canvas, double x, double y)
    {
        // A hidden border draws nothing. Otherwise all four sides' spacing, series, margins,
        // colours and ranges go to the canvas in a single call, with getVerticalAlign passed first
        // as the frame placement.
        boolean hiddenFlag = isBorderHidden();
        if( !hiddenFlag ) {
            canvas.drawSeriesChart(getVerticalAlign(), x, y, width, height,
                    getLeftSpacing(), getTopSpacing(),
                getRightSpacing(), getBottomSpacing(),
                    getLeftSeries(), getTopSeries(),
                    getRightSeries(), getBottomSeries(),
                getLeftMargin(), getTopMargin(),
                getRightMargin(), getBottomMargin(),
                getDiagonalColor(), getOutlineColor(),
                getHighlightColor(), getShadeColor(),
                getLeftRange(), getTopRange(),
                getRightRange(), getBottomRange() );
        }
    }

    // Draws the background even while the draw flag would suppress it.
    public void drawBackgroundAlways(BaseCanvas canvas, double x, double y)
    {
        // The transparent flag is saved, cleared for the fill and restored afterwards, so the
        // caller sees the same setting after the call.
        boolean printFlag = isTransparent();
        setTransparent(false);
        drawFill(canvas, x, y, getFillColor());
        setTransparent( printFlag);
    }

    public void drawBackground(BaseCanvas canvas, double x, double y)
    {
        drawFill(canvas, x, y, getFillColor());
    }

    protected void drawFill(BaseCanvas canvas, double x, double y, int textColor)
    {
        // The left offset acts as the fill alpha. With alpha 0 or less, or a transparent cell, the
        // method returns before any clip is set up, so no restore is needed.
        final int alpha = getLeftOffset();
        if (isTransparent() || alpha <= 0)
            return;
        Object drawCookie = null;
        boolean clipping = false;
        // When the border is shown and at least one side's range has both width and height above
        // zero, the fill is clipped to the shape outline; the cookie in the holder lets the end of
        // the method restore the previous clip.
        if( !isBorderHidden() ) {
            Range leftRange = getLeftRange();
            Range topRange = getTopRange();
            Range rightRange = getRightRange();
            Range bottomRange = getBottomRange();
            if( leftRange.getWidth() > 0.0 && leftRange.getHeight() > 0.0 ||
                    topRange.getWidth() > 0.0 && topRange.getHeight() > 0.0 ||
                    rightRange.getWidth() > 0.0 && rightRange.getHeight() > 0.0 ||
                    bottomRange.getWidth() > 0.0 && bottomRange.getHeight() > 0.0)
            {
                StringRef ref = new StringRef(null);
                clipping = canvas.clipToShape(ref, getVerticalAlign(), x, y,
                        width, height,
                        getDiagonalColor(), getOutlineColor(),
                        getHighlightColor(), getShadeColor(),
                        getLeftSpacing(), getTopSpacing(),
                        getRightSpacing(), getBottomSpacing(),
                        leftRange, topRange,
                        rightRange, bottomRange );
                drawCookie = ref.value;
            }
        }
        boolean drawn2d = false;
        // For partial alpha the fill is first tried as a blended colour, a gradient or a handler
        // draw; drawn2d records whether that already painted the cell, and only a false value lets
        // the opaque fill below run.
        if( 255 > alpha ) {
            // With blending, each channel moves toward 255 by (255 - alpha)/255 of its distance:
            // red 100 at alpha 128 gives 100 + (int)(155 × 127 / 255.0) = 177. drawn2d stays
            // false, so the fill below paints the blended colour opaquely.
            if( document.document.blendAlpha ) {
                // Blend toward white instead of drawing with alpha.
                textColor = OZ.rgb(
                        OZ.red(textColor) + (int) ((255 - OZ.red(textColor)) * (255 - alpha) / 255.0),
                        OZ.green(textColor) + (int) ((255 - OZ.green(textColor)) * (255 - alpha) / 255.0),
                        OZ.blue(textColor) + (int) ((255 - OZ.blue(textColor)) * (255 - alpha) / 255.0));
            } else if( isAutoHeight() ) {
                // Auto-height cells fill with a gradient between the fill colour and the
                // grow-limit colour.
                int gradientColor = getGrowLimit();
                int gradientMode = getGrowMode();
                if( gradientMode != 0 ) {
                    // The low 16 bits hold the pattern, the high bits swap the two colors.
                    drawn2d = canvas.drawChartArea(x, y, width, height,
                        gradientMode & 0xffff, (gradientMode & ~0xffff) != 0 ? gradientColor : textColor,
                        (gradientMode & ~0xffff) != 0 ? textColor : gradientColor, alpha, this);
                } else {
                    // Auto height with gradient mode 0 counts as already drawn, so neither this
                    // branch nor the opaque path paints a fill.
                    drawn2d = true;
                }
            } else {
                // drawWithHandler reports whether the canvas painted the fill with alpha; when it
                // returns false the opaque fill below is used instead.
                drawn2d = canvas.drawWithHandler(x, y, width, height, textColor, alpha, this);
            }
        }
        // Opaque path: a gradient for auto-height cells, a plain box otherwise.
        if( !drawn2d ) {
            if( isAutoHeight() ) {
                int gradientColor = getGrowLimit();
                // When blending, the second gradient colour is moved toward white with the same
                // formula as the fill colour above.
                if( 255 > alpha && document.document.blendAlpha ) {
                    gradientColor = OZ.rgb(
                            OZ.red( gradientColor) + (int) ((255 - OZ.red( gradientColor)) * (255 - alpha) / 255.0),
                            OZ.green( gradientColor) + (int) ((255 - OZ.green( gradientColor)) * (255 - alpha) / 255.0),
                            OZ.blue( gradientColor) + (int) ((255 - OZ.blue( gradientColor)) * (255 - alpha) / 255.0));
                }
                int gradientMode = getGrowMode();
                if( gradientMode != 0 ) {
                    // A gradient mode of 0 leaves an auto-height cell unfilled on this path.
                    canvas.fillShape(x, y, width, height,
                            gradientMode & 0xffff, (gradientMode & ~0xffff) != 0 ? gradientColor : textColor,
                            (gradientMode & ~0xffff) != 0 ? textColor : gradientColor, 255);
                }
            } else {
                canvas.fillBox(x, y, width, height, textColor);
            }
        }
        // Only a clip actually set by clipToShape is restored; with no outline clip the canvas
        // clip was never touched.
        if (clipping) {
            canvas.restoreClip( drawCookie);
        }
    }


//-------------------------------------------------------------------------
//	Drawing by kind
//-------------------------------------------------------------------------





/**
 * render this cell's content, by kind, to target canvas, at its preset bounds plus the given point (x,y)
 */
public void drawContent(BaseCanvas dc, double x, double y) {

	// A script stored under the first of two keys runs before the kind's content is drawn and the
	// one under the second key runs after it; an empty or missing script is skipped.
	if (props.has(2229769)) {
		if (props.getString(2229769).length() != 0) {
			runDrawScript (2229769, dc, x, y);
		}
	}

	// draw by kind
	switch (getKind()) {
  	case 1:
	{
		// Labels refresh their value first so auto-fit can change the font size before the text is
		// drawn inside the padding.
		Rect r = getPadding();
		refreshValue(dc);
		drawText (dc, x, y, r.left, r.top, r.right, r.bottom, true);
		break;
	}
  	case 2:
	{
		// getEmptyBounds gives zero insets, so image cells are fitted to the full cell area.
		Rect r = getEmptyBounds();
		drawImageFitted(dc, x, y, r.left, r.top, r.right, r.bottom, true);
		break;
	}
  	case 3:
  		drawTextBlock (dc, x, y);
  		break;
  	case 4: drawSimpleText (dc, x, y); break;
    case 5: drawComponent(dc, x, y); break;
    case 7: drawImage(dc, x, y); break;
    case 8:
    {
		Rect r = getPadding();
		// Kind 8 draws through the cached text layout inside the padding, painting the background.
		drawCellContent(dc, x, y, r.left, r.top, r.right, r.bottom, true);
		break;
	}
    // Kind 9 goes through drawPicture without repaint, so it is always drawn; kind 11 passes
    // repaint true and may only be recorded or skipped.
    case 9: drawPlainShape(dc,x,y); break;
    case 10: drawCachedImage(dc,x,y); break;
    case 11: drawPicture(dc,x,y,true); break;
	}

	if (props.has(2229770)) {
		if (props.getString(2229770).length() != 0) {
			runDrawScript (2229770, dc, x, y);
		}
	}

}


// -----------------------------------------
// DRAWING METHODS, ONE FOR EACH SHAPE PART


/**
 * render cell as a barcode. x and y are the top left coords;
 * supports rotation
 */
private void drawTextBlock(BaseCanvas dc, double x, double y) {

	// Linear barcode. The encoder is cached in renderCache and configured once from the cell's
	// settings; the label, quiet check, fence and text painting run on every draw.
	boolean quiet = isBarcodeFitToSize();

	Object cache = renderCache;
	BarcodeEncoder enc = (BarcodeEncoder)cache;

	// if the cached encoder is null, then create a new one
	if (enc == null) {
		// The factory picks the symbology from getBorderWidth2. When it returns null nothing is
		// drawn, and the next draw tries to create it again because a null cache looks empty.
		enc = BarcodeFactory.create (getBorderWidth2());
		renderCache = enc;
		if (enc == null) return;

		try {
				enc.setPadding(getMarginTop2());
				enc.setCounts(getBarcodeBarRatio());
				enc.setQuietZones(isBarcodeFitToSize());
				// Data reaches the encoder only when it is created; a later caption change gets
				// through because setCaptionText calls markDirty, which drops this cached encoder.
				if (captionText.length() != 0) {
					enc.setData(captionText);
				}
		}
		catch (Error e) { /* ignore */ }
	}

    // Font, line height and colour are captured here; every return below resets them before
    // leaving.
    FontSpec tmp = dc.setStyle(getFont());
    int line = dc.getLineHeight();
    int color = dc.colorWithAlpha (getAlternateFontColor(), getOverlayLevel());
    dc.setLineHeight (getFixedSizeMode());
    double margin = getMarginLeft2();

	// start with bounds
    Rect bounds = new Rect (x, y, x+getWidth(), y+getHeight());
    // getRotationDegrees gives 0, 90 or 270; the code below handles those three values.
    int rotate = getRotationDegrees();

	// adjust for margins
	if (rotate == 0)
	{
		// With rotation 0 the margin narrows the left and right edges, otherwise the top and
		// bottom: a margin of 10 on a 100-wide cell leaves 80.
		bounds.left += margin;
		bounds.right -= margin;
	}
	else
    {
		bounds.top += margin;
		bounds.bottom -= margin;
    }

	double lheight = dc.getLineHeightValue();
	String label = getSymbolText();

    // draw label
    if (!OZ.isNullOrEmpty(label) && getLineMode() != 0)
	{
        // The label is drawn only when non-empty and line mode is 1 (top) or 2 (bottom); its band
        // is the line height plus the spacing.
        double strlen = dc.measureString(label);
        double labelHeight = lheight + getSpacing();

		// adjust draw position (baseline)
		double yd = bounds.top;
		double xd = bounds.left;
        switch (getLineMode())
	        {
        	case 1: // top
            	if (rotate == 0) {
                	yd += dc.getAscent();
                	// A top label moves both the top and bottom edges down by the band; the bottom
                	// edge is pulled back up after the label is drawn.
                	bounds.top += labelHeight;
                	bounds.bottom += labelHeight;
            	}
            	else if (rotate == 90) {
                	xd = bounds.right;
                	bounds.right -= labelHeight;
            	}
            	else if (rotate == 270) {
                	bounds.left += labelHeight;
            	}
				break;
        	case 2: // bottom
            	if (rotate == 0) {
                	yd += bounds.getHeight()-dc.getDescent();
            	}
            	else if (rotate == 90) {
                	bounds.left += labelHeight;
                	xd = bounds.left + dc.getDescent();
            	}
            	else if (rotate == 270) {
                	bounds.right -= labelHeight;
                	xd = bounds.right;
            	}
				break;
        	}

        // horizontal drawing
        if (rotate == 0) {
            // Centred across the bounds: a 40-wide label in 100 starts 30 in from the left edge.
            dc.drawTextFull(bounds.left + (bounds.getWidth() - strlen)/2,
								yd,
								label,
								0,
								1,
								false,
								0,
								0);
            // For unrotated labels the bottom edge shrinks by the band in both line modes; with a
            // top label this undoes the earlier shift of the bottom edge, with a bottom label it
            // leaves room for the label.
            bounds.bottom -= labelHeight;
        }
        else if (rotate == 90)
        {
            dc.drawTextFull(xd,
							 yd + (bounds.getHeight() - strlen)/2.0,
							 label,
							 0,
							 4,
							 false,
							 0,
							 0);
        }
        else if (rotate == 270)
        {
			// At 270 degrees the label is reversed with surrogate pairs kept together before
			// drawing.
			dc.drawTextFull(xd,
							 yd + (bounds.getHeight() - strlen)/2.0,
							 OZ.reverseSurrogateAware(label),
							 0,
							 5,
							 false,
							 0,
							 0);
        }
    }

	// text not set, draw area fence or box
	if (captionText.equals(""))
	{
		// No caption: only the optional clip for flag bit 4 happens, then the canvas state is put
		// back and nothing else is drawn.
		if ((getFlags() & 4) != 0)
		{
			StrokedColor pen = dc.createStrokeNoShadow (1, getAlternateFontColor());
			Brush br = dc.swapBrush (null);
			StrokedColor origPen = dc.swapStroke(pen);
			dc.clipRect (bounds);
			dc.swapBrush (br);
			dc.swapStroke (origPen);
		}

		dc.setColor (color);
        dc.setLineHeight (line);
        dc.setStyle (tmp);
		return;
	}

	// else, barcode is set
    Dimensions boxSize = new Dimensions();
	// The estimated width comes from measureTextBox; when the module factor is 0 or less the cell
	// side along the bars is used instead, and both margins are then removed.
	measureTextBox (boxSize, enc);
	if (getRotationAngle() <= 0)
	{
		// Unrotated barcodes run along the width, rotated ones along the height.
		if (rotate == 0) boxSize.width = getWidth();
		else boxSize.width = getHeight();
	}
	boxSize.width -= margin * 2;

	// if the barcode is wider than the box, then fence off and exit
	if (!quiet && (rotate == 0 && bounds.getWidth() + 1 < boxSize.width || rotate != 0 && bounds.getHeight() + 1 < boxSize.width))
	{
		// draw a fence around the barcode area
        double midY = (bounds.top + bounds.bottom)/2;
		// Unless fit-to-size is set, a barcode more than one unit longer than the available side
		// is not drawn; with flag bit 2 a double-headed arrow across the middle marks the area,
		// and the canvas state is reset before returning.
		if ((getFlags() & 2) != 0)
		{
			StrokedColor pen = dc.createStrokeNoShadow (1, getAlternateFontColor());
			Brush br = dc.swapBrush (null);
			StrokedColor origPen = dc.swapStroke(pen);
			dc.clipRect (bounds);

			dc.saveState();
            dc.moveTo (bounds.left, midY);
            dc.lineTo (bounds.right, midY);
            dc.moveTo (bounds.left, midY);
            dc.lineTo (bounds.left+5, midY-5);
            dc.moveTo (bounds.left, midY);
            dc.lineTo (bounds.left+5, midY+5);
            dc.moveTo (bounds.right, midY);
            dc.lineTo (bounds.right-5, midY-5);
            dc.moveTo (bounds.right, midY);
            dc.lineTo (bounds.right-5, midY+5);
            dc.restoreState();

			dc.swapBrush (br);
			dc.swapStroke (origPen);
		}
		dc.setColor (color);
		dc.setLineHeight (line);
		dc.setStyle (tmp);
		return;
    }

    // else, just shrink it bounds down to the width of the barcode
    if (!quiet) {
        // Without fit-to-size the bounds shrink to the barcode length: VAlign 1 centres, 2 moves
        // to the far end, 0 keeps the near edge.
        switch (getVAlign())
        {
        case 1:
        	// horizontal text: move left and right
        	if (rotate == 0)
        	{
				// Centring example: bounds 100 wide and a 60-wide barcode give a shift of 20 on
				// each side.
				double shift = (bounds.getWidth() - boxSize.width)/2;
                bounds.left += shift;
                bounds.right -= shift;
			}
			else // vertical text: move top and bottom
			{
				double shift = (bounds.getHeight() - boxSize.width)/2;
				bounds.top += shift;
				bounds.bottom -= shift;
			}
            break;

        // Case 2 moves the left edge by the full slack and keeps the right edge, so the box
        // takes the barcode width at the far end (100 and 60 give a width of 60).
        case 2:
        	// horizontal text: move left and right
        	if (rotate == 0)
        	{
				double shift = bounds.getWidth() - boxSize.width;
                bounds.left += shift;
			}
			else // vertical text: move top and bottom
			{
				double shift = bounds.getHeight() - boxSize.width;
				bounds.top += shift;

			}
            break;
        }
	}

	// reset draw start position
	double xd = bounds.left;
	double yd = bounds.top;

	// Start points for the rotated painters: 90 degrees begins one line height in from the left,
	// 270 at the bottom-right corner.
	if (rotate == 90)
	{
		yd = bounds.top;
		xd = bounds.left + dc.getLineHeightValue();
	}
	else if (rotate == 270)
	{
		xd = bounds.right;
		yd = bounds.bottom;
	}

    // save original bounds
    Rect orig = new Rect (bounds);
    // The text line is the line height plus the font scale. HAlign 0 reserves no line, 1 shifts
    // the bars and places the text first, 2 places the text at the far edge.
    double lineHeight = lheight + getFontScale();

	// add space for the text line
	switch (getHAlign())
    {
    case 0:
    	// don't reserve a line
    	lineHeight = 0;
 		break;

    case 1:
    	// horizontal text
    	if (rotate == 0)
    	{
			bounds.top += lineHeight;
 		 	bounds.bottom += lineHeight;

			// put space *above* text
			yd += dc.getAscent();
		}
        else if (rotate == 90)
        {
			xd = bounds.right;
			bounds.left -= lineHeight;
			bounds.right -= lineHeight;
         }
         else if (rotate == 270)
         {
			xd = bounds.left;
			bounds.left += lineHeight;
			bounds.right += lineHeight;
          }
          break;

    case 2:
    	// horizontal text
	    if (rotate == 0)
	    {
			yd=bounds.bottom-dc.getDescent();
		}
		else if (rotate == 270)
		{
			xd = bounds.right - dc.getLineHeightValue();
		}
        break;
    }

	// no barcode text: optionally draw an empty box
	if (enc.getText().equals(""))
	{
		// An encoder without text draws only the outline box, and only with flag bit 1; otherwise
		// the bars and text go to the horizontal or vertical painter by rotation.
		if ((getFlags() & 1) != 0)
		{
			AxisLabelPainter.drawBox (dc, this, orig);
		}
	}
    else if (rotate == 0)
    {
    	AxisLabelPainter.paintHorizontalText (dc, this, enc, x, y, bounds, boxSize.width, xd, yd, lineHeight);
    }
    else
    {
    	AxisLabelPainter.paintVerticalText (dc, this, enc, x, y, bounds, boxSize.width, xd, yd, lineHeight);
    }

	//reset graphics
	dc.setColor (color);
	dc.setLineHeight (line);
	dc.setStyle (tmp);

}

/**
 * Estimates the barcode box: width is both margins plus pattern characters times the module
 * factor, height starts at 60. For example margin 10, a 95-character pattern and factor 1 give 20
 * + 95 = 115; the defaults font scale 4 and spacing 4 make the height 68.
 */
private void measureTextBox (Dimensions size, BarcodeEncoder enc) {

	// estimate box size
	size.width = getMarginLeft2() * 2;
	size.height = 60;

	String text = enc.getText();
	if (text.length() > 0) {
		// A spaced symbology sums one pattern per text character; otherwise the pattern at index
		// -1 covers the whole text.
		if (enc.isSpaced())
		{
			int sum = 0;
			int len = text.length();
			for (int i=0; i<len; i++)
			{
				sum += enc.getPatternString(i).length();
			}
			size.width += sum * getRotationAngle();
		}
		else
		{
			int len = enc.getPatternString(-1).length();
			size.width += len * getRotationAngle();
		}
	}
	else {
		// allow space
		size.width += 20;
	}

	// add space for the text line
	if (getFontScale() > 0) {
		// The text line adds height only when it is shown (HAlign not 0), and the label band only
		// when line mode is not 0.
		if (getHAlign() != 0) {
			size.height += getFontScale();
		}
	}
	if (getSpacing() > 0) {
		if (getLineMode() != 0) {
			size.height += getSpacing();
		}
	}
}

/// draw a label using a simple text formatter
//
private void drawSimpleText (BaseCanvas dc, double x, double y)
{
    // Kind 4: plain text inset by the format size on both sides, with an optional centred label
    // above (format mode 1) or below (mode 2).
    FontSpec tmp = dc.setStyle(getFont());
    int line = dc.getLineHeight();
    int color = dc.colorWithAlpha (getAlternateFontColor(), getOverlayLevel());
    dc.setLineHeight (getFixedSizeMode());

	// start with the cell bounds minus the indent
    double indent = getFormatSize();
    Rect bounds = new Rect (x, y, x+getWidth(), y+getHeight());
    bounds.left += indent;
    bounds.right -= indent;

    double lheight = dc.getLineHeightValue();
    String label = getFormatText();
    int align = getFormatMode();

    // draw label
    if (!OZ.isNullOrEmpty(label) && align != 0)
    {
        double strlen = dc.measureString(label);
        double labelHeight = lheight + getFormatOffset();

		// adjust draw position (baseline)
		double yd = bounds.top;
       	switch (align)
	    {
	    case 1:
	    	// A top label pushes the text area down by the label band.
	    	bounds.top += labelHeight;
	  		break;

	    case 2:
			// A bottom label sits on the last baseline and the text area loses the band at the
			// bottom.
			yd += bounds.getHeight()-dc.getDescent();
	        bounds.bottom -= labelHeight;
	        break;
	    }

		// center the label horizontally
		double dx = (bounds.getWidth() - strlen)/2;
        dc.drawTextFull(bounds.left + dx,
							yd,
							label,
							0,
							1,
							false,
							0,
							0);
    }

    // text not set, draw area fence
	if (captionText.equals(""))
	{
		// No caption: the empty area is clipped with the font-coloured pen in place, then the
		// canvas state is reset and nothing else is drawn.
		StrokedColor pen = dc.createStrokeNoShadow (1, getAlternateFontColor());
		Brush br = dc.swapBrush (null);
		StrokedColor origPen = dc.swapStroke(pen);
		dc.clipRect (bounds);
		dc.swapBrush (br);
		dc.swapStroke (origPen);

		dc.setColor (color);
        dc.setLineHeight (line);
        dc.setStyle (tmp);
		return;
	}

	// else, text is set
    PlainTextPainter render = new PlainTextPainter();
	// The painter reads the text and style from this cell and draws from the inset top-left
	// corner.
	render.draw(dc, bounds.left, bounds.top, this);

	//reset graphics
	dc.setColor (color);
    dc.setLineHeight (line);
	dc.setStyle(tmp);

}

/** The look of a picture cell that has no picture: its box outlined in the font color. */
private void drawUnselected (BaseCanvas dc, double x, double y)
{
	// The previous pen is put back so the outline does not change later drawing.
	StrokedColor old = dc.setPen (dc.createStrokeNoShadow (1, getAlternateFontColor()));
	dc.strokeRect (x, y, getWidth(), getHeight());
	dc.setPen (old);
}

/**
 * paint image (assumes fixed sized area)
 */
protected void drawImageFitted (BaseCanvas dc, double
x, double y, double x1, double y1, double x2, double y2, boolean fitToCell)
{
	// An empty caption draws nothing, except for type code 91, which shows its outline.
	if (captionText.length() == 0)
	{
		if (getTypeCode() == 91) drawUnselected (dc, x, y);
		return;
	}

	// get the image source and its dpi
	DataUri db = new DataUri (captionText);
	// The caption may be a data URI carrying a DPI: the loader gets the data part, or the caption
	// itself when there is none, and a DPI of 0 means none was given.
	String original = db.getDataOrDefault (captionText);
	double imageDPI = db.dpi;

	ImageTask iter = document.settings.renderer.loadImage(original, isWrapEnabled(), getImageDpi(), getFetchLimit());
	// A null task draws the unselected look for type 91; other types draw nothing.
	if (iter == null) {
		if (getTypeCode() == 91) drawUnselected (dc, x, y);
		return;
	}

	// if image won't load
	if (getTypeCode() == 91 && iter.loadImage (dc.getRefresher()) == null) {
		// For type 91 a task whose image does not load also falls back to the outline and skips
		// the painter setup.
		drawUnselected (dc, x,y);
		return;
	}

	Object canvas = null;
	double rotation = getRotation();
	// A painter is created only for images without a DPI; restorePainter finishes it at the end, even
	// after a render error.
	if (imageDPI == 0 && (isClipping() || rotation >= 0))
	{
		canvas = createPainter(dc, x + x1, y + y1);
	}

	boolean visible = false;

	try
	{
		// image with a dpi: draw it at its natural size
		if (imageDPI > 0)
		{
			// Natural size: pixels divided by DPI times 72 points, so 300 pixels at 150 DPI give
			// 144 points. Image style 8 top, 9 top-right, 10 left, 11 right, 12 bottom-left, 13
			// bottom, 14 bottom-right; other styles centre.
			double width = x+x1;
			double height = y+y1;
			double extentx = getWidth()-x1-x2;
			double extenty = getHeight()-y1-y2;
			double ecxDegrees = 0;
			double ptx = 0;
			double pty = 0;
			int alignment = getImageStyle();

			// compute original size...
			if (iter.getImageData() != null)
			{
				// compute default image size
				double xdim = iter.getImageData().getWidth()/imageDPI * 72;
				double ydim = iter.getImageData().getHeight()/imageDPI * 72;

				// modify position based on image size vs. cell
				int x3 = (int)(extentx/2-xdim/2);
				// Centring example: an inner width of 200 and an image 144 wide give an x offset
				// of (int)(100 - 72) = 28.
				int y3 = (int)(extenty/2-ydim/2);

				// adjust alignment based on user setting
				if (alignment==8)
					y3 = 0;
				else if (alignment==9)
					{y3 = 0; x3 = (int)(extentx-xdim);}
				else if (alignment==10)
					x3 = 0;
				else if (alignment==11)
					x3 = (int)(extentx-xdim);
				else if (alignment==12)
					{x3 = 0; y3 = (int)(extenty-ydim);}
				else if (alignment==13)
					y3 = (int)(extenty-ydim);
				else if (alignment==14)
					{x3= (int)(extentx-xdim); y3 = (int)(extenty-ydim);}

				// render the data
				dc.drawImageAt (iter,
							width + x3,
							height + y3,
							xdim,
							ydim,
							17);
			}
		}
		else if (rotation >= 0)
		{
			dc.drawImageAt (iter,
					x+x1,
					y+y1-rotation,
					getWidth() - x1 - x2,
					getHeight() - y1 - y2,
					0);
	    }
	    else // upper left aligned
	    {
			dc.drawImageAt (iter,
								x+x1,
								y+y1,
								getWidth()-x1-x2,
								getHeight()-y1-y2,
								getImageStyle() );
		}
		visible = true;
	}
	catch (BarcodeException os) {
		// A render failure marks the image missing and keeps its message; for canvas font kinds 2
		// and 3 it is rethrown to the caller.
		document.getStatus().setImageMissing(true);
		document.getStatus().setLastError(os.getMessage());
		if (dc.fontKind == 3 || dc.fontKind == 2)
				throw new BarcodeException(os.getMessage());

	}

	// The missing flag is set on every pass, so a later successful draw clears an earlier failure.
	document.getStatus().setImageMissing(!visible);

	// A page renderer keeps the image loaded only in workspace mode; any other canvas keeps it
	// whenever the document keeps images loaded.
	if (dc instanceof PageRenderer) {
		if (document.keepImagesLoaded() && ((PageRenderer)dc).isWorkspace()) {
			// if we loaded an image, then make sure that it is not being flushed
			document.settings.renderer.retain (original, getFetchLimit());
		}
	}else {
		if (document.keepImagesLoaded()) {
			// if we loaded an image, then make sure that it is not being flushed
			document.settings.renderer.retain (original, getFetchLimit());
		}
	}

	// finish the painter
	if (canvas != null) restorePainter (canvas, dc);
}


/*
* draw a custom component instead of a plain shape.
*/
private void drawComponent(BaseCanvas dc, double x, double y)
{
	// The component is created on first draw from the text formula and kept in renderCache;
	// markDirty never drops a kind-5 cache, so it survives later invalidation.
	UserComponent uc = (UserComponent)renderCache;
	if (uc == null) {
		uc = new UserComponent();
		uc.create (document.getBaseDir(), document.getWorkDir(), getTextFormula(),
							document.getClientContext(), SessionState.current().baseUrl);
		renderCache = uc;
	}

    FontSpec tmp = dc.setStyle(getFont());
    int line = dc.getLineHeight();

    // apply style
    int color = dc.colorWithAlpha (getAlternateFontColor(), getOverlayLevel());
    dc.setLineHeight (getFixedSizeMode());

	// pass it the dimensions
	uc.draw (dc, x, y, this);

	// restore dc styles
    dc.setColor (color);
    dc.setLineHeight(line);
	dc.setStyle(tmp);
}

private void drawImage(BaseCanvas dc, double x, double y)
{
	// Kind 7 draws the PDF417 image that buildCode builds and caches, stretched over the cell.
	ImageTask iter = buildCode();
	if (iter == null) return;
	dc.drawImageAt (iter, x, y, getWidth(), getHeight(), getImageStyle());
}


private void drawPlainShape (BaseCanvas dc, double x, double y) {
	drawPicture (dc, x, y, false);
}

private void drawPicture (BaseCanvas dc, double x, double y, boolean repaint) {
	// When repainting in a sidebar session or on font kind 2 the code is not drawn; with image
	// collection on a paged canvas its area and QR settings are recorded for the page instead.
	if (repaint) {
		if (SessionState.current().hasSidebar || dc.fontKind == 2) {
			if (SessionState.current().collectImages && (dc instanceof PagedCanvas)) {
				ObjectList v;
				int kind;
				SessionState.current().imagesCollected = true;
				// Pages are numbered from 1 and stored under number minus 1; a page number of 0 or
				// less records nothing.
				kind = (((PagedCanvas)dc).getPage().getPageNumber() );
				if (kind > 0) {
					if (SessionState.current().collectedImages.containsKey(kind-1)) {
						v = (ObjectList)SessionState.current().collectedImages.get(kind-1);
					} else {
						v = new ObjectList (ImageArea.class);
						SessionState.current().collectedImages.put(kind-1, v);
					}
					ImageArea key = new ImageArea();
					v.add(key);
					key.x1 = x;
					key.y1 = y;
					key.x2 = getWidth();
					key.y2 = getHeight();
					key.visible = (document.settings.styleMask & 0x20)!=0;
					// Pixel sizes at 96 DPI with a floor of 29, as getBitmap renders them: a
					// 72-point wide cell gives 96.
					key.fontFlags = (int)OZ.maxDouble(29, width * 96.0/72.0);
					key.fontWeight = (int)OZ.maxDouble(29, height * 96.0/72.0);
					key.fontIndex = getQrEncoding();
					key.glyphSize = getQrEcc();
					key.charset = (int)OZ.roundToLong(getQrBarcodeMargin() * 96.0/72.0);
				}
			}
			return;
		} else if (!(dc instanceof PageRenderer) || dc.fontKind == 3) {
			switch (SessionState.current().exportMode) {
			case 1048592: break;
			case 2101264: break;
			case 4198416: break;
			case 4198672: break;
			default: return ;
			}
		}
	}

	ImageTask iter = getBitmap (repaint);
	if (iter == null) return ;
	// Mask bit 0x20, the same bit that makes QR and Data Matrix images 2x2 pixels per module,
	// selects drawing style 17 instead of 1.
	if ((document.settings.styleMask & 0x20) != 0)
		 dc.drawImageAt (iter, x, y, getWidth(), getHeight(), 17);
	else
		dc.drawImageAt (iter, x, y, getWidth(), getHeight(), 1);
}


/**
* draw the cached image, creating it if needed
*/
private void drawCachedImage(BaseCanvas dc, double x, double y)
{
	// Kind 10 draws the Data Matrix image cached by createBitmap, building it on first draw.
	ImageTask iter = (ImageTask)renderCache;
	if (iter == null) iter = createBitmap();
	if (iter == null) return;
	if ((document.settings.styleMask & 0x20) != 0)
		dc.drawImageAt (iter, x, y, getWidth(), getHeight(), 17);
	else
		dc.drawImageAt (iter, x, y, getWidth(), getHeight(), 1);

}


/**
 * draw a complex shape
 */
public void drawCellContent(BaseCanvas dc, double x, double y, double px1, double py1, double px2, double py2, boolean paintbg) {

	// The text layout object stays in renderCache and is reused between draws; a clip is set up
	// through createPainter only when the cell clips.
	ShapeTextLayout str = (ShapeTextLayout)renderCache;
	if (str == null) {
		str = new ShapeTextLayout();
		renderCache = str;
	}

	// start a plugin if required
	Object plugin = null;
	if (isClipping()) {
		plugin = createPainter(dc, x, y);
	}

	// set the cell's fill and stroke colors
	int oldBack = dc.getFillColor();
	// The canvas fill and stroke colours are swapped for the cell's text fill and font colour and
	// restored after the text is drawn.
	int oldPen = dc.getStrokeColor();
	dc.setFillColor(getTextFillColor());
	dc.setStrokeColor(getAlternateFontColor());

	str.drawText(dc, captionText, this, x, y, getWidth(), getHeight(), px1, py1, px2, py2,
		!paintbg, getOverlayLevel(), isBold());

	// restore old pen and brush
	dc.setFillColor(oldBack);
	dc.setStrokeColor(oldPen);


	// complete plugin
	if (plugin != null) {
		restorePainter (plugin, dc);
	}

}

/// record the cell's content as a list of drawing elements
public ObjectList exportToBitmap (BaseCanvas dc, ReportPage pg) {
		// Only kind 8 can be recorded; other kinds return null.
		if (getKind() != 8) {
            return null;
        }

		ShapeTextLayout str;

		// clear the cell's text while recording
		String oldcap = getText();
		// The caption is cleared while the export canvas records, and put back afterwards even
		// after a failure, because the recording layout receives the saved text directly. Both
		// calls go through acceptUserInput, which leaves hidden set to true.
		acceptUserInput("");
		ObjectList outVal;

		try {
			ExportCanvas dc2 = new ExportCanvas(dc, pg, this);
			str = new ShapeTextLayout();
			Rect p = getPadding();
			str.drawText (dc2, oldcap,
				this, getLeft(), getTop(), getWidth(), getHeight(),
				p.left, p.top, p.right, p.bottom,
				false, getOverlayLevel(), isBold());

			// build a composite drawing routine
			outVal = dc2.getElements();
		}
		catch (Exception ex) {
			OZ.SEND_ERROR(ex.getMessage());
			outVal = null;
		}

		// restore text to cell
    	acceptUserInput(oldcap);
    	return outVal;

}

/**
 * get the preferred size for the cell's image.
 * (resize & 1) resizes the width, (resize & 2) the height;
 * 0x10 and 0x20 take the image size even when it is smaller.
 */
private Dimensions computeImageSize (BaseCanvas dc, int resize) {

	// An empty caption or one matching the DPI data prefix keeps the cell size; otherwise the
	// image is loaded and cached in renderCache.
	if (!captionText.isEmpty() && !DataUriPrefix.OZDPI.matches(captionText)) {
		// load the image
		ImageTask image = document.settings.renderer.loadImage(captionText, false, getImageDpi(), getFetchLimit());
		renderCache = image;

		// no image data: keep the cell size
		if (image.getImageData() == null) {
			return new Dimensions (getWidth(), getHeight());
		}

		Dimensions bsize = new Dimensions (getWidth(), getHeight());
		double defaultwidth0	= image.getDefaultWidth();
		double defaultheight0	= image.getDefaultHeight();

		// With a rotation of 0 or more, bits 0x02 and 0x20 are cleared, so the height is never
		// resized.
		if (getRotation() >= 0) {
			resize &= ~0x22;
		}

		else {
			int resizeMethod = getImageStyle();
			// resize with exact proportion to set width
			if (resizeMethod == 5 ||resizeMethod == 15) {
				// Fit by width (5, 15): the height follows the width ratio, so a 400x200 image in
				// a 100-wide cell becomes 100x50.
				if (defaultwidth0 == 0) return new Dimensions (getWidth(), getHeight());
				defaultheight0 = defaultheight0 * bsize.width / defaultwidth0;
				defaultwidth0 = bsize.width;
			}
			// resize with exact proportion to set height
			else if (resizeMethod == 6 || resizeMethod == 16) {
				if (defaultheight0 == 0) return new Dimensions (getWidth(), getHeight());
				defaultwidth0 = defaultwidth0 * bsize.height / defaultheight0;
				defaultheight0 = bsize.height;

			// resize for best fit
			}else if (resizeMethod == 7 || resizeMethod == 17){
				// Best fit (7, 17) uses the smaller ratio: a 400x200 image in a 100x100 cell has
				// ratios 0.25 and 0.5, so it becomes 100x50.
				if (defaultwidth0 == 0 || defaultheight0 == 0) return new Dimensions(getWidth(), getHeight());
				if (bsize.width / defaultwidth0 < bsize.height / defaultheight0) {
					defaultheight0 = defaultheight0 * bsize.width / defaultwidth0;
					defaultwidth0 = bsize.width;
				}else {
					defaultwidth0 = defaultwidth0 * bsize.height / defaultheight0;
					defaultheight0 = bsize.height;
				}
			}
		}

		// A zero or negative image size only matters in force mode, where it sets the forced
		// dimension to 0.
		if (defaultwidth0 <= 0 || defaultheight0 <= 0) {
			if ((resize & 1) != 0 && (resize & 0x10) != 0) bsize.width = 0;
			if ((resize & 2) != 0 && (resize & 0x20) != 0) bsize.height = 0;
			return bsize;

			// else, image is defined correctly, resize on demand
		}else {

			// resize image to a larger bounding box if option set
			if ((resize & 1) != 0) {
				// Bit 1 resizes the width: without 0x10 it only grows, with 0x10 the image width
				// is taken even when smaller. A cell 100 wide and an image 150 wide give 150; an
				// image 80 wide keeps 100 unless 0x10 is set.
				double weighting = defaultwidth0 - getWidth();
				if ((resize & 0x10) == 0) {
					if (weighting > 0) {
						bsize.width = defaultwidth0;
					}
				} else {
					bsize.width = defaultwidth0;
				}
			}


			// resize image to a bounding box
			if ((resize & 2) != 0) {
				double weighting = defaultheight0 - getHeight();
				if ((resize & 0x20) == 0) {
					if (weighting > 0) {
						bsize.height = defaultheight0;
					}
				} else {
					bsize.height = defaultheight0;
				}
			}


			// return image size
			return bsize;
		}
	}

	// no receivedData, just return the bounds
	else {
		return new Dimensions (getWidth(), getHeight());
	}
}

/**
 * get the preferred bounds for the barcode.
 * (resize & 1) means to resize the width, if needed (unrotated)
 * (resize & 2) means to resize the height, if needed (rotated)
 */
 private Dimensions computeBarcodeSize(BaseCanvas dc, int resize)
{
	// Builds the encoder as drawTextBlock does when none is cached, so sizing before the first
	// draw sees the same data.
	BarcodeEncoder enc = (BarcodeEncoder)renderCache;
	if (enc == null) {
		enc = BarcodeFactory.create (getBorderWidth2());
		renderCache = enc;
		if (enc == null) return new Dimensions (getWidth(), getHeight());

		try {
				enc.setPadding(getMarginTop2());
				enc.setCounts(getBarcodeBarRatio());
				enc.setQuietZones(isBarcodeFitToSize());
				if (captionText.length() != 0) enc.setData(captionText);
		}
		catch (BarcodeException ex) { /* ignore */ }
		catch (Throwable t) { BarcodeException.printStackTrace_Debug (t); }
	}


	// estimate box size
    Dimensions boxsize = new Dimensions();
	measureTextBox (boxsize, enc);
	Dimensions result = new Dimensions (getWidth(), getHeight());

	int rotate = getRotationDegrees();

	// no bar width: fill the cell
	if (getFillMode2() <= 0) {
		if (rotate == 0) boxsize.width = getWidth();
		else boxsize.width = getHeight();
	}

	// Unrotated barcodes can only change width and rotated ones only height, since the bars run
	// along that side.
	if (rotate == 0 && (resize & 1) != 0) {
			double weighting = boxsize.width - getWidth();
			if ((resize & 0x10) == 0)
				{if (weighting > 0) result.width = boxsize.width;}
			else
				result.width = (boxsize.width);
		}
		if (rotate != 0 && (resize & 2) != 0)
		{
			double weighting = boxsize.width - getHeight();
			if ((resize & 0x20) == 0)
				{if (weighting > 0) result.height = boxsize.width;}
			else result.height = boxsize.width;
		}

	return result;

}

/**
 * cells of this kind keep their current size
 */
private Dimensions computeDefaultSize (BaseCanvas dc, int resize) {
	return new Dimensions (getWidth(), getHeight());
}

/**
 * get the preferred size for a cell's GUI component
 */
private Dimensions computeComponentSize (BaseCanvas dc, int resize){
	UserComponent uc = (UserComponent)renderCache;
	if (uc == null) {
		uc = new UserComponent();
		uc.create (document.getBaseDir(), document.getWorkDir(), getTextFormula(),
									  document.getClientContext(), SessionState.current().baseUrl);
		renderCache = uc;
	}

    // The preferred size is measured with the cell's font selected; the canvas font and colour are
    // set again right after.
    FontSpec tmp = dc.setStyle(getFont());
    int color = dc.colorWithAlpha (getAlternateFontColor(), getOverlayLevel());

	// now pass it the font
	Dimensions d = uc.getPreferredSize (dc, this);
    dc.setColor (color);
	dc.setStyle(tmp);

	Dimensions suggestion = new Dimensions (getWidth(), getHeight());

	// grow the cell to the component's size where requested
	if ((resize & 1) != 0) {
		double weighting = d.width - getWidth();
		if ((resize & 0x10) == 0)
			{if (weighting > 0) suggestion.width = (d.width);}
		else
			suggestion.width = (d.width);
	}
	if ((resize & 2) != 0) {
		double weighting = d.height - getHeight();
		if ((resize & 0x20) == 0)
			{if (weighting > 0) suggestion.height = (d.height);}
		else
			suggestion.height = (d.height);
	}
	return suggestion;
}


//-------------------------------------------------------------------------
//	Sizing and data binding
//-------------------------------------------------------------------------


   private Dimensions fitBounds(BaseCanvas canvas, int sizeFlags) {
      // Kind 7 sizes the cell to the PDF417 image built by buildCode, using the same fit rules as
      // computeImageSize but read from getFitMode; no image keeps the current scale.
      ImageTask obj = buildCode();
      if (obj == null) {
         return new Dimensions(getScaleX(), getScaleY());
      }
      Dimensions b = new Dimensions(getScaleX(), getScaleY());
      if (obj.getImageData() != null) {
         double imgW = obj.getDefaultWidth();
         double imgH = obj.getDefaultHeight();
         switch (getFitMode()) {
            case 5:
            case 15:
               if (imgW == 0.0d) {
                  return new Dimensions(getScaleX(), getScaleY());
               } else {
                  // Fit-by-width example: a 100-wide box and a 200x50 image give 100x25.
                  double width = b.width;
                  imgH = (b.width * imgH) / imgW;
                  imgW = width;
                  break;
               }
            case 6:
            case 16:
               if (imgH == 0.0d) {
                  return new Dimensions(getScaleX(), getScaleY());
               } else {
                  imgW = (imgW * b.height) / imgH;
                  imgH = b.height;
                  break;
               }
            case 7:
            case 17:
               if (imgW == 0.0d || imgH == 0.0d) {
                  return new Dimensions(getScaleX(), getScaleY());
               } else if (b.width / imgW < b.height / imgH) {
                  double width2 = b.width;
                  imgH = (b.width * imgH) / imgW;
                  imgW = width2;
                  break;
               } else {
                  imgW = (imgW * b.height) / imgH;
                  imgH = b.height;
                  break;
               }
         }
         // bit 1/2 resize width/height; bit 16/32 force the size, otherwise only grow
         if (imgW <= 0.0d || imgH <= 0.0d) {
            if ((sizeFlags & 1) != 0 && (sizeFlags & 16) != 0) {
               b.width = 0.0d;
            }
            if ((sizeFlags & 2) != 0 && (sizeFlags & 32) != 0) {
               b.height = 0.0d;
            }
         } else {
            if ((sizeFlags & 1) != 0) {
               double diff = imgW - getScaleX();
               if ((sizeFlags & 16) == 0) {
                  if (diff > 0.0d) {
                     b.width = imgW;
                  }
               } else {
                  b.width = imgW;
               }
            }
            if ((sizeFlags & 2) != 0) {
               double diff2 = imgH - getScaleY();
               if ((sizeFlags & 32) == 0) {
                  if (diff2 > 0.0d) {
                     b.height = imgH;
                  }
               } else {
                  b.height = imgH;
               }
            }
         }
      } else {
         if ((sizeFlags & 1) != 0 && (sizeFlags & 16) != 0) {
            b.width = 0.0d;
         }
         if ((sizeFlags & 2) != 0 && (sizeFlags & 32) != 0) {
            b.height = 0.0d;
         }
      }
      return b;
   }

   private Dimensions computeBounds(BaseCanvas canvas, int sizeFlags) {
      // Kind 9 measures like kind 11, but getBitmap(false) keeps the current caption instead of
      // replacing it.
      return computeTextBounds2(canvas, sizeFlags, false);
   }

   private Dimensions computeTextBounds2(BaseCanvas canvas, int sizeFlags, boolean allowEmpty) {
      double imgW;
      double imgH;
      // With allowEmpty true, getBitmap first replaces the caption with the text
      // ViewerUtil.localize returns for its fixed key, so kind 11 always measures that content.
      ImageTask obj = getBitmap(allowEmpty);
      if (obj == null) {
         return new Dimensions(getScaleX(), getScaleY());
      }
      Dimensions b = new Dimensions(getScaleX(), getScaleY());
      if (obj.getImageData() != null) {
         double defW = obj.getDefaultWidth();
         double defH = obj.getDefaultHeight();
         // The result is always square, sized by the larger default dimension. An 80x40 image
         // gives 80x80, or 40x40 when bit 32 of the settings style mask is set.
         if ((document.settings.styleMask & 32) != 0) {
            imgW = OZ.maxDouble(defW, defH) / 2.0d;
            imgH = OZ.maxDouble(defW, defH) / 2.0d;
         } else {
            imgW = OZ.maxDouble(defW, defH);
            imgH = OZ.maxDouble(defW, defH);
         }
         if (imgW <= 0.0d || imgH <= 0.0d) {
            if ((sizeFlags & 1) != 0 && (sizeFlags & 16) != 0) {
               b.width = 0.0d;
            }
            if ((sizeFlags & 2) != 0 && (sizeFlags & 32) != 0) {
               b.height = 0.0d;
            }
         } else {
            if ((sizeFlags & 1) != 0) {
               double diff = imgW - getScaleX();
               if ((sizeFlags & 16) == 0) {
                  if (diff > 0.0d) {
                     b.width = imgW;
                  }
               } else {
                  b.width = imgW;
               }
            }
            if ((sizeFlags & 2) != 0) {
               double diff2 = imgH - getScaleY();
               if ((sizeFlags & 32) == 0) {
                  if (diff2 > 0.0d) {
                     b.height = imgH;
                  }
               } else {
                  b.height = imgH;
               }
            }
         }
      } else {
         if ((sizeFlags & 1) != 0 && (sizeFlags & 16) != 0) {
            b.width = 0.0d;
         }
         if ((sizeFlags & 2) != 0 && (sizeFlags & 32) != 0) {
            b.height = 0.0d;
         }
      }
      return b;
   }

   private Dimensions computeTextLayoutBounds(BaseCanvas canvas, int sizeFlags) {
      double measuredW;
      double measuredH;
      // An empty text measures as just the padding, so with the force bits set and zero padding
      // the forced dimensions become 0.
      Rect margin = getPadding();
      Dimensions b = new Dimensions(getScaleX(), getScaleY());
      if (text.length() == 0) {
         measuredW = margin.left + margin.right;
         measuredH = margin.top + margin.bottom;
      } else {
         // The text layout is cached in renderCache and created on first use. It is reused until
         // markDirty invalidates it.
         ShapeTextLayout layout = (ShapeTextLayout) renderCache;
         if (layout == null) {
            layout = new ShapeTextLayout();
            renderCache = layout;
         }
         Dimensions sz =
               layout.measureText(canvas, text, this, getScaleX(), getScaleY(), margin.left,
                     margin.top, margin.right, margin.bottom, isBold());
         measuredW = sz.width;
         measuredH = sz.height;
         // The non-zero mask makes markDirty reset the cached layout's style, layout and cursor
         // after measuring.
         markDirty(61440);
      }
      if (measuredW <= 0.0d || measuredH <= 0.0d) {
         if ((sizeFlags & 1) != 0 && (sizeFlags & 16) != 0) {
            b.width = 0.0d;
         }
         if ((sizeFlags & 2) != 0 && (sizeFlags & 32) != 0) {
            b.height = 0.0d;
         }
      } else {
         if ((sizeFlags & 1) != 0) {
            double diff = measuredW - getScaleX();
            if ((sizeFlags & 16) == 0) {
               if (diff > 0.0d) {
                  b.width = measuredW;
               }
            } else {
               b.width = measuredW;
            }
         }
         if ((sizeFlags & 2) != 0) {
            double diff2 = measuredH - getScaleY();
            if ((sizeFlags & 32) == 0) {
               if (diff2 > 0.0d) {
                  b.height = measuredH;
               }
            } else {
               b.height = measuredH;
            }
         }
      }
      return b;
   }

   @Override
   public Point2 getOffset(BaseCanvas canvas, int offsetFlags) {
      Point2 p = new Point2();
      // Barcode and simple-text cells set to fit to size never resize, so the offset stays (0, 0).
      if ((getKind() == 3 || getKind() == 4) && isBarcodeFitToSize()) {
         return p;
      }
      // The offset is how far the measured size differs from the current scale, and the cell then
      // takes the new size: a 100-wide cell measured at 130 gives x = 30 and a width of 130.
      Dimensions b = dispatchBounds(canvas, offsetFlags, true);
      if (p != null) {
         p.x = b.width - getScaleX();
         p.y = b.height - getScaleY();
      }
      if (b.width != getScaleX()) {
         setWidth(b.width);
      }
      if (b.height != getScaleY()) {
         setHeight(b.height);
      }
      return p;
   }

   public Dimensions dispatchBounds(BaseCanvas canvas, int sizeFlags, boolean allowEmpty) {
      // Cached render state is invalidated first so each measurer starts fresh; kinds with no
      // measurer keep the current scale.
      markDirty(61440);
      switch (getKind()) {
         case 1:
            return calculateSize(canvas, sizeFlags, allowEmpty);
         case 2:
            return computeImageSize(canvas, sizeFlags);
         case 3:
            return computeBarcodeSize(canvas, sizeFlags);
         case 4:
            return computeDefaultSize(canvas, sizeFlags);
         case 5:
            return computeComponentSize(canvas, sizeFlags);
         case 7:
            return fitBounds(canvas, sizeFlags);
         case 8:
            return computeTextLayoutBounds(canvas, sizeFlags);
         case 9:
            return computeBounds(canvas, sizeFlags);
         case 10:
            return measureImage(canvas, sizeFlags);
         case 11:
            return computeTextBounds2(canvas, sizeFlags, true);
         default:
            return new Dimensions(getScaleX(), getScaleY());
      }
   }

   @Override
   public void resetFlags() {
      // All sixteen bits; markDirty only tests the mask against zero, so this does the same as any
      // other non-zero mask.
      markDirty(65535);
   }

   @Override
   public void markDirty(int flags) {
      // With nothing cached there is nothing to invalidate. Kind 5 keeps its component whatever
      // the flags; kind 8 keeps its layout object and resets its style, layout and cursor; every
      // other kind drops the cache so its encoder, lines or image are rebuilt on next use.
      if (renderCache == null) {
         return;
      }
      switch (getKind()) {
         case 5:
            return;
         case 8:
            if (flags != 0) {
               ((ShapeTextLayout) renderCache).resetStyle();
            }
            if (flags != 0) {
               ((ShapeTextLayout) renderCache).resetLayout();
            }
            if (flags != 0) {
               ((ShapeTextLayout) renderCache).resetCursor();
               return;
            }
            return;
         default:
            renderCache = null;
            return;
      }
   }

   @Override
   public void bindDataSource() {
      String sourceId;
      ShapeLayout grp;
      // After the base binding the mode chooses the source: 4, 3 and 8 each look the data field up
      // in a fixed named parameter source; 2, 6 and 7 look it up in the source named by the field
      // label and then resolve the row index; other modes bind nothing.
      super.bindDataSource();
      String sourceId2 = getFieldLabel();
      int mode = getMode();
      switch (mode) {
         case 4:
            container = document.findParam(getDataField(), "OZParam");
            dataSourceIndex = 0;
            refreshFieldIndex();
            return;
         case 3:
            container = document.findParam(getDataField(), "OZSystem");
            dataSourceIndex = 0;
            refreshFieldIndex();
            return;
         case 2:
            sourceId = sourceId2;
            container = document.findParam(getDataField(), sourceId);
            dataSourceIndex = 0;
            if (container != null) {
               IntRef sep = new IntRef(dataSourceIndex);
               // When the cell's own data set is the container its row index is used; otherwise
               // the set is located again by field and label, and only when that finds the same
               // container is its index kept, leaving 0 otherwise.
               SortableDataSet obj = findDataSet(sep);
               if (obj != container) {
                  IntRef sep2 = new IntRef(0);
                  RecordSource obj3 =
                        FieldValueUtil.locateDataSet(document, null, 0,
                              this, getDataField(), sourceId, "", sep2);
                  if (mode != 7 && sep2.value < 0) {
                     // A negative located index is raised to 0 before it can become the row index.
                     sep2.value = 0;
                  }
                  if (container == obj3) {
                     dataSourceIndex = sep2.value;
                  }
               } else {
                  dataSourceIndex = sep.value;
               }
            }
            // The field index is resolved now that the container is known; resolveFieldIndex only
            // looks it up while the index is negative and the container is open.
            refreshFieldIndex();
            return;
         case 6:
            sourceId = sourceId2;
            // Mode 6 also registers the cell with its layout owner before binding to the data set.
            grp = findLayoutOwner();
            if (grp != null) {
               grp.registerStyle(this);
            }
            container = document.findParam(getDataField(), sourceId);
            dataSourceIndex = 0;
            if (container != null) {
               IntRef sep3 = new IntRef(dataSourceIndex);
               SortableDataSet obj4 = findDataSet(sep3);
               if (obj4 != container) {
                  IntRef sep4 = new IntRef(0);
                  RecordSource obj5 =
                        FieldValueUtil.locateDataSet(document, null, 0,
                              this, getDataField(), sourceId, "", sep4);
                  if (mode != 7 && sep4.value < 0) {
                     sep4.value = 0;
                  }
                  if (container == obj5) {
                     dataSourceIndex = sep4.value;
                  }
               } else {
                  dataSourceIndex = sep3.value;
               }
            }
            refreshFieldIndex();
            return;
         case 7:
            sourceId = sourceId2;
            container = document.findParam(getDataField(), sourceId);
            dataSourceIndex = 0;
            if (container != null) {
               IntRef sep5 = new IntRef(dataSourceIndex);
               SortableDataSet obj6 = findDataSet(sep5);
               if (obj6 != container) {
                  IntRef sep6 = new IntRef(0);
                  RecordSource obj7 =
                        FieldValueUtil.locateDataSet(document, null, 0,
                              this, getDataField(), sourceId, "", sep6);
                  if (mode != 7 && sep6.value < 0) {
                     sep6.value = 0;
                  }
                  if (container == obj7) {
                     dataSourceIndex = sep6.value;
                  }
               } else {
                  dataSourceIndex = sep5.value;
               }
            }
            refreshFieldIndex();
            return;
         case 8:
            container = document.findParam(getDataField(), "OZResource");
            dataSourceIndex = 0;
            refreshFieldIndex();
            return;
         default:
            return;
      }
   }

   public void setDataSource(SortableDataSet pane, int det) {
      // Binds directly, bypassing the mode-based lookup; the field index is left as it is.
      container = pane;
      dataSourceIndex = det;
   }

   public void clearDataSource() {
      container = null;
   }

   public void loadScriptValue() {
      SortableDataSet subject = null;
      int sIdx = 0;
      // A data set goes to the script only when a filter state asks for filtering but has no
      // filter yet, and the script is non-empty and does not start with "null"; otherwise the
      // script runs with no data set and row 0.
      if (filterState != null) {
         if (filterState.useFilter && filterState.filter == null) {
            String content = getScriptCode();
            if (content.length() != 0 && OZ.compareLeft(content, "null", 4) != 0) {
               IntRef frame = new IntRef(sIdx);
               if (container != null) {
                  // For modes 3, 4 and 8 the container is a parameter source, so the cell's own
                  // data set is looked up instead; other modes pass the bound container and row.
                  switch (getMode()) {
                     case 3:
                     case 4:
                     case 8:
                        subject = findDataSet(frame);
                        sIdx = frame.value;
                        break;
                     default:
                        subject = container;
                        sIdx = dataSourceIndex;
                        break;
                  }
               } else {
                  subject = findDataSet(frame);
                  sIdx = frame.value;
               }
            }
         }
      }
      // A failing script replaces the caption with a fixed error text.
      if (!runScript(getScriptCode(), subject, sIdx)) {
         setCaptionText("SCRIPT ERROR");
      }
   }

   /**
    * Stores the formula and, unless the caption is marked as user input, evaluates it at once in
    * the context of the cell's container and shows the result.
    */
   public void setFormattedValue(String value) {
      setFormat(value);
      if (!hidden) {
         FormulaEvaluator expr =
               new FormulaEvaluator(getFormat2(), document, parent);
         expr.setOutput(getDataField());
         expr.addContext(getContainerRef());
         String result = expr.evaluate();
         setCaptionText(result);
      }
   }

   public boolean acceptUserInput(String text) {
      // Marks the caption as user-supplied: while hidden is true, updateCaption leaves modes 3 to
      // 8 alone, and the binding and formula setters clear the mark again. Selectable cells store
      // CRLF as LF.
      hidden = true;
      if (isSelectable()) {
         setCaptionText(OZ.replaceText(text, "\r\n", "\n"));
      } else {
         setCaptionText(text);
      }
      return true;
   }

   public boolean updateCaption() {
      String format;
      // Empty "[]" indexes in the source reference are resolved first; then the caption is filled
      // by mode, the cell script runs and the result is formatted.
      loadDefinition();
      int mode = getMode();
      // cases that only break out of the switch continue with the shared data-set lookup below
      captionLookup:
      {
         switch (mode) {
            case 1:
               // Static text. Image cells and type-45 cells replace each parameter marker in their
               // text with that form parameter's value; other static cells keep their text
               // unchanged.
               if (getKind() == 2 || getTypeCode() == 45) {
                  // replace every #OZFormParam.<name># with the parameter's value
                  String source = getText();
                  String pattern2 = "#OZFormParam.";
                  int pos = 0;
                  while (true) {
                     int toid = source.indexOf(pattern2, pos);
                     if (toid != -1) {
                        int toid2 = source.indexOf("#", toid + 1);
                        if (toid2 == -1) {
                           break;
                        }
                        String string4 = OZ.safeSubstring(source, toid + pattern2.length(),
                              toid2 - (toid + pattern2.length()));
                        try {
                           format = document.getFormParams()
                                 .getString(0, document.getFormParams().findIndex(string4));
                        } catch (IOException e) {
                           throw new StreamException(e);
                        }
                        String format2 =
                              OZ.replaceText(source, pattern2 + string4 + "#", format);
                        // The search resumes at the start of the inserted value plus its length,
                        // so a value that itself contains a marker is not expanded again.
                        pos = toid + format.length();
                        source = format2;
                        setCaptionText(source);
                     } else {
                        break;
                     }
                  }
               }
               break captionLookup;
            case 2:
               // This break leaves the switch but not the labelled block, so mode 2 continues with
               // the shared data-set read after the switch.
               break;
            case 3:
               if (hidden) {
                  break captionLookup;
               }
               String source2 = getFieldName();
               try {
                  setCaptionText(
                        document.getSystemParams().getString(0, document.getSystemParams().findIndex(source2)));
                  // For the date and time system values the numeric value is also recorded under
                  // the caption text, so that text can be mapped back to the stored time.
                  if (source2.equals("Date") || source2.equals("Time") || source2.equals("Date/Time")
                        || source2.equals("Created_Date") || source2.equals("Created_Time")
                        || source2.equals("Created_Date/Time")) {
                     long dateConv =
                           document.getSystemParams().getLong(0, document.getSystemParams().findIndex(source2));
                     if (dateConv > 0) {
                        DateValue.getKnownTimes().put(getText(), dateConv);
                     }
                  }
               } catch (IOException e) {
                  OZ.SEND_DEBUG(e.getMessage());
               }
               break captionLookup;
            case 4:
               if (hidden) {
                  break captionLookup;
               }
               // With a data field and container, the field of row 0 is read. Missing data shows
               // the placeholder chosen by diagonal type: 1 "null data", 6 "0", 7 "-", anything
               // else empty.
               if (getDataField().length() > 0 && container != null) {
                  resolveFieldIndex(false);
                  try {
                     setCaptionText(container.getString(0, getFieldIndex()));
                     break captionLookup;
                  } catch (SourceException e) {
                     OZ.SEND_DEBUG(e.GetErrorMessageSuper());
                     if (!document.isQuiet()) {
                        setCaptionText(e.GetErrorMessageSuper());
                     }
                     break captionLookup;
                  } catch (MissingDataException e) {
                     setDiagonalEnabled(true);
                     if (getDiagonalType() == 1) {
                        setCaptionText("null data");
                     } else if (getDiagonalType() == 6) {
                        setCaptionText("0");
                     } else if (getDiagonalType() == 7) {
                        setCaptionText("-");
                     } else {
                        setCaptionText("");
                     }
                     break captionLookup;
                  } catch (Throwable e) {
                     OZ.SEND_DEBUG("internal error");
                     setCaptionText(" ");
                     break captionLookup;
                  }
               }

               // Without a data field or container the value comes from the form parameters by
               // field name instead.
               try {
                  setCaptionText(
                        document.getFormParams().getString(0, document.getFormParams().findIndex(getFieldName())));
               } catch (SourceException e) {
                  OZ.SEND_DEBUG(e.GetErrorMessageSuper());
                  setCaptionText(" ");
               } catch (Throwable e) {
                  BarcodeException.printStackTrace_Debug(e);
                  setCaptionText("null data");
               }
               break captionLookup;
            case 5:
               if (hidden) {
                  break captionLookup;
               }
               FormulaEvaluator expr =
                     new FormulaEvaluator(getFormat2(), document, parent);
               expr.setOutput(getDataField());
               expr.addContext(getContainerRef());
               setCaptionText(expr.evaluate());
               break captionLookup;
            // Mode 6 returns at once: neither the script nor formatting runs.
            case 6:
               return true;
            case 7:
               if (container == null) {
                  OZ.SEND_ERROR(
                        "[" + getName() + "] : setCaption: dataSource instanceof null!!");
                  break captionLookup;
               } else if (getDecimals() == 0) {
                  break;
               } else {
                  if (hidden) {
                     break captionLookup;
                  }
                  try {
                     resolveFieldIndex(false);
                     ExpressionEvaluator fe = new ExpressionEvaluator(document, parent);
                     fe.addContext(getContainerRef());
                     int queryField = -1;
                     try {
                        // The tooltip and help text name optional extra fields for the aggregate;
                        // a name that cannot be found leaves its index at -1.
                        String target = getTooltip();
                        if (target.length() > 0) {
                           queryField = container.findIndex(target);
                        }
                     } catch (SourceException e) {
                        OZ.SEND_DEBUG(e.GetErrorMessageSuper());
                     } catch (IOException e) {
                        OZ.SEND_DEBUG(e.getMessage());
                     }
                     int grandField = -1;
                     try {
                        String helpStr = getHelpText();
                        if (helpStr.length() > 0) {
                           grandField = container.findIndex(helpStr);
                        }
                     } catch (SourceException e) {
                        OZ.SEND_DEBUG(e.GetErrorMessageSuper());
                     } catch (IOException e) {
                        OZ.SEND_DEBUG(e.getMessage());
                     }
                     int func = getDecimals();
                     int sep = dataSourceIndex;
                     if (sep < 0) {
                        sep = 0;
                     }
                     // Functions 6 and 16 are shown as whole numbers and the rest through the
                     // double formatter, so 3.0 under function 6 shows "3".
                     if (func != 6 && func != 16) {
                        try {
                           String newStr3 =
                                 OZ.doubleToString(fe.aggregate(func, container, sep, getFieldName(),
                                       queryField, grandField, isCaptionVisible(), -1, -1));
                           setCaptionText(newStr3);
                           break captionLookup;
                        } catch (IOException e) {
                           OZ.SEND_DEBUG(e.getMessage());
                           break captionLookup;
                        }
                     } else {
                        try {
                           String newStr2 = OZ
                                 .toStringOf(Integer.valueOf((int) fe.aggregate(func, container, sep,
                                       getFieldName(), queryField, grandField, isCaptionVisible(), -1, -1)));
                           setCaptionText(newStr2);
                        } catch (IOException e) {
                           OZ.SEND_DEBUG(e.getMessage());
                        }
                     }
                  } catch (SourceException e) {
                     OZ.SEND_DEBUG(e.GetErrorMessageSuper());
                     if (!document.isQuiet()) {
                        setCaptionText(e.GetErrorMessageSuper());
                     }
                  } catch (MissingDataException e) {
                     // Missing data inside a header-enabled band (type codes 4, 75, 76, 21) or a
                     // collapsed type-14 band shows an empty caption; elsewhere the diagonal-type
                     // placeholder is used. The script and formatting then run and the method
                     // returns here.
                     if (getContainerRef() != null
                           && (getContainerRef().getTypeCode() == 4
                                 && ((BaseBand) getContainerRef()).isHeaderEnabled()
                                 || getContainerRef().getTypeCode() == 75
                                       && ((BaseBand) getContainerRef()).isHeaderEnabled()
                                 || getContainerRef().getTypeCode() == 76
                                       && ((BaseBand) getContainerRef()).isHeaderEnabled()
                                 || getContainerRef().getTypeCode() == 21
                                       && ((BaseBand) getContainerRef()).isHeaderEnabled()
                                 || getContainerRef().getTypeCode() == 14
                                       && ((BandShape) getContainerRef()).isCollapsed())) {
                        setCaptionText("");
                     } else {
                        setDiagonalEnabled(true);
                        if (getDiagonalType() == 1) {
                           setCaptionText("null data");
                        } else if (getDiagonalType() == 6) {
                           setCaptionText("0");
                        } else if (getDiagonalType() == 7) {
                           setCaptionText("-");
                        } else {
                           setCaptionText("");
                        }
                     }
                     loadScriptValue();
                     if (getText().length() > 0) {
                        formatCaption();
                        if (isSelectable()) {
                           setCaptionText(OZ.replaceText(getText(), "\r\n", "\n"));
                        }
                     }
                     return true;
                  } catch (Error e) {
                     OZ.SEND_DEBUG("internal error");
                     setCaptionText(" ");
                  }
               }
               break captionLookup;
            case 8:
               if (hidden) {
                  break captionLookup;
               }
               // With no resource source the placeholder is chosen by diagonal type, as for
               // missing data.
               if (document.getResourceParams() == null) {
                  setDiagonalEnabled(true);
                  if (getDiagonalType() == 1) {
                     setCaptionText("null data");
                  } else if (getDiagonalType() == 6) {
                     setCaptionText("0");
                  } else if (getDiagonalType() == 7) {
                     setCaptionText("-");
                  } else {
                     setCaptionText("");
                  }
               } else {
                  resolveFieldIndex(false);
                  try {
                     setCaptionText(document.getResourceParams()
                           .getString(0, document.getResourceParams().findIndex(getFieldName())));
                  } catch (SourceException e) {
                     OZ.SEND_DEBUG(e.GetErrorMessageSuper());
                     setCaptionText(" ");
                  } catch (Throwable e) {
                     BarcodeException.printStackTrace_Debug(e);
                     setCaptionText("null data");
                  }
               }
               break captionLookup;
            default:
               break captionLookup;
         }
         // Shared read for mode 2 and for mode 7 with decimals 0. A negative field index shows a
         // single space.
         if (container == null) {
            OZ.SEND_ERROR("[" + getName() + "] : setCaption: dataSource instanceof null!!");
         } else if (!hidden) {
            try {
               resolveFieldIndex(false);
               if (getFieldIndex() < 0) {
                  OZ.SEND_DEBUG(getName() + ": setCaption: illigal field index number: "
                        + OZ.toStringOf(Integer.valueOf(getFieldIndex())));
                  setCaptionText(" ");
               } else if (mode == 7) {
                  try {
                     // lets the IOException handler below compile
                     if (false) {
                        throw (IOException) null;
                     }
                     int sIdx = dataSourceIndex;
                     // Mode 7 reads through a cursor guard released in finally. A loaded row with
                     // no row count is read and its cursor reset; an unloaded one while the set
                     // has data raises missing data; an empty set shows "0" for the listed field
                     // types and "" for any other type.
                     DataSetCursorGuard guard = new DataSetCursorGuard(container, sIdx);
                     try {
                        if (sIdx < 0) {
                           sIdx = 0;
                        }
                        if (container.getRowCountAt(sIdx) < 1) {
                           if (container.isRowLoaded(sIdx)) {
                              setCaptionText(container.getString(sIdx, getFieldIndex()));
                              container.resetCursor(sIdx);
                           } else if (!container.isEmpty()) {
                              throw new MissingDataException();
                           } else {
                              switch (container.getFieldType(getFieldIndex())) {
                                 case -6:
                                 case -5:
                                 case 2:
                                 case 3:
                                 case 4:
                                 case 5:
                                 case 6:
                                 case 7:
                                 case 8:
                                    setCaptionText("0");
                                    break;
                                 default:
                                    setCaptionText("");
                                    break;
                              }
                           }
                        } else {
                           String s1 = container.getString(sIdx, getFieldIndex());
                           setCaptionText(s1);
                        }
                     } finally {
                        guard.release();
                     }
                  } catch (IOException e) {
                     OZ.SEND_DEBUG(e.getMessage());
                  }
               } else {
                  try {
                     // lets the IOException handler below compile
                     if (false) {
                        throw (IOException) null;
                     }
                     // Other modes read the field straight from the bound row.
                     String s12 = container.getString(dataSourceIndex, getFieldIndex());
                     setCaptionText(s12);
                  } catch (IOException e) {
                     OZ.SEND_DEBUG(e.getMessage());
                  }
               }
            } catch (SourceException e) {
               OZ.SEND_DEBUG(e.GetErrorMessageSuper());
               if (!document.isQuiet()) {
                  setCaptionText(e.GetErrorMessageSuper());
               }
            } catch (MissingDataException e) {
               if (getContainerRef() != null && (getContainerRef().getTypeCode() == 4
                     && ((BaseBand) getContainerRef()).isHeaderEnabled()
                     || getContainerRef().getTypeCode() == 75
                           && ((BaseBand) getContainerRef()).isHeaderEnabled()
                     || getContainerRef().getTypeCode() == 76
                           && ((BaseBand) getContainerRef()).isHeaderEnabled()
                     || getContainerRef().getTypeCode() == 21
                           && ((BaseBand) getContainerRef()).isHeaderEnabled()
                     || getContainerRef().getTypeCode() == 14
                           && ((BandShape) getContainerRef()).isCollapsed())) {
                  setCaptionText("");
               } else {
                  setDiagonalEnabled(true);
                  if (getDiagonalType() == 1) {
                     setCaptionText("null data");
                  } else if (getDiagonalType() == 6) {
                     setCaptionText("0");
                  } else if (getDiagonalType() == 7) {
                     setCaptionText("-");
                  } else {
                     setCaptionText("");
                  }
               }
               loadScriptValue();
               if (getText().length() != 0) {
                  formatCaption();
                  if (isSelectable()) {
                     setCaptionText(OZ.replaceText(getText(), "\r\n", "\n"));
                  }
               }
               return true;
            } catch (Error e) {
               OZ.SEND_DEBUG("internal error");
               setCaptionText(" ");
            }
         }
      }
      // Paths that end here run the script, then format. Mode 3 names starting with "D" or "Ti"
      // format the system time value instead of the text.
      loadScriptValue();
      if (mode == 3) {
         String strMode = getFieldName();
         if (!OZ.isNullOrEmpty(strMode)) {
            switch (strMode.charAt(0)) {
               case 'D':
                  try {
                     // lets the IOException handler below compile
                     if (false) {
                        throw (IOException) null;
                     }
                     setCaptionFromValue(document.getSystemParams().getLong(0, 0));
                     break;
                  } catch (IOException e) {
                     OZ.SEND_DEBUG(e.getMessage());
                  }
                  break;
               case 'T':
                  if (strMode.charAt(1) == 'i') {
                     try {
                        // lets the IOException handler below compile
                        if (false) {
                           throw (IOException) null;
                        }
                        setCaptionFromValue(document.getSystemParams().getLong(0, 0));
                        break;
                     } catch (IOException e) {
                        OZ.SEND_DEBUG(e.getMessage());
                     }
                  } else {
                     formatCaption();
                     break;
                  }
                  break;
               default:
                  formatCaption();
                  break;
            }
         }
      } else {
         formatCaption();
      }
      // Selectable cells keep LF line ends whatever the formatting produced.
      if (isSelectable()) {
         setCaptionText(OZ.replaceText(getText(), "\r\n", "\n"));
      }
      return true;
   }

//-------------------------------------------------------------------------
//	Caption, settings and serialization
//-------------------------------------------------------------------------

		
	/**
	 * Updates the caption with the current data source value and formats it
	 * with {@link #formatCaption()}.
	 *
	 * @param pb binding state holding the previous caption
	 * @param changed whether the binding already counts as changed
	 * @return whether the caption changed
	 */
	public boolean updateCaption(Binding pb, boolean changed)
	{
		// Empty "[]" indexes in the source reference are resolved before reading.
		loadDefinition();
		String captionText = "";
		if (container == null)
		{
			String prefix = "[" + getName();

			String msg = (prefix) + "] : setCaption: dataSource instanceof null!!";
			OZ.SEND_ERROR(msg);
		}
		else
		{
			try
			{
				// lets the IOException handler below compile
				if (false) {
					throw (IOException) null;
				}
				resolveFieldIndex(false);
				// With no source name the binding tracks the row number: a different row clears
				// the cached value and counts as a change.
				if (pb.sourceName.equals(""))
				{
					int recNr = container.getRowNumber(dataSourceIndex);
					
					if (recNr != pb.recordNumber)
					{
						pb.recordNumber = recNr;
						pb.cachedValue = null;
						changed = true;
					}
				}
				
				if (getFieldIndex() < 0)
				{
					String msg = (getName()) + ": setCaption: illigal field index number: " + OZ.toText(Integer.valueOf(getFieldIndex()));
					OZ.SEND_DEBUG(msg);
					captionText = " ";
				}
				else
				{
					captionText = container.getString(dataSourceIndex, getFieldIndex());
				}

			}
			catch (IOException ioe)
			{
				OZ.SEND_DEBUG(ioe.getMessage());
				setCaptionText(ioe.getMessage());
			}
			catch (SourceException sourceEx)
			{
				OZ.SEND_DEBUG(sourceEx.GetErrorMessageSuper());
				if (!document.isQuiet())
					setCaptionText(sourceEx.GetErrorMessageSuper());
			}
			catch (MissingDataException missingEx)
			{
				String text;

				// Missing data in a header-enabled band or a collapsed type-14 band gives an empty
				// text; otherwise "null data" for diagonal type 1 and empty for every other type
				// (this variant has no "0" or "-").
				if (getParent() != null
				&&(
				(getParent().getTypeCode() == 4  && ((BaseBand) getParent()).isHeaderEnabled())
				||(getParent().getTypeCode() == 75 && ((BaseBand) getParent()).isHeaderEnabled())
				||(getParent().getTypeCode() == 76 && ((BaseBand) getParent()).isHeaderEnabled())
				||(getParent().getTypeCode() == 21 && ((BaseBand) getParent()).isHeaderEnabled())
				||(getParent().getTypeCode() == 14 && (((BandShape) getParent()).isCollapsed()))
				))
				{
					text = "";
				}
				else
				{
					setDiagonalEnabled(true);
					if (getDiagonalType() == 1)
						text = "null data";
					else
						text = "";
				}
				setCaptionText(text);
				
				// The new text is compared with the last caption kept in the binding; a difference
				// marks the binding changed and makes the method return true.
				if(text.equals(pb.caption))
					pb.changed = changed;
				else
				{
					pb.changed = true;
					changed = true;
				}
				
				if (pb.changed)
				{
					notifyCaptionChanged();
	
					if (getText().length() > 0)
					{
						formatCaption();
						if (isSelectable())
							setCaptionText(OZ.replaceAll(getText(), "\r\n", "\n"));
					}
				}
				pb.caption = text;
				return changed;
			}
		}
		setCaptionText(captionText);
		
		if(captionText.equals(pb.caption))
			pb.changed = changed;
		else
		{
			pb.changed = true;
			changed = true;
		}
		
		if (pb.changed)
			notifyCaptionChanged();
		
		// Formatting runs whether or not the caption changed.
		formatCaption();
		if (isSelectable())
			setCaptionText(OZ.replaceAll(getText(), "\r\n", "\n"));
		 	     							 
		pb.caption = captionText;
		return changed;
	}
	
	/** Returns the bound field's value as a long, or -1 */
	public long getNumericValue() {
		// Field types 91, 92 and 93 are read as longs from the bound row, with a negative row
		// reading row 0; other types are read only from a system data set cursor, at row 0. Any
		// other case or any error gives -1.
		if (container == null) return -1;
		long value;
		try {
			refreshFieldIndex();
			switch (container.getFieldType(getFieldIndex())) {
				case 91:
				case 92:
				case 93:
					value = container.getLong(OZ.maxInt(dataSourceIndex, 0), getFieldIndex());
					break;
				default:
					if (container instanceof SystemDataSetCursor) {
						value = container.getLong(0, getFieldIndex());
						break;
					}
					return -1;
			}
		} catch (Throwable ex) {
			BarcodeException.printStackTrace_Debug(ex);
			return -1;
		}
		return value; 
	}

	public void setCaptionText(String p) {
		// An unchanged text is a no-op, so no cache is dropped. A new text resets the scale to -1
		// and marks bits 0 to 3 dirty, which drops or resets renderCache.
		if (this.captionText.equals(p))
			return;
		this.captionText = p;
		setScale(-1);
		markDirty(15);
	}

	public void setText(String text) {
		setCaptionText(text);
	}

	public void setMode(int val) {
		// Changing the binding mode clears the user-input mark, so the next updateCaption reads
		// data again; the other binding setters below do the same.
		props = props.withInt(2162690, val);
		hidden = false;
	}
	
	public int getMode() {
		return props.getInt(2162690);
	}

	public void setKind(int val) {
		// When a kind is already stored and equals the new one nothing happens. Otherwise the old
		// render object is dropped first, because each kind casts renderCache to its own type.
		if (props.has(2162691)) {
			if (getKind() == val) return;
		}
		dropRenderCache();

		props = props.withInt(2162691, val);
	}

	public void setKindIfAllowed(int val) {
		if (!isKindAllowed(val)) return;
		setKind(val);
	}

	public int getKind() {
		return props.getInt(2162691);
	}

	public void setKindByName(String nameP) {
		// Names are compared ignoring case; an unknown name leaves the kind unchanged.
		if (OZ.compareIgnoreCase(nameP, "Label") == 0) {
			setKind(1);
		} else if (OZ.compareIgnoreCase(nameP, "Image") == 0) {
			setKind(2);
		} else if (OZ.compareIgnoreCase(nameP, "Barcode") == 0) {
			setKind(3);
		} else if (OZ.compareIgnoreCase(nameP, "UserComponent") == 0 || OZ.compareIgnoreCase(nameP, "User") == 0) {
			setKind(5);
		} else if (OZ.compareIgnoreCase(nameP, "PDF417Barcode") == 0 || OZ.compareIgnoreCase(nameP, "PDF417") == 0) {
			setKind(7);
		} else if (OZ.compareIgnoreCase(nameP, "HTML") == 0) {
			setKind(8);
		} else if (OZ.compareIgnoreCase(nameP, "QRBarcode") == 0) {
			setKind(9);
		} else if (OZ.compareIgnoreCase(nameP, "DataMatrixBarcode") == 0) {
			setKind(10);
		}
	}

	public void setLeftOffset(int val) {
		props = props.withInt(2162692, val);
	}

	public int getLeftOffset() {
		return props.getInt(2162692);
	}

	public void setVerticalAlign(int val) {
		props = props.withInt(2162693, val);
	}

	public int getVerticalAlign() {
		return props.getInt(2162693);
	}

	public void setDataField(String val) {
		props = props.withString(2162695, val);
		hidden = false;
	}
	
	public String getDataField() {
		return props.getString(2162695);
	}

	public void setFieldLabel(String val) {
		props = props.withString(2162694, val);
		hidden = false;
	}
	
	public String getFieldLabel() {
		return props.getString(2162694);
	}
	
	public void setFieldName(String val) {
		props = props.withString(2162696, val);
		// A new field name resets the cached index to -1 so resolveFieldIndex looks it up again.
		setFieldIndex(-1);
	}
	
	public String getFieldName() {
		return props.getString(2162696);
	}
	
	public void setFormat(String val) {
		props = props.withString(2162697, val);
		hidden = false;
	}

	public String getFormat2() {
		return props.getString(2162697);
	}

	public void setExpression(String val) {
		props = props.withString(2162698, val);
		hidden = false;
	}
	
	public String getExpression() {
		return props.getString(2162698);
	}
	
	public void setAllowedKinds(String strs) {
		// If the current kind appears among the separated entries the string is stored as given;
		// otherwise the entries are joined again with the same separator and stored.
		String kind = OZ.toText(Integer.valueOf(getKind()));
		String[] currKinds = StringSplitter.split("#%$oz*&^", strs);
		for (int i = 0; i < currKinds.length; i++) {
			if (currKinds[i].equals(kind)) {
				props = props.withString(2162689, strs);
				return;
			}
		}
		String val = StringSplitter.join("#%$oz*&^", currKinds);
		props = props.withString(2162689, val);
	}

	public String getAllowedKinds() {
		return props.getString(2162689);
	}

	public boolean isKindAllowed(int kindP) {
		// The current kind is always allowed; any other must appear as decimal text among the
		// entries, so kind 3 needs an entry "3".
		if (kindP == getKind()) return true;
		String[] currKinds = StringSplitter.split("#%$oz*&^", getAllowedKinds());
		String kind = OZ.toText(Integer.valueOf(kindP));
		for (int i = 0; i < currKinds.length; i++) {
			if (currKinds[i].equals(kind)) return true;
		}
		return false;
	}

	public void setTocLevel(int val) {
		props = props.withInt(2162699, val);
	}
	
	public int getTocLevel() {
		return props.getInt(2162699);
	}
	
	public void setFieldIndex(int val) {
		props = props.withInt(2162701, val);
		hidden = false;
	}
	
	public int getFieldIndex() {
		return props.getInt(2162701);
	}
	
	public void setDecimals(int val) {
		props = props.withInt(2162702, val);
		hidden = false;
	}
	
	public int getDecimals() {
		return props.getInt(2162702);
	}

	public void setTooltip(String val) {
		props = props.withString(2162705, val);
		hidden = false;
	}
	
	public String getTooltip() {
		return props.getString(2162705);
	}

	public void setHelpText(String val) {
		props = props.withString(2162706, val);
		hidden = false;
	}
	
	public String getHelpText() {
		return props.getString(2162706);
	}

	public void setCaptionVisible(boolean val) {
		props = props.withBoolean(2162707, val);
		hidden = false;
	}
	
	public boolean isCaptionVisible() {
		return props.getBoolean(2162707);
	}

	public void refreshFieldIndex() {
		resolveFieldIndex(true);
	}

	public void resolveFieldIndex(boolean strict) {
		// Only looks up while the index is negative. In strict mode a closed container is left
		// alone so a later call can retry; an empty field name leaves -1.
		if (container != null && getFieldIndex() < 0) {
			try {
				// lets the IOException handler below compile
				if (false) {
					throw (IOException) null;
				}
				if (strict && !container.isOpen()) return;
				String fieldName = getFieldName();
				if (fieldName.length() > 0)  {
					setFieldIndex(container.findIndex(fieldName));
				}
			} catch (SourceException ex) {
				OZ.SEND_DEBUG(ex.GetErrorMessageSuper());
			} catch (IOException ex2) {
				OZ.SEND_DEBUG(ex2.getMessage());
			}
		}
	}

	@Override
	public boolean setProperty(String propName, String value) {
		// FRAMECOLOR sets the four side colours and one more colour key to the same value and is
		// handled entirely here; FONTSIZE sets the size and still goes on to the base class.
		if (propName.equals("FRAMECOLOR")) {
			int color = OZ.toRgb(OZ.parseInt(value));
			props = props.withColor(1179681, color);
			props = props.withColor(1179682, color);
			props = props.withColor(1179683, color);
			props = props.withColor(1179684, color);
			props = props.withColor(1179656, color);
			return true;
		} else if (propName.equals("FONTSIZE")) {
			int fontSize = OZ.parseInt(value);
			setFontSize(fontSize);
		}
		// Names the base class handles end here; the rest are cell-specific.
		if (super.setProperty(propName, value)) return true;
		 if (propName.equals("EFFECT")) {
			setOrientation(parseLineStyle(value));
		} else if (propName.equals("PAINTTYPE")) {
			setKind(OZ.parseInt(value));
		} else if (propName.equals("STRETCH")) {
			setFitMode(OZ.parseInt(value));
		} else if (propName.equals("AUTOFONTSIZE")) {
			// Values map to 1 (true), 0 (false), 2, 3 and 4; any other value changes nothing but
			// the method still returns true.
			if (OZ.compareIgnoreCase(value, "true") == 0)
				setFixedSizeMode(1);
			else if (OZ.compareIgnoreCase(value, "false") == 0)
				setFixedSizeMode(0);
			else if (OZ.compareIgnoreCase(value, "smalleronly") == 0)
				setFixedSizeMode(2);
			else if (OZ.compareIgnoreCase(value, "largeronly") == 0)
				setFixedSizeMode(3);
			else if (OZ.compareIgnoreCase(value, "smalleronlywithendedit") == 0)
				setFixedSizeMode(4);
		} else if (propName.equals("IMGSTYLE")) {
			setImageStyle(parseFitModeName(value));
		} else if (propName.equals("PRIORLABELNAME")) {
			// "Root" is stored as empty, and getProperty maps an empty value back to "Root".
			if (value.equals("Root"))
				setPriorLabelName("");
			else
				setPriorLabelName(value);
		} else {
			// Unknown names go to the kind-5 user component, created on demand; other kinds return
			// false.
			if (getKind() == 5) {
				UserComponent comp = (UserComponent) renderCache;
				if (comp == null) {
					comp = new UserComponent();
					comp.create(document.getBaseDir(), document.getWorkDir(), getTextFormula(), document.getClientContext(), SessionState.current().baseUrl);
					renderCache = comp;
				}
				return comp.setProperty(propName, value);
			}
			return false;
		}
		return true;
	}
		
	@Override
	public Object getProperty(String propName) {
		Object v = super.getProperty(propName);
		// The base class returns the lock sentinel for names it does not know; only then are the
		// cell's own names tried, and the sentinel is returned again for unknown names.
		if (v != OZ.lock) return v;
		
		if (propName.equals("EFFECT")) {
			return toLineStyleName(getFillMode());
		} else if (propName.equals("STRETCH")) {
			return new IntValue(getFitMode());
		} else if (propName.equals("AUTOFONTSIZE")) {
			switch (getFixedSizeMode())
			{
				case 0:
					return "false";
				case 1:
					return "true";
				case 2:
					return "smalleronly";
				case 3:
					return "largeronly";
				case 4:
					// The text returned for mode 4 differs in case from the one setProperty lists,
					// but setProperty compares ignoring case, so the value still maps back to 4.
					return "smallerOnlyWithEndEdit";
			}
			return "";
		} else if (propName.equals("IMGSTYLE")) {
			return toFitModeName(getImageStyle());
		} else if (propName.equals("PRIORLABELNAME")) {
			if (getPriorLabelName().equals(""))
				return "Root";
			else
				return getPriorLabelName();
		} else {
			if (getKind() == 5) {
				UserComponent comp = (UserComponent) renderCache;
				if (comp == null) {
					comp = new UserComponent();
					comp.create(document.getBaseDir(), document.getWorkDir(), getTextFormula(), document.getClientContext(), SessionState.current().baseUrl);
					renderCache = comp;
				}
				return comp.getProperty(propName);
			} else {
				return OZ.lock;
			}
		}
	}

	@Override
	public void writeTo(CJDataOutputStream out, int version) throws IOException
	{
		// Writes, after the base class: four side spacings, series and margins, flags, colours as
		// opaque RGB, texts, the kind-specific block, then the tail settings without version
		// checks.
		super.writeTo(out, version);
		getLeftSpacing().writeTo(out, version);
		getTopSpacing().writeTo(out, version);
		getRightSpacing().writeTo(out, version);
		getBottomSpacing().writeTo(out, version);
		getLeftSeries().writeTo(out, version);
		getTopSeries().writeTo(out, version);
		getRightSeries().writeTo(out, version);
		getBottomSeries().writeTo(out, version);
		OZ.writeFloatOrNan(out,(float) getLeftMargin());
		OZ.writeFloatOrNan(out,(float) getTopMargin());
		OZ.writeFloatOrNan(out,(float) getRightMargin());
		OZ.writeFloatOrNan(out,(float) getBottomMargin());
		out.writeBoolean(isClipping());
		out.writeBoolean(isPrintable());
		out.writeBoolean(isSelectable());
		out.writeInt(getDiagonalType());
		out.writeInt(OZ.toOpaqueRgb(getDiagonalColor()));
		out.writeInt(OZ.toOpaqueRgb(getHighlightColor()));
		out.writeInt(OZ.toOpaqueRgb(getOutlineColor()));
		out.writeInt(OZ.toOpaqueRgb(getShadeColor()));
		out.writeInt(OZ.toOpaqueRgb(getFillColor()));
		out.writeInt(OZ.toOpaqueRgb(getAlternateFontColor()));
		out.writeUTF2(captionText);
		out.writeUTF2(getDisplayFormat());
		out.writeUTF2(getFormatText());
		out.writeInt(getFontStyle());
		out.writeInt(getFontSize());
		int style = getStyleIndex();
		// True for style indexes 6 and 3, false for all others.
		out.writeBoolean(style == 6 || style == 3);
		out.writeBoolean(true);
		out.writeInt(getMode());
		out.writeInt(getKind());
		out.writeUTF2(getAllowedKinds());
		out.writeUTF2(getFieldName());
		out.writeUTF2(getExpression());
		// kind-specific settings, each block preceded by a presence flag
		switch (getKind())
		{
			case 1:
			case 8:
				out.writeBoolean(true);
				out.writeInt(getCharset());
				out.writeInt(getBorderWidth());
				out.writeInt(getStyleIndex());
				out.writeBoolean(isStrikeout());
				out.writeBoolean(isUnderline());
				out.writeInt(getFillMode());
				OZ.writeFloatOrNan(out,(float) getOpacity());
				OZ.writeFloatOrNan(out,(float) getRotation());
				OZ.writeFloatOrNan(out,(float) getPaddingLeft());
				OZ.writeFloatOrNan(out,(float) getPaddingRight());
				OZ.writeFloatOrNan(out,(float) getPaddingTop());
				OZ.writeFloatOrNan(out,(float) getPaddingBottom());
				out.writeBoolean(isBold());
				out.writeBoolean(isItalic());
				out.writeBoolean(isClipping());
				out.writeInt(getPattern());

				out.writeBoolean(false);
				
				out.writeInt(getFixedSizeMode());
				OZ.writeFloatOrNan(out,(float) getOffset());
				out.writeBoolean(isVisible());
				out.writeInt(getLayoutMode());
				out.writeBoolean(getSkipEmpty(false));
				break;

			case 2:
				out.writeBoolean(true);
				out.writeInt(getImageStyle());

				out.writeBoolean(isWrapEnabled());

				out.writeInt(getImageDpi());

				OZ.writeFloatOrNan(out,(float) getScale());
				break;

			case 3:
				out.writeBoolean(true);
				out.writeUTF2(getSymbolText()); 
		
				OZ.writeFloatOrNan(out,(float) getMarginLeft2());
				OZ.writeFloatOrNan(out,(float) getSpacing());
				OZ.writeFloatOrNan(out,(float) getFontScale());
				out.writeInt(getMarginTop2());
				OZ.writeFloatOrNan(out,(float) getSymbolScale());
				out.writeInt(getFillMode2());				
				out.writeInt(getLineMode());				
				out.writeInt(getHAlign());
				out.writeInt(getBorderWidth2());
				out.writeInt(getVAlign());
				out.writeInt(getRotationMode());
				out.writeInt(getFlags());
				out.writeUTF2(getBarcodeBarRatio());
		
				out.writeBoolean(isBarcodeFitToSize());
				break;

			case 4:
				out.writeBoolean(true);
				out.writeUTF2(getFormatText());
				OZ.writeFloatOrNan(out,(float) getFormatSize());
				OZ.writeFloatOrNan(out,(float) getFormatOffset());
				out.writeDouble((getFormatScale()));
				out.writeBoolean(isFormatFlag());
				out.writeInt(getFormatAlign());
				out.writeInt(getFormatMode());
				out.writeInt(getFormatFlagA());
				out.writeInt(getFormatFlagB());
				out.writeInt(getFormatFlagC());
				out.writeInt(getFormatFlagD());
				out.writeInt(getFormatFlagE());
				out.writeInt(getFormatLevel());
				break;

			case 5:
			{
				out.writeBoolean(true);
				out.writeUTF2(getTextFormula());
			
				// Kind 5 needs its component to write its state, so one is created from the text
				// formula when the cache is empty.
				UserComponent component = (UserComponent) renderCache;
				if (component == null)
				{
					component = new UserComponent();
					component.create(document.getBaseDir(), document.getWorkDir(), getTextFormula(), document.getClientContext(), SessionState.current().baseUrl);
					renderCache = component;
				}
				component.writeState(out, version);
			}
			break;
			
			case 7:
				out.writeBoolean(true);
				out.writeInt(getImageStyle());
				out.writeInt(getPdf417ColumnNumber());
				out.writeInt(getPdf417RowNumber());
				out.writeInt(getPdf417Ecc());
				out.writeInt(getPdf417XScale());
				out.writeInt(getPdf417YScale());
				break;

			case 9:
				out.writeBoolean(true);
				out.writeInt(getQrEncoding());
				out.writeInt(getQrEcc());
				out.writeFloat((float) (getQrBarcodeMargin()));
				break;
				
			case 10:
				out.writeBoolean(true);
				out.writeInt(getDataMatrixEncoding());
				out.writeFloat((float) (getDataMatrixBarcodeMargin()));
				out.writeBoolean(isDataMatrixGs1Compatible());
				break;

			case 11:
				out.writeBoolean(true);
				break;

			// Kind 11 writes true with nothing after it; unknown kinds write false.
			default:
				out.writeBoolean(false);
				break;
		}

		// A flag tells whether a border style follows.
		if (borderStyle != null)
		{
			out.writeBoolean(true);
			borderStyle.writeTo(out, version);
		}
		else
			out.writeBoolean(false);

		out.writeInt(getLeftOffset());
		out.writeInt(getVerticalAlign());

		out.writeBoolean(isDiagonalEnabled());
		out.writeBoolean(isAutoHeight());
		out.writeInt(getGrowMode());
		out.writeInt(OZ.toOpaqueRgb(getGrowLimit()));
		out.writeUTF2(getDataField());
		out.writeUTF2(getFieldLabel());
		out.writeUTF2(props.getString(2229764));
		out.writeInt(getBorderFlags());
		out.writeUTF2(props.getString(2229769));
		out.writeUTF2(props.getString(2229770));
		out.writeInt(getFontStyle());
		out.writeInt(OZ.unchanged(getAlternateLineWidth()));
		getLeftRange().writeTo(out, version);
		getTopRange().writeTo(out, version);
		getRightRange().writeTo(out, version);
		getBottomRange().writeTo(out, version);
		
		out.writeBoolean(isWrapped());
		
		out.writeUTF2(props.getString(2229776));
		
		out.writeInt(getDataIndex());
		
		out.writeUTF2(getFormatPattern());

		out.writeBoolean(isShrinkToFit());
		
		out.writeUTF2(getEditLink());
		
		out.writeInt(getOverlayLevel());
		
		out.writeInt(OZ.toOpaqueRgb(getTextFillColor()));
		
		out.writeInt(getShadowOffset());
		
		out.writeInt(getAnchorMode());
	}

	@Override
	public void writeTo(CJDataOutputStream out, IntObjectMap dsContext, int version) throws IOException {
		// Counterpart of the map-reading constructor: only the caption, the border style in odd
		// versions and the optional user component follow the base class data.
		super.writeTo(out, dsContext, version);
		out.writeUTF2(captionText);
		// odd versions carry the border style
		if (version%2 == 1)
		{
			if (borderStyle != null)
			{
				out.writeBoolean(true);
				borderStyle.writeTo(out, version);
			}
			else
				out.writeBoolean(false);
		}
		// The component is created on demand because its state must be written.
		if (getKind() == 5) {
			UserComponent component = (UserComponent) renderCache;
			if (component == null) {
				component = new UserComponent();
				component.create(document.getBaseDir(), document.getWorkDir(), getTextFormula(), document.getClientContext(), SessionState.current().baseUrl);
				renderCache = component;
			}
			out.writeBoolean(true);
			component.writeState(out, version);
		} else {
			out.writeBoolean(false);
		}
	}

	/**
	 * Formats the caption, except for shape types 59, 55 and 87, and reports
	 * pattern errors. Missing data is dealt with in {@link #updateCaption}.
	 */
	protected void formatCaption() {
		int kind = getTypeCode();
		if (kind != 59 && kind != 55 && kind != 87) {
			// The formatter reports through two holders: whether the value took the string case,
			// and any pattern error. A "-" for diagonal type 7 is the placeholder, not an error,
			// so the error is cleared.
			MutableBoolean selectCaseWasString = new MutableBoolean(false);
			StringRef patternError = new StringRef(null);
			resolveUserDefined();
			String caption = ValueFormatter.formatValue(this, selectCaseWasString, patternError);
			if (selectCaseWasString.value && OZ.compareIgnoreCase(caption, "-") == 0 && getDiagonalType() == 7){
				patternError.value = null;
			}else if (selectCaseWasString.value && !(this instanceof oz.client.shape.BaseShape2)) {
				if (patternError.value != null) {
					String msg = (getName()) + ": Pattern error. ";
					msg += "not a number type caption: ";
					msg += (getText()) + ":";
					msg += getDisplayFormat();
					OZ.SEND_ERROR((msg + ":"));
				}
				// The prefix is added only when it is not already at the start, so formatting
				// twice does not stack it.
				if (caption.indexOf("Pattern error!") != 0)
					caption = "Pattern error!" + caption;
			} else if (selectCaseWasString.value && patternError.value != null) {
				String msg = (getName()) + ": Pattern error. ";
				msg += "not a number type caption: ";
				msg += (getText()) + ":";
				msg += getDisplayFormat();
				OZ.SEND_ERROR((msg + ":"));
			}
			setCaptionText(caption);
		}
	}

	protected void setCaptionFromValue(long val) {
		MutableBoolean selectCaseWasString = new MutableBoolean(false);
		StringRef patternError = new StringRef(null);
		// Formats a numeric time value; unlike formatCaption this always adds the prefix when the
		// string case applies.
		String caption = ValueFormatter.formatWithTime(this, val, selectCaseWasString, patternError);
		if (selectCaseWasString.value && !(this instanceof oz.client.shape.BaseShape2)) {
			if (patternError.value != null) {
				String msg = (getName()) + ": Pattern error. ";
				msg += "not a number type caption: ";
				msg += (getText()) + ":";
				msg += getDisplayFormat();
				OZ.SEND_ERROR((msg + ":"));
			}
			caption = "Pattern error!" + caption;
		}
		setCaptionText(caption);
	}

	/**
	 * In mode 3, a field name starting with "D" or "Ti" takes its value from the
	 * system data set via {@link #setCaptionFromValue}; otherwise {@link #formatCaption()} is used.
	 */
	public void refreshCaption() {
		if (getMode() == 3) {
			String fieldName = getFieldName();
			if (!OZ.isEmpty(fieldName)) {
				switch (fieldName.charAt(0)) {
				case 'D':
					try {
						// lets the IOException handler below compile
						if (false) {
							throw (IOException) null;
						}
						setCaptionFromValue(document.getSystemParams().getLong(0, 0));
					} catch (IOException ex) {
						OZ.SEND_ERROR(ex.getMessage());
					}
					break;

				case 'T':
					if (fieldName.charAt(1) == 'i') {
						try {
							if (false) {
								throw (IOException) null;
							}
							setCaptionFromValue(document.getSystemParams().getLong(0, 0));
						} catch (IOException ex) {
							OZ.SEND_ERROR(ex.getMessage());
						}
						break;
					}
					formatCaption();
					break;

				default:
					formatCaption();
					break;
				}
			}
		} else {
			formatCaption();
		} 
	}

	/** Returns the next session-wide id, wrapped to 24 bits. */
	public static int nextId() {
		// Shared per session and wrapped to 24 bits: starting from 0xFFFFFF the next call returns
		// 0.
		SessionState session = SessionState.current();
		session.rotation++;
		session.rotation &= 0xffffff;
		return session.rotation;
	}

	/** sets the border params, creating the border style if needed */
	public void setBorderParams(int pThickness, int pTopLeft, int pTopRight, int pBottomLeft, int pBottomRight) {
		// Creates the border style on first use. The parameters map crosswise: the second goes to
		// top, the third to left, the fourth to bottom, the fifth to right and the first to angle.
		if (borderStyle == null)
			borderStyle = new ShapeBounds();
		borderStyle.top = pTopLeft;
		borderStyle.left = pTopRight;
		borderStyle.bottom = pBottomLeft;
		borderStyle.right = pBottomRight;
		borderStyle.angle = pThickness;
	}

	/** gets the border style */
	public ShapeBounds getBorderStyle() {
		return borderStyle;
	}

	/** sets the border style */
	public void setBorderStyle(ShapeBounds pStyle) {
		borderStyle = pStyle;
	}

	/**
	 * Sets the cell's place in its grid (kept in the border style bounds): style id, column, row,
	 * column span and row span.
	 */
	public void setBounds(int styleId, int left, int top, int right, int bottom) {
		// Always a new bounds object, so no other holder of the old one sees the change.
		ShapeBounds b = new ShapeBounds();
		b.angle = styleId;
		b.left = left;
		b.top = top;
		b.right = right;
		b.bottom = bottom;
		setBorderStyle(b);
	}

	public boolean isShown() {
		return !isHiddenFlag();
	}

	public void setHidden2(boolean pHide) {
		setHiddenFlag(!pHide);
	}
	
	/** toggles the state */
	public boolean toggleState(boolean pNewChecked, boolean force) {
		// Only label and layout-text kinds toggle. Labels with a non-zero right margin or a style
		// index other than 1 or 6 return the negated request; the rest return it unchanged.
		// Single-line is set when not bold, and cleared only with force on a bold cell.
		final int kind = getKind();
		if (kind != 1 && kind != 8) return false;
		try {
			int style = getStyleIndex();
			if (kind != 8 && (getRightMargin() != 0 || (style != 1 && style != 6))) {
				if (!pNewChecked) {
					if (!isBold()) {
						setSingleLine(true);
					}
				} else if (force && isBold()) {
					setSingleLine(false);	
				}
				return !pNewChecked;
			} else {
				if (pNewChecked) {
					if (!isBold()) {
						setSingleLine(true);
					}
				} else if (force && isBold()) {
					setSingleLine(false);
				}
			}
		} catch (Error ex) {
			BarcodeException.printStackTrace_Debug(ex);
			return false;
		}
		return pNewChecked;
	}

//-------------------------------------------------------------------------
//	Layout, text and code images
//-------------------------------------------------------------------------

// This part of the cell shape class covers its layout and text measuring,
// the line and text fetching helpers, and the barcode and QR image production.

	public ObjectList layout(BaseCanvas canvas, double firstY, double regularY, double columnSpacing, boolean textOnly)
	{
		// slots that still take the first-page height
		int firstSlots = 1;
		// Splits the cell into the boxes it fills on successive pages: the first gets firstY of
		// height, later ones regularY. Text kinds return null for empty text or a missing canvas,
		// unknown kinds return null, and a null entry marks a page slot that receives nothing.
		int renderCode = getKind();
		int consumed = 0;

		ObjectList boxes = new ObjectList(ShapeComponent.class);

		switch(renderCode)
		{
			case 1:
			{
				double offsetY = getHeight();

				if (getText().equals("") || (canvas == null))
				{
					return null;
				}

				boolean wasBold = isBold();

				// The cell's font is selected for measuring and reset before each return in this
				// case.
				FontSpec oldFont = canvas.selectFont(getBrush());

				canvas.beginLayout();

				double savedWidth = getWidth();

				if (isSelectable())
				{
					setText(OZ.replaceText(getText(), "\r\n", "\n"));
				}

				int alignMode = getFitMode();

				boolean rtl = (buildPowerOfTenText().length() > 0);

				boolean isLeftAlign = isStrikeout();
				boolean isBottomUp  = isUnderline();

				Rect cell = getPadding();

				// Layout mode 0 with fit mode 1 or 6 splits by height, counting lines per page;
				// everything else splits by column width further below.
				if ((getLayoutMode() == 0) && ((alignMode == 1) || (alignMode == 6)))
				{
					if (textOnly)
					{
						boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
						canvas.setFont(oldFont);
						return boxes;
					}

					// A non-bold cell is laid out at the column width with the first flag set.
					if (!isBold())
					{
						setWidth(columnSpacing);
						setFirstFlag(true);
					}

					// layoutText leaves the laid-out lines in renderCache as a list of CellValue
					// entries, read back on the next line.
					layoutText(canvas, cell.left, cell.top, cell.right, cell.bottom);

					ObjectList lines = (ObjectList) renderCache;

					// now find the first row

					double inset = cell.top + cell.bottom;

					// findLineAt counts how many lines from the start fit in the height left after
					// the vertical padding: with firstY 100 and padding 5 and 5, the lines that
					// fit in 90 go into the first box.
					int rowsDisplayed = findLineAt(canvas, 0, firstY - inset);

					firstSlots--;

					StringBuffer context = new StringBuffer();
					boolean lastWrap = isVisible();

					if (rowsDisplayed > 0)
					{
						boolean chunkWrap = lastWrap;

						for(int j = 0; j < rowsDisplayed; j++)
						{
							CellValue prower;

							// The strike-out flag selects forward line order; otherwise lines are
							// taken from the end of the list.
							if (isLeftAlign)
							{
								prower = (CellValue) lines.get(j);
							}
							else
							{
								prower = (CellValue) lines.get(lines.size() - j - 1);
							}

							// Lines keep their character order when the underline flag is set or a
							// power-of-ten text exists; otherwise each line is reversed with
							// surrogate pairs kept together.
							if (isBottomUp || (rtl))
							{
								context.append(prower.text);
							}
							else
							{
								context.append(OZ.reverseSurrogateAware(prower.text));
							}
							consumed++;

							if (consumed == lines.size())
							{
								break;
							}

							// Lines are joined with a newline unless the line was wrapped into the
							// next one; no newline follows the last line of a chunk or of the
							// whole text.
							if ((!prower.wrap) && (j < rowsDisplayed - 1))
							{
								context.append('\n');
							}
							lastWrap = prower.wrap;
						}

						// chunkWrap records whether the line before this chunk wrapped, so the
						// piece knows it continues that line.
						boxes.add(createChild(context.toString(), offsetY, renderCode, alignMode, chunkWrap));
					}
					else
					{
						boxes.add((ShapeComponent) null);
					}

					// now go to the top
					// of the next row

					while (consumed < lines.size())
					{
						// Remaining lines go into further boxes at regularY; a page that fits no
						// line ends the split.
						if (firstSlots > 0)
						{
							firstSlots--;
							rowsDisplayed = findLineAt(canvas, consumed, firstY - inset);
						}
						else
						{
							rowsDisplayed = findLineAt(canvas, consumed, regularY - inset);
						}

						if (rowsDisplayed < 1)
						{
							break;
						}

						context.setLength(0);
						int j = consumed;
						boolean chunkWrap = lastWrap;

						for(int k = j; k < (j + rowsDisplayed); k++)
						{
							CellValue prower;

							if (isLeftAlign)
							{
								prower = (CellValue) lines.get(k);
							}
							else
							{
								prower = (CellValue) lines.get(lines.size() - k - 1);
							}
							if (isBottomUp || (rtl))
							{
								context.append(prower.text);
							}
							else
							{
								context.append(OZ.reverseSurrogateAware(prower.text));
							}
							consumed++;

							if (consumed == lines.size())
							{
								break;
							}

							if ((!prower.wrap) && (k < (j + rowsDisplayed - 1)))
							{
								context.append('\n');
							}

							lastWrap = prower.wrap;
						}

						boxes.add(createChild(context.toString(), offsetY, renderCode, alignMode, chunkWrap));
					}

				}
				else
				{
					// Column split: the cell takes the column width and first-page height, and
					// lines are counted against the column width less the side padding.
					setWidth(columnSpacing);
					setHeight(firstY);

					if (textOnly)
					{
						boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
						canvas.setFont(oldFont);
						return boxes;
					}

					if (!isBold())
					{
						setFirstFlag(true);
					}

					layoutText(canvas, cell.left, cell.top, cell.right, cell.bottom);
					ObjectList lines = (ObjectList) renderCache;

					// now find the first column

					double inset = cell.left + cell.right;

					int rowsDisplayed = findLineAt(canvas, 0, columnSpacing - inset);

					StringBuffer context = new StringBuffer();
					CellShape tx = null;
					int wrapCount = 0;
					boolean lastWrap = isVisible();

					if (rowsDisplayed > 0)
					{
						boolean chunkWrap = lastWrap;

						for(int j = 0; j < rowsDisplayed; j++)
						{
							CellValue prower;

							if (isBottomUp)
							{
								prower = (CellValue) lines.get(j);
							}
							else
							{
								prower = (CellValue) lines.get(lines.size() - j - 1);
							}

							if (prower.wrap)
							{
								wrapCount++;
							}

							if (isLeftAlign || (rtl))
							{
								context.append(prower.text);
							}
							else
							{
								context.append(OZ.reverseSurrogateAware(prower.text));
							}

							consumed++;

							if (consumed == lines.size())
							{
								break;
							}

							if ((!prower.wrap) && (j < rowsDisplayed - 1))
							{
								context.append('\n');
							}

							lastWrap = prower.wrap;
						}

						tx = createChild(context.toString(), offsetY, renderCode, alignMode, chunkWrap);
						boxes.add(tx);
					}
					else
					{
						boxes.add((ShapeComponent) null);
					}

					// now go to the top
					// of the next column

					firstSlots--;

					// On the first pass through this loop the unused lines are joined back into
					// the caption and laid out again at regularY height, restarting the count at
					// 0. firstSlots then turns negative, so this happens once.
					while ((lines != null) && (consumed < lines.size()))
					{
						if (firstSlots > 0)
						{
							firstSlots--;
						}
						else if (firstSlots == 0)
						{
							firstSlots--;
							context.setLength(0);

							// lay the remaining text out again at the regular height
							for(int j = consumed; j < lines.size(); j++)
							{
								CellValue prower;

								if (isBottomUp)
								{
									prower = (CellValue) lines.get(j);
								}
								else
								{
									prower = (CellValue) lines.get(lines.size() - j - 1);
								}
								if (isLeftAlign || (rtl))
								{
									context.append(prower.text);
								}
								else
								{
									context.append(OZ.reverseSurrogateAware(prower.text));
								}
								if (!prower.wrap)
								{
									context.append('\n');
								}
							}

							captionText = context.toString();
							setHeight(regularY);
							layoutText(canvas, cell.left, cell.top, cell.right, cell.bottom);
							lines = (ObjectList) renderCache;
							consumed = 0;
							if ((lines == null) || (consumed >= lines.size()))
							{
								break;
							}
						}

						rowsDisplayed = findLineAt(canvas, consumed, columnSpacing - inset);

						if (rowsDisplayed < 1)
						{
							break;
						}

						context.setLength(0);
						wrapCount = 0;
						int j = consumed;
						boolean chunkWrap = lastWrap;

						for(int k = j; k < (j + rowsDisplayed); k++)
						{
							CellValue prower;

							if (isBottomUp)
							{
								prower = (CellValue) lines.get(k);
							}
							else
							{
								prower = (CellValue) lines.get(lines.size() - k - 1);
							}

							if (prower.wrap)
							{
								wrapCount++;
							}

							if (isLeftAlign || (rtl))
							{
								context.append(prower.text);
							}
							else
							{
								context.append(OZ.reverseSurrogateAware(prower.text));
							}
							consumed++;

							if (consumed == lines.size())
							{
								break;
							}

							if ((!prower.wrap) && (k < (j + rowsDisplayed - 1)))
							{
								context.append('\n');
							}

							lastWrap = prower.wrap;
						}

						tx = createChild(context.toString(), offsetY, renderCode, alignMode, chunkWrap);
						boxes.add(tx);
					}

					// A last piece with fewer than two wrapped lines clears its first flag; a cell
					// left in a single box with wraps keeps the flag set, otherwise the original
					// bold state is restored.
					if ((tx != null) && (wrapCount < 2))
					{
						tx.setFirstFlag(false);
					}

					if ((boxes.getCount() < 2) && (wrapCount > 0))
					{
						setFirstFlag(true);
					}
					else
					{
						setFirstFlag(wasBold);
					}
				}

				// Width and height go back to their values from before the split, so the source
				// cell itself is not left resized.
				setWidth(savedWidth);
				setHeight(offsetY);

				canvas.setFont(oldFont);

				return boxes;
			}

			case 8:
			{
				// Layout text: wrapLines splits the caption directly into page-sized strings at
				// the padded first-page and regular heights.
				double offsetY = getHeight();

				if (getText().equals("") || (canvas == null))
				{
					return null;
				}

				double savedWidth = getWidth();

				int alignMode = getFitMode();

				if (isSelectable())
				{
					setText(OZ.replaceText(getText(), "\r\n", "\n"));
				}

				if (textOnly)
				{
					boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
					return boxes;
				}

				if (!isBold())
				{
					setWidth(columnSpacing);
					setFirstFlag(true);
				}

				double layoutWidth = getWidth();

				ShapeTextLayout templaw = (ShapeTextLayout) renderCache;

				if (templaw == null)
				{
					templaw = new ShapeTextLayout();
					renderCache = templaw;
				}

				templaw.resetStyle();

				ObjectList lines = new ObjectList(String.class);
				Rect cell = getPadding();

				templaw.wrapLines(canvas, captionText, this, layoutWidth - cell.left - cell.right, firstY - cell.top - cell.bottom, firstSlots, regularY - cell.top - cell.bottom, lines, isBold());

				if (lines.size() < 1)
				{
					boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
				}
				else
				{
					int count = lines.size();

					// an empty first line leaves the first slot empty
					int k = 0;
					if ((count > 1) && (OZ.isNullOrEmptyText((String) lines.get(0))))
					{
						boxes.add((ShapeComponent) null);
						k = 1;
					}

					for(int j = k; j < count; j++)
					{
						boxes.add(createChild((String) lines.get(j), offsetY, renderCode, alignMode, false));
					}
				}

				templaw.resetStyle();

				setWidth(savedWidth);

				return boxes;
			}

			case 5:
			{
				// User component: it lays its own items out into pages, and each page becomes a
				// copy of this cell holding that page as its render object.
				UserComponent userObject = (UserComponent) renderCache;

				if (userObject == null)
				{
					userObject = new UserComponent();
					userObject.create(document.getBaseDir(), document.getWorkDir(), getUserClassName(), document.getClientContext(), SessionState.current().baseUrl);
					renderCache = userObject;
				}

				if (textOnly)
				{
					// Text-only requests get one static mode-1 copy; stored parameter values for
					// this cell are copied to the copy's serial.
					CellShape box2 = (CellShape) copy(parent);
					box2.setTypeCode(44);
					box2.setMode(1);
					boxes.add(box2);
					if (document.paramStore.containsKey(getSerial()))
					{
						document.paramStore.put(box2.getSerial(), document.paramStore.get(getSerial()));
					}
					return boxes;
				}

				ObjectList pages = new ObjectList(UserComponent.class);

				FontSpec oldFont = canvas.selectFont(getBrush());

				userObject.layoutItems(document.getBaseDir(), document.getWorkDir(), getUserClassName(), canvas, this, pages, firstY, firstSlots, regularY, columnSpacing);
				canvas.setFont(oldFont);

				if (pages.size() < 1)
				{
					CellShape box2 = (CellShape) copy(parent);
					box2.setTypeCode(44);
					box2.setMode(1);
					boxes.add(box2);
					if (document.paramStore.containsKey(getSerial()))
					{
						document.paramStore.put(box2.getSerial(), document.paramStore.get(getSerial()));
					}
					return boxes;
				}

				// renderCache is emptied while the copies are made and the original component is
				// put back after the loop.
				renderCache = null;

				for(int i = 0; i < pages.size(); i++)
				{
					UserComponent page = (UserComponent) pages.get(i);

					if (page != null)
					{
						CellShape box2 = (CellShape) copy(parent);
						box2.renderCache = page;
						box2.setTypeCode(44);
						box2.setMode(1);
						boxes.add(box2);
						if (document.paramStore.containsKey(getSerial()))
						{
							document.paramStore.put(box2.getSerial(), document.paramStore.get(getSerial()));
						}
					}
					else
					{
						boxes.add((ShapeComponent) null);
					}
				}

				renderCache = userObject;

				return boxes;
			}

			case 2:
			{
				// Image: an image with data is cut into height slices, one box per page.
				double offsetY = getHeight();
				int alignMode = 2;

				if (getText().equals("") || (canvas == null))
				{
					boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
					return boxes;
				}

				if (isSelectable())
				{
					setText(OZ.replaceText(getText(), "\r\n", "\n"));
				}

				// DPI-tagged data and images without data are not split.
				if (DataUriPrefix.OZDPI.matches(captionText))
				{
					boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
					return boxes;
				}

				ImageTask autoscaledimage = document.settings.renderer.loadImage(captionText, false, getImageDpi(), getFetchLimit());

				if (autoscaledimage.getImageData() == null)
				{
					boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
					return boxes;
				}

				if (textOnly)
				{
					boxes.add(createChild(captionText, offsetY, renderCode, alignMode, false));
					return boxes;
				}

				// split the image height into page slices
				int imageHeight = autoscaledimage.getDefaultHeight();
				// Example: an image 500 high with firstY 200 and regularY 300 gives two boxes,
				// scale 0 height 200 and scale 200 height 300; each box's scale is where its slice
				// starts.
				double position = 0.0;

				CellShape box1 = createChild(captionText, offsetY, renderCode, alignMode, false);

				boxes.add(box1);

				box1.setScale(0.0);
				box1.setHeight(OZ.minDouble(firstY, imageHeight));
				position += OZ.minDouble(firstY, imageHeight);

				firstSlots--;

				double heightRemaining;

				while (position < imageHeight)
				{
					box1 = createChild(captionText, offsetY, renderCode, alignMode, false);
					boxes.add(box1);
					box1.setScale(position);
					if (firstSlots > 0)
					{
						firstSlots--;
						heightRemaining = firstY;
					}
					else
					{
						heightRemaining = regularY;
					}
					box1.setHeight(OZ.minDouble(heightRemaining, imageHeight - position));
					position += OZ.minDouble(heightRemaining, imageHeight - position);
				}

				return boxes;
			}

			default:

				return null;
		}
	}

	public SpacedBox layoutLine(BaseCanvas canvas)
	{
		// Kind 8 only: lays the caption out at the padded size and returns the result's duplicate,
		// or null.
		if (getKind() != 8)
		{
			return null;
		}

		ShapeTextLayout templaw = (ShapeTextLayout) renderCache;

		if (templaw == null)
		{
			templaw = new ShapeTextLayout();
			renderCache = templaw;
		}

		Rect cell = getPadding();
		SpacedBox box = templaw.layoutText(canvas, captionText, this, getWidth() - cell.left - cell.right, getHeight() - cell.top - cell.bottom, isBold());

		if (box == null)
		{
			return null;
		}

		return box.duplicate();
	}

	private CellShape createChild(String chunk, double offsetY, int renderCode, int alignMode, boolean wrap)
	{
		// Each piece is a copy turned into static text: type 44, mode 1, the chunk set as user
		// input so data updates leave it alone, and the wrap flag of the line it continues.
		CellShape box2;

		box2 = (CellShape) copy(parent);
		box2.setTypeCode(44);

		// Kinds 8 and 2, fit mode 6, and fit mode 1 outside layout mode 0 take back the original
		// height; other pieces keep the height the copy already has.
		if ((renderCode == 8) || (renderCode == 2) || ((getLayoutMode() != 0) && (alignMode == 1)) || (alignMode == 6))
		{
			box2.setHeight(offsetY);
		}

		box2.setMode(1);
		box2.acceptUserInput(chunk);
		box2.setWrapped(wrap);

		if (document.paramStore.containsKey(getSerial()))
		{
			document.paramStore.put(box2.getSerial(), document.paramStore.get(getSerial()));
		}

		return box2;
	}

	public boolean acceptsDrop(SortableDataSet tableData, int row)
	{
		UserComponent testObject;

		// Only a kind-5 component can accept a drop; it is created on demand and gets the table
		// and row.
		if (getKind() == 5)
		{
			testObject = (UserComponent) renderCache;

			if (testObject == null)
			{
				testObject = new UserComponent();
				testObject.create(document.getBaseDir(), document.getWorkDir(), getUserClassName(), document.getClientContext(), SessionState.current().baseUrl);
				renderCache = testObject;
			}

			return testObject.handleEvent(tableData, row);
		}

		return false;
	}

	@Override
	public String getTooltipAt(double pageX, double pageY)
	{
		UserComponent testObject;

		if (getKind() == 5)
		{
			testObject = (UserComponent) renderCache;

			if (testObject == null)
			{
				testObject = new UserComponent();
				testObject.create(document.getBaseDir(), document.getWorkDir(), getUserClassName(), document.getClientContext(), SessionState.current().baseUrl);
				renderCache = testObject;
			}

			String helpText = testObject.getTooltip(pageX, pageY);

			// An empty text from the component falls back to the base class tooltip.
			if (helpText.length() != 0)
			{
				return helpText;
			}
		}

		return super.getTooltipAt(pageX, pageY);
	}

	public String getText(BaseCanvas canvas)
	{
		return getTextSelection(canvas, false);
	}

	public String getTextSelection(BaseCanvas canvas, boolean textOnly)
	{
		ObjectList lines;
		Rect       cell;

		int i;

		ShapeTextLayout templaw;

		FontSpec oldFont;

		StringBuffer context;

		switch (getKind())
		{
			case 1:

				// Bold labels, unless only the text is asked for, return the laid-out lines joined
				// by newlines, laying them out on demand; other labels return the caption.
				if (isBold() && !textOnly)
				{
					lines = (ObjectList) renderCache;

					if ((lines == null) || (lines.size() < 1))
					{
						if (lines == null)
						{
							renderCache = new ObjectList(CellValue.class);
						}

						oldFont = canvas.selectFont(getBrush());
						cell    = getPadding();
						layoutText(canvas, cell.left, cell.top, cell.right, cell.bottom);
						lines = (ObjectList) renderCache;
						canvas.setFont(oldFont);
					}

					if ((lines == null) || (lines.size() < 1))
					{
						return "";
					}

					context = new StringBuffer();
					CellValue cv3;

					for(i = 0; i < lines.size(); i++)
					{
						if (i != 0)
						{
							context.append('\n');
						}
						cv3 = (CellValue) lines.get(i);
						context.append(cv3.text);
					}

					return context.toString();
				}
				else
				{
					return getText();
				}

			case 8:
				// Kind 8 returns the plain text of the layout at the padded size.
				if (captionText.length() == 0)
				{
					return "";
				}

				templaw = (ShapeTextLayout) renderCache;
				if (templaw == null)
				{
					templaw = new ShapeTextLayout();
					renderCache = templaw;
				}

				double width  = getWidth();
				double height = getHeight();
				cell = getPadding();

				return templaw.getPlainText(canvas, captionText, this, width - cell.left - cell.right, height - cell.top - cell.bottom, isBold());

			default:
				return "";
		}
	}

	public ObjectList getLines(BaseCanvas canvas)
	{
		return getLinesRefresh(canvas, false);
	}

	public ObjectList getLinesRefresh(BaseCanvas canvas, boolean forceLayout)
	{
		ObjectList lines;

		Rect cell;

		FontSpec oldFont;

		switch (getKind())
		{
			case 1:

				lines = (ObjectList) renderCache;

				// Lays out again when nothing is cached, the list is empty or a refresh is forced;
				// a missing cache is first seeded with an empty line list for layoutText to fill.
				if ((lines == null) || (lines.size() < 1) || forceLayout)
				{
					if (lines == null)
					{
						renderCache = new ObjectList(CellValue.class);
					}

					oldFont = canvas.selectFont(getBrush());
					cell    = getPadding();
					layoutText(canvas, cell.left, cell.top, cell.right, cell.bottom, forceLayout);
					lines = (ObjectList) renderCache;
					canvas.setFont(oldFont);
				}

				return lines;

			default:
				return null;
		}
	}

	public String getDisplayText(BaseCanvas canvas)
	{
		ShapeTextLayout templaw;
		PageRenderer  shapeRenderer;
		String        text;
		Rect cell;

		double width;
		double height;
		Object tempCache;

		// Only kind 8 text needs measuring; every other kind returns the caption.
		if (getKind() != 8)
		{
			return getText();
		}

		if (captionText.length() == 0)
		{
			return "";
		}

		shapeRenderer = null;

		// measuring needs a canvas, so borrow a temporary one
		if (canvas == null)
		{
			// Measuring needs a canvas, so a temporary renderer is made from the document settings
			// and released at the end.
			shapeRenderer = new PageRenderer(null, document.settings.properties, false, document.settings.getLayoutMode(), document.settings.styleMask, document.settings.getRowHeight());
			canvas        = shapeRenderer;
		}

		templaw = (ShapeTextLayout) renderCache;
		if (templaw == null)
		{
			templaw = new ShapeTextLayout();
			renderCache = templaw;
		}

		width  = getWidth();
		height = getHeight();

		cell = getPadding();

		// A bold cell is measured with a fresh layout and bold false, and the cached layout is put
		// back, so this call does not disturb the layout used for drawing.
		if (isBold())
		{
			tempCache = renderCache;
			ShapeTextLayout freshLayout = new ShapeTextLayout();
			renderCache = freshLayout;
			text  = freshLayout.getPlainText(canvas, captionText, this, width - cell.left - cell.right, height - cell.top - cell.bottom, false);
			renderCache = tempCache;
		}
		else
		{
			text = templaw.getPlainText(canvas, captionText, this, width - cell.left - cell.right, height - cell.top - cell.bottom, isBold());
		}

		if (shapeRenderer != null)
		{
			shapeRenderer.release();
		}

		return text;
	}

	public ImageTask getCode()
	{
		ImageTask cd;

		int renderCode = getKind();

		// Code kinds return their images; for other kinds only image kind 2 and type-82 shapes
		// load an image, and an empty kind-2 caption gives null.
		switch (renderCode)
		{
			case 7:

				return buildCode();

			case 9:

				return getImageICC();

			case 11:

				return getBitmap(true);

			case 10:

				return createBitmap();
		}

		if ((renderCode != 2) && (getTypeCode() != 82))
		{
			return null;
		}

		if (((captionText == null) || captionText.isEmpty()) && (renderCode == 2))
		{
			return null;
		}

		// A cache that holds anything other than an image task is replaced by the loaded image.
		boolean isLightweightShape = !(renderCache instanceof ImageTask);

		if ((renderCache == null) || isLightweightShape)
		{
			cd = document.settings.renderer.loadImage(localize(captionText), false, getImageDpi(), getFetchLimit());

			if (cd == null)
			{
				return null;
			}

			renderCache = cd;
		}

		return (ImageTask) renderCache;
	}

	public ScaledImage getFrame()
	{
		ImageTask cd = getCode();

		if (cd == null)
		{
			return null;
		}

		return cd.getImageData();
	}

	public void clearCache()
	{
		// Only in design mode: code kinds drop their image, and image kind 2 also evicts its image
		// from the renderer.
		if (!document.isDesignMode())
		{
			return;
		}

		int renderCode = getKind();

		if (((renderCode == 7) || (renderCode == 9) || (renderCode == 10) || (renderCode == 11)) &&
				(renderCache != null))
		{
			renderCache = null;
		}

		if (renderCode != 2)
		{
			return;
		}

		if (captionText.length() == 0)
		{
			return;
		}

		document.settings.renderer.evict(captionText, getFetchLimit());
	}

	public BufferedImage getImage()
	{
		ScaledImage frame = getFrame();
		if (frame == null)
		{
			return null;
		}

		return frame.getImage();
	}

	public ImageService getPainter()
	{
		return document.settings.renderer.getLoader();
	}

	/**
	 * Builds the cached code image from the caption text as a PDF417 matrix, either with
	 * the cell's module scales or through the default encoder.
	 */
	public ImageTask buildCode()
	{
		BufferedImage bi;

		int x, y;

		ImageTask codeImage;

		// Cached in renderCache: once built the image is reused until markDirty or a kind change
		// drops it. An empty caption returns null even when an image is cached.
		codeImage = (ImageTask) renderCache;

		if (OZ.isNullOrEmptyText(captionText))
		{
			return null;
		}

		if (codeImage == null)
		{
			// shape size in points converted to pixels at 96 dpi
			int matrixWidth = (int) OZ.maxDouble(29.0, width * 96.0 / 72.0);
			// A 72-point wide cell gives 96 pixels; anything under 21.75 points is raised to 29.
			int matrixHeight = (int) OZ.maxDouble(29.0, height * 96.0 / 72.0);
			BitMatrix matrix;
			// 0 columns or rows leaves that dimension to the encoder (up to 30 columns, 90 rows)
			int columns = getPdf417ColumnNumber() > 0 ? getPdf417ColumnNumber() : 30;
			int rows = getPdf417RowNumber() > 0 ? getPdf417RowNumber() : 90;

			try
			{
				if ((document.settings.styleMask & 0x80000) != 0)
				{
					// 2 to getPdfColumns() columns and 2 to getPdfRows() rows, no quiet zone; each
					// module is getScaleXValue() pixels wide and getScaleYValue() pixels high, times
					// the whole factors that fit the symbol to the shape's size.
					PDF417 jiswriter = new PDF417();
					jiswriter.setDimensions(columns, 2, rows, 2);
					jiswriter.generateBarcodeLogic(captionText, getPdf417Ecc());
					byte[][] modules = jiswriter.getBarcodeMatrix().getScaledMatrix(getPdf417XScale(), getPdf417YScale());
					// Whole fit factors: a 300-pixel target and a 100-module row give 3, so each
					// module is drawn three times as wide; the factor is at least 1 even when the
					// symbol is already wider.
					int fitX = Math.max(1, matrixWidth / modules[0].length), fitY = Math.max(1, matrixHeight / modules.length);
					modules = jiswriter.getBarcodeMatrix().getScaledMatrix(getPdf417XScale() * fitX, getPdf417YScale() * fitY);
					// The scaled rows come last row first, so they are turned over into the matrix.
					matrix = new BitMatrix(modules[0].length, modules.length);
					for (y = 0; y < modules.length; y++)
					{
						for (x = 0; x < modules[y].length; x++)
						{
							if (modules[y][x] == 1)
								matrix.set(x, modules.length - 1 - y);
						}
					}
				}
				else
				{
					// The default encoder fits the symbol to the shape size.
					Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
					hints.put(EncodeHintType.PDF417_DIMENSIONS,    new com.google.zxing.pdf417.encoder.Dimensions(2, columns, 2, rows));
					hints.put(EncodeHintType.ERROR_CORRECTION,     getPdf417Ecc());
					matrix = new PDF417Writer().encode(captionText, BarcodeFormat.PDF_417, matrixWidth, matrixHeight, hints);
				}
			}
			catch(Throwable th)
			{
				// Any encoding failure returns null and caches nothing, so the next call tries
				// again.
				return null;
			}

			if (matrix == null)
			{
				return null;
			}

			matrixWidth = matrix.getWidth();
			matrixHeight = matrix.getHeight();

			bi = new BufferedImage(matrixWidth, matrixHeight, BufferedImage.TYPE_BYTE_BINARY);

			int chq = 0xFF000000;
			int cqb = 0xFFFFFFFF;

			// Set modules become opaque black, all others opaque white.
			for (x = 0; x < matrixWidth; x++)
			{
				for (y = 0; y < matrixHeight; y++)
				{
					boolean rgb = matrix.get(x, y);
					bi.setRGB(x, y, rgb ? chq : cqb);
				}
			}

			codeImage = getPainter().createWriter(bi);
			renderCache     = codeImage;
		}

		return codeImage;
	}

	/**
	 * Renders a QR code matrix into an image, scanning from the bottom row up.
	 * When zxB is set every module is drawn as 2x2 pixels.
	 */
	public static BufferedImage createQrImage(boolean zxB, String barcodeText, int width, int height, int mode, int padX, int padY)
	{
		int x, y;

		QRCodeWriter qrwriter = new QRCodeWriter();

		BitMatrix matrix;

		try
		{
			// A positive mode encodes the text as UTF-8; padX is the error correction level
			// (0 to 3 for L, M, Q, H) and padY the quiet zone.
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			if (mode > 0)
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// A level outside 0 to 3 throws inside the try, so the method returns null.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.values()[padX]);
			hints.put(EncodeHintType.MARGIN, padY);
			matrix = qrwriter.encode(barcodeText, BarcodeFormat.QR_CODE, width, height, hints);
		}
		catch(Throwable th)
		{
			return null;
		}

		int matrixWidth = matrix.getWidth();
		int matrixHeight = matrix.getHeight();

		BufferedImage image;

		if (zxB)
		{
			// Each module fills a 2x2 block: module (3, 4) in a 21-wide matrix writes index 6 + 42
			// × 8 = 342 and its neighbour 343, then the same pair in the next row.
			int matrixSize = ((matrixWidth * matrixHeight) * 4);
			int[] data = new int[matrixSize];

			image = new BufferedImage(matrixWidth * 2, matrixHeight * 2, BufferedImage.TYPE_BYTE_BINARY);

			for (y = matrixHeight - 1; y >= 0; y--)
			{
				for (x = 0; x < matrixWidth; x++)
				{
					boolean rgb = matrix.get(x, y);

					if (rgb)
					{
						data[(x * 2) + (matrixWidth * 2) * (y * 2)] = 0;
						data[(x * 2 + 1) + (matrixWidth * 2) * (y * 2)] = 0;
						data[(x * 2) + (matrixWidth * 2) * (y * 2 + 1)] = 0;
						data[(x * 2 + 1) + (matrixWidth * 2) * (y * 2 + 1)] = 0;
					}
					else
					{
						data[(x * 2) + (matrixWidth * 2) * (y * 2)]             = 0xFFFFFF;
						data[(x * 2 + 1) + (matrixWidth * 2) * (y * 2)]         = 0xFFFFFF;
						data[(x * 2) + (matrixWidth * 2) * (y * 2 + 1)]         = 0xFFFFFF;
						data[(x * 2 + 1) + (matrixWidth * 2) * (y * 2 + 1)]     = 0xFFFFFF;
					}
				}
			}

			image.setRGB(0, 0, matrixWidth * 2, matrixHeight * 2, data, 0, matrixWidth * 2);
		}
		else
		{
			int[] pixels = new int[matrixWidth * matrixHeight];

			image = new BufferedImage(matrixWidth, matrixHeight, BufferedImage.TYPE_BYTE_BINARY);

			for (y = matrixHeight - 1; y >= 0; y--)
			{
				for (x = 0; x < matrixWidth; x++)
				{
					int index = x + matrixWidth * y;

					if (matrix.get(x, y))
					{
						pixels[index] = 0;
					}
					else
					{
						pixels[index] = 0xFFFFFF;
					}
				}
			}

			image.setRGB(0, 0, matrixWidth, matrixHeight, pixels, 0, matrixWidth);
		}

		return image;
	}

	/**
	 * A QR image of content followed by caption in the given colours (verification QR of an
	 * exported PDF); encoding, errorLevel and margin as in the other createQrImage.
	 */
	public static BufferedImage createQrImage(String content, String caption, int encoding, int errorLevel, java.awt.Color foreground, java.awt.Color background, int margin)
	{
		// Content and caption are concatenated with null taken as empty; width and height 0 leave
		// the size to the encoder.
		BufferedImage mono = createQrImage(false, (content == null ? "" : content) + (caption == null ? "" : caption), 0, 0, encoding, errorLevel, margin);
		if (mono == null)
			return null;
		BufferedImage image = new BufferedImage(mono.getWidth(), mono.getHeight(), BufferedImage.TYPE_INT_ARGB);
		// Pixels whose RGB is 0 take the foreground colour, all others the background.
		for (int y = 0; y < mono.getHeight(); y++)
			for (int x = 0; x < mono.getWidth(); x++)
				image.setRGB(x, y, ((mono.getRGB(x, y) & 0xFFFFFF) == 0 ? foreground : background).getRGB());
		return image;
	}

	public ImageTask getImageICC()
	{
		return getBitmap(false);
	}

//-------------------------------------------------------------------------
//	QR image and barcode settings
//-------------------------------------------------------------------------


   public ImageTask getBitmap(boolean reload) {
      ImageTask image = (ImageTask)this.renderCache;
      // With reload the caption is first replaced by the text ViewerUtil.localize returns for a
      // fixed key, whether or not an image is cached.
      if (reload) {
         this.captionText = ViewerUtil.localize("62016");
      }

      if (image == null) {
         if (OZ.isNullOrEmptyText(this.captionText)) {
            return null;
         }

         // Mask bit 32 doubles each module; the margin is the QR margin converted from points to
         // 96-DPI pixels and rounded, so 6 points gives 8.
         BufferedImage rendered = createQrImage(
            (document.settings.styleMask & 32) != 0,
            this.captionText,
            (int)OZ.maxDouble(29.0, this.width * 96.0 / 72.0),
            (int)OZ.maxDouble(29.0, this.height * 96.0 / 72.0),
            this.getQrEncoding(),
            this.getQrEcc(),
            (int)OZ.roundToLong(this.getQrBarcodeMargin() * 96.0 / 72.0)
         );
         if (rendered == null) {
            return null;
         }

         image = this.getPainter().createWriter(rendered);
         this.renderCache = image;
      }

      return image;
   }

   public ImageTask createBitmap() {
      ImageTask image = (ImageTask)this.renderCache;
      if (image == null) {
         // A null captionText throws here, unlike getBitmap, which uses a null-or-empty check.
         if (this.captionText.length() == 0) {
            return null;
         }

         BufferedImage bitmap = null;
         DataMatrixWriter encoder = new DataMatrixWriter();
         BitMatrix matrix = null;

         try {
            // Sizes are converted from points to pixels at 96 dpi with a floor of 29 pixels. For
            // example, a width of 18pt gives 24px, which is raised to 29. Here the cell height
            // feeds the margin, while getBitmap uses the cell width. A non-zero encoding mode
            // picks the minimal encodation, which also honours the GS1 flag.
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.DATA_MATRIX_COMPACT, this.getDataMatrixEncoding() != 0);
            hints.put(EncodeHintType.MARGIN, (int)OZ.roundToLong(this.getDataMatrixBarcodeMargin() * 96.0 / 72.0));
            hints.put(EncodeHintType.GS1_FORMAT, this.isDataMatrixGs1Compatible());
            matrix = encoder.encode(
               this.captionText,
               BarcodeFormat.DATA_MATRIX,
               OZ.maxInt(29, (int)(this.width * 96.0 / 72.0)),
               OZ.maxInt(29, (int)(this.height * 96.0 / 72.0)),
               hints
            );
         } catch (Throwable e) {
            return null;
         }

         int columns = matrix.getWidth();
         int rows = matrix.getHeight();
         int[] pixels = null;
         if ((document.settings.styleMask & 32) != 0) {
            // every module is drawn as a 2x2 pixel block
            pixels = new int[columns * rows * 4];
            // Image type 12 is TYPE_BYTE_BINARY, the same type the QR images use.
            bitmap = new BufferedImage(columns * 2, rows * 2, 12);

            for (int row = rows - 1; row >= 0; row--) {
               for (int col = 0; col < columns; col++) {
                  if (matrix.get(col, row)) {
                     // Block indexes as in createQrImage: rows row*2 and row*2+1 of an image twice
                     // the columns wide.
                     pixels[col * 2 + columns * 2 * row * 2] = 0;
                     pixels[col * 2 + 1 + columns * 2 * row * 2] = 0;
                     pixels[col * 2 + columns * 2 * (row * 2 + 1)] = 0;
                     pixels[col * 2 + 1 + columns * 2 * (row * 2 + 1)] = 0;
                  } else {
                     pixels[col * 2 + columns * 2 * row * 2] = 16777215;
                     pixels[col * 2 + 1 + columns * 2 * row * 2] = 16777215;
                     pixels[col * 2 + columns * 2 * (row * 2 + 1)] = 16777215;
                     pixels[col * 2 + 1 + columns * 2 * (row * 2 + 1)] = 16777215;
                  }
               }
            }

            bitmap.setRGB(0, 0, columns * 2, rows * 2, pixels, 0, columns * 2);
         } else {
            pixels = new int[columns * rows];
            bitmap = new BufferedImage(columns, rows, 12);

            for (int row = rows - 1; row >= 0; row--) {
               for (int col = 0; col < columns; col++) {
                  int index = col + columns * row;
                  if (matrix.get(col, row)) {
                     pixels[index] = 0;
                  } else {
                     pixels[index] = 16777215;
                  }
               }
            }

            bitmap.setRGB(0, 0, columns, rows, pixels, 0, columns);
         }

         image = this.getPainter().createWriter(bitmap);
         this.renderCache = image;
      }

      return image;
   }

   // Size of the shape, grown or forced to the bitmap's size as the flags ask.
   Dimensions measureImage(BaseCanvas canvas, int flags) {
      // Kind 10: the Data Matrix image is built when needed, and without one the cell keeps its
      // size.
      ImageTask image = (ImageTask)this.renderCache;
      if (image == null) {
         image = this.createBitmap();
      }

      if (image == null) {
         return new Dimensions(this.getWidth(), this.getHeight());
      } else {
         Dimensions size = new Dimensions(this.getWidth(), this.getHeight());
         if (image.getImage() != null) {
            // Pixels are converted to points at the image's own DPI and halved under mask bit 32,
            // which had doubled each module.
            double imageWidth = OZ.toPoints(image.getImage().getWidth(), image.getDpi());
            double imageHeight = OZ.toPoints(image.getImage().getHeight(), image.getDpi());
            if ((document.settings.styleMask & 32) != 0) {
               imageWidth /= 2.0;
               imageHeight /= 2.0;
            }

            if (imageWidth <= 0.0 || imageHeight <= 0.0) {
               if ((flags & 1) != 0 && (flags & 16) != 0) {
                  size.width = 0.0;
               }

               if ((flags & 2) != 0 && (flags & 32) != 0) {
                  size.height = 0.0;
               }

               return size;
            }

            if ((flags & 1) != 0) {
               double growth = imageWidth - this.getWidth();
               if ((flags & 16) == 0) {
                  if (growth > 0.0) {
                     size.width = imageWidth;
                  }
               } else {
                  size.width = imageWidth;
               }
            }

            if ((flags & 2) != 0) {
               double growth = imageHeight - this.getHeight();
               if ((flags & 32) == 0) {
                  if (growth > 0.0) {
                     size.height = imageHeight;
                  }
               } else {
                  size.height = imageHeight;
               }
            }
         }

         return size;
      }
   }

   public String getSymbolText() {
      return this.props.getString(2162945);
   }

   public double getFontScale() {
      return this.props.getDouble(2162953);
   }

   public int getHAlign() {
      return this.props.getInt(2162952);
   }

   public int getVAlign() {
      return this.props.getInt(2162955);
   }

   public double getMarginLeft2() {
      return this.props.getDouble(2162947);
   }

   public int getMarginTop2() {
      return this.props.getInt(2162946);
   }

   public double getRotationAngle() {
      // Fit-to-size pins the module factor at 1.0. The key read here is the same one
      // setSymbolScale and setRotationAngle write.
      return this.isBarcodeFitToSize() ? 1.0 : this.props.getDouble(2162958);
   }

   public int getFillMode2() {
      return this.props.getInt(2162949);
   }

   public double getSpacing() {
      return this.props.getDouble(2162951);
   }

   public int getLineMode() {
      return this.props.getInt(2162950);
   }

   public int getBorderWidth2() {
      return this.props.getInt(2162954);
   }

   public int getRotationMode() {
      return this.props.getInt(2162956);
   }

   public int getRotationDegrees() {
      // Mode 1 maps to 90 and 2 to 270; setRotationMode stores only 0 to 2, so 0 is the only other
      // result for values it stored.
      int mode = this.props.getInt(2162956);
      if (mode == 1) {
         return 90;
      } else if (mode == 2) {
         return 270;
      } else {
         return mode == 0 ? 0 : mode;
      }
   }

   public int getFlags() {
      return this.props.getInt(2162957);
   }

   public void setFillMode2(int value) {
      this.props = this.props.with(2162949, value);
   }

   public void setSymbolText(String value) {
      this.props = this.props.with(2162945, value);
   }

   public void setFontScale(double value) {
      this.props = this.props.with(2162953, value);
   }

   public void setHAlign(int value) {
      // Values other than 0, 1 and 2 are ignored and the old value kept.
      if (value == 0 || value == 1 || value == 2) {
         this.props = this.props.with(2162952, value);
      }
   }

   public void setVAlign(int value) {
      // Same range rule as setHAlign.
      if (value == 0 || value == 1 || value == 2) {
         this.props = this.props.with(2162955, value);
      }
   }

   public void setMarginLeft2(double value) {
      this.props = this.props.with(2162947, value);
   }

   public void setMarginTop2(int value) {
      // Only 2 and 3 are stored; anything else is ignored.
      if (value >= 2 && value <= 3) {
         this.props = this.props.with(2162946, value);
      }
   }

   public void setBarcodeBarRatio(String text) {
      // Accepted only as exactly eight colon-separated integers such as "1:2:1:2:1:2:1:2"; any
      // other text, such as seven parts or a part that is not a number, stores an empty ratio.
      ObjectList parts = new ObjectList(String.class);
      StringSplitter.splitInto(":", text, parts);
      if (parts.size() == 8) {
         boolean valid = true;

         try {
            for (int i = 0; i < parts.size(); i++) {
               String part = (String)parts.getValue(i);
               OZ.parseIntStrict(part);
            }
         } catch (NumberFormatFailure e) {
            valid = false;
         }

         if (valid) {
            this.props = this.props.with(2230148, text);
         } else {
            this.props = this.props.with(2230148, "");
         }
      } else {
         this.props = this.props.with(2230148, "");
      }
   }

   public String getBarcodeBarRatio() {
      return this.props.getString(2230148);
   }

   public void setBarcodeFitToSize(boolean value) {
      this.props = this.props.with(2230149, value);
   }

   public boolean isBarcodeFitToSize() {
      return this.props.getBoolean(2230149);
   }

   public void setRotationAngle(double value) {
      // Negative values are ignored.
      if (value >= 0.0) {
         this.props = this.props.with(2162958, value);
      }
   }

   public void setSpacing(double value) {
      this.props = this.props.with(2162951, value);
   }

   public void setLineMode(int value) {
      if (value == 0 || value == 1 || value == 2) {
         this.props = this.props.with(2162950, value);
      }
   }

   public void setBorderWidth2(int value) {
      this.props = this.props.with(2162954, value);
   }

   public void setRotationMode(int value) {
      if (value == 0 || value == 1 || value == 2) {
         this.props = this.props.with(2162956, value);
      }
   }

   public void setFlags(int value) {
      this.props = this.props.with(2162957, value);
   }

   public int getPdf417RowNumber() {
      return this.props.getInt(2163201);
   }

   public int getPdf417ColumnNumber() {
      return this.props.getInt(2163202);
   }

   public int getPdf417Ecc() {
      return this.props.getInt(2163203);
   }

   public int getPdf417XScale() {
      return this.props.getInt(2163204);
   }

   public int getPdf417YScale() {
      return this.props.getInt(2163205);
   }

   public void setPdf417RowNumber(int value) {
      this.props = this.props.with(2163201, value);
   }

   public void setPdf417ColumnNumber(int value) {
      this.props = this.props.with(2163202, value);
   }

   public void setPdf417Ecc(int value) {
      this.props = this.props.with(2163203, value);
   }

   public void setPdf417XScale(int value) {
      this.props = this.props.with(2163204, value);
   }

   public void setPdf417YScale(int value) {
      this.props = this.props.with(2163205, value);
   }

   public int getQrEncoding() {
      return this.props.getInt(2163208);
   }

   public int getQrEcc() {
      return this.props.getInt(2163209);
   }

   public double getQrBarcodeMargin() {
      return this.props.getDouble(2163217);
   }

   public void setQrBarcodeMargin(double value) {
      // A negative margin is ignored and the old one kept.
      if (value >= 0.0) {
         this.props = this.props.with(2163217, value);
      }
   }

   public double getDataMatrixBarcodeMargin() {
      return this.props.getDouble(2163218);
   }

   public void setDataMatrixBarcodeMargin(double value) {
      if (value >= 0.0) {
         this.props = this.props.with(2163218, value);
      }
   }

   public void setDataMatrixGs1Compatible(boolean value) {
      this.props = this.props.with(2163219, value);
   }

   public boolean isDataMatrixGs1Compatible() {
      return this.props.getBoolean(2163219);
   }

   public void setQrEncoding(int value) {
      this.props = this.props.with(2163208, value);
   }

   public void setQrEcc(int value) {
      this.props = this.props.with(2163209, value);
   }

   public int getDataMatrixEncoding() {
      return this.props.getInt(2163216);
   }

   public void setDataMatrixEncoding(int value) {
      this.props = this.props.with(2163216, value);
   }

   public String getFormatText() {
      return this.props.getString(2163457);
   }

   public double getFormatSize() {
      return this.props.getDouble(2163458);
   }

   public int getFormatAlign() {
      return this.props.getInt(2163459);
   }

   public double getFormatOffset() {
      return this.props.getDouble(2163460);
   }

   public int getFormatMode() {
      return this.props.getInt(2163461);
   }

   public int getFormatFlagA() {
      return this.props.getInt(2163462);
   }

   public int getFormatFlagB() {
      return this.props.getInt(2163463);
   }

   public int getFormatFlagC() {
      return this.props.getInt(2163464);
   }

   public int getFormatFlagD() {
      return this.props.getInt(2163465);
   }

   public int getFormatFlagE() {
      return this.props.getInt(2163466);
   }

   public boolean isFormatFlag() {
      return this.props.getBoolean(2163467);
   }

   public double getFormatScale() {
      return this.props.getDirectDouble(2163468);
   }

   public int getFormatLevel() {
      return this.props.getInt(2163469);
   }

   public void setFormatText(String value) {
      this.props = this.props.with(2163457, value);
   }

   public void setFormatSize(double value) {
      // A negative size is ignored.
      if (value >= 0.0) {
         this.props = this.props.with(2163458, value);
      }
   }

   public void setFormatAlign(int value) {
      this.props = this.props.with(2163459, value);
   }

   public void setFormatOffset(double value) {
      this.props = this.props.with(2163460, value);
   }

   public void setFormatMode(int value) {
      if (value == 0 || value == 1 || value == 2) {
         this.props = this.props.with(2163461, value);
      }
   }

   public void setFormatFlagA(int value) {
      this.props = this.props.with(2163462, value);
   }

   public void setFormatFlagB(int value) {
      this.props = this.props.with(2163463, value);
   }

   public void setFormatFlagC(int value) {
      this.props = this.props.with(2163464, value);
   }

   public void setFormatFlagD(int value) {
      this.props = this.props.with(2163465, value);
   }

   public void setFormatFlagE(int value) {
      this.props = this.props.with(2163466, value);
   }

   public void setFormatFlag(boolean value) {
      this.props = this.props.with(2163467, value);
   }

   public void setFormatScale(double value) {
      // Clamped to 0.2 to 10: 15 is stored as 10 and 0.1 as 0.2.
      if (value < 0.2) {
         value = 0.2;
      }

      if (value > 10.0) {
         value = 10.0;
      }

      this.props = this.props.withDirect(2163468, value);
   }

   public void setFormatLevel(int value) {
      this.props = this.props.with(2163469, value);
   }

   public void setImageDpi(int value) {
      this.props = this.props.with(2163714, value);
   }

   public int getImageDpi() {
      return this.props.getInt(2163714);
   }

   public int getAnchorMode() {
      return this.props.getInt(2162715);
   }

   public void setAnchorMode(int value) {
      this.props = this.props.with(2162715, value);
   }

   public void setWrapEnabled(boolean value) {
      this.props = this.props.with(2163715, value);
   }

   public boolean isWrapEnabled() {
      return this.props.getBoolean(2163715);
   }

   public void setImageStyle(int value) {
      this.props = this.props.with(2163713, value);
   }

   public int getImageStyle() {
      return this.props.getInt(2163713);
   }

   /**
    * These four return the padding under other names: left, top, right and bottom.
    */
   public double getCornerX() {
      return getPaddingLeft();
   }

   public double getLineWidth2() {
      return getPaddingTop();
   }

   public double getCornerY() {
      return getPaddingRight();
   }

   public double getLineHeight() {
      return getPaddingBottom();
   }

   public int getImageLayout() {
      return getImageStyle();
   }

   public double getImageOffset() {
      return getScale();
   }

   public void setSymbolScale(double value) {
      this.props = this.props.withDouble(2162958, value);
   }

   public double getSymbolScale() {
      return this.props.getDouble(2162958);
   }

   public void setDataType(String value) {
      this.props = this.props.withString(1179659, value);
   }

   public String getDataType() {
      return this.props.getString(1179659);
   }

   public String getTextFormula() {
      return this.props.getString(2163969);
   }

   public void setTextFormula(String value) {
      // Stored, and the cache dropped, only when the key is missing or the value differs, so
      // setting the same formula keeps the kind-5 component.
      if (!this.props.contains(2163969) || !this.getTextFormula().equals(value)) {
         this.props = this.props.with(2163969, value);
         this.dropRenderCache();
      }
   }

   public void setAutoHeight(boolean value) {
      this.props = this.props.with(1179673, value);
   }

   public boolean isAutoHeight() {
      return this.props.getBoolean(1179673);
   }

   public void setGrowMode(int value) {
      this.props = this.props.with(1179675, value);
   }

   public int getGrowMode() {
      return this.props.getInt(1179675);
   }

   public void setGrowLimit(int value) {
      this.props = this.props.withDirect(1179674, value);
   }

   public int getGrowLimit() {
      return this.props.getDirectInt(1179674);
   }

   public static int parseFitModeName(String name) {
      // Exact, case-sensitive names; any unknown name gives 0, the same as "Normal".
      if (name.equals("Normal")) {
         return 0;
      } else if (name.equals("Center")) {
         return 1;
      } else if (name.equals("Fit")) {
         return 2;
      } else if (name.equals("Tile")) {
         return 3;
      } else if (name.equals("FitByWidth")) {
         return 5;
      } else if (name.equals("FitByHeight")) {
         return 6;
      } else if (name.equals("Isotropic")) {
         return 7;
      } else if (name.equals("FitByWidth_Center")) {
         return 15;
      } else if (name.equals("FitByHeight_Center")) {
         return 16;
      } else if (name.equals("Isotropic_Center")) {
         return 17;
      } else if (name.equals("TopCenter")) {
         return 8;
      } else if (name.equals("TopRight")) {
         return 9;
      } else if (name.equals("MiddleLeft")) {
         return 10;
      } else if (name.equals("MiddleRight")) {
         return 11;
      } else if (name.equals("BottomLeft")) {
         return 12;
      } else if (name.equals("BottomCenter")) {
         return 13;
      } else {
         return name.equals("BottomRight") ? 14 : 0;
      }
   }

   public static String toFitModeName(int mode) {
      // 4 and unknown codes give "Normal", so every named code parses back to itself.
      switch (mode) {
         case 0:
            return "Normal";
         case 1:
            return "Center";
         case 2:
            return "Fit";
         case 3:
            return "Tile";
         case 4:
         default:
            break;
         case 5:
            return "FitByWidth";
         case 6:
            return "FitByHeight";
         case 7:
            return "Isotropic";
         case 8:
            return "TopCenter";
         case 9:
            return "TopRight";
         case 10:
            return "MiddleLeft";
         case 11:
            return "MiddleRight";
         case 12:
            return "BottomLeft";
         case 13:
            return "BottomCenter";
         case 14:
            return "BottomRight";
         case 15:
            return "FitByWidth_Center";
         case 16:
            return "FitByHeight_Center";
         case 17:
            return "Isotropic_Center";
      }

      return "Normal";
   }

   public void setAllowOverflow(boolean value) {
      this.props = this.props.with(2229761, value);
   }

   public boolean isAllowOverflow() {
      return this.props.getBoolean(2229761);
   }

   public void setDisplayFormat(String value) {
      super.setDisplayFormat(value);
      // A new display format clears the user-input mark so updateCaption formats fresh data.
      this.hidden = false;
   }

   public void refreshFromData() {
      // Reads the bound field at the current row (a negative row reads row 0) through a cursor
      // guard restored in finally, and stores it as user input, so later data updates skip it.
      this.refreshFieldIndex();

      try {
         // lets the IOException handler below compile
         if (false) {
            throw (IOException) null;
         }
         int row = this.dataSourceIndex;
         DataSetCursorGuard guard = new DataSetCursorGuard(this.container, row);

         try {
            if (row < 0) {
               row = 0;
            }

            String value = this.container.getString(row, this.getFieldIndex());
            this.acceptUserInput(value);
         } finally {
            guard.restore();
         }
      } catch (IOException e) {
         OZ.SEND_ERROR(e.getMessage());
      }
   }

   public int getSortIndex() {
      return this.props.getInt(2162708);
   }

   public void setSortIndex(int value) {
      this.props = this.props.with(2162708, value);
   }

   @Override
   public void addGuides(BaseCanvas canvas, ObjectList items) {
      ShapeData guide;
      // Guide positions snap down to multiples of 5: a top of 23 gives 20.
      if (this.width > 0.0) {
         guide = new ShapeData(1);
         guide.x = this.getX();
         guide.y = this.getWidth();
         guide.count = (int)(this.getY() / 5.0) * 5;
         guide.alpha = this.getTopBorder().getWidth();
         items.add(guide);
      }

      if (this.height > 0.0) {
         int first = (int)(this.getY() / 5.0) * 5;
         int last = (int)((this.getY() + this.height) / 5.0) * 5;
         // When top and bottom snap to the same step the end is nudged by one so the loop still
         // emits that step: y 21 and height 2 give first 20, last 21, one guide at 20.
         if (this.height > 0.0 && first == last) {
            last = first + 1;
         }

         for (int step = first; step <= last; step += 5) {
            guide = new ShapeData(2);
            guide.x = this.getX();
            guide.count = step;
            guide.alpha = this.getLeftBorder().getWidth();
            items.add(guide);
         }
      }

      // Text items are added only for kinds 1 and 8, between the left and right border guides.
      switch (this.getKind()) {
         case 1:
         case 8:
            this.addTextItems(canvas, items);
      }

      ShapeData endGuide;
      if (this.height > 0.0) {
         int first = (int)(this.getY() / 5.0) * 5;
         int last = (int)((this.getY() + this.height) / 5.0) * 5;
         if (this.height > 0.0 && first == last) {
            last = first + 1;
         }

         for (int step = first; step <= last; step += 5) {
            endGuide = new ShapeData(2);
            endGuide.x = this.getX() + this.width;
            endGuide.count = step;
            endGuide.alpha = this.getRightBorder().getWidth();
            items.add(endGuide);
         }
      }

      if (this.width > 0.0) {
         endGuide = new ShapeData(1);
         endGuide.x = this.getX();
         endGuide.y = this.getWidth();
         endGuide.count = (int)((this.getY() + this.height) / 5.0) * 5;
         endGuide.alpha = this.getBottomBorder().getWidth();
         items.add(endGuide);
      }
   }

   private void addTextItems(BaseCanvas canvas, ObjectList items) {
      Rect margin = this.getPadding();
      // Line-by-line items only for layout mode 0 with fit mode 1; otherwise one left-aligned item
      // with the whole text at the padded top-left corner.
      if (this.getLayoutMode() == 0 && this.getFitMode() == 1) {
         FontSpec previousFont = canvas.setFont(this.getBrush());
         ShapeData item = null;
         ObjectList lines;
         if (this.getKind() == 1) {
            // Kind 1 uses its cached lines, laying them out when none exist; kind 8 splits its
            // plain text at newlines.
            lines = this.getLines(canvas);
            if (lines == null) {
               lines = this.getLinesRefresh(canvas, true);
            }
         } else {
            String text = this.getText(canvas);
            lines = new ObjectList(CellValue.class);
            String[] parts = StringSplitter.split("\n", text);

            for (int i = 0; i < parts.length; i++) {
               CellValue value = new CellValue(parts[i]);
               lines.add(value);
            }
         }

         if (lines != null && lines.size() != 0) {
            double y = 0.0;
            int lineCount = lines.size();
            if (this.isClipping()) {
               // A clipping cell only reports the lines that fit inside its padding.
               lineCount = TextLayout.visibleLineCount(canvas, this, lines, margin.left, margin.top, margin.right, margin.bottom);
            }

            double leading = canvas.getLineHeightValue();
            double left = this.getX() + margin.left;
            double top = this.getY() + margin.top;
            double innerWidth = this.getWidth() - margin.left - margin.right;
            double innerHeight = this.getHeight() - margin.top - margin.bottom;
            double charSpacing = this.getCharacterSpacing();
            int verticalAlign = this.getVerticalAlignment();
            int align = this.getHorizontalAlignment();
            double lineSpacing = this.getLineSpacing();
            double lineStep = lineSpacing + leading;
            // Vertical alignment 0 centres, 1 starts at the top, 2 at the bottom, and 3 spreads
            // the lines with a fallback to centring.
            switch (verticalAlign) {
               case 0:
                  y = top + (int)(canvas.getLineHeight() / 2.0)
                     + (int)((innerHeight - TextLayout.textHeightOfLines(canvas, this, lines, margin.top, margin.bottom, lineCount)) / 2.0);
                  break;
               case 1:
                  y = top;
                  break;
               case 2:
                  y = top + (innerHeight - TextLayout.textHeightOfLines(canvas, this, lines, margin.top, margin.bottom, lineCount));
                  break;
               case 3:
                  // spread the lines over the height; centre them when that would squeeze them
                  if (lineCount > 1) {
                     y = top;
                     double gap = innerHeight - TextLayout.textHeightOfLines(canvas, this, lines, margin.top, margin.bottom, lineCount) + lineSpacing * (double)(lineCount - 1);
                     gap /= (double)(lineCount - 1);
                     lineStep = gap + leading;
                     if (lineStep >= lineSpacing + leading) {
                        break;
                     }

                     lineStep = lineSpacing + leading;
                  }

                  y = top + (int)(canvas.getLineHeight() / 2.0)
                     + (int)((innerHeight - TextLayout.textHeightOfLines(canvas, this, lines, margin.top, margin.bottom, lineCount)) / 2.0);
               case 4:
            }

            boolean forward = this.isUnderline();

            for (int i = 0; i < lineCount; i++) {
               String line;
               if (forward) {
                  line = ((CellValue)lines.get(i)).text;
               } else {
                  line = ((CellValue)lines.get(lines.size() - 1 - i)).text;
               }

               int length = line.length();
               // Horizontal 0 centres, 1 left, 2 right; 3 justifies when the even gap per
               // character is at least the character spacing, else centres. Width 100, text 70
               // wide and 4 characters give a gap of 10.
               switch (align) {
                  case 0:
                     item = new ShapeData(32);
                     item.x = left + innerWidth / 2.0;
                     break;
                  case 1:
                     item = new ShapeData(16);
                     item.x = left;
                     break;
                  case 2:
                     item = new ShapeData(64);
                     item.x = left + innerWidth;
                     break;
                  case 3:
                     if (length > 1) {
                        double spacing = (innerWidth - canvas.stringWidth(line)) / (double)(length - 1);
                        if (spacing >= charSpacing) {
                           item = new ShapeData(16);
                           item.x = left;
                           break;
                        }
                     }

                     item = new ShapeData(32);
                     item.x = left + innerWidth / 2.0;
                     break;
                  case 4:
               }

               // Empty lines add no item but still move y down by one step.
               if (length > 0 && item != null) {
                  item.label = line;
                  // Item positions snap to multiples of 5 like the guides.
                  item.count = (int)(y / 5.0) * 5;
                  items.add(item);
               }

               y += lineStep;
            }

            canvas.setFont(previousFont);
            // Kind 1 drops its cached lines afterwards through resetFlags.
            if (this.getKind() == 1) {
               this.resetFlags();
            }
         } else {
            canvas.setFont(previousFont);
            if (this.getKind() == 1) {
               this.resetFlags();
            }
         }
      } else {
         ShapeData label = new ShapeData(16);
         label.label = this.getText();
         label.x = this.getX() + margin.left;
         label.count = (int)(this.getY() + margin.top);
         items.add(label);
      }
   }

   @Override
   public SortableDataSet resolveDataSet(IntRef rowRef) {
      SortableDataSet source = null;
      // Parameter modes 3, 4 and 8 defer to the base lookup, as does an unbound cell; other modes
      // return the bound container and its row.
      rowRef.value = 0;
      if (this.container != null) {
         switch (this.getMode()) {
            case 3:
            case 4:
            case 8:
               source = super.resolveDataSet(rowRef);
               break;
            default:
               source = this.container;
               rowRef.value = this.dataSourceIndex;
         }
      } else {
         source = super.resolveDataSet(rowRef);
      }

      return source;
   }

   private SortKey createSortKey(int order) {
      // Copies the four border descriptors and the cell bounds into one key; the border pieces
      // built from it override parts of it.
      SortKey key = new SortKey();
      key.sumValue = this.getLeftBorder();
      key.maxValue = this.getTopBorder();
      key.avgValue = this.getRightBorder();
      key.minValue = this.getBottomBorder();
      key.zOrder = order;
      key.x = this.getX();
      key.y = this.getY();
      key.width = this.getWidth();
      key.height = this.getHeight();
      return key;
   }

//-------------------------------------------------------------------------
//	Table cell borders, values and forms
//-------------------------------------------------------------------------



	// No border: short-circuits
	public void collectBorders(ObjectList cells, int top, int left, int bottom,
			int right, ObjectList list, int level) {
		// Emits one key per border side to draw, tagged 1 top, 2 bottom, 3 left, 4 right. A side
		// whose descriptor sums above 0 carries its series and colour; one that sums to 0 is
		// marked pinned. Cells is the grid in row order, right - left wide; null borderStyle emits
		// nothing.
		if (borderStyle == null)
			return;
		SortKey sw = null;
		CellShape previous = null;
		// Top border: split along the spanning neighbours above that join this cell
		if ((borderStyle.bottom > 1) && (borderStyle.left > top)
			&& hasBorderTop()) {
			for (int i = 0; i < borderStyle.bottom; i++) {
				// borderStyle.left holds the row and borderStyle.top the column: with top 0, left
				// 0, a grid 4 wide and the cell at row 2, column 1, i = 0 reads index (2 - 0 - 1)
				// × 4 + 1 = 5.
				CellShape other = (CellShape) cells.get((borderStyle.left - top - 1)
					* (right - left) + borderStyle.top - left + i);
				// Adjacent grid slots covered by the same spanning neighbour produce only one
				// piece.
				if (other == previous)
					continue;
				previous = other;
				if ((other == null) || !other.hasBorderBottom()
					|| (other.getBorderStyle().bottom <= 1))
					continue;
				SortKey piece;
				if (sw == null)
					piece = createSortKey(level);
				else
					piece = new SortKey(sw);
				piece.kind = 1;
				piece.maxValue = Spacing.getZero();
				piece.avgValue = Spacing.getZero();
				piece.minValue = Spacing.getZero();
				// The piece's y and height are the overlap of the two cells' vertical extents.
				piece.y = OZ.maxDouble(getTop(), other.getTop());
				piece.height = OZ.minDouble(getTop()
					+ getHeight(), other.getTop() + other.getHeight()) - piece.y;
				if (piece.sumValue.getSum() > 0) {
					piece.pinned = false;
					piece.label = getTopSeries();
					piece.rowIndex = getDiagonalColor();
				} else {
					piece.pinned = true;
				}
				list.add(piece);
			}
		} else {
			if (sw == null)
				sw = createSortKey(level);
			else
				sw = new SortKey(sw);
			sw.kind = 1;
			if (sw.sumValue.getSum() > 0) {
				sw.pinned = false;
				sw.label = getTopSeries();
				sw.rowIndex = getDiagonalColor();
			} else {
				sw.pinned = true;
			}
			list.add(sw);
		}
		// Bottom border, unless the cell below draws it as its top border
		if ((borderStyle.bottom <= 1)
			|| (borderStyle.left + borderStyle.right >= bottom)
			|| !hasBorderBottom()) {
			if (sw == null)
				sw = createSortKey(level);
			else
				sw = new SortKey(sw);
			sw.kind = 2;
			if (sw.avgValue.getSum() > 0) {
				sw.pinned = false;
				sw.label = getBottomSeries();
				sw.rowIndex = getHighlightColor();
			} else {
				sw.pinned = true;
			}
			list.add(sw);
		}
		// Left border: split along the spanning neighbours to the left that join this cell
		if ((borderStyle.right > 1) && (borderStyle.top > left)
			&& hasBorderLeft()) {
			for (int i = 0; i < borderStyle.right; i++) {
				// Neighbour to the left of row i of this cell: the row plus i, one column before
				// the cell's column.
				CellShape other = (CellShape) cells.get((borderStyle.left - top + i)
					* (right - left) + borderStyle.top - left - 1);
				if (other == previous)
					continue;
				previous = other;
				if ((other == null) || !other.hasBorderRight()
					|| (other.getBorderStyle().right <= 1))
					continue;
				SortKey piece;
				if (sw == null)
					piece = createSortKey(level);
				else
					piece = new SortKey(sw);
				piece.kind = 3;
				piece.sumValue = Spacing.getZero();
				piece.avgValue = Spacing.getZero();
				piece.minValue = Spacing.getZero();
				// The piece's x and width are the overlap of the two cells' horizontal extents.
				piece.x = OZ.maxDouble(getLeft(), other.getLeft());
				piece.width = OZ.minDouble(getLeft()
					+ getWidth(), other.getLeft() + other.getWidth()) - piece.x;
				if (piece.maxValue.getSum() > 0) {
					piece.pinned = false;
					piece.label = getLeftSeries();
					piece.rowIndex = getShadeColor();
				} else {
					piece.pinned = true;
				}
				list.add(piece);
			}
		} else {
			if (sw == null)
				sw = createSortKey(level);
			else
				sw = new SortKey(sw);
			sw.kind = 3;
			if (sw.maxValue.getSum() > 0) {
				sw.pinned = false;
				sw.label = getLeftSeries();
				sw.rowIndex = getShadeColor();
			} else {
				sw.pinned = true;
			}
			list.add(sw);
		}
		// Right border, unless the cell to the right draws it as its left border
		if ((borderStyle.right <= 1)
			|| (borderStyle.top + borderStyle.bottom >= right) || !hasBorderRight()) {
			SortKey piece;
			if (sw == null)
				piece = createSortKey(level);
			else
				piece = new SortKey(sw);
			piece.kind = 4;
			if (piece.minValue.getSum() > 0) {
				piece.pinned = false;
				piece.label = getRightSeries();
				piece.rowIndex = getOutlineColor();
			} else {
				piece.pinned = true;
			}
			list.add(piece);
		}
	}

	public void setFlagBorders(int value) {
		props = props.set(2162709, value);
	}

	public int getBorderFlags() {
		return props.getInt(2162709);
	}

	// BGCOLOR, the cell's fill (the name StyledShape and the controls use for the same key).
	public void setFillColor(int color) {
		props = props.withColor(1179657, color);
	}

	public int getFillColor() {
		return props.getColor(1179657);
	}

	public boolean hasBorderTop() {
		// Bits 1, 2, 4 and 8 of the border flags stand for top, bottom, left and right.
		return (getBorderFlags() & 1) != 0;
	}

	public boolean hasBorderBottom() {
		return (getBorderFlags() & 2) != 0;
	}

	public boolean hasBorderLeft() {
		return (getBorderFlags() & 4) != 0;
	}

	public boolean hasBorderRight() {
		return (getBorderFlags() & 8) != 0;
	}

	public String localize(String path) {
		// The data part of a data URI, or the path unchanged when it has none.
		return new DataUri(path).getDataOrDefault(path);
	}

	@Override
	public boolean activate() {
		// Kind 2 starts loading its image with a null refresher; kind 5 creates its component and
		// asks whether it is enabled, ignoring the answer. An empty caption or any other kind
		// returns true at once.
		if (getKind() == 2) {
			if (OZ.isNullOrEmptyText(captionText))
				return true;
			ImageTask f1 = document.settings.renderer.loadImage(
				localize(captionText), false, getImageDpi(), 0);
			if (f1 != null) {
				f1.loadImage(null);
				return true;
			}
		} else if (getKind() == 5) {
			if (OZ.isNullOrEmptyText(captionText))
				return true;
			UserComponent uc = (UserComponent) renderCache;
			if (uc == null) {
				uc = new UserComponent();
				uc.create(document.getBaseDir(), document.getWorkDir(),
						getTextFormula(), document.getClientContext(),
						SessionState.current().baseUrl);
				renderCache = uc;
			}
			uc.isEnabled(this);
		}
		return true;
	}

	@Override
	public void registerLinks(Map collected) {
		if ((collected != null) && (getKind() == 2)) {
			// Register any assets specific to this element
			ImageTask asset = getCode();
			if (asset == null)
				return;
			ScaledImage pixmap = asset.getImageData();
			if (pixmap == null)
				return;
			// Keep the registered image unless it is scaled and this one is unscaled or larger
			ImageTask reg = (ImageTask) collected.get(asset.getUrl());
			// Keyed by URL, so cells sharing one image register a single asset.
			if (reg != null) {
				ScaledImage older = reg.getImageData();
				if ((older != null)
					&& (!older.isScaled() || (pixmap.isScaled() && (pixmap.getMaxPixels() <= older.getMaxPixels())))) {
					return;
				}
			}
			collected.put(asset.getUrl(), asset);
		}
	}

	@Override
	public boolean refreshValue(BaseCanvas s) {
		boolean updated = false;
		switch (getKind()) {
			// Auto-fit for labels, only with shrink-to-fit and a non-zero fixed-size mode. A set
			// size override replaces the brush size before fitting, and the document's minimum
			// auto font size is passed to fitFontSize. Returns whether the font size changed.
			case 1: {
				if (!isShrinkToFit())
					return false;
				int align = getFixedSizeMode();
				if (align == 0)
					return false;
				markDirty(61440);
				Rect bounds = getPadding();
				FontSpec brush = getBrush();
				int oldSize = brush.getSize();
				// An override of 0 keeps the brush size.
				int fontSize = getSizeOverride();
				if ((fontSize != 0) && (fontSize != brush.getSize())) {
					brush = brush.withSize(fontSize);
				}
				int newSize = fitFontSize(align, document.getDocumentView().peekPendingResult().getSettings().getMinAutoFontSize(),
						brush, s, bounds.left, bounds.top, bounds.right,
						bounds.bottom);
				if (newSize != oldSize) {
					setFontSize(newSize);
					updated = true;
				}
				markDirty(61440);
				return updated;
			}
			default:
				return false;
		}
	}

	public int fitText(BaseCanvas ctx, int oldFontSize, int widthPix, String text) {
		getTypeCode();
		switch (getKind()) {
			case 1: {
				// A zero width keeps the given size; otherwise the size is fitted with the given
				// text put in place of the caption for the measurement and taken out again
				// afterwards.
				if (widthPix == 0)
					return oldFontSize;
				markDirty(61440);
				// Measure with the given text in place of the caption
				String temp = this.captionText;
				this.captionText = text;
				Rect bounds = getPadding();
				FontSpec brush = getBrush();
				if (oldFontSize != brush.getSize()) {
					brush = brush.withSize(oldFontSize);
				}
				oldFontSize = fitFontSize(widthPix, 0, brush, ctx,
						bounds.left, bounds.top, bounds.right,
						bounds.bottom);
				this.captionText = temp;
				markDirty(61440);
				return oldFontSize;
			}
			default:
				return oldFontSize;
		}
	}

	/**
	 * Returns the shape's text, fitted to the inner width for date/time shapes.
	 */
	public String formatValue(BaseCanvas s) {
		if (getKind() == 8) {
			double fitWidth = getWidth();
			ShapeTextLayout buf = (ShapeTextLayout) renderCache;
			if (buf == null) {
				buf = new ShapeTextLayout();
				renderCache = buf;
			}
			buf.resetStyle();
			Rect bounds = getPadding();
			String rs = buf.fitText(s, captionText, this,
					fitWidth - bounds.left - bounds.right, isBold());
			buf.resetStyle();
			return rs;
		}
		return getText();
	}

	public void setScale(double value) {
		props = props.set(2163716, value);
	}

	public double getScale() {
		return props.getDouble(2163716);
	}

	public void setLabel(String value) {
		props = props.set(2162710, value);
	}

	public String getLabel() {
		return props.getString(2162710);
	}

	public void setHint(String value) {
		props = props.set(2162711, value);
	}

	public String getHint() {
		return props.getString(2162711);
	}

	public void setCellFieldName(String name) {
		if (OZ.isNullOrEmptyText(name))
			return;
		AttributeMap attrs = new AttributeMap();
		AttributeMap inner = new AttributeMap();
		inner.put("CellFieldName", new AttributeValue(name));
		attrs.put("HML", inner);
		setFormulaText(attrs.toText());
	}

	public String getCellFieldName() {
		AttributeMap attrs = getAttributeMap();
		if (attrs == null)
			return "";
		FormNode inner0 = attrs.get("HML");
		if ((inner0 == null) || (inner0.getType() != 1))
			return "";
		FormNode id0 = ((AttributeMap) inner0).get("CellFieldName");
		if (id0 == null)
			return "";
		return id0.asText();
	}

	public boolean needsRender() {
		// Cases that need a full render pass: labels with line spacing or the single-line bold
		// case, rotated barcodes, images and PDF417 in modes 5 or 15, and every simple-text cell.
		switch (getKind()) {
			case 1: {
				if (getLineSpacing() != 0)
					return true;
				int f = getStyleIndex();
				if ((getRightMargin() == 0) && ((f == 1) || (f == 6)) && isBold())
					return true;
				break;
			}
			case 3: {
				if (getRotationDegrees() != 0)
					return true;
				break;
			}
			case 2:
			case 7: {
				if ((getMode() == 5)
					|| (getMode() == 15))
					return true;
				break;
			}
			case 4: {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDisplayText() {
		// The base text field wins when set; otherwise most kinds return the caption, kind 8
		// measures its plain text on a temporary renderer closed afterwards, and kinds 2 and 5
		// return the empty text.
		String text = this.text;
		if (text.length() != 0)
			return text;
		switch (getKind()) {
			case 1:
			case 3:
			case 7:
			case 9:
			case 10:
			case 11: {
				text = getText();
				break;
			}
			case 8: {
				PageRenderer ctx = new PageRenderer(null,
						document.settings.properties, false, document.getDepth(),
						document.settings.styleMask, document.getRowHeight());
				text = getText(ctx);
				ctx.close();
				break;
			}
		}
		return text;
	}

	public void setWrapped(boolean value) {
		props = props.set(2162713, value);
	}

	public boolean isWrapped() {
		return props.getBoolean(2162713);
	}

	@Override
	public Object createPainter(BaseCanvas ctx, double oz, double py) {
		if (isClipping()) {
			Range topLeft = getLeftRange();
			Range top = getTopRange();
			Range topRight = getRightRange();
			Range left = getBottomRange();
			// The outline clip is tried only when the cell clips and some side's range has both
			// min and max above 0; a failed attempt falls back to a rectangle clip at the cell
			// bounds.
			if (((topLeft.getMin() > 0) && (topLeft.getMax() > 0))
				|| ((top.getMin() > 0) && (top.getMax() > 0))
				|| ((topRight.getMin() > 0) && (topRight.getMax() > 0))
				|| ((left.getMin() > 0) && (left.getMax() > 0))) {
				StringRef def = new StringRef(null);
				boolean lr0 = ctx.drawCell(def,
					getVerticalAlign(), oz, py, width,
					height, getPadding(), getTopSpacing(),
					getRightSpacing(), getBottomSpacing(), getTopBorder(),
					getLeftBorder(), getBottomBorder(), getRightBorder(),
					topLeft, top, topRight, left);
				if (lr0) {
					// The pair is the flag and what restorePainter restores: the saved clip state when
					// true, else the clip that setClip replaced.
					return new Object[]{lr0, def.value};
				}
			}
		}
		// The rectangle path keeps what setClip returns, so restorePainter can set that clip back.
		return new Object[]{false, ctx.setClip(new Rect(oz, py, oz
			+ width, py + height))};
	}

	// Replays what createPainter produced
	@Override
	public void restorePainter(Object placer, BaseCanvas ctx) {
		if ((Boolean) ((Object[]) placer)[0])
			ctx.restoreClip(((Object[]) placer)[1]);
		else
			ctx.setClip((Rect) ((Object[]) placer)[1]);
	}

	public ShapeTextLayout getLayoutCache() {
		if (getKind() == 8) {
			if (captionText.length() == 0)
				return null;
			ShapeTextLayout buf = (ShapeTextLayout) renderCache;
			if (buf == null) {
				buf = new ShapeTextLayout();
				renderCache = buf;
			}
			return buf;
		}
		return null;
	}

	public void setSourceRef(String value) {
		props = props.set(2229776, value);
	}

	public String getSourceRef() {
		return props.getString(2229776);
	}

	public void setFormatPattern(String value) {
		props = props.set(2229907, value);
	}

	public String getFormatPattern() {
		return props.getString(2229907);
	}

	public void setMaxLength(int value) { props = props.set(2229586, value); }
	/**
	 * Title, tab index and the margin and padding modes are plain fields rather than bag
	 * properties, so writeTo does not write them.
	 */
	public void setTitleText(String value) { titleText = value; }
	public void setTabIndex(int value) { tabIndex = value; }
	// Event scripts under the keys OZCCompCmd uses for OnClick, OnValueChanged, OnFocus and OnKillFocus.
	public void setEventScript(String value) { props = props.set(2229765, value); }
	public void setClickScript(String value) { props = props.set(2229771, value); }
	public void setChangeScript(String value) { props = props.set(2229766, value); }
	public void setFocusScript(String value) { props = props.set(2229774, value); }
	public void setBlurScript(String value) { props = props.set(2229775, value); }
	public void setLoadScript(String value) { props = props.set(2229767, value); }
	public void setMarginMode(int value) { marginMode = value; }
	public void setPaddingMode(int value) { paddingMode = value; }
	private String titleText = "";
	private int tabIndex, marginMode, paddingMode;

	public int getDataIndex() {
		return props.getInt(2229856);
	}

	protected void setDataIndex(int value) {
		props = props.set(2229856, value);
	}

	public String buildQualifiedName(int version) {
		// Version 2002 and later strip every bracketed index and append name and data index:
		// "rows[3].cell" for cell "C1" at index 2 gives "rows.cell_C1_2". Version 2001 joins
		// reference and name; older versions use the name alone.
		if (version >= 2002) {
			String key = getSourceRef();
			// Strip every bracketed index
			int index0 = key.indexOf('[');
			while (index0 >= 0) {
				int index1 = key.indexOf(']', index0);
				if (index1 < 0)
					break;
				key = OZ.safeSubstring(key, 0, index0) + OZ.substringFrom(key,
					index1 + 1);
				index0 = key.indexOf('[');
			}
			key += "_" + getName() + "_" + OZ.toStringOf(Integer.valueOf(getDataIndex()));
			return key;
		}
		if (version >= 2001)
			return getSourceRef() + "_" + getName();
		return getName();
	}

	public void paintOverlay(AttributeTable vm, int version) {
		vm.setShapeValue(this, version, getText());
	}

	public void paintLabel(AttributeTable vm, int version) {
		StringRef value = new StringRef("");
		if (vm.getShapeValue(this, version, value))
			setCaptionText((String) value.value);
	}

	protected void loadDefinition() {
		// An empty reference, or no data set found, leaves everything unchanged.
		String qn = getSourceRef();
		if (OZ.isNullOrEmptyText(qn))
			return;
		IntRef index = new IntRef(0);
		SortableDataSet model = findDataSet(index);
		if (model == null)
			return;
		try {
			// lets the IOException handler below compile
			if (false) {
				throw (IOException) null;
			}
			// The data index becomes the data set's base offset for the found row.
			setDataIndex(model.getBaseOffset(index.value));
		} catch (IOException e) {
		}
		setSourceRef(indexArrayBounds(qn, model, index));
	}

	public void resolveBinding() {
		DocumentView c = document.getDocumentView();
		// The dot-split reference is looked up in the document layout first, then in the global
		// data filter. A local match applies the stored page value and then overrides it with the
		// node's text; a global match is set first and the stored page value below can override
		// it.
		if (document.dataFilter != null) {
			String[] n = StringSplitter.split(".", getSourceRef());
			if (n.length > 0) {
				// First try local
				if (document.layout != null) {
					FormNode vt1 = document.layout.findNode(n, 0);
					if (vt1 != null) {
						AttributeTable vm = c.getPageData(document.docKey);
						if (vm != null) {
							paintLabel(vm, vm.version);
						}
						setCaptionText(vt1.asText());
						return;
					}
				}
				// Then try global
				FormNode vt2 = document.dataFilter.findNode(n, 0);
				if (vt2 != null) {
					setCaptionText(vt2.asText());
				}
			}
		}
		// Apply the stored page value
		AttributeTable vm = c.getPageData(document.docKey);
		if (vm != null) {
			paintLabel(vm, vm.version);
		}
	}

	// Fills empty "[]" indexes from the back with the last item position of the
	// matching data level, walking up the data hierarchy for outer indexes
	protected String indexArrayBounds(String qn, SortableDataSet model,
			IntRef index) {
		int i = qn.lastIndexOf("[]");
		// No "[]", or one at position 0, returns the text unchanged.
		if (i <= 0)
			return qn;
		int end = model.getGroupCount(index.value) - 1;
		if (end >= 0) {
			// For "a[].b[]" with 3 groups at the inner level this gives "a[].b[2]"; a level with
			// no groups leaves its "[]" in place.
			String post = String.format("[%d]", end);
			qn = OZ.safeSubstring(qn, 0, i) + post
				+ OZ.substringFrom(qn, i + 2);
		}
		i = qn.lastIndexOf("[]", i);
		if (i <= 0)
			return qn;
		// Outer indexes walk up from the parent's data handle, moving to the shape's owner when
		// the handle has no parent shape.
		DataSourceHandle field = getParent().getDataHandle();
		while (i > 0) {
			if (field != null) {
				DataSourceHandle parent = FieldValueUtil.resolveShape(field);
				if (parent != null) {
					field = parent;
				} else // Try owner
				{
					ShapeContext owner = ((ShapeComponent) field).getOwner();
					if (owner != null) {
						field = owner.getDataHandle();
					} else {
						field = null;
					}
				}
			}
			if (field == null)
				break;
			model = field.getDataModel();
			// Use index in parent
			index.value = field.getIndex();
			// When this level has no groups the position is not moved, so the same "[]" is tried
			// again one level further up.
			end = model.getGroupCount(index.value) - 1;
			if (end >= 0) {
				String post = String.format("[%d]", end);
				qn = OZ.safeSubstring(qn, 0, i) + post
					+ OZ.substringFrom(qn, i + 2);
				i = qn.lastIndexOf("[]", i);
			}
		}
		return qn;
	}

	public String getText() {
		return captionText;
	}

	/** The stored caption text as is, without formatting. */
	public String getRawText() {
		return captionText;
	}

	public boolean updateValue(String newValue) {
		// Returns true when the stored caption differs afterwards. The value goes through
		// acceptUserInput, so it is marked as user input and selectable cells store LF.
		String old = getText();
		acceptUserInput(newValue);
		return !old.equals(getText());
	}

	public double asDouble() {
		String value = getText();
		// Empty or unparsable text gives NaN instead of throwing.
		if (OZ.isNullOrEmpty(value))
			return Double.NaN;
		try {
			return OZ.parseDouble(value);
		} catch (Throwable e) {
			return Double.NaN;
		}
	}

	public Boolean isConditionTrue() {
		// Only kind 5 asks its component, created on demand; other kinds answer false.
		if (getKind() == 5) {
			UserComponent p = (UserComponent) renderCache;
			if (p == null) {
				p = new UserComponent();
				p.create(document.getBaseDir(), document.getWorkDir(),
						getTextFormula(), document.getClientContext(),
						SessionState.current().baseUrl);
				renderCache = p;
			}
			return p.updateRegion(this);
		}
		return false;
	}

	public String getTextAt(int version) {
		return getText();
	}

	public UserProfile findNamedCell() {
		// Returns the profile stored for this cell's slot in the page data, but only while the
		// stored value still equals the current text; any missing step gives null.
		int index = document.getIndexOf(this);
		if (index < 0)
			return null;
		if (document.getDocumentView() == null)
			return null;
		AttributeTable vt = document.getDocumentView().findPageData(document.docKey);
		if (vt == null)
			return null;
		if (document.getDocumentView().getTypeFactory(document.docKey).size() == 0)
			return null;
		StoredAttribute entry = vt.getEntryAt(index);
		if (entry == null)
			return null;
		int c = entry.flags;
		if (c < 0)
			return null;
		ObjectList list = document.getDocumentView().getTypeFactory(document.docKey);
		if (c >= list.size())
			return null;
		// The stored entry only applies while the text is unchanged
		if (!entry.value.equals(getTextAt(vt.version)))
			return null;
		return (UserProfile) list.getAt(c);
	}

	public UserProfile findNonEmptyCell() {
		// After the same checks as findNamedCell, returns the first profile whose labels hold a
		// non-empty value at the stored entry's index.
		int index = document.getIndexOf(this);
		if (index < 0)
			return null;
		if (document.getDocumentView() == null)
			return null;
		AttributeTable vt = document.getDocumentView().findPageData(document.docKey);
		if (vt == null)
			return null;
		ObjectList list = document.getDocumentView().getTypeFactory(document.docKey);
		if (list.size() == 0)
			return null;
		StoredAttribute entry = vt.getEntryAt(index);
		if (entry == null)
			return null;
		int c = entry.flags;
		if (c < 0)
			return null;
		ObjectList cells = document.getDocumentView().getTypeFactory(document.docKey);
		if (c >= cells.size())
			return null;
		// Return the first entry with a non-empty value in this element's slot
		for (int i = 0; i < cells.size(); i++) {
			IntObjectMap labels = ((UserProfile) cells.getAt(i)).labels;
			if (labels.containsKey(entry.index)
				&& !OZ.isNullOrEmptyText((String) labels.get(entry.index)))
				return (UserProfile) cells.getAt(i);
		}
		return null;
	}

	public String evaluateFormula(StringRef fmt, IntRef font, DoubleBox x0,
			DoubleBox y0, DoubleBox w, DoubleBox h) {
		if (getKind() == 5) {
			UserComponent p = (UserComponent) renderCache;
			if (p == null) {
				p = new UserComponent();
				p.create(document.getBaseDir(), document.getWorkDir(),
						getTextFormula(), document.getClientContext(),
						SessionState.current().baseUrl);
				renderCache = p;
			}
			return p.getLabel(this, fmt, font, x0, y0, w, h);
		}
		return null;
	}

	public Boolean evaluateCondition(StringRef color, DoubleBox alpha,
			DoubleBox angle, DoubleBox shadow, DoubleBox padding) {
		if (getKind() == 5) {
			UserComponent p = (UserComponent) renderCache;
			if (p == null) {
				p = new UserComponent();
				p.create(document.getBaseDir(), document.getWorkDir(),
						getTextFormula(), document.getClientContext(),
						SessionState.current().baseUrl);
				renderCache = p;
			}
			return p.computeBounds(this, color, alpha, angle, shadow,
				padding);
		}
		return false;
	}

	/*
	 * Forms
	 */
	public void fireFormInputEvent(String oldValue, int what) {
		// Only in form mode with an active form result. The key is the source reference, or the
		// name when that is empty; the arguments are render mode, key, old value and event code.
		// Viewer model mode 2 logs the event instead of posting it.
		if (!Environment.s_beForm)
			return;
		var result = document.getDocumentView().peekPendingResult();
		if ((result == null) || !result.getFormOptions().isActive())
			return;
		String key = getSourceRef();
		if (key.length() == 0)
			key = getName();
		ObjectList args = new ObjectList(String.class);
		args.add(OZ.toStringOf(Integer.valueOf(document.getDocumentView().getRenderMode2())));
		args.add(key);
		args.add(oldValue);
		args.add(OZ.toStringOf(Integer.valueOf(what)));
		if (document.getDocumentView().viewer.getDocumentModel().mode != 2)
			document.getDocumentView().viewer.getEventBus().post(
				"OZEFormInputEventCommand",
				args);
		else
			ErrorLogger.logEvent(args);
	}

	public Rect getEmptyBounds() {
		return new Rect(0, 0, 0, 0);
	}

	@Override
	public void resolveUserDefined() {
		// A display format starting with "userdefined_" is replaced by the pattern stored under
		// that name in the settings; unknown names stay as they are.
		String prefix = getDisplayFormat();
		if (prefix.indexOf("userdefined_") == 0) {
			AttributeMap attrs = document.getDocumentView().peekPendingResult().getSettings().getUserDefined();
			if ((attrs != null) && attrs.contains(prefix)) {
				setDisplayFormat(attrs.get(prefix).asText());
			}
		}
	}

	public String getSuffix2() {
		return "";
	}

	public String getPrefix(BaseCanvas ctx) {
		return "";
	}

	public ObjectList getDecoration(BaseCanvas s) {
		return null;
	}

	public int getSpanLength(boolean strict) {
		return getAlternateLineWidth();
	}

	public void setShrinkToFit(boolean value) {
		props = props.set(2229797, value);
	}

	public boolean isShrinkToFit() {
		return props.getBoolean(2229797);
	}

	/** FLATSTYLE: 0 is "Flat", 1 (the default) is "Standard". */
	public boolean isFlat() {
		return props.has(2229881) && props.getInt(2229881) == 0;
	}

	/** Where the frame is drawn on the cell edge (FrameDrawingMode): 1 inside, 2 centred, 3 outside. */
	public int getBorderLocation() {
		// Same key as getVerticalAlign, which drawBorder and drawFill pass to the canvas.
		return props.getInt(2162693);
	}

	public void setBorderLocation(int location) {
		props = props.set(2162693, location);
	}

	public void setEditLink(String value) {
		props = props.set(2230121, value);
	}

	public String getEditLink() {
		return props.getString(2230121);
	}

	/*
	 * Flattened mode
	 */
	@Override
	public boolean isHiddenWithFlag(boolean flat) {
		// In flat mode everything except a bold label with zero right margin that is not type 45
		// is hidden.
		if (flat
			&& (!isBold() || (getRightMargin() != 0) || (getKind() != 1) || (getTypeCode() == 45))) {
			return true;
		}
		return super.isHiddenWithFlag(false);
	}

	// Joins the laid-out lines of a plain caption into one text
	public String getFlattenedText() {
		// Outside that same case, or when clipping, the caption is returned unchanged. Otherwise
		// lines are split and aligned on a temporary renderer and the visible runs joined.
		if (!(isBold() && (getRightMargin() == 0)
			&& (getKind() == 1)
			&& (getTypeCode() != 45))
			|| isClipping())
			return getText();
		String value = "";
		Rect box = getPadding();
		int tabSize = document.getTabCount();
		ObjectList runs = new ObjectList(CellValue.class);
		new TextLayout();
		PageRenderer ctx = new PageRenderer(null,
				document.settings.properties, false, document.getDepth(),
				document.settings.styleMask, document.getRowHeight());
		FontSpec previousFont = ctx.setFont(getBrush());
		TextLayout.splitLines(ctx, this, runs, tabSize,
			box.left, box.top, box.right, box.bottom);
		TextLayout.drawShapeTextAligned(ctx, 0.0, 0.0, this, runs, false,
			box.left, box.top, box.right, box.bottom, true, false);
		// A newline follows a run that does not wrap only when the next run is visible too.
		int count = runs.size();
		for (int i = 0; i < count; i++) {
			CellValue run = (CellValue) runs.getAt(i);
			if (!run.hidden) {
				value = value + run.text;
				if (!run.wrap && (i + 1 < count)
					&& !((CellValue) runs.getAt(i + 1)).hidden) {
					value = value + "\n";
				}
			}
		}
		ctx.setFont(previousFont);
		return value;
	}

    /** State of a bound caption between updates: last caption, record and cached value. */
    public static class Binding {
        public String caption = "";
        public String sourceName = "";
        /**
         * -1 before any row has been read.
         */
        public int recordNumber = -1;
        public Object cachedValue;
        public boolean changed;
    }

    /** AUTOSIZE; isAutoSize reads it back. */
    public void setAutoSize(boolean value) {
        setFirstFlag(value);
    }

    @Override
    public void update() {
        // Both update and apply refresh the caption from its source.
        updateCaption();
    }

    @Override
    public void apply() {
        updateCaption();
    }

    // A new kind or formula makes the per-kind render object stale.
    private void dropRenderCache() {
        renderCache = null;
    }

    /** Drops the text lines cached by getLines once an exporter has written them. */
    public void clearLines() {
        dropRenderCache();
    }

    // bookmark this cell carries: its index in the document's bookmark table (-1 for none) and key
    private int bookmarkIndex = -1;
    private String bookmarkKey;
    private boolean allCaps, skipImage;

    public void setBookmark(int index, String key) {
        bookmarkIndex = index;
        bookmarkKey = key;
    }

    public int getBookmarkIndex() {
        return bookmarkIndex;
    }

    public String getBookmarkKey() {
        return bookmarkKey;
    }

    /** Justified/distributed text (align 3, 4) starts at the left unless HALIGN puts it at the end (2). */
    public boolean isHAlignStart() {
        return getHorizontalAlignment() != 2;
    }

    /** As isHAlignStart, for the vertical direction: top unless VALIGN is bottom (2). */
    public boolean isVAlignStart() {
        return getVerticalAlignment() != 2;
    }

    public boolean usesCustomFont() {
        return !OZ.isNullOrEmptyText(getFontName());
    }

    public boolean isShadow() {
        return getShadowOffset() != 0;
    }

    public boolean isAllCaps() {
        return allCaps;
    }

    public void setAllCaps(boolean value) {
        allCaps = value;
    }

    public boolean isSkipImage() {
        return skipImage;
    }

    public void setSkipImage(boolean value) {
        skipImage = value;
    }

    /** Image fit "Isotropic" (7) keeps the aspect ratio. */
    public boolean isAspectFixed() {
        return getImageStyle() == 7;
    }

    /** True when the cell spans the whole width of its page. */
    public boolean isPageWidth() {
        return page != null && getWidth() >= page.getWidth();
    }

    /** The split flag, set before split lines are asked for; it drops the cached lines. */
    private boolean textSplit;

    public void setTextSplit(boolean value) {
        // Only a real change drops the cached lines.
        if (textSplit != value) dropRenderCache();
        textSplit = value;
    }

    public boolean isTextSplit() {
        return textSplit;
    }

    /** A changed caption invalidates the layout of the container that holds the cell. */
    protected void notifyCaptionChanged() {
        // Without a parent nothing needs relaying out.
        if (parent != null)
            parent.clearLayout();
    }

    public void setPriorLabelName(String value) {
        props = props.withString(2163717, value);
    }

    public String getPriorLabelName() {
        return props.has(2163717) ? props.getString(2163717) : "";
    }

    public void setHiddenFlag(boolean hide) {
        props = props.withBoolean(2229587, hide);
    }

    /** MULTILINE: the text may wrap over several lines (read by TextFieldShape.isMultiline). */
    public void setMultiline(boolean multiline) {
        props = props.withBoolean(2229585, multiline);
    }

    public boolean isHiddenFlag() {
        return isHidden();
    }

    /** Font size that replaces the brush size when the text is fitted; 0 keeps the brush size. */
    public int getSizeOverride() {
        return props.has(2163718) ? props.getInt(2163718) : 0;
    }

    /** Pixel limit passed to the image loader; 0 lets the loader apply its default size. */
    public int getFetchLimit() {
        return props.has(2163719) ? props.getInt(2163719) : 0;
    }

//-------------------------------------------------------------------------
//	Fields
//-------------------------------------------------------------------------

    public boolean hidden;
    /**
     * container is the bound data set or parameter source, set by bindDataSource or setDataSource,
     * and dataSourceIndex its row; hidden, above, is the user-input mark that acceptUserInput sets
     * and the binding setters clear.
     */
    public SortableDataSet container;
    public int dataSourceIndex;
    /**
     * Grid position and style id; null when the cell is not in a grid, which makes collectBorders
     * emit nothing.
     */
    private ShapeBounds borderStyle;
    /**
     * Read only by the copy constructor for kind 5; drawing and property access use renderCache.
     */
    public Object userComponent;
    /**
     * setCaptionText resets scale and cache when this changes, while direct writes such as the
     * temporary swap in fitText leave them as they are.
     */
    public String captionText;

	// flags the layout sets on the cells it makes (background, captions, separators, merged groups)
	private boolean locked, canGrow = true, canShrink, splittable = true, autoFit, fixedSize, resizable = true;
	/**
	 * Layout flags with defaults of grow, split, resize and visible on.
	 */
	private boolean separatorBefore, separatorAfter, visibleFlag = true, acceptInput, repeatEnabled;
	private int paintMode, repeatMode;
	private String ownerName = "", key = "";
	/**
	 * Set together by setSpan; spans default to one column and one row.
	 */
	public int spanGroup, spanCol, spanRow, spanCols = 1, spanRows = 1;
	public void setLocked(boolean b) { locked = b; }
	public boolean isLocked() { return locked; }
	public void setCanGrow(boolean b) { canGrow = b; }
	public boolean isCanGrow() { return canGrow; }
	public void setCanShrink(boolean b) { canShrink = b; }
	public boolean isCanShrink() { return canShrink; }
	public void setSplittable(boolean b) { splittable = b; }
	public boolean isSplittable() { return splittable; }
	public void setAutoFit(boolean b) { autoFit = b; }
	public boolean isAutoFit() { return autoFit; }
	public void setFixedSize(boolean b) { fixedSize = b; }
	public boolean isFixedSize() { return fixedSize; }
	public void setResizable(boolean b) { resizable = b; }
	public boolean isResizable() { return resizable; }
	public void setSeparatorBefore(boolean b) { separatorBefore = b; }
	public boolean isSeparatorBefore() { return separatorBefore; }
	public void setSeparatorAfter(boolean b) { separatorAfter = b; }
	public boolean isSeparatorAfter() { return separatorAfter; }
	public void setVisibleFlag(boolean b) { visibleFlag = b; setVisible(b); }
	public void setAcceptInput(boolean b) { acceptInput = b; }
	public boolean isAcceptInput() { return acceptInput; }
	public void setPaintMode(int m) { paintMode = m; }
	public int getPaintMode() { return paintMode; }
	public void setSource(String name) { setSourceRef(name); }
	/** binding name of a mode-6 cell; empty or "Self" binds it to its own band */
	public String getOwnerName() { return ownerName; }
	public void setOwnerName(String name) { ownerName = name == null ? "" : name; }
	/** key of a repeated-value cell in the layout's name table; the cell name unless set */
	public String getKey() { return OZ.isNullOrEmptyText(key) ? getName() : key; }
	public void setKey(String k) { key = k; }
	public String getGroupName() { return getKey(); }
	public int getRepeatMode() { return repeatMode; }
	public void setRepeatMode(int m) { repeatMode = m; }
	public int getMergeMode() { return getRepeatMode(); }
	public boolean isRepeatEnabled() { return repeatEnabled; }
	public void setRepeatEnabled(boolean b) { repeatEnabled = b; }
	public boolean hasGroupValue() { return isRepeatEnabled(); }
	public boolean hasFlag() { return autoFit; }
	public ShapeLayout getOwnerLayout() { return findLayoutOwner(); }
	/** marks the end of this cell's placement: its owner name is consumed */
	public void endLayout() { ownerName = ""; }
	/** takes the stored text of a repeated cell unless the cursor is dirty; returns whether it changed */
	public boolean applyCursor(ShapeCursor c, boolean state) {
		// A null or dirty cursor leaves the text and the incoming state as they are.
		if (c == null || c.dirty) return state;
		if (!c.text.equals(getText())) { setText(c.text); return true; }
		return state;
	}
	/** the boxes this cell splits into on the given page, or null when it fits */
	public ObjectList expand(BaseCanvas canvas, ReportPage page) {
		// The first box gets the page height below the cell top and later boxes a full page, with
		// column spacing 0.
		ObjectList l = layout(canvas, page.getHeight() - getTop(), page.getHeight(), 0, false);
		if (l == null || l.count() <= 1) return null;
		// Null slots are removed from the end backwards so the remaining indexes stay valid during
		// removal.
		for (int i = l.count() - 1; i >= 0; i--) if (l.elementAt(i) == null) l.removeAt(i);
		return l;
	}
	public void setSpan(int group, int col, int row, int cols, int rows) { spanGroup = group; spanCol = col; spanRow = row; spanCols = cols; spanRows = rows; }
	public boolean isVisibleFlag() { return visibleFlag; }
	/** row index of the bound data set, as resolved by bindDataSource */
	public int getRowIndex() { return dataSourceIndex; }
	private boolean focusable = true, refCopy;
	private int imageMaxPixels;
	public void setFocusable(boolean b) { focusable = b; }
	public boolean isFocusable() { return focusable; }
	/** whether a copy of this cell refers to the source image instead of holding its own */
	public boolean isRefCopy() { return refCopy; }
	public void setRefCopy(boolean b) { refCopy = b; }
	/** pixel limit of a loaded image; 0 for none */
	public int getImageMaxPixels() { return imageMaxPixels; }
	public void setImageMaxPixels(int n) { imageMaxPixels = n; }
	/** applies the pixel limit to the image already loaded for this cell */
	public void prepareImageSource() {
		ImageTask t = getCode();
		// Nothing happens without a positive limit or image data.
		if (t != null && imageMaxPixels > 0 && t.getImageData() != null) t.getImageData().limitPixels(imageMaxPixels);
	}
	/** display style of a choice control (ICONTYPE): 2 draws its items as a list */
	public int getDisplayMode() { return props.getInt(2230129); }
	/** size hints for images loaded into the cell's text */
	public int getWidthHint() { return (int) Math.round(getWidth()); }
	/**
	 * Rounded to whole units: 10.5 gives 11.
	 */
	public int getHeightHint() { return (int) Math.round(getHeight()); }
	/** marks the cell changed so its borders are drawn anew with the colours and styles set */
	public void refreshBorders() { markDirty(false); }
}
