package oz.viewer.dialogs;

import javax.swing.JPasswordField;

/**
 * A format tab with its own password; CommonOptionsPanel disables the field while the output is
 * compressed, since the archive then carries the password.
 */
public abstract class ZipTab extends OptionPanelBase
{
    JPasswordField passwordField;

    public ZipTab(int tabId)
    {
        super(tabId);
    }
}
