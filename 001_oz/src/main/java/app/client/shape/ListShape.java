/*
 * Models a list-choice control whose state is kept in the props map. Every setter reassigns props
 * to the result of with, and the selected index, the items string and flag 1 are kept in step. The
 * stream constructor reads fields in version-gated blocks, and writeTo writes them back in the
 * same order. Both the stream constructor and the other text paths end by deriving the caption
 * from the selected item. Painting flows from paint, paintContent and renderWith into paintShape.
 * moveSelection carries a step through clickAction into changeSelection and applyChange, and
 * resolveTokens rewrites the script and a bracketed hint string for a given name.
 */
package app.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import oz.client.Rect;
import oz.client.Spacing;
import oz.client.canvas.BaseCanvas;
import game.client.util.AttributeTable;
import oz.util.Tokenizer;
import oz.util.form.AttributeMap;
import oz.util.form.AttributeValue;
import oz.util.form.FormNode;
import oz.util.form.FormParser;
import oz.util.form.FormArray;

public class ListShape extends ShapeControl
{
	/**
	 * Sets the defaults for a new shape; setSelectedIndex(-1) already sets flag 1, so the later
	 * addFlags(1) only repeats it. First visible (key 2229881) starts at 1, which paintShape reads
	 * as the request for a raised inset when kind is 1.
	 */
	public ListShape(ShapeContext shapeHost)
	{
		super(shapeHost);
		setTypeCode(87);
		setFirstVisible(1);
		setFillColor(OZ.rgb(240, 240, 240));
		setSelectedIndex(-1);
		setItems("");
		props=this.props.with(2229771,"");
		addFlags(1);
		setHint4("");
		setTooltip4("");
		setCaption("");
		setPriority(0);
		setMinWidth2(0);
		setMinHeight2(0);
		setMaxWidth(0);
		setSortOrder(0);
		setEditable2(true);
		setSelectable(true);
		setScript("");
		setImageStyle(17);
	}
	
	/**
	 * After super copies from prev, flag 1 is set again from the copied selected index: set when
	 * the index is negative, cleared otherwise.
	 */
	public ListShape(ListShape prev, ShapeContext to)
	{
		super(prev, to);
		if(getSelectedIndex() < 0)
			addFlags(1);
		else
			removeFlags(1);
	}
	
	public ListShape(ShapeContext shapeHost, CJDataInputStream dis, int version) throws IOException
	{
		this(shapeHost, dis, version, null);
	}
	
	/**
	 * With alt null, fields follow the super fields in stream order, each group present only from
	 * a given version on, and older streams get the same defaults as the first constructor. With
	 * alt given, only keys absent from props get defaults, and flag 1 is re-derived from the
	 * selected index. Either way refreshText runs last so the caption matches the selected item.
	 */
	public ListShape(ShapeContext shapeHost, CJDataInputStream dis, int version, IntObjectMap alt) throws IOException
	{
		super(shapeHost, dis, version, alt);
		if(alt == null)
		{
			// Example: a version 8043 stream reads this block, the hint, the tooltip, the caption
			// and the priority. It takes defaults for the sizes, editable, selectable, script and
			// sort order.
			if(version >= 7051)
			{
				setSelectedIndex(dis.readInt());
				setItems(dis.readUTF2());
				setFirstVisible(dis.readInt());
				this.props=this.props.with(2229771,dis.readUTF2());
			} else
			{
				setSelectedIndex(-1);
				setItems("");
				setFirstVisible(1);
				this.props=this.props.with(2229771,"");
			}
			if(version >= 8007)
				setHint4(dis.readUTF2());
			else
				setHint4("");
			if(version >= 8043)
			{
				setTooltip4(dis.readUTF2());
				setCaption(dis.readUTF2());
				setPriority(dis.readInt());
			} else
			{
				setTooltip4("");
				setCaption("");
				setPriority(0);
			}
			if(version >= 8047)
			{
				setMinWidth2(dis.readInt());
				setMinHeight2(dis.readInt());
				setMaxWidth(dis.readInt());
				setEditable2(dis.readBoolean());
			} else
			{
				setMinWidth2(0);
				setMinHeight2(0);
				setMaxWidth(0);
				setEditable2(true);
			}
			if(version >= 8051)
			{
				setSelectable(dis.readBoolean());
				setScript(dis.readUTF2());
			} else
			{
				setSelectable(true);
				setScript("");
			}
			if(version >= 9017)
			{
				setSortOrder(dis.readInt());
			} else
			{
				setSortOrder(0);
			}
		} else
		{
			if(!this.props.has(2229879))
				setItems("");
			if(!this.props.has(2229881))
				setFirstVisible(1);
			if(!this.props.has(2229771))
				this.props=this.props.with(2229771,"");
			if(getSelectedIndex() < 0)
				addFlags(1);
			else
				removeFlags(1);
			if(!this.props.has(2230072))
				setHint4("");
			if(!this.props.has(2230083))
				setTooltip4("");
			if(!this.props.has(2230084))
				setCaption("");
			if(!this.props.has(2230085))
				setPriority(0);
			if(!this.props.has(2230086))
				setMinWidth2(0);
			if(!this.props.has(2230087))
				setMinHeight2(0);
			if(!props.has(2230088))
				setMaxWidth(0);
			if(!props.has(2230089))
				setEditable2(true);
			if(!props.has(2230097))
				setSelectable(true);
			if(!props.has(2230067))
				setScript("");
			if(!props.has(2230099))
				setSortOrder(0);
		}
		refreshText();
	}
	
	public ShapeComponent copy(ShapeContext newHost)
	{
		refreshFieldIndex();
		return new ListShape(this, newHost);
	}
	
	/**
	 * Writes every field of the newest layout, without checking version, in exactly the order the
	 * stream constructor reads them; changing the order on one side only breaks reading.
	 * initDefaults() is the first-visible value and clearLink() the items string.
	 */
	public void writeTo(CJDataOutputStream dos, int version) throws IOException
	{
		super.writeTo(dos, version);
		dos.writeInt(getSelectedIndex());
		dos.writeUTF2(clearLink());
		dos.writeInt(initDefaults());
		dos.writeUTF2(this.props.getString(2229771));
		dos.writeUTF2(getHint4());
		dos.writeUTF2(getTooltip4());
		dos.writeUTF2(getCaption());
		dos.writeInt(getPriority());
		dos.writeInt(getMinWidth2());
		dos.writeInt(getMinHeight2());
		dos.writeInt(getMaxWidth());
		dos.writeBoolean(isEditable());
		dos.writeBoolean(isSelectable2());
		dos.writeUTF2(getScript());
		dos.writeInt(getSortOrder());
	}
	
	/**
	 * Delegates to ChoiceShape with the selected index and the raw items string.
	 */
	public String getText()
	{
		return ChoiceShape.getItemLabel(getSelectedIndex(), clearLink());
	}
	
	/**
	 * Paints only when mode is zero or below; other modes draw nothing for this shape.
	 */
	public void renderWith(BaseCanvas canvas, boolean preview, boolean enabled, double dx, double dy, int mode)
	{
		if(mode <= 0)
			paintShape(canvas, preview, enabled, dx, dy);
	}
	
	/**
	 * Draws only for canvas font kinds 2, 3 and 4. For kind 4, enabled comes from the document's
	 * raw page count and preview from the force-active setting; the other two kinds paint as both
	 * preview and enabled. drawContent is empty here, so a border style adds no drawing of its
	 * own.
	 */
	public void paint(BaseCanvas canvas, double dx, double dy)
	{
		if(canvas.fontKind != 2 && canvas.fontKind != 3 && canvas.fontKind != 4)
			return;
		if(getBorderStyle() != null)
			drawContent(canvas, dx, dy);
		if(canvas.fontKind == 4)
		{
			boolean enabled = isEnabledFor(document.getPageCountRaw());
			paintShape(canvas, document.isForceActive(), enabled, dx, dy);
		} else
		{
			paintShape(canvas, true, true, dx, dy);
		}
	}
	
	/**
	 * Same as paint without the drawContent step.
	 */
	public void paintContent(BaseCanvas canvas, double dx, double dy)
	{
		if(canvas.fontKind != 2 && canvas.fontKind != 3 && canvas.fontKind != 4)
			return;
		if(canvas.fontKind == 4)
		{
			boolean enabled = isEnabledFor(document.getPageCountRaw());
			paintShape(canvas, document.isForceActive(), enabled, dx, dy);
		} else
		{
			paintShape(canvas, true, true, dx, dy);
		}
	}
	
	/**
	 * Draws the background first, then an optional raised inset, the caption suffix, the
	 * kind-specific body and finally the border. The inset is drawn only when first visible equals
	 * 1 and kind is 1, and it replaces the border. Both body paints receive preview || enabled, so
	 * a preview always draws as active.
	 */
	public void paintShape(BaseCanvas canvas, boolean preview, boolean enabled, double dx, double dy)
	{
		boolean isDefault = true;
		if(!isHidden())
		{
			int fill = getFillColor();
			paintBackground(canvas, dx, dy, fill);
			if(initDefaults() == 1 && getKind() == 1)
			{
				TextShape.drawInset(this, canvas, dx, dy);
				isDefault = false;
			}
		}
		// The suffix is drawn over the full bounds only when a caption exists and the suffix is
		// non-empty.
		if(hasCaption())
		{
			String suffix = getSuffix2();
			if(!OZ.isNullOrEmptyText(suffix))
			{
				Rect b = getBounds();
				drawText(suffix, canvas, dx, dy, b.left, b.top, b.right, b.bottom, enabled);
			}
		}
		switch(getKind())
		{
		default:
			break;

		case 2: // '\002'
			Rect b = getEmptyBounds();
			paintAltShape(canvas, dx, dy, b.left, b.top, b.right, b.bottom, preview || enabled);
			break;

		case 1: // '\001'
			b = getBounds();
			paintShape(canvas, dx, dy, b.left, b.top, b.right, b.bottom, preview || enabled);
			break;
		}
		if(isDefault && getBorderStyle() == null && !isFrameHidden())
			paintBorder(canvas, dx, dy);
	}
	
	public void drawContent(BaseCanvas canvas, double x, double y) {
		
	}
	
	public int initDefaults()
	{
		return props.getInt(2229881);
	}
	
	public void setFirstVisible(int value)
	{
		props=this.props.with(2229881,value);
	}
	
	public boolean isFrameHidden()
	{
		return props.getBoolean(1179654);
	}
	
	public Spacing getLineColor()
	{
		return (Spacing) props.getObject(1179650);
	}
	
	public Spacing getLeftSpacing()
	{
		return (Spacing) props.getObject(1179649);
	}
	
	public Spacing getShadowColor()
	{
		return (Spacing) props.getObject(1179652);
	}
	
	public Spacing getRightSpacing()
	{
		return (Spacing) props.getObject(1179651);
	}
	
	public int getAlignHorizontal()
	{
		return props.getIntValue(1179681);
	}
	
	public int getTextAlignMode()
	{
		return props.getIntValue(1179682);
	}
	
	public int getAlignVertical()
	{
		return props.getIntValue(1179683);
	}
	
	public int getWrapMode()
	{
		return props.getIntValue(1179684);
	}
	
	/**
	 * A border style forces 2; in design mode the raw key 2162693 is returned, otherwise the
	 * inherited rule applies.
	 */
	public int getVerticalAlign()
	{
		if(getBorderStyle() != null)
			return 2;
		if(document.isDesignMode())
			return props.getInt(2162693);
		else
			return super.getVerticalAlign();
	}

	/**
	 * Names that super accepts take precedence, and SELECTEDIDX then re-syncs flag 1 with the new
	 * index. ITEMS is handled here only when super declines it, after turning escape tokens back
	 * into characters: a$OZ$b~OZ#TABc becomes a;b followed by a tab and c. Any other name returns
	 * false.
	 */
	public boolean setProperty(String name, String value)
	{
		if(super.setProperty(name, value))
		{
			if(name.equals("SELECTEDIDX"))
				if(getSelectedIndex() < 0)
					addFlags(1);
				else
					removeFlags(1);
			return true;
		} else
		{
			if(name.equals("ITEMS"))
			{
				value = OZ.replaceText(value, "~OZ#CRLF", "\n");
				value = OZ.replaceText(value, "~OZ#TAB", "\t");
				value = OZ.replaceText(value, "$OZ$", ";");
				setItems(value);
				return true;
			} else
			{
				return false;
			}
		}
	}
	
	/**
	 * Super returns the OZ.lock marker for names it does not handle; only ITEMS is answered here,
	 * and any other name passes the marker on.
	 */
	public Object getProperty(String name)
	{
		Object value = super.getProperty(name);
		if(value != OZ.lock)
			return value;
		if(name.equals("ITEMS"))
			return clearLink();
		else
			return OZ.lock;
	}
	
	/**
	 * The row argument is not used; the result is the current selected index converted by
	 * OZ.toStringOf, so every row reads the same value.
	 */
	public String getTextAt(int i)
	{
		int v = getSelectedIndex();
		return OZ.toStringOf(Integer.valueOf(v));
	}
	
	/**
	 * Stores the selected index text for row i in the table; paintLabel reads it back.
	 */
	public void paintOverlay(AttributeTable table, int i)
	{
		table.setShapeValue(this, i, getTextAt(i));
	}
	
	/**
	 * When the table holds a value for row i, parses it leniently into the selected index and
	 * rebuilds the caption; with no value the shape is left as is.
	 */
	public void paintLabel(AttributeTable table, int i)
	{
		StringRef textRef = new StringRef("");
		if(table.getShapeValue(this, i, textRef))
		{
			setSelectedIndex(OZ.parseIntLenient((String) textRef.value));
			refreshText();
		}
	}
	
	public void setItems(String items)
	{
		props=this.props.with(2229879,items);
	}
	
	public String clearLink()
	{
		return props.getString(2229879);
	}
	
	/**
	 * Calls the inherited setCaptionText directly, skipping this class's override, so the shown
	 * text is the item at the selected index without a reverse lookup; a negative index shows an
	 * empty string.
	 */
	public void refreshText()
	{
		super.setCaptionText(formatItem(getSelectedIndex()));
	}
	
	public String formatItem(int idx)
	{
		if(idx < 0)
			return "";
		else
			return ChoiceShape.getItemAt(idx, clearLink());
	}
	
	/**
	 * Text set from outside goes through the item lookup in setTextSilent instead of being shown
	 * verbatim.
	 */
	public void setCaptionText(String text)
	{
		setTextSilent(text);
	}
	
	/**
	 * Flag 1 marks the no-selection state: it is set whenever the stored index is negative and
	 * cleared otherwise.
	 */
	public void setSelectedIndex(int selectedIndex)
	{
		this.props=this.props.with(2229553,selectedIndex);
		if(selectedIndex < 0)
			addFlags(1);
		else
			removeFlags(1);
	}
	
	public int getSelectedIndex()
	{
		return props.getInt(2229553);
	}
	
	/**
	 * If ChoiceShape.findItem matches the text against the items, the found index is selected and
	 * the found label is shown. Null or empty text clears the selection. Any other unmatched text
	 * leaves both the index and the caption unchanged.
	 */
	public void setTextSilent(String text)
	{
		String label = clearLink();
		IntRef idxRef = new IntRef(-1);
		StringRef labelRef = new StringRef("");
		if(ChoiceShape.findItem(text, label, labelRef, idxRef))
		{
			setSelectedIndex(idxRef.value);
			super.setCaptionText((String) labelRef.value);
		} else
		if(OZ.isNullOrEmptyText(text))
		{
			setSelectedIndex(-1);
			super.setCaptionText(text);
		}
	}
	
	/**
	 * Returns true only when the text moved the selected index; unmatched non-empty text returns
	 * false.
	 */
	public boolean updateValue(String text)
	{
		int i = getSelectedIndex();
		setTextSilent(text);
		return i != getSelectedIndex();
	}
	
	/**
	 * Type 0 steps forward, 1 steps back, 2 jumps to the first item, 3 to the last and 4 clears;
	 * any other type leaves prevIdx at -1 and so also clears. The candidate is stored, clickAction
	 * runs, and the index seen afterwards becomes the target. The old index is then restored so
	 * changeSelection sees a real change and runs its updates.
	 */
	public void moveSelection(int page, int type)
	{
		int cnt = countItems();
		int from = getSelectedIndex();
		int idx = from;
		int prevIdx = -1;
		if(type == 0)
		{
			// Past the last item the step wraps to 0. It goes to -1 (no selection) instead when
			// the document lacks flag 8192, the shape is clearable and a suffix exists. Example
			// with 3 items at index 2: -1 + 1 gives 0, or -2 + 1 gives -1.
			if(cnt <= idx + 1)
				if(document.hasFlag(8192) || !isClearable() || OZ.isNullOrEmptyText(getSuffix2()))
					idx = -1;
				else
					idx = -2;
			idx++;
			prevIdx = idx;
		} else
		if(type == 1)
		{
			// At index 0 under the same clearing conditions the step goes to -1. Otherwise, from 0
			// or -1 it wraps to the last item; with 3 items, 3 - 1 gives 2.
			if(idx < 1)
				if(document.hasFlag(8192) || idx != 0 || !isClearable() || OZ.isNullOrEmptyText(getSuffix2()))
					idx = cnt;
			idx--;
			prevIdx = idx;
		} else
		if(type == 2)
			prevIdx = 0;
		else
		if(type == 3)
			prevIdx = cnt - 1;
		else
		if(type == 4)
			prevIdx = -1;
		setSelectedIndex(prevIdx);
		super.clickAction(page);
		int to = getSelectedIndex();
		if(from == to)
		{
			return;
		} else
		{
			setSelectedIndex(from);
			changeSelection(to, page);
			return;
		}
	}
	
	/**
	 * Flags are read before setSelectedIndex because that call toggles flag 1, so applyChange
	 * receives the old flags. When the index already equals idx nothing is refreshed and the
	 * viewer is not marked dirty.
	 */
	public void changeSelection(int idx, int page)
	{
		int flags = getFlags2();
		int oldIdx = getSelectedIndex();
		setSelectedIndex(idx);
		if(oldIdx != getSelectedIndex())
		{
			refreshText();
			if(document.getViewer() != null)
				document.getViewer().setDirty(true);
			applyChange(page, flags);
		}
	}
	
	/**
	 * Counts the rows of the items string as the Tokenizer reads them, with trimmed
	 * comma-separated fields; a row counts only when its first field is non-empty. Any exception
	 * ends the count and returns the rows counted so far, and an empty items string gives 0.
	 */
	public int countItems()
	{
		String items = clearLink();
		int cnt = 0;
		Tokenizer tk = new Tokenizer(items);
		tk.setTrim(true);
		tk.setDelimiter(",");
		try
		{
			ObjectList list = new ObjectList(String.class);
			do
			{
				// The list is reused, so it is emptied before each row.
				list.setSize(0);
				if(!tk.nextRow(list))
					break;
				if(list.size() > 0 && !OZ.isNullOrEmptyText((String)list.get(0)))
				{
					String item = (String)list.get(0);
					cnt++;
				}
			} while(true);
		}
		catch(Exception e)
		{
		}
		return cnt;
	}
	
	public void setHint4(String text)
	{
		props=this.props.with(2230072,text);
	}
	
	public String getHint4()
	{
		return props.getString(2230072);
	}
	
	public void setTooltip4(String tooltip)
	{
		props=this.props.with(2230083,tooltip);
	}
	
	public String getTooltip4()
	{
		return props.getString(2230083);
	}
	
	public void setCaption(String caption)
	{
		props=this.props.with(2230084,caption);
	}
	
	public String getCaption()
	{
		return props.getString(2230084);
	}
	
	public void setMinWidth2(int minWidth)
	{
		props=this.props.with(2230086,minWidth);
	}
	
	public int getMinWidth2()
	{
		return props.getInt(2230086);
	}
	
	public void setMinHeight2(int minHeight)
	{
		props=this.props.with(2230087,minHeight);
	}
	
	public int getMinHeight2()
	{
		return props.getInt(2230087);
	}
	
	public void setMaxWidth(int maxWidth)
	{
		props=this.props.with(2230088,maxWidth);
	}
	
	public int getMaxWidth()
	{
		return props.getInt(2230088);
	}
	
	public void setEditable2(boolean editable)
	{
		props=this.props.with(2230089,editable);
	}
	
	public boolean isEditable()
	{
		return props.getBoolean(2230089);
	}
	
	public void setScript(String script)
	{
		props=this.props.with(2230067,script);
	}

	public String getScript()
	{
		return props.getString(2230067);
	}
	
	public void setSelectable(boolean selectable)
	{
		props=this.props.with(2230097,selectable);
	}
	
	public boolean isSelectable2()
	{
		return props.getBoolean(2230097);
	}
	
	public void setSortOrder(int sortOrder)
	{
		props=this.props.with(2230099,sortOrder);
	}
	
	public int getSortOrder()
	{
		return props.getInt(2230099);
	}
	
	/**
	 * After super, the script property (key 2230067) goes through resolveTokenValues for name. A
	 * hint that is empty or does not start with [ stays as it is. An array hint is rebuilt entry
	 * by entry, each keeping its first key mapped to the inner value for name or to the fallback.
	 * Example: entry k with inner values en: Yes and fr: Oui becomes k: Oui for name fr and k: Yes
	 * for name de.
	 */
	public void resolveTokens(String name)
	{
		super.resolveTokens(name);
		ObjectList names = new ObjectList(Integer.class);
		names.add(Integer.valueOf(2230067));
		props = resolveTokenValues(props, names, name);
		String value = getHint4();
		// kept across entries: an entry without values reuses the last fallback
		String fallback = "";
		if(OZ.isNullOrEmpty(value))
			return;
		if(!OZ.left(value, 1).equals("["))
		{
			return;
		} else
		{
			try
			{
				// the hint is a list of single-key maps; each keeps only the value for the given name
				FormArray list = new FormArray();
				FormNode node = new FormParser(value).parse();
				if(node.getType() == 2)
				{
					int size = ((FormArray)node).size();
					for(int i = 0; i < size; i++)
					{
						AttributeMap map = new AttributeMap();
						FormNode param = ((FormArray)node).get(i);
						ObjectList keys = ((AttributeMap)param).keys();
						FormNode fn = ((AttributeMap)param).getNode((String)keys.get(0));
						// An entry whose value is not a map ends the rewrite: the hint becomes the
						// whole parsed value re-serialised by toText, and entries built so far are
						// dropped.
						if(fn.getType() != 1)
						{
							setHint4(node.toText());
							return;
						}
						if(((AttributeMap)fn).containsKey(name))
						{
							String val = ((AttributeMap)fn).getNode(name).getValue();
							map.put((String) keys.get(0), new AttributeValue(val));
						}
						else
						{
							ObjectList nodeKeys = ((AttributeMap)fn).keys();
							// The fallback is the inner map's first value.
							if(nodeKeys.size() > 0)
								fallback = ((AttributeMap)fn).getNode((String)nodeKeys.get(0)).getValue();
							map.put((String) keys.get(0), new AttributeValue(fallback));
						}
						list.add(map);
					}

					setHint4(list.toText());
					return;
				} else
				{
					// A parsed value that is not an array leaves the hint unchanged.
					return;
				}
			}
			catch(Throwable e)
			{
				// Any Throwable from parsing or casting, such as an array element that is not a
				// map, empties the hint.
				setHint4("");
			}
			return;
		}
	}
	
}
