package oz.viewer.dialogs;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oz.viewer.form.ViewerUtil;
import oz.viewer.resource.ResourceLoader;

/**
 * One tab of an option dialog (TabbedPageDialog): a panel laid out by absolute bounds, with the
 * tab id the dialog sizes itself by (0 for the first page), its tab title and the dialog it sits
 * in. The dialog refreshes each page before showing and applies them in order on OK.
 */
public abstract class OptionPanelBase extends JPanel
{
    private final int tabId;
    private TabbedPageDialog callback;
    private String titleText;

    public OptionPanelBase(int tabId)
    {
        super();
        setLayout(null);
        this.tabId = tabId;
    }

    public int getTabId()
    {
        return tabId;
    }

    public void setCallback(TabbedPageDialog callback)
    {
        this.callback = callback;
    }

    public TabbedPageDialog getCallback()
    {
        return callback;
    }

    /**
     * The tab title: the text set by setTitleText, else the page's own title.
     */
    public String getTitle()
    {
        return titleText != null ? titleText : getTabTitle();
    }

    public void setTitleText(String titleText)
    {
        this.titleText = titleText;
    }

    /**
     * Writes the page's controls into its settings; false keeps the dialog open.
     */
    public boolean apply()
    {
        return applySettings();
    }

    public abstract boolean applySettings();

    protected abstract String getTabTitle();

    /** fills the controls from the settings before the dialog shows */
    protected abstract void refreshView();

    /** a titled group box across the page at y, 130 pixels wider for Japanese labels */
    protected JPanel addGroup(String titleKey, int y, int height)
    {
        JPanel group = new JPanel();
        group.setLayout(null);
        group.setBorder(BorderFactory.createTitledBorder(ViewerUtil.raisedBorder, ViewerUtil.localize(titleKey)));
        group.setBounds(7, y, 365 + (ResourceLoader.language.equalsIgnoreCase("ja_JP") ? 130 : 0), height);
        add(group);
        return group;
    }

    protected static JCheckBox addCheck(JPanel group, String textKey, int y)
    {
        JCheckBox check = new JCheckBox(ViewerUtil.localize(textKey));
        check.setBounds(13, y, 330, 20);
        group.add(check);
        return check;
    }

    /** a label and the given field on one row of the group */
    protected static <T extends JTextField> T addField(JPanel group, String labelKey, int y, T field)
    {
        JLabel label = new JLabel(ViewerUtil.localize(labelKey));
        label.setBounds(13, y, 150, 20);
        label.setLabelFor(field);
        group.add(label);
        field.setBounds(170, y, 150, 20);
        group.add(field);
        return field;
    }

    /** the number in the text; empty or malformed text gives the fallback */
    protected static int parseNumber(String text, int fallback)
    {
        if(text.trim().length() == 0)
            return fallback;
        try
        {
            return oz.viewer.util.NumberUtil.parseValidNumber(text);
        } catch(oz.viewer.error.ReportableException e)
        {
            return fallback;
        }
    }
}
