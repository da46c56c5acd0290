package oz.viewer.dialogs;

import javax.swing.JPanel;
import javax.swing.JTextField;

import oz.viewer.form.ViewerUtil;
import oz.viewer.settings2.GifSettings;

/**
 * GIF saving: the zoom percent (gif.zoom); malformed text is reported by the settings and the
 * zoom kept.
 */
public class GifOptionPanel extends OptionPanelBase
{
    private final GifSettings settings;
    JTextField zoomField;

    public GifOptionPanel(GifSettings settings)
    {
        super(6);
        this.settings = settings;
        JPanel ratioPanel = addGroup("jpg.option.dlg.save.tab.ratio", 0, 50);
        zoomField = addField(ratioPanel, "jpg.option.dlg.ratio.label", 20, new JTextField());
    }

    @Override
    public boolean applySettings()
    {
        settings.setZoomPercentText(zoomField.getText());
        return true;
    }

    @Override
    protected String getTabTitle()
    {
        return ViewerUtil.localize("gif.option.dlg.tab.title");
    }

    @Override
    protected void refreshView()
    {
        zoomField.setText(String.valueOf(settings.getZoomPercent()));
    }
}
