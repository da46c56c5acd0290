package oz.viewer.control;

import javax.swing.JComponent;

import oz.viewer.controller.ViewerActions;
import oz.viewer.document.DocumentView;
import oz.viewer.layout.PageModel;

/**
 * Enables or disables navigation buttons from the active document's row and page position.
 */
public class NavButtonUpdater
{
	private ViewerActions owner;

	public NavButtonUpdater(ViewerActions owner)
	{
		this.owner = owner;
	}
	
	public void updateEnabled(int action, JComponent component)
	{
		// Without an active document every button is disabled; a missing page model leaves the
		// state untouched.
		DocumentView view = owner.viewer.getActiveDocument();
		if (view == null)
		{
			component.setEnabled(false);
			return;
		}

		PageModel pm = view.getPageView(true);
		if (pm == null) return;

		int page = pm.getPageIndex();
		int row = pm.getRowIndex();
		// Negative indexes are treated as the first row and page so the comparisons below stay
		// defined.
		if (row < 0) row = 0;
		if (page < 0) page = 0;

		boolean enabled = false;
		// Actions 5 and 6 need a previous row; a limit of 0 or less means that row is treated as
		// absent.
		if (action == 5 || action == 6)
		{
			// enabled only if there is a previous row whose limit lies beyond the current page
			boolean inFirstRow = (row < 1);
			boolean inFirstPage = false;
			if (!inFirstRow)
			{
				int maxPageIndex = pm.getPrevPageLimit(row - 1);
				if (maxPageIndex > 0)
				{
					inFirstPage = (maxPageIndex <= page);
				}
				else
				{
					inFirstRow = true;
				}
			}
			enabled = !inFirstRow && !inFirstPage;
			component.setEnabled(enabled);
		}
		else if (action == 7 || action == 8)
		{
			// enabled only if there is a next row whose limit lies beyond the current page
			boolean inLastRow = (row >= pm.getRowCount() - 1);
			boolean inLastPage = false;
			if (!inLastRow)
			{
				int maxPageIndex = pm.getNextPageLimit(row + 1);
				if (maxPageIndex > 0)
				{
					inLastPage = (maxPageIndex <= page);
				}
				else
				{
					inLastRow = true;
				}
			}
			enabled = !inLastRow && !inLastPage;
			component.setEnabled(enabled);
		}
		else if (action == 1 || action == 2)
		{
			// enabled is true if page is not the first page of the row
			boolean inFirstPage = (page <= pm.getFirstPageOfRow(row));
			component.setEnabled(!inFirstPage);
		}
		else if (action == 3 || action == 4)
		{
			// enabled is true if page is not the last page of the row
			boolean inLastPage = (page >= pm.getLastPageOfRow(row));
			component.setEnabled(!inLastPage);
		}
		else if (action == 9)
		{
			// enabled is true if this is not the first row or not the first page of the row
			boolean inFirstRow = (row < 1);
			boolean inFirstPage = false;
			if (!inFirstRow)
			{
				int maxPageIndex = pm.getPrevPageLimit(row - 1);
				if (maxPageIndex > 0)
				{
					inFirstPage = (maxPageIndex <= page);
				}
				else
				{
					inFirstRow = true;
				}
			}
			// The first-page result computed above is replaced here, so only the row test from the
			// block above affects the outcome.
			inFirstPage = (page <= pm.getFirstPageOfRow(row));
			component.setEnabled(!inFirstRow || !inFirstPage);
		}
		else if (action == 11)
		{
			// enabled is true if this is not the first row or not the last page of the row
			boolean inFirstRow = (row < 1);
			boolean inLastPage = false;
			if (!inFirstRow)
			{
				int maxPageIndex = pm.getPrevPageLimit(row - 1);
				if (maxPageIndex > 0)
				{
					inLastPage = (maxPageIndex <= page);
				}
				else
				{
					inFirstRow = true;
				}
			}
			// As in action 9, the in-row last-page test overrides the earlier limit result.
			inLastPage = (page >= pm.getLastPageOfRow(row));
			component.setEnabled(!inFirstRow || !inLastPage);
		}
		else if (action == 10)
		{
			// enabled is true if this is not the last row or not the first page of the row
			boolean inFirstPage = (page <= pm.getFirstPageOfRow(row));
			boolean inLastRow = (row >= pm.getRowCount() - 1);
			if (!inLastRow)
			{
				int maxPageIndex = pm.getNextPageLimit(row + 1);
				if (maxPageIndex > 0)
				{
					// Because of "|| true" the next-row limit never changes inFirstPage; only
					// inLastRow can change here.
					inFirstPage = inFirstPage && (maxPageIndex > page || true);
				}
				else
				{
					inLastRow = true;
				}
			}
			component.setEnabled(!inLastRow || !inFirstPage);
		}
		else if (action == 12)
		{
			// enabled is true if this is not the last row or not the last page of the row
			boolean inLastRow = (row >= pm.getRowCount() - 1);
			boolean inLastPage = false;
			if (!inLastRow)
			{
				int maxPageIndex = pm.getNextPageLimit(row + 1);
				if (maxPageIndex > 0)
				{
					inLastPage = (maxPageIndex <= page);
				}
				else
				{
					inLastRow = true;
				}
			}
			// Overrides the limit-based value; the button stays enabled unless both last row and
			// last page hold.
			inLastPage = (page >= pm.getLastPageOfRow(row));
			component.setEnabled(!inLastRow || !inLastPage);
		}
		else if (action == 13)
		{
			// enabled is true if this is not the first row or not the first page of the row
			boolean inFirstRow = (row < 1);
			boolean inFirstPage = false;
			if (!inFirstRow)
			{
				int maxPageIndex = pm.getPrevPageLimit(row - 1);
				if (maxPageIndex > 0)
				{
					inFirstPage = (maxPageIndex <= page);
				}
				else
				{
					inFirstRow = true;
				}
			}
			inFirstPage = (page <= pm.getFirstPageOfRow(row));
			component.setEnabled(!inFirstRow || !inFirstPage);
		}
		else if (action == 14 || action == 15)
		{
			// enabled is true if this is not the last row or not the last page of the row
			boolean inLastRow = (row >= pm.getRowCount() - 1);
			boolean inLastPage = false;
			if (!inLastRow)
			{
				int maxPageIndex = pm.getNextPageLimit(row + 1);
				if (maxPageIndex > 0)
				{
					inLastPage = (maxPageIndex <= page);
				}
				else
				{
					inLastRow = true;
				}
			}
			inLastPage = (page >= pm.getLastPageOfRow(row));
			component.setEnabled(!inLastRow || !inLastPage);
		}
	}
}
