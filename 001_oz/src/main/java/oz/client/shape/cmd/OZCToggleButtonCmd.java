/*
 * Exposes a list-backed toggle button to scripts. Most methods cast m_pComp to ListShape and
 * return a neutral value when it is null. The items are held as one comma-separated string that
 * SetText and SetItems store with setItems, and that GetText and GetItems read back through
 * clearLink. GetItemsJSON parses that same string into a JSON array of id/value objects. SetText
 * and SetSelectedIndex call refreshText before markDirty, and several methods first run a document
 * event check with a numeric code.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.core.ObjectList;
import oz.cframework.cp.io.Environment;
import app.client.shape.ListShape;
import oz.util.TextBuffer;
import oz.util.Tokenizer;
import oz.util.form.AttributeMap;

public class OZCToggleButtonCmd extends OZCOneICCmd
{
	public OZCToggleButtonCmd(Object pComp)
	{
		super(pComp);
	}

	public OZCToggleButtonCmd()
	{
	}

	// ------------------------------------------------------------------------
	// >>> SetFormPDFScript
	public void jsFunction_SetFormPDFScript(String script) {
		ListShape pComp = (ListShape)this.m_pComp;
		if (pComp == null) return;
		
		script = OZ.requireText(script);
		
		pComp.setFormPdfScript(script);
		pComp.markDirty(false);
	}

	// ------------------------------------------------------------------------
	// <<< Click
	public void jsFunction_Click()
	{
		ListShape pListComp = (ListShape)this.m_pComp;
		if (pListComp == null) return;

		// The event check runs first; Click then acts only in form mode.
		pListComp.document.checkEventAllowed(33128576);
		
		if (! Environment.s_beForm) return;
		
		// Calls moveSelection with the document's raw page count and 0, then marks dirty with flag
		// 15, as SetSelectedIndex does.
		pListComp.moveSelection(pListComp.document.getPageCountRaw(), 0);
		pListComp.markDirty(true, 15);
	}

	// ------------------------------------------------------------------------
	// >>> SetFlatStyle
	public void jsFunction_SetFlatStyle(String s) 
	{
		ListShape pListComp = (ListShape)this.m_pComp;
		if (pListComp == null) return;
		
		pListComp.document.checkEventDenied(768);

		// Matching ignores case: Flat stores 0 and Standard stores 1 through setFirstVisible; any
		// other string changes nothing but the field is still marked dirty.
		if (OZ.compareIgnoreCase(s, "Flat") == 0) pListComp.setFirstVisible(0);
		else if (OZ.compareIgnoreCase(s, "Standard") == 0) pListComp.setFirstVisible(1);
		pListComp.markDirty(true);
	}
	
	// >>> GetFlatStyle
	public String jsFunction_GetFlatStyle() 
	{
		ListShape pListComp = (ListShape)this.m_pComp;
		if (pListComp == null) return "";
		// GetFlatStyle reads the style back from initDefaults; values other than 0 and 1 yield an
		// empty string.
		switch (pListComp.initDefaults()) {
		case 0:
			return "Flat";
		case 1:
			return "Standard";
		default:
			return "";
		}
	}

	// ------------------------------------------------------------------------
	// <<< GetSelectedIndex
	public int jsFunction_GetSelectedIndex() 
	{
		ListShape pListComp = (ListShape)this.m_pComp;
		// A missing component reads as index 0.
		if (pListComp == null) return 0;
		return pListComp.getSelectedIndex();
	}
	
	// >>> SetSelectedIndex
	public void jsFunction_SetSelectedIndex(int nSelectedIndex) 
	{
		ListShape pListComp = (ListShape)this.m_pComp;
		if (pListComp == null) return;
		
		// refreshText runs after the new index is set and before markDirty.
		pListComp.setSelectedIndex(nSelectedIndex);
		pListComp.refreshText();
		pListComp.markDirty(true, 15);
	}
	
	// ------------------------------------------------------------------------
	// <<< GetSelectedItemText
	public String jsFunction_GetSelectedItemText() 
	{
		ListShape pListComp = (ListShape)this.m_pComp;
		if (pListComp == null) return "";
		return pListComp.getText();
	}
	
	// ------------------------------------------------------------------------
	// <<< GetText
	@Override
	public String jsFunction_GetText() 
	{
		ListShape pListComp = (ListShape)this.m_pComp;
		if (pListComp == null) return "";
		// Returns the item list string through clearLink, the same text GetItemsJSON parses.
		return pListComp.clearLink();
	}
	
	// >>> SetText
	@Override
	public void jsFunction_SetText(String s)
	{
		ListShape pListComp = (ListShape)this.m_pComp;
		if (pListComp == null) return;
		
		s = OZ.requireText(s);
		
		pListComp.document.checkEventDenied(768);
		
		// The whole item list is replaced by s, after requireText and the event check.
		pListComp.setItems(s);
		pListComp.refreshText();
		pListComp.markDirty(true, 65552);
	}

	// ------------------------------------------------------------------------
	// <<< GetItems
	public String jsFunction_GetItems() 
	{
		// Alias: items and text are the same string here.
		return jsFunction_GetText();
	}
	
	// >>> SetItems
	public void jsFunction_SetItems(String s)
	{
		jsFunction_SetText(s);
	}
	
	// ------------------------------------------------------------------------
	// <<< GetItemsJSON
	public String jsFunction_GetItemsJSON() 
	{
		ListShape pListComp = (ListShape)this.m_pComp;
		if (pListComp == null) return "[]";
		
		// Each nextRow call fills result with one row's tokens, split on commas with quotes
		// honoured. Two or more tokens give id from the first and value from the second, e.g. a
		// and Apple become {"id":"a","value":"Apple"}; a single token Apple becomes
		// {"id":"Apple","value":"Apple"}. Rows whose id is empty are skipped, and tokens after the
		// second are ignored.
		String text = pListComp.clearLink(); // "Option1,Option2,...";
		Tokenizer parser = new Tokenizer(text);
		parser.setQuoteHandling(true);
		parser.setDelimiter(",");
		
		TextBuffer sb = new TextBuffer();

		// Any exception ends the parse; entries built so far are kept, and the array is still
		// closed below.
		try {
			ObjectList result = new ObjectList(String.class);
			while (true) {
				// Empties the reused list before each nextRow call.
				result.setSize(0);
				if (! parser.nextRow(result)) break;
				
				int c = result.size();
				if (c > 1) {
					String value = (String)result.get(1);
					if (! OZ.isNullOrEmptyText((String)result.get(0))) {
						// Commas are written only between entries, never before the first one.
						if (sb.getLength() > 0) sb.appendChar(',');
						sb.append("{\"id\":");
						sb.append(AttributeMap.quoteJson((String)result.get(0)));
						sb.append(",\"value\":");
						sb.append(AttributeMap.quoteJson(value));
						sb.appendChar('}');
					}
				}
				else if (c > 0) {
					String value = (String)result.get(0);
					if (! OZ.isNullOrEmptyText(value)) {
						if (sb.getLength() > 0) sb.appendChar(',');
						sb.append("{\"id\":");
						sb.append(AttributeMap.quoteJson(value));
						sb.append(",\"value\":");
						sb.append(AttributeMap.quoteJson(value));
						sb.appendChar('}');
					}
				}
			}
		} catch (Exception e) {
		}
		
		sb.appendChar(']');
		
		// The opening bracket is added last, so empty text gives [].
		return "[" + sb.toString();
	}

	// ------------------------------------------------------------------------
	// <<< GetDialogueFlowItemSynonyms
	public String jsFunction_GetDialogueFlowItemSynonyms() 
	{
		ListShape pListComp = (ListShape)this.m_pComp;
		if (pListComp == null) return "";
		// Synonyms are stored as the shape's hint4 string.
		return pListComp.getHint4();
	}
	
	// >>> SetDialogueFlowItemSynonyms
	public void jsFunction_SetDialogueFlowItemSynonyms(String synonyms) 
	{
		ListShape pListComp = (ListShape)this.m_pComp;
		if (pListComp == null) return;

		synonyms = OZ.requireText(synonyms);
		pListComp.setHint4(synonyms);
		// Passes false together with flag 65552.
		pListComp.markDirty(false, 65552);
	}
}
