package oz.viewer.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oz.viewer.controller.ViewerActions;
import oz.viewer.document.DocumentView;
import oz.viewer.form.ViewerUtil;
import oz.viewer.settings2.ReportSettings;

/**
 * The report information window of one document: name, title, path and page count of the report
 * shown. The document keeps it (DocumentView.addPage / getDialog) so it is reused on the next call.
 */
public class ReportPanel extends JDialog
{
	private final ViewerActions context;
	private final JTextArea text = new JTextArea();
	private DocumentView document;

	public ReportPanel(ViewerActions context)
	{
		super(context != null && context.viewer != null ? context.viewer.frame : null);
		this.context = context;
		setModal(false);
		setTitle(ViewerUtil.localize("128"));
		text.setEditable(false);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		setSize(new Dimension(360, 240));
	}

	public void setDocument(DocumentView document)
	{
		this.document = document;
		refreshInfo();
	}

	public DocumentView getDocument()
	{
		return document;
	}

	/** the viewer that shows this panel's document as its current page */
	oz.viewer.controller.ReportController getSelector()
	{
		return context != null ? context.viewer : null;
	}

	/** Drops the document shown; the window stays for the next one. */
	public void reset()
	{
		this.document = null;
		text.setText("");
	}

	public void refreshInfo()
	{
		if (document == null)
		{
			text.setText("");
			return;
		}
		ReportSettings report = document.peekPendingResult().getReportSettings("");
		StringBuilder sb = new StringBuilder();
		sb.append("Name: ").append(report.getReportName()).append('\n');
		sb.append("Title: ").append(document.getTitle()).append('\n');
		sb.append("Display name: ").append(report.getDisplayName()).append('\n');
		sb.append("Path: ").append(report.getPath()).append('\n');
		sb.append("Pages: ").append(document.getRenderer() == null ? 0 : document.getRenderer().getPageCount(false)).append('\n');
		text.setText(sb.toString());
		text.setCaretPosition(0);
	}
}
