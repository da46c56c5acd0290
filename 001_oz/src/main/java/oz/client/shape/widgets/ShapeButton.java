/*
 * Swing button standing in for a clickable shape on a page view. Its caption is always set through
 * toHtml, and its alignment, colour and painting style are taken from the shape when it is built.
 * A click fires the shape's event; for a text shape of kind 51 it also clears the text and
 * dispatches a ValueChange to the viewer. When the document is paginated the button paints nothing
 * unless isHovered reports true, and focus changes repaint the canvas so that state is redrawn.
 */
package oz.client.shape.widgets;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.SwingConstants;

import app.core.Bounds;
import oz.cframework.cp.io.Environment;
import app.client.shape.AttachedTextShape;
import app.client.shape.AudioShape;
import app.client.shape.ShapeControl;
import app.client.shape.TextShape;
import app.client.shape.TextUtil;
import oz.viewer.control.PageView;

public class ShapeButton extends JButton implements ActionListener, FocusListener, Interactive
{
    private ShapeControl shape;
    private PageView viewer;

    public ShapeButton(ShapeControl shape, PageView viewer, Bounds bounds)
    {
        this.shape = shape;
        this.viewer = viewer;
        addActionListener(this);
        addFocusListener(this);
        addMouseListener(new ContextMenuMouseListener(viewer, this, shape));

        // Emptying every traversal key set lets Tab and similar keys reach the button instead of
        // moving focus.
        int[] keys = {KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
            KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
            KeyboardFocusManager.UP_CYCLE_TRAVERSAL_KEYS,
            KeyboardFocusManager.DOWN_CYCLE_TRAVERSAL_KEYS};
        for (int key : keys)
        {
            setFocusTraversalKeys(key, Collections.EMPTY_SET);
        }

        // The caption comes from the shape's getFontFamily value and passes through the overridden
        // setText, hence through toHtml.
        setText(this.shape.getFontFamily());
        setBounds(new Rectangle(bounds.left, bounds.top,
                bounds.width(), bounds.height()));
        setVerticalAlignment(verticalAlignment());
        setHorizontalAlignment(horizontalAlignment());
        setForeground(new Color(this.shape.getFontColor()));
        updateStyle();
        setVisible(true);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Index 0 puts the button at the top of the canvas's z-order.
        this.viewer.canvas.add(this, 0);
    }

    @Override
    public void setText(String text)
    {
        // Every caption is wrapped as HTML, so Swing renders it with its HTML view, including line
        // breaks as separate div blocks.
        super.setText(toHtml(text, shape));
    }

    /**
     * Splits the text on the line feed character. With more than one line, each line becomes an
     * escaped div whose text-align follows the shape: 1 or 4 left, 2 right, anything else
     * centered. For example, "A\r\nB" with alignment 2 gives two right-aligned divs, one for A and
     * one for B. A single line is only wrapped in html tags.
     */
    public static String toHtml(String text, ShapeControl control)
    {
        String html;
        // CRLF becomes LF before splitting so a Windows line break yields one split rather than two.
        text = text.replace("\r\n", "\n");
        String[] lines = oz.util.StringSplitter.splitOnChar(10, text);
        if (lines.length > 1)
        {
            html = "<html>";
            int justification = control.getHorizontalAlignment();
            for (int i = 0; i < lines.length; i++)
            {
                html += "<div style=\"";
                if (justification == 1 ||
                    justification == 4)
                {
                    html += "text-align:left";
                }
                else if (justification == 2)
                {
                    html += "text-align:right";
                }
                else // center
                {
                    html += "text-align:center";
                }
                html += "\">";
                html += TextUtil.escapeXml(lines[i]);
                html += "</div>";
            }
            html += "</html>";
        }
        else
        {
            html = "<html>" + text + "</html>";
        }
        return html;
    }

    @Override
    public boolean contains(int x, int y)
    {
        if (!isEnabled())
        {
            return false;
        }
        else
        {
            return super.contains(x, y);
        }
    }

    /**
     * Kind 51 is a text shape: its text is cleared, the event fires, and a ValueChange carrying
     * its position and message goes to the viewer. Kinds 58 and 89 only fire the event, and other
     * kinds do nothing.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (shape.getKind() == 51)
        {
            ((TextShape)shape).clearText();
            shape.fireEventWithArg(2229771, shape.document.getPageCountRaw());
            ValueChange change = new ValueChange((TextShape)shape,
                    shape.document,
                    ((TextShape)shape).getPosX(),
                    ((TextShape)shape).getPosY(),
                    ((TextShape)shape).getMessage());
            viewer.dispatch(change, 0);
        }
        else if (shape.getKind() == 58)
        {
            shape.fireEventWithArg(2229771, shape.document.getPageCountRaw());
        }
        else if (shape.getKind() == 89)
        {
            shape.fireEventWithArg(2229771, shape.document.getPageCountRaw());
        }
    }

    /**
     * Picks the vertical alignment from the shape's border width code: 1 and 4 give TOP, 2 gives
     * BOTTOM, and 0, 3 or any other value give CENTER.
     */
    private int verticalAlignment()
    {
        int borderWidth = shape.getBorderWidth();
        if (borderWidth == 0)
        {
            return SwingConstants.CENTER;
        }
        else if (borderWidth == 1)
        {
            return SwingConstants.TOP;
        }
        else if (borderWidth == 2)
        {
            return SwingConstants.BOTTOM;
        }
        else if (borderWidth == 3)
        {
            return SwingConstants.CENTER;
        }
        else if (borderWidth == 4)
        {
            return SwingConstants.TOP;
        }
        else
        {
            return SwingConstants.CENTER;
        }
    }

    /**
     * Uses the same alignment codes as toHtml: 1 and 4 give LEFT, 2 gives RIGHT, and 0, 3 or any
     * other value give CENTER.
     */
    private int horizontalAlignment()
    {
        int justification = shape.getHorizontalAlignment();
        if (justification == 0)
        {
            return SwingConstants.CENTER;
        }
        else if (justification == 1)
        {
            return SwingConstants.LEFT;
        }
        else if (justification == 2)
        {
            return SwingConstants.RIGHT;
        }
        else if (justification == 3)
        {
            return SwingConstants.CENTER;
        }
        else if (justification == 4)
        {
            return SwingConstants.LEFT;
        }
        else
        {
            return SwingConstants.CENTER;
        }
    }
    
    /**
     * All four painting flags go off only in the form environment with a transparent shape;
     * otherwise all four are on.
     */
    public void updateStyle()
    {
        if (Environment.s_beForm && shape.isTransparent())
        {
            setOpaque(false);
            setContentAreaFilled(false);
            setBorderPainted(false);
            setFocusPainted(false);
        }
        else
        {
            setOpaque(true);
            setContentAreaFilled(true);
            setBorderPainted(true);
            setFocusPainted(true);
        }
    }
    
    public void focusGained(FocusEvent e)
    {
        // Focus changes fire the shape's focus event codes. In paginated documents the canvas is
        // repainted so the button appears or hides.
        shape.fireEventWithArg(2229774, shape.document.getPageCountRaw());
        if (shape.document.isPaginated())
        {
            viewer.canvas.repaint();
        }
    }

    public void focusLost(FocusEvent e)
    {
        shape.fireEventWithArg(2229775, shape.document.getPageCountRaw());
        if (shape.document.isPaginated())
        {
            viewer.canvas.repaint();
        }
    }

    @Override
    public void paint(java.awt.Graphics g)
    {
        // An unhovered button clears its painting flags and draws nothing. When it is hovered
        // again, updateStyle must restore those flags before super.paint, or the button would stay
        // invisible.
        if (shape.document.isPaginated())
        {
            if (!isHovered())
            {
                setOpaque(false);
                setContentAreaFilled(false);
                setBorderPainted(false);
                setFocusPainted(false);
                return;
            }
            else
            {
                updateStyle();
            }
        }
        super.paint(g);
    }

    /**
     * @return  true if the button has keyboard focus or the mouse is over it,
     *          false when the shape's mode is 0 and host flag 0x200 is set.
     */
    public boolean isHovered()
    {
        // Kinds other than 51, 58 and 89 skip the flag check and depend only on focus and mouse
        // position.
        if (shape.getKind() == 51)
        {
            if (((TextShape)shape).getDelay() == 0)
            {
                if ((shape.document.settings.flags & 0x200) != 0)
                {
                    return false;
                }
            }
        }
        else if (shape.getKind() == 58)
        {
            if (((AudioShape)shape).getMode2() == 0)
            {
                if ((shape.document.settings.flags & 0x200) != 0)
                {
                    return false;
                }
            }
        }
        else if (shape.getKind() == 89)
        {
            if (((AttachedTextShape)shape).getTextMode() == 0)
            {
                if ((shape.document.settings.flags & 0x200) != 0)
                {
                    return false;
                }
            }
        }
        return hasFocus() || getMousePosition(true) != null;
    }

    public boolean isEmpty()
    {
        // A button holds no value, so it never counts as empty.
        return false;
    }
}
