/*
 * setDocumentFilter ignores any filter that is not a NumericDocumentFilter, null included, so an
 * installed numeric filter stays in place.
 */
package oz.client.shape.widgets;

import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

// Accepts only numeric document filters.
class FilteredDocument extends PlainDocument
{
	final FormSpinner owner;
	
	FilteredDocument(final FormSpinner Owner)
	{
		owner = Owner;
	}
	
	public void setDocumentFilter(DocumentFilter filter)
	{
		if (filter instanceof NumericDocumentFilter)
			super.setDocumentFilter(filter);
	}
}
