/*
 * Records which properties of a shape component changed between a previous property map and the
 * component's current properties, and turns those changes into named, text-valued JSON pairs. The
 * constructor keeps only keys that hold non-null values in both maps and whose values differ.
 * fireChange and collectChanges later pass those pairs through diffProperties and diffProperty,
 * which append each changed property name to a caller's list; fireChange also sends a ChangeComp
 * command to the viewer of the stored document view. The static setProperty and getProperty
 * convert between the same external names and the integer-keyed PropertyBag. They handle packed
 * bit fields and enum-like values by name, and the remaining properties through the propertyCodes
 * table and the kind flags in ShapeComponent.propertyFlags.
 */
package oz.client.cache;

import app.core.EntryIterator;
import app.core.IntObjectMap;
import app.core.MapEntry;
import app.core.OZ;
import app.core.ObjectList;
import app.core.PropertyBag;
import app.core.StringMap;
import oz.client.NumberSeriesList;
import oz.client.Range;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ShapeBase;
import app.client.shape.ShapeComponent;
import oz.viewer.util.JsonObjectBuilder;

public class PropertyDiff extends BaseEntry {
	
	/**
	 * Previous values for each key whose current value differs. It always holds the same keys as
	 * newValues, because the constructor fills both maps in the same step.
	 */
	private IntObjectMap oldValues;
	/**
	 * Current values matching oldValues key for key; diffProperties iterates this map and looks
	 * each key up in oldValues.
	 */
	private IntObjectMap newValues;
	private String       label;
	
	/**
	 * The current properties are copied before they are compared, so later edits to the component
	 * do not change the recorded diff. The order of the component on its page and the document view
	 * are taken when the object is built.
	 */
	public PropertyDiff(final ShapeComponent shapeComp,final IntObjectMap previousProperties,final String label) { 
		super();
		this.label  = label;
		// The page index, the page and the document view go into fields inherited from BaseEntry;
		// fireChange later reaches the viewer through key.
		this.order  = shapeComp.page.indexOfItem(shapeComp);
		this.shape  = shapeComp.page;
		this.key    = shapeComp.document.getDocumentView();
		final IntObjectMap properties=new IntObjectMap();
		shapeComp.props.copyPropertiesTo(properties);
		oldValues = new IntObjectMap();
		newValues = new IntObjectMap();
		// Only keys present in the current properties are visited, so a key that exists only in
		// previousProperties is never recorded.
		final EntryIterator it=properties.values().iterator();
		while(it.hasNext()) {
			final MapEntry node=it.next();
			final int theKey=node.getKey();
			final Object newValue=node.getValue();
			final Object oldValue=previousProperties.get(theKey);
			// A key that is missing or null on either side is skipped rather than treated as a
			// change. For example, old 12 and new 14 for one key is kept, while old 12 and new 12
			// is dropped by the equals test.
			if((oldValue!=null) && (newValue!=null)) {
				if(!(oldValue.equals(newValue))) {
					oldValues.put(theKey,oldValue);
					newValues.put(theKey,newValue);
					}
				}
			}
		}
	
	/**
	 * Builds old and new JSON objects from the recorded pairs. Only when diffProperty reports at
	 * least one named change does it wrap them with component info and send ChangeComp. Each
	 * reported name is appended to list as a side effect, so a list reused across entries gathers
	 * names from all of them. If every recorded key lacks a case, or only non-transparency bits of
	 * the transparency integer changed, no command is sent.
	 */
	public void fireChange(final ShapeComponent shapeComp,final ObjectList list,final int compId,final int shapeId) {
		JsonObjectBuilder newJSONObj=new JsonObjectBuilder();
		JsonObjectBuilder oldJSONObj=new JsonObjectBuilder();
		if(diffProperties(list,newValues,oldValues,newJSONObj,oldJSONObj)) {
			final JsonObjectBuilder json=new JsonObjectBuilder();
			json.addComponentInfo(shapeComp,compId,shapeId);
			json.put("newvalue",newJSONObj);
			json.put("oldvalue",oldJSONObj);
			// key is the document view captured in the constructor, so the command goes through
			// whatever viewer that view holds at call time.
			key.viewer.sendCommand("ChangeComp",json.toJson());
			}
		}
	
	/**
	 * Runs the same comparison as fireChange but only for its effect on changeList; the JSON built
	 * along the way is discarded and nothing is sent.
	 */
	public void collectChanges(final ShapeComponent shapeComp,final ObjectList changeList) {
		JsonObjectBuilder newJSONObj=new JsonObjectBuilder();
		JsonObjectBuilder oldJSONObj=new JsonObjectBuilder();
		diffProperties(changeList,newValues,oldValues,newJSONObj,oldJSONObj);
		}
	
	/**
	 * Visits every key of newProperties and passes the matching old value to diffProperty. The
	 * result is true if any single call reported a change. The loop does not stop at the first
	 * change, so every changed name is appended to list and every pair is written to the JSON
	 * objects.
	 */
	private static boolean diffProperties(final ObjectList list,final IntObjectMap newProperties,final IntObjectMap oldProperties,final JsonObjectBuilder newJSONObj,final JsonObjectBuilder oldJSONObj) {
		boolean changed=false;
		final EntryIterator it=newProperties.values().iterator();
		while(it.hasNext()) {
			final MapEntry node=it.next();
			final int theKey=node.getKey();
			if(diffProperty(list,theKey,node.getValue(),oldProperties.get(theKey),newJSONObj,oldJSONObj)) {
				changed=true;
				}
			}
		return changed;
		}
	
	/**
	 * Maps external names to PropertyBag keys for properties handled generically by setProperty
	 * and getProperty. Names with special encodings, such as linetype, transparent or the
	 * font-style flags, are absent here and are caught by their own branches first. A name added
	 * here works only if its key also has an entry in ShapeComponent.propertyFlags. diffProperty
	 * reports it only if that key has its own case there.
	 */
	private static final StringMap propertyCodes;

	static {
		propertyCodes=new StringMap();
		propertyCodes.put("linecolor", 1179656);
		propertyCodes.put("penthickness", 2229249);
		propertyCodes.put("backcolor", 1179657);
		propertyCodes.put("tooltiptext", 65543);
		propertyCodes.put("linealpha", 2229251);
		propertyCodes.put("backalpha", 2229250);
		propertyCodes.put("leftframecolor", 1179681);
		propertyCodes.put("rightframecolor", 1179682);
		propertyCodes.put("topframecolor", 1179683);
		propertyCodes.put("bottomframecolor", 1179684);
		propertyCodes.put("leftframethickness", 1179649);
		propertyCodes.put("rightframethickness", 1179651);
		propertyCodes.put("topframethickness", 1179650);
		propertyCodes.put("bottomframethickness", 1179652);
		propertyCodes.put("leftframedash", 1179665);
		propertyCodes.put("rightframedash", 1179667);
		propertyCodes.put("topframedash", 1179666);
		propertyCodes.put("bottomframedash", 1179668);
		propertyCodes.put("backgroundalpha", 2162692);
		propertyCodes.put("usegradient", 1179673);
		propertyCodes.put("gradientcolor", 1179674);
		propertyCodes.put("fontsize", 1179662);
		propertyCodes.put("fontname", 1179661);
		propertyCodes.put("charspace", 1245451);
		propertyCodes.put("fontstretch", 1179685);
		propertyCodes.put("textcolor", 1179658);
		propertyCodes.put("textalpha", 1179687);

		propertyCodes.put("horzstretch", 1245444);
		propertyCodes.put("vertstretch", 1245443);
		propertyCodes.put("leftmargin", 1245453);
		propertyCodes.put("rightmargin", 1245455);
		propertyCodes.put("topmargin", 1245454);
		propertyCodes.put("bottommargin", 1245456);
		propertyCodes.put("linespace", 1245452);
		propertyCodes.put("textindent", 1245457);

		propertyCodes.put("qrmargin", 2163217);
		propertyCodes.put("textgap", 2162951);
		propertyCodes.put("datagap", 2162953);
		propertyCodes.put("scale", 2162958);
		propertyCodes.put("printscale", 2162949);
		propertyCodes.put("ratio",	   2162946);
		propertyCodes.put("margin", 2162947);
		propertyCodes.put("title", 2162945);

		propertyCodes.put("pdf417rownum", 2163201);
		propertyCodes.put("pdf417colnum", 2163202);
		propertyCodes.put("pdf417ecc", 2163203);
		propertyCodes.put("pdf417xscale", 2163204);
		propertyCodes.put("pdf417yscale", 2163205);

		propertyCodes.put("datamatrixmargin", 2163218);
		propertyCodes.put("clip", 1179653);
		propertyCodes.put("wordwrap", 1245441);

		propertyCodes.put("textedited",	   2162713);
		propertyCodes.put("leftframedashoffset", 1179669);
		propertyCodes.put("rightframedashoffset", 1179671);
		propertyCodes.put("topframedashoffset", 1179670);
		propertyCodes.put("bottomframedashoffset",1179672);
		propertyCodes.put("noframe", 1179654);
		}
	
	/**
	 * Replaces comp.props with the bag returned by setProperty and returns true. When setProperty
	 * returns null, the component is left untouched and false is returned. That happens for an
	 * unknown name, a rejected value, or a transparency flag already in the requested state.
	 */
	public static boolean applyProperty(final ShapeComponent comp,final String propName,final String str) {
		final PropertyBag newProperties=setProperty(propName,str,comp.props);
		if(newProperties!=null) {
			comp.props=newProperties;
			return true;
			}
		return false;
		}
	
	/**
	 * Parses str according to propName and returns the PropertyBag produced by the matching
	 * setter, or null when the name is unknown or the value is rejected. The named branches are
	 * tested before the propertyCodes lookup, so a name handled here never reaches the generic
	 * table. Names are compared with equals and are case-sensitive, while some values, such as
	 * "true" or the encodings, are matched ignoring case.
	 */
	public static PropertyBag setProperty(final String propName,final String str,final PropertyBag properties) {
		if(propName.equals("linetype")) {
			final int lineType=ShapeBase.parseLineStyle(str);
			// Only a positive parsed style is stored; zero or a negative result falls through to
			// return null.
			if(lineType>0) return properties.setInt(2228737,lineType);
			}
		else
		if(propName.equals("transparent")) {
			// Transparency is bit 5 of the integer under 65539. The bit is flipped with XOR 32
			// only when it differs from the requested state, so all other bits are preserved. For
			// example, stored 37 with "false" has bit 5 set and becomes 5, while stored 5 with
			// "false" returns null because nothing needs to change.
			final int transp=properties.getInt(65539);
			final boolean isTransparent=((transp>>>5 & 1)==1);
			// Any text other than "true", in any letter case, means false.
			final boolean wantTransparent=(str.toLowerCase().equals("true"));
			if(isTransparent!=wantTransparent) {
				return properties.setInt(65539,transp^32);
				}
			}
		else
		if(propName.equals("gradienttype")) {
			final int gradType=ShapeBase.parseGradientName(str);
			// parseGradientName signals an unknown name with -1; every other result, including 0,
			// is stored.
			if(gradType!=-1) return properties.setInt(1179675,gradType);
			}
		else
		if(propName.equals("effect")) {
			final int effect=ShapeBase.parseShadowStyle(str);
			// Here the rejection value is 0, unlike the -1 used for gradients and alignments;
			// textstretch and barcode type below also reject 0.
			if(effect!=0) return properties.setInt(1245448,effect);
			}
		else
		if(propName.equals("halign")) {
			// The alignment and position parsers, like qrecc and imagestyle below, signal an
			// unrecognised name with -1.
			final int align=ShapeBase.parseHorizontalAlign(str);
			if(align!=-1) return properties.setInt(1245445,align);
			}
		else
		if(propName.equals("valign")) {
			final int align=ShapeBase.parseVerticalPos(str);
			if(align!=-1) return properties.setInt(1245446,align);
			}
		else
		if(propName.equals("textstretch")) {
			final int align=ShapeBase.parseOrientation(str);
			if(align!=0) return properties.setInt(1245447,align);
			}
		else
		if(propName.equals("qrencoding")) {
			// The encoding is matched ignoring case: UTF-8 is stored as 0 and ANSI as 1, and any
			// other text yields null.
			if(OZ.compareIgnoreCase(str,"UTF-8")==0) return properties.setInt(2163208,0);
			if(OZ.compareIgnoreCase(str,"ANSI")==0) return properties.setInt(2163208,1);
			}
		else
		if(propName.equals("qrecc")) {
			final int align=ShapeBase.parseErrorLevel(str);
			if(align!=-1) return properties.setInt(2163209,align);
			}
		else
		if(propName.equals("type")) {
			final int type=ShapeBase.parseBarcodeType(str);
			if(type!=0) return properties.setInt(2162954,type);
			}
		else
		if(propName.equals("horizontalalignment")) {
			final int align=ShapeBase.parseTextAlign(str);
			if(align!=-1) return properties.setInt(2162955,align);
			}
		else
		if(propName.equals("textposition")) {
			final int position=ShapeBase.parseVerticalAlign(str);
			if(position!=-1) return properties.setInt(2162950,position);
			}
		else
		if(propName.equals("dataposition")) {
			final int position=ShapeBase.parseVerticalAlignAlt(str);
			if(position!=-1) return properties.setInt(2162952,position);
			}
		else
		if(propName.equals("rotation")) {
			// Only 0, 90 and 270 degrees are accepted, stored as 0, 1 and 2. For example, "180"
			// matches none of them and the method returns null.
			final int rotation=OZ.parseIntLenient(str);
			if(rotation==90) return properties.setInt(2162956,1);
			if(rotation==270) return properties.setInt(2162956,2);
			if(rotation==0) return properties.setInt(2162956,0);
			}
		else
		if(propName.equals("barcodeerroroption")) {
			// No rejection value is checked, so whatever parseErrorFlags returns is stored.
			final int option=ShapeBase.parseErrorFlags(str);
			return properties.setInt(2162957,option);
			}
		else
		if(propName.equals("imagestyle")) {
			final int style=ShapeBase.parseFitMode(str);
			if(style!=-1) return properties.setInt(2163713,style);
			}
		else
		if(propName.equals("datamatrixencoding")) {
			// Uses the same 0/1 mapping as qrencoding, under its own key.
			if(OZ.compareIgnoreCase(str,"UTF-8")==0) return properties.setInt(2163216,0);
			if(OZ.compareIgnoreCase(str,"ANSI")==0) return properties.setInt(2163216,1);
			}
		else
		if(propName.equals("wordwraptype")) {
			// As with barcodeerroroption, every parse result is stored without a check.
			final int type=ShapeBase.parseFontOptions(str);
			return properties.setInt(1245449,type);
			}
		else
		if(propName.equals("fontstyle")) {
			// The font-style integer packs a style in the low nibble and the line flags in bits 4
			// to 7. This keeps bits 4 to 7 from the current value, replaces the low nibble and
			// clears any bits above 7. For example, current 0x23 with a parsed style of 1 gives
			// 0x21.
			int value=((properties.getInt(1179663) >>> 4 & 0xf) & 0xf) << 4;
			value|=(ShapeBase.parseFontStyle(str) & 0xf) << 0;
			return properties.setInt(1179663,value);
			}
		else
		if(propName.equals("underline")) {
			// Turning underline on combines it with any single strike: 2 becomes 4, 3 becomes 5,
			// and everything else becomes 1. Turning it off reverses that: 4 becomes 2, 5 becomes
			// 3, a plain 2 or 3 is kept, and anything else is cleared to 0. Only the low nibble
			// and the new high nibble are written back.
			final int style=properties.getInt(1179663);
			int underline=style >>> 4 & 0xf;
			boolean isUnderlineBold=(str.toLowerCase().equals("true"));
			if(isUnderlineBold) {
				if(underline==2) underline=4;
				else
				if(underline==3) underline=5;
				else underline=1;
				}
			else {
				if(underline==4) underline=2;
				else
				if(underline==5) underline=3;
				else
				if((underline!=2) && (underline!=3)) underline=0;
				}
			return properties.setInt(1179663,(style & 0xf) << 0 | (underline & 0xf) << 4);
			}
		else
		if(propName.equals("strikeout")) {
			final int style=properties.getInt(1179663);
			int strike=style >>> 4 & 0xf;
			boolean isStrikeout=(str.toLowerCase().equals("true"));
			// Setting strikeout turns 1 into 4; every other value, including 3 and 5, becomes 2.
			// Clearing it turns 4 back into 1, keeps 1, 3 and 5, and sets the rest, such as 2, to
			// 0.
			if(isStrikeout) {
				if(strike==1) strike=4;
				else strike=2;
				}
			else {
				if(strike==4) strike=1;
				else
				if((strike!=1) && (strike!=5) && (strike!=3)) strike=0;
				}
			return properties.setInt(1179663,(style & 0xf) << 0 | (strike & 0xf) << 4);
			}
		else
		if(propName.equals("doublestrikeout")) {
			final int style=properties.getInt(1179663);
			int strike=style >>> 4 & 0xf;
			boolean isStrikeout=(str.toLowerCase().equals("true"));
			// Setting double strikeout turns 1 into 5 and every other value into 3. Clearing it
			// turns 5 into 1, keeps 1, 4 and 2, and sets the rest, such as 3, to 0.
			if(isStrikeout) {
				if(strike==1) strike=5;
				else strike=3;
				}
			else {
				if(strike==5) strike=1;
				else
				if((strike!=1) && (strike!=4) && (strike!=2)) strike=0;
				}
			return properties.setInt(1179663,(style & 0xf) << 0 | (strike & 0xf) << 4);
			}
		else
		if(propertyCodes.containsKey(propName)) {
			// The kind of each generic property is read from ShapeComponent.propertyFlags, and
			// only the bits selected by 0xFA000000 choose the typed setter. A key with no flags
			// entry, or a masked kind matching no case, ends in return null.
			final int key=(Integer)propertyCodes.get(propName);
			if(ShapeComponent.propertyFlags.containsKey(key)) {
				final int propKind=ShapeComponent.propertyFlags.get(key);
				switch(propKind & 0xFA000000) {
					case 805306368:	 return properties.setFloat(	key,OZ.parseDoubleLenient(str));
					case 1342177280:  return properties.setDouble(	key,OZ.parseDoubleLenient(str));
					case 268435456:	 return properties.setInt(	key,OZ.parseIntLenient(str));
					case 1073741824:	 return properties.setBool(	key,str.toLowerCase().equals("true"));
					case 1375731712:	 return properties.setIntValue(			key,BaseCanvas.parseHexColor(str));
					case 1610612736:  return properties.setIntValue(			key,BaseCanvas.parseRgbOrThrow(str));
					// String kinds are stored exactly as given, without parsing.
					case 536870912:  return properties.setString(	key,str);
					// Object kinds are built by passing the whole text to the Spacing, Range or
					// NumberSeriesList constructor.
					case 301989888: return properties.setObject(key,new Spacing( str));
					case 570425344:	 return properties.setObject( key,new Range(str));
					case 1107296256:
						return properties.setObject(key, new NumberSeriesList(str));
					case 838860800:
						{
							// For these two kinds an empty string stores NaN instead of being
							// parsed, and getProperty turns NaN back into an empty string, so an
							// empty value round-trips.
							if(str.length()==0) return properties.setDouble(	key,Double.NaN);
							return properties.setDouble(	key,OZ.parseDoubleLenient(str));
							}
					case 1879048192:
						{
							if(str.length()==0) return properties.setFloat(key,Float.NaN);
							return properties.setFloat(	key,OZ.parseDoubleLenient(str));
							}
					}
				}
			}
		return null;
		}
	
	/**
	 * Returns the external text for propName, the reverse of setProperty. It returns null when the
	 * name is unknown or the bag has no defined value for its key, so callers can tell an absent
	 * property from an empty string. Names are tested in the same order as in setProperty.
	 */
	public static String getProperty(final String propName,final PropertyBag properties) {
		if(propName.equals("linetype")) {
			if(!properties.isDefined(2228737)) return null;
			return ShapeBase.toLineStyleName(properties.getInt(2228737));
			}
		else
		if(propName.equals("transparent")) {
			if(!properties.isDefined(65539)) return null;
			final int transp=properties.getInt(65539);
			final boolean isTransparent=((transp>>>5 & 1)==1);
			return(OZ.booleanToString(isTransparent));
			}
		else
		if(propName.equals("gradienttype")) {
			if(!properties.isDefined(1179675)) return null;
			return ShapeBase.toGradientName(properties.getInt(1179675));
			}
		else
		if(propName.equals("effect")) {
			if(!properties.isDefined(1245448)) return null;
			return ShapeBase.toShadowStyleName(properties.getInt(1245448));
			}
		else
		if(propName.equals("halign")) {
			if(!properties.isDefined(1245445)) return null;
			return ShapeBase.toHorizontalAlignName(properties.getInt(1245445));
			}
		else
		if(propName.equals("valign")) {
			if(!properties.isDefined(1245446)) return null;
			return ShapeBase.toVerticalPosName(properties.getInt(1245446));
			}
		else
		if(propName.equals("textstretch")) {
			if(!properties.isDefined(1245447)) return null;
			return ShapeBase.toOrientationName(properties.getInt(1245447));
			}
		else
		if(propName.equals("qrencoding")) {
			if(!properties.isDefined(2163208)) return null;
			// Any stored value other than 0 reads as ANSI.
			return(properties.getInt(2163208)==0) ? "UTF-8" : "ANSI";
			}
		else
		if(propName.equals("qrecc")) {
			if(!properties.isDefined(2163209)) return null;
			return ShapeBase.toErrorLevelName(properties.getInt(2163209));
			}
		else
		if(propName.equals("type")) {
			if(!properties.isDefined(2162954)) return null;
			return ShapeBase.toBarcodeTypeName(properties.getInt(2162954));
			}
		else
		if(propName.equals("horizontalalignment")) {
			if(!properties.isDefined(2162955)) return null;
			return ShapeBase.toTextAlignName(properties.getInt(2162955));
			}
		else
		if(propName.equals("textposition")) {
			if(!properties.isDefined(2162950)) return null;
			return ShapeBase.toVerticalAlignName(properties.getInt(2162950));
			}
		else
		if(propName.equals("dataposition")) {
			if(!properties.isDefined(2162952)) return null;
			return ShapeBase.toVerticalAlignNameAlt(properties.getInt(2162952));
			}
		else
		if(propName.equals("rotation")) {
			if(!properties.isDefined(2162956)) return null;
			final int rotation=properties.getInt(2162956);
			// Stored 1 and 2 read as 90 and 270; every other stored value, not only 0, reads as 0.
			return OZ.toStringOf(Integer.valueOf((rotation==1) ? 90 : (rotation==2) ? 270 : 0));
			}
		else
		if(propName.equals("barcodeerroroption")) {
			if(!properties.isDefined(2162957)) return null;
			return ShapeBase.toErrorFlagsText(properties.getInt(2162957));
			}
		else
		if(propName.equals("imagestyle")) {
			if(!properties.isDefined(2163713)) return null;
			return ShapeBase.toFitModeName(properties.getInt(2163713));
			}
		else
		if(propName.equals("datamatrixencoding")) {
			if(!properties.isDefined(2163216)) return null;
			return(properties.getInt(2163216)==0) ? "UTF-8" : "ANSI";
			}
		else
		if(propName.equals("wordwraptype")) {
			if(!properties.isDefined(1245449)) return null;
			return ShapeBase.toFontOptionsName(properties.getInt(1245449));
			}
		else
		if(propName.equals("fontstyle")) {
			if(!properties.isDefined(1179663)) return null;
			// Only the low nibble is the style; the line flags above it are reported by the next
			// three branches.
			final int value=(properties.getInt(1179663) >> 0 & 0xf);
			return ShapeBase.toFontStyleName(value);
			}
		else
		if(propName.equals("underline")) {
			if(!properties.isDefined(1179663)) return null;
			final int underline=(properties.getInt(1179663) >> 4 & 0xf);
			// Underline is on for codes 1, 4 and 5, strikeout for 2 and 4, and double strikeout
			// for 3 and 5, matching what setProperty writes.
			return OZ.booleanToString((underline==1) || (underline==4) || (underline==5));
			}
		else
		if(propName.equals("strikeout")) {
			if(!properties.isDefined(1179663)) return null;
			final int underline=(properties.getInt(1179663) >> 4 & 0xf);
			return OZ.booleanToString((underline==2) || (underline==4));
			}
		else
		if(propName.equals("doublestrikeout")) {
			if(!properties.isDefined(1179663)) return null;
			final int underline=(properties.getInt(1179663) >> 4 & 0xf);
			return OZ.booleanToString((underline==3) || (underline==5));
			}
		else
		if(propertyCodes.containsKey(propName)) {
			final int propertyCode=(Integer)propertyCodes.get(propName);
			if(ShapeComponent.propertyFlags.containsKey(propertyCode)) {
				// The key is checked for a kind before the bag is asked whether it is defined, so
				// a name without flags returns null even if the bag holds a value for it.
				if(!properties.isDefined(propertyCode)) return null;
				final int defKind=ShapeComponent.propertyFlags.get(propertyCode);
				switch(defKind & 0xFA000000) {
					case 805306368:	 return OZ.toStringOf(Double.valueOf(properties.getFloat(	propertyCode)));
					case 1342177280:  return OZ.toStringOf(Double.valueOf(properties.getDouble(	propertyCode)));
					case 268435456:	 return OZ.toStringOf(Integer.valueOf(properties.getInt(	propertyCode)));
					case 1073741824:	 return OZ.booleanToString(properties.getBool(propertyCode));
					// For this colour kind the top byte of the stored integer is kept and ORed
					// with what OZ.toOpaqueRgb returns for the same value.
					case 1375731712:	 return OZ.toStringOf(Integer.valueOf(properties.readInt(propertyCode) & 0xFF000000 | OZ.toOpaqueRgb(properties.readInt(propertyCode))));
					case 1610612736:  return OZ.toStringOf((Object)BaseCanvas.formatRgb(properties.readInt(propertyCode)));
					case 536870912:  return properties.getString(	propertyCode);
					case 301989888:
					// Both object kinds, like NumberSeriesList below, are read back through
					// toString.
					case 570425344:	 return properties.getObject(		propertyCode).toString();
					case 1107296256:
						return properties.getObject(	propertyCode).toString();
					case 838860800:
						{
							final double val=properties.getDouble(	propertyCode);
							if(Double.isNaN(val)) return "";
							return OZ.toStringOf(Double.valueOf(val));
							}
					case 1879048192:
						{
							final double val=properties.getFloat(propertyCode);
							if(Double.isNaN(val)) return "";
							return OZ.toStringOf(Double.valueOf(val));
							}
					}
				}
			}
		return null;
		}
	
	/**
	 * Writes the old and new value of one changed key as text under its external name, appends
	 * that name to list, and returns true when at least one name was written. It relies on the
	 * caller passing only keys whose values differ, so most cases report without comparing. Keys
	 * with no case fall to default and return false. Each casting case expects a specific value
	 * type, and any other type throws ClassCastException.
	 */
	private static boolean diffProperty(final ObjectList list,final int propKey,final Object newValue,final Object oldValue,final JsonObjectBuilder newJSONObj,final JsonObjectBuilder oldJSONObj) {
		int changeCount=0;
		switch(propKey) {
			// Only bit 5 of this integer is compared, so a change limited to other bits produces
			// no entry. For example, old 37 and new 5 differ in bit 5 and report transparent going
			// from true to false.
			case  65539:
				if((((Integer)oldValue).intValue() >> 5 & 1)!=(((Integer)newValue).intValue() >> 5 & 1)) {
					oldJSONObj.put("transparent",OZ.booleanToString((((Integer)oldValue).intValue() >> 5 & 1)==1));
					newJSONObj.put("transparent",OZ.booleanToString((((Integer)newValue).intValue() >> 5 & 1)==1));
					changeCount++;
					list.add("transparent");
					}
				break;
			case  1179656:
				{
				// Colour keys are written through BaseCanvas.formatRgb; the frame, gradient and
				// text colour cases below do the same.
				newJSONObj.put("linecolor",BaseCanvas.formatRgb(((Integer)newValue).intValue()));
				oldJSONObj.put("linecolor",BaseCanvas.formatRgb(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("linecolor");
				break;
				}
			case  2229249:
				{
				newJSONObj.put("penthickness",OZ.toStringOf((Float)newValue));
				oldJSONObj.put("penthickness",OZ.toStringOf((Float)oldValue));
				changeCount++;
				list.add("penthickness");
				break;
				}
			case  2228737:
				{
				newJSONObj.put("linetype",ShapeBase.toLineStyleName(((Integer)newValue).intValue()));
				oldJSONObj.put("linetype",ShapeBase.toLineStyleName(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("linetype");
				break;
				}
			case 1179657:
				{
				newJSONObj.put("backcolor",BaseCanvas.formatRgb(((Integer)newValue).intValue()));
				oldJSONObj.put("backcolor",BaseCanvas.formatRgb(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("backcolor");
				break;
				}
			case 65543:
				{
				// Cases written with toString accept any value type, unlike the cases that cast to
				// Integer, Float or Boolean.
				newJSONObj.put("tooltiptext",newValue.toString());
				oldJSONObj.put("tooltiptext",oldValue.toString());
				changeCount++;
				list.add("tooltiptext");
				break;
				}
			case  2229251:
				{
				newJSONObj.put("linealpha",newValue.toString());
				oldJSONObj.put("linealpha",oldValue.toString());
				changeCount++;
				list.add("linealpha");
				break;
				}
			case  2229250:
				{
				newJSONObj.put("backalpha",newValue.toString());
				oldJSONObj.put("backalpha",oldValue.toString());
				changeCount++;
				list.add("backalpha");
				break;
				}
			case  1179681:
				{
				newJSONObj.put("leftframecolor",BaseCanvas.formatRgb(((Integer)newValue).intValue()));
				oldJSONObj.put("leftframecolor",BaseCanvas.formatRgb(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("leftframecolor");
				break;
				}
			case  1179682:
				{
				newJSONObj.put("rightframecolor",BaseCanvas.formatRgb(((Integer)newValue).intValue()));
				oldJSONObj.put("rightframecolor",BaseCanvas.formatRgb(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("rightframecolor");
				break;
				}
			case  1179683:
				{
				newJSONObj.put("topframecolor",BaseCanvas.formatRgb(((Integer)newValue).intValue()));
				oldJSONObj.put("topframecolor",BaseCanvas.formatRgb(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("topframecolor");
				break;
				}
			case  1179684:
				{
				newJSONObj.put("bottomframecolor",BaseCanvas.formatRgb(((Integer)newValue).intValue()));
				oldJSONObj.put("bottomframecolor",BaseCanvas.formatRgb(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("bottomframecolor");
				break;
				}
			case  1179649:
				{
				newJSONObj.put("leftframethickness",newValue.toString());
				oldJSONObj.put("leftframethickness",oldValue.toString());
				changeCount++;
				list.add("leftframethickness");
				break;
				}
			case  1179651:
				{
				newJSONObj.put("rightframethickness",newValue.toString());
				oldJSONObj.put("rightframethickness",oldValue.toString());
				changeCount++;
				list.add("rightframethickness");
				break;
				}
			case  1179650:
				{
				newJSONObj.put("topframethickness",newValue.toString());
				oldJSONObj.put("topframethickness",oldValue.toString());
				changeCount++;
				list.add("topframethickness");
				break;
				}
			case  1179652:
				{
				newJSONObj.put("bottomframethickness",newValue.toString());
				oldJSONObj.put("bottomframethickness",oldValue.toString());
				changeCount++;
				list.add("bottomframethickness");
				break;
				}
			case  1179665:
				{
				newJSONObj.put("leftframedash",newValue.toString());
				oldJSONObj.put("leftframedash",oldValue.toString());
				changeCount++;
				list.add("leftframedash");
				break;
				}
			case  1179667:
				{
				newJSONObj.put("rightframedash",newValue.toString());
				oldJSONObj.put("rightframedash",oldValue.toString());
				changeCount++;
				list.add("rightframedash");
				break;
				}
			case  1179666:
				{
				newJSONObj.put("topframedash",newValue.toString());
				oldJSONObj.put("topframedash",oldValue.toString());
				changeCount++;
				list.add("topframedash");
				break;
				}
			case  1179668:
				{
				newJSONObj.put("bottomframedash",newValue.toString());
				oldJSONObj.put("bottomframedash",oldValue.toString());
				changeCount++;
				list.add("bottomframedash");
				break;
				}
			case  1179669:
				{
				newJSONObj.put("leftframedashoffset",newValue.toString());
				oldJSONObj.put("leftframedashoffset",oldValue.toString());
				changeCount++;
				list.add("leftframedashoffset");
				break;
				}
			case  1179670:
				{
				newJSONObj.put("topframedashoffset",newValue.toString());
				oldJSONObj.put("topframedashoffset",oldValue.toString());
				changeCount++;
				list.add("topframedashoffset");
				break;
				}
			case  1179671:
				{
				newJSONObj.put("rightframedashoffset",newValue.toString());
				oldJSONObj.put("rightframedashoffset",oldValue.toString());
				changeCount++;
				list.add("rightframedashoffset");
				break;
				}
			case  1179672:
				{
				newJSONObj.put("bottomframedashoffset",newValue.toString());
				oldJSONObj.put("bottomframedashoffset",oldValue.toString());
				changeCount++;
				list.add("bottomframedashoffset");
				break;
				}
			case  2162692:
				{
				// backgroundalpha must hold an Integer, while linealpha and backalpha above are
				// written through toString without a cast.
				newJSONObj.put("backgroundalpha",OZ.toStringOf((Integer)newValue));
				oldJSONObj.put("backgroundalpha",OZ.toStringOf((Integer)oldValue));
				changeCount++;
				list.add("backgroundalpha");
				break;
				}
			case  1179673:
				{
				newJSONObj.put("usegradient",OZ.booleanToString(((Boolean)newValue).booleanValue()));
				oldJSONObj.put("usegradient",OZ.booleanToString(((Boolean)oldValue).booleanValue()));
				changeCount++;
				list.add("usegradient");
				break;
				}
			case  1179674:
				{
				newJSONObj.put("gradientcolor", BaseCanvas.formatRgb(((Integer)newValue).intValue()));
				oldJSONObj.put("gradientcolor", BaseCanvas.formatRgb(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("gradientcolor");
				break;
				}
			case  1179675:
				{
				newJSONObj.put("gradienttype",ShapeBase.toGradientName(((Integer)newValue).intValue()));
				oldJSONObj.put("gradienttype",ShapeBase.toGradientName(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("gradienttype");
				break;
				}
			case  1179662:
				{
				newJSONObj.put("fontsize",OZ.toStringOf((Integer)newValue));
				oldJSONObj.put("fontsize",OZ.toStringOf((Integer)oldValue));
				changeCount++;
				list.add("fontsize");
				break;
				}
			case  1179663:
				{
				// One integer change can yield up to four entries: the style from the low nibble
				// and, when the high nibble differs, each of underline, strikeout and double
				// strikeout whose state flipped. For example, old 0x21 and new 0x41 keep style 1
				// and move from 2 to 4, so underline turns on while strikeout stays on, and only
				// underline is reported.
				final int newValue0=((Integer)newValue).intValue() >> 0 & 0xf;
				final int oldValue0=((Integer)oldValue).intValue() >> 0 & 0xf;
				// If the two values differ only in bits above 7, neither nibble changes and
				// nothing is reported.
				if(oldValue0!=newValue0) {
					oldJSONObj.put("fontstyle",ShapeBase.toFontStyleName(oldValue0));
					newJSONObj.put("fontstyle",ShapeBase.toFontStyleName(newValue0));
					changeCount++;
					list.add("fontstyle");
					}

				// high nibble: 1 underline, 2 strikeout, 3 double strikeout,
				// 4 underline + strikeout, 5 underline + double strikeout
				final int valA=(((Integer)newValue).intValue() >> 4 & 0xf);
				final int valB=(((Integer)oldValue).intValue() >> 4 & 0xf);
				// Each flag is derived from the nibble as in getProperty, so combined codes such
				// as 4 count toward both underline and strikeout.
				if(valA!=valB) {
					final int oldValue1=valB;
					
					final boolean b0=((oldValue1==1) || (oldValue1==4) || (oldValue1==5));
					
					final int newValue1=valA;
					final boolean b1=((newValue1==1) || (newValue1==4) || (newValue1==5));

					if(b0!=b1) {
						oldJSONObj.put("underline",OZ.booleanToString(b0));
						newJSONObj.put("underline",OZ.booleanToString(b1));
						changeCount++;
						list.add("underline");
						}
					final boolean b2=((oldValue1==2) || (oldValue1==4));
					final boolean b3=((newValue1==2) || (newValue1==4));
					if(b2!=b3) {
						oldJSONObj.put("strikeout",OZ.booleanToString(b2));
						newJSONObj.put("strikeout",OZ.booleanToString(b3));
						changeCount++;
						list.add("strikeout");
						}
					final boolean b4=((oldValue1==3) || (oldValue1==5));
					final boolean b5=((newValue1==3) || (newValue1==5));
					if(b4!=b5) {
						oldJSONObj.put("doublestrikeout",OZ.booleanToString(b4));
						newJSONObj.put("doublestrikeout",OZ.booleanToString(b5));
						changeCount++;
						list.add("doublestrikeout");
						}
					}
				break;
				}
			case  1179661:
				{
				newJSONObj.put("fontname",newValue.toString());
				oldJSONObj.put("fontname",oldValue.toString());
				changeCount++;
				list.add("fontname");
				break;
				}
			case  1245451:
				{
				newJSONObj.put("charspace",OZ.toStringOf((Float)newValue));
				oldJSONObj.put("charspace",OZ.toStringOf((Float)oldValue));
				changeCount++;
				list.add("charspace");
				break;
				}
			case  1179685:
				{
				newJSONObj.put("fontstretch",OZ.toStringOf((Integer)newValue));
				oldJSONObj.put("fontstretch",OZ.toStringOf((Integer)oldValue));
				changeCount++;
				list.add("fontstretch");
				break;
				}
			case  1179658:
				{
				newJSONObj.put("textcolor",BaseCanvas.formatRgb(((Integer)newValue).intValue()));
				oldJSONObj.put("textcolor",BaseCanvas.formatRgb(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("textcolor");
				break;
				}
			case  1179687:
				{
				newJSONObj.put("textalpha",OZ.toStringOf((Integer)newValue));
				oldJSONObj.put("textalpha",OZ.toStringOf((Integer)oldValue));
				changeCount++;
				list.add("textalpha");
				break;
				}
			case  1245441:
				{
				newJSONObj.put("wordwrap",OZ.booleanToString(((Boolean)newValue).booleanValue()));
				oldJSONObj.put("wordwrap",OZ.booleanToString(((Boolean)oldValue).booleanValue()));
				changeCount++;
				list.add("wordwrap");
				break;
				}
			case  1245443:
				{
				newJSONObj.put("vertstretch",OZ.booleanToString(((Boolean)newValue).booleanValue()));
				oldJSONObj.put("vertstretch",OZ.booleanToString(((Boolean)oldValue).booleanValue()));
				changeCount++;
				list.add("vertstretch");
				break;
				}
			case  1245444:
				{
				newJSONObj.put("horzstretch",OZ.booleanToString(((Boolean)newValue).booleanValue()));
				oldJSONObj.put("horzstretch",OZ.booleanToString(((Boolean)oldValue).booleanValue()));
				changeCount++;
				list.add("horzstretch");
				break;
				}
			case  1245445:
				{
				newJSONObj.put("halign",ShapeBase.toHorizontalAlignName(((Integer)newValue).intValue()));
				oldJSONObj.put("halign",ShapeBase.toHorizontalAlignName(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("halign");
				break;
				}
			case  1245446:
				{
				newJSONObj.put("valign",ShapeBase.toVerticalPosName(((Integer)newValue).intValue()));
				oldJSONObj.put("valign",ShapeBase.toVerticalPosName(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("valign");
				break;
				}
			case 1245447:
				{
				newJSONObj.put("textstretch",ShapeBase.toOrientationName(((Integer)newValue).intValue()));
				oldJSONObj.put("textstretch",ShapeBase.toOrientationName(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("textstretch");
				break;
				}
			case 1245453:
				{
				// The margin, spacing and indent cases require Float values.
				newJSONObj.put("leftmargin",OZ.toStringOf((Float)newValue));
				oldJSONObj.put("leftmargin",OZ.toStringOf((Float)oldValue));
				changeCount++;
				list.add("leftmargin");
				break;
				}
			case 1245455:
				{
				newJSONObj.put("rightmargin",OZ.toStringOf((Float)newValue));
				oldJSONObj.put("rightmargin",OZ.toStringOf((Float)oldValue));
				changeCount++;
				list.add("rightmargin");
				break;
				}
			case 1245454:
				{
				newJSONObj.put("topmargin",OZ.toStringOf((Float)newValue));
				oldJSONObj.put("topmargin",OZ.toStringOf((Float)oldValue));
				changeCount++;
				list.add("topmargin");
				break;
				}
			case 1245456:
				{
				newJSONObj.put("bottommargin",OZ.toStringOf((Float)newValue));
				oldJSONObj.put("bottommargin",OZ.toStringOf((Float)oldValue));
				changeCount++;
				list.add("bottommargin");
				break;
				}
			case 1245452:
				{
				newJSONObj.put("linespace",OZ.toStringOf((Float)newValue));
				oldJSONObj.put("linespace",OZ.toStringOf((Float)oldValue));
				changeCount++;
				list.add("linespace");
				break;
				}
			case 1245457:
				{
				newJSONObj.put("textindent",OZ.toStringOf((Float)newValue));
			    oldJSONObj.put("textindent",OZ.toStringOf((Float)oldValue));
				changeCount++;
				list.add("textindent");
				break;
				}
			case 1245448:
				{
				newJSONObj.put("effect",ShapeBase.toShadowStyleName(((Integer)newValue).intValue()));
				oldJSONObj.put("effect",ShapeBase.toShadowStyleName(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("effect");
				break;
				}
			case  2162945:
				{
				newJSONObj.put("title",newValue.toString());
				oldJSONObj.put("title",oldValue.toString());
				changeCount++;
				list.add("title");
				break;
				}
			case  2162946:
				{
				newJSONObj.put("ratio",OZ.toStringOf((Integer)newValue));
				oldJSONObj.put("ratio",OZ.toStringOf((Integer)oldValue));
				changeCount++;
				list.add("ratio");
				break;
				}
			case  2162947:
				{
				newJSONObj.put("margin",OZ.toStringOf((Float)newValue));
				oldJSONObj.put("margin",OZ.toStringOf((Float)oldValue));
				changeCount++;
				list.add("margin");
				break;
				}
			case  2163217:
				{
				newJSONObj.put("qrmargin",OZ.toStringOf((Float)newValue));
				oldJSONObj.put("qrmargin",OZ.toStringOf((Float)oldValue));
				changeCount++;
				list.add("qrmargin");
				break;
				}
			case  2163218:
				{
				newJSONObj.put("datamatrixmargin",OZ.toStringOf((Float)newValue));
				oldJSONObj.put("datamatrixmargin",OZ.toStringOf((Float)oldValue));
				changeCount++;
				list.add("datamatrixmargin");
				break;
				}
			case 2163208:
			   {
				// Encoding 0 is written as UTF-8 and any other value as ANSI, as in getProperty.
				newJSONObj.put("qrencoding",((Integer)newValue).intValue()==0 ? "UTF-8" : "ANSI");
				oldJSONObj.put("qrencoding",((Integer)oldValue).intValue()==0 ? "UTF-8" : "ANSI");
				changeCount++;
				list.add("qrencoding");
				break;
				}
			case 2163209:
			   {
				newJSONObj.put("qrecc",ShapeBase.toErrorLevelName(((Integer)newValue).intValue()));
				oldJSONObj.put("qrecc",ShapeBase.toErrorLevelName(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("qrecc");
				break;
				}
			case 2163216:
				{
				newJSONObj.put("datamatrixencoding",((Integer)newValue).intValue()==0 ? "UTF-8" : "ANSI");
				oldJSONObj.put("datamatrixencoding",((Integer)oldValue).intValue()==0 ? "UTF-8" : "ANSI");
				changeCount++;
				list.add("datamatrixencoding");
				break;
				}
			case 2162949:
				{
				newJSONObj.put("printscale",OZ.toStringOf((Integer)newValue));
				oldJSONObj.put("printscale",OZ.toStringOf((Integer)oldValue));
				changeCount++;
				list.add("printscale");
				break;
				}
			case 2162951:
				{
				newJSONObj.put("textgap",OZ.toStringOf((Float)newValue));
				oldJSONObj.put("textgap",OZ.toStringOf((Float)oldValue));
				changeCount++;
				list.add("textgap");
				break;
				}
			case 2162953:
				{
				newJSONObj.put("datagap",OZ.toStringOf((Float)newValue));
				oldJSONObj.put("datagap",OZ.toStringOf((Float)oldValue));
				changeCount++;
				list.add("datagap");
				break;
				}
			case 2162955:
				{
				newJSONObj.put("horizontalalignment",ShapeBase.toTextAlignName(((Integer)newValue).intValue()));
				oldJSONObj.put("horizontalalignment",ShapeBase.toTextAlignName(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("horizontalalignment");
				break;
				}
			case 2162950:
				{
				newJSONObj.put("textposition",ShapeBase.toVerticalAlignName(((Integer)newValue).intValue()));
				oldJSONObj.put("textposition",ShapeBase.toVerticalAlignName(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("textposition");
				break;
				}
			case 2162952:
				{
				newJSONObj.put("dataposition",ShapeBase.toVerticalAlignNameAlt(((Integer)newValue).intValue()));
				oldJSONObj.put("dataposition",ShapeBase.toVerticalAlignNameAlt(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("dataposition");
				break;
				}
			case 2162956:
				{
				// Stored 1 and 2 are written as 90 and 270; any other stored value is written as
				// the raw number, so 0 stays 0.
				newJSONObj.put("rotation",OZ.toStringOf(Integer.valueOf((((Integer)newValue).intValue()==1) ? 90 : (((Integer)newValue).intValue()==2) ? 270 : ((Integer)newValue).intValue())));
				oldJSONObj.put("rotation",OZ.toStringOf(Integer.valueOf((((Integer)oldValue).intValue()==1) ? 90 : (((Integer)oldValue).intValue()==2) ? 270 : ((Integer)oldValue).intValue())));
				changeCount++;
				list.add("rotation");
				break;
				}
			case 2162957:
				{
				newJSONObj.put("barcodeerroroption",ShapeBase.toErrorFlagsText(((Integer)newValue).intValue()));
				oldJSONObj.put("barcodeerroroption",ShapeBase.toErrorFlagsText(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("barcodeerroroption");
				break;
				}
			case 2162958:
				{
				newJSONObj.put("scale",OZ.toStringOf((Float)newValue));
				oldJSONObj.put("scale",OZ.toStringOf((Float)oldValue));
				changeCount++;
				list.add("scale");
				break;
				}
			case 2163201:
				{
				newJSONObj.put("pdf417rownum",OZ.toStringOf((Integer)newValue));
				oldJSONObj.put("pdf417rownum",OZ.toStringOf((Integer)oldValue));
				changeCount++;
				list.add("pdf417rownum");
				break;
				}
			case 2163202:
				{
				newJSONObj.put("pdf417colnum",OZ.toStringOf((Integer)newValue));
				oldJSONObj.put("pdf417colnum",OZ.toStringOf((Integer)oldValue));
				changeCount++;
				list.add("pdf417colnum");
				break;
				}
			case 2163203:
				{
				newJSONObj.put("pdf417ecc",OZ.toStringOf((Integer)newValue));
				oldJSONObj.put("pdf417ecc",OZ.toStringOf((Integer)oldValue));
				changeCount++;
				list.add("pdf417ecc");
				break;
				}
			case 2163204:
				{
				newJSONObj.put("pdf417xscale",OZ.toStringOf((Integer)newValue));
				oldJSONObj.put("pdf417xscale",OZ.toStringOf((Integer)oldValue));
				changeCount++;
				list.add("pdf417xscale");
				break;
				}
			case 2163205:
				{
				newJSONObj.put("pdf417yscale",OZ.toStringOf((Integer)newValue));
				oldJSONObj.put("pdf417yscale",OZ.toStringOf((Integer)oldValue));
				changeCount++;
				list.add("pdf417yscale");
				break;
				}
			case 2162954:
				{
				newJSONObj.put("type",ShapeBase.toBarcodeTypeName(((Integer)newValue).intValue()));
				oldJSONObj.put("type",ShapeBase.toBarcodeTypeName(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("type");
				break;
				}
			case 1245449:
				{
				newJSONObj.put("wordwraptype",ShapeBase.toFontOptionsName(((Integer)newValue).intValue()));
				oldJSONObj.put("wordwraptype",ShapeBase.toFontOptionsName(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("wordwraptype");
				break;
				}
			case  1179654:
				{
				newJSONObj.put("noframe",newValue.toString());
				oldJSONObj.put("noframe",oldValue.toString());
				changeCount++;
				list.add("noframe");
				break;
				}
			case 1179653:
				{
				newJSONObj.put("clip",OZ.booleanToString(((Boolean)newValue).booleanValue()));
				oldJSONObj.put("clip",OZ.booleanToString(((Boolean)oldValue).booleanValue()));
				changeCount++;
				list.add("clip");
				break;
				}
			case 2163713:
				{
				newJSONObj.put("imagestyle",ShapeBase.toFitModeName(((Integer)newValue).intValue()));
				oldJSONObj.put("imagestyle",ShapeBase.toFitModeName(((Integer)oldValue).intValue()));
				changeCount++;
				list.add("imagestyle");
				break;
				}
			// Keys without a case, including textedited from propertyCodes, are ignored. A
			// property added to propertyCodes needs a matching case here for its changes to be
			// reported.
			default:
				break;
			}
		// Counting instead of using a single flag lets the font-style case add several names while
		// the method still returns one boolean.
		return(changeCount>0);
		}
	
	}
