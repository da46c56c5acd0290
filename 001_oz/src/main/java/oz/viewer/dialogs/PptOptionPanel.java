package oz.viewer.dialogs;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oz.viewer.form.ViewerUtil;
import oz.viewer.settings2.PptSettings;

/**
 * PowerPoint saving: table layout (ppt.saveastable) and the dpi of converted images
 * (ppt.convertedimagedpi).
 */
public class PptOptionPanel extends OptionPanelBase
{
    private final PptSettings settings;
    JCheckBox tableCheck;
    JTextField dpiField;

    public PptOptionPanel(PptSettings settings)
    {
        super(4);
        this.settings = settings;
        JPanel modePanel = addGroup("txt.dlg.save.type.label", 0, 50);
        tableCheck = addCheck(modePanel, "txt.dlg.save.table.type.label", 20);
        JPanel imagePanel = addGroup("tiff.save.option.save.resolution", 55, 50);
        dpiField = addField(imagePanel, "tiff.save.option.save.resolution", 20, new JTextField());
    }

    @Override
    public boolean applySettings()
    {
        settings.setSaveAsTable(tableCheck.isSelected());
        settings.setDpi(parseNumber(dpiField.getText(), settings.getDpi()));
        return true;
    }

    @Override
    protected String getTabTitle()
    {
        return ViewerUtil.localize("ppt.tooltip");
    }

    @Override
    protected void refreshView()
    {
        tableCheck.setSelected(settings.isSaveAsTable());
        dpiField.setText(settings.getDpi() > 0 ? String.valueOf(settings.getDpi()) : "");
    }
}
