package oz.viewer.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.core.EscapeDialog;
import app.core.ObjectList;
import oz.viewer.controller.ReportController;
import oz.viewer.form.ViewerUtil;
import oz.viewer.resource.Messages;
import oz.viewer.settings2.MailSettings;

/** Modal confirmation before exported files are mailed: shows the mail and the files; 0 sends, 1 cancels. */
public class SelectionDialog extends EscapeDialog implements ActionListener
{
	private final JTextArea header = new JTextArea();
	private final JList files = new JList();
	private final JButton okButton = new JButton( Messages.getMessage( "60014" ) );
	private final JButton cancelButton = new JButton( Messages.getMessage( "60015" ) );

	public SelectionDialog( ReportController viewer )
	{
		super( viewer.frame );
		setModal( true );
		setTitle( ViewerUtil.localize( "mail.send.confirm.text" ) );
		header.setEditable( false );
		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
		buttons.add( okButton );
		buttons.add( cancelButton );
		okButton.addActionListener( this );
		cancelButton.addActionListener( this );
		getContentPane().setLayout( new BorderLayout() );
		getContentPane().add( header, BorderLayout.NORTH );
		getContentPane().add( new JScrollPane( files ), BorderLayout.CENTER );
		getContentPane().add( buttons, BorderLayout.SOUTH );
		getRootPane().setDefaultButton( okButton );
		setSize( 420, 300 );
	}

	public void setup( MailSettings mail, ObjectList paths )
	{
		// as MailSendTask reads them: getUsername the sender, getPassword the recipients, getSender the subject
		header.setText( "From: " + mail.getUsername() + "\nTo: " + mail.getPassword() + "\nSubject: " + mail.getSender() );
		files.setListData( paths.toArray() );
	}

	public int showModal()
	{
		ViewerUtil.centerOnScreen( this );
		return showAndGetResult();
	}

	public void actionPerformed( ActionEvent e )
	{
		result = e.getSource() == okButton ? 0 : 1;
		setVisible( false );
	}
}
