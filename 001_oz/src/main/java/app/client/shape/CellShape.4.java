package app.client.shape;

import common.io.CJDataOutputStream;
import java.io.IOException;

import app.core.BarcodeException;
import app.core.IntObjectMap;
import app.core.MutableBoolean;
import app.core.OZ;
import app.core.SessionState;
import app.core.StringRef;
import oz.client.data.MissingDataException;
import oz.client.data.SortableDataSet;
import oz.client.data.SourceException;
import oz.client.data.SystemDataset;
import game.client.util.ValueFormatter;
import oz.script.builtin.IntValue;
import oz.util.StringSplitter;

/**
 * A data-bound cell shape whose settings live in the props map under fixed int keys; setters
 * mostly replace props and clear the hidden flag.
 */
public class CellShape extends ShapeBase
{
	public boolean hidden;
	public SortableDataSet dataSource;
	public int dataSourceIndex;
	private ShapeBounds borderStyle;
		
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
		loadDefinition();
		String captionText = "";
		if (dataSource == null)
		{
			String prefix = "[" + getShapeName();

			String msg = (prefix) + "] : setCaption: dataSource instanceof null!!";
			OZ.SEND_ERROR(msg);
		}
		else
		{
			// A null data source skips this block and leaves the caption empty.
			try
			{
				// lets the IOException handler below compile
				if (false) {
					throw (IOException) null;
				}
				resolveFieldIndex(false);
				// With an empty source name, the binding follows the record number; a move to
				// another record drops the cached value and counts as a change even if the text
				// stays the same.
				if (pb.sourceName.equals(""))
				{
					int recNr = dataSource.getRecordNumber(dataSourceIndex);
					
					if (recNr != pb.recordNumber)
					{
						pb.recordNumber = recNr;
						pb.cachedValue = null;
						changed = true;
					}
				}
				
				// A negative index means the field name did not resolve. The caption becomes a
				// single space, not empty, and no exception is raised.
				if (getFieldIndex() < 0)
				{
					String msg = (getShapeName()) + ": setCaption: illigal field index number: " + OZ.toText(Integer.valueOf(getFieldIndex()));
					OZ.SEND_DEBUG(msg);
					captionText = " ";
				}
				else
				{
					captionText = dataSource.getString(dataSourceIndex, getFieldIndex());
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
				if (!Editor.isQuietMode())
					setCaptionText(sourceEx.GetErrorMessageSuper());
			}
			catch (MissingDataException missingEx)
			{
				// Missing data returns from inside this handler, so the common tail below never
				// runs for it. Formatting is also skipped here when the caption is empty.
				String text;

				// Under a base shape of type 4, 75, 76 or 21 with its header enabled, or of type
				// 14 when collapsed, missing data shows as empty text and the format flag stays
				// unset.
				if (getBaseShape() != null
				&&(
				(getBaseShape().getShapeType() == 4  && ((BaseBand) getBaseShape()).isHeaderEnabled())
				||(getBaseShape().getShapeType() == 75 && ((BaseBand) getBaseShape()).isHeaderEnabled())
				||(getBaseShape().getShapeType() == 76 && ((BaseBand) getBaseShape()).isHeaderEnabled())
				||(getBaseShape().getShapeType() == 21 && ((BaseBand) getBaseShape()).isHeaderEnabled())
				||(getBaseShape().getShapeType() == 14 && (((BandShape) getBaseShape()).isCollapsed()))
				))
				{
					text = "";
				}
				else
				{
					setFormatFlagX(true);
					// Null display 1 shows the literal "null data"; any other setting shows
					// nothing.
					if (getNullDisplay() == 1)
						text = "null data";
					else
						text = "";
				}
				setCaptionText(text);
				
				// An equal caption keeps the caller's changed state, so an earlier record move
				// still counts.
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
	
					if (getCaption().length() > 0)
					{
						formatCaption();
						if (isItalic2())
							setCaptionText(OZ.replaceAll(getCaption(), "\r\n", "\n"));
					}
				}
				pb.caption = text;
				return changed;
			}
		}
		// Shared tail for normal data and the IOException or SourceException paths. Those handlers
		// set an error text first, but captionText is still empty here, so it overwrites that
		// text.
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
		
		// Runs even when nothing changed, so formatting is reapplied on every update.
		formatCaption();
		// For this shape, isItalic2 decides whether CRLF pairs in the formatted caption become
		// plain LF.
		if (isItalic2())
			setCaptionText(OZ.replaceAll(getCaption(), "\r\n", "\n"));
		 	     							 
		// Stores the raw unformatted text, so the next comparison works on source values, not
		// formatted output.
		pb.caption = captionText;
		return changed;
	}
	
	/** Returns the bound field's value as a long, or -1 */
	public long getNumericValue() {
		// -1 stands for both "no value" and a real -1, so callers cannot tell them apart.
		if (dataSource == null) return -1;
		long value;
		try {
			refreshFieldIndex();
			// Only field types 91, 92 and 93 give a numeric value here. A negative cursor index is
			// clamped to record 0.
			switch (dataSource.getFieldType(getFieldIndex())) {
				case 91:
				case 92:
				case 93:
					value = dataSource.getLong(OZ.maxInt(dataSourceIndex, 0), getFieldIndex());
					break;
				default:
					// A system data set always reads record 0, whatever the field type.
					if (dataSource instanceof SystemDataset) {
						value = dataSource.getLong(0, getFieldIndex());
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

	/**
	 * Returns early when the text is unchanged, so scale and mode bits are reset only on a real
	 * change.
	 */
	public void setCaptionText(String p) {
		if (this.captionText.equals(p))
			return;
		this.captionText = p;
		setScale(-1);
		setModeBits(15);
	}

	public void setMode(int val) {
		props = props.withInt(2162690, val);
		hidden = false;
	}
	
	public int getMode() {
		return props.getInt(2162690);
	}

	/**
	 * Relinking is skipped only when the kind is already stored and unchanged. The first
	 * assignment always clears the link, even if the value matches the default.
	 */
	public void setKind(int val) {
		if (props.has(2162691)) {
			if (getKind() == val) return;
		}
		clearLink();

		props = props.withInt(2162691, val);
	}

	public void setKindIfAllowed(int val) {
		if (!isKindAllowed(val)) return;
		setKind(val);
	}

	public int getKind() {
		return props.getInt(2162691);
	}

	/**
	 * Matching is case-insensitive, and unknown names leave the kind unchanged. Kind 4 and kind 6
	 * have no name mapping here.
	 */
	public void setKindByName(String nameP) {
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
	
	/**
	 * A new name resets the cached index to -1, so resolveFieldIndex looks it up again.
	 */
	public void setFieldName(String val) {
		props = props.withString(2162696, val);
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
	
	/**
	 * If the current kind is in the list, the string is stored as given. Otherwise it is split and
	 * rejoined with the same separator before storing, without adding the current kind.
	 */
	public void setAllowedKinds(String strs) {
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

	/**
	 * The current kind always counts as allowed, even when the allowed list is empty.
	 */
	public boolean isKindAllowed(int kindP) {
		if (kindP == getKind()) return true;
		String[] currKinds = StringSplitter.split("#%$oz*&^", getAllowedKinds());
		String kind = OZ.toText(Integer.valueOf(kindP));
		for (int i = 0; i < currKinds.length; i++) {
			if (currKinds[i].equals(kind)) return true;
		}
		return false;
	}

	public void setIndent(int val) {
		props = props.withInt(2162699, val);
	}
	
	public int getIndent() {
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

	/**
	 * Acts only while the index is unresolved (negative). In strict mode an unloaded source leaves
	 * it unresolved, so a later call can try again. An empty field name never resolves.
	 */
	public void resolveFieldIndex(boolean strict) {
		if (dataSource != null && getFieldIndex() < 0) {
			try {
				// lets the IOException handler below compile
				if (false) {
					throw (IOException) null;
				}
				if (strict && !dataSource.isLoaded()) return;
				String fieldName = getFieldName();
				if (fieldName.length() > 0)  {
					setFieldIndex(dataSource.indexOfField(fieldName));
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
		// A frame color is written to all five border and line color keys at once and does not
		// reach the superclass.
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
		if (super.setProperty(propName, value)) return true;
		 if (propName.equals("EFFECT")) {
			setCharSpacing(parseLineStyle(value));
		} else if (propName.equals("PAINTTYPE")) {
			setKind(OZ.parseInt(value));
		} else if (propName.equals("STRETCH")) {
			setFillMode(OZ.parseInt(value));
		} else if (propName.equals("AUTOFONTSIZE")) {
			if (OZ.compareIgnoreCase(value, "true") == 0)
				setLineSpacing(1);
			else if (OZ.compareIgnoreCase(value, "false") == 0)
				setLineSpacing(0);
			else if (OZ.compareIgnoreCase(value, "smalleronly") == 0)
				setLineSpacing(2);
			else if (OZ.compareIgnoreCase(value, "largeronly") == 0)
				setLineSpacing(3);
			else if (OZ.compareIgnoreCase(value, "smalleronlywithendedit") == 0)
				setLineSpacing(4);
		} else if (propName.equals("IMGSTYLE")) {
			setImageStyle(parseImageStyle(value));
		} else if (propName.equals("PRIORLABELNAME")) {
			if (value.equals("Root"))
				setPriorLabelName("");
			else
				setPriorLabelName(value);
		} else {
			// Unknown properties go to the user component (kind 5), which is created on first use.
			// Any other kind reports them as unhandled.
			if (getKind() == 5) {
				UserComponent comp = (UserComponent) renderCache;
				if (comp == null) {
					comp = new UserComponent();
					comp.initialize(Editor.getViewer(), Editor.getReport(), getComponentName(), Editor.getOptions(), Editor.widgets.container);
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
		// OZ.lock is the marker for "not handled"; any other value from the superclass wins.
		if (v != OZ.lock) return v;
		
		if (propName.equals("EFFECT")) {
			return effectName(getFillMode());
		} else if (propName.equals("STRETCH")) {
			return new IntValue(getStretch());
		} else if (propName.equals("AUTOFONTSIZE")) {
			switch (getLineSpacing())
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
					// Returns a different casing than the "smalleronlywithendedit" that
					// setProperty accepts; the case-insensitive parse still reads it back
					// correctly.
					return "smallerOnlyWithEndEdit";
			}
			return "";
		} else if (propName.equals("IMGSTYLE")) {
			return imageStyleName(getImageStyle());
		} else if (propName.equals("PRIORLABELNAME")) {
			// An empty prior label name is shown as "Root", the reverse of the mapping in
			// setProperty.
			if (getPriorLabelName().equals(""))
				return "Root";
			else
				return getPriorLabelName();
		} else {
			if (getKind() == 5) {
				UserComponent comp = (UserComponent) renderCache;
				if (comp == null) {
					comp = new UserComponent();
					comp.initialize(Editor.getViewer(), Editor.getReport(), getComponentName(), Editor.getOptions(), Editor.widgets.container);
					renderCache = comp;
				}
				return comp.getProperty(propName);
			} else {
				return OZ.lock;
			}
		}
	}

	/**
	 * The field order and presence flags here form the stream layout; a reader must consume them
	 * in exactly this order, so any change must match on both sides.
	 */
	@Override
	public void writeTo(CJDataOutputStream out, int version) throws IOException
	{
		super.writeTo(out, version);
		getLineColor().writeTo(out, version);
		getFillColor().writeTo(out, version);
		getShadowColor().writeTo(out, version);
		getTextColor().writeTo(out, version);
		getLeftBorder().writeTo(out, version);
		getTopBorder().writeTo(out, version);
		getRightBorder().writeTo(out, version);
		getBottomBorder().writeTo(out, version);
		OZ.writeFloatOrNan(out,(float) getMarginLeft());
		OZ.writeFloatOrNan(out,(float) getMarginTop());
		OZ.writeFloatOrNan(out,(float) getMarginRight());
		OZ.writeFloatOrNan(out,(float) getMarginBottom());
		out.writeBoolean(isVisible2());
		out.writeBoolean(isBold2());
		out.writeBoolean(isItalic2());
		out.writeInt(getNullDisplay());
		out.writeInt(OZ.toOpaqueRgb(getAlignHorizontal()));
		out.writeInt(OZ.toOpaqueRgb(getTextAlignMode()));
		out.writeInt(OZ.toOpaqueRgb(getAlignVertical()));
		out.writeInt(OZ.toOpaqueRgb(getWrapMode()));
		out.writeInt(OZ.toOpaqueRgb(getLineWidth()));
		out.writeInt(OZ.toOpaqueRgb(getAlignment()));
		out.writeUTF2(captionText);
		out.writeUTF2(getPrefix());
		out.writeUTF2(getFormatText());
		out.writeInt(getFormatFlags());
		out.writeInt(getFormatLeft());
		int style = getStyleIndex();
		// True only for style index 6 or 3.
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
				OZ.writeFloatOrNan(out,(float) getLineWidth2());
				OZ.writeFloatOrNan(out,(float) getLineHeight());
				OZ.writeFloatOrNan(out,(float) getCornerX());
				OZ.writeFloatOrNan(out,(float) getCornerY());
				out.writeBoolean(isBold());
				out.writeBoolean(isItalic());
				out.writeBoolean(isVisible2());
				out.writeInt(getPattern());

				// A fixed false placeholder that keeps later fields at their expected position.
				out.writeBoolean(false);
				
				out.writeInt(getLineSpacing());
				OZ.writeFloatOrNan(out,(float) getOffset());
				out.writeBoolean(isVisible());
				out.writeInt(getRightMargin());
				out.writeBoolean(isHidden());
				break;

			case 2:
				out.writeBoolean(true);
				out.writeInt(getImageStyle());

				out.writeBoolean(isImageAspectFixed());

				out.writeInt(getImageAlign());

				OZ.writeFloatOrNan(out,(float) getImageScale());
				break;

			case 3:
				out.writeBoolean(true);
				out.writeUTF2(getBarcodeSymbology()); 
		
				OZ.writeFloatOrNan(out,(float) getBarcodeBarWidth());
				OZ.writeFloatOrNan(out,(float) getBarcodeRatio());
				OZ.writeFloatOrNan(out,(float) getBarcodeHeight());
				out.writeInt(getBarcodeRotation());
				OZ.writeFloatOrNan(out,(float) getBarcodeQuietZone());
				out.writeInt(getBarcodeTextPosition());				
				out.writeInt(getBarcodeTextAlign());				
				out.writeInt(getBarcodeBarColor());
				out.writeInt(getBarcodeTextColor());
				out.writeInt(getBarcodeBackColor());
				out.writeInt(getBarcodeCheckDigit());
				out.writeInt(getBarcodeStartStop());
				out.writeUTF2(getBarcodeAddOn());
		
				out.writeBoolean(isBarcodeTextVisible());
				break;

			case 4:
				out.writeBoolean(true);
				out.writeUTF2(getCheckStyle());
				OZ.writeFloatOrNan(out,(float) getCheckSize());
				OZ.writeFloatOrNan(out,(float) getCheckBorderWidth());
				out.writeDouble((getCheckValue()));
				out.writeBoolean(isChecked());
				out.writeInt(getCheckColor());
				out.writeInt(getCheckBackColor());
				out.writeInt(getCheckBorderColor());
				out.writeInt(getCheckAlign());
				out.writeInt(getCheckMarginLeft());
				out.writeInt(getCheckMarginTop());
				out.writeInt(getCheckMarginRight());
				out.writeInt(getCheckMarginBottom());
				break;

			// Creates the user component on demand so its state can always be written.
			case 5:
			{
				out.writeBoolean(true);
				out.writeUTF2(getComponentName());
			
				UserComponent component = (UserComponent) renderCache;
				if (component == null)
				{
					component = new UserComponent();
					component.initialize(Editor.getViewer(), Editor.getReport(), getComponentName(), Editor.getOptions(), Editor.widgets.container);
					renderCache = component;
				}
				component.writeState(out, version);
			}
			break;
			
			case 7:
				out.writeBoolean(true);
				out.writeInt(getImageStyle());
				out.writeInt(getPdf417Columns());
				out.writeInt(getPdf417Rows());
				out.writeInt(getPdf417ErrorLevel());
				out.writeInt(getPdf417ModuleWidth());
				out.writeInt(getPdf417RowHeight());
				break;

			case 9:
				out.writeBoolean(true);
				out.writeInt(getQrAlignment());
				out.writeInt(getQrModuleSize());
				out.writeFloat((float) (getQrVersion()));
				break;
				
			case 10:
				out.writeBoolean(true);
				out.writeInt(getDmSymbolHeight());
				out.writeFloat((float) (getDmAspectRatio()));
				out.writeBoolean(isDmRowColumn());
				break;

			case 11:
				out.writeBoolean(true);
				break;

			default:
				out.writeBoolean(false);
				break;
		}

		// The border style is optional in the stream, marked by a leading flag.
		if (borderStyle != null)
		{
			out.writeBoolean(true);
			borderStyle.writeTo(out, version);
		}
		else
			out.writeBoolean(false);

		out.writeInt(getLeftOffset());
		out.writeInt(getVerticalAlign());

		out.writeBoolean(isFormatFlagX());
		out.writeBoolean(isGradientEnabled());
		out.writeInt(getGradientType());
		out.writeInt(OZ.toOpaqueRgb(getGradientColor()));
		out.writeUTF2(getDataField());
		out.writeUTF2(getFieldLabel());
		out.writeUTF2(props.getString(2229764));
		out.writeInt(getBorderFlags());
		out.writeUTF2(props.getString(2229769));
		out.writeUTF2(props.getString(2229770));
		out.writeInt(getTabOrder());
		out.writeInt(OZ.unchanged(getPadding()));
		getImageTopLeft().writeTo(out, version);
		getImageTop().writeTo(out, version);
		getImageTopRight().writeTo(out, version);
		getImageLeft().writeTo(out, version);
		
		out.writeBoolean(isWrapped());
		
		out.writeUTF2(props.getString(2229776));
		
		out.writeInt(getDataIndex());
		
		out.writeUTF2(getFormatPattern());

		out.writeBoolean(isShrinkToFit());
		
		out.writeUTF2(getEditLink());
		
		out.writeInt(getBarcodeType());
		
		out.writeInt(OZ.toOpaqueRgb(getStepX()));
		
		out.writeInt(getStepY());
		
		out.writeInt(getImageFit());
	}

	@Override
	public void writeDataWithContext(CJDataOutputStream out, IntObjectMap dsContext, int version) throws IOException {
		super.writeDataWithContext(out, dsContext, version);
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
		// A trailing flag marks whether user component state follows; only kind 5 writes it.
		if (getKind() == 5) {
			UserComponent component = (UserComponent) renderCache;
			if (component == null) {
				component = new UserComponent();
				component.initialize(Editor.getViewer(), Editor.getReport(), getComponentName(), Editor.getOptions(), Editor.widgets.container);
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
		int kind = getShapeType();
		// Shape types 59, 55 and 87 keep their caption unformatted.
		if (kind != 59 && kind != 55 && kind != 87) {
			MutableBoolean selectCaseWasString = new MutableBoolean(false);
			StringRef patternError = new StringRef(null);
			prepareFormat();
			String caption = ValueFormatter.formatValue(this, selectCaseWasString, patternError);
			// With null display 7, a "-" result from a string select-case is accepted and its
			// pattern error is dropped.
			if (selectCaseWasString.value && OZ.compareIgnoreCase(caption, "-") == 0 && getNullDisplay() == 7){
				patternError.value = null;
			}else if (selectCaseWasString.value && !(this instanceof BaseShape2Holder)) {
				if (patternError.value != null) {
					String msg = (getShapeName()) + ": Pattern error. ";
					msg += "not a number type caption: ";
					msg += (getCaption()) + ":";
					msg += getPrefix();
					OZ.SEND_ERROR((msg + ":"));
				}
				// Adds the prefix only when it is not already at the start, so repeated formatting
				// does not stack it.
				if (caption.indexOf("Pattern error!") != 0)
					caption = "Pattern error!" + caption;
			} else if (selectCaseWasString.value && patternError.value != null) {
				String msg = (getShapeName()) + ": Pattern error. ";
				msg += "not a number type caption: ";
				msg += (getCaption()) + ":";
				msg += getPrefix();
				OZ.SEND_ERROR((msg + ":"));
			}
			setCaptionText(caption);
		}
	}

	protected void setCaptionFromValue(long val) {
		MutableBoolean selectCaseWasString = new MutableBoolean(false);
		StringRef patternError = new StringRef(null);
		String caption = ValueFormatter.formatWithTime(this, val, selectCaseWasString, patternError);
		if (selectCaseWasString.value && !(this instanceof BaseShape2Holder)) {
			if (patternError.value != null) {
				String msg = (getShapeName()) + ": Pattern error. ";
				msg += "not a number type caption: ";
				msg += (getCaption()) + ":";
				msg += getPrefix();
				OZ.SEND_ERROR((msg + ":"));
			}
			// Unlike formatCaption, this prepends the marker without checking for it first.
			caption = "Pattern error!" + caption;
		}
		setCaptionText(caption);
	}

	/**
	 * In mode 3, a field name starting with "D" or "Ti" takes its value from the
	 * system data set via {@link #setCaptionFromValue}; otherwise {@link #formatCaption()} is used.
	 */
	public void refreshCaption() {
		// Outside mode 3, or with an empty field name in mode 3, the caption is formatted normally
		// or left as is.
		if (getMode() == 3) {
			String fieldName = getFieldName();
			if (!OZ.isEmpty(fieldName)) {
				// Names starting with "D", or with "Ti", take the system data set's value at
				// record 0, field 0. Other "T" names fall through to normal formatting.
				switch (fieldName.charAt(0)) {
				case 'D':
					try {
						// lets the IOException handler below compile
						if (false) {
							throw (IOException) null;
						}
						setCaptionFromValue(Editor.getSystemDataSet().getLong(0, 0));
					} catch (IOException ex) {
						OZ.SEND_ERROR(ex.getMessage());
					}
					break;

				case 'T':
					// A field name that is only "T" makes charAt(1) throw
					// StringIndexOutOfBoundsException.
					if (fieldName.charAt(1) == 'i') {
						try {
							if (false) {
								throw (IOException) null;
							}
							setCaptionFromValue(Editor.getSystemDataSet().getLong(0, 0));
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
		// Keeps the counter within 0..0xffffff. Example: 0xffffff + 1 wraps to 0, so ids repeat
		// after 16777216 calls.
		SessionState session = SessionState.current();
		session.rotation++;
		session.rotation &= 0xffffff;
		return session.rotation;
	}

	/** sets the border params, creating the border style if needed */
	public void setBorderParams(int pThickness, int pTopLeft, int pTopRight, int pBottomLeft, int pBottomRight) {
		// Creates the style on first use; later calls overwrite the existing instance in place.
		if (borderStyle == null)
			borderStyle = new ShapeBounds();
		borderStyle.topLeft = pTopLeft;
		borderStyle.topRight = pTopRight;
		borderStyle.bottomLeft = pBottomLeft;
		borderStyle.bottomRight = pBottomRight;
		borderStyle.thickness = pThickness;
	}

	/** gets the border style */
	public ShapeBounds getBorderStyle() {
		return borderStyle;
	}

	/** sets the border style */
	public void setBorderStyle(ShapeBounds pStyle) {
		borderStyle = pStyle;
	}

	public boolean isShown() {
		return !isHiddenFlag();
	}

	/**
	 * Passes the inverted flag, so true here clears the hidden flag.
	 */
	public void setHidden2(boolean pHide) {
		setHiddenFlag(!pHide);
	}
	
	/** toggles the state */
	public boolean toggleState(boolean pNewChecked, boolean force) {
		final int kind = getKind();
		if (kind != 1 && kind != 8) return false;
		try {
			int style = getStyleIndex();
			// For kind 1 with a nonzero right margin or a style other than 1 or 6, the meaning is
			// inverted: bold is set when unchecked, and the negated state is returned.
			if (kind != 8 && (getRightMargin() != 0 || (style != 1 && style != 6))) {
				if (!pNewChecked) {
					if (!isBold()) {
						setBold(true);
					}
				} else if (force && isBold()) {
					setBold(false);	
				}
				return !pNewChecked;
			} else {
				if (pNewChecked) {
					if (!isBold()) {
						setBold(true);
					}
				} else if (force && isBold()) {
					setBold(false);
				}
			}
		} catch (Error ex) {
			BarcodeException.printStackTrace_Debug(ex);
			return false;
		}
		return pNewChecked;
	}
}
