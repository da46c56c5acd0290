package oz.viewer.dialogs;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oz.viewer.controller.ReportController;
import oz.viewer.resource.Messages;

/**
 * Modal dialog asking the user name and password for the report server before a load;
 * showModal gives 0 when confirmed and 1 when cancelled or closed.
 */
public class LoginDialog extends JDialog implements ActionListener
{
	private final JTextField userField = new JTextField(20);
	private final JPasswordField passwordField = new JPasswordField(20);
	private final JButton okButton = new JButton(Messages.getMessage("60014"));
	private final JButton cancelButton = new JButton(Messages.getMessage("60015"));
	private int result = 1;

	public LoginDialog(ReportController host)
	{
		super(host == null ? null : host.frame, true);
		setTitle("Login");
		JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
		fields.add(new JLabel("User"));
		fields.add(userField);
		fields.add(new JLabel(oz.viewer.form.ViewerUtil.localize("password.label")));
		fields.add(passwordField);
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		passwordField.addActionListener(this);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		pack();
		setResizable(false);
	}

	public void actionPerformed(ActionEvent e)
	{
		result = e.getSource() == cancelButton ? 1 : 0;
		setVisible(false);
	}

	/** shows the dialog and blocks until it is closed */
	public int showModal()
	{
		result = 1;
		setLocationRelativeTo(getOwner());
		setVisible(true);
		dispose();
		return result;
	}

	public String getUserName() { return userField.getText(); }

	public String getPassword() { return new String(passwordField.getPassword()); }
}
