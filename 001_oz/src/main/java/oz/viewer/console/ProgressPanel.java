/*
 * Drives a progress panel with three labels addressed by index 0 to 2 and a bar whose range is set
 * only through index 3. While the panel is running, a 100 ms Swing timer with ProgressTickListener
 * steps the bar in a repeating cycle.
 */
package oz.viewer.console;

import javax.swing.Timer;

import oz.viewer.controller.ViewerActions;
import oz.viewer.ui.form.ProgressPanelBase;

public class ProgressPanel extends ProgressPanelBase
{
	
	
	private Timer ticker = null;
		
	/*
	 * constructor 
	 */
	public ProgressPanel(ViewerActions viewer)
    {
		super(viewer);
    }
	
	/*
	 * text, progress 설정하기
	 */
	public void setLabelText(int index, String text) 
	{
		switch (index) 
		{
		case 0:
			this.firstLabel.setText(text);
			break;
			
		case 1:
			this.secondLabel.setText(text);
			break;
		
		case 2: 
			this.thirdLabel.setText(text);
			break;
			
		default:
			break;	
		}
	}
	
	public void setRange(int index, int min, int max)
	{
		if (index == 3) 
		{
			this.container.setMinimum(min);
			this.container.setMaximum(max);
		}
	}
	
	public void setRunning(boolean running) 
	{
		// The timer is created on demand and discarded on stop, so each stop followed by a start
		// makes a fresh one; stopping also resets the bar to 0.
		if (running)
		{
			if (ticker == null) {
				ticker = new Timer(100, new ProgressTickListener(this));
			}
			
			if (!ticker.isRunning()) {
				ticker.start();
			}			
		} 
		else 
		{
			if (ticker != null) 
			{
				ticker.stop();
				ticker = null;
			}
			
			container.setValue(0);
		}
	}

	/*
	 * setLabelText
	 */
	public void setLabelTextAt(int index, String text) 
	{
	   setLabelText(index, text);	
	}
}
