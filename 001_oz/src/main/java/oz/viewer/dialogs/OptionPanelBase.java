package oz.viewer.dialogs;

import javax.swing.JPanel;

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
}
