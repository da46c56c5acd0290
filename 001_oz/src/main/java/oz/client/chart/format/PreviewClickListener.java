/*
 * Forwards each mouse press on a preview component to the owning LinePanel's onPreviewClick, with
 * the press location.
 */
package oz.client.chart.format;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PreviewClickListener extends MouseAdapter
{
	final LinePanel owner;
	PreviewClickListener(LinePanel dlg)
	{
		owner = dlg;
	}
	
	@Override
	public void mousePressed (MouseEvent e)
	{
		owner.onPreviewClick(e.getPoint());
	}
}
