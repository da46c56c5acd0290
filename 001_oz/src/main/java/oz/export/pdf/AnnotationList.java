package oz.export.pdf;

import app.core.ObjectList;

/**
	This class manages annotations in a report to find and add forms fields.
*/
public class AnnotationList
{
	/**
	 * Keeps form fields in insertion order; the index returned by add stays valid until clear.
	 */
	private ObjectList annotations = new ObjectList(FormField.class);

	/**
		Add an annotation to the list.
	*/
	public int add (FormField field)
	{
		// Index is taken before adding, so it is the position of the new field.
		int index = annotations.count();
		annotations.add(field);
		return index;
	}

	/**
		Find an annotation in the list.
	*/
	public int indexOf (FormField field)
	{
		return annotations.indexOf(field);
	}

	/**
		Clear all annotations.
	*/
	public void clear()
	{
		annotations.clear();
	}

	/**
		Get list size.
	*/
	public int size()
	{
		return annotations.size();
	}

	/**
		Get an annotation by index.
	*/
   public FormField get(int index)
   {
   	return (FormField) annotations.get(index);
	}

}
