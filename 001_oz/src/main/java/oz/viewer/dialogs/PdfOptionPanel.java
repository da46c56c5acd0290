package oz.viewer.dialogs;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oz.viewer.error.ErrorReporter;
import oz.viewer.form.ViewerUtil;
import oz.viewer.settings2.PdfSettings;

/**
 * PDF saving: document information (pdf.title, pdf.author, pdf.subject, pdf.keyword), the user
 * password (pdf.userpassword, kept as creator) with its confirmation, and the user permissions
 * (pdf.printable, pdf.contentscopy) and font embedding (pdf.fontembedding).
 */
public class PdfOptionPanel extends ZipTab
{
    private final PdfSettings settings;
    JTextField titleField;
    JTextField authorField;
    JTextField subjectField;
    JTextField keywordField;
    JPasswordField confirmField;
    JCheckBox printCheck;
    JCheckBox copyCheck;
    JCheckBox embedCheck;

    public PdfOptionPanel(PdfSettings settings)
    {
        super(2);
        this.settings = settings;
        JPanel infoPanel = addGroup("document.information.text", 0, 120);
        titleField = addField(infoPanel, "title.text", 20, new JTextField());
        authorField = addField(infoPanel, "writer.text", 45, new JTextField());
        subjectField = addField(infoPanel, "subject.text", 70, new JTextField());
        keywordField = addField(infoPanel, "keyword.text", 95, new JTextField());
        JPanel passwordPanel = addGroup("open.protection.text", 125, 75);
        passwordField = addField(passwordPanel, "password.label.text1", 20, new JPasswordField());
        confirmField = addField(passwordPanel, "password.confirm.label2", 45, new JPasswordField());
        JPanel permissionPanel = addGroup("pdf.user.access.permission.label", 205, 95);
        printCheck = addCheck(permissionPanel, "1219", 20);
        copyCheck = addCheck(permissionPanel, "context.menu.copy.attr.label", 44);
        embedCheck = addCheck(permissionPanel, "1224", 68);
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
        settings.setTitle(titleField.getText());
        settings.setPdfAuthor(authorField.getText());
        settings.setPdfSubject(subjectField.getText());
        settings.setKeywords(keywordField.getText());
        settings.setCreator(password);
        settings.setToolbarVisible(printCheck.isSelected());
        settings.setPreviewEnabled(copyCheck.isSelected());
        settings.setScreenReaderAccess(embedCheck.isSelected());
        return true;
    }

    @Override
    protected String getTabTitle()
    {
        return ViewerUtil.localize("61119");
    }

    @Override
    protected void refreshView()
    {
        titleField.setText(settings.getTitle());
        authorField.setText(settings.getPdfAuthor());
        subjectField.setText(settings.getPdfSubject());
        keywordField.setText(settings.getKeywords());
        String password = settings.getCreator() == null ? "" : settings.getCreator();
        passwordField.setText(password);
        confirmField.setText(password);
        printCheck.setSelected(settings.isToolbarVisible());
        copyCheck.setSelected(settings.isPreviewEnabled());
        embedCheck.setSelected(settings.isScreenReaderAccess());
    }
}
