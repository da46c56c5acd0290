/*
 * Applies the rich-text editor's toolbar buttons and combos to the JTextPane held by a
 * TextEditDialog. actionPerformed matches the event source against the dialog's controls. The
 * style toggles, font family, size and colour build one attribute set that is passed to
 * applyAttributes. The alignment buttons run Swing's StyledEditorKit alignment actions, and the
 * two list buttons go to applyList. applyList either wraps the caret's paragraph in a new HTML
 * list or rewrites the tags of the list around the caret in the pane's HTML source.
 */
package oz.client.editor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JColorChooser;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLDocument;

import app.core.OZ;
import oz.viewer.form.ViewerUtil;

public class ToolbarListener
        implements
        ActionListener {
    private TextEditDialog editor;

    public ToolbarListener(TextEditDialog editor) {
        this.editor = editor;
    }

    /**
     * Alignment actions are built once per listener; each finds its target pane from the source of
     * the event it receives.
     */
    private Action centerAction = new StyledEditorKit.AlignmentAction("Center", StyleConstants.ALIGN_CENTER);
    private Action leftAction = new StyledEditorKit.AlignmentAction("Left-Align", StyleConstants.ALIGN_LEFT);
    private Action rightAction = new StyledEditorKit.AlignmentAction("Right-Align", StyleConstants.ALIGN_RIGHT);

    public void actionPerformed(ActionEvent event) {

        // Events raised while the dialog reports it is updating are ignored, so no attribute is
        // applied then.
        if (editor.isUpdating())
            return;

        SimpleAttributeSet attrs = new SimpleAttributeSet();
        JTextPane pane = editor.getEditor().getTextPane();

        // Toggle buttons send their new selected state, so pressing bold on a bold selection sets
        // bold to false.
        if (event.getSource() == editor.getControls().boldButton)
            StyleConstants.setBold(attrs, editor.getControls().boldButton.isSelected());
        else if (event.getSource() == editor.getControls().italicButton)
            StyleConstants.setItalic(attrs, editor.getControls().italicButton.isSelected());
        else if (event.getSource() == editor.getControls().underlineButton)
            StyleConstants.setUnderline(attrs, editor.getControls().underlineButton.isSelected());
        else if (event.getSource() == editor.getControls().digitButton) {
            applyList("ol");
            return;
        }
        else if (event.getSource() == editor.getControls().charButton) {
            applyList("ul");
            return;
        }
        else if (event.getSource() == editor.getControls().fontNameBox) {
            String family = String.valueOf(editor.getControls().fontNameBox.getSelectedItem());
            if (family == null)
                return;
            StyleConstants.setFontFamily(attrs, family);
        } else if (event.getSource() == editor.getControls().fontSizeBox) {
            // An unparsable size or 0 leaves size at 0 and ends without applying anything.
            int size = 0;
            String sizeString = String.valueOf(editor.getControls().fontSizeBox.getSelectedItem());
            try {
                size = OZ.parseIntRadixSafe(sizeString, 10);
            }
            catch (NumberFormatException e) {
            }
            if (size == 0)
                return;
            StyleConstants.setFontSize(attrs, size);
        }
        else if (event.getSource() == editor.getControls().colorButton) {
            // setSuppressHide is true while the colour chooser is open and is cleared on both the
            // cancel path and the chosen path.
            editor.setSuppressHide(true);
            Color color = JColorChooser.showDialog
                    (editor,
                            ViewerUtil.localize("color.text.message"),
                            editor.getColor());
            if (color == null) {
                editor.setSuppressHide(false);
                return;
            }
            StyleConstants.setForeground(attrs, color);
            editor.setSuppressHide(false);
        }
        else if (event.getSource() == editor.getControls().alignCenterButton) {
            // The pane is the event source, so the action aligns it; setting the text to its own
            // HTML then re-reads the document from that string.
            centerAction.actionPerformed(new ActionEvent(pane, StyleConstants.ALIGN_CENTER, String.valueOf(StyleConstants.ALIGN_CENTER)));
            pane.setText(pane.getText());
            return;
        }
        else if (event.getSource() == editor.getControls().alignLeftButton) {
            leftAction.actionPerformed(new ActionEvent(pane, StyleConstants.ALIGN_LEFT, String.valueOf(StyleConstants.ALIGN_LEFT)));
            pane.setText(pane.getText());
            return;
        }
        else if (event.getSource() == editor.getControls().alignRightButton) {
            rightAction.actionPerformed(new ActionEvent(pane, StyleConstants.ALIGN_RIGHT, String.valueOf(StyleConstants.ALIGN_RIGHT)));
            pane.setText(pane.getText());
            return;
        }

        // Only the attribute branches reach this point; the alignment and list branches return
        // earlier.
        editor.getEditor().applyAttributes(attrs);
        pane.grabFocus();
    }

    /**
     * Takes "ol" or "ul". Outside a list, the paragraph at the caret becomes a one-item list;
     * inside a list of the other kind, that list's tags are swapped in the source; inside a list
     * of the same kind, nothing changes.
     */
    public void applyList(String listStartTag) {
        JTextPane pane = editor.getEditor().getTextPane();
        HTMLDocument doc = (HTMLDocument) pane.getDocument();
        int caretPosition = pane.getCaretPosition();
        HTMLDocument.BlockElement para = (HTMLDocument.BlockElement) doc.getParagraphElement(caretPosition);
        HTMLDocument.RunElement currentElement = (HTMLDocument.RunElement) para.getElement(0);

        try {
            if (editor.getEditor().isInList()) {
                Element listElement = doc.getParagraphElement(caretPosition);
                // Find the list element.
                while (listElement != null && !listElement.getName().toUpperCase().equals("OL") && !listElement.getName().toUpperCase().equals("UL"))
                    listElement = listElement.getParentElement();
                // endListTag is the type the list has now, the opposite of the requested one.
                String listTag = listStartTag.toUpperCase();
                if (listElement.getName().toUpperCase().equals(listTag))
                    return;
                String endListTag = listTag.equals("OL") ? "UL" : "OL";
                Element parent = listElement.getParentElement();
                int numChildren = parent.getElementCount();
                int index = parent.getElementIndex(listElement.getStartOffset());
                // Example: the parent's children are p, UL, p, UL, with the current list at index
                // 3 and "ol" requested; the two p elements before it lower listIndex to 1, meaning
                // the second UL.
                int listIndex = index;
                // Find the number of similar elements preceding this list.
                for (int i = 0; i < numChildren; i++)
                    if (!parent.getElement(i).getName().toUpperCase().equals(endListTag))
                        if (i < index)
                            listIndex--;
                // The swap is done on the HTML text: the listIndex-th pair of opening and closing
                // tags of the current type is counted through the whole upper-cased source, and
                // the original-case text is cut at the same offsets.
                String htmlDoc = pane.getText();
                String upperDoc = htmlDoc.toUpperCase();
                int startList = upperDoc.indexOf("<" + endListTag);
                int endList = upperDoc.indexOf("</" + endListTag);
                int startIndex = 0, endIndex = 0;
                int curIndex = 0;
                while (startList != -1 && endList != -1) {
                    startIndex = startList;
                    endIndex = endList;
                    if (listIndex == curIndex) {
                        // start+3 skips the three characters that open the old tag and end+5 skips
                        // the five of its closing tag, so the attributes and list items between
                        // them are kept under the new tag name.
                        htmlDoc = htmlDoc.substring(0, startIndex)
                                + "<" + listTag + htmlDoc.substring(startIndex + 3, endIndex) + "</" + listTag + ">"
                                + htmlDoc.substring(endIndex + 5);
                        // Incrementing curIndex here keeps the fallback below from replacing a
                        // second time.
                        curIndex++;
                        break;
                    }
                    startList = upperDoc.indexOf("<" + endListTag, startList + 1);
                    endList = upperDoc.indexOf("</" + endListTag, endList + 1);
                    curIndex++;
                }
                // Replace the tag.
                if (listIndex == curIndex) {
                    htmlDoc = htmlDoc.substring(0, startIndex)
                            + "<" + listTag + htmlDoc.substring(startIndex + 3, endIndex) + "</" + listTag + ">"
                            + htmlDoc.substring(endIndex + 5);
                }
                pane.setText(htmlDoc);

                // setText replaces the document, so the caret is put back at its old offset.
                pane.setCaretPosition(caretPosition);
            }
            else {
                // Only the text of the paragraph's first run goes into the new list item; the
                // run's and the paragraph's attributes and offsets are saved first so they can be
                // set again after setOuterHTML.
                String text = doc.getText(currentElement.getStartOffset(),
                        currentElement.getEndOffset() - currentElement.getStartOffset());
                AttributeSet paraAtt = para.getAttributes();
                int pstart = para.getStartOffset();
                int pend = para.getEndOffset();
                int plen = pend - pstart;
                AttributeSet atts = currentElement.getAttributes();
                int tstart = currentElement.getStartOffset();
                int tend = currentElement.getEndOffset();
                int tlen = tend - tstart;
                if (listStartTag.equals("ol"))
                    doc.setOuterHTML(para, "<ol><li><p>" + escapeHtml(text) + "</p></li></ol>");
                else
                    doc.setOuterHTML(para, "<ul><li><p>" + escapeHtml(text) + "</p></li></ul>");
                // Reapplied over the offsets recorded before the replacement, with replace false,
                // so the saved attributes merge into what the new list markup produced.
                doc.setCharacterAttributes(tstart, tlen, atts, false);
                doc.setParagraphAttributes(pstart, plen, paraAtt, false);
            }
        }
        catch (Exception e) {
            // Any exception in the try, such as a bad offset or an HTML parse error, is printed
            // and the edit stops where it failed.
            e.printStackTrace();
        }
    }

    /**
     * Escapes only ampersand, less-than and greater-than into their named entities for use as
     * element text; quotes pass through unchanged.
     */
    private static String escapeHtml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&')
                sb.append("&amp;");
            else if (c == '<')
                sb.append("&lt;");
            else if (c == '>')
                sb.append("&gt;");
            else
                sb.append(c);
        }
        return sb.toString();
    }
}
