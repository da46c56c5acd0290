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

public class CellShape extends ShapeBase	
{
//-------------------------------------------------------------------------
//	Defaults
//-------------------------------------------------------------------------

    // Builds the shared default property bag once and makes it the parent of this shape's properties.
    private void initDefaults()
    {
        // The session lock makes sure only one thread builds the shared defaults. A second thread
        // waits and then sees that they are non-null.
        synchronized(SessionState.current().lock)
        {
            if(SessionState.current().defaultProps == null)
            {
                SessionState.current().defaultProps = PropertyBag.create();
                // The setters write into this.props, so it is pointed at the shared bag while they
                // run. The finally block restores it even if a setter throws.
                PropertyBag saveBag = this.props;
                try {
                    this.props = SessionState.current().defaultProps;
                    this.setEditLink("");
                    this.setShrinkToFit(true);
                    this.setBorderless(false);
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
                    this.setIndent(-1);
                    this.setWrapText(false);
                    this.setLeftBorderColor(OZ.rgb(0, 0, 0));
                    this.setRightBorderColor(OZ.rgb(0, 0, 0));
                    this.setTopBorderColor(OZ.rgb(0, 0, 0));
                    this.setBottomBorderColor(OZ.rgb(0, 0, 0));
                    this.setFillColor(OZ.rgb(255, 255, 255));
                    this.setTextColor(OZ.rgb(0, 0, 0));
                    this.setHighlight(-268435456);
                    // This key is written directly with black because no setter for it appears in
                    // this class.
                    this.props = props.putValue(1179656, OZ.rgb(0, 0, 0));
                    this.setLeftSpacing(new Spacing(0.125));
                    this.setTopSpacing(new Spacing(0.125));
                    this.setRightSpacing(new Spacing(0.125));
                    this.setBottomSpacing(new Spacing(0.125));
                    this.setLeftSeries(new NumberSeriesList(""));
                    this.setTopSeries(new NumberSeriesList(""));
                    this.setRightSeries(new NumberSeriesList(""));
                    this.setBottomSeries(new NumberSeriesList(""));
                    this.setLeftBound(Double.NaN);
                    this.setTopBound(Double.NaN);
                    this.setRightBound(Double.NaN);
                    this.setBottomBound(Double.NaN);
                    this.setLeftRange(Range.empty());
                    this.setTopRange(Range.empty());
                    this.setRightRange(Range.empty());
                    this.setBottomRange(Range.empty());
                    this.setPrinted(false);
                    this.setBorderWidthMode(6);
                    this.setBorderColorValue(OZ.rgb(255, 255, 255));
                    this.setWordWrap(false);
                    this.setFillEnabled(true);
                    this.setAlphaValue(255);
                    this.setOpacityValue(255);
                    this.setHorizontalAlign(1);
                    this.setTextRotation(0);
                    this.setTextAlign(0);
                    this.setLinkIndex(0);
                    this.setTextStyle(1);
                    this.setLineSpacingValue(0.0);
                    this.setDashFlag(false);
                    this.setCornerFloat(0.0);
                    this.setShadowValue(0);
                    this.setBoldFlag(false);
                    this.setWrapFlag(true);
                    this.setFontSizeValue(0.0);
                    this.setDashValue(1);
                    this.setItalicFlag(false);
                    this.setTopPadding(0.0);
                    this.setLeftPadding(0.0);
                    this.setBottomPadding(0.0);
                    this.setRightPadding(0.0);
                    this.setUnderlined(true);
                    this.setDashedFlag(true);
                    this.setShadingValue(1);
                    this.setTextSpacing(0);
                    this.setFontName("Dialog");
                    this.setFontSize(10);
                    this.setFontScale(100);
                    this.setFontStyle(0);
                    this.setSymbolText("");
                    this.setSymbolStyle(2);
                    this.setSymbolSize(10.0);
                    this.setSymbolScale(1.0);
                    this.setSymbolWidth(100);
                    this.setSymbolType(1);
                    this.setSymbolMargin(4.0);
                    this.setSymbolRows(2);
                    this.setSymbolGap(4.0);
                    this.setSymbolColumns(2);
                    this.setSymbolAlign(1);
                    this.setSymbolRotation(0);
                    this.setSymbolLevel(7);
                    this.setSymbolFont("");
                    this.setSymbolOption(false);
                    this.setFrameType(0);
                    this.setFrameSize(8);
                    this.setFrameStyle(0);
                    this.setFrameRows(1);
                    this.setFrameColumns(1);
                    this.setStartValue(0);
                    this.setEndValue(0);
                    this.setStepValue(0.0);
                    this.setCountValue(0);
                    this.setRatioValue(0.0);
                    this.setReversed(false);
                    this.setGraphTitle("");
                    this.setGraphSize(10.0);
                    this.setGraphWidth(100);
                    this.setGraphMargin(4.0);
                    this.setGraphType(1);
                    this.setGraphDivisions(5);
                    this.setGraphOffset(0);
                    this.setGraphColumns(2);
                    this.setGraphIndex(0);
                    this.setGraphStyle(1);
                    this.setGraphFilled(false);
                    this.setGraphLineWidth(3.0);
                    this.setGraphOrientation(0);
                    this.setDisplayMode(0);
                    this.setImageDpi(72);
                    this.setKeepAspectRatio(true);
                    this.setAnchor(0);
                    this.setBorderKind(1);
                    this.setDataType("STRING");
                    this.setTextTooltip("");
                    this.setLocked(false);
                    this.setInputType(0);
                    this.setInputPrefix("");
                    this.setInputSuffix("");
                    this.setInputEnabled(true);
                    this.setInputMode(1);
                    this.setImageScale(-1.0);
                    this.setBorderVisible(false);
                    this.setActionText("");
                    this.setDataIndex(0);
                    this.setSourceName("");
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
                    this.setOutlineColor(OZ.rgb(255, 255, 255));
                    this.setOutlineWidth(0);
                    this.props = props.setString(2163969, "");
                    this.props = props.setString(2229764, "");
                    this.props = props.setString(2229769, "");
                    this.props = props.setString(2229770, "");
                } finally {
                    this.props = saveBag;
                }
            }
        }
        // This runs on every construction, including when the defaults already existed. Each
        // shape's bag then falls back to the shared defaults for any key it does not define
        // itself.
        props.setParent( SessionState.current().defaultProps);
    }

//-------------------------------------------------------------------------
//	Constructor
//-------------------------------------------------------------------------

    public CellShape(ShapeContext document)
    {
        this(document, true);
    }

    public CellShape(ShapeContext document, boolean useEditor)
    {
        super(document, true);
        hidden = false;
        borderStyle = null;
        container = null;
        dataSourceIndex = 0;
        setEditorIndex(44);
        userComponent = null;
        captionText = "";
        // initDefaults must run before the editor options are applied, because the options bag
        // takes the session defaults as its parent. The order of lookup is own props, then editor
        // defaults, then session defaults.
        initDefaults();

        Editor options = editor.getOptions();
        // Editor defaults are used only when they were requested and the editor has options.
        // Otherwise the shape inherits straight from the session defaults.
        boolean useParent = ( useEditor && options != null);
        if( useParent )
        {
            // The editor's defaults are built once and shared as parent of every new cell.
            if ( options.defaults == null)
            {
                options.defaults = PropertyBag.create();
                // The options bag is built once and reused for every later cell from the same
                // editor. Later changes to the editor options are therefore not picked up here.
                options.defaults.setParent( props.getParent());
                PropertyBag saveBag = this.props;
                this.props = options.defaults;
                setTextColor(options.getTextColor());
                setHighlight( -268435456);
                setLeftBorderColor(options.getLeftBorderColor());
                setRightBorderColor(options.getRightBorderColor());
                setTopBorderColor(options.getTopBorderColor());
                setBottomBorderColor(options.getBottomBorderColor());
                setFillColor(options.getFillColor());
                setLeftSpacing(options.getLeftSpacing());
                setTopSpacing(options.getTopSpacing());
                setRightSpacing(options.getRightSpacing());
                setBottomSpacing(options.getBottomSpacing());
                setWrapText(options.getWrapText());
                setWordWrap(options.getWordWrap());
                setFillEnabled(options.getFillEnabled());
                setAlphaValue(options.getAlpha());
                setHorizontalAlign(options.getHorizontalAlign());
                setTextAlign(options.getTextAlign());
                setLinkIndex(options.getLinkIndex());
                setFontSizeValue(options.getFontSizeValue());
                setLineSpacingValue(options.getLineSpacing());
                setTextStyle(options.getTextStyle());
                setBoldFlag(options.getBold());
                setDashValue(convertDashStyle(options.getDashStyle()));
                setItalicFlag(options.getItalic());
                TextPadding padding = options.getPadding();
                setLeftPadding(padding.left);
                setTopPadding(padding.top);
                setRightPadding(padding.right);
                setBottomPadding(padding.bottom);
                setUnderlined(options.getUnderlined());
                setDashedFlag(options.getDashed());
                setShadingValue(options.getShading());
                setTextSpacing(options.getTextSpacing());
                setDefaultStyle(options.getDefaultStyle());
                setPrinted(options.getPrinted());
                setBorderWidthMode(options.getBorderWidthMode());
                setBorderColorValue(options.getBorderColor());
                setLeftRange(options.getLeftRange());
                setTopRange(options.getTopRange());
                setRightRange(options.getRightRange());
                setBottomRange(options.getBottomRange());
                setTopSeries(options.getTopSeries());
                setBottomSeries(options.getBottomSeries());
                setLeftSeries(options.getLeftSeries());
                setRightSeries(options.getRightSeries());
                setTopBound(options.getTopBound());
                setBottomBound(options.getBottomBound());
                setLeftBound(options.getLeftBound());
                setRightBound(options.getRightBound());
                setShadowValue((int) options.getShadow());
                // There is no try/finally here, so an exception in a getter would leave props
                // pointing at the shared options bag.
                this.props = saveBag;
            }
            this.props.setParent( options.defaults);
            // Font name and draw flag are set on each cell's own props, not on the shared bag, so
            // they are read from the options for every new cell.
            setFontName(options.getFontName());
            setDrawFlag(options.getDrawFlag());
        }
        setSelected( getDefaultBounds());
    }

//-------------------------------------------------------------------------
//	Copy constructor
//-------------------------------------------------------------------------

    public CellShape(CellShape that, ShapeContext context)
    {
        super(that, context);
        this.hidden = that.hidden;
        this.container = that.container;
        this.dataSourceIndex = that.dataSourceIndex;
        // A user component is recreated only for kind 5. It is seeded from the source's instance,
        // so the copy gets its own component and does not share the source's.
        if( this.getKind() == 5 && that.userComponent != null ) {
            UserComponent userComponent = new UserComponent();
            userComponent.create(this.editor.getClassPath(),
                    this.editor.getLoaderName(),
                    getCellName(),
                    this.editor.getCacheRoot(),
                    this.editor.document.componentHost,
                    ((UserComponent) that.userComponent).instance );
            this.userComponent = userComponent;
        } else  {
            this.userComponent = null;
        }
        this.captionText = that.captionText;
        if( that.borderStyle != null ) {
            this.borderStyle = new BorderStyle();
            this.borderStyle.left = that.borderStyle.left;
            this.borderStyle.top = that.borderStyle.top;
            this.borderStyle.right = that.borderStyle.right;
            this.borderStyle.bottom = that.borderStyle.bottom;
            // The high byte is kept, the low 24 bits take the owner id.
            if( that.editor != null ) {
                // Example: if angle is 0x12345678 and ownerId is 0xABCDEF, the result is
                // 0x12ABCDEF. The high byte is kept and the low 24 bits are replaced with the
                // owner id.
                this.borderStyle.angle = that.borderStyle.angle & -16777216 | 16777215 & that.editor.document.ownerId;
                // The name registered under the source angle is copied to the new angle in the
                // same map. This lets the copy resolve the same style name under its own id.
                String styleName = (String) that.editor.document.names.get( that.borderStyle.angle);
                if( styleName != null) {
                    that.editor.document.names.put( this.borderStyle.angle, styleName);
                }
            }  else {
                // Without a source editor, the current session's owner id fills the low 24 bits
                // instead.
                this.borderStyle.angle = that.borderStyle.angle & -16777216 | 16777215 & SessionState.current().ownerId;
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
        this(context, input, version, null);
    }

    public CellShape(ShapeContext document, CJDataInputStream input, int version, IntObjectMap intObjectMap)
        throws IOException
    {
        super(document,input, version, intObjectMap, true);
        this.borderStyle = null;
        this.container = null;
        this.dataSourceIndex = 0;
        this.hidden = false;
        userComponent = null;
        if( intObjectMap == null ) {
            initDefaults();
            if( version >= 3025 ) {
                setLeftSpacing(new Spacing(input, version));
                setTopSpacing( new Spacing(input, version));
                setRightSpacing( new Spacing(input, version));
                setBottomSpacing( new Spacing(input, version));
                setLeftSeries( new NumberSeriesList(input, version));
                setTopSeries( new NumberSeriesList(input, version));
                setRightSeries( new NumberSeriesList(input, version));
                setBottomSeries( new NumberSeriesList(input, version));
                setLeftBound(OZ.readFloatOrNan(input));
                setTopBound(OZ.readFloatOrNan(input));
                setRightBound(OZ.readFloatOrNan(input));
                // Versions from 3025 read each border side as a full Spacing, then the four series
                // lists, then four bounds. The order must match the writer exactly, or every later
                // field is read from the wrong offset.
                setBottomBound(OZ.readFloatOrNan(input));
            } else {
                // Versions before 3025 store only one float per side. The series lists and bounds
                // then keep the shared defaults set by initDefaults.
                setLeftSpacing(new Spacing(OZ.readFloatOrNan(input)));
                setTopSpacing(new Spacing(OZ.readFloatOrNan(input)));
                setRightSpacing(new Spacing(OZ.readFloatOrNan(input)));
                setBottomSpacing(new Spacing(OZ.readFloatOrNan(input)));
            }
            setFillEnabled(input.readBoolean());
            setWordWrap(input.readBoolean());
            setWrapText(input.readBoolean());
            setBorderKind(input.readInt());
            if( version >= 5027 ) {
                setLeftBorderColor( OZ.normalizeRgb(input.readInt()));
                setRightBorderColor( OZ.normalizeRgb(input.readInt()));
                setTopBorderColor( OZ.normalizeRgb(input.readInt()));
                setBottomBorderColor( OZ.normalizeRgb(input.readInt()));
            } else {
                // Versions before 5027 store one border color that is applied to all four sides.
                // Later versions store one color per side, in left, right, top, bottom order.
                int color = OZ.normalizeRgb(input.readInt());
                setLeftBorderColor(color);
                setRightBorderColor(color);
                setTopBorderColor(color);
                setBottomBorderColor(color);
            }
            setFillColor(OZ.normalizeRgb(input.readInt()));
            setTextColor(OZ.normalizeRgb(input.readInt()));
            captionText = input.readUTF2();
            setDataType(input.readUTF2());
            setFontName(input.readUTF2());
            setFontStyle(input.readInt());
            setFontSize(input.readInt());
            // These two booleans are read only to advance the stream, and their values are
            // dropped. Removing either read shifts every field after it.
            input.readBoolean();
            input.readBoolean();
            setMode(input.readInt());
            setKind(input.readInt());
            setAllowedKinds(input.readUTF2());
            if( version >= 3002 ) {
                setFieldName(input.readUTF2());
                setExpression(input.readUTF2());
            }
            // The kind-specific block is present only when this flag is true. The flag is read
            // after setKind, so the switch dispatches on the kind just read from this record.
            if( input.readBoolean() ) {
                switch( getKind() ) {
                case 1:
                case 8:
                    setTextAlign(input.readInt());
                    setLinkIndex(input.readInt());
                    setTextStyle(input.readInt());
                    setUnderlined(input.readBoolean());
                    setDashedFlag(input.readBoolean());
                    setDashValue(input.readInt());
                    setFontSizeValue(OZ.readFloatOrNan(input));
                    setLineSpacingValue(OZ.readFloatOrNan(input));
                    setLeftPadding(OZ.readFloatOrNan(input));
                    setRightPadding(OZ.readFloatOrNan(input));
                    setTopPadding(OZ.readFloatOrNan(input));
                    setBottomPadding(OZ.readFloatOrNan(input));
                    setBoldFlag(input.readBoolean());
                    setItalicFlag(input.readBoolean());
                    // This boolean is read and discarded, as is the one after the shading value.
                    // Both reads must stay so the stream stays aligned.
                    input.readBoolean();
                    if( version >= 3006 ) {
                        setShadingValue(input.readInt());
                        input.readBoolean();
                    }
                    if( version >= 3013 ) {
                        setTextSpacing(input.readInt());
                    }
                    if( version >= 5063 ) {
                        setCornerFloat(OZ.readFloatOrNan(input));
                        setDashFlag(input.readBoolean());
                    }
                    if( version >= 6075 )
                        setShadowValue(input.readInt());
                    if( version >= 9011 )
                        setWrapFlag(input.readBoolean());
                    break;

                case 2:
                    setDisplayMode(input.readInt());
                    setKeepAspectRatio(input.readBoolean());
                    setImageDpi(input.readInt());
                    if( version >= 5061 )
                        setImageScale(OZ.readFloatOrNan(input));
                    break;

                case 3:
                    setSymbolText(input.readUTF2());
                    setSymbolSize(OZ.readFloatOrNan(input));
                    setSymbolMargin(OZ.readFloatOrNan(input));
                    setSymbolGap(OZ.readFloatOrNan(input));
                    // From version 6093 the symbol scale is stored as a float. Earlier versions
                    // store it as an int that widens to the same setter.
                    setSymbolStyle(input.readInt());
                    if( version >= 6093 )
                        setSymbolScale(OZ.readFloatOrNan(input));
                    else
                        setSymbolScale(input.readInt());
                    setSymbolWidth(input.readInt());
                    setSymbolType(input.readInt());
                    setSymbolRows(input.readInt());
                    setSymbolColumns(input.readInt());
                    setSymbolAlign(input.readInt());
                    if( version >= 3004 )
                        setSymbolRotation(input.readInt());
                    if( version >= 5057 )
                        setSymbolLevel(input.readInt());
                    if( version >= 9007 ) {
                        setSymbolFont(input.readUTF2());
                        setSymbolOption(input.readBoolean());
                    }
                    break;

                case 4:
                    setGraphTitle(input.readUTF2());
                    setGraphSize(OZ.readFloatOrNan(input));
                    setGraphMargin(OZ.readFloatOrNan(input));
                    setGraphLineWidth(input.readDouble());
                    setGraphFilled(input.readBoolean());
                    setGraphWidth(input.readInt());
                    setGraphType(input.readInt());
                    setGraphStyle(input.readInt());
                    setGraphOrientation(input.readInt());
                    setGraphOffset(input.readInt());
                    setGraphDivisions(input.readInt());
                    setGraphColumns(input.readInt());
                    setGraphIndex(input.readInt());
                    break;

                case 5:
                    setComponentName(input.readUTF2());
                    // Any previous component reference is dropped before a new one is created for
                    // this cell. readState must run after create, because it consumes the
                    // component's own bytes from the stream.
                    clearUserComponent();
                    UserComponent userComponent = new UserComponent();
                    userComponent.create(editor.getClassPath(),
                            editor.getLoaderName(),
                            getCellName(),
                            editor.getCacheRoot(),
                            this.editor.document.componentHost );
                    this.userComponent = userComponent;
                    userComponent.readState(input, version);
                    break;

                case 7:
                    if( version >= 3030 )
                        setDisplayMode(input.readInt());
                    setFrameType(input.readInt());
                    setFrameSize(input.readInt());
                    setFrameStyle(input.readInt());
                    setFrameRows(input.readInt());
                    setFrameColumns(input.readInt());
                    break;

                // Versions before 5075 store nothing for kind 9, so the start, end and step values
                // keep their defaults. The step value is read only from version 7013.
                case 9:
                    if( version >= 5075 ) {
                        setStartValue(input.readInt());
                        setEndValue(input.readInt());
                        if( version >= 7013 )
                            setStepValue(input.readFloat());
                    }
                    break;

                // Count, ratio and reversed are nested by version. A record can carry only count
                // (6047), count and ratio (7013), or all three (7037).
                case 10:
                    if( version >= 6047 ) {
                        setCountValue(input.readInt());
                        if( version >= 7013 ) {
                            setRatioValue(input.readFloat());
                            if( version >= 7037 )
                                setReversed(input.readBoolean());
                        }
                    }
                    break;

                // An unknown kind with the flag set reads nothing here. Any kind-specific bytes it
                // carries would then be read as the fields that follow.
                default:
                    break;
                }
            }
            if( version >= 3006 ) {
                if( input.readBoolean() )
                    borderStyle = new BorderStyle(input, version);
                else
                    borderStyle = null;
            } else {
                borderStyle = null;
            }
            if( version >= 3020 )
                setAlphaValue(input.readInt());
            if( version >= 3021 )
                setHorizontalAlign(input.readInt());
            if( version >= 3024 )
                setBorderless( input.readBoolean());
            if( version >= 3026 ) {
                setPrinted( input.readBoolean());
                setBorderWidthMode( input.readInt());
                setBorderColorValue( OZ.normalizeRgb(input.readInt()));
            }
            if( version >= 5025 ) {
                setDataField(input.readUTF2());
                setFieldLabel(input.readUTF2());
                this.props = this.props.setString( 2229764, input.readUTF2());
            }
            if( version >= 5031 )
                setTextRotation(input.readInt());
            if( version >= 5049 ) {
                this.props = this.props.setString( 2229769, input.readUTF2());
                this.props = this.props.setString( 2229770, input.readUTF2());
            }
            if( version >= 6051 )
                setFontScale(input.readInt());
            // The display format is present only in versions 6061 up to but not including 7031. It
            // is read only for that window.
            if( version < 7031 && version >= 6061 )
                setDisplayFormat(input.readUTF2());
            if( version >= 6067 )
                setHighlight( OZ.identity(input.readInt()));
            if( version >= 6087 ) {
                setLeftRange( new Range(input, version));
                setTopRange( new Range(input, version));
                setRightRange( new Range(input, version));
                setBottomRange( new Range(input, version));
            } else {
                setLeftRange( Range.empty());
                setTopRange( Range.empty());
                setRightRange( Range.empty());
                setBottomRange( Range.empty());
            }
            if( version >= 6091 ) {
                setBorderVisible( input.readBoolean());
            } else {
                setBorderVisible( false);
            }
            // Each newer field either reads from the stream or writes an explicit default. This
            // keeps every property defined on this bag rather than inherited, whatever the file's
            // version.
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
                setOpacityValue( input.readInt());
            } else {
                setOpacityValue( 255);
            }
            if( version >= 8057 ) {
                setOutlineColor( OZ.normalizeRgb(input.readInt()));
                setOutlineWidth( input.readInt());
            } else {
                setOutlineColor( OZ.rgb( 255, 255, 255));
                setOutlineWidth( 0);
            }
            // Anchor has no else branch, so for older versions it stays at the value inherited
            // from the shared defaults.
            if( version >= 9025 ) {
                setAnchor( input.readInt());
            }
        } else {
            // Properties came from the map; fill in the ones it does not define.
            if( ! this.props.isDefined( 2229776))
                this.props = this.props.setString( 2229776, "");
            if( ! this.props.isDefined( 2229856))
                setDataIndex(0);
            if( ! this.props.isDefined( 2229907))
                setSourceName("");
            if( ! this.props.isDefined( 1179659))
                setDataType("");
            if( ! this.props.isDefined( 2162690))
                setMode(1);
            if( ! this.props.isDefined( 2162696))
                this.props = this.props.setString( 2162696, "");
            if( ! this.props.isDefined( 2162698))
                this.props = this.props.setString( 2162698, "");
            if( ! this.props.isDefined( 2162699))
                setIndent(-1);
            if( ! this.props.isDefined( 1245458))
                setDashFlag(false);
            if( ! this.props.isDefined( 1245457))
                setCornerFloat(0.0);
            if( ! this.props.isDefined( 1245459))
                setShadowValue(0);
            if( ! this.props.isDefined( 2163716))
                setImageScale(-1.0);
            if( ! this.props.isDefined( 2229764))
                this.props = this.props.setString( 2229764, "");
            if( ! this.props.isDefined( 2229769))
                this.props = this.props.setString( 2229769, "");
            if( ! this.props.isDefined( 2229770))
                this.props = this.props.setString( 2229770, "");
            if( ! this.props.isDefined( 2162709))
                setTextRotation(0);
            if( ! this.props.isDefined( 2162695))
                setDataField("");
            if( ! this.props.isDefined( 2162694))
                setFieldLabel("");
            if( ! this.props.isDefined( 2162701))
                setFieldIndex(-1);
            if( ! this.props.isDefined( 2162697))
                setFormat("");
            if( ! this.props.isDefined( 2162702))
                setInputType(0);
            if( ! this.props.isDefined( 2162705))
                setInputPrefix("");
            if( ! this.props.isDefined( 2162706))
                setInputSuffix("");
            if( ! this.props.isDefined( 2162707))
                setInputEnabled(true);
            if( ! this.props.isDefined( 2162708))
                setInputMode(1);
            if( ! this.props.isDefined( 2229651))
                setTextTooltip("");
            if( ! this.props.isDefined( 2229761))
                setLocked(false);
            if( ! this.props.isDefined( 2162957))
                setSymbolLevel(7);
            if( ! this.props.isDefined( 2230148))
                setSymbolFont("");
            if( ! this.props.isDefined( 2230149))
                setSymbolOption( false);
            if( ! this.props.isDefined( 2163208))
                setStartValue( 0);
            if( ! this.props.isDefined( 2163209))
                setEndValue( 0);
            if( ! this.props.isDefined( 2163217))
                setStepValue( 0.0);
            if( ! this.props.isDefined( 2163216))
                setCountValue( 0);
            if( ! this.props.isDefined( 2163218))
                setRatioValue( 0.0);
            if( ! this.props.isDefined( 1179685) )
                setFontScale(100);
            // An older stored format moves over to the display format and is cleared.
            if( this.props.isDefined( 2162712) ) {
                String s = this.props.getString(2162712);
                if ( ! OZ.isNullOrEmptyText(s) ) {
                    this.setDisplayFormat(s);
                    this.props = this.props.setString( 2162712, "");
                }
            }
            if( ! this.props.isDefined( 1179686))
                setHighlight( -268435456);
            if( ! this.props.isDefined( 2230018))
                setLeftRange( Range.empty());
            if( ! this.props.isDefined( 2230019))
                setTopRange( Range.empty());
            if( ! this.props.isDefined( 2230020))
                setRightRange( Range.empty());
            if( ! this.props.isDefined( 2230021))
                setBottomRange( Range.empty());
            // This repeats the shadow check made above and has no further effect, because the
            // first check already defined the key.
            if( ! this.props.isDefined( 1245459))
                setShadowValue(0);
            if( ! this.props.isDefined( 2162713))
                setBorderVisible( false);
            // Before version 6093 the symbol scale was stored under the same key in another
            // numeric form. It is read back as a float and set again through the setter.
            if( version < 6093 && this.props.isDefined( 2162948))
                setSymbolScale(this.props.getFloat(2162948));
            if( ! this.props.isDefined( 2163219)) {
                setReversed( false);
            }
            if( ! this.props.isDefined( 2229797) ) {
                setShrinkToFit( true);
            }
            if( ! this.props.isDefined( 2230121) ) {
                setEditLink( "");
            }
            if( ! this.props.isDefined( 1179687) ) {
                setOpacityValue( 255);
            }
            if( ! this.props.isDefined( 1179688) ) {
                setOutlineColor( OZ.rgb( 255, 255, 255));
            }
            if( ! this.props.isDefined( 1179689) ) {
                setOutlineWidth( 0);
            }
            if( ! this.props.isDefined( 1245461)) {
                setSelected( getDefaultBounds());
            }
            if( ! this.props.isDefined( 1245460) ) {
                setWrapFlag(true);
            }
            if( ! this.props.isDefined( 2162715)) {
                setAnchor(0);
            }
            captionText = input.readUTF2();
            // Odd version numbers carry a border-style flag and record in this path. Even ones
            // never do, so the border style is null for them.
            if( version % 2 == 1 ) {
                if( input.readBoolean() )
                    borderStyle = new BorderStyle(input, version);
                else
                    borderStyle = null;
            } else {
                borderStyle = null;
            }
            // The component state is present only when this flag is set. It is created with the
            // cell's current name and context, then its state is read.
            if( input.readBoolean() ) {
                clearUserComponent();
                UserComponent userComponent = new UserComponent();
                userComponent.create(editor.getClassPath(),
                        editor.getLoaderName(),
                        getCellName(),
                        editor.getCacheRoot(),
                        this.editor.document.componentHost );
                userComponent.readState(input, version);
                this.userComponent = userComponent;
            }
        }
    }

    @Override
    public ShapeComponent copyFor(ShapeContext project)
    {
        // The field index is refreshed on this shape before the copy constructor reads its
        // properties.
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
        // The fill is drawn first, then the content, then the border, so the border is painted
        // over the content.
        drawBackground(canvas, x, y);
        drawContent(canvas, x, y);
        drawBorder(canvas, x, y);
    }

    public void drawBorder(BaseCanvas canvas, double x, double y)
    {
        boolean hiddenFlag = isHiddenNow();
        if( !hiddenFlag ) {
            canvas.drawBorder(getBorderType(), x, y, width, height,
                getLeftBorderColor(), getTopBorderColor(),
                getRightBorderColor(), getBottomBorderColor(),
                    getLeftSpacing(), getTopSpacing(),
                getRightSpacing(), getBottomSpacing(),
                    getLeftSeries(), getTopSeries(),
                    getRightSeries(), getBottomSeries(),
                getLeftBound(), getTopBound(),
                getRightBound(), getBottomBound(),
                getLeftRange(), getTopRange(),
                getRightRange(), getBottomRange() );
        }
    }

    // Draws the background even while the draw flag would suppress it.
    public void drawBackgroundAlways(BaseCanvas canvas, double x, double y)
    {
        // The draw flag is cleared only for this one fill and then restored. Without clearing it,
        // drawFill would return early without painting.
        boolean printFlag = isOnlyDrawn();
        setDrawFlag(false);
        drawFill(canvas, x, y, getBackgroundColor());
        setDrawFlag( printFlag);
    }

    public void drawBackground(BaseCanvas canvas, double x, double y)
    {
        drawFill(canvas, x, y, getBackgroundColor());
    }

    protected void drawFill(BaseCanvas canvas, double x, double y, int textColor)
    {
        final int alpha = getOpacity();
        // Nothing is painted when drawing is suppressed or the opacity is zero or negative.
        if (isOnlyDrawn() || alpha <= 0)
            return;
        Object drawCookie = null;
        boolean clipping = false;
        if( !isHiddenNow() ) {
            Range leftRange = getLeftRange();
            Range topRange = getTopRange();
            Range rightRange = getRightRange();
            Range bottomRange = getBottomRange();
            // A clip to the border shape is set only when at least one side's range has positive
            // width and height. Otherwise the plain rectangle is filled.
            if( leftRange.getWidth() > 0.0 && leftRange.getHeight() > 0.0 ||
                    topRange.getWidth() > 0.0 && topRange.getHeight() > 0.0 ||
                    rightRange.getWidth() > 0.0 && rightRange.getHeight() > 0.0 ||
                    bottomRange.getWidth() > 0.0 && bottomRange.getHeight() > 0.0)
            {
                StringRef ref = new StringRef(null);
                clipping = canvas.clipToShape(ref, getBorderType(), x, y,
                        width, height,
                        getLeftBorderColor(), getTopBorderColor(),
                        getRightBorderColor(), getBottomBorderColor(),
                        getLeftSpacing(), getTopSpacing(),
                        getRightSpacing(), getBottomSpacing(),
                        leftRange, topRange,
                        rightRange, bottomRange );
                // The canvas returns its saved clip state through the reference. It is passed back
                // to restoreClip only when clipping was applied.
                drawCookie = ref.value;
            }
        }
        boolean drawn2d = false;
        if( 255 > alpha ) {
            if( editor.document.blendAlpha ) {
                // Blend toward white instead of drawing with alpha.
                textColor = OZ.rgb(
                        OZ.red(textColor) + (byte) (int) ((255 - OZ.red(textColor)) * (255 - alpha) / 255.0),
                        OZ.green(textColor) + (byte) (int) ((255 - OZ.green(textColor)) * (255 - alpha) / 255.0),
                        OZ.blue(textColor) + (byte) (int) ((255 - OZ.blue(textColor)) * (255 - alpha) / 255.0));
            } else if( isGradient() ) {
                int gradientColor = getGradientColor();
                int gradientMode = getGradientMode();
                if( gradientMode != 0 ) {
                    // The low 16 bits hold the pattern, the high bits swap the two colors.
                    drawn2d = canvas.fillGradientAlpha(x, y, width, height,
                        gradientMode & 0xffff, (gradientMode & ~0xffff) != 0 ? gradientColor : textColor,
                        (gradientMode & ~0xffff) != 0 ? textColor : gradientColor, alpha, this);
                } else {
                    // Partial opacity with a gradient mode of 0 counts as already drawn, so
                    // nothing is filled.
                    drawn2d = true;
                }
            } else {
                drawn2d = canvas.fillRectAlpha(x, y, width, height, textColor, alpha, this);
            }
        }
        // The opaque path runs when alpha is 255 or when the alpha fill reported that it did not
        // draw.
        if( !drawn2d ) {
            if( isGradient() ) {
                int gradientColor = getGradientColor();
                if( 255 > alpha && editor.document.blendAlpha ) {
                    gradientColor = OZ.rgb(
                            OZ.red( gradientColor) + (byte) (int) ((255 - OZ.red( gradientColor)) * (255 - alpha) / 255.0),
                            OZ.green( gradientColor) + (byte) (int) ((255 - OZ.green( gradientColor)) * (255 - alpha) / 255.0),
                            OZ.blue( gradientColor) + (byte) (int) ((255 - OZ.blue( gradientColor)) * (255 - alpha) / 255.0));
                }
                int gradientMode = getGradientMode();
                // A gradient mode of 0 paints nothing, even on the opaque path.
                if( gradientMode != 0 ) {
                    canvas.fillGradient(x, y, width, height,
                            gradientMode & 0xffff, (gradientMode & ~0xffff) != 0 ? gradientColor : textColor,
                            (gradientMode & ~0xffff) != 0 ? textColor : gradientColor, 255);
                }
            } else {
                canvas.fillRect(x, y, width, height, textColor);
            }
        }
        // The clip is restored only after every fill path has run, so any early return above this
        // point must come before the clip is set.
        if (clipping) {
            canvas.restoreClip( drawCookie);
        }
    }

//-------------------------------------------------------------------------
//	Fields
//-------------------------------------------------------------------------

    public boolean hidden;
    public SortableDataSet container;
    public int dataSourceIndex;
    private BorderStyle borderStyle;
}
