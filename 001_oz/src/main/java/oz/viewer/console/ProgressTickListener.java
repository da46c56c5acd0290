/*
 * Advances the panel's bar by one on each timer tick and wraps at the maximum: with a maximum of
 * 10, a value of 10 becomes 1.
 */
package oz.viewer.console;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProgressTickListener implements ActionListener 
{
	final ProgressPanel progressPanel;
	
	ProgressTickListener(ProgressPanel panel)
	{
		this.progressPanel = panel;
	}
	
	public void actionPerformed(ActionEvent event)
	{
		int limit = progressPanel.container.getMaximum();
		
		if (progressPanel.container.getValue() == limit)
		{
			progressPanel.container.setValue(0);
		}
		
		progressPanel.container.setValue(progressPanel.container.getValue() + 1);
	}	
}
