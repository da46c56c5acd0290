package oz.client.shape.widgets;

import java.awt.Cursor;
import java.awt.Rectangle;

import javax.swing.JButton;

import app.core.Bounds;
import oz.cframework.cp.io.Environment;
import app.client.shape.ImageElement;
import oz.viewer.control.PageView;

/**
 * Swing button standing in for a kind 88 image element on the page canvas. The caller sets its
 * text, alignment and colours; this class places it and keeps its look in step with the shape.
 */
public class FormButton extends JButton
{
    private ImageElement shape;
    private PageView viewer;

    public FormButton(ImageElement shape, PageView viewer, Bounds bounds)
    {
        this.shape = shape;
        this.viewer = viewer;
        setBounds(new Rectangle(bounds.left, bounds.top,
                bounds.width(), bounds.height()));
        updateStyle();
        setVisible(true);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Index 0 puts the button first in the canvas's component order, as ShapeButton does.
        this.viewer.canvas.add(this, 0);
    }

    /**
     * Transparency is honoured only when Environment.s_beForm is set; otherwise the full button
     * look is restored.
     */
    public void updateStyle()
    {
        boolean transparent = Environment.s_beForm && shape.isTransparent();
        setOpaque(!transparent);
        setContentAreaFilled(!transparent);
        setBorderPainted(!transparent);
        setFocusPainted(!transparent);
    }
}
