package oz.viewer.ui.form;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import oz.viewer.controller.ViewerActions;

/**
 * The viewer's loading panel: three lines of text over a progress bar (container) that the
 * subclass drives.
 */
public class ProgressPanelBase extends JPanel
{
	protected final ViewerActions viewer;
	protected final JLabel firstLabel = new JLabel(" ");
	protected final JLabel secondLabel = new JLabel(" ");
	protected final JLabel thirdLabel = new JLabel(" ");
	public final JProgressBar container = new JProgressBar();

	public ProgressPanelBase(ViewerActions viewer)
	{
		super(new GridLayout(4, 1, 0, 4));
		this.viewer = viewer;
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		add(firstLabel);
		add(secondLabel);
		add(thirdLabel);
		add(container);
	}
}
