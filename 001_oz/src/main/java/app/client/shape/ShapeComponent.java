/*
 * Abstract base for the shapes on a report or form page: it holds geometry, a PropertyBag of typed
 * properties keyed by registered IDs, and links to its container, its band and its document. A
 * static registry maps property names to IDs, value type tags and serialization flags. setProperty
 * and getProperty convert text to and from those types, while writeProperties,
 * writeUniqueProperties and readProperties encode a bag in the same tag-driven layout. A shape is
 * serialized either in a full form or in a compact form that refers to a separately written bag,
 * and each stream constructor must read exactly what the matching writeTo wrote. Data binding
 * walks from the band in containerRef, or from the type code, to a SortableDataSet. Event handler
 * scripts stored as properties run through the document's script context, on the Swing event
 * thread when the caller isn't already on it.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import app.core.DoubleMap;
import app.core.EntryIterator;
import app.core.BarcodeException;
import app.core.IndexEntry;
import app.core.IndexedStrings;
import app.core.IntHashMap;
import app.core.IntObjectMap;
import app.core.IntRef;
import app.core.MapEntry;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.ObjectList;
import app.core.PropertyBag;
import app.core.SessionState;
import app.core.StringMap;
import oz.api.OZReportAPI;
import oz.cframework.cp.io.Environment;
import oz.client.Range;
import oz.client.Dimensions;
import oz.client.Spacing;
import oz.client.NumberSeriesList;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import oz.client.data.FieldValueUtil;
import oz.client.data.FilterState;
import oz.client.data.RecordSource;
import oz.client.data.SortableDataSet;
import oz.script.builtin.DoubleValue;
import oz.script.builtin.IntValue;
import oz.script.builtin.OzException;
import oz.script.builtin.ScriptParseException;
import oz.script.builtin.ScriptContext;
import oz.script.builtin.ScriptHost;
import oz.util.StringSplitter;
import oz.util.form.AttributeMap;
import oz.util.form.FormNode;
import oz.util.form.FormParser;

import ozc.org.mozilla.javascript.Scriptable;
import ozc.org.mozilla.javascript.Undefined;

public abstract class ShapeComponent
{
	// Property registry: maps a property ID to its value type and serialization flags,
	// and a property name to the combined ID, type and flags.
	public static final IntHashMap propertyFlags = new IntHashMap();
	private static final StringMap flagsByName = new StringMap();

	/**
	 * Each registration fills both tables. In the packed value the low 24 bits hold the ID. The
	 * bit 0x1000000 marks a property that writeProperties writes, and 0x4000000 marks one it
	 * writes only for odd formats and writeUniqueProperties never writes. The remaining high bits
	 * are the type tag that setProperty and the readers switch on. For NAME, 536870912 | 83886080
	 * | 65540 is 0x25010004: tag 0x20000000, both flag bits, ID 65540.
	 */
	private static void registerProperty(int id, String name, int type, int flags)
	{
		flagsByName.put(name, type | flags | id);
		propertyFlags.put(id, type | flags);
	}

	/**
	 * Type names keyed by type code, and the reverse. applyFormBinding looks up the name by the
	 * component's type code to find the style bag for the whole type.
	 */
	public static final IntObjectMap typeNamesById = new IntObjectMap();
	public static final StringMap idsByTypeName = new StringMap();

	private static void registerTypeName(int typeCode, String javaClass)
	{
		typeNamesById.put(typeCode, javaClass);
		idsByTypeName.put(javaClass, typeCode);
	}

	static
	{
		// The controls listed here get a type name, so applyFormBinding can find a type-wide style
		// for them; other type codes get only their style-class bag.
		registerTypeName(51, "Button");
		registerTypeName(52, "RadioButton");
		registerTypeName(53, "CheckBox");
		registerTypeName(54, "TextBox");
		registerTypeName(55, "ComboBox");
		registerTypeName(57, "SignPad");
		registerTypeName(58, "VoiceRecorder");
		registerTypeName(59, "DateTimePicker");
		registerTypeName(60, "NumericUpDown");
		registerTypeName(81, "RadioButtonGroup");
		registerTypeName(92, "SignPadGroup");
		registerTypeName(82, "ImagePicker");
		registerTypeName(87, "ToggleButton");
		registerTypeName(88, "VideoPlayer");
		registerTypeName(89, "AttachmentButton");

		// Entries with an empty name can't be set or read through setProperty/getProperty by
		// name. They still take part in serialization through propertyFlags. A later registration
		// of the same ID or name replaces the earlier one, e.g. the second FRAMECOLOR entry below
		// adds the 16777216 flag.
		registerProperty(8388609, "", 1610612736, 0);
		registerProperty(8388610, "", 268435456, 0);
		registerProperty(8388611, "", 1610612736, 0);
		registerProperty(8388612, "", 268435456, 0);
		registerProperty(8388613, "", 805306368, 0);
		registerProperty(8388614, "", 1073741824, 0);
		registerProperty(8388615, "", 1073741824, 0);
		// EXPORT is registered with the int tag. setProperty by name therefore stores the parsed
		// int straight into 65537 and skips the 65534 mapping that setExportFlags applies, unless
		// props.accepts refuses the ID.
		registerProperty(65537, "EXPORT", 268435456, 16777216);
		// Entries with flags 0, such as SCRIPTCODE and EXP, are left out by writeProperties and
		// writeUniqueProperties, because both require the 0x1000000 bit.
		registerProperty(65538, "SCRIPTCODE", 536870912, 0);
		registerProperty(65539, "", 268435456, 16777216);
		// NAME, like every 83886080 entry, carries both flag bits. writeProperties therefore
		// includes it only for odd formats, and readProperties gives a freshly read root bag of an
		// even format an empty name instead.
		registerProperty(65540, "NAME", 536870912, 83886080);
		registerProperty(65541, "", 268435456, 16777216);
		registerProperty(65542, "", 268435456, 83886080);
		registerProperty(65543, "", 536870912, 16777216);
		registerProperty(65544, "OZSCRIPTCOMPNAME", 536870912, 83886080);
		registerProperty(65545, "", 536870912, 83886080);
		registerProperty(65546, "STYLECLASSNAME", 536870912, 83886080);
		registerProperty(65547, "", 536870912, 83886080);
		registerProperty(1114113, "AUTOSIZE", 1073741824, 83886080);
		registerProperty(1114114, "AUTOSMALLER", 1073741824, 83886080);
		registerProperty(1114115, "RIGHTRELATED", 536870912, 0);
		registerProperty(1114116, "DOWNRELATED", 536870912, 0);
		// The 301989888 tag holds a Spacing object built from the text value and written through
		// its own writeTo.
		registerProperty(1179649, "DRAWLEFT", 301989888, 16777216);
		registerProperty(1179650, "DRAWTOP", 301989888, 16777216);
		registerProperty(1179651, "DRAWRIGHT", 301989888, 16777216);
		registerProperty(1179652, "DRAWBOTTOM", 301989888, 16777216);
		registerProperty(1179653, "CLIP", 1073741824, 16777216);
		registerProperty(1179654, "NOFRAME", 1073741824, 16777216);
		registerProperty(1179655, "CRLFTOLF", 1073741824, 16777216);
		// readProperties also copies a read FRAMECOLOR into the four per-side frame colours
		// 1179681 to 1179684.
		registerProperty(1179656, "FRAMECOLOR", 1610612736, 0);
		registerProperty(1179657, "BGCOLOR", 1610612736, 16777216);
		registerProperty(1179658, "FGCOLOR", 1610612736, 16777216);
		registerProperty(1179659, "FORMAT", 536870912, 83886080);
		registerProperty(1179660, "NULLTYPE", 268435456, 16777216);
		registerProperty(1179661, "FONTNAME", 536870912, 16777216);
		registerProperty(1179662, "FONTSIZE", 268435456, 16777216);
		registerProperty(1179663, "FONTSTYLE", 268435456, 16777216);
		// The 570425344 tag holds a NumberSeriesList built from the text value.
		registerProperty(1179665, "DASHLEFT", 570425344, 16777216);
		registerProperty(1179666, "DASHTOP", 570425344, 16777216);
		registerProperty(1179667, "DASHRIGHT", 570425344, 16777216);
		registerProperty(1179668, "DASHBOTTOM", 570425344, 16777216);
		// With the 1879048192 tag a float NaN stands for an empty value: setProperty maps "" to
		// Float.NaN and getProperty maps NaN back to "".
		registerProperty(1179669, "DASHOFFSETLEFT", 1879048192, 16777216);
		registerProperty(1179670, "DASHOFFSETTOP", 1879048192, 16777216);
		registerProperty(1179671, "DASHOFFSETRIGHT", 1879048192, 16777216);
		registerProperty(1179672, "DASHOFFSETBOTTOM", 1879048192, 16777216);
		registerProperty(1179673, "USEGRADIENT", 1073741824, 16777216);
		registerProperty(1179674, "GRADIENTCOLOR", 1610612736, 16777216);
		registerProperty(1179675, "GRADIENTTYPE", 268435456, 16777216);
		registerProperty(1179681, "FRAMECOLORLEFT", 1610612736, 16777216);
		registerProperty(1179682, "FRAMECOLORRIGHT", 1610612736, 16777216);
		registerProperty(1179683, "FRAMECOLORTOP", 1610612736, 16777216);
		registerProperty(1179684, "FRAMECOLORBOTTOM", 1610612736, 16777216);
		registerProperty(1179685, "FONTSTRETCH", 268435456, 16777216);
		// The 1375731712 tag keeps the top byte of the colour int as given. Only the low 24 bits
		// go through OZ.encodeColor when the value is read by name or written out.
		registerProperty(1179686, "FGLINECOLOR", 1375731712, 16777216);
		registerProperty(1179687, "FGALPHA", 268435456, 16777216);
		registerProperty(1179688, "FGBGCOLOR", 1610612736, 16777216);
		registerProperty(1179689, "FGBGALPHA", 268435456, 16777216);
		registerProperty(1245441, "WORDWRAP", 1073741824, 16777216);
		registerProperty(1245442, "ANDSYMBOL", 1073741824, 16777216);
		registerProperty(1245443, "VSTRETCH", 1073741824, 16777216);
		registerProperty(1245444, "HSTRETCH", 1073741824, 16777216);
		registerProperty(1245445, "HALIGN", 268435456, 16777216);
		registerProperty(1245446, "VALIGN", 268435456, 16777216);
		registerProperty(1245447, "STRETCHTYPE", 268435456, 16777216);
		registerProperty(1245448, "", 268435456, 16777216);
		registerProperty(1245449, "WORDWRAPTYPE", 268435456, 16777216);
		registerProperty(1245450, "", 268435456, 16777216);
		// The 805306368 tag is a number parsed by OZ.parseNumber, read back with getFloat and
		// written as a float.
		registerProperty(1245451, "SPACING", 805306368, 16777216);
		registerProperty(1245452, "WRAPSPACE", 805306368, 16777216);
		registerProperty(1245453, "LEFTMARGIN", 805306368, 16777216);
		registerProperty(1245454, "TOPMARGIN", 805306368, 16777216);
		registerProperty(1245455, "RIGHTMARGIN", 805306368, 16777216);
		registerProperty(1245456, "BOTTOMMARGIN", 805306368, 16777216);
		registerProperty(1245457, "TEXTINDENT", 805306368, 16777216);
		registerProperty(1245458, "", 1073741824, 16777216);
		registerProperty(1245459, "TEXTROTATION", 268435456, 16777216);
		registerProperty(1245460, "SHOWCLIPPEDTEXT", 1073741824, 16777216);
		registerProperty(2162689, "PAINTALLOW", 536870912, 16777216);
		registerProperty(2162690, "DATATYPE", 268435456, 83886080);
		registerProperty(2162691, "PAINTTYPE", 268435456, 16777216);
		registerProperty(2162692, "BackgroundAlpha", 268435456, 16777216);
		registerProperty(2162693, "FrameDrawingMode", 268435456, 16777216);
		registerProperty(2162694, "DATASETNAME", 536870912, 83886080);
		registerProperty(2162695, "ODINAME", 536870912, 83886080);
		registerProperty(2162696, "COLNAME", 536870912, 83886080);
		registerProperty(2162697, "EXP", 536870912, 0);
		registerProperty(2162698, "SEPERATOR", 536870912, 83886080);
		registerProperty(2162699, "TOC_LEVEL", 268435456, 83886080);
		registerProperty(2162700, "", 1073741824, 16777216);
		registerProperty(2162701, "", 268435456, 0);
		registerProperty(2162702, "SUMMRYTYPE", 268435456, 0);
		registerProperty(2162705, "DISTINCTCOLUMN", 536870912, 0);
		registerProperty(2162706, "CONDITIONCOLUMN", 536870912, 0);
		registerProperty(2162707, "IGNOREERROR", 1073741824, 0);
		registerProperty(2162708, "GROUPINGRULE", 268435456, 0);
		registerProperty(2162709, "FrameCheck", 268435456, 16777216);
		registerProperty(2162710, "", 536870912, 0);
		registerProperty(2162711, "", 536870912, 0);
		registerProperty(2162712, "", 536870912, 0);
		registerProperty(2162713, "", 1073741824, 16777216);
		registerProperty(2162714, "", 536870912, 16777216);
		registerProperty(2162715, "", 268435456, 16777216);
		registerProperty(2162945, "CAPTION", 536870912, 16777216);
		registerProperty(2162946, "RATIO", 268435456, 16777216);
		registerProperty(2162947, "MARGIONS", 805306368, 16777216);
		registerProperty(2162948, "", 268435456, 0);
		registerProperty(2162949, "APRINTSCALE", 268435456, 16777216);
		registerProperty(2162950, "TEXTPOSITION", 268435456, 16777216);
		registerProperty(2162951, "TEXTGAP", 805306368, 16777216);
		registerProperty(2162952, "DATAPOSITION", 268435456, 16777216);
		registerProperty(2162953, "DATAGAP", 805306368, 16777216);
		registerProperty(2162954, "STYLE", 268435456, 16777216);
		registerProperty(2162955, "H_ALIGNMENT", 268435456, 16777216);
		registerProperty(2162956, "BARCODE_ROTATION", 268435456, 16777216);
		registerProperty(2162957, "BARCODE_ERROROPTION", 268435456, 16777216);
		registerProperty(2162958, "SCALE", 805306368, 16777216);
		registerProperty(2230148, "BARCODE_BAR_RATIO", 536870912, 16777216);
		registerProperty(2230149, "BARCODE_FITTOSIZE", 1073741824, 16777216);
		registerProperty(2163201, "PDF417_ROWNUM", 268435456, 16777216);
		registerProperty(2163202, "PDF417_COLNUM", 268435456, 16777216);
		registerProperty(2163203, "PDF417_ECC", 268435456, 16777216);
		registerProperty(2163204, "PDF417_XSCALE", 268435456, 16777216);
		registerProperty(2163205, "PDF417_YSCALE", 268435456, 16777216);
		registerProperty(2163208, "QR_ENCODING", 268435456, 16777216);
		registerProperty(2163209, "QR_ECC", 268435456, 16777216);
		registerProperty(2163217, "QR_MARGIN", 805306368, 16777216);
		registerProperty(2163216, "DM_ENCODING", 268435456, 16777216);
		registerProperty(2163218, "DM_MARGIN", 805306368, 16777216);
		registerProperty(2163219, "DM_GS1COMPATIBLE", 1073741824, 16777216);
		registerProperty(2163457, "CAPTION_2D", 536870912, 16777216);
		registerProperty(2163458, "MARGINS_2D", 805306368, 16777216);
		registerProperty(2163459, "APRINTSCALE_2D", 268435456, 16777216);
		registerProperty(2163460, "TEXTGAP_2D", 805306368, 16777216);
		registerProperty(2163461, "TEXTPOSITION_2D", 268435456, 16777216);
		registerProperty(2163462, "COLUMNS", 268435456, 16777216);
		registerProperty(2163463, "ROWS", 268435456, 16777216);
		registerProperty(2163464, "ECLEVEL", 268435456, 16777216);
		registerProperty(2163465, "MODE", 268435456, 16777216);
		registerProperty(2163466, "XDIM", 268435456, 16777216);
		registerProperty(2163467, "TRUNCATED", 1073741824, 16777216);
		// The 1342177280 and 838860800 tags both hold doubles written with writeDouble. Only
		// 838860800 turns an empty string into NaN.
		registerProperty(2163468, "XYRATIO", 1342177280, 16777216);
		registerProperty(2163469, "", 268435456, 16777216);
		registerProperty(2163713, "", 268435456, 16777216);
		registerProperty(2163714, "IMG_DPI", 268435456, 16777216);
		registerProperty(2163715, "IMG_USE_THREAD", 1073741824, 16777216);
		registerProperty(2163716, "", 805306368, 16777216);
		registerProperty(2163969, "USERCLASSNAME", 536870912, 16777216);
		registerProperty(2228481, "ARROWTYPE", 268435456, 16777216);
		registerProperty(2228482, "ARROWDIRECT", 268435456, 16777216);
		registerProperty(2228483, "ARROWARROWSIZE", 805306368, 16777216);
		registerProperty(2228737, "", 268435456, 16777216);
		registerProperty(2228738, "DASH", 805306368, 16777216);
		registerProperty(2228739, "GAP", 805306368, 16777216);
		registerProperty(2228740, "LINEDASHTYPE", 268435456, 16777216);
		registerProperty(2228993, "ROUND", 805306368, 16777216);
		registerProperty(2229249, "THICKNESS", 805306368, 16777216);
		registerProperty(2229250, "BGALPHA", 268435456, 16777216);
		registerProperty(2229251, "FRAMEALPHA", 268435456, 16777216);
		registerProperty(1179656, "FRAMECOLOR", 1610612736, 16777216);
		registerProperty(1179657, "BGCOLOR", 1610612736, 16777216);
		registerProperty(1179658, "FGCOLOR", 1610612736, 16777216);
		registerProperty(2229521, "BUTTONTYPE", 268435456, 16777216);
		registerProperty(2229522, "PROTOCOL", 268435456, 16777216);
		registerProperty(2229523, "URL", 536870912, 16777216);
		registerProperty(2229537, "CHECKED", 1073741824, 16777216);
		registerProperty(2229553, "SELECTEDIDX", 268435456, 16777216);
		registerProperty(2229554, "MAXIDX", 268435456, 16777216);
		registerProperty(2229555, "BUTTONALIGN", 268435456, 16777216);
		registerProperty(2229556, "", 536870912, 16777216);
		registerProperty(2229557, "", 536870912, 16777216);
		registerProperty(2229569, "GROUPNAME", 536870912, 16777216);
		registerProperty(2229537, "CHECKED", 1073741824, 16777216);
		registerProperty(2229570, "", 268435456, 16777216);
		registerProperty(2229585, "MULTILINE", 1073741824, 16777216);
		registerProperty(2229586, "MAXLENGTH", 268435456, 16777216);
		registerProperty(2229587, "HIDDEN", 1073741824, 16777216);
		registerProperty(2229588, "SHOWPASSWORDCHAR", 1073741824, 16777216);
		registerProperty(2229601, "SHOWDEVIDELINE", 1073741824, 16777216);
		registerProperty(2229617, "ROW", 536870912, 0);
		registerProperty(2229618, "COLUMN", 536870912, 0);
		registerProperty(2229619, "VALUE", 536870912, 0);
		registerProperty(2229620, "ROWPRIORITY", 1073741824, 0);
		registerProperty(2229621, "ISBLANK", 1073741824, 0);
		registerProperty(2229622, "BLANKTYPE", 268435456, 16777216);
		registerProperty(2229623, "PIVOTSUMMARYTYPE", 268435456, 16777216);
		registerProperty(2229633, "PIVOT", 536870912, 0);
		registerProperty(2229649, "AUTOSPLIT", 1073741824, 0);
		registerProperty(2229650, "GROUPING", 1073741824, 0);
		registerProperty(2229651, "", 536870912, 0);
		registerProperty(2229652, "", 268435456, 0);
		registerProperty(2229653, "", 268435456, 0);
		registerProperty(2229761, "FIXEDNEWPAGE", 1073741824, 0);
		registerProperty(2229762, "", 536870912, 0);
		registerProperty(2229763, "", 536870912, 0);
		registerProperty(2229764, "", 536870912, 16777216);
		registerProperty(2229765, "", 536870912, 16777216);
		registerProperty(2229766, "", 536870912, 16777216);
		registerProperty(2229767, "", 536870912, 0);
		registerProperty(2229768, "", 536870912, 0);
		registerProperty(2229769, "", 536870912, 16777216);
		registerProperty(2229770, "", 536870912, 16777216);
		registerProperty(2229771, "", 536870912, 16777216);
		registerProperty(2229772, "", 536870912, 16777216);
		registerProperty(2229773, "", 536870912, 0);
		registerProperty(2229774, "", 536870912, 16777216);
		registerProperty(2229775, "", 536870912, 16777216);
		registerProperty(2229786, "", 536870912, 16777216);
		registerProperty(2229776, "FORMID", 536870912, 16777216);
		registerProperty(2229777, "CHECKVALUE", 536870912, 16777216);
		registerProperty(2229778, "UNCHECKVALUE", 536870912, 16777216);
		registerProperty(2229779, "", 536870912, 0);
		registerProperty(2229780, "MAXDATE", 536870912, 16777216);
		registerProperty(2229781, "MINDATE", 536870912, 16777216);
		registerProperty(2229782, "INCREMENT", 1342177280, 16777216);
		registerProperty(2229783, "MINVAL", 1342177280, 16777216);
		registerProperty(2229784, "MAXVAL", 1342177280, 16777216);
		registerProperty(2229793, "", 536870912, 16777216);
		registerProperty(2229794, "SIGNIMGWIDTH", 268435456, 16777216);
		registerProperty(2229795, "SIGNIMGHEIGHT", 268435456, 16777216);
		registerProperty(2229796, "SIGNIMGFORMAT", 268435456, 16777216);
		registerProperty(2229797, "SENDABLE", 1073741824, 16777216);
		registerProperty(2229798, "CHECKHALIGN", 268435456, 16777216);
		registerProperty(2229799, "KEYBOARDTYPE", 268435456, 16777216);
		registerProperty(2229800, "ENABLE", 1073741824, 16777216);
		registerProperty(2229801, "CHECKFRAMETHICK", 805306368, 16777216);
		registerProperty(2230116, "CHECKFRAMETHICKAFTERCHECK", 1879048192, 16777216);
		registerProperty(2229808, "CHECKFRAMECOLOR", 1610612736, 16777216);
		registerProperty(2230117, "CHECKFRAMECOLORAFTERCHECK", 1375731712, 16777216);
		registerProperty(2229809, "CHECKFRAMESTYLE", 268435456, 16777216);
		registerProperty(2229810, "CHECKFRAMESIZE", 805306368, 16777216);
		registerProperty(2229811, "RADIOHALIGN", 268435456, 16777216);
		registerProperty(2229812, "RADIOFRAMETHICK", 805306368, 16777216);
		registerProperty(2229813, "RADIOFRAMECOLOR", 1610612736, 16777216);
		registerProperty(2229814, "RADIOFRAMESTYLE", 268435456, 16777216);
		registerProperty(2229815, "RADIOFRAMESIZE", 805306368, 16777216);
		registerProperty(2229816, "SIGNTHICK", 805306368, 16777216);
		registerProperty(2229817, "SIGNVALUE", 536870912, 16777216);
		registerProperty(2229824, "UNSIGNVALUE", 536870912, 16777216);
		registerProperty(2229825, "PICKVALUE", 536870912, 16777216);
		registerProperty(2229826, "UNPICKVALUE", 536870912, 16777216);
		registerProperty(2229827, "LEFTCLICKMARGIN", 805306368, 16777216);
		registerProperty(2229828, "TOPCLICKMARGIN", 805306368, 16777216);
		registerProperty(2229829, "RIGHTCLICKMARGIN", 805306368, 16777216);
		registerProperty(2229830, "BOTTOMCLICKMARGIN", 805306368, 16777216);
		registerProperty(2229831, "SIGNGROUPNAME", 536870912, 16777216);
		registerProperty(2229832, "KEYBOARDPARAMETER", 536870912, 16777216);
		registerProperty(2229833, "CHECKMARKCOLOR", 1610612736, 16777216);
		registerProperty(2229840, "RADIOMARKCOLOR", 1610612736, 16777216);
		registerProperty(2229841, "RADIOUNCHECKABLE", 1073741824, 16777216);
		registerProperty(2229910, "MULTISELECTABLE", 1073741824, 16777216);
		registerProperty(2229842, "CHECKSTYLE", 268435456, 16777216);
		registerProperty(2229843, "CAMERADPI", 268435456, 16777216);
		registerProperty(2229844, "CAMERAZOOM", 268435456, 16777216);
		registerProperty(2229845, "IMAGEPICKMODE", 268435456, 16777216);
		registerProperty(2229846, "CHECKFRAMEBGCOLOR", 1610612736, 16777216);
		registerProperty(2230118, "CHECKFRAMEBGCOLORAFTERCHECK", 1375731712, 16777216);
		registerProperty(2229847, "RADIOFRAMEBGCOLOR", 1610612736, 16777216);
		registerProperty(2229848, "MULTISCREENINPUTTYPE", 268435456, 16777216);
		registerProperty(2229849, "SIGNCOLOR", 1610612736, 16777216);
		registerProperty(2229856, "", 268435456, 16777216);
		registerProperty(2229857, "TEXTFILTER", 536870912, 16777216);
		registerProperty(2229858, "USETHOUSANSSEPARATOR", 1073741824, 16777216);
		registerProperty(2229859, "USENEGATIVESIGN", 1073741824, 16777216);
		registerProperty(2229860, "MINPRECISION", 268435456, 16777216);
		registerProperty(2229861, "MAXPRECISION", 268435456, 16777216);
		registerProperty(2229862, "NUMFILTERMAX", 838860800, 16777216);
		registerProperty(2229863, "NUMFILTERMIN", 838860800, 16777216);
		registerProperty(2229864, "NUMFILTERPREFIX", 536870912, 16777216);
		registerProperty(2229865, "NUMFILTERSUFFIX", 536870912, 16777216);
		registerProperty(2229872, "FILTERPROMPTCHAR", 268435456, 16777216);
		registerProperty(2229873, "FILTERFORMAT", 536870912, 16777216);
		registerProperty(2229874, "NEXTFORMID", 536870912, 16777216);
		registerProperty(2229875, "PREVFORMID", 536870912, 16777216);
		registerProperty(2229876, "ALLOWEMPTY", 1073741824, 16777216);
		registerProperty(2229877, "TEXTINPUTMODE", 268435456, 16777216);
		registerProperty(2229878, "BARCODEFILTER", 536870912, 16777216);
		registerProperty(2229879, "", 536870912, 16777216);
		registerProperty(2229880, "", 536870912, 16777216);
		registerProperty(2229881, "FLATSTYLE", 268435456, 16777216);
		registerProperty(2229888, "BARCODESCANTYPE", 268435456, 16777216);
		registerProperty(2229889, "MAXDPI", 268435456, 16777216);
		registerProperty(2229890, "JPGQUALITY", 268435456, 16777216);
		registerProperty(2229891, "IMAGEFILTER", 536870912, 16777216);
		registerProperty(2229892, "IDSCANFILTER", 536870912, 16777216);
		registerProperty(2229893, "IDINFO", 536870912, 16777216);
		registerProperty(2229894, "CHOICETITLE", 536870912, 16777216);
		registerProperty(2229895, "CHOICEITEMS", 536870912, 16777216);
		registerProperty(2229896, "SHOOTACTION", 536870912, 16777216);
		registerProperty(2229897, "MULTISCREENSIGNPADTYPE", 268435456, 16777216);
		registerProperty(2229904, "IMAGEFILTEREDITTYPE", 268435456, 16777216);
		registerProperty(2229905, "SEALSCANFILTER", 536870912, 16777216);
		registerProperty(2229906, "IMAGEPROCESSTYPE", 268435456, 16777216);
		registerProperty(2229907, "TEXTMAPPINGID", 536870912, 16777216);
		registerProperty(2229909, "SIGNPADTYPE", 268435456, 16777216);
		registerProperty(2230017, "", 536870912, 16777216);
		// The 1107296256 tag holds a Range object built from the text value.
		registerProperty(2230018, "RADIUSTOPLEFT", 1107296256, 16777216);
		registerProperty(2230019, "RADIUSTOPRIGHT", 1107296256, 16777216);
		registerProperty(2230020, "RADIUSBOTTOMRIGHT", 1107296256, 16777216);
		registerProperty(2230021, "RADIUSBOTTOMLEFT", 1107296256, 16777216);
		registerProperty(2230022, "PADDINGLEFT", 805306368, 16777216);
		registerProperty(2230023, "PADDINGTOP", 805306368, 16777216);
		registerProperty(2230024, "PADDINGRIGHT", 805306368, 16777216);
		registerProperty(2230025, "PADDINGBOTTOM", 805306368, 16777216);
		registerProperty(2230026, "ALLOWEMPTYVALUE", 1073741824, 16777216);
		registerProperty(2230027, "REQUIRED", 1073741824, 16777216);
		registerProperty(2230028, "", 536870912, 16777216);
		registerProperty(2230029, "NFCSCANFILTER", 536870912, 16777216);
		registerProperty(2230032, "", 536870912, 16777216);
		registerProperty(2230033, "", 536870912, 16777216);
		registerProperty(2230034, "", 536870912, 16777216);
		registerProperty(2230035, "", 536870912, 16777216);
		registerProperty(2230036, "SOURCE", 536870912, 16777216);
		registerProperty(2230037, "FULLSCREEN", 1073741824, 16777216);
		registerProperty(2230038, "CONTROLLERVISIBLE", 1073741824, 16777216);
		registerProperty(2230039, "EXTRAPARAM", 536870912, 16777216);
		registerProperty(2230040, "EXTERNALMODULE", 536870912, 16777216);
		registerProperty(2230041, "VALUEMEANINGCODE", 268435456, 16777216);
		registerProperty(2230048, "GUIDELINESHAPE", 268435456, 16777216);
		registerProperty(2230049, "SIGNINPUTMODE", 268435456, 16777216);
		registerProperty(2230050, "MULTISCREENSIGNINPUTMODE", 268435456, 16777216);
		registerProperty(2230051, "AVAILABLESIGNINPUTMODE", 268435456, 16777216);
		registerProperty(2230052, "MULTISCREENAVAILABLESIGNINPUTMODE", 268435456, 16777216);
		registerProperty(2230053, "USEANIMATEGIF", 268435456, 16777216);
		registerProperty(2230054, "IGNORELASTSIGNINPUTMODE", 1073741824, 16777216);
		registerProperty(2230055, "MULTISCREENIGNORELASTSIGNINPUTMODE", 1073741824, 16777216);
		registerProperty(2230056, "", 268435456, 16777216);
		registerProperty(2230057, "", 1073741824, 16777216);
		registerProperty(2230064, "", 536870912, 16777216);
		registerProperty(2230065, "", 536870912, 16777216);
		registerProperty(2230067, "ITEMINITTEXT", 536870912, 16777216);
		// DFTITLE's ID 2295604 lies outside the 2230xxx run of its neighbours. setProperty checks
		// this exact ID when it unescapes ~OZ#CRLF and ~OZ#TAB.
		registerProperty(2295604, "DFTITLE", 536870912, 16777216);
		registerProperty(2230069, "DFQUESTION", 536870912, 16777216);
		registerProperty(2230070, "DFDESCRIPTION", 536870912, 16777216);
		registerProperty(2230071, "DFSYNONYM", 536870912, 16777216);
		registerProperty(2230072, "DFITEMSSYNONYM", 536870912, 16777216);
		registerProperty(2230073, "DFSTATEMENTENABLE", 1073741824, 16777216);
		registerProperty(2230080, "DFGROUPNAME", 536870912, 16777216);
		registerProperty(2230081, "DFCHECKTEXT", 536870912, 16777216);
		registerProperty(2230083, "DFPREFIXTEXT", 536870912, 16777216);
		registerProperty(2230084, "DFSUFFIXTEXT", 536870912, 16777216);
		registerProperty(2230085, "DFDISPLAYTYPE", 268435456, 16777216);
		registerProperty(2230086, "DFITEMLAYOUTTYPE", 268435456, 16777216);
		registerProperty(2230087, "DFITEMSIZETYPE", 268435456, 16777216);
		registerProperty(2230088, "DFITEMTEXTALIGN", 268435456, 16777216);
		registerProperty(2230089, "DFITEMSHOWNUMBER", 1073741824, 16777216);
		registerProperty(2230096, "DFLABELTEXT", 536870912, 16777216);
		registerProperty(2230097, "DFITEMSHOWINITBUTTON", 1073741824, 16777216);
		registerProperty(2230098, "DFSHOWCHECKMARK", 1073741824, 16777216);
		registerProperty(2230099, "DFITEMALIGN", 268435456, 16777216);
		registerProperty(2230100, "DFBOTTOMTEXT", 536870912, 16777216);
		registerProperty(2230101, "DFGROUPAGREEMENTTEXT", 536870912, 16777216);
		registerProperty(2230102, "DFUSEGROUPAGREEMENT", 1073741824, 16777216);
		registerProperty(2230112, "REUSABLESIGNNAME", 536870912, 16777216);
		registerProperty(2230113, "INPUTCOMPDESCRIPTION", 536870912, 16777216);
		registerProperty(2230114, "INPUTCOMPPLACEHOLDER", 536870912, 16777216);
		registerProperty(2229913, "TRACINGOUTLINE", 1073741824, 16777216);
		registerProperty(2230016, "MAXSELECTABLENUMBER", 268435456, 16777216);
		registerProperty(2230115, "KEEPTEXTAFTERSIGN", 1073741824, 16777216);
		registerProperty(2230119, "ICONSIZE", 805306368, 16777216);
		registerProperty(2230120, "", 1073741824, 0);
		registerProperty(2230121, "TAG", 536870912, 16777216);
		registerProperty(2230128, "INPUTCOMPONENTCUSTOMUI", 536870912, 16777216);
		registerProperty(2230129, "ICONTYPE", 268435456, 16777216);
		registerProperty(2230130, "", 536870912, 83886080);
		registerProperty(2230132, "P_VISIBLES", 268435456, 16777216);
		registerProperty(2230133, "P_ENABLES", 268435456, 16777216);
		registerProperty(2230134, "P_REQUIREDS", 268435456, 16777216);
		registerProperty(2230135, "REUSABLESIGNOPTION", 268435456, 16777216);
		registerProperty(2230136, "MULTISCREENEXECUTIONTYPE", 268435456, 16777216);
		registerProperty(2230137, "EXECUTIONTYPE", 268435456, 16777216);
		registerProperty(2230144, "ATTACH_PAGE", 1073741824, 16777216);
	}

	/**
	 * Taken from the container at construction or set by setDocument. getScriptObject,
	 * isEventBlocked, locateBinding and isAllowedFor read it without a null check, so it must be
	 * set before they run.
	 */
	public ShapeDocument document;
	/**
	 * Optional border or link settings; null means none. Both writeTo forms signal it with a
	 * presence boolean before its data.
	 */
	public ShapeProperties properties;
	/**
	 * State of the filter script that runScript builds once and then reuses. It is null after
	 * release and in stream-built shapes, and then runScript only fires its events.
	 */
	public FilterState filterState;
	/**
	 * Position and size. The right and bottom edges are derived as left + width and top + height
	 * rather than stored.
	 */
	protected double left, top, width, height;
	/**
	 * Session-wide number. The copy constructor uses it as the key into document.paramStore, and
	 * streams of format 3005 and above carry it, so a read shape keeps its number.
	 */
	protected int serial;
	protected ShapeContext parent;
	/**
	 * The band this component is placed in, kept apart from parent. findDataSet and getSectionKind
	 * read it.
	 */
	protected ShapeContext containerRef;
	protected boolean flagged;
	/**
	 * Typed property storage. Every setter assigns back whatever set or with returns, and new
	 * setters must follow the same pattern.
	 */
	public PropertyBag props;
	/**
	 * The page the shape is drawn on. markDirty and appendNames touch it only when it is set, and
	 * each constructor leaves it null.
	 */
	public ReportPage page;
	private int typeCode;
	/**
	 * Parsed form of the formula text. getAttributeMap fills it and setFormulaText drops it. The
	 * copy constructor shares the source's instance.
	 */
	private AttributeMap attributeCache;

	public ShapeComponent(ShapeContext paramContainer)
	{
		this(paramContainer, false);
	}

	/**
	 * The default setters each replace props with the props that set() returns. They must therefore
	 * run after props is created and before anything reads it. serial takes the next session-wide
	 * counter value, so every new component gets a distinct number.
	 */
	public ShapeComponent(ShapeContext paramContainer, boolean noDefaults)
	{
		scriptObject = null;
		props = PropertyBag.create();
		parent = paramContainer;
		typeCode = 0;
		left = 0;
		top = 0;
		// A new component starts 10 by 10 at the origin.
		width = 10;
		height = 10;
		setTypeCode(0);
		setLayoutMode(0);
		setName("");
		flagged = false;
		properties = null;
		serial = SessionState.current().pageCount++;
		document = null;
		// The document is inherited from the container. A component built without a container has
		// no document until setDocument is called.
		if (parent != null)
			document = parent.document;
		containerRef = null;
		// With noDefaults, only type code, layout mode and name are written into props; export
		// flags, script code and the other defaults stay unset.
		if (!noDefaults)
		{
			// 4096 is the default export marker. hasFlagBit treats it as every export bit on
			// unless the shape is NOPRINT, and isExportDefault tests it.
			setExportFlags(4096);
			// setScriptCode stores an empty script as the "null" placeholder.
			setScriptCode("");
			setFlags(0);
			setTooltip("");
			setAltText("");
			setStyleClass("");
			setFormulaText("");
			setBraille("");
			setScriptCompName("");
			setMultiScreenInputType(0);
			setVisibles(0);
			props = props.withBoolean(2229587, false); // HIDDEN, read by isHidden for every shape
		}
		attributeCache = null;
		filterState = new FilterState();
		page = null;
	}

	/**
	 * Copy constructor. The props comes from PropertyBag.newOrShare, and properties, filterState and
	 * attributeCache are the same references as the source's. A fresh serial is drawn, so any
	 * parameter entry keyed by the source's serial is duplicated under the new serial.
	 */
	public ShapeComponent(ShapeComponent paramShapeComponent, ShapeContext paramContainer)
	{
		scriptObject = null;
		props = PropertyBag.newOrShare(paramShapeComponent.props);
		parent = paramContainer;
		document = paramShapeComponent.document;
		left = paramShapeComponent.left;
		top = paramShapeComponent.top;
		width = paramShapeComponent.width;
		height = paramShapeComponent.height;
		flagged = paramShapeComponent.flagged;
		properties = paramShapeComponent.properties;
		containerRef = paramShapeComponent.containerRef;
		serial = SessionState.current().pageCount++;
		filterState = paramShapeComponent.filterState;
		typeCode = paramShapeComponent.typeCode;
		attributeCache = paramShapeComponent.attributeCache;
		page = null;
		// A paramStore entry is copied only when the source has one. The same value reference is
		// stored under the new serial.
		if (document != null && document.paramStore.containsKey(paramShapeComponent.getSerial()))
			document.paramStore.put(getSerial(), document.paramStore.get(paramShapeComponent.getSerial()));
	}

	public ShapeComponent(ShapeContext container, CJDataInputStream in, int format) throws IOException
	{
		this(container, in, format, null);
	}

	public ShapeComponent(ShapeContext container, CJDataInputStream in, int format, IntObjectMap bagCache) throws IOException
	{
		this(container, in, format, bagCache, false);
	}

	/**
	 * The read order here must mirror the writeTo overload that produced the stream. With no
	 * bagCache it is the full form from writeTo(out, format). With a bagCache it is the compact
	 * form from writeTo(out, bagMap, format), whose props ID must already be in bagCache.
	 */
	public ShapeComponent(ShapeContext container, CJDataInputStream in, int format, IntObjectMap bagCache, boolean noDefaults) throws IOException
	{
		scriptObject = null;
		parent = container;
		if (parent != null)
			document = parent.document;
		containerRef = null;
		attributeCache = null;
		filterState = null;
		page = null;
		if (bagCache == null)
		{
			// Full form: the bag is rebuilt from stream fields rather than looked up in a cache.
			props = PropertyBag.create();
			// Script code and script component name aren't part of the full stream, so they get
			// their empty defaults before reading starts.
			setScriptCode("");
			setScriptCompName("");
			// The writer emits left, top, width, height, two zero floats and then left and top
			// again. The first pair is overwritten by the second, and the zeros are read and
			// dropped to keep the stream aligned.
			left = OZ.readFloatOrNan(in);
			top = OZ.readFloatOrNan(in);
			width = OZ.readFloatOrNan(in);
			height = OZ.readFloatOrNan(in);
			OZ.readFloatOrNan(in);
			OZ.readFloatOrNan(in);
			left = OZ.readFloatOrNan(in);
			top = OZ.readFloatOrNan(in);
			setTypeCode(in.readInt());
			setFlags(in.readInt());
			// A presence boolean precedes the name. An absent name means "", matching writeTo,
			// which writes false for an empty name.
			if (in.readBoolean())
				setName(in.readUTF2());
			else
				setName("");
			flagged = in.readBoolean();
			if (in.readBoolean())
				properties = new ShapeProperties(in, format);
			else
				properties = null;
			// Each field from here on was added at a format threshold; an older stream lacks it,
			// so the default is set instead of reading. Example: a format-3019 stream has a serial
			// and export flags but no layout mode, so layout mode becomes 0.
			if (format >= 3005)
				serial = in.readInt();
			else
				serial = SessionState.current().pageCount++;
			if (format >= 3019)
				setExportFlags(in.readInt());
			else
				setExportFlags(4096);
			if (format >= 3029)
				setLayoutMode(in.readInt());
			else
				setLayoutMode(0);
			if (format >= 5043)
				setTooltip(in.readUTF2());
			else
				setTooltip("");
			if (format >= 6023)
				setAltText(in.readUTF2());
			else
				setAltText("");
			if (format >= 7015)
				setStyleClass(in.readUTF2());
			else
				setStyleClass("");
			if (format >= 7027)
				setMultiScreenInputType(in.readInt());
			else
				setMultiScreenInputType(0);
			if (format >= 7031)
				setFormulaText(in.readUTF2());
			else
				setFormulaText("");
			if (format >= 8033)
				setBraille(in.readUTF2());
			else
				setBraille("");
			if (format >= 8037)
				setVisibles(in.readInt());
			else
				setVisibles(0);
		}
		else
		{
			// A missing props ID yields null here, and the props.has calls below would then fail.
			props = (PropertyBag) bagCache.get(in.readInt());
			// Compact form: the geometry comes as width, height, left, top, the order writeTo(out,
			// bagMap, format) uses, which differs from the full form.
			width = OZ.readFloatOrNan(in);
			height = OZ.readFloatOrNan(in);
			left = OZ.readFloatOrNan(in);
			top = OZ.readFloatOrNan(in);
			// Odd formats carry serial, flagged and properties. Even formats draw a fresh serial
			// and start unflagged with no properties.
			if (format % 2 == 1)
			{
				serial = in.readInt();
				// Odd formats below 5003 have a second left/top pair after the serial, and it
				// replaces the pair read above.
				if (format < 5003)
				{
					left = OZ.readFloatOrNan(in);
					top = OZ.readFloatOrNan(in);
				}
				flagged = in.readBoolean();
				if (in.readBoolean())
					properties = new ShapeProperties(in, format);
				else
					properties = null;
			}
			else
			{
				serial = SessionState.current().pageCount++;
				flagged = false;
				properties = null;
			}
			// Defaults are filled in only for properties absent from the shared props, so values
			// inherited from cached bags are kept.
			if (!props.has(65542))
				setLayoutMode(0);
			if (!noDefaults)
			{
				if (!props.has(65537))
					setExportFlags(4096);
				if (!props.has(65538))
					setScriptCode("");
				if (!props.has(65539))
					setFlags(0);
				if (!props.has(65543))
					setTooltip("");
				if (!props.has(65545))
					setAltText("");
				if (!props.has(65546))
					setStyleClass("");
				if (!props.has(2162714))
					setFormulaText("");
				if (!props.has(2230130))
					setBraille("");
				if (!props.has(65544))
					setScriptCompName("");
			}
			if (!props.has(2229848))
				setMultiScreenInputType(0);
			if (!props.has(2230132))
				setVisibles(0);
			// In the compact form, typeCode is restored from the props, not from a stream field.
			typeCode = props.getInt(65541);
		}
	}

	/** The HIDDEN property: the shape is kept but not shown or laid out. */
	public boolean isHidden()
	{
		return props.getBoolean(2229587);
	}

	public void setX(double x)
	{
		setLeft(x);
	}

	public void setY(double y)
	{
		setTop(y);
	}

	public void setLeft(double paramDouble)
	{
		left = paramDouble;
	}

	/** Whether the component sizes itself to its content; plain components keep their size. */
	public boolean isAutoSize()
	{
		return false;
	}

	public double getX()
	{
		return getLeft();
	}

	public double getY()
	{
		return getTop();
	}

	public int getType()
	{
		return getTypeCode();
	}

	public int getShapeType()
	{
		return getTypeCode();
	}

	public ShapeContext getOwner()
	{
		return getParent();
	}

	public double getLeft()
	{
		return left;
	}

	public void setTop(double paramDouble)
	{
		top = paramDouble;
	}

	public double getTop()
	{
		return top;
	}

	/** The box of the component in its container. */
	public Rect getArea()
	{
		return new Rect(left, top, left + width, top + height);
	}

	public void setWidth(double paramDouble)
	{
		width = paramDouble;
	}

	public double getWidth()
	{
		return width;
	}

	public void setHeight(double paramDouble)
	{
		height = paramDouble;
	}

	public double getHeight()
	{
		return height;
	}

	/** Right edge; setting it keeps the left edge and changes the width. */
	public double getRight()
	{
		return left + width;
	}

	public void setRight(double right)
	{
		// Example: left 10 and setRight(50) give width 40. A right edge left of the left edge
		// gives a negative width.
		width = right - left;
	}

	/** Bottom edge; setting it keeps the top edge and changes the height. */
	public double getBottom()
	{
		return top + height;
	}

	public void setBottom(double bottom)
	{
		height = bottom - top;
	}

	public boolean isFixedSize()
	{
		return false;
	}

	public void drawOverlay(BaseCanvas canvas, ObjectList destSize, DoubleMap sourceRotationCenter, DoubleMap clipBooster)
	{
	}

	public void onSelectionChanged(boolean selected)
	{
	}

	/** Sets the script context the script object was made for; another context (or null) makes getScriptObject build it anew. */
	public void setScriptContext(ScriptContext context)
	{
		scriptContext = context;
	}

	public ScriptContext getScriptContext()
	{
		return scriptContext;
	}

	/** Called when the visibility of the shape's layer was worked out again; visibleResult is the outcome. */
	public void updateVisibility(boolean isCurrentLayer, int visibleResult)
	{
	}

	/** Shown as selected together with its same-named peers (see BaseShape2.refreshSelection). */
	private boolean selectedFlag;

	public void setSelectedFlag(boolean selected)
	{
		// The callback runs only on a real change, so setting the same value twice notifies once.
		if (selectedFlag != selected)
		{
			selectedFlag = selected;
			onSelectionChanged(selected);
		}
	}

	public boolean isSelectedFlag()
	{
		return selectedFlag;
	}

	/** Adds the shape to the renderer that gathers the selection; false when it is there already. */
	public boolean addRenderer(oz.client.canvas.PageRenderer renderer)
	{
		return renderer.addShape(this);
	}

	public boolean isContainer()
	{
		return false;
	}

	public void setFlagged(boolean paramBoolean)
	{
		flagged = paramBoolean;
	}

	public boolean isFlagged()
	{
		return flagged;
	}

	public int getSerial()
	{
		return serial;
	}

	public void paint(BaseCanvas canvas, double paramDouble1, double paramDouble2)
	{
	}

	public void onIndexSet(int countOrDirection)
	{
	}

	public int getDefaultLineColor()
	{
		return OZ.rgb(0, 0, 0);
	}

	public int getDefaultShadowColor()
	{
		return OZ.rgb(160, 160, 160);
	}

	public void onOrderChanged(int loggedElements)
	{
	}

	public int getDefaultFillColor()
	{
		return OZ.rgb(255, 255, 255);
	}

	/** FGCOLOR (0x12000A), the property StyledShape reads as its text colour. */
	public int getForegroundColor()
	{
		return props.getColor(0x12000A);
	}

	public int getTextColor()
	{
		return getForegroundColor();
	}

	public void setTextColor(int color)
	{
		props = props.withColor(0x12000A, color);
	}

	public int getFillColor()
	{
		return getBackgroundColor();
	}

	public void setFillColor(int color)
	{
		props = props.withColor(0x120009, color);
	}

	/** BGCOLOR (0x120009), the property StyledShape reads as its fill colour. */
	public int getBackgroundColor()
	{
		return props.getColor(0x120009);
	}

	/**
	 * Text colour of a disabled control: the foreground colour taken halfway toward the
	 * background colour.
	 */
	public int getDisabledColor()
	{
		// Each channel is averaged with integer division, so black text on white gives (127, 127,
		// 127).
		int fg = getForegroundColor();
		int bg = getBackgroundColor();
		return OZ.rgb((OZ.red(fg) + OZ.red(bg)) / 2, (OZ.green(fg) + OZ.green(bg)) / 2, (OZ.blue(fg) + OZ.blue(bg)) / 2);
	}

	public boolean isSelectable()
	{
		return true;
	}

	public void applyProperties(Map props)
	{
	}

	public ShapeComponent copy()
	{
		// Copies into the current parent. At this level copy(container) returns null.
		return copy(parent);
	}

	public ShapeComponent copy(ShapeContext container)
	{
		return null;
	}

	public void release()
	{
		// Drops the container, band and filter links. Afterwards runScript only fires its events,
		// and findDataSet and findLayoutOwner return null.
		containerRef = null;
		filterState = null;
		parent = null;
	}

	public void setMovable(boolean paramBoolean)
	{
		int i = getFlags();
		// The first comparison turns bit 0 into a boolean. When it already equals the wanted value
		// nothing is written; otherwise XOR flips bit 0 alone. Example: flags 0b110 with
		// setMovable(true) find bit 0 clear, so the flags become 0b111.
		if ((i >>> 0 & 0x1) == 1 == paramBoolean)
			return;
		setFlags(i ^ 0x1);
	}

	public void setEditable(boolean paramBoolean)
	{
		int i = getFlags();
		if ((i >>> 1 & 0x1) == 1 == paramBoolean)
			return;
		setFlags(i ^ 0x2);
	}

	public void setChangeable(boolean paramBoolean)
	{
		int i = getFlags();
		if ((i >>> 2 & 0x1) == 1 == paramBoolean)
			return;
		setFlags(i ^ 0x4);
	}

	public void setPrintOnly(boolean paramBoolean)
	{
		// Bits 3 to 6 (print only, no print, transparent, weak copy) use the same test-then-XOR
		// pattern through their getters.
		if (isPrintOnly() == paramBoolean)
			return;
		setFlags(getFlags() ^ 0x8);
	}

	public void setNoPrint(boolean paramBoolean)
	{
		if (isNoPrint() == paramBoolean)
			return;
		setFlags(getFlags() ^ 0x10);
	}

	public void setTransparent(boolean paramBoolean)
	{
		if (isTransparent() == paramBoolean)
			return;
		setFlags(getFlags() ^ 0x20);
	}

	public void setWeakCopy(boolean paramBoolean)
	{
		if (isWeakCopy() == paramBoolean)
			return;
		setFlags(getFlags() ^ 0x40);
	}

	public boolean isMovable()
	{
		return (getFlags() >>> 0 & 0x1) == 1;
	}

	public boolean isEditable()
	{
		return (getFlags() >>> 1 & 0x1) == 1;
	}

	public boolean isChangeable()
	{
		return (getFlags() >>> 2 & 0x1) == 1;
	}

	public boolean isPrintOnly()
	{
		return (getFlags() >>> 3 & 0x1) == 1;
	}

	public boolean isPrintOnlyAlt()
	{
		// Reads the same bit 3 as isPrintOnly.
		return (getFlags() >>> 3 & 0x1) == 1;
	}

	public boolean isNoPrint()
	{
		return (getFlags() >>> 4 & 0x1) == 1;
	}

	/** Whether the component is printed; shapes with their own print flag override this. */
	public boolean isPrintable()
	{
		return !isNoPrint();
	}

	public boolean isNoPrintAlt()
	{
		return (getFlags() >>> 4 & 0x1) == 1;
	}

	public boolean isTransparent()
	{
		return (getFlags() >>> 5 & 0x1) == 1;
	}

	public boolean isWeakCopy()
	{
		return (getFlags() >>> 6 & 0x1) == 1;
	}

	public boolean isStatic()
	{
		// Static means none of bits 0 to 2 is set: the shape is not movable, not editable and not
		// changeable.
		return (isMovable() == false) && (isEditable() == false) && (isChangeable() == false);
	}

	public void paint(BaseCanvas graphics)
	{
		// Draws at the component's own left and top through the three-argument paint, which does
		// nothing at this level.
		paint(graphics, left, top);
	}

	public ShapeLayout findLayoutOwner()
	{
		// The parent check comes first, so a type 100, 300 or 42 component without a parent yields
		// null rather than itself. Otherwise the walk climbs until one of those codes is met, and
		// the cast requires such a component to be a ShapeLayout.
		if (parent == null)
			return null;
		if ((getTypeCode() == 100) || (getTypeCode() == 300) || (getTypeCode() == 42))
			return (ShapeLayout) this;
		return parent.findLayoutOwner();
	}

	public ShapeLayout findLayoutOwnerAlt()
	{
		// The same walk as findLayoutOwner, except that type 42 doesn't stop it, so only a 100 or
		// 300 owner is returned.
		if (parent == null)
			return null;
		if ((getTypeCode() == 100) || (getTypeCode() == 300))
			return (ShapeLayout) this;
		return parent.findLayoutOwnerAlt();
	}

	public ShapeContext getParent()
	{
		return parent;
	}

	public ShapeContext getContainerRef()
	{
		return containerRef;
	}

	/** Type code of the band holding this component (1 page header, 9 page footer); 0 when unplaced. */
	public int getSectionKind()
	{
		return containerRef == null ? 0 : containerRef.getTypeCode();
	}

	public void setContainerRef(ShapeContext paramContainer)
	{
		containerRef = paramContainer;
	}

	/** Rendering depth (mode) passed down from the containers; read back through depth. */
	protected int depth;

	public void applyDepth(int depth)
	{
		this.depth = depth;
	}

	public void setDepth(int depth)
	{
		applyDepth(depth);
	}

	/** Export properties text set by scripts (SetExportProperties), read by the exporters. */
	private String exportProperties = "";
	public String getExportProperties() { return exportProperties; }
	/**
	 * Null is stored as an empty string, so getExportProperties never returns null.
	 */
	public void setExportProperties(String value) { exportProperties = value == null ? "" : value; }

	/** Level kept by the undo cache: the rendering depth. */
	public int getLevel() { return depth; }

	protected boolean highlighted;
	public void setHighlighted(boolean highlighted) { this.highlighted = highlighted; }
	public boolean isHighlighted() { return highlighted; }

	/**
	 * Stored under 1179655, the ID the registry names CRLFTOLF, so setProperty and getProperty
	 * reach the same value by that name.
	 */
	public void setSelectable(boolean show) { props = props.withBoolean(1179655, show); }

	/**
	 * Stored under 2229910, the ID registered as MULTISELECTABLE with the boolean tag.
	 */
	public void setReadOnly(boolean flag) { props = props.with(2229910, flag); }

	/**
	 * Stored under 2162690, the ID registered as DATATYPE with the int tag.
	 */
	public void setMode(int val) { props = props.withInt(2162690, val); }

	/** Sets the owning band (the container reference used to find the data set). */
	public void setOwner(ShapeContext owner)
	{
		// Writes the same field as setContainerRef. findDataSet and getSectionKind read whichever
		// value was set last.
		containerRef = owner;
	}

	public void setParent(ShapeContext paramContainer)
	{
		parent = paramContainer;
	}

	public void setDocument(ShapeDocument paramShapeDocument)
	{
		document = paramShapeDocument;
	}

	public void onAfterLoad()
	{
	}

	/**
	 * Registered names are handled by their type tag first. Only names that are unregistered, or
	 * whose ID the props doesn't accept, fall through to the geometry and flag names below. The
	 * method returns false only when neither path knows the name.
	 */
	/** Applies a named option; containers with options of their own handle them first. */
	public boolean applyOption(String name, String value)
	{
		return setProperty(name, value);
	}

	public boolean setProperty(String name, String value)
	{
		// Registered names are tried first. Control reaches the fixed names below when the name is
		// unregistered, when props.accepts refuses the ID, or when the tag has no case.
		if (flagsByName.containsKey(name))
		{
			int i = (Integer) flagsByName.get(name);
			// 0xfa000000 keeps the type tag and drops the two serialization flag bits 0x1000000
			// and 0x4000000, and 0xffffff keeps the ID. HALIGN, registered as 0x10000000 |
			// 0x1000000 | 1245445, gives tag 0x10000000 and ID 1245445.
			int j = i & 0xfa000000;
			int k = i & 0xffffff;
			if (props.accepts(k))
			{
				switch (j)
				{
				case 268435456:
					// OZ.parseInt converts the text, so setting HALIGN to "2" stores the int 2.
					props = props.set(k, OZ.parseInt(value));
					return true;
				case 301989888:
					props = props.set(k, new Spacing(value));
					return true;
				case 536870912:
					// Script code goes through setScriptCode, so it is trimmed and an empty script
					// becomes "null".
					if (k == 65538)
					{
						setScriptCode(value);
						return true;
					}
					// Only DFDESCRIPTION, DFQUESTION and DFTITLE have ~OZ#CRLF and ~OZ#TAB turned
					// into a line break and a tab. Every other string is stored as given.
					if ((k != 2230070) && (k != 2230069) && (k != 2295604))
					{
						props = props.set(k, value);
						return true;
					}
					String text = OZ.replace(OZ.replace(value, "~OZ#CRLF", "\n"), "~OZ#TAB", "\t");
					props = props.set(k, text);
					return true;
				case 570425344:
					props = props.set(k, new NumberSeriesList(value));
					return true;
				case 805306368:
					props = props.set(k, OZ.parseNumber(value));
					return true;
				// An empty string is stored as NaN. getProperty turns NaN back into "", so an
				// empty value survives a round trip.
				case 838860800:
					if (value.length() == 0)
						props = props.setDouble(k, Double.NaN);
					else
						props = props.setDouble(k, OZ.parseNumber(value));
					return true;
				case 1073741824:
					// Any text other than "true" in some letter case, "1" or "yes" included,
					// stores false.
					props = props.set(k, value.toLowerCase().equals("true"));
					return true;
				case 1107296256:
					props = props.set(k, new Range(value));
					return true;
				case 1342177280:
					props = props.setDouble(k, OZ.parseNumber(value));
					return true;
				case 1375731712:
					// A blank value stores the fixed colour -268435456. Otherwise the byte-by-byte
					// reassembly yields the parsed int unchanged, so all four bytes are stored as
					// given, without decodeColor.
					if (OZ.isBlank(value))
					{
						props = props.setColor(k, -268435456);
					}
					else
					{
						int m = OZ.parseInt(value);
						props = props.setColor(k, (m >> 24 & 0xFF) << 24 | (m >> 16 & 0xFF) << 16 | (m >> 8 & 0xFF) << 8 | m & 0xFF);
					}
					return true;
				case 1610612736:
					// decodeColor converts the parsed value for storage. getProperty and
					// writeProperties pass it through encodeColor on the way out.
					props = props.setColor(k, OZ.decodeColor(OZ.parseInt(value)));
					return true;
				case 1879048192:
					if (value.length() == 0)
						props = props.set(k, Float.NaN);
					else
						props = props.set(k, OZ.parseNumber(value));
					return true;
				default:
					break;
				}
			}
		}
		// Geometry names set the fields directly, not props, so writeProperties never sees them;
		// they travel only in the writeTo streams.
		if (name.equals("LEFT"))
		{
			setLeft(OZ.parseNumber(value));
		}
		else if (name.equals("TOP"))
		{
			setTop(OZ.parseNumber(value));
		}
		else if (name.equals("WIDTH"))
		{
			setWidth(OZ.parseNumber(value));
		}
		else if (name.equals("HEIGHT"))
		{
			setHeight(OZ.parseNumber(value));
		}
		else if (name.equals("TRANSPARENT"))
		{
			// Flag names go through the bit setters, so only the matching bit of the flags word
			// changes.
			setTransparent(value.toLowerCase().equals("true"));
		}
		else if (name.equals("MOVABLE"))
		{
			setMovable(value.toLowerCase().equals("true"));
		}
		else if (name.equals("EDITABLE"))
		{
			setEditable(value.toLowerCase().equals("true"));
		}
		else if (name.equals("CHANGEABLE"))
		{
			setChangeable(value.toLowerCase().equals("true"));
		}
		else if (name.equals("PRINTONLY"))
		{
			setPrintOnly(value.toLowerCase().equals("true"));
		}
		else if (name.equals("NOPRINT"))
		{
			setNoPrint(value.toLowerCase().equals("true"));
		}
		else if (name.equals("WEAKCOPY"))
		{
			setWeakCopy(value.toLowerCase().equals("true"));
		}
		else if (name.equals("TOOLTIPTEXT"))
		{
			// Tooltip, alternative text and Braille values are unescaped in this order: ~OZ#CRLF
			// to a line break, ~OZ#TAB to a tab, then $OZ$ to a semicolon.
			value = OZ.replace(OZ.replace(OZ.replace(value, "~OZ#CRLF", "\n"), "~OZ#TAB", "\t"), "$OZ$", ";");
			setTooltip(value);
		}
		else if (name.equals("ALTERNATIVETEXT"))
		{
			value = OZ.replace(OZ.replace(OZ.replace(value, "~OZ#CRLF", "\n"), "~OZ#TAB", "\t"), "$OZ$", ";");
			setAltText(value);
		}
		else if (name.equals("BRAILLE"))
		{
			value = OZ.replace(OZ.replace(OZ.replace(value, "~OZ#CRLF", "\n"), "~OZ#TAB", "\t"), "$OZ$", ";");
			setBraille(value);
		}
		else if (name.equals("EXPORT"))
		{
			// Reached only when the registered EXPORT entry isn't accepted. setExportFlags then
			// maps 65534 to the full export mask.
			setExportFlags(OZ.parseInt(value));
		}
		else
		{
			// Unknown names report false to the caller, for example applyOption.
			return false;
		}
		return true;
	}

	/**
	 * Mirrors setProperty, type tag for type tag. Unknown names return OZ.NO_VALUE rather than
	 * null.
	 */
	public Object getProperty(String name)
	{
		if (flagsByName.containsKey(name))
		{
			// Registered names are read back with the same tag switch setProperty uses, giving
			// script values: IntValue for ints, DoubleValue for numbers, String for text and
			// Boolean for flags.
			int i = (Integer) flagsByName.get(name);
			int j = i & 0xfa000000;
			int k = i & 0xffffff;
			if (props.accepts(k))
			{
				switch (j)
				{
				case 268435456:
					return new IntValue(props.getInt(k));
				case 301989888:
					// Spacing, NumberSeriesList and Range values come back as whatever getObject
					// returns.
					return props.getObject(k);
				case 536870912:
					return props.getString(k);
				case 570425344:
					return props.getObject(k);
				case 805306368:
					// A number stored as a float comes back widened into a DoubleValue.
					return new DoubleValue(props.getFloat(k));
				case 838860800:
				{
					double n = props.getDouble(k);
					if (Double.isNaN(n))
						return "";
					return new DoubleValue(n);
				}
				case 1073741824:
					return props.getBoolean(k);
				case 1107296256:
					return props.getObject(k);
				case 1342177280:
					return new DoubleValue(props.getDouble(k));
				case 1375731712:
					// The top byte of the stored colour is kept and the low 24 bits are encoded,
					// the same form writeProperties writes for this tag.
					return new IntValue(props.getColor(k) & ~0xffffff | OZ.encodeColor(props.getColor(k)));
				case 1610612736:
					// Colours come back through OZ.encodeColor, the counterpart of the decodeColor
					// that setProperty applied.
					return new IntValue(OZ.encodeColor(props.getColor(k)));
				case 1879048192:
				{
					double n = props.getFloat(k);
					if (Double.isNaN(n))
						return "";
					return new DoubleValue(n);
				}
				default:
					break;
				}
			}
		}
		// The fixed names mirror setProperty's fallback list. TOOLTIPTEXT, ALTERNATIVETEXT and
		// BRAILLE come back without their line breaks, tabs or semicolons being escaped again.
		if (name.equals("LEFT"))
			return new DoubleValue(getLeft());
		if (name.equals("TOP"))
			return new DoubleValue(getTop());
		if (name.equals("WIDTH"))
			return new DoubleValue(getWidth());
		if (name.equals("HEIGHT"))
			return new DoubleValue(getHeight());
		if (name.equals("TRANSPARENT"))
			return isTransparent();
		if (name.equals("MOVABLE"))
			return isMovable();
		if (name.equals("EDITABLE"))
			return isEditable();
		if (name.equals("CHANGEABLE"))
			return isChangeable();
		if (name.equals("PRINTONLY"))
			return isPrintOnly();
		if (name.equals("NOPRINT"))
			return isNoPrint();
		if (name.equals("WEAKCOPY"))
			return isWeakCopy();
		if (name.equals("TOOLTIPTEXT"))
			return getTooltip();
		if (name.equals("ALTERNATIVETEXT"))
			return getAltText();
		if (name.equals("EXPORT"))
			return new IntValue(getExportFlags());
		if (name.equals("BRAILLE"))
			return getBraille();
		return OZ.NO_VALUE;
	}

	@Override
	public String toString()
	{
		return " OZCComp<" + OZ.toStringOf(Integer.valueOf(getTypeCode())) + "> ";
	}

	public String getTooltipAt(double paramDouble1, double paramDouble2)
	{
		// A plain component shows the same tooltip at every point; the coordinates matter only to
		// overrides.
		return getTooltip();
	}

	public boolean hasBorder()
	{
		if (properties != null)
			return true;
		return false;
	}

	public ShapeProperties prepareBorder(double paramDouble1, double paramDouble2)
	{
		if (properties == null)
			return null;
		// Returns the field itself after prependArgCount, so the change shows through getBorder as
		// well.
		properties.prependArgCount();
		return properties;
	}

	public ShapeProperties getBorder()
	{
		return properties;
	}

	/** The link settings of the given kind; a link of another kind is replaced by a new one. */
	public ShapeProperties getLink(int kind)
	{
		if (properties == null || properties.getKind() != kind)
			return createBorder(kind);
		return properties;
	}

	public ShapeProperties createBorder(int paramInt)
	{
		// Replaces any existing properties object, so settings of another kind are discarded.
		properties = new ShapeProperties(paramInt);
		return properties;
	}

	public void resetFlags()
	{
		// Passes all sixteen low bits to markDirty(int), which does nothing at this level.
		markDirty(65535);
	}

	/** Refreshes the component from its bound data; containers pass it on to what they hold. */
	public void update()
	{
	}

	/** Takes over the data bound by the container; containers bind and apply their parts. */
	public void apply()
	{
	}

	/** Prepares the component for display (cells preload images, start user components). */
	public boolean activate()
	{
		return true;
	}

	/** Looks up the data set the component is bound to; plain components bind nothing. */
	public void bindDataSource()
	{
	}

	/** Whether the component is left out; the flat flag lets cells hide more in flattened output. */
	/** Ids of the drawing objects (resource streams) written for this shape. */
	private app.core.IntList objectIds;

	public void addObject(int objectId)
	{
		// The list is created on first use and duplicates are ignored, so containsObject answers
		// false until something has been added.
		if (objectIds == null)
			objectIds = new app.core.IntList();
		if (!objectIds.contains(objectId))
			objectIds.add(objectId);
	}

	public boolean containsObject(int objectId)
	{
		return objectIds != null && objectIds.contains(objectId);
	}

	/** Hidden on the given page; a plain component is hidden on every page or on none. */
	public boolean isHiddenOnPage(int pageNo)
	{
		return isHidden();
	}

	public boolean isHiddenWithFlag(boolean flat)
	{
		return isHidden();
	}

	/** Adds the component's snap guides to items; plain components have none. */
	public void addGuides(BaseCanvas canvas, ObjectList items)
	{
	}

	/** Adds the links (image sources and the like) the component refers to; plain components have none. */
	public void registerLinks(java.util.Map collected)
	{
	}

	/** Re-measures a value that depends on the canvas; true when the component changed. */
	public boolean refreshValue(BaseCanvas canvas)
	{
		return false;
	}

	/** Resolves user defined display settings; plain components have none. */
	public void resolveUserDefined()
	{
	}

	public void markDirty(int changeFlags)
	{
	}

	/** comma separated names of the properties changed on a finished page (OZCHANGEDCOMP CHANGEDNAMES) */
	private String changedNames = "";

	public String getChangedNames()
	{
		return changedNames;
	}

	public void setChangedNames(String names)
	{
		// Null is stored as an empty string.
		changedNames = names == null ? "" : names;
	}

	public String getScriptCode()
	{
		// Absent script code reads as "", but code set through setScriptCode is never empty,
		// because blank code is stored as the "null" placeholder that runScript checks for.
		if (props.has(65538))
			return props.getString(65538);
		return "";
	}

	public void setScriptCode(String paramString)
	{
		// Example: an empty argument is stored as "null", so getScriptCode then returns "null"
		// rather than "".
		paramString = OZ.safeTrim(paramString);
		if (paramString.length() == 0)
			paramString = "null";
		props = props.set(65538, paramString);
	}

	public void setExportFlags(int paramInt)
	{
		// 65534 is widened to 268374014 (0xFFF0FFE), the mask that isExportAll tests and that
		// setFlagBit expands the default to.
		if (paramInt == 65534)
			paramInt = 268374014;
		props = props.set(65537, paramInt);
	}

	public int getExportFlags()
	{
		return props.getInt(65537);
	}

	public static String directionName(int paramInt)
	{
		// Codes 1 to 4 map to the names directionCode accepts back; any other code gives an empty
		// string.
		switch (paramInt)
		{
		case 1:
			return "Horizontal";
		case 2:
			return "Vertical";
		case 3:
			return "Slash";
		case 4:
			return "BackSlash";
		}
		return "";
	}

	public static int directionCode(String paramString)
	{
		// Matching ignores letter case. An unknown name gives 0, which directionName turns into an
		// empty string.
		if (OZ.compareIgnoreCase(paramString, "Horizontal") == 0)
			return 1;
		if (OZ.compareIgnoreCase(paramString, "Vertical") == 0)
			return 2;
		if (OZ.compareIgnoreCase(paramString, "Slash") == 0)
			return 3;
		if (OZ.compareIgnoreCase(paramString, "BackSlash") == 0)
			return 4;
		return 0;
	}

	public void setExportAll(boolean paramBoolean)
	{
		// The default marker 4096 is dropped first. On a default component, setExportAll(false)
		// therefore stores 0 and setExportAll(true) stores exactly 0xFFF0FFE. A non-default value
		// keeps its own bits in both cases.
		int i = getExportFlags();
		if (i == 4096)
			i = 0;
		if (paramBoolean)
			i |= 268374014;
		setExportFlags(i);
	}

	public boolean isExportAll()
	{
		// Any bit of the 0xFFF0FFE mask counts, so one enabled export bit makes this true. The
		// default marker 4096 alone doesn't, because 0x1000 is outside the mask.
		if ((getExportFlags() & 0xFFF0FFE) != 0)
			return true;
		return false;
	}

	public void clearExport(boolean paramBoolean)
	{
		getExportFlags();
		if (paramBoolean)
			setExportFlags(0);
	}

	public boolean isExportNone()
	{
		if ((getExportFlags() & 0x0) != 0)
			return true;
		return false;
	}

	public void setExportDefault(boolean paramBoolean)
	{
		// true restores the 4096 marker; false clears every bit.
		if (paramBoolean)
			setExportFlags(4096);
		else
			setExportFlags(0);
	}

	public boolean isExportDefault()
	{
		if ((getExportFlags() & 0x1000) != 0)
			return true;
		return false;
	}

	public void setFlagBit(int mask, boolean enable)
	{
		// Nothing is written when the bit already reads as wanted, so a default component asked to
		// keep a bit it already reports stays on the 4096 marker.
		if (hasFlagBit(mask) == enable)
		{
			return;
		}
		int i = getExportFlags();
		// The marker is expanded into explicit bits before editing: 0 for a NOPRINT shape,
		// otherwise the full 0xFFF0FFE. Example: a printable default shape and setFlagBit(2,
		// false) give 268374014 - 2 = 268374012, after which 0x1000 is clear and hasFlagBit reads
		// real bits.
		if (i == 4096)
		{
			if (isNoPrint())
				i = 0;
			else
				i = 268374014;
		}
		if (enable)
			i |= mask;
		else if ((i & mask) != 0)
			i -= mask;
		setExportFlags(i);
	}

	public boolean hasFlagBit(int mask)
	{
		int i = getExportFlags();
		// While the 4096 marker is set, every mask reads as on for a printable shape and off for a
		// NOPRINT one.
		if ((i & 0x1000) != 0)
		{
			return !isNoPrint();
		}
		if ((i & mask) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Each setFlagN and isFlagN below passes bit N to setFlagBit or hasFlagBit. Every such bit
	 * lies inside 0xFFF0FFE, so expanding the default turns each one on for a printable shape.
	 */
	public void setFlag2(boolean paramBoolean)
	{
		setFlagBit(2, paramBoolean);
	}

	public boolean isFlag2()
	{
		return hasFlagBit(2);
	}

	public void setFlag4(boolean paramBoolean)
	{
		setFlagBit(4, paramBoolean);
	}

	public boolean isFlag4()
	{
		return hasFlagBit(4);
	}

	public void setFlag524288(boolean paramBoolean)
	{
		setFlagBit(524288, paramBoolean);
	}

	public boolean isFlag524288()
	{
		return hasFlagBit(524288);
	}

	public void setFlag8(boolean paramBoolean)
	{
		setFlagBit(8, paramBoolean);
	}

	public boolean isFlag8()
	{
		return hasFlagBit(8);
	}

	public void setFlag8388608(boolean paramBoolean)
	{
		setFlagBit(8388608, paramBoolean);
	}

	public boolean isFlag8388608()
	{
		return hasFlagBit(8388608);
	}

	public void setFlag16(boolean paramBoolean)
	{
		setFlagBit(16, paramBoolean);
	}

	public boolean isFlag16()
	{
		return hasFlagBit(16);
	}

	public void setFlag67108864(boolean paramBoolean)
	{
		setFlagBit(67108864, paramBoolean);
	}

	public boolean isFlag67108864()
	{
		return hasFlagBit(67108864);
	}

	public void setFlag32(boolean paramBoolean)
	{
		setFlagBit(32, paramBoolean);
	}

	public boolean isFlag32()
	{
		return hasFlagBit(32);
	}

	public void setFlag64(boolean paramBoolean)
	{
		setFlagBit(64, paramBoolean);
	}

	public boolean isFlag64()
	{
		return hasFlagBit(64);
	}

	public void setFlag128(boolean paramBoolean)
	{
		setFlagBit(128, paramBoolean);
	}

	public boolean isFlag128()
	{
		return hasFlagBit(128);
	}

	public void setFlag256(boolean paramBoolean)
	{
		setFlagBit(256, paramBoolean);
	}

	public boolean isFlag256()
	{
		return hasFlagBit(256);
	}

	public void setFlag1048576(boolean paramBoolean)
	{
		setFlagBit(1048576, paramBoolean);
	}

	public boolean isFlag1048576()
	{
		return hasFlagBit(1048576);
	}

	public void setFlag2097152(boolean paramBoolean)
	{
		setFlagBit(2097152, paramBoolean);
	}

	public boolean isFlag2097152()
	{
		return hasFlagBit(2097152);
	}

	public void setFlag512(boolean paramBoolean)
	{
		setFlagBit(512, paramBoolean);
	}

	public boolean isFlag512()
	{
		return hasFlagBit(512);
	}

	public void setFlag1024(boolean paramBoolean)
	{
		setFlagBit(1024, paramBoolean);
	}

	public boolean isFlag1024()
	{
		return hasFlagBit(1024);
	}

	public void setFlag2048(boolean paramBoolean)
	{
		setFlagBit(2048, paramBoolean);
	}

	public boolean isFlag2048()
	{
		return hasFlagBit(2048);
	}

	public void setFlag16777216(boolean paramBoolean)
	{
		setFlagBit(16777216, paramBoolean);
	}

	public boolean isFlag16777216()
	{
		return hasFlagBit(16777216);
	}

	public void setFlag33554432(boolean paramBoolean)
	{
		setFlagBit(33554432, paramBoolean);
	}

	public boolean isFlag33554432()
	{
		return hasFlagBit(33554432);
	}

	public void setFlag65536(boolean paramBoolean)
	{
		setFlagBit(65536, paramBoolean);
	}

	public boolean isFlag65536()
	{
		return hasFlagBit(65536);
	}

	public void setFlag131072(boolean paramBoolean)
	{
		setFlagBit(131072, paramBoolean);
	}

	public boolean isFlag131072()
	{
		return hasFlagBit(131072);
	}

	public void setFlag262144(boolean paramBoolean)
	{
		setFlagBit(262144, paramBoolean);
	}

	public boolean isFlag262144()
	{
		return hasFlagBit(262144);
	}

	public boolean isFlag4194304()
	{
		return hasFlagBit(4194304);
	}

	public boolean runScript(String script, SortableDataSet dataSet, int paramInt)
	{
		StringBuffer errorSb = new StringBuffer();
		// The filter path runs only when a FilterState exists and useFilter is on; otherwise the
		// method goes straight to the two events and returns true.
		if ((filterState != null) && (filterState.useFilter))
		{
			// On the first call the ScriptHost is built and executed once. Later calls reuse it
			// and only run executeOn.
			if (filterState.filter == null)
			{
				// An empty script, the "null" placeholder or disabled scripts switch useFilter
				// off, so every later call skips the filter; the events still fire this time.
				if ((OZ.isNullOrEmpty(script) == true) || (OZ.compareRegion(script, "null", 4) == 0) || (document.settings.scriptDisabled == true))
				{
					filterState.useFilter = false;
				}
				else
				{
					// Compiling and the first execution happen once per FilterState. hasFilter
					// records whether they succeeded, so a script that failed is not run again and
					// later calls return false at once.
					filterState.filter = new ScriptHost(this, script, dataSet, paramInt);
					try
					{
						filterState.filter.execute();
						filterState.hasFilter = true;
					}
					catch (OzException e)
					{
						ScriptParseException.printStackTrace_Debug(e);
						errorSb.append(getScriptCompName());
						errorSb.append(e.GetErrorMessageSuper());
						OZ.SEND_ERROR(errorSb.toString());
						// The error text reaches the viewer only when its error mode is "all" or
						// an error has already been shown, so later errors keep being shown once
						// one has surfaced.
						if ((OZ.compareIgnoreCase(document.getViewer().getOptions().getViewerOptions().getErrorMessageMode(), "all") == 0) || (document.getViewer().getScriptErrorShown() == true))
						{
							document.getViewer().setScriptErrorShown(true);
							document.getViewer().setScriptErrorDetail(errorSb.toString());
						}
						filterState.hasFilter = false;
					}
					// A failed first execution returns false without firing the events.
					if (!filterState.hasFilter)
						return false;
					try
					{
						// A runtime error in executeOn returns false, and the events don't fire.
						filterState.filter.executeOn(this);
					}
					catch (OzException e)
					{
						errorSb.append(getScriptCompName());
						errorSb.append(": Script has runtime error...");
						OZ.SEND_ERROR(errorSb.toString());
						StringBuffer filterSb = new StringBuffer();
						filterSb.append(getScriptCompName());
						filterSb.append(":");
						filterSb.append(e.GetErrorMessageSuper());
						OZ.SEND_ERROR(filterSb.toString());
						if ((OZ.compareIgnoreCase(document.getViewer().getOptions().getViewerOptions().getErrorMessageMode(), "all") == 0) || (document.getViewer().getScriptErrorShown() == true))
						{
							document.getViewer().setScriptErrorShown(true);
							document.getViewer().setScriptErrorDetail(filterSb.toString());
						}
						return false;
					}
				}
			}
			else
			{
				if (!filterState.hasFilter)
					return false;
				try
				{
					filterState.filter.executeOn(this);
				}
				catch (OzException localOzException1)
				{
					errorSb.append(getScriptCompName());
					errorSb.append(":Script has runtime error...");
					OZ.SEND_ERROR(errorSb.toString());
					StringBuffer filterSb = new StringBuffer();
					filterSb.append(getScriptCompName());
					filterSb.append(":");
					filterSb.append(localOzException1.GetErrorMessageSuper());
					OZ.SEND_ERROR(filterSb.toString());
					if ((OZ.compareIgnoreCase(document.getViewer().getOptions().getViewerOptions().getErrorMessageMode(), "all") == 0) || (document.getViewer().getScriptErrorShown() == true))
					{
						document.getViewer().setScriptErrorShown(true);
						document.getViewer().setScriptErrorDetail(filterSb.toString());
					}
					return false;
				}
			}
		}
		// Events 2230066 and 2229762 fire in this order, after the filter passed or when no filter
		// applies. Both are among the IDs isEventBlocked stops when scripts are disabled, and
		// invokeFunction runs both with the cached script context.
		fireEvent(2230066);
		fireEvent(2229762);
		return true;
	}

	public void fireSecondaryEvent()
	{
		// 2229764 is also blocked when scripts are disabled. Unlike the two runScript events,
		// invokeFunction loads scripts afresh for it.
		fireEvent(2229764);
	}

	public void writeTo(CJDataOutputStream out, int format) throws IOException
	{
		// The field order must match the full-form stream constructor. The two zero floats fill
		// the slot it reads and drops, and left and top appear twice.
		OZ.writeFloatOrNan(out, (float) left);
		OZ.writeFloatOrNan(out, (float) top);
		OZ.writeFloatOrNan(out, (float) width);
		OZ.writeFloatOrNan(out, (float) height);
		OZ.writeFloatOrNan(out, 0.0F);
		OZ.writeFloatOrNan(out, 0.0F);
		OZ.writeFloatOrNan(out, (float) left);
		OZ.writeFloatOrNan(out, (float) top);
		out.writeInt(getTypeCode());
		out.writeInt(getFlags());
		// An empty name is written as a single false, which the reader turns back into "".
		if (getName().length() == 0)
		{
			out.writeBoolean(false);
		}
		else
		{
			out.writeBoolean(true);
			out.writeUTF2(getName());
		}
		out.writeBoolean(flagged);
		if (properties == null)
		{
			out.writeBoolean(false);
		}
		else
		{
			out.writeBoolean(true);
			properties.writeTo(out, format);
		}
		// The fields from the serial on are written for every format, but the reader takes each
		// one only from its own threshold. A stream written here is therefore read in full only
		// with a format of 8037 or above.
		out.writeInt(serial);
		out.writeInt(getExportFlags());
		out.writeInt(getLayoutMode());
		out.writeUTF2(getTooltip());
		out.writeUTF2(getAltText());
		out.writeUTF2(getStyleClass());
		out.writeInt(getMultiScreenInputType());
		out.writeUTF2(getFormulaText());
		out.writeUTF2(getBraille());
		out.writeInt(getVisibles());
	}

	/**
	 * Compact form. Every props in the parent chain is registered in bagMap so the bags can be
	 * written separately and looked up by ID when read. The serial, flagged and properties fields
	 * are written only for odd formats, as the reader expects.
	 */
	public void writeTo(CJDataOutputStream out, IntObjectMap bagMap, int format) throws IOException
	{
		// Walking getParent registers each ancestor bag as well, so whoever writes bagMap can emit
		// every bag this one inherits from.
		for (PropertyBag paramPropertyBag = props; paramPropertyBag != null; paramPropertyBag = paramPropertyBag.getParent())
			bagMap.put(paramPropertyBag.getId(), paramPropertyBag);
		// Only the bag's ID goes into the shape record. The reader looks it up in its bag cache,
		// so that cache must be filled before the shapes are read.
		out.writeInt(props.getId());
		OZ.writeFloatOrNan(out, (float) width);
		OZ.writeFloatOrNan(out, (float) height);
		OZ.writeFloatOrNan(out, (float) left);
		OZ.writeFloatOrNan(out, (float) top);
		// Must stay in step with the reader's format % 2 test: odd formats add serial, flagged and
		// properties.
		if (format % 2 == 1)
		{
			out.writeInt(serial);
			out.writeBoolean(flagged);
			if (properties == null)
			{
				out.writeBoolean(false);
			}
			else
			{
				out.writeBoolean(true);
				properties.writeTo(out, format);
			}
		}
	}

	public boolean intersectsRect(Rect paramRect)
	{
		return intersectsRect(paramRect, null);
	}

	public boolean intersectsRect(Rect sourceRotationCenter, Dimensions paramDimension)
	{
		// Edges that only touch don't count: a shape spanning x 10 to 30 doesn't intersect a
		// rectangle whose left is 30.
		if (paramDimension == null)
		{
			if (sourceRotationCenter.left >= left + width)
				return false;
			if (sourceRotationCenter.right <= left)
				return false;
			if (sourceRotationCenter.top >= top + height)
				return false;
			if (sourceRotationCenter.bottom <= top)
				return false;
		}
		else
		{
			// With a Dimensions, the shape's box is mirrored in both axes first. A page width of
			// 100 and a shape at left 10 that is 20 wide put the shape at x 70 to 90.
			if (sourceRotationCenter.left >= paramDimension.width - left)
				return false;
			if (sourceRotationCenter.right <= paramDimension.width - (left + width))
				return false;
			if (sourceRotationCenter.top >= paramDimension.height - top)
				return false;
			if (sourceRotationCenter.bottom <= paramDimension.height - (top + height))
				return false;
		}
		return true;
	}

	public void setName(String paramString)
	{
		props = props.set(65540, paramString);
	}

	/** name of the data source the shape is bound to; its own name unless a subclass knows better */
	public String getSubtitle() { return getName(); }
	/** puts a text into the shape: its formula text (format and flags are for subclasses that format it) */
	public void applyText(String text, Object format, int flags) { setFormulaText(text); }

	public String getName()
	{
		return props.getString(65540);
	}

	/**
	 * The field and the props entry are set together. The compact reader restores the field from the
	 * props.
	 */
	public void setTypeCode(int paramInt)
	{
		typeCode = paramInt;
		props = props.set(65541, paramInt);
	}

	public int getTypeCode()
	{
		return typeCode;
	}

	public void setLayoutMode(int layoutMode)
	{
		props = props.set(65542, layoutMode);
	}

	public int getLayoutMode()
	{
		return props.getInt(65542);
	}

	public void setFlags(int paramInt)
	{
		// Bits 0 to 6 are the movable, editable, changeable, print only, no print, transparent and
		// weak copy switches that the getters above read.
		props = props.set(65539, paramInt);
	}

	public int getFlags()
	{
		return props.getInt(65539);
	}

	/** Raises the given bits in the component flags (read straight from the bag, as subclasses reuse getFlags). */
	public void addFlags(int mask)
	{
		props = props.set(65539, props.getInt(65539) | mask);
	}

	public void removeFlags(int mask)
	{
		// Clears the mask bits. Example: flags 0b1011 and mask 0b0010 give 0b1001.
		props = props.set(65539, props.getInt(65539) & ~mask);
	}

	public static void writeProperties(PropertyBag paramPropertyBag, CJDataOutputStream cjdataoutputstream, int format)
	{
		try
		{
			// Layout: bag ID, parent ID or -1 for a root, entry count, then a key and a value for
			// each written entry. readProperties reads the same order.
			cjdataoutputstream.writeInt(paramPropertyBag.id);
			if (paramPropertyBag.getParent() == null)
				cjdataoutputstream.writeInt(-1);
			else
				cjdataoutputstream.writeInt(paramPropertyBag.getParent().id);
			int count = 0;
			int countForWrite = 0;
			// A first pass counts the entries so the count can precede them. It applies the same
			// filter as the second pass, and the two must stay identical or the reader's loop
			// count won't match the entries.
			if (paramPropertyBag.ownProps != null)
			{
				EntryIterator mapentryiterator = paramPropertyBag.ownProps.entries().iterator();
				while (mapentryiterator.hasNext())
				{
					int propertyId = mapentryiterator.next().getKey();
					int flagBits = 0;
					// Unregistered IDs get flag bits 0, so they are never written.
					if (propertyFlags.containsKey(propertyId))
						flagBits = propertyFlags.get(propertyId);
					// An entry is written when it has 0x1000000 and either lacks 0x4000000 or the
					// format is odd. NAME (both bits) is written for format 9001 but not 9000;
					// BGCOLOR (0x1000000 only) is written for both.
					if ((flagBits & 0x1000000) != 0 && ((flagBits & 0x4000000) == 0 || format % 2 != 0))
					{
						countForWrite++;
					}
				}
			}
			cjdataoutputstream.writeInt(countForWrite);
			if (paramPropertyBag.ownProps != null)
			{
				EntryIterator mapentryiterator = paramPropertyBag.ownProps.entries().iterator();
				while (mapentryiterator.hasNext())
				{
					MapEntry mapentry = mapentryiterator.next();
					int propertyId = mapentry.getKey();
					Object paramDynamic = mapentry.getValue();
					int flagBits;
					if (propertyFlags.containsKey(propertyId))
						flagBits = propertyFlags.get(propertyId);
					else
						flagBits = 0;
					if ((flagBits & 0x1000000) != 0 && ((flagBits & 0x4000000) == 0 || format % 2 != 0))
					{
						// The key carries the flag and type bits, so the reader can tell the value
						// type from the key alone.
						cjdataoutputstream.writeInt(propertyId | flagBits);
						switch (flagBits & 0xfa000000)
						{
						// Each cast requires the stored value to have the class its tag implies;
						// an Integer for the int tag, for instance.
						case 268435456:
							cjdataoutputstream.writeInt(((Integer) paramDynamic).intValue());
							break;
						case 301989888:
							((Spacing) paramDynamic).writeTo(cjdataoutputstream, format);
							break;
						case 536870912:
							cjdataoutputstream.writeUTF2(String.valueOf(paramDynamic));
							break;
						case 570425344:
							((NumberSeriesList) paramDynamic).writeTo(cjdataoutputstream, format);
							break;
						case 805306368:
						// Both float tags are written through OZ.writeFloatOrNan, and both double
						// tags below through writeDouble.
						case 1879048192:
							OZ.writeFloatOrNan(cjdataoutputstream, ((Number) paramDynamic).floatValue());
							break;
						case 838860800:
						case 1342177280:
							cjdataoutputstream.writeDouble(((Double) paramDynamic).doubleValue());
							break;
						case 1073741824:
							cjdataoutputstream.writeBoolean(((Boolean) paramDynamic).booleanValue());
							break;
						case 1107296256:
							((Range) paramDynamic).writeTo(cjdataoutputstream, format);
							break;
						case 1375731712:
							// The top byte is written as stored and the low 24 bits are encoded,
							// matching getProperty for this tag.
							cjdataoutputstream.writeInt(((Integer) paramDynamic).intValue() & ~0xffffff | OZ.encodeColor(((Integer) paramDynamic).intValue()));
							break;
						case 1610612736:
							cjdataoutputstream.writeInt(OZ.encodeColor(((Integer) paramDynamic).intValue()));
							break;
						default:
							break;
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			// The IOException is rethrown unchecked as a StreamException, so callers handle no
			// checked exception.
			throw new common.io.StreamException(e);
		}
	}

	/**
	 * Flattens the parent chain into one list. The first props in the chain to hold a key wins, so a
	 * child overrides its ancestors. Properties flagged 0x4000000 are always skipped here,
	 * whatever the format.
	 */
	public static void writeUniqueProperties(PropertyBag property, CJDataOutputStream out, int format)
	{
		IndexedStrings set = new IndexedStrings();
		for (; property != null; property = property.getParent())
		{
			if (property.ownProps != null)
			{
				EntryIterator iter = property.ownProps.entries().iterator();
				while (iter.hasNext())
				{
					MapEntry entry = iter.next();
					int key = entry.getKey();
					Object val = entry.getValue();
					int propertyId;
					if (propertyFlags.containsKey(key))
						propertyId = propertyFlags.get(key);
					else
						propertyId = 0;
					if ((propertyId & 0x1000000) != 0 && (propertyId & 0x4000000) == 0)
					{
						if (!set.containsKey(key))
							set.put(key, val);
					}
				}
			}
		}
		try
		{
			// Unlike writeProperties, no bag ID, parent ID or count is written; the output is just
			// the merged entries. NAME and the other 83886080 entries never appear in it.
			for (IndexEntry entry : (Set<IndexEntry>) set.entrySet())
			{
				int key = entry.getKey();
				Object val = entry.getValue();
				int propertyId;
				if (propertyFlags.containsKey(key))
					propertyId = propertyFlags.get(key);
				else
					propertyId = 0;
				out.writeInt(key | propertyId);
				switch (propertyId & 0xfa000000)
				{
				case 268435456:
					out.writeInt(((Integer) val).intValue());
					break;
				case 301989888:
					((Spacing) val).writeTo(out, format);
					break;
				case 536870912:
					out.writeUTF2(String.valueOf(val));
					break;
				case 570425344:
					((NumberSeriesList) val).writeTo(out, format);
					break;
				case 805306368:
				case 1879048192:
					// Float tags are cast to Float here, so the stored value must be a Float and
					// not another Number.
					OZ.writeFloatOrNan(out, ((Float) val).floatValue());
					break;
				case 838860800:
				case 1342177280:
					out.writeDouble(((Double) val).doubleValue());
					break;
				case 1073741824:
					out.writeBoolean(((Boolean) val).booleanValue());
					break;
				case 1107296256:
					((Range) val).writeTo(out, format);
					break;
				case 1375731712:
					out.writeInt(((Integer) val).intValue() & ~0xffffff | OZ.encodeColor(((Integer) val).intValue()));
					break;
				case 1610612736:
					out.writeInt(OZ.encodeColor(((Integer) val).intValue()));
					break;
				default:
					break;
				}
			}
		}
		catch (IOException ioe)
		{
			throw new common.io.StreamException(ioe);
		}
	}

	/**
	 * Reads a property props in the layout written by writeProperties.
	 */
	public static PropertyBag readProperties(CJDataInputStream in, int format, IntRef parentId, boolean forImport)
			throws IOException
	{
		MutableBoolean containedElements = new MutableBoolean(false);
		// When the props already exists, containedElements is set and every value is still read,
		// then dropped, to keep the stream aligned.
		PropertyBag own = PropertyBag.getOrCreate(in.readInt(), forImport, containedElements);
		// The parent ID is handed back through parentId rather than linked here; -1 marks a root.
		parentId.value = in.readInt();
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			int key = in.readInt();
			// The tag is the key's high bits without the flag bits, and the ID is the low 24 bits.
			switch (key & 0xfa000000)
			{
			case 268435456:
				if (containedElements.value)
				{
					in.readInt();
					break;
				}
				own.set(key & 0xffffff, in.readInt());
				break;
			case 301989888:
				if (containedElements.value)
				{
					new Spacing(in, format);
					break;
				}
				own.set(key & 0xffffff, new Spacing(in, format));
				break;
			case 536870912:
				if (containedElements.value)
				{
					in.readUTF2();
					break;
				}
				own.set(key & 0xffffff, in.readUTF2());
				break;
			case 570425344:
				if (containedElements.value)
				{
					new NumberSeriesList(in, format);
					break;
				}
				own.set(key & 0xffffff, new NumberSeriesList(in, format));
				break;
			case 805306368:
			case 1879048192:
				if (containedElements.value)
				{
					OZ.readFloatOrNan(in);
					break;
				}
				own.set(key & 0xffffff, OZ.readFloatOrNan(in));
				break;
			case 838860800:
			case 1342177280:
				if (containedElements.value)
				{
					in.readDouble();
					break;
				}
				// Double tags are stored through setDouble and float tags through set.
				own.setDouble(key & 0xffffff, in.readDouble());
				break;
			case 1073741824:
				if (containedElements.value)
				{
					in.readBoolean();
					break;
				}
				own.set(key & 0xffffff, in.readBoolean());
				break;
			case 1107296256:
				if (containedElements.value)
				{
					new Range(in, format);
					break;
				}
				own.set(key & 0xffffff, new Range(in, format));
				break;
			case 1375731712:
				if (containedElements.value)
				{
					in.readInt();
					break;
				}
				int color = in.readInt();
				// The four bytes are reassembled unchanged, so the stored colour equals the int
				// read, without decodeColor.
				own.setColor(key & 0xffffff, (color >> 24 & 0xFF) << 24 | (color >> 16 & 0xFF) << 16 | (color >> 8 & 0xFF) << 8 | color & 0xFF);
				break;
			case 1610612736:
				if (containedElements.value)
				{
					in.readInt();
					break;
				}
				// A FRAMECOLOR entry fills the four side frame colours 1179681 to 1179684 with the
				// same decoded value as well as itself.
				if ((key & 0xffffff) == 1179656)
				{
					int packedVal = OZ.decodeColor(in.readInt());
					own.setColor(1179681, packedVal);
					own.setColor(1179682, packedVal);
					own.setColor(1179683, packedVal);
					own.setColor(1179684, packedVal);
					own.setColor(1179656, packedVal);
					break;
				}
				own.setColor(key & 0xffffff, OZ.decodeColor(in.readInt()));
				break;
			// An unlisted tag reads no value bytes.
			default:
				break;
			}
		}
		// A freshly read root props in an even format gets an empty name.
		if ((containedElements.value == false) && (parentId.value == -1) && (format % 2 == 0))
		{
			own.set(65540, "");
		}
		return own;
	}

	/**
	 * Looks up the data set of the band or chunk this component is placed in,
	 * storing its record index in {@code ordinalOut}.
	 */
	public SortableDataSet findDataSet(IntRef ordinalOut)
	{
		SortableDataSet dataSet = null;
		// ordinalOut starts at 0, which is what callers see when containerRef is null or its type
		// code has no case.
		ordinalOut.value = 0;
		if (containerRef == null)
		{
			return dataSet;
		}
		switch (containerRef.getTypeCode())
		{
		// Data bands (types 4 and 75) supply their own model and record index.
		case 4:
		case 75:
			dataSet = ((DataBandShape) containerRef).getDataModel();
			ordinalOut.value = ((DataBandShape) containerRef).getIndex();
			break;
		case 5:
		case 7:
		case 76:
			// Types 5, 7 and 76 take the data set of the band that getParentName names among the
			// layout owner's shapes. A failed lookup throws, is caught and leaves the data set
			// null.
			if (containerRef.findLayoutOwner() != null)
			{
				try
				{
					dataSet = containerRef.findLayoutOwner().findInShapes(((BaseBand) containerRef).getParentName()).resolveDataSet(ordinalOut);
				}
				catch (Throwable e)
				{
					BarcodeException.printStackTrace_Debug(e);
				}
			}
			break;
		case 13:
		case 15:
			// Types 13 and 15 resolve through the section child that carries the band's parent
			// name.
			if (((BandShape) containerRef).section != null)
			{
				try
				{
					dataSet = ((BandShape) containerRef).section.findChildByName(((BandShape) containerRef).getParentName()).resolveDataSet(ordinalOut);
				}
				catch (Throwable e)
				{
					BarcodeException.printStackTrace_Debug(e);
				}
			}
			break;
		case 14:
			// A Chunk (type 14) supplies its own model and index.
			dataSet = ((Chunk) containerRef).getDataModel();
			ordinalOut.value = ((Chunk) containerRef).getIndex();
			break;
		case 19:
		case 20:
			// Types 19 and 20 resolve through any child of the layout owner, not only bands, and a
			// missing child leaves null.
			if (containerRef.findLayoutOwner() != null)
			{
				try
				{
					ShapeComponent hostComponent = containerRef.findLayoutOwner().findChild(((BaseBand) containerRef).getParentName());
					if (hostComponent != null)
					{
						dataSet = hostComponent.resolveDataSet(ordinalOut);
					}
				}
				catch (Throwable e)
				{
					BarcodeException.printStackTrace_Debug(e);
				}
			}
			break;
		case 21:
			if (containerRef.findLayoutOwner() != null)
			{
				// Type 21 tries the owner's shapes first and falls back to findBand. Errors here
				// are swallowed without a debug trace.
				String dsRef = ((BaseBand) containerRef).getParentName();
				try
				{
					BaseBand rb = containerRef.findLayoutOwner().findInShapes(dsRef);
					if (rb == null)
					{
						rb = containerRef.findLayoutOwner().findBand(dsRef);
					}
					dataSet = rb.resolveDataSet(ordinalOut);
				}
				catch (Throwable e)
				{
				}
			}
			break;
		case 72:
		case 73:
			// Types 72 and 73 look up any child of the section by the band's parent name.
			if (((BandShape) containerRef).section != null)
			{
				try
				{
					ShapeComponent hostComponent = ((BandShape) containerRef).section.findChild(((BandShape) containerRef).getParentName());
					if (hostComponent != null)
					{
						dataSet = hostComponent.resolveDataSet(ordinalOut);
					}
				}
				catch (Throwable e)
				{
					BarcodeException.printStackTrace_Debug(e);
				}
			}
			break;
		// Other container types bind no data set.
		default:
			break;
		}
		return dataSet;
	}

	/** The data item the shape is bound to now, or null. */
	public DataSourceHandle getCurrentElement() { return resolveDataSource(); }

	/**
	 * findDataSet calls this on the band it finds, so a subclass can return its own data set here
	 * instead of searching again from its container.
	 */
	public SortableDataSet resolveDataSet(IntRef ordinalOut)
	{
		return findDataSet(ordinalOut);
	}

	/**
	 * Resolves the data source by the component type's own links first,
	 * then by the parent chain.
	 */
	public DataSourceHandle resolveDataSource()
	{
		// Switches on this component's own type code, unlike findDataSet, which uses the
		// container's. Each cast requires the listed code to belong to the matching class.
		switch (getTypeCode())
		{
		case 4:
		case 14:
		case 75:
			// Types 4, 14 and 75 are data sources themselves.
			return (DataSourceHandle) this;
		case 5:
		case 7:
		case 76:
			if (findLayoutOwner() != null)
			{
				try
				{
					return findLayoutOwner().findInShapes(((BaseBand) this).getParentName()).resolveDataSource();
				}
				catch (Throwable e)
				{
					BarcodeException.printStackTrace_Debug(e);
				}
			}
			break;
		case 13:
		case 15:
			if (((BandShape) this).section != null)
			{
				try
				{
					return (Chunk) ((BandShape) this).section.findChildByName(((BandShape) this).getParentName()).resolveDataSource();
				}
				catch (Throwable e)
				{
					BarcodeException.printStackTrace_Debug(e);
				}
			}
			break;
		case 19:
		case 20:
			if (findLayoutOwner() != null)
			{
				try
				{
					ShapeComponent hostComponent = findLayoutOwner().findChild(((BaseBand) this).getParentName());
					// A missing child breaks out to the parent-chain fallback below rather than
					// returning null.
					if (hostComponent == null)
						break;
					return hostComponent.resolveDataSource();
				}
				catch (Throwable e)
				{
					BarcodeException.printStackTrace_Debug(e);
				}
			}
			break;
		case 21:
			if (findLayoutOwner() != null)
			{
				String dsRef = ((BaseBand) this).getParentName();
				try
				{
					BaseBand rb = findLayoutOwner().findInShapes(dsRef);
					if (rb == null)
					{
						rb = findLayoutOwner().findBand(dsRef);
					}
					return rb.resolveDataSource();
				}
				catch (Throwable e)
				{
				}
			}
			break;
		case 72:
		case 73:
			if (((BandShape) this).section != null)
			{
				try
				{
					ShapeComponent hostComponent = ((BandShape) this).section.findChild(((BandShape) this).getParentName());
					if (hostComponent == null)
						break;
					return hostComponent.resolveDataSource();
				}
				catch (Throwable e)
				{
					BarcodeException.printStackTrace_Debug(e);
				}
			}
			break;
		case 77:
			if (findLayoutOwner() != null)
			{
				// Type 77 resolves through the band named by its target band name.
				BaseBand rb = findLayoutOwner().findInShapes(((SubReportShape) this).getTargetBandName());
				if (rb != null)
					return rb.resolveDataSource();
			}
			break;
		default:
			break;
		}
		// Any case that didn't return, a caught exception included, falls back to the parent's
		// data source. The identity check stops a component that is its own parent from recursing.
		ShapeContext container = getParent();
		if (container != null && container != this)
			return container.resolveDataSource();
		return null;
	}

	public void drawChildren(BaseCanvas canvas, ObjectList args)
	{
	}

	protected Scriptable scriptObject = null;
	protected ScriptContext scriptContext = null;

	protected String getCommandName()
	{
		// Maps the type code to the constructor name that getScriptObject instantiates in the
		// script scope. Type 3 has none, so it gets no script object, and unlisted codes fall back
		// to OZCCompCmd.
		switch (getTypeCode())
		{
		case 1:
			return "OZCPageHeaderBandCmd";
		case 2:
		case 8:
		case 10:
		case 19:
		case 20:
		case 101:
		case 103:
			return "OZCBandCmd";
		case 3:
			return null;
		case 4:
		case 5:
		case 7:
		case 21:
		case 75:
		case 76:
			return "OZCDataBandCmd";
		case 6:
			return "OZCTailBandCmd";
		case 9:
			return "OZCPageFooterBandCmd";
		case 11:
			return "OZCSideBandCmd";
		case 12:
		case 16:
		case 17:
		case 18:
		case 71:
		case 72:
		case 73:
			return "OZCExpanderCmd";
		case 13:
		case 14:
		case 15:
			return "OZCDataExpanderBandCmd";
		case 23:
		case 83:
			return "OZCRectCmd";
		case 24:
		case 84:
			return "OZCCircleCmd";
		case 25:
		case 85:
			return "OZCLineCmd";
		case 33:
			return "OZCCrosstabCmd";
		case 34:
			return "OZChartRootUnitCmd";
		case 40:
			return "OZCCrosstabCmd";
		case 41:
			return "OZCTableCmd";
		case 42:
			return "OZCRegionCmd";
		case 44:
		case 80:
		case 91:
			return "OZCOneCmd";
		case 45:
			return "OZCNoteCmd";
		case 46:
			return "OZCGanttCmd";
		case 47:
			return "OZCGanttBarCmd";
		case 49:
		case 86:
			return "OZCArrowCmd";
		case 50:
			return "OZCOneICCmd";
		case 51:
			return "OZCButtonCmd";
		case 52:
			return "OZCRadioButtonCmd";
		case 53:
			return "OZCCheckBoxCmd";
		case 54:
			return "OZCTextBoxCmd";
		case 55:
			return "OZCListBoxCmd";
		case 57:
			return "OZCSignPadCmd";
		case 58:
			return "OZCVoiceRecorderCmd";
		case 59:
			return "OZCDateTimePickerCmd";
		case 60:
			return "OZCNumericUpDownCmd";
		case 61:
			return "OZCMShapeCmd";
		case 62:
			return "OZCChartLabelCmd";
		case 63:
			return "OZCTShapeCmd";
		case 64:
			return "OZCVShapeCmd";
		case 77:
			return "OZCSubReportBandCmd";
		case 78:
			return "OZCPDFPageCmd";
		case 81:
			return "OZCRadioButtonGroupCmd";
		case 82:
			return "OZCImagePickerCmd";
		case 87:
			return "OZCToggleButtonCmd";
		case 88:
			return "OZCVideoPlayerCmd";
		case 89:
			return "OZCAttachmentButtonCmd";
		case 92:
			return "OZCSignPadGroupCmd";
		case 100:
			return "OZCReportCmd";
		case 300:
			return "OZCPDFDocCmd";
		case 301:
			return "OZCNumberFilterCmd";
		case 302:
			return "OZCStringFilterCmd";
		case 303:
			return "OZBarcodeScanFilterCmd";
		case 304:
			return "OZImageFilterCmd";
		case 305:
			return "OZIDScanFilterCmd";
		case 306:
			return "OZSealSCanFilterCmd";
		case 307:
			return "OZCNFCScanFilterCmd";
		case 400:
			return "OZCDFStatementCmd";
		case 401:
			return "OZCDFWelcomeStatementCmd";
		case 402:
			return "OZCDFThankyouStatementCmd";
		case 403:
			return "OZCDFGroupCmd";
		default:
			return "OZCCompCmd";
		}
	}

	/**
	 * Returns the script object for this component, recreating it when the
	 * document's active script context has changed.
	 */
	public Scriptable getScriptObject(boolean forDebug)
	{
		// document must be set. The cached object is rebuilt when the document's active script
		// context is no longer the one it was made in.
		ScriptContext acts = document.getActiveScripts();
		if ((scriptObject != null) && (scriptContext != acts))
			scriptObject = null;
		if (scriptObject == null)
		{
			scriptContext = acts;
			String cmdName = getCommandName();
			// With a null command name, scriptObject stays null and null is returned, though the
			// context is still recorded.
			if (cmdName != null)
				scriptObject = acts.context.newObject(acts.scope, cmdName, new Object[]
						{ this });
		}
		return scriptObject;
	}

	/**
	 * Runs the handler script stored under the event property, if any.
	 */
	public void fireEvent(int event)
	{
		// Event IDs double as property IDs that hold the handler source. An absent or empty
		// handler does nothing.
		if (props.has(event))
		{
			String script = props.getString(event);
			if (script.length() > 0)
				invokeFunction(script, event);
		}
	}

	public void fireEventWithArg(int event, int arg)
	{
		if (props.has(event))
		{
			String script = props.getString(event);
			if (script.length() > 0)
				invokeFunctionWithArg(script, event, arg);
		}
	}

	public boolean isEventBlocked(int event)
	{
		// Blocking applies only when scripts are disabled, and then only to these ten event IDs;
		// every other event still runs.
		if (document.settings.scriptDisabled == true)
		{
			if ((event == 2229763) ||
					(event == 2229762) ||
					(event == 2229768) ||
					(event == 2229773) ||
					(event == 2229764) ||
					(event == 2230066) ||
					(event == 2229765) ||
					(event == 2229767) ||
					(event == 2229769) ||
					(event == 2229770))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
			return false;
	}

	public Object invokeFunction(String script, int event)
	{
		// A blocked event returns null, while a missing script context below returns
		// Undefined.instance.
		if (isEventBlocked(event))
		{
			return null;
		}
		ScriptContext acts;
		// Four events (2230066, 2229762, 2229768, 2229773) reuse the cached script context and
		// load one only when none is cached. Every other event loads through loadScripts each
		// time.
		if ((event != 2230066) && (event != 2229762) && (event != 2229768) && (event != 2229773))
		{
			acts = document.loadScripts();
		}
		else
		{
			acts = document.getCachedScripts();
			if (acts == null)
				acts = document.loadScripts();
		}

		if (acts == null)
			return Undefined.instance;

		final ScriptContext actsRef = acts;
		// The task gets the context; the value returned is actsRef.result as it stands once the
		// task has run.
		Runnable r = new ScriptEventTask(this, event, script, actsRef);
		// Run on the Swing event thread unless already there or on the script's own thread.
		if ((OZReportAPI.isAPI() == true) || SwingUtilities.isEventDispatchThread() || (actsRef.threadId == Thread.currentThread().getId()))
			r.run();
		else
		{
			try
			{
				// invokeAndWait blocks the calling thread until the Swing event thread has run the
				// task.
				SwingUtilities.invokeAndWait(r);
			}
			catch (InterruptedException e)
			{
				// An interruption, or an exception inside the task, is reported and logged rather
				// than rethrown, and the method still returns actsRef.result.
				OZ.SEND_ERROR(e.getMessage());
				OzException.printStackTrace_Debug(e);
			}
			catch (InvocationTargetException e)
			{
				OZ.SEND_ERROR(e.getMessage());
				OzException.printStackTrace_Debug(e);
			}
		}

		return actsRef.result;
	}

	public Object invokeFunctionWithArg(String script, int event, int argValue)
	{
		if (isEventBlocked(event))
		{
			return null;
		}
		// Unlike invokeFunction, every event here loads scripts through loadScripts; no cached
		// context is used.
		ScriptContext acts = document.loadScripts();
		if (acts == null)
			return Undefined.instance;

		final ScriptContext actsRef = acts;
		Runnable r = new ScriptValueTask(this, event, argValue, script, actsRef);
		if ((OZReportAPI.isAPI() == true) ||
				SwingUtilities.isEventDispatchThread() ||
				(actsRef.threadId == Thread.currentThread()
						.getId()))
		{
			r.run();
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(r);
			}
			catch (InterruptedException e)
			{
				OZ.SEND_ERROR(e.getMessage());
				OzException.printStackTrace_Debug(e);
			}
			catch (InvocationTargetException e)
			{
				OZ.SEND_ERROR(e.getMessage());
				OzException.printStackTrace_Debug(e);
			}
		}
		return actsRef.result;
	}

	/**
	 * Runs the draw handler script stored under the event property on the given canvas.
	 */
	public void runDrawScript(int event, BaseCanvas canvas, double dx, double dy)
	{
		// The same guards as fireEvent plus the block check. The canvas and the offsets dx and dy
		// go to the task.
		if (isEventBlocked(event))
			return;

		if (props.has(event) == false)
			return;

		String sourceCode = props.getString(event);
		if (sourceCode.length() == 0)
			return;

		ScriptContext actsRef = document.loadScripts();
		if (actsRef == null)
			return;

		Runnable r = new ScriptDrawTask(this, event, sourceCode, actsRef, canvas, dx, dy);

		if ((OZReportAPI.isAPI() == true) || SwingUtilities.isEventDispatchThread() || actsRef.threadId == Thread.currentThread().getId()) {
			r.run();
		} else {
			try
			{
				SwingUtilities.invokeAndWait(r);
			}
			catch (InterruptedException e)
			{
				OZ.SEND_ERROR(e.getMessage());
				OzException.printStackTrace_Debug(e);
			}
			catch (InvocationTargetException e)
			{
				OZ.SEND_ERROR(e.getMessage());
				OzException.printStackTrace_Debug(e);
			}
		}
	}

	/**
	 * Looks up the data set bound by ODI and data set name.
	 *
	 * @param odi the ODI name
	 * @param dsOrCol the data set name
	 * @param defDS receives the record index when the found data set is the default one, else 0
	 * @return the data set, or null
	 */
	protected SortableDataSet locateBinding(String odi, String dsOrCol, IntRef defDS)
	{
		// findParam picks the data set by ODI and name. When it is the set this component's band
		// already binds, findDataSet has left that band's record index in defDS.
		SortableDataSet ds = document.findParam(odi, dsOrCol);
		defDS.value = 0;
		if (ds != null)
		{
			if (findDataSet(defDS) != ds)
			{
				// Otherwise the index is recomputed with FieldValueUtil.locateDataSet. A negative
				// index becomes 0, and it is used only if that lookup found the same data set.
				defDS.value = 0;
				RecordSource rs = null;
				IntRef tempRef = new IntRef(0);
				rs = FieldValueUtil.locateDataSet(document, null, 0, this, odi, dsOrCol, "", tempRef);
				if (tempRef.value < 0)
					tempRef.value = 0;
				if (ds == rs)
					defDS.value = tempRef.value;
			}
		}
		return ds;
	}

	public void onBeforeRender()
	{
	}

	public void raiseEvent(int paramInt)
	{
		fireEvent(paramInt);
	}

	public void setTooltip(String tooltip)
	{
		props = props.set(65543, tooltip);
	}

	public String getTooltip()
	{
		return props.getString(65543);
	}

	public void setAltText(String altText)
	{
		props = props.set(65545, altText);
	}

	public String getAltText()
	{
		return props.getString(65545);
	}

	public void setBraille(String braille)
	{
		props = props.set(2230130, braille);
	}

	public String getBraille()
	{
		return props.getString(2230130);
	}

	public void setStyleClass(String styleClassName)
	{
		props = props.set(65546, styleClassName);
	}

	public String getStyleClass()
	{
		return props.getString(65546);
	}

	public String getStyleClassName()
	{
		return getStyleClass();
	}

	public void setScriptCompName(String scriptCompName)
	{
		props = props.set(65544, scriptCompName);
	}

	public String getScriptCompName()
	{
		return props.getString(65544);
	}

	public int getMultiScreenInputType()
	{
		return props.getInt(2229848);
	}

	public void setMultiScreenInputType(int paramInt)
	{
		props = props.set(2229848, paramInt);
	}

	public boolean applyMultiScreenMask(int p)
	{
		int i = getMultiScreenInputType();
		// Bits 8 to 12 (0x1F00) are cleared and p is ORed in; the result is true when the value
		// changed. Example: 0x1F10 with p 0x0200 becomes 0x0210. Bits of p outside 0x1F00 are ORed
		// in without being cleared first.
		int j = i & 0xFFFFE0FF | p;
		if (i != j)
		{
			setMultiScreenInputType(j);
			return true;
		}
		return false;
	}

	/** Draws the shape for the page's paint (ReportPage.paint); true when it was drawn. */
	public boolean isGrouping(BaseCanvas canvas)
	{
		paint(canvas);
		return true;
	}

	public void markDirty(boolean paramBoolean)
	{
		markDirty(paramBoolean, 16);
	}

	public void markDirty(boolean paramBoolean, int paramInt)
	{
		// Needs both a page and a document; a shape that isn't on a page does nothing.
		if ((page != null) && (document != null))
		{
			int undoType = document.getEventFlags();
			// Any event flag in 0x200001A suppresses the whole update, the on-disk mark included.
			if ((undoType != 0) && ((undoType & 0x200001A) != 0))
			{
				return;
			}
			if (page != null)
				page.setOnDisk(true);
			// The page is redrawn only when asked and when the event flags are zero or include a
			// bit of 0x1F9ECA0. Other non-zero flags leave the page marked on disk but not
			// redrawn.
			if ((paramBoolean) && ((undoType == 0) || ((undoType & 0x1F9ECA0) != 0)))
				document.getViewer().getSession().refreshPage(page, false);
		}
	}

	public String getDefaultText()
	{
		return "";
	}

	/** Text the component shows; plain components show their default text. */
	public String getDisplayText()
	{
		return getDefaultText();
	}

	/** Name of the component in messages; controls with a label use it. */
	public String getDisplayName()
	{
		return getName();
	}

	/** Selection state bits of a choice (bit 1: nothing chosen); a plain component has none. */
	public int getSelectionFlags()
	{
		return 0;
	}

	/** Name the controls use for isAllowedFor. */
	public boolean isEnabledFor(int engineSlot)
	{
		return isAllowedFor(engineSlot);
	}

	public boolean isAllowedFor(int engineSlot)
	{
		// A print-only component is never allowed, whatever the slot.
		if (isPrintOnly())
			return false;
		int visibles = getVisibles();
		// With bit 0 of visibles set, the component is limited to slots whose mapped bit is set,
		// and a slot that maps to 0 is refused. Example: visibles 0b101 allows a slot mapScreen
		// maps to 2 and refuses one mapped to 1.
		if ((visibles & 0x1) != 0)
		{
			int mask = document.mapScreen(engineSlot);
			if (mask == 0)
				return false;
			if ((visibles >>> mask & 0x1) == 0)
				return false;
		}
		boolean isPrint = document.isSet(engineSlot);
		// When document.isSet holds for getPageCountRaw() and export flags are disabled, the
		// result is just whether engineSlot itself is set.
		if (document.isSet(document.getPageCountRaw()) && !document.settings.exportFlagsEnabled)
			return isPrint;
		int inputType = getMultiScreenInputType();
		// Bits 4 to 7 of the multi-screen input type decide by slot: 0x10 allows set slots and
		// 0x20 the others, and with none of those bits the component is allowed. Example: input
		// type 0x20 refuses a set slot and allows an unset one.
		if ((inputType & 0xF0) != 0)
		{
			if (isPrint)
				return (inputType & 0x10) != 0;
			return (inputType & 0x20) != 0;
		}
		return true;
	}

	public int getDefaultFlags()
	{
		return 0;
	}

	public boolean hasDefaultFlag()
	{
		return (getDefaultFlags() & 0x1) != 0;
	}

	/**
	 * In form mode, chains the style-class and component-type style bags in
	 * front of this component's props. Returns the state needed by
	 * restoreFormBinding, or null when nothing was applied.
	 */
	public Object[] applyFormBinding(boolean isTrigger, boolean enableVisibles)
	{
		if (Environment.s_beForm)
		{
			PropertyBag prevBag = null;
			String compName = getStyleClassName();
			if (!OZ.isBlank(compName))
			{
				// The style class is looked up with a leading dot, the type style by the
				// registered type name. Both use the same selector bits: the default flags, 4 when
				// triggered, 2 when visibles are enabled.
				StyleConditions sc = document.settings.getFontEntry("." + compName);
				if (sc != null)
				{
					prevBag = sc.getNormalStyle(getDefaultFlags() | (isTrigger ? 4 : 0) | (enableVisibles ? 2 : 0));
				}
			}

			// A style bag that already equals props means the binding is in place, so nothing is
			// chained twice.
			if (prevBag == props)
			{
				return null;
			}
			PropertyBag typeBag = null;

			int tt = getTypeCode();
			if (typeNamesById.containsKey(tt))
			{
				String typeName = (String) typeNamesById.get(tt);
				StyleConditions sc = document.settings.getFontEntry(typeName);
				if (sc != null)
				{
					typeBag = sc.getNormalStyle(getDefaultFlags() | (isTrigger ? 4 : 0) | (enableVisibles ? 2 : 0));
				}
			}

			if (typeBag == props)
				return null;

			// With only a type style, it takes the place of the class style and a single bag is
			// chained.
			if (prevBag == null)
			{
				if (typeBag == null)
				{
					return null;
				}
				prevBag = typeBag;
				typeBag = null;
			}

			Object[] snapshot = new Object[2];
			if (typeBag != null)
			{
				snapshot[1] = true;
				// With both bags, props becomes the parent of the type bag, which becomes the
				// parent of the class bag, so the chain runs class bag, type bag, own props.
				// setParent changes the style bags themselves, which is why restoreFormBinding
				// must unlink them.
				typeBag.setParent(props);
				prevBag.setParent(typeBag);
			}
			else
			{
				snapshot[1] = false;
				prevBag.setParent(props);
			}
			// snapshot[0] keeps the original props and snapshot[1] records whether two bags were
			// chained; restoreFormBinding needs both.
			snapshot[0] = props;
			props = prevBag;
			return snapshot;
		}
		return null;
	}

	/**
	 * Must receive the array from applyFormBinding and run before the props is replaced again. It
	 * unlinks the inserted bags and restores the original props.
	 */
	public void restoreFormBinding(Object[] snapshot)
	{
		if ((Boolean) snapshot[1])
		{
			// The type bag is reached through props' parent before any link is cut. Cutting its
			// parent link detaches the component's own props.
			PropertyBag prev = props.getParent();
			if (prev != null)
				prev.setParent(null);
		}
		// Detaching the top bag from its parent and putting the saved props back leaves the style
		// bags unlinked for their next use.
		props.setParent(null);
		props = (PropertyBag) snapshot[0];
	}

	public AttributeMap getAttributeMap()
	{
		// A cached map is returned without reparsing; setFormulaText clears the cache.
		if (attributeCache != null)
			return attributeCache;
		String s = getFormulaText();
		if (OZ.isBlank(s))
			return null;
		FormParser parser = new FormParser(s);
		FormNode node;
		try
		{
			node = parser.parse();
		}
		catch (Throwable e)
		{
			// A parse failure returns null without caching, so every call parses again.
			return null;
		}
		// Only a node of type 1 is cast, cached and returned; other node types give null on every
		// call.
		if (node.getType() == 1)
		{
			attributeCache = (AttributeMap) node;
			return attributeCache;
		}
		return null;
	}

	public void setFormulaText(String text)
	{
		props = props.set(2162714, text);
		attributeCache = null;
	}

	public String getFormulaText()
	{
		return props.getString(2162714);
	}

	public boolean isFlag(int flag)
	{
		return isFlagOrDefault(flag, false);
	}

	public boolean isFlagOrDefault(int flag, boolean def)
	{
		return false;
	}

	public void onDestroy()
	{
	}

	public void setLastEditRevision(int paramInt)
	{
		props = props.set(2230056, paramInt);
	}

	public int getLastEditRevision()
	{
		return props.getInt(2230056);
	}

	/**
	 * Called when the shape is created or edited; the memo shapes stamp the revision they were
	 * last edited in. Other shapes keep no edit revision.
	 */
	public void updateLastEditRevision()
	{
	}

	public void setVisibles(int paramInt)
	{
		props = props.set(2230132, paramInt);
	}

	public int getVisibles()
	{
		return props.getInt(2230132);
	}

	/** Visibility of the component: the HIDDEN property negated (bit 0 of the visibles set is a participant's, setVisibleFor). */
	public boolean isVisible()
	{
		return !isHidden();
	}

	public void setVisible(boolean visible)
	{
		// Stored inverted as HIDDEN, so setVisible(false) sets HIDDEN to true.
		props = props.withBoolean(2229587, !visible);
	}

	// Bit 0 is stored inverted: a set bit 0 means "not visible".
	public void setVisibleBit(int paramInt, boolean paramBoolean)
	{
		// Slots above 30 are ignored, so bit 31 is never touched. A slot below 1, negative ones
		// included, addresses the inverted bit 0.
		if (paramInt > 30)
			return;
		int i = getVisibles();
		if (paramInt < 1)
			if ((i & 0x1) == 1 == paramBoolean)
			{
				i ^= 1;
				setVisibles(i);
			}
		// Bits 1 to 30 hold the value directly and flip only when it differs. Example: visibles 0
		// and setVisibleBit(3, true) give 0b1000.
		if (paramInt >= 1 && (i >>> paramInt & 0x1) == 1 != paramBoolean)
			setVisibles(i ^ 1 << paramInt);
	}

	public boolean isVisibleBit(int paramInt)
	{
		if (paramInt > 30)
			return false;
		int i = getVisibles();
		if (paramInt < 1)
			return (i & 0x1) == 0;
		return (i >>> paramInt & 0x1) == 1;
	}

	public void setExtraValue(int paramInt)
	{
		// 2230147 has no registry entry, so writeProperties and writeUniqueProperties leave it
		// out.
		props = props.set(2230147, paramInt);
	}

	public int getExtraValue()
	{
		return props.getInt(2230147);
	}

	public void setUserClassName(String className)
	{
		props = props.set(65547, className);
	}

	public String getUserClassName()
	{
		return props.getString(65547);
	}

	/**
	 * Adds the given names to the comma-separated user class name list,
	 * skipping names already present.
	 */
	public void appendNames(ObjectList pool)
	{
		// An empty pool returns before the page is touched.
		if (pool.size() < 1)
			return;
		// The page is marked for refresh and as changed on disk before the names are merged.
		if (page != null)
		{
			page.setRefreshNeeded(true);
			page.setOnDisk(true);
		}
		ObjectList names = new ObjectList(String.class);
		// The current list is split at commas (character 44) and written back joined with ",".
		names.addAll(StringSplitter.split(44, getUserClassName()));
		for (int i = 0; i < pool.size(); i++)
		{
			String candidate = (String) pool.get(i);
			boolean seen = false;
			for (int j = 0; j < names.size(); j++)
			{
				// Candidates are compared with the growing list, so a name repeated within pool is
				// added only once. Example: "a,b" plus ["b", "c", "c"] gives "a,b,c".
				if (candidate.equals(names.get(j)))
				{
					seen = true;
					break;
				}
			}
			if (!seen)
				names.add(candidate);
		}
		setUserClassName(StringSplitter.join(",", names));
	}
}
