/*
 * Replaces BasicSpinnerUI's arrow-button factories: one helper builds both buttons, which differ
 * only in direction, SOUTH for previous and NORTH for next.
 */
package oz.client.shape.widgets;

import java.awt.Color;
import java.awt.Component;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicSpinnerUI;

/**
 * Spinner UI whose arrow buttons use the combo box colours.
 */
class FormSpinnerArrowUI extends BasicSpinnerUI
{
	final FormSpinner owner;
	
	FormSpinnerArrowUI(final FormSpinner Owner)
	{
		owner = Owner;
	}
	
	protected Component createPreviousButton()
	{
		Component c = createArrowButton(BasicArrowButton.SOUTH);
		// The installed listeners are what make pressing the button step the spinner value;
		// without them the button would only draw.
		installPreviousButtonListeners(c);
		
		return c;
	}
	
	protected Component createNextButton()
	{
		Component c = createArrowButton(BasicArrowButton.NORTH);
		installNextButtonListeners(c);
		
		return c;
	}
	
	private Component createArrowButton(int direction)
	{
		Component b = new BasicArrowButton(
	          direction,
	          UIManager.getColor("ComboBox.buttonBackground"),
	          UIManager.getColor("ComboBox.buttonShadow"),
	          Color.BLACK,
	          UIManager.getColor("ComboBox.buttonHighlight"));
		return b;
	}
}
