package oz.viewer.dialogs;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oz.viewer.form.ViewerUtil;
import oz.viewer.settings2.Han97Settings;
import oz.viewer.settings2.HmlSettings;

/**
 * HWP/HML saving. HML offers label size (hml.keeplabelsize), location from the paragraph
 * (hml.verttoparagraph) and bands to header/footer (hml.savetoheaderfooter); HWP (a Han97Settings)
 * offers save as table (han97.saveastable). Both save url and toc links.
 */
public class HwpOptionPanel extends OptionPanelBase
{
    private final HmlSettings settings;
    private final boolean isHml;
    JCheckBox labelCheck;
    JCheckBox paragraphCheck;
    JCheckBox bandCheck;
    JCheckBox tableCheck;
    JCheckBox urlCheck;
    JCheckBox tocCheck;

    public HwpOptionPanel(Han97Settings settings)
    {
        this(settings, false);
    }

    public HwpOptionPanel(HmlSettings settings, boolean isHml)
    {
        super(9);
        this.settings = settings;
        this.isHml = isHml;
        int y = 0;
        if (isHml)
        {
            labelCheck = addCheck(addGroup("1275", y, 50), "1248", 20);
            paragraphCheck = addCheck(addGroup("1276", y += 55, 50), "1250", 20);
            bandCheck = addCheck(addGroup("1277", y += 55, 50), "word.save.option.save.band.label", 20);
        }
        else
        {
            tableCheck = addCheck(addGroup("txt.dlg.save.type.label", y, 50), "1288", 20);
        }
        JPanel linkPanel = addGroup("base.save.option.link.info.save", y + 55, 70);
        urlCheck = addCheck(linkPanel, "base.save.option.link.url", 20);
        tocCheck = addCheck(linkPanel, "base.save.option.link.toc", 42);
    }

    @Override
    public boolean applySettings()
    {
        if (isHml)
        {
            settings.setFilled(labelCheck.isSelected());
            settings.setDashed(paragraphCheck.isSelected());
            settings.setRotated(bandCheck.isSelected());
        }
        else
        {
            ((Han97Settings) settings).setSaveAsTable(tableCheck.isSelected());
        }
        settings.setSaveLinkUrl(urlCheck.isSelected());
        settings.setSaveLinkToc(tocCheck.isSelected());
        return true;
    }

    @Override
    protected String getTabTitle()
    {
        return ViewerUtil.localize(isHml ? "hml.tooltip" : "19");
    }

    @Override
    protected void refreshView()
    {
        if (isHml)
        {
            labelCheck.setSelected(settings.getFilled());
            paragraphCheck.setSelected(settings.getDashed());
            bandCheck.setSelected(settings.getRotated());
        }
        else
        {
            tableCheck.setSelected(((Han97Settings) settings).isSaveAsTable());
        }
        urlCheck.setSelected(settings.isSaveLinkUrl());
        tocCheck.setSelected(settings.isSaveLinkToc());
    }
}
