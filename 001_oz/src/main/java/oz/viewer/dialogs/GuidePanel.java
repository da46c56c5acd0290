package oz.viewer.dialogs;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import app.core.IntPoint;
import oz.viewer.settings2.GridSettings;

/**
 * Content of the grid-guide popup: orientation, size and (vertical guides) spacing; OK writes them
 * to the viewer's grid settings, both buttons close the popup.
 */
public class GuidePanel extends JPanel
{
    private final PopupDialog owner;
    private final boolean horizontal;
    private final IntPoint origin;
    private final JSpinner orientation, size, spacing;

    public GuidePanel(PopupDialog owner, Object listener, IntPoint origin, int orientation, int size, int space, String text, String title, boolean horizontal)
    {
        super(new GridLayout(0, 2, 4, 4));
        this.owner = owner;
        this.origin = origin;
        this.horizontal = horizontal;
        this.orientation = new JSpinner(new SpinnerNumberModel(orientation, 0, 3, 1));
        this.size = new JSpinner(new SpinnerNumberModel(Math.max(size, 0), 0, 10000, 1));
        this.spacing = new JSpinner(new SpinnerNumberModel(Math.max(space, 0), 0, 10000, 1));
        add(new JLabel(title));
        add(new JLabel(text));
        add(new JLabel("Orientation"));
        add(this.orientation);
        add(new JLabel("Size"));
        add(this.size);
        if (!horizontal)
        {
            add(new JLabel("Spacing"));
            add(this.spacing);
        }
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> { apply(); owner.dialog.dispose(); });
        cancel.addActionListener(e -> owner.dialog.dispose());
        add(ok);
        add(cancel);
    }

    public IntPoint getOrigin()
    {
        return origin;
    }

    void apply()
    {
        GridSettings grid = owner.document.viewer.getReport().getGridSettings();
        grid.setHorizontal(horizontal);
        if (horizontal)
        {
            grid.setHorizontalOrientation((Integer) orientation.getValue());
            grid.setHorizontalSize((Integer) size.getValue());
        }
        else
        {
            grid.setVerticalOrientation((Integer) orientation.getValue());
            grid.setVerticalSize((Integer) size.getValue());
            grid.setVerticalSpacing((Integer) spacing.getValue());
        }
    }
}
