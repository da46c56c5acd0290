/*
 * Lets scripts read and change a ChoiceField that groups RadioButton items, through jsFunction_
 * methods called by the script host. Each method casts the wrapped component m_pComp, held by the
 * OZCCompCmd base, to ChoiceField. If that is null, it returns a neutral value or does nothing;
 * otherwise it reads or writes the field, often after a check call on the field's document.
 * Setters for group-wide state write the same value to the field and to every RadioButton from
 * getItems, then call propagateSelection or markDirty. Other methods look up inputs through the
 * document, build JSON-style lists of the items, or drive focus and scrolling through the
 * document's viewer.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import oz.util.form.AttributeMap;
import app.core.ObjectList;
import oz.script.builtin.ScriptContext;
import oz.cframework.cp.io.Environment;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChoiceField;
import app.client.shape.RadioButton;
import app.client.shape.ReportPage;
import app.client.shape.CellShape;
import game.client.util.UserProfile;
import app.core.MutableBoolean;
import oz.viewer.controller.ReportController;
import oz.viewer.layout.PageModel;
import oz.viewer.layout.PageManager;
import oz.viewer.control.PageView;
import oz.viewer.document.DocumentView;
import oz.util.TextBuffer;

import ozc.org.mozilla.javascript.Scriptable;

/**
 * Script wrapper whose methods all take the same first step: cast m_pComp to ChoiceField and stop
 * early when it is null.
 */
public class OZCRadioButtonGroupCmd extends OZCCompCmd
{
	/**
	 * Wraps the given component; the base class stores it as m_pComp, which every method below
	 * casts.
	 */
	public OZCRadioButtonGroupCmd(Object comp)
	{
		super(comp);
	}

	/**
	 * Creates a wrapper with no component passed in; until one is set, every method takes its null
	 * branch.
	 */
	public OZCRadioButtonGroupCmd()
	{
	}

	/**
	 * The form ID is the field's value, and is "" when no field is wrapped.
	 */
	public String jsFunction_GetFormID()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "";
		return field.getValue();
	}
	/**
	 * The document check runs before the text is normalized. The items are reset before the new
	 * value is stored, and markDirty(false) follows the change.
	 */
	public void jsFunction_SetFormID(String sID)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.document.checkEventAllowed(33554458);
		sID = OZ.requireText(sID);
		field.resetItems();
		field.setValue(sID);
		field.markDirty(false);
	}

	/**
	 * Sendable is read from the field's visibility, so hiding the field also makes it report as
	 * not sendable.
	 */
	public boolean jsFunction_IsSendable()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return false;
		return field.isVisible();
	}
	/**
	 * Writes the sendable flag as the field's visibility, then marks the field dirty.
	 */
	public void jsFunction_SetSendable(boolean bSendable)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.setVisible(bSendable);
		field.markDirty(false);
	}

	/**
	 * The unchecked value is stored in the field's label.
	 */
	public String jsFunction_GetUnCheckedValue()
	{		
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "";
		return field.getLabel();
	}
	/**
	 * This setter calls checkEventDenied rather than checkEventAllowed before storing the
	 * normalized text as the label.
	 */
	public void jsFunction_SetUnCheckedValue(String newVal)
	{ 
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.document.checkEventDenied(2048);
		newVal = OZ.requireText(newVal);
		field.setLabel(newVal);
		field.markDirty(false);
	}
	/**
	 * Reads a numeric value of another input, found by id in the field's document; returns NaN
	 * when no field is wrapped, so callers can tell that case from any real number.
	 */
	public double jsFunction_GetInputNumberValue(String id)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return Double.NaN;
		field.document.checkEventAllowed(100270048);
		id = OZ.requireText(id);
		return field.document.getNumber(id);
	}
	/**
	 * Reads the text of another input by id through the document, after the same check code that
	 * the numeric getter uses.
	 */
	public String jsFunction_GetInputValue(String id)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "";
		field.document.checkEventAllowed(100270048);
		id = OZ.requireText(id);
		return field.document.getText(id);
	}
	/**
	 * Writes a value into another input by id and returns whatever the document's setNodeValue
	 * reports.
	 */
	public boolean jsFunction_SetInputValue(String id,String value, Object code, Object scalar)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return false;
		field.document.checkEventAllowed(100242592);
		id = OZ.requireText(id);
		value = OZ.requireText(value);
		//get scalar
		MutableBoolean boolListScalar = new MutableBoolean(false);
		// code becomes the action flag, defaulting to false. scalar becomes an int, and the flag
		// set during that conversion travels on to setNodeValue.
		boolean bAction = OZ.optBoolean(null, code,false);
		int nScalar = field.document.toIntValueWithFlag(scalar,boolListScalar);
		return field.document.setNodeValue(id,value,nScalar, bAction, boolListScalar.value);
	}

	/**
	 * The uncheckable state is kept in the field's required flag.
	 */
	public boolean jsFunction_IsUnCheckable()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return false;
		return field.isRequired();
	}
	/**
	 * Stores the flag and spreads it with propagateSelection(false, ...), so no change is made on
	 * the radio buttons themselves.
	 */
	public void jsFunction_SetUnCheckable(boolean bUncheckable)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.setRequired(bUncheckable);
		field.propagateSelection(false, 65552);		
	}

	/**
	 * Maps the stored type to a name only on an exact match. Combined bits match no case: 0x201
	 * (MainScreenOnly plus EnableSubScreenOnly) returns "".
	 */
	public String jsFunction_GetMultiscreenInputType()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "";
		switch(field.getMultiScreenInputType())
		{
			case 0:
				return "Default";
			case 1:
				return "MainScreenOnly";
			case 2:
				return "SubScreenOnly";
			case 256:
				return "EnableMainScreenOnly";
			case 512:
				return "EnableSubScreenOnly";
			case 16:
				return "VisibleMainScreenOnly";
			case 32:
				return "VisibleSubScreenOnly";
			case 4095:
				return "Always";
		}
		return "";
	}

	/**
	 * Replaces the whole multiscreen value, enable bits included, so it overwrites what
	 * SetMultiscreenEnableType stored.
	 */
	public void jsFunction_SetMultiscreenInputType(String inputType)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.document.checkEventAllowed(100667418);
		inputType = OZ.requireText(inputType);
		int nValue = 0;
		// A name matching none of the tests leaves nValue at 0, the same as "Default".
		if(OZ.compareIgnoreCase(inputType, "Default") == 0)
			nValue = 0;
		else if(OZ.compareIgnoreCase(inputType, "MainScreenOnly") == 0)
			nValue = 1;
		else if(OZ.compareIgnoreCase(inputType, "SubScreenOnly") == 0)
			nValue = 2;
		else if(OZ.compareIgnoreCase(inputType, "EnableMainScreenOnly") == 0)
			nValue = 256;
		else if(OZ.compareIgnoreCase(inputType, "EnableSubScreenOnly") == 0)
			nValue = 512;
		else if(OZ.compareIgnoreCase(inputType, "VisibleMainScreenOnly") == 0)
			nValue = 16;
		else if(OZ.compareIgnoreCase(inputType, "VisibleSubScreenOnly") == 0)
			nValue = 32;
		else if(OZ.compareIgnoreCase(inputType, "Always") == 0)
			nValue = 4095;
		field.setMultiScreenInputType(nValue);
		// Every radio button gets the same value as the group, so the field and its items stay in
		// step before the change is propagated.
		ObjectList list = field.getItems();
		for(int i=0;i<list.size();i++)
		{
			RadioButton btn = (RadioButton)list.get(i);
			btn.setMultiScreenInputType(nValue);
		}
		field.propagateSelection(
			true,50458640);
	}

	/**
	 * Returns the selection as a string built by the field, after the document check.
	 */
	public String jsFunction_GetValue()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "";
		field.document.checkEventAllowed(100270048);
		return field.buildValueString(false);
	}
	/**
	 * Selects the buttons named by value and returns true when at least one button reported a
	 * change from selectFromList.
	 */
	public boolean jsFunction_SetValue(String value)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return false;
		field.document.checkEventAllowed(234460320);
		value = OZ.requireText(value);
		// appendValue splits or copies the value into this String list, which each button then
		// matches against.
		ObjectList selList = new ObjectList(String.class);
		field.appendValue(value,selList);
		boolean bFlag = false;
		ObjectList list = field.getItems();
		PageView session = field.document.getViewer().getSession();
		// The selection flags are read before any button changes, then written back through
		// setChildOption after the loop.
		int nFlags = field.getSelectionFlags();

		// Changed buttons are gathered here so their indexing and notifications run only after the
		// field's child option is set.
		ObjectList changeList = new ObjectList(RadioButton.class);

		for(int i=0;i<list.size();i++)
		{
			RadioButton btn = (RadioButton)list.get(i);
			if(btn.selectFromList(selList))
			{
				bFlag = true;
				if(btn.page != null)
				{
					// A changed button's page, when it has one, is flagged with setOnDisk(true).
					btn.page.setOnDisk(true);
				}

				changeList.add(btn);
			}
		}
		//set choiceField
		field.setChildOption(nFlags);
		for(int i=0;i<changeList.size();i++)
		{
			RadioButton btn = (RadioButton)changeList.get(i);
			// Each changed button is re-indexed in its document and reported to the viewer session
			// with the same code 15.
			btn.document.indexItem(btn,15); 
			
			session.onShapeChanged(btn, 15);
		}
		return bFlag;
	}
	/**
	 * Finds another input by id and returns its script object, or the script object of a matching
	 * container, or null.
	 */
	public Scriptable jsFunction_GetInputComponent(String id)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return null;
		// The flags returned by the check decide which findElement form is used.
		int nFlags = field.document.checkEventAllowed(100270072);
		id = OZ.requireText(id);
		CellShape comp = null;
		if(nFlags != 0)
		{
			// Non-zero flags with no bit of 0x5f9ffe0 set use the one-argument lookup. Flags with
			// such a bit, or zero flags, use findElement(id, true).
			if((nFlags & 0x5f9ffe0) == 0)
				comp = field.document.findElement(id);
			else
				comp = field.document.findElement(id,true);
		}
		else
		{
			comp = field.document.findElement(id,true);
		}
		if(comp != null)
		{
			// A found element's page is refreshed first, when the element has one, before its
			// script object is handed out.
			if(comp.page != null)
				comp.page.refreshIfNeeded();
			return comp.getScriptObject(true);
		}
		// Reached only when no element matched the id; the container lookup is the fallback.
		ChoiceField choicecomp = field.document.findContainer(id);
		if(choicecomp != null)
		{
			return choicecomp.getScriptObject(true);
		}
		return null;
	}
	/**
	 * Looks only at bits 8 to 12 (mask 0x1f00). A stored 0x101 gives 0x100 and reads
	 * "MainScreenOnly"; 0x300 matches no case and gives "".
	 */
	public String jsFunction_GetMultiscreenEnableType()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "";
		switch(field.getMultiScreenInputType() & 0x1f00)
		{
			case 0:
				return "Default";
			case 256:
				return "MainScreenOnly";
			case 512:
				return "SubScreenOnly";
			case 4096:
				return "None";
			case 3840:
				return "Always";
		}
		return "";
	}

	/**
	 * Changes only bits 8 to 12 and keeps the rest. From 0x001, "SubScreenOnly" yields 0x201.
	 */
	public void jsFunction_SetMultiscreenEnableType(String inputType)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.document.checkEventAllowed(100667418);
		inputType  = OZ.requireText(inputType);
		// The enable bits are cleared first, so "Default" or an unknown name leaves them at zero,
		// which reads back as "Default".
		int nValue = field.getMultiScreenInputType() & ~0x1f00;
		if(OZ.compareIgnoreCase(inputType, "MainScreenOnly") == 0)
			nValue |= 0x100;
		else if(OZ.compareIgnoreCase(inputType, "SubScreenOnly") == 0)
			nValue |= 0x200;
		else if(OZ.compareIgnoreCase(inputType, "Always") == 0)
			nValue |= 0xf00;
		else if(OZ.compareIgnoreCase(inputType, "None") == 0)
			nValue |= 0x1000;
		field.setMultiScreenInputType(nValue);
		// As with the input type, each radio button receives the combined value the field now
		// holds.
		ObjectList list = field.getItems();
		for(int i=0;i<list.size();i++)
		{
			RadioButton btn = (RadioButton)list.get(i);
			btn.setMultiScreenInputType(nValue);
		}
		field.propagateSelection(true, 50397200);
	}

	/**
	 * "Required" is read from the field's multi-select flag.
	 */
	public boolean jsFunction_IsRequired()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return false;
		return field.isMultiSelect();
	}
	/**
	 * Writes the flag into the field's multi-select setting and propagates it.
	 */
	public void jsFunction_SetRequired(boolean bFlag)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.setMultiSelect(bFlag);
		field.propagateSelection(true, 50397200);
	}

	/**
	 * "Confirmed" is read from the field's add-multi-field flag.
	 */
	public boolean jsFunction_IsConfirmed()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return false;
		return field.isAddMultiField();
	}
	/**
	 * Writes the flag into the field's add-multi-field setting and propagates it.
	 */
	public void jsFunction_SetConfirmed(boolean bFlag)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.setAddMultiField(bFlag);
		field.propagateSelection(true, 50331648);
	}
	/**
	 * Bit 0 of the selection flags marks the group as empty; a missing field also counts as empty.
	 */
	public boolean jsFunction_IsEmpty()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return true;
		return (field.getSelectionFlags() & 1) != 0;
	}

	/**
	 * Returns null for an empty group. Otherwise the profile is the field's selected one or,
	 * failing that, the document's pager.
	 */
	public Scriptable jsFunction_GetLastInputRevision()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return null;
		field.document.checkEventDenied(33554458);
		if((field.getSelectionFlags() & 1) != 0)
			return null;
		UserProfile profile = field.getSelectedProfile();
		if(profile == null)
			profile = field.document.getPager();
		ScriptContext ctx = field.document.loadScripts();
		// The revision object is made through the script context, so it belongs to the script
		// scope, and is then set up with the document and profile.
		OZCOZDRevisionCmd rev =
			(OZCOZDRevisionCmd)ctx.context.newObject(ctx.scope,"OZCOZDRevisionCmd", new Object[]{});
		rev.Setting(field.document,profile);
		return rev;
	}
	/**
	 * Returns 0 when there is no field or the group is empty; otherwise returns the document's
	 * timestamp for this field.
	 */
	public double jsFunction_GetLastInputTime()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return 0D;
		field.document.checkEventDenied(33554458);
		if((field.getSelectionFlags() & 1) != 0)
			return 0D;
		return field.document.getTimestamp(field);
	}
	/**
	 * Keeps only the low 16 bits of the revision value: 0x00030002 yields 2. Returns 0 for an
	 * empty group.
	 */
	public int jsFunction_GetLastInputScreenIndex()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return 0;
		field.document.checkEventDenied(33554458);
		if((field.getSelectionFlags() & 1) != 0)
			return 0;
		return (field.document.getRevisionOf(field) & 0xFFFF);
	}

	/**
	 * Multi-selectable is stored in the field's read-only flag.
	 */
	public void jsFunction_SetMultiSelectable(boolean bVisible)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.setReadOnly(bVisible);
		field.propagateSelection(true, 65552);
	}
	public boolean jsFunction_IsMultiSelectable()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return false;
		return field.isReadOnly();
	}
	
	/**
	 * The maximum count is stored through setIndex after the check, then propagated.
	 */
	public void jsFunction_SetMaxSelectableNumber(int nValue)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.document.checkEventAllowed(100667450);
		field.setIndex(nValue);
		field.propagateSelection(true, 65552);
	}
	/**
	 * Reads the maximum count back from the field's index.
	 */
	public int jsFunction_GetMaxSelectableNumber()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return 0;
		return field.getIndex();
	}
	/**
	 * Builds a JSON-style array of button ids, using each button's source ref or, when that is
	 * null or empty, its name.
	 */
	public String jsFunction_GetRadioButtons()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "[]";
		ObjectList slist = field.getItems();
		TextBuffer sb  = new TextBuffer();
		for(int i=0;i<slist.count();i++)
		{
			RadioButton btn = (RadioButton)slist.elementAt(i);
			String sID = btn.getSourceRef();
			// The buffer starts empty, so a comma goes before every item but the first. Two
			// buttons a and b give "[" + quote(a) + "," + quote(b) + "]".
			if(sb.getLength() > 0)
				sb.appendChar(',');
			if(OZ.isNullOrEmptyText(sID))
				sb.append(AttributeMap.quote(btn.getName()));
			else
				sb.append(AttributeMap.quote(sID));
		}
		sb.appendChar(']');
		// The opening bracket is added only now, after the loop, so the length test above is not
		// thrown off by it. With no items the result is "[]".
		return "["+sb.toString();
	}
	
	/**
	 * Returns the first button whose id equals sID exactly, case included. A null sID never
	 * matches.
	 */
	public Scriptable jsFunction_GetRadioButton(String sID)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return null;
		field.document.checkEventAllowed(100270048);
		ObjectList list = field.getItems();
		for(int i=0;i<list.length();i++)
		{			
			RadioButton btn = (RadioButton)list.get(i);
			String sBtnID = btn.getSourceRef();
			// An id taken from the name when the source ref is null or empty, the same rule
			// GetRadioButtons uses.
			if(OZ.isNullOrEmptyText(sBtnID))
				sBtnID = btn.getName();
			if(sBtnID.equals(sID))
				return btn.getScriptObject(true);
		}
		return null;
	}
	
	/**
	 * The value meaning code is stored in the field's size.
	 */
	public int jsFunction_GetValueMeaningCode()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return 0;
		return field.getSize();
		
	}
	/**
	 * Writes the code into the field's size and propagates it with propagateSelection(false, ...).
	 */
	public void jsFunction_SetValueMeaningCode(int nCode)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.setSize(nCode);
		field.propagateSelection(false, 65552);
	}
	/**
	 * Like GetRadioButtons, but each item is an object with "id" and "value". value is text2 when
	 * set, otherwise the button's text read with a null canvas.
	 */
	public String jsFunction_GetItemsJSON()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "[]";
		ObjectList slist = field.getItems();
		TextBuffer sb  = new TextBuffer();
		for(int i=0;i<slist.size();i++)
		{
			RadioButton btn = (RadioButton)slist.get(i);
			String sID = btn.getSourceRef();
			if(sb.getLength() > 0)
				sb.appendChar(',');
			sb.append("{\"id\":");
			if(OZ.isNullOrEmptyText(sID))
				sb.append(AttributeMap.quote(btn.getName()));
			else
				sb.append(AttributeMap.quote(sID));
			sb.append(",\"value\":");
			if(!OZ.isNullOrEmptyText(btn.getText2()))
			{
				sb.append(AttributeMap.quote(btn.getText2()));
			}
			else
				sb.append(AttributeMap.quote(btn.getText((BaseCanvas) null)));
			sb.appendChar('}');
		}
		sb.appendChar(']');
		return "["+sb.toString();
	}
	
	/**
	 * Focuses one radio button, chosen by index; does nothing outside form mode
	 * (Environment.s_beForm false).
	 */
	public void jsFunction_SetFocus(Object scalar)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.document.checkEventAllowed(167349376);
		if(!Environment.s_beForm)
			return;
		MutableBoolean boolListScalar = new MutableBoolean(false);
		// scalar becomes an item index plus a flag, and the flag passes to setFocus.
		int nItemIndex = field.document.toIntValueWithFlag(scalar, boolListScalar);
		RadioButton btn = field.findItemAt(nItemIndex);
		if(btn==null)
			return;
		ReportPage pg = btn.page;
		// A missing button, a button without a page, or a hidden page all end the call with no
		// focus change.
		if(pg == null || pg.isHidden())
			return;
		DocumentView c= 
			field.document.getViewer();
		// Focus is set only while the viewer session is enabled.
		if(c.getSession().enabled)
		{
			c.getSession().setFocus(btn,nItemIndex ,boolListScalar.value);
		}
	}

	/**
	 * Mirrors SetFocus but uses its own check code and calls killFocus whether or not the session
	 * is enabled.
	 */
	public void jsFunction_KillFocus(Object scalar)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.document.checkEventAllowed(33131648);
		if(!Environment.s_beForm)
			return;
		MutableBoolean boolListScalar = new MutableBoolean(false);
		int nItemIndex = field.document.toIntValueWithFlag(scalar, boolListScalar);
		RadioButton btn = field.findItemAt(nItemIndex);
		if(btn==null)
			return;
		ReportPage pg = btn.page;
		if(pg == null || pg.isHidden())
			return;
		DocumentView c= 
			field.document.getViewer();
		c.getSession().killFocus(btn,nItemIndex,boolListScalar.value);
	}

	/**
	 * Scrolls a radio button into view, selected by index, and fires OnEnsureVisible unless the
	 * scalar's flag is set.
	 */
	public void jsFunction_EnsureVisible(Object scalar)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.document.checkEventAllowed(33156224);
		if(!Environment.s_beForm)
			return;
		MutableBoolean boolListScalar = new MutableBoolean(false);
		int nItemIndex = field.document.toIntValueWithFlag(scalar, boolListScalar);
		DocumentView c= 
			field.document.getViewer();
		
		// In main or tone view mode with a separate page view other than the session, work
		// continues on that page view's model.
		if(((c.viewer.getSettings().getViewMode().isMainMode()) ||
				(c.viewer.getSettings().getViewMode().isToneMode())) &&
				(c.viewer.getPageView()!= null)
				&& (c.viewer.getPageView() != c.getSession()))
		{
			// work on the model of the separate page view
			c = c.viewer.getPageView().getModel();
		}

		RadioButton btn = field.findItemAt(nItemIndex);
		ReportPage pg = null;
		boolean beFlag = false;
		if(btn != null)
		{	
			pg = btn.page;
			// Scans every row and column of the page model for the button's page. A missing button
			// or a page not in the grid ends the call.
			PageModel m = c.getRenderer().getPageModel(true);
			int nrow = m.getRowCount();
			for(int i=0;i<nrow;i++)
			{
				int ncol = m.getColumnCount(i);
				for(int j=0;j<ncol;j++)
				{
					// pg is overwritten on each cell, so when beFlag ends true it holds the
					// button's own page.
					pg = m.getPage(i,j);
					if(pg == btn.page)
					{
						beFlag = true;
						break;
					}
				}
				if(beFlag)
					break;
			}

		}
		if(!beFlag)
			return;
		// Continues only when the page is visible and the document's raw page count equals the
		// item index.
		if ( !pg.isHidden() &&
			 ( field.document.getPageCountRaw() == nItemIndex )   )
		{
			// Outside main and tone modes, a separate page view is first shown at the renderer's
			// second render mode.
			if (!c.viewer.getSettings().getViewMode().isMainMode()
				&&
				!c.viewer.getSettings().getViewMode().isToneMode() && 
				(c.viewer.getPageView() != null) &&
				(c.viewer.getPageView() != c.getSession()))
			{
				c.viewer.showPageAt(c.getRenderMode2());
			}
			PageManager m = c.getRenderer();
            PageModel model = m.getPageModel(true);
            ReportPage currentPage = null;
			// The current page stays null when the model has no page at its current row and
			// column, so any found page then counts as different.
			if(model.hasPage(model.getCurrentRow(),model.getCurrentColumn()))
			{
				currentPage = model.getPage(model.getCurrentRow(),model.getCurrentColumn());
			}
			// Scrolls only when the target is not the current page and bit 0x10 of the renderer
			// flags is clear. The target is the page offset plus the page's top, at its left, with
			// no smooth scrolling.
			if ((pg != currentPage) &&
				((m.getFlags() & 0x00000010) == 0)) {
				
                boolean bSmoothScroll = false;
				int nRow = 
                    model.getPageOffset(pg.getPageNumber());
				c.getOverlay().scrollTo(nRow + pg.getTop(), pg.getLeft(), bSmoothScroll);
			}
			
			ReportController ctrl = 
				c.getOverlay().getSession().getModel().viewer;
			// The page view is used in main or tone mode when it exists; otherwise the overlay's
			// session is used.
			PageView session = 
				((ctrl.getSettings().getViewMode().isMainMode() ||
				ctrl.getSettings().getViewMode().isToneMode()) &&
				(ctrl.getPageView() != null)) ?
					ctrl.getPageView() :
						c.getOverlay().getSession();
			
			if (session != null) {

				// Brings the item's bounds on that page into view, with both trailing options
				// false.
				session.ensureVisible(pg,
					field.getBounds(nItemIndex,pg),
					false,
					false);
			}
			
			if (!boolListScalar.value) {
				field.fireInputEvent("OnEnsureVisible",nItemIndex);
			}
		}
	}
	
	/**
	 * Reports the field's enabled state.
	 */
	public boolean jsFunction_IsEnable()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return false;
		return field.isEnabled();
	}
	/**
	 * Enables or disables the field and every radio button together, after checkEventDenied, then
	 * propagates.
	 */
	public void jsFunction_SetEnable(boolean bEnable)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.document.checkEventDenied(768);
		field.setEnabled(bEnable);
		ObjectList list = field.getItems();
		for(int i=0;i<list.size();i++)
		{
			RadioButton btn = (RadioButton)list.get(i);
			btn.setEnabled(bEnable);
		}
		field.propagateSelection(true, 50397200);
	}
	
	/**
	 * The dialogue flow title is kept in the field's tooltip.
	 */
	public String jsFunction_GetDialogueFlowTitle()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "";
		return field.getTooltip();
	}
	/**
	 * Stores the normalized title as the tooltip and propagates it with propagateSelection(false,
	 * ...).
	 */
	public void jsFunction_SetDialogueFlowTitle(String sTitle)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.setTooltip(OZ.requireText(sTitle));
		field.propagateSelection(false, 65552);
	}
	
	/**
	 * The dialogue flow question is kept in the field's header text.
	 */
	public String jsFunction_GetDialogueFlowQuestion()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "";
		return field.getHeaderText();
	}
	/**
	 * Stores the normalized question as the header text and propagates it.
	 */
	public void jsFunction_SetDialogueFlowQuestion(String sQuestion)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.setHeaderText(OZ.requireText(sQuestion));
		field.propagateSelection(false, 65552);
	}
	
	/**
	 * The dialogue flow description is kept in the field's header style.
	 */
	public String jsFunction_GetDialogueFlowDescription()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "";
		return field.getHeaderStyle();
	}
	/**
	 * Stores the normalized description as the header style and propagates it.
	 */
	public void jsFunction_SetDialogueFlowDescription(String sDescription)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.setHeaderStyle(OZ.requireText(sDescription));
		field.propagateSelection(false, 65552);
	}
	
	/**
	 * The navigation message is kept in the field's header description.
	 */
	public String jsFunction_GetDialogueFlowNavigationMessage()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "";
		return field.getHeaderDescription();
	}
	/**
	 * Stores the normalized message as the header description and propagates it.
	 */
	public void jsFunction_SetDialogueFlowNavigationMessage(String sGuide)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.setHeaderDescription(OZ.requireText(sGuide));
		field.propagateSelection(false, 65552);
	}
	
	/**
	 * Synonyms are kept in the field's group style.
	 */
	public String jsFunction_GetDialogueFlowSynonyms()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "";
		return field.getGroupStyle();
	}
	
	/**
	 * Stores the normalized synonyms as the group style and propagates it.
	 */
	public void jsFunction_SetDialogueFlowSynonyms(String sEQ)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.setGroupStyle(OZ.requireText(sEQ));
		field.propagateSelection(false, 65552);
	}
	
	/**
	 * The description is written to the data source, the same property SetTag writes, so the last
	 * of the two calls wins.
	 */
	public void jsFunction_SetDescription(String sDescription)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.setDataSource(OZ.requireText(sDescription));
		field.propagateSelection(false, 65552);
	}
	
	/**
	 * Reads the data source, so it returns the same value as GetTag.
	 */
	public String jsFunction_GetDescription()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "";
		return field.getDataSource();
	}
	
	/**
	 * Decides whether the field takes input on the screen given by code. Returns false when that
	 * screen is not allowed, the field is disabled, or bit 0x1000 is set.
	 */
	public boolean jsFunction_IsMultiScreenEnable(Object code)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return false;
		int nScalar = field.document.toIntValue(code);
		//return screen type
		boolean bFlag = field.document.isSet(nScalar);
		if(!field.isAllowedFor(nScalar))
			return false;
		if(!field.isEnabled())
			return false;
		int nType = field.getMultiScreenInputType();
		// disabled on every screen
		if((nType & 0x1000) != 0)
			return false;
		//page main sub check
		if((field.document.isSet(field.document.getPageCountRaw()))
				&& !field.document.isSharedInput())
			return bFlag;
		// With any of bits 0xf0f set, the main screen (bFlag true) needs bit 0x1 or 0x100, and the
		// sub screen needs 0x2 or 0x200. A type of 0x100 fails on the sub screen.
		if((nType & 0xf0f) != 0)
		{
			if(bFlag)
				return (((nType & 1) != 0) || ((nType & 0x100) != 0));
			return (((nType & 2) != 0) || ((nType & 0x200) != 0));
		}
		// Types with none of those bits, such as 0 or 0x10, allow input on both screens.
		return true;
	}
	
	public String jsFunction_GetTag()
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "";
		return field.getDataSource();
	}
	
	/**
	 * Stores the normalized tag in the data source, shared with the description, and propagates
	 * it.
	 */
	public void jsFunction_SetTag(String sTag)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.setDataSource(OZ.requireText(sTag));
		field.propagateSelection(false, 65552);
	}
	
	/**
	 * The custom UI text goes to the extended tooltip, followed by markDirty(true) instead of a
	 * propagation.
	 */
	public void jsFunction_SetCustomUI(String sCustomUI)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.setToolTipEx(OZ.requireText(sCustomUI));
		field.markDirty(true);
	}
	
	/**
	 * An empty user id uses index 0. A non-empty id that indexOfName maps to 0 returns with no
	 * change, so index 0 is reached only through an empty id.
	 */
	@Override
	public void jsFunction_SetVisibleByParticipant(String sUserID, boolean bShow)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.document.checkEventDenied(768);
		sUserID = OZ.requireText(sUserID);
		int nIndex = 0;
		if(!OZ.isNullOrEmptyText(sUserID))
		{
			nIndex = field.document.indexOfName(sUserID);
			if(nIndex == 0)
				return;
		}
		// The visibility bit is set on the field and on every button before one propagation.
		field.setVisibleBit(nIndex, bShow);
		ObjectList list = field.getItems();
		for(int i=0;i<list.size();i++)
		{
			RadioButton btn = (RadioButton)list.get(i);
			btn.setVisibleBit(nIndex, bShow);
		}
		field.propagateSelection(true, 126992);
	}
	
	/**
	 * Reads the row set bit for the participant; an unknown non-empty id gives false.
	 */
	public boolean jsFunction_IsEnableByParticipant(String sUserID)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return false;
		sUserID = OZ.requireText(sUserID);
		int nIndex = 0;
		if(!OZ.isNullOrEmptyText(sUserID))
		{
			nIndex = field.document.indexOfName(sUserID);
			if(nIndex == 0)
				return false;
		}
		return field.isRowSetBit(nIndex);
	}
	
	/**
	 * Propagates only if the field's toggle or any button's setStateBit reported a change, so
	 * repeating a call with the same value does nothing further.
	 */
	public void jsFunction_SetEnableByParticipant(String sUserID, boolean bEnable)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.document.checkEventDenied(768);
		sUserID = OZ.requireText(sUserID);
		int nIndex = 0;
		if(!OZ.isNullOrEmptyText(sUserID))
		{
			nIndex = field.document.indexOfName(sUserID);
			if(nIndex == 0)
				return;
		}
		boolean bFlag = field.toggleRowSetBit(nIndex,bEnable);
		ObjectList list = field.getItems();
		for(int i=0;i<list.size();i++)
		{
			RadioButton btn = (RadioButton)list.get(i);
			if(btn.setStateBit(nIndex, bEnable))
				bFlag = true;
		}
		if(bFlag)
			field.propagateSelection(true, 50397200);
	}
	
	/**
	 * Reads the column set bit for the participant, with the same id rules as the other
	 * participant methods.
	 */
	public boolean jsFunction_IsRequiredByParticipant(String sUserID)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return false;
		sUserID = OZ.requireText(sUserID);
		int nIndex = 0;
		if(!OZ.isNullOrEmptyText(sUserID))
		{
			nIndex = field.document.indexOfName(sUserID);
			if(nIndex == 0)
				return false;
		}
		return field.isColumnSetBit(nIndex);
	}
	
	/**
	 * Same change tracking as SetEnableByParticipant, using the column bit on the field and the
	 * permission bit on the buttons.
	 */
	public void jsFunction_SetRequiredByParticipant(String sUserID, boolean bRequired)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		sUserID = OZ.requireText(sUserID);
		int nIndex = 0;
		if(!OZ.isNullOrEmptyText(sUserID))
		{
			nIndex = field.document.indexOfName(sUserID);
			if(nIndex == 0)
				return;
		}
		boolean bChanged = field.toggleColumnSetBit(nIndex,bRequired);
		ObjectList list = field.getItems();
		for(int i=0;i<list.size();i++)
		{
			RadioButton btn = (RadioButton)list.get(i);
			if(btn.setPermissionBit(nIndex, bRequired))
				bChanged = true;
		}
		if(bChanged)
			field.propagateSelection(true, 50397200);
	}
	
	/**
	 * The screen test on code picks the stored number: repeat offset when set, repeat direction
	 * otherwise. Numbers outside 0 to 4 give "".
	 */
	public String jsFunction_GetExecutionType(Object code)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return "";
		int nScalar = field.document.toIntValue(code);
		int nType = 0;
		if(field.document.isSet(nScalar))
			nType = field.getRepeatOffset();
		else
			nType = field.getRepeatDirection();
		switch(nType)
		{
			case 0:
				return "Default";
			case 1:
				return "Dialog";
			case 2:
				return "Dialog_At_Prev_Next";
			case 3:
				return "Direct";
			case 4:
				return "Ensurevisible_At_Prev_Next";
		}
		return "";
	}
	
	/**
	 * An unrecognized name keeps nValue at -1, so neither slot changes and markDirty is not
	 * called.
	 */
	public void jsFunction_SetExecutionType(String sExecutionType, Object code)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.document.checkEventAllowed(67113018);
		int nScalar = field.document.toIntValue(code);
		// Evaluated before the name is parsed; it picks which of the two slots the value goes
		// into.
		boolean bType = field.document.isSet(nScalar);
		int nValue = -1;
		if(OZ.compareIgnoreCase(sExecutionType, "Default") == 0)
			nValue = 0;
		else if(OZ.compareIgnoreCase(sExecutionType, "Dialog") == 0)
			nValue = 1;
		else if(OZ.compareIgnoreCase(sExecutionType, "Dialog_At_Prev_Next") == 0)
			nValue = 2;
		else if(OZ.compareIgnoreCase(sExecutionType, "Direct") == 0)
			nValue = 3;
		else if(OZ.compareIgnoreCase(sExecutionType, "Ensurevisible_At_Prev_Next") == 0)
			nValue = 4;
		if(nValue >= 0)
		{
			if(bType)
			{
				field.setRepeatOffset(nValue);
			}
			else
			{
				field.setRepeatDirection(nValue);
			}
			field.markDirty(false);
		}
	}
	
	public void jsFunction_SetGuideFocus(boolean bState)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.document.checkEventAllowed(33148032);
		if(!Environment.s_beForm)
			return;
	}
	
	public void jsFunction_KillGuideFocus(boolean bState)
	{
		ChoiceField field = (ChoiceField)m_pComp;
		if(field == null)
			return;
		field.document.checkEventAllowed(33148032);
		if(!Environment.s_beForm)
			return;
	}
}
