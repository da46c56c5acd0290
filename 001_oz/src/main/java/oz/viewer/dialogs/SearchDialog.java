/*
 * Non-modal find dialog whose options live in one bit mask, searchFlags. The mask is seeded from
 * the caller and kept in step with the check boxes and direction radio buttons as they are
 * clicked. Find Next sets the request bit, and runSearch then passes the current text and the
 * whole mask to the viewer's findText. Close resets every control and sets the mask to a plain
 * downward search before hiding. Find Next is enabled only while the field holds text, which is
 * checked on every key release.
 */
package oz.viewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oz.viewer.controller.ViewerActions;

public class SearchDialog extends JDialog
    implements ActionListener, KeyListener
{
    public SearchDialog(String findText, int findFlags, ViewerActions actions)
    {
        super(actions.viewer.frame);
        owner = null;
        searchFlags = 0;
        owner = actions;
        searchFlags = findFlags;
        searchText = findText;
        searchHistory = new oz.viewer.settings2.SearchCursor();
        setModal(false);
        setLayout(null);
        setResizable(false);
        setSize(520, 125);
        setTitle(oz.viewer.form.ViewerUtil.localize("32886"));
        oz.viewer.form.ViewerUtil.positionDialog(actions.viewer, this, 48, 100);
        JLabel searchLabel = new JLabel();
        searchLabel.setText(oz.viewer.form.ViewerUtil.localize("search.contents.text"));
        // searchField is initialised at its declaration, which runs before this constructor body,
        // so it is already non-null here.
        searchLabel.setLabelFor(searchField);
        searchLabel.setBounds(5, 8, 115, 20);
        add(searchLabel);
        searchField.addKeyListener(this);
        searchField.setBounds(125, 8, 270, 20);
        searchField.setText(findText);
        add(searchField);
        findNextButton.setText(oz.viewer.form.ViewerUtil.localize("next.search.text"));
        findNextButton.setMnemonic('F');
        findNextButton.addActionListener(this);
        findNextButton.setBounds(400, 6, 105, 25);
        // Disabled first and re-enabled only for non-empty initial text; an empty findText leaves
        // it off until the user types.
        findNextButton.setEnabled(false);
        if(findText.length() == 0)
        {
            findNextButton.setEnabled(false);
        } else
        {
            findNextButton.setEnabled(true);
        }
        add(findNextButton);
        closeButton.setText(oz.viewer.resource.Messages.getMessage("60015"));
        closeButton.addActionListener(this);
        closeButton.setBounds(400, 34, 105, 25);
        add(closeButton);
        wordCheckBox.setText(oz.viewer.form.ViewerUtil.localize("word.unit.text"));
        wordCheckBox.setMnemonic('W');
        wordCheckBox.setBounds(3, 35, 180, 20);
        wordCheckBox.addActionListener(this);
        add(wordCheckBox);
        // Example: findFlags 5 (1 | 4) checks caseCheckBox, leaves wordCheckBox clear and selects
        // downButton below.
        if((findFlags & 2) == 2)
        {
            wordCheckBox.setSelected(true);
        } else
        {
            wordCheckBox.setSelected(false);
        }
        caseCheckBox.setText(oz.viewer.form.ViewerUtil.localize("case.sensetive.text"));
        caseCheckBox.setMnemonic('C');
        caseCheckBox.setBounds(3, 60, 205, 20);
        caseCheckBox.addActionListener(this);
        add(caseCheckBox);
        if((findFlags & 4) == 4)
        {
            caseCheckBox.setSelected(true);
        } else
        {
            caseCheckBox.setSelected(false);
        }
        upButton.setText(oz.viewer.form.ViewerUtil.localize("up.search.text"));
        upButton.setMnemonic('U');
        upButton.setBounds(5, 10, 80, 20);
        upButton.addActionListener(this);
        downButton.setText(oz.viewer.form.ViewerUtil.localize("down.search.text"));
        downButton.setMnemonic('D');
        downButton.setBounds(85, 10, 90, 20);
        downButton.addActionListener(this);
        ButtonGroup group = new ButtonGroup();
        group.add(upButton);
        group.add(downButton);
        // A clear bit 1 selects Up; the button group keeps exactly one direction selected.
        if((findFlags & 1) == 1)
        {
            downButton.setSelected(true);
        } else
        {
            upButton.setSelected(true);
        }
        JLabel directionLabel = new JLabel();
        directionLabel.setText(oz.viewer.form.ViewerUtil.localize("search.direction.text"));
        directionLabel.setOpaque(true);
        // The width is measured from the localized text plus 5. Being opaque and added before the
        // panel, the label is drawn over the panel's top border at y 45, so it reads as a group
        // caption.
        directionLabel.setBounds(225, 35, directionLabel.getFontMetrics(directionLabel.getFont()).stringWidth(oz.viewer.form.ViewerUtil.localize("search.direction.text")) + 5, 20);
        add(directionLabel);
        JPanel panel = new JPanel();
        panel.setLayout(null);
        panel.setBorder(oz.viewer.form.ViewerUtil.raisedBorder);
        panel.setBounds(215, 45, 180, 35);
        panel.add(upButton);
        panel.add(downButton);
        add(panel);
        getRootPane().setDefaultButton(findNextButton);
        oz.viewer.form.ViewerUtil.registerEscapeKey(this);
    }

    public String getSearchText()
    {
        // Refreshes the cached text from the field on each call.
        searchText = searchField.getText();
        return searchText;
    }

    public void resetSearch()
    {
        searchField.setText("");
        wordCheckBox.setSelected(false);
        caseCheckBox.setSelected(false);
        upButton.setSelected(false);
        downButton.setSelected(true);
        findNextButton.setEnabled(false);
        searchText = "";
        // 1 is the downward bit alone, which also clears request bit 8, so runSearch does nothing
        // until Find Next is pressed again.
        searchFlags = 1;
    }

    public void runSearch()
    {
        // Bit 8 is set only by Find Next and cleared only by resetSearch; once it is set, any
        // later runSearch call searches.
        if((searchFlags & 8) != 0)
        {
            String findText = getSearchText();
            int flags = searchFlags;
            owner.viewer.findText(false, findText, flags);
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        if(event.getSource() == findNextButton)
        {
            searchFlags |= 8;
            runSearch();
        } else
        if(event.getSource() == closeButton)
        {
            resetSearch();
            setVisible(false);
        } else
        if(event.getSource() == wordCheckBox)
        {
            if(wordCheckBox.isSelected())
            {
                searchFlags |= 2;
            } else
            {
                searchFlags ^= 2;
            }
        } else
        if(event.getSource() == caseCheckBox)
        {
            if(caseCheckBox.isSelected())
            {
                searchFlags |= 4;
            } else
            {
                searchFlags ^= 4;
            }
        } else
        if(event.getSource() == downButton)
        {
            // Both radio buttons report clicks; Down sets bit 1 and Up clears it. For example,
            // clicking Up with flags 9 leaves 8.
            if(downButton.isSelected())
            {
                searchFlags |= 1;
            } else
            {
                searchFlags ^= 1;
            }
        } else
        if(event.getSource() == upButton)
        {
            if(!upButton.isSelected())
            {
                searchFlags |= 1;
            } else
            {
                searchFlags &= ~1;
            }
        }
    }

    public void keyPressed(KeyEvent event)
    {
    }

    public void keyReleased(KeyEvent event)
    {
        // Checked on key release, so the field text already includes the key just typed or
        // deleted.
        if((searchField.getText() != null) && (searchField.getText().length() > 0))
        {
            findNextButton.setEnabled(true);
        } else
        {
            findNextButton.setEnabled(false);
        }
    }

    public void keyTyped(KeyEvent event)
    {
    }

    private ViewerActions owner;
    // Bit flags: 1 = search down, 2 = whole word, 4 = case sensitive, 8 = search requested
    public int searchFlags;
    private String searchText;
    public oz.viewer.settings2.SearchCursor searchHistory;
    private JTextField searchField = new JTextField();
    private JCheckBox wordCheckBox = new JCheckBox();
    private JCheckBox caseCheckBox = new JCheckBox();
    private JRadioButton upButton = new JRadioButton();
    private JRadioButton downButton = new JRadioButton();
    private JButton findNextButton = new JButton();
    private JButton closeButton = new JButton();
}
