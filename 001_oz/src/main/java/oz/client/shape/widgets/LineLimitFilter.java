/*
 * Document filter for a TextField that caps the document length at editor.shape's maximum and
 * blocks line breaks unless the shape is multiline and editable. insertString and replace apply
 * the same two tests, and a rejected edit is dropped whole, never truncated. A maximum of 0 means
 * no cap, and the cap is ignored while editor.settingText is true, though the line-break test
 * still applies.
 */
package oz.client.shape.widgets;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

class LineLimitFilter extends DocumentFilter
{
    TextField editor;

    public LineLimitFilter(TextField editor)
    {
        this.editor = editor;
    }

    /**
     * Counts '\n' characters, i.e. line breaks rather than lines: "a\nb" gives 1 and "" gives 0.
     */
    private int countLines(String s)
    {
        String copy = new String(s);
        int lineCount = 0;
        while (copy.length() > 0)
        {
            int lineBreak = copy.indexOf("\n");
            if (lineBreak != -1)
            {
                lineCount++;
                copy = copy.substring(lineBreak + 1);
            }
            else
            {
                break;
            }
        }

        return lineCount;
    }


    @Override
    public void insertString(DocumentFilter.FilterBypass fb, int offset,
            String string, AttributeSet attr) throws BadLocationException
    {
        // The length after insertion must not exceed the cap: with cap 10 and 8 chars present,
        // pasting 3 chars is refused entirely.
        if (fb.getDocument().getLength() + string.length()
                <= editor.shape.getMaxLength() ||
                editor.shape.getMaxLength() == 0 || editor.settingText)
        {
            // A read-only multiline field is handled like a single-line one, so line breaks are
            // refused.
            if (editor.shape.isMultiline() && !editor.shape.isReadOnly())
            {
                super.insertString(fb, offset, string, attr);
            }
            else
            {
                int linesToAdd = countLines(string);
                if (linesToAdd >= 1) // not allowed
                {
                    // Do nothing in this case.
                }
                else // will allow this text to be added
                {
                    super.insertString(fb, offset, string, attr);
                }
            }
        }
    }


    @Override
    public void replace(DocumentFilter.FilterBypass fb, int offset, int length,
              String string, AttributeSet attrs)
              throws BadLocationException
    {
        // Replaced characters are subtracted first: with cap 10 and 10 chars present, replacing 2
        // chars with 2 others is allowed.
        if (fb.getDocument().getLength() + string.length() - length <=
                editor.shape.getMaxLength() || editor.shape.getMaxLength() == 0 
                || editor.settingText)
        {
            if (editor.shape.isMultiline() && !editor.shape.isReadOnly())
            {
                super.replace(fb, offset, length, string, attrs);
            }
            else
            {
                int linesToAdd = countLines(string);
                if (linesToAdd >= 1) // not allowed
                {
                    // Do nothing in this case.
                }
                else // will allow this text to be added
                {
                    super.replace(fb, offset, length, string, attrs);
                }
            }
        }
    }
}
