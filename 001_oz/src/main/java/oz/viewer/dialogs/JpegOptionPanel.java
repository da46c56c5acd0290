package oz.viewer.dialogs;

import javax.swing.JPanel;
import javax.swing.JTextField;

import oz.viewer.form.ViewerUtil;
import oz.viewer.settings2.JpegSettings;

/**
 * JPG saving: zoom (jpg.zoom) and compression quality (jpg.quality), both kept as text.
 */
public class JpegOptionPanel extends OptionPanelBase
{
    private final JpegSettings settings;
    JTextField zoomField;
    JTextField qualityField;

    public JpegOptionPanel(JpegSettings settings)
    {
        super(6);
        this.settings = settings;
        JPanel ratioPanel = addGroup("jpg.option.dlg.save.tab.ratio", 0, 50);
        zoomField = addField(ratioPanel, "jpg.option.dlg.ratio.label", 20, new JTextField());
        JPanel qualityPanel = addGroup("jpg.option.dlg.save.tab.quality", 55, 50);
        qualityField = addField(qualityPanel, "jpg.option.dlg.quality.label", 20, new JTextField());
    }

    @Override
    public boolean applySettings()
    {
        settings.setZoom(zoomField.getText());
        settings.setQuality(qualityField.getText());
        return true;
    }

    @Override
    protected String getTabTitle()
    {
        return ViewerUtil.localize("jpg.option.dlg.tab.title");
    }

    @Override
    protected void refreshView()
    {
        zoomField.setText(settings.getZoom());
        qualityField.setText(settings.getQuality());
    }
}
