/*
 * Option tab for Word-style export that maps two check boxes onto a WordSettings object. In docx
 * mode the save-type group is never created, and the save-band group moves up to take its place;
 * otherwise the two groups are stacked. refreshView copies the settings into the boxes, and
 * applySettings copies them back and returns true.
 */
package oz.viewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oz.viewer.settings2.WordSettings;
import oz.viewer.resource.ResourceLoader;

public class SaveOptionsPanel extends OptionPanelBase
    implements ActionListener
{
    public SaveOptionsPanel(WordSettings settings, boolean docxMode)
    {
        super(10);
        japaneseOffset = 0;
        this.settings = settings;
        this.docxMode = docxMode;
        // ja_JP widens the groups and the band check box by 130 pixels so that longer localized
        // labels fit; every other language keeps the base widths of 365 and 340.
        if(ResourceLoader.language.equalsIgnoreCase("ja_JP"))
        {
            japaneseOffset = 130;
        } else
        {
            japaneseOffset = 0;
        }
        JPanel panel = null;
        // saveTypeBox is created only here, so it stays null in docx mode, and every later use is
        // guarded by !docxMode.
        if(!this.docxMode)
        {
            panel = new JPanel();
            panel.setLayout(null);
            panel.setBorder(BorderFactory.createTitledBorder(oz.viewer.form.ViewerUtil.raisedBorder, oz.viewer.form.ViewerUtil.localize("hangul.option.dlg.table.save.type")));
            panel.setBounds(7, 5, 365 + japaneseOffset, 55);
            add(panel);
            saveTypeBox = new JCheckBox();
            saveTypeBox.setBounds(15, 22, 200, 20);
            saveTypeBox.setText(oz.viewer.form.ViewerUtil.localize("1288"));
            saveTypeBox.addActionListener(this);
            panel.add(saveTypeBox);
        }
        panel = new JPanel();
        panel.setLayout(null);
        panel.setBorder(BorderFactory.createTitledBorder(oz.viewer.form.ViewerUtil.raisedBorder, oz.viewer.form.ViewerUtil.localize("word.save.option.save.band.title")));
        // In docx mode the band group sits at y 5; otherwise it sits at y 65, which is 5 plus the
        // 55-pixel save-type group plus a 5-pixel gap.
        if(this.docxMode)
        {
            panel.setBounds(7, 5, 365 + japaneseOffset, 55);
        } else
        {
            panel.setBounds(7, 65, 365 + japaneseOffset, 55);
        }
        add(panel);
        saveBandBox = new JCheckBox();
        saveBandBox.setBounds(15, 22, 340 + japaneseOffset, 20);
        saveBandBox.setText(oz.viewer.form.ViewerUtil.localize("word.save.option.save.band.label"));
        panel.add(saveBandBox);
    }

    @Override
    public boolean applySettings()
    {
        refresh(true);
        if(!docxMode)
        {
            // The save-type box maps to keepTogether and the band box maps to mirrorIndents;
            // refreshView reads the same two properties in the other direction.
            if(saveTypeBox.isSelected())
            {
                settings.setKeepTogether(true);
            } else
            {
                settings.setKeepTogether(false);
            }
        }
        if(saveBandBox.isSelected())
        {
            settings.setMirrorIndents(true);
        } else
        {
            settings.setMirrorIndents(false);
        }
        return true;
    }

    void onSaveTypeChanged()
    {
        refresh(true);
    }

    public void refresh(boolean refreshInternal)
    {
    }

    @Override
    protected String getTabTitle()
    {
        // The tab title follows the mode, so the same panel class serves both the Word tab and the
        // docx tab.
        if(!docxMode)
        {
            return oz.viewer.form.ViewerUtil.localize("word.save.option.tab.title");
        } else
        {
            return oz.viewer.form.ViewerUtil.localize("docx.save.option.tab.title");
        }
    }

    @Override
    protected void refreshView()
    {
        if(!docxMode)
        {
            saveTypeBox.setSelected(settings.isKeepTogether());
        }
        saveBandBox.setSelected(settings.isMirrorIndents());
    }

    /**
     * Only the save-type box has a listener, so band box changes reach the settings only through
     * applySettings.
     */
    public void actionPerformed(ActionEvent event)
    {
        if(!docxMode && event.getSource() == saveTypeBox)
        {
            onSaveTypeChanged();
        }
    }

    JCheckBox saveTypeBox;
    JCheckBox saveBandBox;
    int japaneseOffset;
    private WordSettings settings;
    private boolean docxMode;
}
