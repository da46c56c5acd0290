package oz.viewer.dialogs;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oz.viewer.form.ViewerUtil;
import oz.viewer.settings2.ImageSettings;

/**
 * TIFF saving: encoding (tiff.encode), all pages in one file (tiff.savemultipage), dpi (tiff.dpi)
 * and zoom (tiff.zoom).
 */
public class TiffOptionPanel extends OptionPanelBase
{
    private final ImageSettings settings;
    JTextField encodeField;
    JCheckBox multiPageCheck;
    JTextField dpiField;
    JTextField zoomField;

    public TiffOptionPanel(ImageSettings settings)
    {
        super(8);
        this.settings = settings;
        JPanel encodePanel = addGroup("tiff.save.option.encoding.type", 0, 75);
        encodeField = addField(encodePanel, "tiff.save.option.encoding.type", 20, new JTextField());
        multiPageCheck = addCheck(encodePanel, "tiff.save.option.save.one.file", 45);
        JPanel sizePanel = addGroup("jpg.option.dlg.save.tab.ratio", 80, 75);
        dpiField = addField(sizePanel, "tiff.save.option.save.resolution", 20, new JTextField());
        zoomField = addField(sizePanel, "jpg.option.dlg.ratio.label", 45, new JTextField());
    }

    @Override
    public boolean applySettings()
    {
        settings.setFormat(encodeField.getText());
        settings.setSaveMultiPage(multiPageCheck.isSelected());
        settings.setDpiValue(parseNumber(dpiField.getText(), settings.getDpiValue()));
        settings.setResolution(zoomField.getText());
        return true;
    }

    @Override
    protected String getTabTitle()
    {
        return ViewerUtil.localize("tiff.save.option.tab.title");
    }

    @Override
    protected void refreshView()
    {
        encodeField.setText(settings.getFormat() == 3 ? "G3" : settings.getFormat() == 5 ? "JPG" : "G4");
        multiPageCheck.setSelected(settings.isSaveMultiPage());
        dpiField.setText(String.valueOf(settings.getDpiValue()));
        zoomField.setText(String.valueOf(settings.getResolution()));
    }
}
