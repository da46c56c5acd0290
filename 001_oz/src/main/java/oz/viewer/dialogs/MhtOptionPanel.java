/*
 * An option tab that edits MhtSettings through an editable combo listing FontNames entries, a size
 * combo holding a column count, and two password fields. refreshView calls loadOptions, which
 * fills both combos from the settings and then copies the stored prefix into both password fields.
 * applySettings reads the password fields into the password strings and rejects a mismatch with an
 * error code. When they match, saveOptions writes the combo editor texts and the password back to
 * the settings. The password strings carry the values between load and apply.
 */
package oz.viewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.core.OZ;
import app.ui.fontsize.FontSizeComboBox;
import app.ui.widget.AutoWidthComboBox;
import oz.util.FontNames;
import javax.swing.JPasswordField;
import oz.viewer.error.ErrorReporter;
import oz.viewer.form.ViewerUtil;
import oz.viewer.resource.ResourceLoader;
import oz.viewer.settings2.MhtSettings;
import oz.viewer.util.ConsoleUtil;

public class MhtOptionPanel extends OptionPanelBase implements ActionListener
{
    private MhtSettings options;
    JComboBox encodingCombo;
    FontSizeComboBox numberField;
    /**
     * Latest password text, set by loadOptions from the settings or by updateFromFields from the
     * fields; saveOptions stores this value as the prefix.
     */
    private String password = "";
    private String confirmPassword = "";
    /**
     * Extra width added to both group panels, 130 pixels for ja_JP and 0 otherwise, so 365 becomes
     * 495.
     */
    int offset = 0;

    JPasswordField passwordField;
    JPasswordField confirmField;
    public MhtOptionPanel(MhtSettings option)
    {
        super(7);
        options = option;

        if(ResourceLoader.language.equalsIgnoreCase("ja_JP"))
            offset = 130;
        else
            offset = 0;

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(null);
        titlePanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("excel.option.dlg.label12")));
        titlePanel.setBounds(7, 0, 365+offset, 50);
        add(titlePanel);

        encodingCombo = new AutoWidthComboBox();
        encodingCombo.setBounds(70, 19, 150, 20);
        encodingCombo.setEditable(true);
        titlePanel.add(encodingCombo);


        JLabel encodingLabel = new JLabel();
        encodingLabel.setText(ViewerUtil.localize("excel.option.dlg.label29"));
        encodingLabel.setLabelFor(encodingCombo);
        encodingLabel.setBounds(10, 15, 60, 20);
        titlePanel.add(encodingLabel);

        numberField = new FontSizeComboBox();
        numberField.setBounds(280, 19, 70, 20);
        numberField.setEditable(true);
        titlePanel.add(numberField);

        JLabel columnLabel = new JLabel();
        columnLabel.setText(ViewerUtil.localize("excel.option.dlg.labe130"));
        columnLabel.setLabelFor(numberField);
        columnLabel.setBounds(230, 15, 50, 20);
        titlePanel.add(columnLabel);

        // Password group
        JPanel passwdPanel = new JPanel();
        passwdPanel.setLayout(null);
        passwdPanel.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize("open.protection.text2")));
        passwdPanel.setBounds(7, 55, 365+offset, 80);
        add(passwdPanel);

        JLabel passwordLabel = new JLabel();
        passwordLabel.setText(ViewerUtil.localize("password.label.text3"));
        passwordLabel.setBounds(10, 15, 100, 20);
        passwdPanel.add(passwordLabel);

        passwordField = new JPasswordField();
        passwordField.setBounds(200, 15, 150, 20);
        passwdPanel.add(passwordField);

        JLabel confirmLabel = new JLabel();
        confirmLabel.setText(ViewerUtil.localize("password.confirm.label3"));
        confirmLabel.setBounds(10, 40, 150, 20);
        passwdPanel.add(confirmLabel);

        confirmField = new JPasswordField();
        confirmField.setBounds(200, 40, 150, 20);
        passwdPanel.add(confirmField);
    }

    @Override
    public boolean applySettings()
    {
        // Copies the current field contents first, so the comparison below sees what the user
        // typed rather than the loaded values.
        updateFromFields(true);

        boolean flag = password.equals(confirmPassword);
        if(!flag)
        {
            // On a mismatch nothing is saved and false is returned to the caller.
            ErrorReporter.reportCodeFlag(1020330000, 1020040001, false);
            return false;
        }
        saveOptions();
        return true;
    }

    public void updateFromFields(boolean flag)
    {
        // When flag is false the strings keep their previous values.
        if(flag)
        {
            password = String.valueOf(passwordField.getPassword());
            confirmPassword = String.valueOf(confirmField.getPassword());
        }
    }

    @Override
    protected String getTabTitle()
    {
        return ViewerUtil.localize("mht.save.option.tab.title");
    }

    @Override
    protected void refreshView()
    {
        loadOptions();
    }

    void loadOptions()
    {
        // The combos are filled before the password step. A non-empty prefix puts the same text in
        // both fields so they match on apply; an empty prefix leaves the fields unchanged.
        populateFields();
        String s = options.getPrefix();
        if(s.length() != 0)
        {
            password = s;
            confirmPassword = s;
            passwordField.setText(password);
            confirmField.setText(confirmPassword);
        }
    }

    void populateFields()
    {
        List list = FontNames.getNames();
        java.util.Iterator iterator = list.iterator();
        // The blank entry sits at index 0, so setSelectedIndex(0) below selects an empty choice.
        encodingCombo.addItem("");
        while(iterator.hasNext()) 
        {
            encodingCombo.addItem(iterator.next());
        }

        // Selection order: the stored label if the list contains it, else the BIRT property value
        // if the list contains it, else the blank entry. When the label is disabled the blank
        // entry is chosen.
        if (options.isLabelEnabled())
        {
            if (list.contains(options.getLabel4()))
            {
                ViewerUtil.selectExactMatch(encodingCombo, -1, options.getLabel4());
            }
            else
            {
                if (list.contains(ConsoleUtil.getBIRTProperty()))
                {
                    ViewerUtil.selectExactMatch(encodingCombo, -1, ConsoleUtil.getBIRTProperty());
                }
                else if (encodingCombo.getItemCount() > 0)
                {
                    encodingCombo.setSelectedIndex(0);
                }
            }
        }
        else if (encodingCombo.getItemCount() > 0)
        {
            encodingCombo.setSelectedIndex(0);
        } 

        // The blank entry at index 0 is selected by default, so a column count of zero or less
        // shows an empty field.
        numberField.addItem("");
        numberField.fillSizes();
        numberField.setSelectedIndex(0);
        int i = options.getColumnCount();
        if (i > 0)
        {
            String s1 = "" + i;
            // A positive count missing from the filled sizes is appended before selection; for
            // example, 13 is added if fillSizes did not supply it.
            if(ViewerUtil.findExactMatch(numberField, 0, s1) == -1)
            {
                numberField.addItem(s1);
            }
            ViewerUtil.selectExactMatch(numberField, -1, s1);
        }
    }

    boolean saveOptions()
    {
        // Reads the editor text instead of the selected item, so typed values are saved. The label
        // counts as enabled only when that text is non-empty.
        String s = ((JTextField) encodingCombo.getEditor().getEditorComponent()).getText();
        options.setLabel(s, !OZ.isNullOrEmptyText(s));
        String s1 = ((JTextField) numberField.getEditor().getEditorComponent()).getText();
        // The raw text is passed on; an empty or non-numeric entry is handled by the settings
        // object.
        options.setColumnCount(s1);
        options.setPrefix(password);
        return true;
    }

    /**
     * No action is taken; this class is not registered as a listener on any component here.
     */
    public void actionPerformed(ActionEvent e)
    {
    }
}
