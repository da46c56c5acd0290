package oz.main;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

import app.core.OZ;
import oz.viewer.controller.ReportController;

/** Opens the files dropped on the applet in its viewer, as the open action does (openUrl). */
class FileDropHandler extends DropTargetAdapter
{
	private final ReportController viewer;

	FileDropHandler(ReportController viewer)
	{
		this.viewer = viewer;
	}

	public void drop(DropTargetDropEvent e)
	{
		try
		{
			e.acceptDrop(DnDConstants.ACTION_COPY);
			List files = (List) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			for (int i = 0; i < files.size(); i++)
			{
				viewer.openUrl(((File) files.get(i)).getPath());
			}
			e.dropComplete(true);
		}
		catch (Exception ex)
		{
			OZ.SEND_ERROR(ex.getMessage());
			e.dropComplete(false);
		}
	}
}
