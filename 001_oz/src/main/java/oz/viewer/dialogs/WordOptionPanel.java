package oz.viewer.dialogs;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oz.viewer.form.ViewerUtil;
import oz.viewer.settings2.WordSettings;

/**
 * Word saving (word.saveasxml, word.saveastable, word.savetoheaderfooter, word.savelinkurl,
 * word.savelinktoc). The XML mode is offered only for .doc; docx is XML already.
 */
public class WordOptionPanel extends OptionPanelBase
{
    private final WordSettings settings;
    private final boolean isDocx;
    JCheckBox xmlCheck;
    JCheckBox tableCheck;
    JCheckBox bandCheck;
    JCheckBox urlCheck;
    JCheckBox tocCheck;

    public WordOptionPanel(WordSettings settings, boolean isDocx)
    {
        super(10);
        this.settings = settings;
        this.isDocx = isDocx;
        JPanel typePanel = addGroup("word.save.option.save.type.tab", 0, 70);
        xmlCheck = addCheck(typePanel, "word.save.option.save.type.label", 20);
        xmlCheck.setEnabled(!isDocx);
        tableCheck = addCheck(typePanel, "txt.dlg.save.table.type.label", 42);
        JPanel bandPanel = addGroup("word.save.option.save.band.title", 75, 50);
        bandCheck = addCheck(bandPanel, "word.save.option.save.band.label", 20);
        JPanel linkPanel = addGroup("base.save.option.link.info.save", 130, 70);
        urlCheck = addCheck(linkPanel, "base.save.option.link.url", 20);
        tocCheck = addCheck(linkPanel, "base.save.option.link.toc", 42);
    }

    @Override
    public boolean applySettings()
    {
        if (!isDocx)
            settings.setSaveAsXml(xmlCheck.isSelected());
        settings.setSaveAsTable(tableCheck.isSelected());
        settings.setSaveToHeaderFooter(bandCheck.isSelected());
        settings.setSaveLinkUrl(urlCheck.isSelected());
        settings.setSaveLinkToc(tocCheck.isSelected());
        return true;
    }

    @Override
    protected String getTabTitle()
    {
        return ViewerUtil.localize(isDocx ? "docx.save.option.tab.title" : "word.save.option.tab.title");
    }

    @Override
    protected void refreshView()
    {
        xmlCheck.setSelected(!isDocx && settings.isSaveAsXml());
        tableCheck.setSelected(settings.isSaveAsTable());
        bandCheck.setSelected(settings.isSaveToHeaderFooter());
        urlCheck.setSelected(settings.isSaveLinkUrl());
        tocCheck.setSelected(settings.isSaveLinkToc());
    }
}
