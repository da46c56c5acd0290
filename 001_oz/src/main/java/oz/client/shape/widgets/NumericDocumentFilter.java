package oz.client.shape.widgets;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import app.client.shape.TextUtil;

/**
 * Document filter of the spinner's text field: typed or pasted text keeps only the characters a
 * number can be written with (digits, signs and the decimal separator); everything else is
 * dropped.
 */
class NumericDocumentFilter extends DocumentFilter
{
	private static String keepNumeric(String text)
	{
		if (text == null)
			return null;
		char decimalSeparator = TextUtil.getDecimalSeparator().charAt(0);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if ((c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.' || c == decimalSeparator)
				sb.append(c);
		}
		return sb.toString();
	}

	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException
	{
		super.insertString(fb, offset, keepNumeric(string), attr);
	}

	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
	{
		super.replace(fb, offset, length, keepNumeric(text), attrs);
	}
}
