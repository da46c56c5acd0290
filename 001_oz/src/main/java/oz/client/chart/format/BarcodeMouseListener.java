package oz.client.chart.format;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards mouse presses on the preview to the owning dialog.
 */
class BarcodeMouseListener extends MouseAdapter
{
	final LineAttributeDialog owner;
	BarcodeMouseListener(LineAttributeDialog dlg)
	{
		owner = dlg;
	}
	
	@Override
	public void mousePressed (MouseEvent e)
	{
		// Passes the press point in component coordinates.
		owner.onPreviewClick(e.getPoint());
	}
}
