package oz.viewer.form;

import oz.viewer.control.ToolItem;
import oz.viewer.controller.ViewerActions;

/**
 * A form-parameter field of the toolbar (FormFieldBuilder): the parameter's name, title, report
 * key and current value, and the column alignment it was made with.
 */
abstract class FormField extends ToolItem
{
	protected final ViewerActions viewer;
	protected final int alignment;
	private String value = "";
	private String name = "";
	private String title = "";
	private String key = "";

	FormField(ViewerActions viewer, int alignment)
	{
		this.viewer = viewer;
		this.alignment = alignment;
	}

	public void setValue(String value) { this.value = value == null ? "" : value; }
	public String getValue() { return value; }
	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	public void setTitle(String title) { this.title = title; }
	public String getTitle() { return title; }
	public void setKey(String key) { this.key = key; }
	public String getKey() { return key; }
}
