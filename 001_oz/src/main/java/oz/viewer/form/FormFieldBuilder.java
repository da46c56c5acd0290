/*
 * Turns the parameter definitions of the current report's first document into toolbar form
 * controls and keeps them, in creation order, in the public fields list. The constructor calls
 * populate once: sort order 1 gives a combo box and sort order 2 gives a bordered label, each
 * preceded by a hint label when its format text is not empty. Initial values come from
 * lookupValue. The owner then places the controls with addAllTo and toggles them all with
 * setAllEnabled or setAllVisible.
 */
package oz.viewer.form;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import app.client.shape.ColumnDescriptor;
import app.client.shape.ServiceDescriptor;
import app.client.shape.ShapeDocument;
import oz.datamodule.ParamList;
import oz.util.StringSplitter;
import oz.viewer.controller.ViewerActions;
import oz.viewer.control.ToolItem;
import oz.viewer.console.PageToolbar;
import oz.viewer.ui.form.HsvColor;

public class FormFieldBuilder
{
	private ViewerActions viewer;
	/**
	 * Creation order here is also the order on the toolbar. The loops below cast each entry to
	 * ToolItem.
	 */
	public ObjectList fields = new ObjectList(ToolItem.class);

	public FormFieldBuilder(ViewerActions viewer)
	{
		this.viewer = viewer;
		populate();
	}
	
	public void populate()
	{
		// Without a current report nothing is built and fields stays empty. Calling populate again
		// appends to fields without clearing it.
		if (viewer.viewer.getCurrentReport() == null)
			return;

		// Definitions are read from child 0 only, while lookupValue finds its document again by
		// using doc.docId as an index into the same children.
		ShapeDocument doc = (ShapeDocument)viewer.viewer.getCurrentReport().getLayer().children.elementAt(0);
		ObjectList cols = doc.getParamDefs();
		ColumnDescriptor col;

		for (int i = 0; i < cols.size(); i++)
		{
			col = (ColumnDescriptor)cols.get(i);
			
			String name = col.getName();
			String title = col.getTitle();
			String format = col.getFormat();

			// Any other sort order produces no control.
			switch (col.getSortOrder())
			{
			case 1 :
					// The hint is added before its field, so it lands to the field's left. The
					// format must not be null.
					if (format.length() > 0)
						addHintLabel(col);

					addComboField(doc.docKey, doc.docId, name, title, col);
					break;

			case 2 :
					if (format.length() > 0)
						addHintLabel(col);
					addLabelField(doc.docKey, doc.docId, name, title, col);
					break;
			}
		}
	}

	/**
	 * Items come from the column's own label and value lists. When the corresponding key contains
	 * "#OZFormParam.", they come instead from the pending result's report parameter of that name,
	 * with its value split on "$OZ$". A missing parameter list or name leaves that list null, and
	 * null labels give an empty combo.
	 */
	public void addComboField(String key, int docId, String name, String title, ColumnDescriptor col)
	{	
		ComboBoxField comboMaker = new ComboBoxField(viewer, col.getAlignment());
		comboMaker.getComponent().setPreferredSize(new Dimension(col.getSize(), 19));
		
		ObjectList labels = null;
		ObjectList values = null;

		int index;
		String labelKey = col.getLabelKey();
		index = labelKey.indexOf("#OZFormParam.");
		if (index > -1)
		{
			ParamList paramMap = viewer.viewer.getCurrentReport().peekPendingResult().getReportSettings(key).getParameters();
			if (paramMap != null)
			{
				// the parameter key also replaces the title used further on
				title = OZ.substringFrom(labelKey, index + 1);
				for (int i = 0; i < paramMap.size(); i++)
				{
					if (paramMap.getEntry(i).name.equals(title))
					{
						labels = new ObjectList(String.class);
						labels.addAll(StringSplitter.split("$OZ$", paramMap.getEntry(i).value));
						break;
					}
				}
			}
		}
		else
			labels = col.getLabels();

		String valueKey = col.getValueKey();
		index = valueKey.indexOf("#OZFormParam.");
		if (index > -1)
		{
			ParamList paramMap = viewer.viewer.getCurrentReport().peekPendingResult().getReportSettings(key).getParameters();
			if (paramMap != null)
			{
				// Overwrites any title already set from the label key when this parameter list
				// exists. When both keys name a parameter, the value key's name is therefore the
				// title used for the lookup and for setTitle.
				title = OZ.substringFrom(valueKey, index + 1);
				for (int i = 0; i < paramMap.size(); i++)
				{
					if (paramMap.getEntry(i).name.equals(title))
					{
						values = new ObjectList(String.class);
						values.addAll(StringSplitter.split("$OZ$", paramMap.getEntry(i).value));
						break;
					}
				}
			}
		}
		else
			values = col.getValues();
		
		// Looked up after title may have been replaced, so an "#OZFormParam." key makes the lookup
		// use the parameter name.
		String sample = lookupValue(docId, name, title);

		String value = null;
		// Used as a flag, not an index: it becomes 0 once some item's value equals sample.
		int currentIndex = 1;
		if (labels != null)
		{
			String label;
			for (int k = 0; k < labels.size(); k++)
			{
				label = (String)labels.get(k);
				
				// Items beyond the end of values get an empty value. With three labels and two
				// values, the third item's value is "".
				value = "";
				if (values != null && values.size() > k)					
					value = (String)values.get(k);

				comboMaker.beginUpdate();
				comboMaker.getCombo().addItem(new HsvColor(value, label));
				// The loop does not stop on a match. With values x, y, x and sample x, the last
				// matching item, index 2, stays selected.
				if (sample.equals(value))
				{
					comboMaker.getCombo().setSelectedIndex(k);
					currentIndex = 0;
				}
				comboMaker.endUpdate();
			}
		}

		// no item matches the current value: leave the combo without a selection
		if (currentIndex != 0)
		{
			comboMaker.beginUpdate();
			comboMaker.getCombo().setSelectedIndex(-1);
			comboMaker.endUpdate();
		}

		// Index 0 marks a combo here, while addLabelField uses 1 and addHintLabel uses 2.
		comboMaker.setIndex(0);
		comboMaker.setValue(sample);
		comboMaker.setName(name);
		comboMaker.setTitle(title);
		comboMaker.setKey(key);
		
		fields.add(comboMaker);
	}

	public void addLabelField(String key, int docId, String name, String title, ColumnDescriptor col)
	{	
		LabelField labelField = new LabelField(viewer, col.getAlignment());
		labelField.getComponent().setPreferredSize(new Dimension(col.getSize(), 19));
		labelField.getComponent().setBorder(ViewerUtil.blackBorder);
		labelField.getLabel3().setHorizontalAlignment(SwingConstants.CENTER);
		String value = lookupValue(docId, name, title);
		labelField.getLabel3().setText(value);
		labelField.setIndex(1);
		labelField.setValue(value);
		fields.add(labelField);

		labelField.setName(name);
		labelField.setTitle(title);
		labelField.setKey(key);
	}

	public void addHintLabel(ColumnDescriptor col)
	{	
		LabelPanel labelPanel = new LabelPanel();
		labelPanel.getLabel3().setOpaque(false);
		// Width is the pixel width of the format text in the label's font. It is set with setSize,
		// while the other controls use a preferred size.
		labelPanel.getComponent().setSize(new Dimension(OZ.stringWidth2(labelPanel.getComponent().getFont(), col.getFormat()), 19));
		labelPanel.setIndex(2);
		labelPanel.getLabel3().setText(col.getFormat());
		fields.add(labelPanel);
	}

	/**
	 * For the name OZFormParam, it first tries the report's stored values under the key
	 * "OZFormParam,<title>", for example "OZFormParam,region", and then the document's source map.
	 * For any other name, it reads the binding named title from form definitions with that name.
	 * Returns "" when nothing matches.
	 */
	public String lookupValue(int docId, String name, String title)
	{
		String value = "";
		ShapeDocument doc;

		doc = (ShapeDocument)viewer.viewer.getCurrentReport().getLayer().children.get(docId);
		if (name.equals("OZFormParam"))
		{
			if (viewer.viewer.getCurrentReport().getValuesFor(doc.docKey).size() > 0)
			{
				String mapKey = String.format("%s,%s", name, title);		
				if (viewer.viewer.getCurrentReport().getValuesFor(doc.docKey).containsKey(mapKey))
					return (String)viewer.viewer.getCurrentReport().getValuesFor(doc.docKey).get(mapKey);
			}
			
			ParamList map = doc.getSourceMap();
			StringRef valueSR = new StringRef("");
			// StringRef carries the found value out of lookup, and value changes only when lookup
			// returns true.
			if (map.lookup(title, valueSR))
				value = (String)valueSR.value;
		}
		else
		{
			ObjectList labels = doc.getFormDefinitions();
			// There is no break after a matching definition, so when several share the name, the
			// last one with a binding named title decides.
			for (int i = 0; i < labels.count(); i++)
			{
				ServiceDescriptor fd = (ServiceDescriptor)labels.elementAt(i);
				if (fd.getName().equals(name))
				{
					String label = "";

					ParamList map = fd.bindings;
					if (map != null)
					{
						for (int j = 0; j < map.size(); j++)
						{
							if (map.getEntry(j).name.equals(title))
							{
								label = map.getEntry(j).value;
								value = label;
								break;
							}
						}
					}

				}
			}
		
		}
		
		return value;
	}
	
	public void setAllEnabled(boolean togle)
	{
		int count = fields.count();

		for (int i = 0; i < count; i++)
			((ToolItem)fields.elementAt(i)).getComponent().setEnabled(togle);
	}

	public void setAllVisible(boolean togle)
	{
		int count = fields.count();

		for (int i = 0; i < count; i++)
			((ToolItem)fields.elementAt(i)).getComponent().setVisible(togle);
	}

	/**
	 * Each control is followed by an empty 3 by 19 pixel label, including the last one.
	 */
	public void addAllTo(PageToolbar toolbar)
	{
		int count = fields.count();

		for (int i = 0; i < count; i++)
		{
			toolbar.add(((ToolItem)fields.elementAt(i)).getComponent());
			JLabel spacerLabel = new JLabel();
			spacerLabel.setPreferredSize(new Dimension(3, 19));

			toolbar.add(spacerLabel);
		}
	}
}
