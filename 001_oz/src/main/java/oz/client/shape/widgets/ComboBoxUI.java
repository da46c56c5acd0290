/*
 * Combo box look-and-feel delegate that replaces the default arrow with a ComboArrowButton,
 * pointing down and built from the current UIManager combo button colours with black in the
 * dark-shadow slot, and that paints no background behind the shown value.
 */
package oz.client.shape.widgets;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicComboBoxUI;

class ComboBoxUI extends BasicComboBoxUI
{
    final ComboBoxControl owner;

    ComboBoxUI(ComboBoxControl owner)
    {
        super();
        this.owner = owner;
    }


    @Override
    protected JButton createArrowButton()
    {
        JComboBox comboBox = this.comboBox;
        JButton button = new ComboArrowButton
                (this, BasicArrowButton.SOUTH,
                 UIManager.getColor("ComboBox.buttonBackground"),
                 UIManager.getColor("ComboBox.buttonShadow"),
                 Color.BLACK,
                 UIManager.getColor("ComboBox.buttonHighlight"),
                 comboBox);
        button.setName("ComboBox.arrowButton");
        return button;
    }

    /**
     * Left empty so no background rectangle is drawn behind the current value; the rest of the
     * basic painting is unchanged.
     */
    @Override
    public void paintCurrentValueBackground(Graphics g, Rectangle bounds,
            boolean hasFocus) {}
}
