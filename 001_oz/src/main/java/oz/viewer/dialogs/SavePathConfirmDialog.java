/*
 * Modal confirmation dialog that shows a save path in a read-only text area and records the choice
 * in the inherited result field: 0 for OK, 1 for Cancel. Building it switches the owner dialog to
 * non-modal. isEscapable fills in the path and centres the window, and each button sets result
 * before hiding the dialog.
 */
package oz.viewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import app.core.EscapeDialog;
import oz.viewer.resource.Messages;
import oz.viewer.form.ViewerUtil;

public class SavePathConfirmDialog extends EscapeDialog implements ActionListener {
    private String path;
    private JTextArea pathArea;
    private JButton okButton;
    private JButton cancelButton;

    public SavePathConfirmDialog(JDialog owner, String path) {
        super(owner);
        // The owner stops being modal before this dialog is made modal.
        owner.setModal(false);
        this.path = path;
        this.setModal(true);
        this.setResizable(false);
        this.setLayout(null);
        this.setTitle(ViewerUtil.localize("save.path.confirm.text"));
        this.setSize(400, 170);
        this.pathArea = new JTextArea();
        this.pathArea.setBorder(BorderFactory.createLoweredBevelBorder());
        this.pathArea.setBounds(10, 30, 375, 70);
        this.pathArea.setEditable(false);
        this.add(this.pathArea);
        JLabel label = new JLabel();
        label.setText(ViewerUtil.localize("save.path.confirm.detail.text"));
        label.setLabelFor(this.pathArea);
        label.setBounds(10, 10, 300, 20);
        this.add(label);
        this.okButton = new JButton();
        this.okButton.setText(Messages.getMessage("60014"));
        this.okButton.addActionListener(this);
        this.okButton.setBounds(10, 105, 80, 20);
        this.add(this.okButton);
        this.cancelButton = new JButton();
        this.cancelButton.setText(Messages.getMessage("60015"));
        this.cancelButton.addActionListener(this);
        this.cancelButton.setBounds(95, 105, 80, 20);
        this.add(this.cancelButton);
        this.getRootPane().setDefaultButton(this.okButton);
    }

    /**
     * Used by the OK button: result 0, then hide.
     */
    void installEscapeKey() {
        this.result = 0;
        this.setVisible(false);
    }

    /**
     * Each call refills the text area with the stored path and recentres the dialog on screen
     * before returning true.
     */
    @Override
    protected boolean isEscapable() {
        this.pathArea.setText(this.path);
        ViewerUtil.centerOnScreen(this);
        return true;
    }

    /**
     * Events from any other source leave result unchanged and keep the dialog open.
     */
    public void actionPerformed(ActionEvent e) {
        if (this.okButton == e.getSource()) {
            this.installEscapeKey();
        } else if (this.cancelButton == e.getSource()) {
            this.result = 1;
            this.setVisible(false);
        }

    }
}
