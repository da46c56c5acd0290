/*
 * Describes one report grouping: a field name, page and visibility flags, and count parallel slots
 * of aggregation names, pivot fields and summary ids. A shared cursor, currentIndex, picks the
 * slot that getAggregation, getSummaryId, setSummaryId and getItem use, and nextIndex moves it
 * forward cyclically. Setting AGGREGATION resizes all three slot sets, so it has to come before
 * SUMMARYID and before items are added. The copying constructor duplicates a group, copying each
 * pivot field through its own copy method.
 */
package app.client.shape;

import app.core.OZ;
import app.core.ObjectList;
import oz.util.StringSplitter;

public class ReportGroup
{
	public int count;
	public int[] summaryIds;
	public ObjectList items;
	public ObjectList aggregations;

	private String fieldName = "";
	private int sortType;
	private PivotField summaryItem;// 처음 추가된 피벗필드 (이후 항목은 items에 저장)
	private int groupId;
	/**
	 * Counts addItem calls; while it is zero, the next item becomes summaryItem.
	 */
	private int addCount;
	private boolean pendingFlag;

	private boolean auxFlag;
	private boolean spareFlag;
	private boolean ignoreFlag;
	private boolean forceNewPage;
	private boolean omitSum;
	private boolean hidden;
	private boolean forceNewPageByPivot;

	private int currentIndex;

	public ReportGroup()
	{
		groupId = 0;
		addCount = 0;
		pendingFlag = false;

		auxFlag = false;
		spareFlag = false;
		ignoreFlag = false;

		currentIndex = 0;

		forceNewPage = false;
		omitSum = false;
		hidden = false;

		forceNewPageByPivot = false;

		// Default single slot named "NON", which matches count 1 below.
		this.aggregations = new ObjectList(String.class);
		aggregations.add("NON");

		this.sortType = 0;
		this.summaryIds = new int[1];

		this.count = 1;
		this.items = new ObjectList(PivotField.class, count);
		OZ.fill(summaryIds, 0, 0, count);
	}

	/**
	 * Pivot fields, the summary item included, are copied with the given context, and null item
	 * slots stay null. The cursor position and addCount carry over, so adding continues where the
	 * source stopped.
	 */
	public ReportGroup(ReportGroup source, ShapeContext context)
	{
		this.fieldName = source.fieldName;
		this.groupId = source.groupId;
		this.addCount = source.addCount;
		this.pendingFlag = source.pendingFlag;

		this.auxFlag = source.auxFlag;
		this.spareFlag = source.spareFlag;
		this.ignoreFlag = source.ignoreFlag;

		this.currentIndex = source.currentIndex;
		this.forceNewPage = source.forceNewPage;
		this.omitSum = source.omitSum;
		this.hidden = source.hidden;
		this.forceNewPageByPivot = source.forceNewPageByPivot;

		// Copies every slot, empty ones included, so they keep their positions.
		this.aggregations = new ObjectList(String.class, source.aggregations.size());
		for (int i = 0; i < source.aggregations.size(); i++)
			this.aggregations.set(i, source.aggregations.get(i));

		this.sortType = source.sortType;

		this.count = source.count;
		this.items = new ObjectList(PivotField.class);
		for (int i = 0; i < source.items.size(); i++)
		{
			if (source.items.get(i) == null) items.add(source.items.get(i));
			else items.add(((PivotField) source.items.get(i)).copy(context));
		}

		if (source.summaryItem == null) summaryItem = null;
		else
		{
			summaryItem = ((PivotField) source.summaryItem.copy(context));
		}
		this.summaryIds = new int[source.summaryIds.length];
		for (int i = 0; i < source.summaryIds.length; i++)
			summaryIds[i] = source.summaryIds[i];
	}

	public int getCount() // 그룹의 요약항목의 개수를 알려준다.
	{
		return this.count;
	}

	public PivotField getSummary()
	{
		return this.summaryItem;
	}

	public PivotField getSummaryItem()
	{
		return summaryItem;
	}

	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public String getAggregation()
	{
		return (String) aggregations.get(currentIndex);
	}

	public void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}

	public int getGroupId()
	{
		return groupId;
	}

	public void setSummaryId(int summaryId)
	{
		this.summaryIds[currentIndex] = summaryId;
	}

	public int getSummaryId()
	{
		return summaryIds[currentIndex];
	}

	public void setIgnoreFlag(boolean ignoreFlag)
	{
		this.ignoreFlag = ignoreFlag;
	}

	public boolean isIgnoreFlag()
	{
		return ignoreFlag;
	}

	public boolean isForceNewPage()
	{
		return forceNewPage;
	}

	public boolean isOmitSum()
	{
		return omitSum;
	}

	public void setForceNewPage(boolean forceNewPage)
	{
		this.forceNewPage = forceNewPage;
	}

	public void setOmitSum(boolean omitSum)
	{
		this.omitSum = omitSum;
	}

	public boolean isHidden()
	{
		return this.hidden;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	public int getSortType()
	{
		return this.sortType;
	}

	public void setSortType(int sortValue)
	{
		this.sortType = sortValue;
	}

	/**
	 * The first call stores the item as summaryItem without moving the cursor; later calls fill
	 * the current slot and then advance. With count 2, A becomes summaryItem, B goes to slot 0, C
	 * to slot 1, and D wraps back and replaces B.
	 */
	public void addItem(PivotField item)
	{
		if (addCount == 0) this.summaryItem = item;
		else
		{
			this.items.set(currentIndex, item);
			nextIndex();
		}
		addCount++;
	}

	public PivotField getItem()
	{
		return (PivotField) items.get(currentIndex);
	}

	public void nextIndex()
	{
		currentIndex++;
		// Wraps to 0 once it reaches count, which keeps the cursor a valid slot index.
		if (currentIndex >= count) currentIndex = 0;
	}

	/**
	 * Setting names match ignoring case; names not listed here are ignored without any signal.
	 */
	public void setProperty(String settingName, String settingValue)
	{
		if (OZ.compareIgnoreCase(settingName, "FIELDNAME") == 0) this.fieldName = settingValue;
		else if (OZ.compareIgnoreCase(settingName, "AGGREGATION") == 0)
		{
			// Takes space-separated names, one per slot. "SUM AVG" gives count 2, aggregations SUM
			// and AVG, fresh items, and summaryIds [0, 0].
			String[] temp = StringSplitter.split(" ", settingValue);
			this.count = temp.length;
			this.aggregations = new ObjectList(String.class, temp.length);
			for (int i = 0; i < temp.length; i++)
			{
				this.aggregations.set(i, temp[i]);
			}
			this.items = new ObjectList(PivotField.class, count);
			this.summaryIds = new int[count];
			OZ.fill(summaryIds, 0, 0, count);
		}
		else if (OZ.compareIgnoreCase(settingName, "GROUPID") == 0) this.groupId = OZ.parseIntLenient(settingValue);
		else if (OZ.compareIgnoreCase(settingName, "SUMMARYID") == 0)
		{
			String[] temp = StringSplitter.split(" ", settingValue);
			// Reads one token per existing slot, so the value must hold at least count ids.
			for (int i = 0; i < count; i++)
				this.summaryIds[i] = OZ.parseIntLenient(temp[i]);
		}
		else if (OZ.compareIgnoreCase(settingName, "FORCENEWPAGE") == 0) this.forceNewPage = (OZ.compareIgnoreCase(settingValue, "true") == 0);
		else if (OZ.compareIgnoreCase(settingName, "FORCENEWPAGEBYPIVOT") == 0) this.forceNewPageByPivot = (OZ.compareIgnoreCase(settingValue, "true") == 0);
		else if (OZ.compareIgnoreCase(settingName, "ISVISIBLE") == 0) this.hidden = !(OZ.compareIgnoreCase(settingValue, "true") == 0);
		else if (OZ.compareIgnoreCase(settingName, "SORTTYPE") == 0) this.setSortType(OZ.parseIntLenient(settingValue));
		else if (OZ.compareIgnoreCase(settingName, "OMITSUM") == 0) this.omitSum = (OZ.compareIgnoreCase(settingValue, "true") == 0);
	}

	public boolean isForceNewPageByPivot()
	{
		return this.forceNewPageByPivot;
	}

	public void setForceNewPageByPivot(boolean forceNewPageByPivot)
	{
		this.forceNewPageByPivot = forceNewPageByPivot;
	}
}
