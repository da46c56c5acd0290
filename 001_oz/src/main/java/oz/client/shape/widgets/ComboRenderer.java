/*
 * List cell renderer for combo box popups that keeps the basic renderer's text and colours but
 * sets its opacity on each call, so only the selected row paints its own background.
 */
package oz.client.shape.widgets;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 *  Combo box list renderer that is opaque only for the selected item.
 *
 */

class ComboRenderer extends BasicComboBoxRenderer
{
    final ComboBoxControl owner;

    ComboRenderer(ComboBoxControl owner)
    {
        this.owner = owner;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus)
    {
        JComponent comp = (JComponent)super.getListCellRendererComponent
                (list, value, index, isSelected, cellHasFocus);

        // Opacity must be set on every call because the basic renderer hands back the same
        // component for all rows; otherwise a row painted after the selected one would stay
        // opaque.
        if (isSelected)
        {
            setOpaque(true);
        }
        else
        {
            setOpaque(false);
        }
        return comp;
    }
}
