package oz.viewer.dialogs;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oz.viewer.form.ViewerUtil;
import oz.viewer.settings2.HtmlExportSettings;

/**
 * HTML saving: start offset (html.offsetx, html.offsety), page title and HTML version, link saving
 * (html.savelinkurl, html.savelinktoc) and the page password (html.password).
 */
public class HtmlOptionPanel extends ZipTab
{
    private final HtmlExportSettings settings;
    JTextField offsetXField;
    JTextField offsetYField;
    JTextField titleField;
    JTextField versionField;
    JCheckBox urlCheck;
    JCheckBox tocCheck;

    public HtmlOptionPanel(HtmlExportSettings settings)
    {
        super(5);
        this.settings = settings;
        JPanel offsetPanel = addGroup("html.option.dlg.offset.text", 0, 75);
        offsetXField = addField(offsetPanel, "html.option.dlg.offset.x", 20, new JTextField());
        offsetYField = addField(offsetPanel, "html.option.dlg.offset.y", 45, new JTextField());
        JPanel pagePanel = addGroup("html.option.dlg.page", 80, 75);
        titleField = addField(pagePanel, "html.option.dlg.title", 20, new JTextField());
        versionField = addField(pagePanel, "html.option.dlg.htmlversion", 45, new JTextField());
        JPanel linkPanel = addGroup("base.save.option.link.info.save", 160, 70);
        urlCheck = addCheck(linkPanel, "base.save.option.link.url", 20);
        tocCheck = addCheck(linkPanel, "base.save.option.link.toc", 42);
        JPanel passwordPanel = addGroup("open.protection.text2", 235, 50);
        passwordField = addField(passwordPanel, "password.label.text3", 20, new JPasswordField());
    }

    @Override
    public boolean applySettings()
    {
        settings.setBottomMargin(offsetXField.getText());
        settings.setRightMargin(offsetYField.getText());
        settings.setGenerator(titleField.getText());
        settings.setHtmlVersion(versionField.getText());
        settings.setEnabled(urlCheck.isSelected());
        settings.setVisible(tocCheck.isSelected());
        settings.setScript(String.valueOf(passwordField.getPassword()));
        return true;
    }

    @Override
    protected String getTabTitle()
    {
        return ViewerUtil.localize("html.option.dlg.tab.title");
    }

    @Override
    protected void refreshView()
    {
        offsetXField.setText(String.valueOf(settings.getBottomMargin()));
        offsetYField.setText(String.valueOf(settings.getRightMargin()));
        titleField.setText(settings.getGenerator());
        versionField.setText(settings.getHtmlVersion());
        urlCheck.setSelected(settings.isEnabled());
        tocCheck.setSelected(settings.isVisible());
        passwordField.setText(settings.getScript());
    }
}
