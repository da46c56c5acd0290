package oz.viewer.ui.spinner;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor of a spinner with a UnitSpinnerModel: a text field showing the model's text. Typed text
 * goes to the spinner when Enter is pressed or the field loses the focus; changes of the spinner's
 * value are shown in the field.
 */
public class UnitSpinnerEditor extends JPanel implements ChangeListener
{
	private final JSpinner spinner;

	private final JTextField textField;

	/**
	 * @param alignment horizontal alignment of the text (SwingConstants.LEFT, CENTER, RIGHT ...)
	 */
	public UnitSpinnerEditor(JSpinner spinner, int alignment)
	{
		super(new BorderLayout());
		this.spinner = spinner;
		this.textField = new JTextField();
		this.textField.setHorizontalAlignment(alignment);
		this.textField.setText(String.valueOf(spinner.getValue()));
		add(textField, BorderLayout.CENTER);
		spinner.addChangeListener(this);
		textField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				commit();
			}
		});
		textField.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				commit();
			}
		});
	}

	public JTextField getTextField()
	{
		return textField;
	}

	private void commit()
	{
		spinner.setValue(textField.getText());
	}

	public void stateChanged(ChangeEvent e)
	{
		String value = String.valueOf(spinner.getValue());
		if (!value.equals(textField.getText()))
			textField.setText(value);
	}
}
