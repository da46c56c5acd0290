package oz.client.editor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.core.EscapeDialog;
import oz.viewer.resource.Messages;

/**
 * Modal prompt for one line of text, such as a shape name. OK (or Enter) gives result 0 and the
 * edited text as the response; Cancel or Escape gives result 1 and keeps the given text.
 */
class ToggleShape extends EscapeDialog implements ActionListener
{
	private final JTextField textField;
	private final JButton okButton;
	private String response;

	ToggleShape(String title, String text, Dialog owner)
	{
		super(owner, title, true);
		response = text;
		textField = new JTextField(text, 24);
		textField.addActionListener(this);
		okButton = new JButton(Messages.getMessage("60014"));
		okButton.addActionListener(this);
		JButton cancelButton = new JButton(Messages.getMessage("60015"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				result = 1;
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(textField, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	public void actionPerformed(ActionEvent e)
	{
		response = textField.getText();
		result = 0;
		setVisible(false);
	}

	public String getResponse()
	{
		return response;
	}
}
