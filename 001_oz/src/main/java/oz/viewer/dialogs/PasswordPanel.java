package oz.viewer.dialogs;

import javax.swing.JPanel;
import javax.swing.JPasswordField;

import oz.viewer.error.ErrorReporter;
import oz.viewer.form.ViewerUtil;
import oz.viewer.settings2.OzdSettings;

/**
 * OZD saving: the open password (ozd.password), entered twice.
 */
public class PasswordPanel extends ZipTab
{
    private final OzdSettings settings;
    JPasswordField confirmField;

    public PasswordPanel(OzdSettings settings)
    {
        super(1);
        this.settings = settings;
        JPanel passwordPanel = addGroup("open.protection.text", 0, 75);
        passwordField = addField(passwordPanel, "password.label.text1", 20, new JPasswordField());
        confirmField = addField(passwordPanel, "password.confirm.label2", 45, new JPasswordField());
    }

    @Override
    public boolean applySettings()
    {
        String password = String.valueOf(passwordField.getPassword());
        if (!password.equals(String.valueOf(confirmField.getPassword())))
        {
            ErrorReporter.reportCodeFlag(1020330000, 1020040001, false);
            return false;
        }
        settings.setPassword(password);
        return true;
    }

    @Override
    protected String getTabTitle()
    {
        return ViewerUtil.localize("open.protection.text");
    }

    @Override
    protected void refreshView()
    {
        String password = settings.getPassword() == null ? "" : settings.getPassword();
        passwordField.setText(password);
        confirmField.setText(password);
    }
}
