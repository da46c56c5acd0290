/*
 * Models a group of radio-button options as a shape. Group settings live in the inherited props
 * map under numeric keys. The member buttons are found by scanning the document for type-code 52
 * shapes whose group is this instance, and the result is cached in c_itemList. getSelectionFlags
 * turns the members' checked states into a cached selection string, which storeSelection,
 * getSelectedProfile and the flag bits depend on; resetSelectionString and resetItems invalidate
 * those caches. When isReadOnly() is true the group takes a multi-value path (bracketed index
 * lists, comma-joined values, a selection limit); otherwise the first selected member decides the
 * value.
 */
package app.client.shape;

import common.io.CJDataInputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringMap;
import app.core.StringRef;
import oz.cframework.cp.io.Environment;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import game.client.util.StoredAttribute;
import game.client.util.AttributeTable;
import game.client.util.UserProfile;
import oz.util.TextBuffer;
import oz.util.Tokenizer;
import app.client.shape.ReportPage;
import oz.viewer.logging.ErrorLogger;

public class ChoiceField extends ShapeComponent
{
    /**
     * Cached selection text rebuilt by getSelectionFlags: "-1" means no member is selected,
     * otherwise it holds a single member position such as "2" or, on the read-only path, a list
     * such as "[0,3]"; resetSelectionString puts back "-2".
     */
    private String d_selectionString;
    /**
     * Members collected by getItems; null until first use and again after resetItems.
     */
    private ObjectList c_itemList;
    /**
     * Bit set kept apart from the props: bit 1 is set while no member is selected, and bit 8
     * mirrors the add-multi-field property through setAddMultiField.
     */
    private int d_selectionFlags;


    /**
     * Builds a fresh group with type code 81 and every property at its default. d_selectionFlags
     * is zeroed after setMultiSelect and before the later setters, so it ends as bit 1 from
     * setSelectionFlag plus bit 8 from setAddMultiField(true), that is 9.
     */
    public ChoiceField(ShapeContext shapeContext)
    {
        super(shapeContext);
        setTypeCode(81);
        setValue("");
        setVisible(true);
        props = props.with(2229772, "");
        props = props.with(2229766, "");
        setLabel("");
        setRequired(false);
        setMultiSelect(false);
        d_selectionFlags =0;
        d_selectionString = "-2";
        setSelectionFlag(1);
        setTableRow(0);
        setReadOnly(false);
        setIndex(0);
        setSize(0);
        setEnabled(true);
        setToolTip("");
        setHeaderText("");
        setHeaderStyle("");
        setHeaderDescription("");
        setGroupStyle("");
        setGlobalHeader("");
        setGlobalFooter("");
        setGlobalMarginTop("");
        setGlobalMarginBottom("");
        setGlobalMarginLeft(0);
        setGlobalMarginRight(0);
        setXMargin(0);
        setYMargin(0);
        setSelectedAlign(0);
        setShowPerforation(true);
        setWordWrap(true);
        setBackground("");
        setDataSource("");
        setAddMultiField(true);
        setExportGroup("");
        setToolTipEx("");
        setRowSet(0);
        setColumnSet(1);
        setRepeatOffset(0);
        setRepeatDirection(0);
    }
    
    
    /**
     * Copies the flag bits but not the cached selection string, which starts stale, and c_itemList
     * starts null, so the copy recomputes both from its own members on first use.
     */
    public ChoiceField(ChoiceField originalShape, ShapeContext shapeContext)
    {
        super(originalShape, shapeContext);
        this.d_selectionFlags = originalShape.d_selectionFlags;
        this.d_selectionString = "-2";
    }
    

    /**
     * Reads a stored group. When the add-multi-field property is absent it defaults to true, and
     * it is re-applied through its setter so bit 8 of the flags matches it. Missing properties get
     * the plain constructor's defaults only when fixupObjects is non-null; with null they stay
     * absent.
     */
    public ChoiceField(ShapeContext shapeContext, CJDataInputStream dataInput, int version, IntObjectMap fixupObjects)
        throws IOException
    {
        super(shapeContext, dataInput, version, fixupObjects);
        d_selectionFlags = 0;
        setAddMultiField(!super.props.has(2230120) || isAddMultiField());
        d_selectionString = "-2";
        if (fixupObjects != null)
        {
            if (!super.props.has(2229800))
            {
                setEnabled(true);
            }
            if (!super.props.has(2230027))
            {
                setMultiSelect(false);
            }
            if (!super.props.has(2295604))
            {
                setToolTip("");
            }
            if (!super.props.has(2230069))
            {
                setHeaderText("");
            }
            if (!super.props.has(2230070))
            {
                setHeaderStyle("");
            }
            if (!super.props.has(2230071))
            {
                setGroupStyle("");
            }
            if (!super.props.has(2230080))
            {
                setGlobalHeader("");
            }
            if (!super.props.has(2230096))
            {
                setGlobalFooter("");
            }
            if (!super.props.has(2230083))
            {
                setGlobalMarginTop("");
            }
            if (!super.props.has(2230084))
            {
                setGlobalMarginBottom("");
            }
            if (!super.props.has(2230085))
            {
                setGlobalMarginLeft(0);
            }
            if (!super.props.has(2230086))
            {
                setGlobalMarginRight(0);
            }
            if (!super.props.has(2230087))
            {
                setXMargin(0);
            }
            if (!super.props.has(2230088))
            {
                setYMargin(0);
            }
            if (!super.props.has(2230089))
            {
                setShowPerforation(true);
            }
            if (!super.props.has(2230097))
            {
                setWordWrap(true);
            }
            if (!super.props.has(2230067))
            {
                setBackground("");
            }
            if (!super.props.has(2230113))
            {
                setDataSource("");
            }
            if (!super.props.has(2230121))
            {
                setExportGroup("");
            }
            if (!super.props.has(2230128))
            {
                setToolTipEx("");
            }
            if (!super.props.has(2230133))
            {
                setRowSet(0);
            }
            if (!super.props.has(2230134))
            {
                setColumnSet(1);
            }
            if (!super.props.has(2230137))
            {
                setRepeatOffset(0);
            }
            if (!super.props.has(2230136))
            {
                setRepeatDirection(0);
            }
            if (!super.props.has(2230016))
            {
                setIndex(0);
            }
        }
    }


    @Override
    public ShapeComponent copy(ShapeContext shapeContext)
    {
        return new ChoiceField(this, shapeContext);
    }


    /**
     * Falls back to the shape name when the value is empty; selectOption uses this text to find
     * same-named shapes in child documents.
     */
    public String getDisplayValue()
    {
        String displayValue = getValue();
        if (OZ.isEmpty(displayValue))
        {
            displayValue = getName();
        }
        return displayValue;
    }


    @Override
    public void paint(BaseCanvas canvas, double x, double y)
    {
    }


    public void setValue(String value)
    {
        props = props.with(2229776, value);
    }


    public String getValue()
    {
        return props.getString(2229776);
    }


    public void setVisible(boolean flag)
    {
        props = props.with(2229797, flag);
    }


    public boolean isVisible()
    {
        return props.getBoolean(2229797);
    }


    public void setLabel(String label)
    {
        props = props.with(2229778, label);
    }


    public String getLabel()
    {
        return props.getString(2229778);
    }


    /**
     * Negative indexes are ignored and keep the previous value; canSelect reads this property as
     * its selection limit.
     */
    public void setIndex(int index)
    {
        if (index < 0)
        {
            return;
        }
        props = props.with(2230016, index);
    }


    public int getIndex()
    {
        return props.getInt(2230016);
    }


    public void setRequired(boolean flag)
    {
        props = props.with(2229841, flag);
    }


    public boolean isRequired()
    {
        return props.getBoolean(2229841);
    }


    public void setReadOnly(boolean flag)
    {
        props = props.with(2229910, flag);
    }


    public boolean isReadOnly()
    {
        return props.getBoolean(2229910);
    }


    public void setSize(int size)
    {
        props = props.with(2230041, size);
    }


    public int getSize()
    {
        return props.getInt(2230041);
    }


    public void setEnabled(boolean flag)
    {
        props = props.with(2229800, flag);
    }


    public boolean isEnabled()
    {
        return props.getBoolean(2229800);
    }


    public void select(int option)
    {
        setSelectedIndex(option, false);
    }


    /**
     * Records the revision first. Then, when property 2229766 holds a non-empty name, it sets the
     * document's named bit for that name to i. Passing flag as true suppresses the OnValueChanged
     * event.
     */
    public void setSelectedIndex(int i, boolean flag)
    {
        document.recordRevision(this, i);
        if (props.has(2229766) && !OZ.isEmpty(props.getString(2229766)))
        {
            document.setNamedBit(props.getString(2229766), i);
        }
        if (!flag)
        {
            fireInputEvent("OnValueChanged", i);
        }
    }


    /**
     * Acts only in form mode and only when a pending result exists whose form options enable
     * input-event commands. The parameters are, in order, the render mode, the value (or the name
     * when the value is empty), the event name and the index as text. They are posted on the
     * viewer's event bus unless the document model's mode is 2, in which case they are logged
     * instead.
     */
    public void fireInputEvent(String eventName, int index)
    {
        if (Environment.s_beForm)
        {
            if (document.getDocumentView().peekPendingResult() == null)
            {
                return;
            }
            if (!document.getDocumentView().peekPendingResult().getFormOptions().isInputEventCommand())
            {
                return;
            }
            String v = getValue();
            if (v.length() == 0)
            {
                v = getName();
            }
            ObjectList parms = new ObjectList(String.class);
            parms.add(OZ.toText(Integer.valueOf(document.getDocumentView().getRenderMode2())));
            parms.add(v);
            parms.add(eventName);
            parms.add(OZ.toStringOf(Integer.valueOf(index)));
            if (document.getDocumentView().viewer.getDocumentModel().mode != 2)
            {
                document.getDocumentView().viewer.getEventBus().post("OZEFormInputEventCommand", parms);
            }
            else
            {
                ErrorLogger.logEvent(parms);
            }
        }
        return;
    }


    /**
     * When the cache is not stale, the flags are returned without looking at the members, so after
     * members change resetSelectionString must be called first. optionIndex starts at -1 and rises
     * once per member, so it always equals the member's position in getItems.
     */
    @Override
    public int getSelectionFlags()
    {
        // "-2" marks the cached selection string as stale
        if (d_selectionString.equals("-2"))
        {
            boolean foundOne = false;
            ObjectList members = getItems();
            int optionIndex = -1;

            if (!isReadOnly())
            {
                RadioButton member;

                // Check for one selection
                for (int i = 0; i < members.size(); i++)
                {
                    member = (RadioButton)members.get(i);
                    optionIndex += 1;
                    if (member.isSelected())
                    {
                        // Stops at the first selected member; if none is selected the string stays
                        // "-2" here and is replaced by "-1" below.
                        foundOne = true;
                        break;
                    }
                }
                if (foundOne)
                    d_selectionString = OZ.toText(Integer.valueOf(optionIndex));
            }
            else // Multiple selections
            {
                // Example: with members 0 to 3 and only 1 and 3 selected, the string goes "[",
                // "[1", "[1,3" and finally "[1,3]".
                d_selectionString = "";
                RadioButton member;

                // Collect every checked option as "[i,j,...]"
                for (int i = 0; i < members.size(); i++)
                {
                    member = (RadioButton)members.get(i);
                    optionIndex += 1;
                    if (member.isSelected())
                    {
                        foundOne = true;
                        if (OZ.isEmpty(d_selectionString))
                        {
                            d_selectionString = "[";
                        }
                        else
                        {
                            d_selectionString = d_selectionString + ",";
                        }
                        d_selectionString = d_selectionString +
                                            OZ.toText(Integer.valueOf(optionIndex));
                    }
                }
                if (foundOne)
                {
                    d_selectionString += "]";
                }
            }
            // A result of "-1" always comes with bit 1 set, and any found selection clears that
            // bit.
            if (!foundOne)
            {
                d_selectionString = "-1";
                setSelectionFlag(1);
            }
            else
            {
                clearSelectionFlag(1);
            }
        }
        return d_selectionFlags;
    }


    /**
     * ORs the given bits into the flags; clearSelectionFlag below removes them with AND NOT.
     * Neither touches the selection string.
     */
    public void setSelectionFlag(int setselectionFlags)
    {
        d_selectionFlags |= setselectionFlags;
    }


    public void clearSelectionFlag(int clearselectionFlags)
    {
        d_selectionFlags &= ~clearselectionFlags;
    }


    public void setMultiSelect(boolean pick)
    {
        props = props.with(2230027, pick);
    }


    public boolean isMultiSelect()
    {
        return props.getBoolean(2230027);
    }


    /**
     * Keeps bit 8 of d_selectionFlags in step with the stored property, so readers of
     * getSelectionFlags see the same setting.
     */
    public void setAddMultiField(boolean pick)
    {
        props = props.with(2230120, pick);
        if (pick)
            setSelectionFlag(8);
        else
            clearSelectionFlag(8);
    }


    public boolean isAddMultiField()
    {
        return props.getBoolean(2230120);
    }


    /**
     * The next getSelectionFlags call rebuilds the string from the members.
     */
    public void resetSelectionString()
    {
        d_selectionString = "-2";
    }


    public void propagateSelection(boolean deferAutoIndex, int selectionFlags)
    {
        markDirty(deferAutoIndex, selectionFlags);
    }

    /**
     * Does nothing when the viewer has no session or when the document flags share any bit with
     * 0x200001a. Otherwise it replaces the document selection with this group. When deferAutoIndex
     * is set and the flags are zero or share a bit with 0x1f9eca0, it also selects every member,
     * marks its page on disk, resets its option to -1 and repaints it on the main page view.
     */
    @Override
    public void markDirty(boolean deferAutoIndex, int selectionFlags)
    {
        if (document.getViewer().getSession() == null)
            return;
        int modifiers = 0;
        modifiers = document.getFlags();
        if (modifiers != 0)
        {
            if ((modifiers & 0x200001a) != 0)
                return;
        }

        document.clearSelection();

        document.select(this, selectionFlags);

        if ((deferAutoIndex) &&
            (modifiers == 0 ||
             ((modifiers & 0x1f9eca0) != 0)))
        {
            oz.viewer.control.PageView reportPage = document.getViewer().getMainPageView();
            ObjectList memberList = getItems();
            RadioButton r = null;

            for (int memberIndex = 0; memberIndex < memberList.size(); memberIndex++)
            {
                r = (RadioButton) memberList.get(memberIndex);
                // Members without a page are still selected, reset and repainted; only the on-disk
                // mark is skipped.
                if (r.page != null)
                {
                    r.page.setOnDisk(true);
                }
                document.select(r, selectionFlags);
                r.setOption(-1);
                reportPage.repaint(r, selectionFlags);
            }
        }
    }



    public int getTableRow()
    {
        return props.getInt(2229856);
    }


    public void setTableRow(int indexLimit)
    {
        props = props.with(2229856, indexLimit);
    }


    // fully qualified unique name
    public String getQualifiedName(int scope)
    {
        // Scope 2002 and above removes every bracketed part from the value before adding serial
        // and table row: value "a[1]b[2]" with serial 7 and row 3 gives "ab_7_3". A "[" with no
        // later "]" ends the stripping and is kept. Scope 2001 gives value and serial, and
        // anything lower gives just the serial.
        if (scope >= 2002)
        {
            String name = getValue();
            int pos = name.indexOf('[');
            while (pos >= 0)
            {
                int endpos = name.indexOf(']', pos);
                if (endpos < 0)
                    break;
                name = OZ.substring(name, 0, pos) +
                       OZ.tail(name, endpos + 1);
                pos = name.indexOf('[');
            }
            return name + "_" + getSerial() + "_" + OZ.toText(Integer.valueOf(getTableRow()));
        }
        if (scope >= 2001)
        {
            return getValue() + "_" + getSerial();
        }
        return OZ.toText(Integer.valueOf(getSerial()));
    }


    public void storeSelection(AttributeTable selectionTable, int row)
    {
        // Refreshes a stale d_selectionString so the stored text matches the members' current
        // state.
        getSelectionFlags();

        selectionTable.setShapeValue(this, row, d_selectionString);
    }


    public void loadSelection(AttributeTable selectionTable, int row)
    {
        StringRef outValue = new StringRef("");
        if (selectionTable.getShapeValue(this, row, outValue))
        {
        }
    }


    /**
     * Uses this group's position in the document's groups list as the row in the viewer's page
     * data. Returns null at the first failed step: group not listed, no viewer, no page data,
     * empty type factory list, no entry at that row, or an entry index outside that list.
     */
    public UserProfile getSelectedProfile()
    {
        int Found = document.getGroups().indexOf(this);
        if (Found < 0)
            return null;

        if (document.getViewer() == null)
            return null;

        AttributeTable LookupOption = document.getViewer().getPageData(document.docKey);
        if (LookupOption == null)
            return null;

        if (document.getViewer().getTypeFactory(document.docKey).length() == 0)
            return null;

        StoredAttribute LutLookup = LookupOption.getEntryAt(Found);
        if (LutLookup == null)
            return null;

        int Index = LutLookup.index;
        if (Index < 0)
            return null;

        ObjectList SelectionList = document.getViewer().getTypeFactory(document.docKey);
        if (Index >= SelectionList.length())
            return null;

        // Refreshes a stale string first, so a selection changed since the entry was stored fails
        // the comparison and makes the method return null.
        getSelectionFlags();
        // The stored selection must match the current one
        if (!LutLookup.value.equals(d_selectionString))
            return null;

        return (UserProfile)SelectionList.elementAt(Index);

    }
    

    @Override
    public boolean applyOption(String type, String text)
    {
        if (super.applyOption(type, text))
        {
            return true;
        }
        return false;
    }


    /**
     * Skips empty values and the label, which buildValueString returns when nothing is selected.
     * When isReadOnly() is true, the value is read as one comma-separated row with quoted fields,
     * the format buildValueString writes, and its fields are added. Any exception from the
     * tokenizer is caught and dropped. Otherwise the value is added whole.
     */
    public void appendValue(String value, ObjectList selectedValueList)
    {
        if (OZ.isEmpty(value))
        {
            return;
        }
        if (value.equals(getLabel()))
        {
            return;
        }

        if (isReadOnly())
        {
            Tokenizer tok = new Tokenizer(value);
            tok.setQuoteHandling(true);
            tok.setDelimiter(",");
            try
            {
                tok.nextRow(selectedValueList);
            }
            catch (Exception ex)
            {
            }
        }
        else
        {
            selectedValueList.add(value);
        }

    }


    /**
     * When isReadOnly() is true, joins the getText2 values of the selected members with commas;
     * otherwise returns the first selected member's value. Hidden members are skipped only when
     * hiddenOutput is true. With no selection, or an empty join, the label is returned.
     */
    public String buildValueString(boolean hiddenOutput)
    {
        ObjectList vGroupChildren = getItems();

        if (isReadOnly())
        {
            TextBuffer valueStringBuf = new TextBuffer();
            StringMap selectedValuesMap = new StringMap();
            // When this form option is true, a value already emitted is skipped, so equal values
            // appear once.
            boolean uniqueValuesOnly = document.getDocumentView().peekPendingResult().getFormOptions().isAllowDuplicatedRadioItem();

            int i, n;
            RadioButton member;

            for (n = 0; n < vGroupChildren.size(); n++)
            {
                member = (RadioButton)vGroupChildren.get(n);
                if (hiddenOutput && member.isHidden())
                {
                    continue;
                }
                if (member.isSelected())
                {
                    String relValue = member.getText2();
                    if (uniqueValuesOnly)
                    {
                        if (selectedValuesMap.containsKey(relValue))
                        {
                            continue;
                        }
                        selectedValuesMap.put(relValue, true);
                    }
                    // Values with commas, quotes or line breaks are quoted
                    boolean quoteFlag = false;
                    // Quotes inside are doubled before the whole value is wrapped: a,b becomes
                    // "a,b" and say "hi" becomes "say ""hi""". A value containing a line feed
                    // loses its carriage returns and is wrapped too.
                    i = relValue.indexOf(44);
                    if (i != -1)
                    {
                        quoteFlag = true;
                    }
                    i = relValue.indexOf(34);
                    if (i != -1)
                    {
                        relValue = OZ.replace(relValue, "\"", "\"\"");
                        quoteFlag = true;
                    }
                    i = relValue.indexOf(10);
                    if (i != -1)
                    {
                        relValue = OZ.replace(relValue, "\r", "");
                        quoteFlag = true;
                    }
                    if (quoteFlag)
                    {
                        relValue = "\"" + relValue + "\"";
                    }

                    if (valueStringBuf.length() > 0)
                    {
                        valueStringBuf.append(',');
                    }
                    valueStringBuf.append(relValue);
                }
            }

            if (valueStringBuf.length() > 0)
            {
                return valueStringBuf.toString();
            }

        }
        else
        {
            RadioButton member;
            for (int n = 0; n < vGroupChildren.size(); n++)
            {
                member = (RadioButton)vGroupChildren.get(n);
                if (hiddenOutput && member.isHidden())
                {
                    continue;
                }
                if (member.isSelected())
                {
                    return member.getText2();
                }
            }
        }

        return getLabel();
    }


    /**
     * Compares setOption with the group's flag bits, which also refreshes a stale selection
     * string, and returns when they are equal. Otherwise, in form mode only, it passes the same
     * value to every member's setOption.
     */
    public void setChildOption(int setOption)
    {
        int GroupOption = getSelectionFlags();

        if (setOption == GroupOption)
        {
            return;
        }

        if (Environment.s_beForm)
        {
            ObjectList childList = getItems();

            RadioButton fld = null;
            int childsetOption = setOption;
            for (int i = 0; i < childList.size(); i++)
            {
                fld = (RadioButton) childList.get(i);
                fld.setOption(childsetOption);
            }
        }
    }


    /**
     * Unions the rectangles of members that sit on a non-hidden page and can show for ddflags.
     * With a null shapePage, the page of the first such member is used, so only members on that
     * one page count. Returns the zero rectangle when no member qualifies.
     */
    public Rect getBounds(int ddflags, ReportPage shapePage)
    {
        Rect bounds = new Rect(0.0, 0.0, 0.0, 0.0);

        ObjectList vGroupChildren = getItems();
        RadioButton member;

        for (int n = 0; n < vGroupChildren.size(); n++)
        {
            member = (RadioButton)vGroupChildren.get(n);
            if (!member.page.isHidden() && member.canShowTo(ddflags))
            {
                if (shapePage == null)
                    shapePage = member.page;
                if (member.page == shapePage)
                {
                    Rect memberBounds = new Rect(member.getLeft(), member.getTop(),
                                                 member.getLeft() + member.getWidth(),
                                                 member.getTop() + member.getHeight());
                    if (bounds.isEmpty())
                        bounds = memberBounds;
                    else
                        bounds.union(bounds, memberBounds);
                }
            }
        }

        return bounds;
    }


    /**
     * Returns the first member, in getItems order, whose page is not hidden and which is enabled
     * for ddflags, or null.
     */
    public RadioButton findItemAt(int ddflags)
    {
        ObjectList vGroupChildren = getItems();
        RadioButton member;

        for (int n = 0; n < vGroupChildren.size(); n++)
        {
            member = (RadioButton)vGroupChildren.get(n);
            if (!member.page.isHidden() && member.isEnabledFor(ddflags))
                return member;
        }

        return null;
    }


    /**
     * Needed when radio buttons are added, removed or regrouped, because getItems keeps its first
     * result. It also marks the selection string stale, since member positions may shift.
     */
    public void resetItems()
    {
        resetSelectionString();
        c_itemList = null;
    }



    // Lazily collects the radio buttons of the document that belong to this group
    public ObjectList getItems()
    {
        if (c_itemList != null)
            return c_itemList;

        c_itemList = new ObjectList(RadioButton.class);

        // Members follow the order of document.getAllNodes(), and that order defines the positions
        // used in the selection string and in canSelect.
        ObjectList shapeList = document.getAllNodes();
        ShapeComponent shape;
        int n = shapeList.size();
        for (int i = 0; i < n; i++)
        {
            shape = (ShapeComponent)shapeList.get(i);
            if (shape.getTypeCode() == 52)
            {
                RadioButton radioButton = (RadioButton)shape;
                // Group membership is checked by reference, so only buttons pointing at this exact
                // instance are collected.
                if (radioButton.getGroup() == this)
                    c_itemList.append(radioButton);
            }
        }

        return c_itemList;
    }


    public void setToolTip(String str)
    {
        props = props.with(2295604, str);
    }


    /**
     * Returns an empty string when the property was never set, as do the header and group-style
     * getters below.
     */
    public String getToolTip()
    {
        if (!props.has(2295604))
            return "";
        return props.getString(2295604);
    }


    public void setHeaderText(String str)
    {
        props = props.with(2230069, str);
    }


    public String getHeaderText()
    {
        if (!props.has(2230069))
            return "";
        return props.getString(2230069);
    }


    public void setHeaderStyle(String str)
    {
        props = props.with(2230070, str);
    }


    public String getHeaderStyle()
    {
        if (!props.has(2230070))
            return "";
        return props.getString(2230070);
    }


    public void setHeaderDescription(String str)
    {
        props = props.with(2230100, str);
    }


    public String getHeaderDescription()
    {
        if (!props.has(2230100))
            return "";
        return props.getString(2230100);
    }


    public void setGroupStyle(String str)
    {
        props = props.with(2230071, str);
    }


    public String getGroupStyle()
    {
        if (!props.has(2230071))
            return "";
        return props.getString(2230071);
    }


    public void setDataSource(String str)
    {
        props = props.with(2230113, str);
    }


    public String getDataSource()
    {
        return props.getString(2230113);
    }


    public void setExportGroup(String str)
    {
        props = props.with(2230121, str);
    }


    public String getExportGroup()
    {
        return props.getString(2230121);
    }


    public void setToolTipEx(String str)
    {
        props = props.with(2230128, str);
    }


    public void setRowSet(int column)
    {
        props = props.with(2230133, column);
    }


    public int getRowSet()
    {
        return props.getInt(2230133);
    }


    public void setColumnSet(int row)
    {
        props = props.with(2230134, row);
    }


    public int getColumnSet()
    {
        return props.getInt(2230134);
    }


    // Bit 0 is stored inverted, bits 1..30 as they are; higher bits are ignored
    public boolean toggleRowSetBit(int bitIndex, boolean setBit)
    {
        // Returns true only when the stored value changed. Indexes below 1, negatives included,
        // address bit 0. Example starting from 0: (0, true) returns false because a clear bit 0
        // already reads as set, (0, false) stores 1, and (3, true) stores 8.
        if (bitIndex > 30)
            return false;
        int flags = getRowSet();
        if (bitIndex < 1)
        {
            if ((((flags & 1)) == 1) == setBit)
            {
                setRowSet(flags ^ 1);
                return true;
            }
        }
        else
        {
            if ((((flags >>> bitIndex) & 1) == 1) != setBit)
            {
                setRowSet(flags ^ (1 << bitIndex));
                return true;
            }
        }
        return false;
    }


    /**
     * Uses the same encoding as toggleRowSetBit: for bit 0 it reports true when the stored bit is
     * clear.
     */
    public boolean isRowSetBit(int bitIndex)
    {
        if (bitIndex > 30)
            return false;
        int flags = getRowSet();
        if (bitIndex < 1)
            return (flags & 1) == 0;
        return ((flags >>> bitIndex) & 1) == 1;
    }


    /**
     * Same encoding and return rule as toggleRowSetBit, applied to the column-set property; its
     * default of 1 makes isColumnSetBit(0) false.
     */
    public boolean toggleColumnSetBit(int bitIndex, boolean setBit)
    {
        if (bitIndex > 30)
            return false;
        int flags = getColumnSet();
        if (bitIndex < 1)
        {
            if ((((flags & 1)) == 1) == setBit)
            {
                setColumnSet(flags ^ 1);
                return true;
            }
        }
        else
        {
            if ((((flags >>> bitIndex) & 1) == 1) != setBit)
            {
                setColumnSet(flags ^ (1 << bitIndex));
                return true;
            }
        }
        return false;
    }


    public boolean isColumnSetBit(int bitIndex)
    {
        if (bitIndex > 30)
            return false;
        int flags = getColumnSet();
        if (bitIndex < 1)
            return (flags & 1) == 0;
        return ((flags >>> bitIndex) & 1) == 1;
    }


    /**
     * Multi-select groups include every option. Otherwise, when bit 0 of the column set is 1, the
     * option is mapped to a set number through document.mapScreen. Set 0 excludes the option, and
     * any other set includes it only when that bit of the column set is 1. Example: column set 5
     * includes set 2 and excludes sets 1 and 0.
     */
    public boolean isIncluded(int option)
    {
        if (isMultiSelect())
        {
            return true;
        }

        // Check if the input is excluded based on the recordset group set
        int mode = getColumnSet();
        if ((mode & 1) != 0)
        {
            // Which col cset?
            int cset = document.mapScreen(option);
            if (cset == 0)
            {
                return false;
            }
            else
            {
                if (((mode >>> cset) & 1) == 0)
                {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * When the document settings are marked selected, gathers shapes named by getDisplayValue from
     * every child document. If more than one turns up, they are all moved through
     * ShapeDocument.moveNodes with this group's current value string, and the normal path is
     * skipped. Otherwise the option is selected, which may fire OnValueChanged, and selectionFlags
     * is pushed to the members.
     */
    public void selectOption(int optionIndex, int selectionFlags)
    {
        if (document.settings.selected)
        {
            ObjectList list = new ObjectList(ShapeComponent.class);
            ShapeDocument doc;
            for (int i = 0; i < document.settings.children.length(); i++)
            {
                doc = (ShapeDocument) document.settings.children.get(i);

                doc.collectByName(getDisplayValue(), list);
            }
            if (list.length() > 1) // found at least one other
            {
                ShapeDocument.moveNodes(list, buildValueString(false),
                                        optionIndex, true, true, this, selectionFlags);
                return;
            }
        }
        select(optionIndex);
        setChildOption(selectionFlags);
    }


    public void setRepeatDirection(int type)
    {
        props = props.with(2230136, type);
    }


    public int getRepeatDirection()
    {
        return props.getInt(2230136);
    }


    public void setRepeatOffset(int offset)
    {
        props = props.with(2230137, offset);
    }


    public int getRepeatOffset()
    {
        return props.getInt(2230137);
    }


    public void setGlobalHeader(String str)
    {
        props = props.with(2230080, str);
    }


    public void setGlobalFooter(String str)
    {
        props = props.with(2230096, str);
    }


    public void setGlobalMarginTop(String str)
    {
        props = props.with(2230083, str);
    }


    public void setGlobalMarginBottom(String str)
    {
        props = props.with(2230084, str);
    }


    public void setGlobalMarginLeft(int displacement)
    {
        props = props.with(2230085, displacement);
    }


    public void setGlobalMarginRight(int displacement)
    {
        props = props.with(2230086, displacement);
    }


    public void setXMargin(int size)
    {
        props = props.with(2230087, size);
    }


    public void setYMargin(int expsize)
    {
        props = props.with(2230088, expsize);
    }


    public void setShowPerforation(boolean borderFlag)
    {
        props = props.with(2230089, borderFlag);
    }


    public void setBackground(String color)
    {
        props = props.with(2230067, color);
    }


    public void setWordWrap(boolean contentFlag)
    {
        props = props.with(2230097, contentFlag);
    }


    public void setSelectedAlign(int measure)
    {
        props = props.with(2230099, measure);
    }


    /**
     * Resolves tokens only in the tooltip, header text, header style, header description and
     * background properties, using option; other string properties stay as stored.
     */
    public void resolveTokens(String option)
    {
        ObjectList list = new ObjectList(Integer.class);
        list.add(Integer.valueOf(2295604));
        list.add(Integer.valueOf(2230069));
        list.add(Integer.valueOf(2230070));
        list.add(Integer.valueOf(2230100));
        list.add(Integer.valueOf(2230067));

        props = ShapeControl.resolveTokenValues(props, list, option);
    }


    // In multi-selection mode, refuses new options once the limit from getIndex() is reached
    public boolean canSelect(RadioButton candidate)
    {
        // Groups where isReadOnly() is false are never limited. An uncheckable candidate is always
        // refused, and a limit below 1 means no limit.
        if (!isReadOnly())
        {
            return true;
        }
        if (!candidate.isCheckable())
        {
            return false;
        }
        int checkedCount = 0;
        int limit = getIndex();
        if (limit < 1)
        {
            return true;
        }
        // Only the first limit selected members, in getItems order, are recorded by shape key,
        // while the count covers all selected ones. Example: limit 2 with members 0, 2 and 4
        // selected gives a count of 3 and keys for 0 and 2, so member 0 is allowed while member 4
        // and any unselected member are refused.
        StringMap checkedKeys = new StringMap();
        ObjectList members = getItems();
        for (int i = 0; i < members.length(); i++)
        {
            RadioButton member = (RadioButton) members.elementAt(i);
            if (member.isSelected() && ++checkedCount <= limit)
            {
                checkedKeys.put(member.getShapeKey(), i);
            }
        }
        if (checkedCount >= limit)
        {
            if (checkedKeys.containsKey(candidate.getShapeKey()) && candidate.isSelected())
            {
                return true;
            }
            return false;
        }
        return true;
    }

}
