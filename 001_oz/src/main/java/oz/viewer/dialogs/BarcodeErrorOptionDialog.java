/*
 * A modal dialog that edits a three-bit flag value through three checkboxes, where bit 1 maps to
 * the first box, 2 to the second and 4 to the third. isEscapable calls installEscapeKey, which
 * copies the stored flags into the boxes. OK rebuilds the flags from the boxes, sets result to 0
 * and hides the dialog. Cancel sets result to 1 and hides it without touching the flags. Callers
 * read the outcome from result and getFlags after the modal show returns.
 */
package oz.viewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

import app.core.EscapeDialog;
import app.core.ObjectList;
import oz.viewer.form.ViewerUtil;
import oz.viewer.resource.Messages;

public class BarcodeErrorOptionDialog extends EscapeDialog implements ActionListener
{

    /**
     * Bit mask taken from the constructor; it is overwritten only by readCheckBoxes, so a
     * cancelled dialog keeps the value it was given.
     */
    private int flags;
    private JCheckBox firstCheckBox;
    private JCheckBox secondCheckBox;
    private JCheckBox thirdCheckBox;
    private JButton okButton;
    private JButton cancelButton;

    public BarcodeErrorOptionDialog(JDialog parent, int flags)
    {
        super(parent);
        this.flags = flags;
        setModal(true);
        setResizable(false);
        setTitle(ViewerUtil.localize("barcode.error.option.dlg.title"));
        setSize(210, 150);
        setLayout(null);

        ViewerUtil.centerOnDialog(parent, this);

        firstCheckBox = new JCheckBox();
        firstCheckBox.setText(Messages.getMessage("3335"));
        firstCheckBox.setBounds(15, 15, 220, 20);
        add(firstCheckBox);

        secondCheckBox = new JCheckBox();
        secondCheckBox.setText(Messages.getMessage("3336"));
        secondCheckBox.setBounds(15, 40, 220, 20);
        add(secondCheckBox);

        thirdCheckBox = new JCheckBox();
        thirdCheckBox.setText(Messages.getMessage("3337"));
        thirdCheckBox.setBounds(15, 65, 220, 20);
        add(thirdCheckBox);

        okButton = new JButton();
        okButton.setText(Messages.getMessage("60014"));
        okButton.addActionListener(this);
        okButton.setBounds(20, 95, 80, 20);
        add(okButton);

        cancelButton = new JButton();
        cancelButton.setText(Messages.getMessage("60015"));
        cancelButton.addActionListener(this);
        cancelButton.setBounds(105, 95, 80, 20);
        add(cancelButton);
    }

    @Override
    public boolean isEscapable()
    {
        installEscapeKey();
        return true;
    }

    /**
     * Clears every box first, then selects each box whose bit is set, so flags 5 selects the first
     * and third boxes. Bits above 4 are ignored.
     */
    public void installEscapeKey()
    {
        firstCheckBox.setSelected(false);
        secondCheckBox.setSelected(false);
        thirdCheckBox.setSelected(false);

        if((flags & 1) != 0)
            firstCheckBox.setSelected(true);
        if((flags & 2) != 0)
            secondCheckBox.setSelected(true);
        
        if((flags & 4) != 0)
            thirdCheckBox.setSelected(true);
    }

    /**
     * Rebuilds the mask from zero, so the first box assigns 1 and the others OR in their bits;
     * with the second and third boxes checked the result is 2|4 = 6.
     */
    public void readCheckBoxes()
    {
        new ObjectList(java.lang.String.class);
        flags = 0;
        if(firstCheckBox.isSelected())
            flags = 1;

        if(secondCheckBox.isSelected())
            flags |= 2;
        
        if(thirdCheckBox.isSelected())
            flags |= 4;
    }

    public void onOk()
    {
        // Flags must be read before hiding, because hiding ends the modal wait and the caller then
        // reads getFlags.
        readCheckBoxes();
        result = 0;
        setVisible(false);
    }

    public int getFlags()
    {
        return flags;
    }

    
    public void actionPerformed(ActionEvent action)
    {
        if(okButton == action.getSource())
            onOk();
        else
        if(cancelButton == action.getSource())
        {
            // Result 1 marks a cancel, and flags stay untouched.
            result = 1;
            setVisible(false);
        }
    }
 }
