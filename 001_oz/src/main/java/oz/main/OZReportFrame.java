package oz.main;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import oz.viewer.controller.ReportController;

/**
 * Top-level window of the desktop viewer. setController lays the controller's panel out in the
 * window; closing the window sends the controller its close event (16) and releases it.
 */
public class OZReportFrame extends JFrame
{
	private static volatile boolean closing = false;

	private ReportController controller;

	public OZReportFrame()
	{
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setSize(screen.width * 3 / 4, screen.height * 3 / 4);
		setLocationRelativeTo(null);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				close();
			}
		});
	}

	/**
	 * Set by the controller when it handles its close event (16).
	 */
	public static void setClosing(boolean value)
	{
		closing = value;
	}

	/**
	 * Builds the controller's layout and shows its panel as the whole window content.
	 */
	public void setController(ReportController controller)
	{
		if (this.controller != null && this.controller.contentPane2 != null)
		{
			getContentPane().remove(this.controller.contentPane2);
		}
		this.controller = controller;
		if (controller == null)
		{
			return;
		}
		controller.buildLayout();
		getContentPane().add(controller.contentPane2, BorderLayout.CENTER);
		validate();
	}

	private void close()
	{
		ReportController c = controller;
		controller = null;
		if (c != null)
		{
			c.dispatchEvent(16, null, null);
			c.disposeViewer();
		}
		setVisible(false);
		dispose();
	}
}
