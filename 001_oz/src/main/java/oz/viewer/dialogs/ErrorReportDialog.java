package oz.viewer.dialogs;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.core.EscapeDialog;
import app.core.OZ;
import app.system.DesktopUtil;
import oz.viewer.controller.ReportController;
import oz.viewer.form.ViewerUtil;

/**
 * Modal error box: the message with its code, the detail text when there is one, and the user
 * message of the viewer options (viewer.usermessage) as a link to viewer.usermessagelinkurl.
 */
public class ErrorReportDialog extends EscapeDialog implements ActionListener
{
    private final ReportController owner;
    private final JTextArea messageArea = new JTextArea();
    private final JTextArea detailArea = new JTextArea();
    private final JLabel userLabel = new JLabel();
    private final JButton okButton = new JButton("OK");
    private String linkUrl = "";

    public ErrorReportDialog(ReportController owner)
    {
        super(owner.frame);
        this.owner = owner;
        setModal(true);
        setTitle(ViewerUtil.localize("Error"));
        setLayout(new BorderLayout(5, 5));
        messageArea.setEditable(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.setOpaque(false);
        messageArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        add(messageArea, BorderLayout.NORTH);
        detailArea.setEditable(false);
        add(new JScrollPane(detailArea), BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        userLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        userLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (linkUrl.length() != 0)
                    DesktopUtil.openUrl(linkUrl);
            }
        });
        south.add(userLabel, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okButton.addActionListener(this);
        buttons.add(okButton);
        south.add(buttons, BorderLayout.SOUTH);
        add(south, BorderLayout.SOUTH);
    }

    /** The user message and the URL (and target window) it links to; empty values show nothing. */
    public void setSource(String userMessage, String url, String target)
    {
        userLabel.setText(OZ.isNullOrEmpty(userMessage) ? "" : userMessage);
        linkUrl = url == null ? "" : url;
        if (linkUrl.length() != 0)
            userLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void populate(String code, String message, String detail)
    {
        messageArea.setText(message + "\r\n[" + code + "]");
        detailArea.setText(detail);
        detailArea.setVisible(!OZ.isNullOrEmpty(detail));
    }

    public void display()
    {
        setSize(460, OZ.isNullOrEmpty(detailArea.getText()) ? 200 : 340);
        ViewerUtil.centerOnContainer(owner, this);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        setVisible(false);
        dispose();
    }
}
