package oz.viewer.ui.dialogs;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oz.viewer.controller.ReportController;

/** A non-modal window showing a text (ReportController.openDialog). */
public class TextDialog extends JDialog
{
	private final JTextArea text = new JTextArea();

	public TextDialog(ReportController viewer)
	{
		super(viewer.frame);
		setModal(false);
		text.setEditable(false);
	}

	public void setText(String value)
	{
		text.setText(value);
		text.setCaretPosition(0);
	}

	public void initLayout()
	{
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		setSize(480, 360);
	}
}
