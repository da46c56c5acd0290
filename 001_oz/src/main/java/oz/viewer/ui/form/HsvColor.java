package oz.viewer.ui.form;

/**
 * An entry of a toolbar combo box: the value it stands for and the text shown for it.
 */
public class HsvColor
{
	public final Object value;
	public final String label;

	public HsvColor(Object value, String label)
	{
		this.value = value;
		this.label = label;
	}

	public Object getValue()
	{
		return value;
	}

	public String toString()
	{
		return label;
	}
}
