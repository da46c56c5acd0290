package oz.viewer.dialogs;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oz.viewer.form.ViewerUtil;
import oz.viewer.settings2.TextExportSettings;

/**
 * Text and CSV saving: field delimiter (separator), page breaks (pageline, exceptfirstpage),
 * numeric data (addseparator, removeseparator), save as table and charset. With saveOnly only
 * the save mode group is shown.
 */
public class TextOptionPanel extends OptionPanelBase
{
    private final TextExportSettings settings;
    private final boolean saveOnly;
    private final boolean isCsv;
    JTextField separatorField;
    JTextField pageLineField;
    JCheckBox exceptFirstCheck;
    JCheckBox addSeparatorCheck;
    JCheckBox removeSeparatorCheck;
    JCheckBox tableCheck;
    JTextField charsetField;

    public TextOptionPanel(TextExportSettings settings, boolean saveOnly)
    {
        this(settings, saveOnly, false);
    }

    public TextOptionPanel(TextExportSettings settings, boolean saveOnly, boolean isCsv)
    {
        super(4);
        this.settings = settings;
        this.saveOnly = saveOnly;
        this.isCsv = isCsv;
        JPanel sepPanel = addGroup("txt.dlg.sep.label", 0, 50);
        separatorField = addField(sepPanel, "txt.dlg.seperator.label", 20, new JTextField());
        JPanel pagePanel = addGroup("txt.dlg.page.sep.label", 55, 75);
        pageLineField = addField(pagePanel, "txt.dlg.sep.margin.label", 20, new JTextField());
        exceptFirstCheck = addCheck(pagePanel, "txt.dlg.execlude.first.page.label", 45);
        JPanel digitPanel = addGroup("txt.dlg.digit.char.label", 135, 70);
        addSeparatorCheck = addCheck(digitPanel, "txt.dlg.sep.add.sep.char.label", 20);
        removeSeparatorCheck = addCheck(digitPanel, "txt.dlg.sep.remove.sep.char.label", 42);
        sepPanel.setVisible(!saveOnly);
        pagePanel.setVisible(!saveOnly);
        digitPanel.setVisible(!saveOnly);
        JPanel savePanel = addGroup("txt.dlg.save.type.label", saveOnly ? 0 : 210, 75);
        tableCheck = addCheck(savePanel, "txt.dlg.save.table.type.label", 20);
        charsetField = addField(savePanel, "txt.dlg.encoding.label", 45, new JTextField());
    }

    @Override
    public boolean applySettings()
    {
        if (!saveOnly)
        {
            settings.setSeparatorKey(separatorField.getText());
            settings.setStartPageText(pageLineField.getText());
            settings.setShowLastPage(exceptFirstCheck.isSelected());
            settings.setShowFirstPage(addSeparatorCheck.isSelected());
            settings.setPageNumbersOnly(removeSeparatorCheck.isSelected());
        }
        settings.setPrintHeaders(tableCheck.isSelected());
        settings.setEncodingName(charsetField.getText());
        return true;
    }

    @Override
    protected String getTabTitle()
    {
        return isCsv ? ViewerUtil.localize("61118") : ViewerUtil.localize("text.save.option.tab.title");
    }

    @Override
    protected void refreshView()
    {
        separatorField.setText(settings.getSeparatorKey());
        pageLineField.setText(String.valueOf(settings.getStartPage()));
        exceptFirstCheck.setSelected(settings.isShowLastPage());
        addSeparatorCheck.setSelected(settings.isShowFirstPage());
        removeSeparatorCheck.setSelected(settings.isPageNumbersOnly());
        tableCheck.setSelected(settings.isPrintHeaders());
        charsetField.setText(settings.getEncodingName());
    }
}
