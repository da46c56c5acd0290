/*
 * Shows a modal, fixed-size dialog where the user edits a block of plain text in a scrolling text
 * area. Each line feed in the given text becomes CR LF before display. OK copies the area's
 * content back into text, which getText returns once the dialog closes, while Cancel leaves text
 * as the converted original. result is 0 after OK and 1 after Cancel.
 */
package oz.client.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.core.EscapeDialog;
import oz.viewer.resource.Messages;
import oz.viewer.form.ViewerUtil;

public class PlainTextEditDialog extends EscapeDialog
        implements ActionListener {
    private String title = "";
    private String text = "";
    private JTextArea ta = null;
    private JButton okButton = null,
            cancelButton = null;

    /**
     * Creates the dialog with the given title and text.
     */
    public PlainTextEditDialog(String title, String text, JDialog parent) {
        super(parent);

        setModal(true);

        setResizable(false);

        setLayout(null);

        setSize(300, 240);

        ViewerUtil.centerOnDialog(parent, this);

        this.text = text;
        this.title = title;
        // text must not be null; for example "a\nb" becomes "a\r\nb" here, so getText returns CR
        // LF line ends even after Cancel.
        this.text = this.text.replaceAll("\n", "\r\n");

        // Text Area

        ta = new JTextArea();
        ta.setText(this.text);

        JScrollPane sp = new JScrollPane(ta);
        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        sp.setBounds(5, 5, 280, 180);
        add(sp);

        // OK button

        okButton = new JButton();
        okButton.addActionListener(this);
        okButton.setText(Messages.getMessage("60014"));
        okButton.setBounds(120, 190, 80, 20);
        add(okButton);

        // Cancel button

        cancelButton = new JButton();
        cancelButton.addActionListener(this);
        cancelButton.setText(Messages.getMessage("60015"));
        cancelButton.setBounds(205, 190, 80, 20);
        add(cancelButton);

        setTitle(this.title);
    }

    /**
     * Takes the edited text from the text area.
     */
    public void installEscapeKey() {
        // Only reads the area; actionPerformed then sets result and hides the dialog.
        text = ta.getText();
    }

    public String getText() {
        return text;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent ev) {
        Object src = ev.getSource();

        if (src == okButton) {
            installEscapeKey();
            result = 0;
            setVisible(false);
        } else if (src == cancelButton) {
            result = 1;
            setVisible(false);

        }
    }
}
