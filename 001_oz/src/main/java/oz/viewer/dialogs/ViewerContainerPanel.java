package oz.viewer.dialogs;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oz.viewer.control.PageNavigator;
import oz.viewer.document.CellPanel;

/** Structure view of the navigation dialog: the thumbnail grid (CellPanel) of the navigator's pages. */
public class ViewerContainerPanel extends JPanel
{
    private final NavigationDialog owner;
    private boolean shown;
    private final CellPanel cells;

    public ViewerContainerPanel(NavigationDialog owner)
    {
        super(new BorderLayout());
        this.owner = owner;
        this.cells = new CellPanel(owner);
    }

    public void init()
    {
        JScrollPane pane = new JScrollPane(cells);
        add(pane, BorderLayout.CENTER);
        cells.setScrollPane(pane);
        setVisible(false);
    }

    public void setContent(PageNavigator navigator)
    {
        cells.setDocument(navigator);
    }

    public void setPanelVisible(NavigationDialog dialog, boolean visible)
    {
        // the dialog (sized without the view) grows by the view and its 10 pixel gap while it is shown
        if (visible != shown)
            dialog.setSize(dialog.getWidth(), dialog.getHeight() + (visible ? 1 : -1) * (getHeight() + 10));
        shown = visible;
        setVisible(visible);
        dialog.validate();
        dialog.repaint();
    }

    /** marks the cell of the page shown (the page index of the navigator's model) */
    public void setPageIndex(int index)
    {
        if (index >= 0)
            cells.selectIndex(index);
    }

    public boolean isShown()
    {
        return shown;
    }
}
