package oz.viewer.layout;

import app.core.ObjectList;
import oz.client.cache.EntryManager;
import app.client.shape.ReportPage;

/**
 * Abstract base class for cell-based layout navigation. Provides methods to
 * find and count non-blank cells across rows.
 */
public abstract class CellNavigator implements PageModel
{
	protected boolean hidden;
	protected boolean enabled;
	protected boolean expanded;
	protected boolean printable;
	protected EntryManager target;
	protected boolean nameFlag;
	protected boolean numberFlag;
	protected final ObjectList cache = new ObjectList(oz.viewer.document.DocumentView.class);

	public void setNameFlag(boolean flag) { this.nameFlag = flag; }
	public void setNumberFlag(boolean flag) { this.numberFlag = flag; }
	public ObjectList getCache() { return cache; }

	public CellNavigator()
	{
		this.hidden    = false;
		this.enabled   = false;
		this.expanded  = false;
		this.printable = false;
		this.target    = null;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public boolean isHidden()
	{
		return this.hidden;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	public boolean isExpanded()
	{
		return this.expanded;
	}

	public void setPrintable(boolean printable)
	{
		this.printable = printable;
	}

	public boolean isPrintable()
	{
		return this.printable;
	}

	/**
	 * Find the next non-blank cell starting at the given row index, scanning
	 * downward through subsequent rows.
	 */
	public ReportPage findNextCell(int rowIndex)
	{
		int offset = 0;
		while (isValidRange(rowIndex + offset, 0))
		{
			ObjectList row = getPageAt(rowIndex + offset);
			int cellCount = row.size();
			for (int col = 0; col < cellCount; ++col)
			{
				ReportPage cell = (ReportPage) row.elementAt(col);
				if (!cell.isHidden())
					return cell;
			}

			++offset;
		}

		return null;
	}

	/**
	 * Find the previous non-blank cell starting at the given row index,
	 * scanning upward through preceding rows.
	 */
	public ReportPage findPrevCell(int rowIndex)
	{
		int offset = 0;
		while (isValidRange(rowIndex - offset, 0))
		{
			ObjectList row = getPageAt(rowIndex - offset);
			int cellCount = row.size();
			for (int col = cellCount - 1; col >= 0; --col)
			{
				ReportPage cell = (ReportPage) row.elementAt(col);
				if (!cell.isHidden())
					return cell;
			}

			++offset;
		}

		return null;
	}

	/**
	 * Find the index of the next row at or after the given index that contains
	 * at least one non-blank cell. Returns the original index if none found.
	 */
	public int findNextEmptyRow(int rowIndex)
	{
		int offset = 0;
		while (isValidRange(rowIndex + offset, 0))
		{
			ObjectList row = getPageAt(rowIndex + offset);
			int cellCount = row.size();
			for (int col = 0; col < cellCount; ++col)
			{
				ReportPage cell = (ReportPage) row.elementAt(col);
				if (!cell.isHidden())
					return rowIndex + offset;
			}

			++offset;
		}

		return rowIndex;
	}

	/**
	 * Find the index of the previous row at or before the given index that
	 * contains at least one non-blank cell. Returns the original index if none
	 * found.
	 */
	public int findPrevEmptyRow(int rowIndex)
	{
		int offset = 0;
		while (isValidRange(rowIndex - offset, 0))
		{
			ObjectList row = getPageAt(rowIndex - offset);
			int cellCount = row.size();
			for (int col = 0; col < cellCount; ++col)
			{
				ReportPage cell = (ReportPage) row.elementAt(col);
				if (!cell.isHidden())
					return rowIndex - offset;
			}

			++offset;
		}

		return rowIndex;
	}

	/**
	 * Count the non-blank cells in the first non-empty row at or after the
	 * given row index.
	 */
	public int countNextCells(int rowIndex)
	{
		int offset = 0;
		while (isValidRange(rowIndex + offset, 0))
		{
			ObjectList row = getPageAt(rowIndex + offset);
			int cellCount = row.size();
			int nonBlankCount = 0;
			for (int col = 0; col < cellCount; ++col)
			{
				ReportPage cell = (ReportPage) row.elementAt(col);
				if (!cell.isHidden())
					++nonBlankCount;
			}

			if (nonBlankCount > 0)
				return nonBlankCount;

			++offset;
		}

		return 0;
	}

	/**
	 * Count the non-blank cells in the last non-empty row at or before the
	 * given row index.
	 */
	public int countPrevCells(int rowIndex)
	{
		int offset = 0;
		while (isValidRange(rowIndex - offset, 0))
		{
			ObjectList row = getPageAt(rowIndex - offset);
			int cellCount = row.size();
			int nonBlankCount = 0;
			for (int col = 0; col < cellCount; ++col)
			{
				ReportPage cell = (ReportPage) row.elementAt(col);
				if (!cell.isHidden())
					++nonBlankCount;
			}

			if (nonBlankCount > 0)
				return nonBlankCount;

			++offset;
		}

		return 0;
	}

	/**
	 * Return the index of the first non-blank cell in the given row, or -1 if
	 * the row is absent or all cells are blank.
	 */
	public int firstCellIndex(int rowIndex)
	{
		ObjectList row = getPageAt(rowIndex);
		if (row == null)
			return -1;

		int cellCount = row.size();
		int result = -1;
		for (int col = 0; col < cellCount; ++col)
		{
			ReportPage cell = (ReportPage) row.elementAt(col);
			if (!cell.isHidden())
			{
				result = col;
				break;
			}
		}

		return result;
	}

	/**
	 * Return the index of the last non-blank cell in the given row, or -1 if
	 * the row is absent or all cells are blank.
	 */
	public int lastCellIndex(int rowIndex)
	{
		ObjectList row = getPageAt(rowIndex);
		if (row == null)
			return -1;

		int cellCount = row.size();
		int result = -1;
		for (int col = cellCount - 1; col >= 0; --col)
		{
			ReportPage cell = (ReportPage) row.elementAt(col);
			if (!cell.isHidden())
			{
				result = col;
				break;
			}
		}

		return result;
	}

	/**
	 * Return the first non-blank cell in the given row, or null if the row is
	 * absent or has no non-blank cells.
	 */
	public ReportPage firstCell(int rowIndex)
	{
		ObjectList row = getPageAt(rowIndex);
		if (row == null)
			return null;

		int cellCount = row.size();
		for (int col = 0; col < cellCount; ++col)
		{
			ReportPage cell = (ReportPage) row.elementAt(col);
			if (!cell.isHidden())
				return cell;
		}

		return null;
	}

	/**
	 * Count the non-blank cells in the given row.
	 */
	public int countCells(int rowIndex)
	{
		// A null row counts as 0, the same as a row whose cells are all blank.
		ObjectList row = getPageAt(rowIndex);
		if (row == null)
			return 0;

		int cellCount = row.size();
		int nonBlankCount = 0;
		for (int col = 0; col < cellCount; ++col)
		{
			ReportPage cell = (ReportPage) row.elementAt(col);
			if (!cell.isHidden())
				++nonBlankCount;
		}

		return nonBlankCount;
	}

	public EntryManager getTarget()
	{
		return this.target;
	}

	public void setTarget(EntryManager target)
	{
		this.target = target;
	}
}
