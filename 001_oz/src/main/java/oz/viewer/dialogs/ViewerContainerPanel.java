package oz.viewer.dialogs;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oz.viewer.control.PageNavigator;
import oz.viewer.layout.PageModel;

/** Structure view of the navigation dialog: one line per sheet row with its page count. */
public class ViewerContainerPanel extends JPanel
{
    private final NavigationDialog owner;
    private final DefaultListModel rows = new DefaultListModel();
    private boolean shown;
    private final JList list = new JList(rows);

    public ViewerContainerPanel(NavigationDialog owner)
    {
        super(new BorderLayout());
        this.owner = owner;
    }

    public void init()
    {
        add(new JScrollPane(list), BorderLayout.CENTER);
        setVisible(false);
    }

    public void setContent(PageNavigator navigator)
    {
        rows.clear();
        PageModel model = navigator == null ? null : navigator.getPageModel();
        if (model == null)
            return;
        for (int i = 0; i < model.getRowTotal(); i++)
            rows.addElement((i + 1) + " : " + model.getItemCountAt(i));
    }

    public void setPanelVisible(NavigationDialog dialog, boolean visible)
    {
        shown = visible;
        setVisible(visible);
        dialog.validate();
        dialog.repaint();
    }

    /** marks the row of the page shown (the page index of the navigator's model) */
    public void setPageIndex(int index)
    {
        if (index >= 0 && index < rows.size())
        {
            list.setSelectedIndex(index);
            list.ensureIndexIsVisible(index);
        }
        else
            list.clearSelection();
    }

    public boolean isShown()
    {
        return shown;
    }
}
