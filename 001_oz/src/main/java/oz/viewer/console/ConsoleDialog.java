/*
 * Shows the application's info, debug and error logs in a non-modal, resizable dialog with four
 * bottom tabs, the last one combining them. Each tab holds a Section, a read-only scrolling text
 * area inside a panel. showLog reads the current text from AppLog and writes it into the sections
 * its flag selects, then rewrites the combined tab.
 */
package oz.viewer.console;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import app.core.AppLog;
import oz.viewer.controller.ReportController;
import oz.viewer.resource.Messages;
import oz.viewer.form.ViewerUtil;

public class ConsoleDialog extends JDialog
{
	private JTabbedPane tabbedPane;
	protected Section infoArea;
	protected Section errorArea;
	protected Section debugArea;
	protected Section outputArea;
	
	public ConsoleDialog(ReportController controller)
	{
		super(controller.frame);
		
		setModal(false);
		setResizable(true);
		setLayout(new BorderLayout());
		setTitle(ViewerUtil.localize("output.dlg.console.label"));
		
		infoArea = new Section();
		errorArea = new Section();
		debugArea = new Section();
		outputArea = new Section();
		
		String infolabel = Messages.getMessage("61063");
		String debuglabel = Messages.getMessage("61064");
		String errorlabel = Messages.getMessage("61065");
		String outputlabel = Messages.getMessage("61066");
		
		tabbedPane = new JTabbedPane();
		tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
		tabbedPane.addTab(infolabel, wrap(infoArea));
		tabbedPane.addTab(debuglabel, wrap(debugArea));
		tabbedPane.addTab(errorlabel, wrap(errorArea));
		tabbedPane.addTab(outputlabel, wrap(outputArea));
		
		add(tabbedPane, BorderLayout.CENTER);
		setBounds(100, 150, 400, 350);
		
		ViewerUtil.registerEscapeKey(this);
	}
	
	private JPanel wrap(Section comp)
	{
		JPanel rs = new JPanel();
		
		rs.setLayout(new BorderLayout());
		rs.add(comp, BorderLayout.CENTER);
		return rs;
	}
	
	/** One tab's log: read-only text that scrolls. */
	protected static class Section extends JScrollPane
	{
		private final JTextArea text = new JTextArea();

		public Section()
		{
			text.setEditable(false);
			setViewportView(text);
		}

		public void setContent(String content)
		{
			text.setText(content);
			// Moving the caret to 0 makes the view open at the first line of the new text.
			text.setCaretPosition(0);
		}
	}

	/**
	 * Flag 1 fills only the info tab, 2 only the error tab, and 3 every tab, since opt and mode
	 * both hold flag. Any other value leaves the log tabs as they were and sets the combined tab
	 * to an empty string.
	 */
	public void showLog(int flag)
	{
		String info = "";
		String error = "";
		String debug = "";
		String log = "";
		int opt = flag;
		int size = 0;
		int mode = flag;
		
		if ((opt == 1) || (mode == 3))
		{
			log = "-------------------INFORMATION-------------------\r\n";
			info = AppLog.getInfoLog();
			infoArea.setContent(info);
			log = log + info;
		}
		
		if ((opt == 3) || (mode == 3))
		{
			log = log + "-------------------DEBUG-------------------\r\n";
			debug = AppLog.getDebugLog();
			// The debug tab also shows AppLog's getBmtLog text, placed after the debug log.
			debug = debug + AppLog.getBmtLog();
			debugArea.setContent(debug);
			log = log + debug;
		}
		
		if ((opt == 2) || (mode == 3))
		{
			// Headers and logs join in info, debug, error order; for example, flag 2 gives only
			// the ERROR header followed by the error log.
			log = log + "-------------------ERROR-------------------\r\n";
			error = AppLog.getErrorLog();
			errorArea.setContent(error);
			log = log + error;
		}
		
		outputArea.setContent(log);
	}
}
