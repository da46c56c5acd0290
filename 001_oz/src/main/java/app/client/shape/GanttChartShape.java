/*
 * Turns the rows of one sorted data set into a paged Gantt chart: a table part built from copied
 * cell templates and, to its right, a grid of period columns holding plan and actual bars. prepare
 * must run first, binding the data set and filling the header slot lists. buildPages then copies
 * every record's cells, sizes them, pages the table rows, resolves the date range and period
 * count, builds period titles and per-record bar shapes, and lays those bars out in width-limited
 * strips per page. The steps share state through fields such as rowBarCells, rowSizes, pageList,
 * pageGroups and the data set's row cursor, so their order matters, and getWidth, getHeight and
 * getAngle read what the last buildPages left behind.
 */
package app.client.shape;

import java.util.Locale;
import java.util.Objects;

import app.core.BarcodeException;
import app.core.BooleanArray;
import app.core.DoubleArray;
import app.core.DoubleKeyNode;
import app.core.DoubleTreeMap;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.canvas.BaseCanvas;
import oz.client.data.MissingDataException;
import oz.client.data.SortableDataSet;
import game.client.util.CalendarEngine;
import game.client.util.ExtentTracker;
import game.client.util.ValueFormatter;
import oz.util.DateValue;
import oz.util.StringSplitter;
import oz.viewer.resource.Messages;

/**
 * Gantt 차트 레이아웃 엔진 Shape
 *
 * <p>날짜 시계열 기반의 간트차트 bar 배치와 계산을 담당합니다.
 */
public class GanttChartShape implements ShapeGeometry {
	private Anchor owner; 	 // 현재 리포트 형지 객체
	private SortableDataSet dataSource; 	 // 간트차트로 변환할 현재 데이터셋
	private BaseCanvas chartContext; 	 // 현재 캔버스
	/**
	 * Header slots in this order: bar headers, then phase headers, then six date-area headers
	 * starting at index barColumnCount + phaseColumnCount. addStartBar fills them in order.
	 */
	private ObjectList barRows;  //현재 리포트의 BAR 형지 리스트
	/**
	 * Holds two shapes: index 0 is copied for the upper group heading row and index 1 for each
	 * period title cell.
	 */
	private ObjectList titleRows;  //현재 리포트의 BAR Title 형지 리스트
	private ObjectList startLabels;  //현재 리포트의 BAR 시작지점 표시 라벨 형지 리스트
	private ObjectList endLabels;  //현재 리포트의 BAR 종료지점 표시 라벨 형지 리스트
	/**
	 * For layout types 1 and 3, each record gets two title cells here, copied from barRows slots
	 * offset + 4 and offset + 5.
	 */
	private ObjectList rowTitles;  //레코드수X2개의 크기
	/**
	 * One list per record, holding a copy of every owner child at the same child index; later
	 * steps read bar, phase and date cells from it by position.
	 */
	private ObjectList rowBarCells;  //현재 행의 BAR을 구성하는 형지 리스트
	private ObjectList barShapes;  //현재 페이지의 BAR을 구성하는 형지 리스트
	private ObjectList pageList;  //현재 페이지의 Row 리스트 (ShapeComponent 리스트의 리스트)
	private ObjectList bodyNodes;  // Row의 구성 형지 리스트
	private ObjectList pageGroups;  // 모든 페이지의 BAR요소만을 담는 리스트. Table부분과 합성하기 위해서
	private ObjectList pageRows;  // 하나의 페이지 별로 BAR의 요소들을 담은 리스트
	/**
	 * After fillPageBars it points at the last strip read, which getAngle relies on.
	 */
	private ObjectList flowNodes;  // 전체 BAR요소들을 담은 리스트
	/**
	 * A single date despite its name; it starts at the report start time and holds the chart's
	 * first date once resolveDateRange has run.
	 */
	private DateValue fromDateList = new DateValue();  // 시작일 날짜형식 저장 리스트
	private DateValue toDateList = new DateValue();    // 종료일 날짜형식 저장 리스트
	/**
	 * resolveDateRange replaces it with the calendar at the first period; later steps only copy it
	 * and step the copies.
	 */
	private CalendarEngine dateCalendar;      // fromDate부터 toDate까지 1씩 증가하는 날짜
	/**
	 * One title cell per period column, built by makeBarTitles and copied into each strip by
	 * makePhaseBars.
	 */
	private ObjectList titleBars;
	/**
	 * Set from the report start time, it drives the today offsets and the today coloring.
	 */
	private DateValue planDateList = new DateValue();  // 오늘 날짜
	/**
	 * Next free slot in barRows, advanced only by addStartBar.
	 */
	private int barIndex;
	/**
	 * Next free slot in titleRows, advanced only by addEndBar.
	 */
	private int titleIndex;
	private int indentWidth;
	private int recordCount;        // 데이터셋의 행수
	private int rowCount;  // 기간 칸의 수
	/**
	 * Extent for the first page: the table and the first bar strip start at its start and cursor,
	 * and its limit bounds the first strip.
	 */
	private ExtentTracker startExtent;
	/**
	 * Extent for every later page: its cursor becomes the top after a page break, and its start
	 * and limit bound later strips unless the table repeats.
	 */
	private ExtentTracker endExtent;
	/**
	 * Filled by placeBars; makeBarForms uses it as the bar height and makePhaseBars uses it to
	 * decide how many records fit on a page.
	 */
	private DoubleArray rowSizes;  	 // Table 각 Row의 높이 저장용
	/**
	 * Right edge of the last table line placed; the first bar strip of each page starts here.
	 */
	private double columnEnd;
	/**
	 * Per record, true when the critical field parses to exactly 1; such records are drawn as
	 * milestones.
	 */
	private BooleanArray checkedRows;
	/**
	 * Result of collectPages: one entry per table page, each a list of strip node lists.
	 */
	private ObjectList resultPages;
	private ObjectList currentPage;
	/**
	 * Nodes of the strip that fillPageBars is currently assembling.
	 */
	private ObjectList rowNodes;
	/**
	 * Cursor position recorded at each table page break, handed out one by one through getWidth.
	 */
	private DoubleArray rowBreaks;
	/**
	 * Index of the next rowBreaks entry getWidth returns; only the constructor sets it to zero.
	 */
	private int nextIndex;
	/**
	 * Number of label shapes appended at the end of the last built strip; getAngle skips them to
	 * reach the last bar-area shape.
	 */
	private int trailingCount;
	/**
	 * Which table of the data set is read; it is passed to every data set call.
	 */
	private int dataIndex;

	/**
	 * 생성자 : GanttChartShape. 엔진생성
	 *
	 * @param anchor Anchor : 간트차트 형지 객체
	 */
	public GanttChartShape(Anchor anchor) {
		owner = anchor;
		rowCount = 0;
		recordCount = 0;
		indentWidth = 0;
		titleIndex = 0;
		barIndex = 0;
		rowSizes = new DoubleArray();
		columnEnd = 0.0;
		rowBreaks = new DoubleArray();
		nextIndex = 0;
		checkedRows = new BooleanArray();
		// owner.report must already be set here. The calendar uses the report time zone and is
		// replaced once resolveDateRange runs.
		dateCalendar = new CalendarEngine(owner.report.settings.timeZone);
		dataIndex = 0;
		trailingCount = 0;
	}

	// 시작지점 합성리스트에 넣는 역할을 함
	private void addStartBar(ShapeComponent a_shape)
	{
		// Uses and then post-increments barIndex, so slots fill in call order; the list's capacity
		// comes from initBarRows.
		barRows.set(this.barIndex++, a_shape);
	}

	// 종료지점 합성리스트에 넣는 역할을 함
	private void addEndBar(ShapeComponent a_shape)
	{
		// titleRows has two slots, so the first two calls fill it.
		titleRows.set(this.titleIndex++, a_shape);
	}

	/**
	 * Allocates barRows with room for bar columns, phase columns and six date-area headers when
	 * the layout type is 1, 2 or 3; for any other type barRows keeps whatever it held. titleRows
	 * always gets two slots.
	 */
	private void initBarRows()
	{
		if(owner.getLayoutType() == 1 || owner.getLayoutType() == 3) {
			barRows = new ObjectList(ShapeComponent.class, owner.getBarColumnCount() + owner.getPhaseColumnCount() + 6);
		} else if(owner.getLayoutType() == 2) {
			barRows = new ObjectList(ShapeComponent.class, owner.getBarColumnCount() + owner.getPhaseColumnCount() + 6);
		}
		titleRows = new ObjectList(ShapeComponent.class, 2);
	}

	/**
	 * Returns the next recorded table page-break cursor from rowBreaks and advances nextIndex, so
	 * successive calls walk the pages in order.
	 */
	public double getWidth() {
		return this.rowBreaks.get(this.nextIndex++);
	}

	/**
	 * Bottom edge of the last shape in bodyNodes. After buildPages, bodyNodes is the last table
	 * page, so a last shape at top 100 with height 20 gives 120.
	 */
	public double getHeight() {
		ShapeComponent lastRow = (ShapeComponent) this.bodyNodes.get(this.bodyNodes
				.size() - 1);
		return lastRow.getTop() + lastRow.getHeight();
	}

	/**
	 * Right edge of the last shape in flowNodes before the trailingCount label shapes that
	 * makePhaseBars appended at its end; flowNodes is the last strip fillPageBars read.
	 */
	public double getAngle() {
		ShapeComponent lastEntry = (ShapeComponent) this.flowNodes.get(this.flowNodes
				.size() - 1 - this.trailingCount);
		return lastEntry.getLeft() + lastEntry.getWidth();
	}

	/**
	 * Binds the canvas, data set and table index, points every child cell at the data set, and
	 * fills barRows and titleRows from the owner's header and title shapes. It returns true on
	 * every path and must run before buildPages, which reads those slots.
	 */
	public boolean prepare(BaseCanvas a_chartContext, SortableDataSet a_sDataSet, int a_index) {
		this.chartContext = a_chartContext;
		dataSource = a_sDataSet;
		dataIndex = a_index;
		// Every child is cast to CellShape, so each owner child must be one.
		for (int idx = 0; idx < owner.getChildCount(); idx++) {
			((CellShape)owner.getChild(idx)).setDataSource(dataSource, dataIndex);
		}
		initBarRows();
		// These local lists shadow the barShapes field and hold the owner's header and title
		// templates.
		ObjectList barShapes = this.owner.getBarHeaderShapes();
		ObjectList phaseShapes = this.owner.getTitleShapes();
		int level = 0;
		while (level < barShapes.size()) {
			ShapeComponent barShape = (ShapeComponent) barShapes.get(level);
			// Each header gets its container and a refreshed caption before it is stored, because
			// placeBars copies these slots for every page header.
			barShape.setContainerRef(this.owner.getContainer());
			((CellShape) barShape).updateCaption();
			this.addStartBar(barShape);
			level++;
		}

		if(owner.getLayoutType() == 1 || owner.getLayoutType() == 3) {
			// Layout types 1 and 3 get two title cells per record, copied from the last two
			// date-area header slots.
			rowTitles = new ObjectList(ObjectList.class, this.dataSource.getRowCountOf(dataIndex));
			for(int i = 0; i < rowTitles.size(); i++)
				rowTitles.set(i, new ObjectList(ShapeComponent.class, 2));
			// offset + 4 and offset + 5 are the last two of the six date-area slots; with 3 bar
			// columns and 1 phase column they are slots 8 and 9 of 10.
			int barRowOffset = owner.getBarColumnCount() + owner.getPhaseColumnCount() + 4;
			for(int i = 0; i < this.dataSource.getRowCountOf(dataIndex); i++)
				for(int j = 0; j < 2; j++) {
					((ObjectList)rowTitles.get(i)).set(j, ((ShapeComponent)barRows.get(barRowOffset + j)).copy());
					((CellShape)((ObjectList)rowTitles.get(i)).get(j)).setContainerRef(owner.getContainer());
					((CellShape)((ObjectList)rowTitles.get(i)).get(j)).updateCaption();
				}

		}
		// titleRows keeps the phase shapes in order: index 0 is later copied for the upper heading
		// row and index 1 for each period title.
		level = 0;
		while (level < phaseShapes.size()) {
			this.addEndBar((ShapeComponent) phaseShapes.get(level));
			++level;
		}
		return true;
	}

	/**
	 * Reports whether the cell's field name appears in the owner's indent field list.
	 * Objects.equals lets a null field name match a null entry. buildPages indents only cells for
	 * which this returns true.
	 */
	public boolean hasLabel(CellShape a_cShape)
	{
		ObjectList idxList = this.owner.getIndentFields();
		int idx = 0;
		while (idx < idxList.size()) {
			String pointer = (String) idxList.get(idx);
			if (Objects.equals(pointer, a_cShape.getFieldName()))
			{
				return true;
			}
			++idx;
		}
		return false;
	}

	/**
	 * Copies every record's cells and labels, then runs the layout steps in a fixed order and
	 * returns resultPages. Any failing step drains the remaining data set rows and returns null.
	 * The two extents describe the first page and every later page.
	 */
	public ObjectList buildPages(ExtentTracker a_rRectList, ExtentTracker a_rBox) {
		// recordCount sizes rowBarCells, checkedRows and the label lists; the row loop below
		// writes one entry per nextRow, indexed by barColumn.
		this.recordCount = this.dataSource.getRowCountOf(this.dataIndex);
		rowBarCells = new ObjectList(ObjectList.class, this.recordCount);
		for (int i = 0; i < rowBarCells.size(); i++) {
			rowBarCells.set(i, new ObjectList(ShapeComponent.class, this.owner.getChildCount()));
		}
		checkedRows.setSize(this.recordCount);
		String startLabelField = "";
		String endLabelField = "";
		String nameField = "";
		int rowIdx = 0;
		// barColumn counts records, not columns: it indexes rowBarCells, checkedRows, startLabels
		// and endLabels.
		int barColumn = 0;
		boolean showTopLabels = this.owner.isStartLabelVisible();
		boolean showBottomLabels = this.owner.isEndLabelVisible();
		boolean labelVisible = this.owner.isTodayMarked();
		boolean labelForItems = this.owner.isSundayMarked();
		boolean labelForEnd = this.owner.isSaturdayMarked();
		// Indentation needs the indent flag, a level field and a cell that hasLabel accepts; the
		// critical field decides which rows are milestones.
		boolean emptyRowVisible = this.owner.isIndentEnabled();
		String emptyRowField = this.owner.getCriticalField();
		String levelField = this.owner.getLevelField();
		int levelDepth = this.owner.getIndentSize();

		// The label lists exist only when the matching label flag is on, and later steps read them
		// only when labels are flagged.
		if (showTopLabels) {
			startLabels = new ObjectList(ShapeComponent.class, this.recordCount);
		}
		if (showBottomLabels) {
			endLabels = new ObjectList(ShapeComponent.class, this.recordCount);
		}

		// Each nextRow moves the cursor to the next record, and the copied cells and labels take
		// that record's values.
		while (this.dataSource.nextRow(this.dataIndex)) {
			int idx = 0;
			while (idx < this.owner.getChildCount()) {
				int level = 0;
				// Each record gets its own copy of every child template.
				ShapeComponent cur = this.owner.getChild(idx).copy();
				cur.setContainerRef(this.owner.getContainer());
				// The critical field is read once for every child of the same record. The result
				// depends only on the record, so every pass sets the same flag.
				if (emptyRowField != null) {
					String rows;
					try {
						rows = this.dataSource.getString(
								this.dataIndex, this.dataSource.getFieldIndex(emptyRowField));
					} catch (MissingDataException mde) {
						// A missing critical field counts as zero, which leaves the record as a
						// normal bar.
						rows = "0";
					}
					try {
						level = OZ.parseIntLenient(rows);
					} catch (BarcodeException ce) {
						// When parsing fails, level stays 0 and the record is not a milestone.
						OZ.SEND_ERROR("ERROR: Critical Field instanceof not number type");
					}

					// Only a value of exactly 1 marks the record as a milestone; any other number
					// clears the flag.
					if (level == 1)
						this.checkedRows.set(barColumn, true);
					else {
						this.checkedRows.set(barColumn, false);
					}
				}
				// Both branches refresh the caption; the second one then puts spaces in front
				// according to the level.
				if ((levelField == null) || (!emptyRowVisible) || (!(hasLabel((CellShape) cur))))  {
					((CellShape) cur).updateCaption();
				} else {
					// levelField instanceof defined..
					((CellShape) cur).updateCaption();
					String levelText;
					try {
						levelText = this.dataSource.getString(
								this.dataIndex, this.dataSource.getFieldIndex(levelField));
					} catch (MissingDataException mde) {
						// A missing level field counts as level 0, which adds no spaces.
						levelText = "0";
					}
					int levelInt = 0;
					try {
						levelInt = OZ.parseIntLenient(levelText);
					} catch (BarcodeException ce) {
						OZ.SEND_ERROR("ERROR: Level Field instanceof not number type");
					}
					// Builds (level - 1) times indent-size spaces: level 3 with indent size 2
					// gives 4 spaces, and levels 0 or 1 give none.
					String leaderSpaces = "";
					String space = " ";
					int levelPtr = 0;
					while (levelPtr < levelInt - 1) {
						int spaceNo = 0;
						while (spaceNo < levelDepth) {
							leaderSpaces = leaderSpaces + space;
							++spaceNo;
						}
						++levelPtr;
					}

					// The text is read after updateCaption, so the spaces go in front of the bound
					// value.
					String currentValue = (((CellShape) cur)).getText();
					String newValue = leaderSpaces + currentValue;
					(((CellShape) cur)).setText(newValue);
				}

				((ObjectList) this.rowBarCells.get(barColumn)).set(idx, cur);

				++idx;
			}

			// The start label is a copy of the owner's start label template, with the start label
			// field's text; the text is empty when the field is missing.
			if (showTopLabels) {
				String value;
				try {
					value = this.dataSource.getString(this.dataIndex,
							this.dataSource.getFieldIndex(this.owner.getStartLabelField()));
				} catch (MissingDataException me) {
					value = "";
				}
				ChartLabelShape labelShape = (ChartLabelShape) this.owner.getStartLabelTemplate().copy();
				labelShape.setContainerRef(this.owner.getContainer());
				labelShape.setDataSource(this.dataSource, this.dataIndex);
				labelShape.setSourceRef(this.owner.getStartLabelField());
				labelShape.setText(value);
				this.startLabels.set(barColumn, labelShape);
			}

			// The end label is built the same way from the end label field and template.
			if (showBottomLabels) {
				String value;
				try {
					value = this.dataSource.getString(this.dataIndex,
							this.dataSource.getFieldIndex(this.owner.getEndLabelField()));
				} catch (MissingDataException me) {
					value = "";
				}
				ChartLabelShape labelShape = (ChartLabelShape) this.owner.getEndLabelTemplate().copy();
				labelShape.setContainerRef(this.owner.getContainer());
				labelShape.setDataSource(this.dataSource, this.dataIndex);
				labelShape.setSourceRef(this.owner.getEndLabelField());
				labelShape.setText(value);
				this.endLabels.set(barColumn, labelShape);
			}

			++barColumn;

		}


		// Kept for placeBars and makePhaseBars: the first extent describes the first page and the
		// second every later page.
		this.startExtent = a_rRectList;
		this.endExtent = a_rBox;
		// A negative layout type skips all layout and returns null after draining the cursor.
		if(this.owner.getLayoutType() < 0) {
			while (this.dataSource.nextRow(this.dataIndex));
			return null;
		}

		// Order matters. layoutRowStacks sizes the cells that placeBars places, and placeBars
		// fills rowSizes and columnEnd. resolveDateRange sets rowCount, fromDateList and
		// dateCalendar, which makeBarTitles and makeBarForms need. makePhaseBars needs barShapes
		// and titleBars, and collectPages pairs pageList with pageGroups.
		this.layoutRowStacks();
		this.placeBars();
		// Each failing step drains the remaining rows before returning null, which leaves the
		// cursor at the end.
		if (!this.resolveDateRange()) {
			while (dataSource.nextRow(dataIndex));
			return null;
		}

		makeBarTitles();  // 타이틀 만들기 [년or분기or월or주or일or시간]
		if (!makeBarForms()) {
			while (dataSource.nextRow(dataIndex));
			return null;
		}
		if (!makePhaseBars()) {
			while (dataSource.nextRow(dataIndex));
			return null;
		}
		collectPages();

		return resultPages;
	}

	/**
	 * Lets autosize cells measure themselves, then gives each table column one width across all
	 * records and each record one height, updating the matching header slots in barRows. Layout
	 * types 1 and 3 stack the four date cells as two lines of two; type 2 puts them side by side.
	 */
	private void layoutRowStacks() {
		int barColumnCount = owner.getBarColumnCount() + owner.getPhaseColumnCount();
		double width = 0.0;
		for (int i = 0; i < recordCount; i++) {
			for (int j = 0; j < owner.getChildCount(); j++) {
				CellShape curCell = (CellShape) (((ObjectList)rowBarCells.get(i)).get(j));
				// Autosize cells are measured against the canvas before any width is compared.
				if (curCell.isAutoSize()) {
					curCell.getOffset(chartContext, 51);
				}
			}
		}

		int type = owner.getLayoutType();
		if(type == 1 || type == 3) {
			// For each bar and phase column, maxHeight ends up as the widest cell of that column;
			// every record's cell and the header slot get that width.
			for(int i = 0; i < barColumnCount; i++) {
				double maxHeight = 0.0;
				for(int j = 0; j < recordCount; j++) {
					maxHeight = OZ.maxDouble(
							maxHeight, ((ShapeComponent)((ObjectList)rowBarCells.get(j)).get(i)).getWidth());
				}
				for(int z = 0; z < recordCount; z++) {
					((ShapeComponent)((ObjectList)rowBarCells.get(z)).get(i)).setWidth(maxHeight);
				}
				((ShapeComponent)barRows.get(i)).setWidth(maxHeight);
			}

			/* Region0, Region1, Region2 합성리스트 중 가장 큰 width를 찾는다 */
			for(int idx = barColumnCount; idx < barColumnCount + 2; idx++) {
				// Date cells idx and idx + 2 sit one above the other, so both get the wider of the
				// two over all records. Header slots offset + 2 and offset + 3 take the same
				// widths, and slot offset + 1 spans both.
				double curMaxHeight = 0.0;
				for(int index = 0; index < recordCount; index++) {
					curMaxHeight = OZ.maxDouble(OZ.maxDouble(
							curMaxHeight, ((ShapeComponent)((ObjectList)rowBarCells.get(index)).get(idx)).getWidth()),
							((ShapeComponent)((ObjectList)rowBarCells.get(index)).get(idx + 2)).getWidth());
				}
				for(int k = 0; k < recordCount; k++) {
					((ShapeComponent)((ObjectList)rowBarCells.get(k)).get(idx)).setWidth(curMaxHeight);
					((ShapeComponent)((ObjectList)rowBarCells.get(k)).get(idx + 2)).setWidth(curMaxHeight);
				}
				((ShapeComponent)barRows.get(idx + 2)).setWidth(curMaxHeight);
			}

			/* Region2 + Region3의 width를 합성리스트 Region[barColumnCount+1]의 width에 대입한다 */
			((ShapeComponent)barRows.get(barColumnCount + 1)).setWidth(
					((ShapeComponent)barRows.get(barColumnCount + 2)).getWidth()
					+ ((ShapeComponent)barRows.get(barColumnCount + 3)).getWidth());

			/* 전체 height와 (Region0/1)+(Region2/3)의 height를 비교하여 큰값을
			 * 전체 height로 세팅하고, 작은 쪽이면 반씩 나눈다. */
			for(int part = 0; part < recordCount; part++) {
				// allWidth collects the tallest bar or phase cell of the record; partialWidth1 and
				// partialWidth2 are the tallest cells of the upper and lower date lines.
				double allWidth = 0.0;
				for(int q = 0; q < barColumnCount; q++) {
					allWidth = OZ.maxDouble(
							allWidth, ((ShapeComponent)((ObjectList)rowBarCells.get(part)).get(q)).getHeight());
				}
				double partialWidth1 = OZ.maxDouble(
						((ShapeComponent)((ObjectList)rowBarCells.get(part)).get(barColumnCount)).getHeight(),
						((ShapeComponent)((ObjectList)rowBarCells.get(part)).get(barColumnCount + 1)).getHeight()
				);
				double partialWidth2 = OZ.maxDouble(
						((ShapeComponent)((ObjectList)rowBarCells.get(part)).get(barColumnCount + 2)).getHeight(),
						((ShapeComponent)((ObjectList)rowBarCells.get(part)).get(barColumnCount + 3)).getHeight()
				);
				// When the table cells are taller than the two date lines together, the lines
				// share that height in halves: 30 against 10 + 8 gives 15 and 15. Otherwise the
				// record height becomes the sum: 12 against 10 + 8 becomes 18.
				if(allWidth > partialWidth1 + partialWidth2) {
					partialWidth1 = allWidth / 2.0;
					partialWidth2 = allWidth - partialWidth1;
				} else {
					allWidth = partialWidth1 + partialWidth2;
				}
				// Every table cell takes the record height and each date line its own height; the
				// record's two title cells match the upper and lower line.
				for(int w = 0; w < barColumnCount; w++) {
					((ShapeComponent)((ObjectList)rowBarCells.get(part)).get(w)).setHeight(allWidth);
				}
				((ShapeComponent)((ObjectList)rowBarCells.get(part)).get(barColumnCount))
				.setHeight(partialWidth1);
				((ShapeComponent)((ObjectList)rowBarCells.get(part)).get(barColumnCount + 1))
				.setHeight(partialWidth1);
				((ShapeComponent)((ObjectList)rowBarCells.get(part)).get(barColumnCount + 2))
				.setHeight(partialWidth2);
				((ShapeComponent)((ObjectList)rowBarCells.get(part)).get(barColumnCount + 3))
				.setHeight(partialWidth2);
				((ShapeComponent)((ObjectList)rowTitles.get(part)).get(0)).setHeight(partialWidth1);
				((ShapeComponent)((ObjectList)rowTitles.get(part)).get(1)).setHeight(partialWidth2);
			}
		} else if(type == 2) {
			// Type 2: every column, including the four date cells, gets one width across records;
			// only bar and phase columns have a matching header slot in this loop.
			for(int i = 0; i < barColumnCount + 4; i++) {
				double maxHeight = 0.0;
				for(int j = 0; j < recordCount; j++) {
					maxHeight = OZ.maxDouble(
							maxHeight, ((ShapeComponent)((ObjectList)rowBarCells.get(j)).get(i)).getWidth());
				}
				for(int k = 0; k < recordCount; k++) {
					((ShapeComponent)((ObjectList)rowBarCells.get(k)).get(i)).setWidth(maxHeight);
				}
				if(i < barColumnCount) {
					((ShapeComponent)barRows.get(i)).setWidth(maxHeight);
				}
			}

			// Header slots offset + 2 to offset + 5 copy the date widths from the first record,
			// which match every record after equalizing. Slots offset and offset + 1 then span two
			// date columns each.
			for(int i = 0; i < 4; i++) {
				((ShapeComponent)barRows.get(barColumnCount + i + 2))
				.setWidth(((ShapeComponent)((ObjectList)rowBarCells.get(0)).get(barColumnCount + i)).getWidth());
			}

			((ShapeComponent)barRows.get(barColumnCount))
			.setWidth(((ShapeComponent)barRows.get(barColumnCount + 2)).getWidth()
					+ ((ShapeComponent)barRows.get(barColumnCount + 3)).getWidth());
			((ShapeComponent)barRows.get(barColumnCount + 1))
			.setWidth(((ShapeComponent)barRows.get(barColumnCount + 4)).getWidth()
					+ ((ShapeComponent)barRows.get(barColumnCount + 5)).getWidth());

			/* Row의 height를 개별적으로 처리한다. */
			for(int part = 0; part < recordCount; part++) {
				// A type 2 row is one line, so every cell takes the height of the tallest cell in
				// its record.
				double allWidth = 0.0;
				for(int q = 0; q < barColumnCount + 4; q++) {
					allWidth = OZ.maxDouble(
							allWidth, ((ShapeComponent)((ObjectList)rowBarCells.get(part)).get(q)).getHeight());
				}
				for(int w = 0; w < barColumnCount + 4; w++)
					((ShapeComponent)((ObjectList)rowBarCells.get(part)).get(w)).setHeight(allWidth);

			}

		}
	}

	/**
	 * Places copies of the sized cells line by line from the first extent, inserts a header line
	 * at page tops, and breaks pages by the height left. Each table page's node list goes to
	 * pageList, and rowSizes, columnEnd and rowBreaks are filled on the way.
	 */
	private void placeBars() {
		// wnd starts as a copy of the first-page extent: start is the left edge for the next cell
		// and cursor is the top of the current line.
		ExtentTracker wnd = new ExtentTracker();
		this.pageList = new ObjectList(ObjectList.class);
		boolean createPage = true;
		boolean bHeader = false;
		int extraColumnsCount = this.owner.getBarColumnCount() + this.owner.getPhaseColumnCount();
		double h = 0.0;
		double height = 0.0;
		// One height per record, zero until its line is placed.
		this.rowSizes.setSize(this.recordCount);
		OZ.fill(this.rowSizes.getData(), 0.0, 0, this.recordCount);
		wnd.setStart(this.startExtent.getStart());
		wnd.setCursor(this.startExtent.getCursor());
		wnd.setLimit(this.startExtent.getLimit());
		wnd.setEnd(this.startExtent.getEnd());
		// dLeft is the left edge every line returns to.
		double dLeft = wnd.getStart();
		boolean bItemPageIdx = this.owner.isHeaderRepeated();
		int nType = this.owner.getLayoutType();
		int nBarColumn = this.owner.getBarColumnCount();
		int nPhaseCol = this.owner.getPhaseColumnCount();
		ObjectList row = null;

		for (int i = 0; i < this.recordCount; i++) {
			// A new page list starts after every break; its header goes in only for the first page
			// or when the header repeats.
			if(createPage) {
				this.bodyNodes = new ObjectList(ShapeComponent.class);
				createPage = false;
				if(!bHeader || bItemPageIdx) {
					bHeader = true;
					// Bar headers go left to right. height keeps the last header's height, which
					// later moves the cursor below the header line.
					for(int j = 0; j < nBarColumn; j++) {
						ShapeComponent item = (
								(ShapeComponent)this.barRows.get(j)).copy();
						item.setContainerRef(this.owner.getContainer());
						item.setLeft(wnd.getStart());
						item.setTop(wnd.getCursor());
						wnd.setStart(wnd.getStart() + item.getWidth());
						this.bodyNodes.add(item);
						height = item.getHeight();
					}

					if(nType != 3) {
						// Type 1 header: slot offset comes first at the line top, slot offset + 1
						// sits on top next to it, and slots offset + 2 and offset + 3 sit side by
						// side below it. h restores the cursor afterwards. layoutRowStacks made
						// slot offset + 1 as wide as the two slots below it.
						if(nType == 1) {
							ShapeComponent begin = ((
									ShapeComponent)this.barRows.get(extraColumnsCount)).copy();
							begin.setContainerRef(this.owner.getContainer());
							begin.setLeft(wnd.getStart());
							begin.setTop(wnd.getCursor());
							wnd.setStart(wnd.getStart() + begin.getWidth());
							this.bodyNodes.add(begin);

							ShapeComponent depth1 = ((
									ShapeComponent)this.barRows.get(extraColumnsCount + 1)).copy();
							depth1.setContainerRef(this.owner.getContainer());
							depth1.setLeft(wnd.getStart());
							depth1.setTop(wnd.getCursor());
							h = wnd.getCursor();
							wnd.setCursor(wnd.getCursor() + depth1.getHeight());
							this.bodyNodes.add(depth1);

							ShapeComponent depth2 = ((
									ShapeComponent)this.barRows.get(extraColumnsCount + 2)).copy();
							depth2.setContainerRef(this.owner.getContainer());
							depth2.setLeft(wnd.getStart());
							depth2.setTop(wnd.getCursor());
							wnd.setStart(wnd.getStart() + depth2.getWidth());
							this.bodyNodes.add(depth2);

							ShapeComponent depth3 = ((
									ShapeComponent)this.barRows.get(extraColumnsCount + 3)).copy();
							depth3.setContainerRef(this.owner.getContainer());
							depth3.setLeft(wnd.getStart());
							depth3.setTop(wnd.getCursor());
							wnd.setStart(wnd.getStart() + depth3.getWidth());
							wnd.setCursor(h);
							this.bodyNodes.add(depth3);
						} else if(nType == 2) {
							// Type 2 header: slots offset and offset + 1 form the top line, then
							// start returns to h and slots offset + 2 to offset + 5 fill the line
							// below. Each top slot is as wide as two lower ones.
							ShapeComponent label = ((
									ShapeComponent)this.barRows.get(extraColumnsCount)).copy();
							label.setContainerRef(this.owner.getContainer());
							label.setLeft(wnd.getStart());
							label.setTop(wnd.getCursor());
							h = wnd.getStart();
							double h2 = wnd.getCursor();
							wnd.setStart(wnd.getStart() + label.getWidth());
							this.bodyNodes.add(label);

							ShapeComponent cell1 = ((
									ShapeComponent)this.barRows.get(extraColumnsCount + 1)).copy();
							cell1.setContainerRef(this.owner.getContainer());
							cell1.setLeft(wnd.getStart());
							cell1.setTop(wnd.getCursor());
							wnd.setStart(h);
							wnd.setCursor(wnd.getCursor() + cell1.getHeight());
							this.bodyNodes.add(cell1);

							// 1 Row 아래의 item들
							for(int j = 2; j < 6; j++) {
								ShapeComponent cell = ((
										ShapeComponent)this.barRows.get(extraColumnsCount + j)).copy();
								cell.setContainerRef(this.owner.getContainer());
								cell.setLeft(wnd.getStart());
								cell.setTop(wnd.getCursor());
								wnd.setStart(wnd.getStart() + cell.getWidth());
								this.bodyNodes.add(cell);
							}

							wnd.setCursor(h2);
						}
					}

					// Phase headers follow the date area on the header line.
					for(int j = 0; j < nPhaseCol; j++) {
						ShapeComponent item = ((
								ShapeComponent)this.barRows.get(nBarColumn + j)).copy();
						item.setContainerRef(this.owner.getContainer());
						item.setLeft(wnd.getStart());
						item.setTop(wnd.getCursor());
						wnd.setStart(wnd.getStart() + item.getWidth());
						this.bodyNodes.add(item);
						height = item.getHeight();
					}
					// Back to the left edge and down by the last header height.
					wnd.setStart(dLeft);
					wnd.setCursor(wnd.getCursor() + height);
				}
			}

			// A record line holds the bar cells first, then the date area by layout type, then the
			// phase cells.
			for(int j = 0; j < nBarColumn; j++) {
				ShapeComponent item = ((ShapeComponent) ((ObjectList)
						rowBarCells.get(i)).get(j)).copy();
				item.setContainerRef(owner.getContainer());
				item.setLeft(wnd.getStart());
				item.setTop(wnd.getCursor());
				wnd.setStart(wnd.getStart() + item.getWidth());
				this.bodyNodes.add(item);
				height = item.getHeight();
			}

			if(nType != 3) {
				// Type 1 record: title 0 and date cells 0 and 1 form the upper line. Start then
				// goes back to h and the cursor down by the upper height, and title 1 with date
				// cells 2 and 3 forms the lower line. Finally the cursor returns to h2, so the
				// phase cells line up with the top.
				if(nType == 1) {
					ShapeComponent label = ((ShapeComponent) ((ObjectList)
							rowTitles.get(i)).get(0)).copy();
					label.setContainerRef(owner.getContainer());
					label.setLeft(wnd.getStart());
					label.setTop(wnd.getCursor());
					h = wnd.getStart();
					double h2 = wnd.getCursor();
					wnd.setStart(wnd.getStart() + label.getWidth());
					this.bodyNodes.add(label);

					ShapeComponent depth1 = ((ShapeComponent) ((ObjectList)
							rowBarCells.get(i)).get(extraColumnsCount)).copy();
					depth1.setContainerRef(owner.getContainer());
					depth1.setLeft(wnd.getStart());
					depth1.setTop(wnd.getCursor());
					wnd.setStart(wnd.getStart() + depth1.getWidth());
					this.bodyNodes.add(depth1);

					ShapeComponent depth2 = ((ShapeComponent) ((ObjectList)
							rowBarCells.get(i)).get(extraColumnsCount + 1)).copy();
					depth2.setContainerRef(owner.getContainer());
					depth2.setLeft(wnd.getStart());
					depth2.setTop(wnd.getCursor());
					wnd.setStart(h);
					wnd.setCursor(wnd.getCursor() + depth2.getHeight());
					this.bodyNodes.add(depth2);

					label = ((ShapeComponent) ((ObjectList)
							rowTitles.get(i)).get(1)).copy();
					label.setContainerRef(owner.getContainer());
					label.setLeft(wnd.getStart());
					label.setTop(wnd.getCursor());
					wnd.setStart(wnd.getStart() + label.getWidth());
					this.bodyNodes.add(label);

					ShapeComponent depth3 = ((ShapeComponent) ((ObjectList)
							rowBarCells.get(i)).get(extraColumnsCount + 2)).copy();
					depth3.setContainerRef(owner.getContainer());
					depth3.setLeft(wnd.getStart());
					depth3.setTop(wnd.getCursor());
					wnd.setStart(wnd.getStart() + depth3.getWidth());
					this.bodyNodes.add(depth3);

					ShapeComponent depth4 = ((ShapeComponent) ((ObjectList)
							rowBarCells.get(i)).get(extraColumnsCount + 3)).copy();
					depth4.setContainerRef(owner.getContainer());
					depth4.setLeft(wnd.getStart());
					depth4.setTop(wnd.getCursor());
					wnd.setStart(wnd.getStart() + depth4.getWidth());
					wnd.setCursor(h2);
					this.bodyNodes.add(depth4);
				} else if(nType == 2) {
					// Type 2 record: the four date cells sit side by side.
					for(int j = 0; j < 4; j++) {
						ShapeComponent cell = ((ShapeComponent) ((ObjectList)
								rowBarCells.get(i)).get(extraColumnsCount + j)).copy();
						cell.setContainerRef(owner.getContainer());
						cell.setLeft(wnd.getStart());
						cell.setTop(wnd.getCursor());
						wnd.setStart(wnd.getStart() + cell.getWidth());
						this.bodyNodes.add(cell);
					}
				}
			}

			for(int j = 0; j < nPhaseCol; j++) {
				ShapeComponent item = ((ShapeComponent) ((ObjectList)
						rowBarCells.get(i)).get(nBarColumn + j)).copy();
				item.setContainerRef(owner.getContainer());
				item.setLeft(wnd.getStart());
				item.setTop(wnd.getCursor());
				wnd.setStart(wnd.getStart() + item.getWidth());
				this.bodyNodes.add(item);
				height = item.getHeight();
			}
			// columnEnd is the right edge of the last placed line; makePhaseBars starts the first
			// bar strip of each page there.
			this.columnEnd = wnd.getStart();
			wnd.setStart(dLeft);
			wnd.setCursor(wnd.getCursor() + height);
			// height comes from a bar or phase cell, which layoutRowStacks made equal to the
			// record height.
			this.rowSizes.set(i, height);
			// The break test runs after the line is placed. When the span left in wnd is smaller
			// than this line, or on the last record, the page closes: its cursor goes to rowBreaks
			// and wnd moves to the later-page extent.
			if(wnd.getSpan() < height || i == this.recordCount - 1) {
				createPage = true;
				this.rowBreaks.add(wnd.getCursor());
				wnd.setCursor(this.endExtent.getCursor());
				wnd.setEnd(this.endExtent.getEnd());
				this.pageList.add(bodyNodes);
			}
		}
		row = null;
	}

	/**
	 * 간트차트의 From/To 날짜를 구하고 시간 단위에 따른 기간 칸의 수를 계산한다.
	 * <pre>
	 * 1. fromType/toType에 따라 데이터, 파라미터 또는 지정값에서 From/To 날짜를 구한다.
	 * 2. ToDate가 FromDate보다 앞서면 실패로 처리한다.
	 * 3. timeType(년/분기/월/주/일/시간)에 따라 기간 칸의 수를 구한다.
	 * </pre>
	 * @return boolean
	 * 최종성공 여부
	 */
	private boolean resolveDateRange() {
		// Two scratch calendars in the report time zone, used only for counting periods.
		CalendarEngine timeFromDate = new CalendarEngine(this.owner.report.settings.timeZone);
		CalendarEngine timeToDate = new CalendarEngine(this.owner.report.settings.timeZone);
		int barColumnCount = this.owner.getBarColumnCount() + this.owner.getPhaseColumnCount();
		DateValue timeFrom = new DateValue();
		DateValue timeTo = new DateValue();
		DateValue planTime = new DateValue();
		DateValue dateValue = null;

		long lLongVal = 0L;
		int i = 0;

		// All three dates default to the report start time; a type that supplies no date keeps
		// that default.
		this.fromDateList.setTime(this.owner.report.settings.getStartTime());//현재날짜
		this.toDateList.setTime(this.owner.report.settings.getStartTime());//현재날짜
		this.planDateList.setTime(this.owner.report.settings.getStartTime());//현재날짜

		// The cursor is reset and moved to the first record. Values come from the copied cells by
		// index, while nextRow only counts the remaining records.
		this.dataSource.resetRowIndex(this.dataIndex);

		this.dataSource.nextRow(this.dataIndex);

		int fromType = this.owner.getFromType();
		// Type 21 takes the earliest plan start over all records, then lowers it to any earlier
		// non-zero actual start. A numeric value of -1 means the cell is not a date and fails the
		// method.
		if ((fromType == 21) && (this.recordCount > 0)) {
			lLongVal = ((CellShape)((ObjectList) this.rowBarCells.get(0)).get(barColumnCount)).getNumericValue();
			if (lLongVal == -1L) {
				OZ.SEND_ERROR("Unsupported type in OZCGantt : timeType");
				return false;
			}
			timeFrom.setTime(lLongVal);

			// With N records this loop runs N - 1 times, reading records 1 to N - 1.
			while (this.dataSource.nextRow(this.dataIndex)) {
				i++;
				lLongVal = ((CellShape)((ObjectList) this.rowBarCells.get(i)).get(barColumnCount)).getNumericValue();
				if (lLongVal == -1L) {
					OZ.SEND_ERROR("Unsupported type in OZCGantt : timeType");
					return false;
				}
				planTime.setTime(lLongVal);
				if (planTime.isBefore(timeFrom)) {
					// A new DateValue keeps timeFrom separate from planTime, which is reused on
					// each pass.
					timeFrom = new DateValue(planTime.getTime());
				}
			}

			// 결과일 중 최소일자 계산
			this.dataSource.resetRowIndex(this.dataIndex);
			int j = 0;
			while (this.dataSource.nextRow(this.dataIndex)) {
				lLongVal = ((CellShape)((ObjectList) this.rowBarCells.get(j)).get(barColumnCount + 2)).getNumericValue();
				if (lLongVal == -1L) {
					OZ.SEND_ERROR("Unsupported type in OZCGantt : timeType");
					return false;
				}
				planTime.setTime(lLongVal);
				// Zero actual starts are skipped as empty. With plan starts at day 10 and day 8
				// and actual starts 0 and 6, the result is day 6.
				if ((planTime.getTime() != 0L) && (planTime.isBefore(timeFrom))) {
					timeFrom = new DateValue(planTime.getTime());
				}
				j++;
			}
			this.fromDateList = timeFrom;
		} else if ((fromType == 22) || (fromType == 24)) {
			// Types 22 and 24 read gt_fromDate from row 0 of a parameter set: the form parameters
			// for 24, and the set that findParam returns otherwise.
			try {
				final String from = "gt_fromDate";
				SortableDataSet oInset;
				if (fromType == 24)
					oInset = this.owner.report.getFormParams();
				else {
					oInset = this.owner.report.findParam(this.owner.getFormId(), "OZParam");
				}

				String szFrom = oInset.getString(0, oInset.getFieldIndex(from));
				// An empty value fails the method.
				if (szFrom.equals("")) {
					OZ.SEND_ERROR("Error: gt_fromDate Field instanceof not set!!");
					return false;
				}

				// When parsing returns null, the report start time stays.
				dateValue = ValueFormatter.parseDate(szFrom, owner.report.settings.timeZone, false);

				if (dateValue != null)
					this.fromDateList.setTime(dateValue.getTime());
			}
			catch (MissingDataException e) {
				// A missing field is reported, but the method goes on with the default.
				OZ.SEND_ERROR("Error: gt_fromDate Field instanceof not set!!");
			}
		} else if ((fromType != 23) && (fromType != 21)) {
			OZ.SEND_ERROR("Unsupported type in OZCGantt : fromType");
			return false;
		}

		// Reset again so the to-date scan walks the records from the start. Type 23 is parsed
		// further down, and type 21 with no records keeps the default.
		this.dataSource.resetRowIndex(this.dataIndex);
		this.dataSource.nextRow(this.dataIndex);
		i = 0;
		int toType = this.owner.getToType();
		// Type 31 mirrors type 21: the latest plan end, raised to any later non-zero actual end.
		if ((toType == 31) && (this.recordCount > 0)) {
			lLongVal = ((CellShape)((ObjectList) this.rowBarCells.get(0)).get(barColumnCount + 1)).getNumericValue();
			if (lLongVal == -1L) {
				OZ.SEND_ERROR("Unsupported type in OZCGantt : timeType");
				return false;
			}

			timeTo.setTime(lLongVal);
			while (this.dataSource.nextRow(this.dataIndex)) {
				i++;
				lLongVal = ((CellShape)((ObjectList) this.rowBarCells.get(i)).get(barColumnCount + 1)).getNumericValue();
				if (lLongVal == -1L) {
					OZ.SEND_ERROR("Unsupported type in OZCGantt : timeType");
					return false;
				}

				planTime.setTime(lLongVal);

				if (planTime.isAfter(timeTo))
					timeTo = new DateValue(planTime.getTime());
			}
			this.dataSource.resetRowIndex(this.dataIndex);
			int j = 0;
			while (this.dataSource.nextRow(this.dataIndex)) {
				lLongVal = ((CellShape)((ObjectList) this.rowBarCells.get(j)).get(barColumnCount + 3)).getNumericValue();
				if (lLongVal == -1L) {
					OZ.SEND_ERROR("Unsupported type in OZCGantt : timeType");
					return false;
				}
				planTime.setTime(lLongVal);
				if ((planTime.getTime() != 0L) && (planTime.isAfter(timeTo))) {
					timeTo = new DateValue(planTime.getTime());
				}
				j++;
			}
			this.toDateList = timeTo;
		} else if ((toType == 32) || (toType == 34)) {
			// Types 32 and 34 read gt_toDate the same way the from side reads gt_fromDate.
			try {
				final String to = "gt_toDate";
				SortableDataSet isDate;
				if (toType == 34)
					isDate = this.owner.report.getFormParams();
				else
					isDate = this.owner.report.findParam(this.owner.getFormId(), "OZParam");
				String szTo = isDate.getString(0, isDate.getFieldIndex(to));
				if (szTo.equals("")) {
					OZ.SEND_ERROR("Error: gt_toDate Field instanceof not set!!");
				}
				dateValue = ValueFormatter.parseDate(szTo, owner.report.settings.timeZone, false);

				if (dateValue != null)
					this.toDateList.setTime(dateValue.getTime());
			}
			catch (MissingDataException e) {
				OZ.SEND_ERROR("Error: gt_toDate Field instanceof not set!!");
			}
		} else if ((toType != 33) && (toType != 31)) {
			OZ.SEND_ERROR("Unsupported type in OZCGantt : toType");
			return false;
		}

		int[] arrLongTime = new int[3];
		int[] arrLongTime2 = new int[3];
		// Type 23 splits the from text on hyphens into year, month and day parts. The month part
		// is stored minus one, so a month part of 7 is stored as 6. A zero part fails the method,
		// but only after the fields have been written.
		if (fromType == 23) {
			String[] arrStr = StringSplitter.split("-", this.owner.getFromDateText());
			arrLongTime[0] = OZ.parseIntLenient(arrStr[0]);
			this.fromDateList.setField(1, arrLongTime[0]);
			arrLongTime[1] = OZ.parseIntLenient(arrStr[1]);
			this.fromDateList.setField(2, arrLongTime[1] - 1);
			arrLongTime[2] = OZ.parseIntLenient(arrStr[2]);
			this.fromDateList.setField(3, arrLongTime[2]);
			if ((arrLongTime[0] == 0) || (arrLongTime[1] == 0) || (arrLongTime[2] == 0)) {
				OZ.SEND_ERROR("Date instanceof not set / Date instanceof wrong!!");
				return false;
			}
		}

		// Type 33 parses the to text the same way.
		if (toType == 33) {
			String[] arrStr = StringSplitter.split("-", this.owner.getToDateText());
			arrLongTime2[0] = OZ.parseIntLenient(arrStr[0]);
			this.toDateList.setField(1, arrLongTime2[0]);
			arrLongTime2[1] = OZ.parseIntLenient(arrStr[1]);
			this.toDateList.setField(2, arrLongTime2[1] - 1);
			arrLongTime2[2] = OZ.parseIntLenient(arrStr[2]);
			this.toDateList.setField(3, arrLongTime2[2]);
			if ((arrLongTime2[0] == 0) || (arrLongTime2[1] == 0) || (arrLongTime2[2] == 0)) {
				OZ.SEND_ERROR("Date instanceof not set / Date instanceof wrong!!");
				return false;
			}
		}

		// From Date와 ToDate 유효성 검사
		if (this.toDateList.isBefore(this.fromDateList)) {
			OZ.SEND_ERROR("ERROR: ToDate < FromDate");
			return false;
		}

		this.fromDateList.setField(5, 0);
		this.toDateList.setField(5, 0);

		// i is reused and now holds the time type.
		i = this.owner.getTimeType();

		int cnt = 0;
		// Year type: one column per calendar year from the from-year to the to-year inclusive, so
		// years 2 apart give 3 columns.
		if (i == 41) {
			timeFromDate.setTimeInMillis(this.toDateList.getTime());
			cnt = timeFromDate.get(1);

			timeFromDate.setTimeInMillis(this.fromDateList.getTime());
			this.dateCalendar = new CalendarEngine(timeFromDate);
			cnt -= timeFromDate.get(1);
			this.rowCount = (cnt + 1);
		} else if (i == 42) {
			// Quarter type: the from calendar snaps back to the first day of its quarter and the
			// to calendar forward to the quarter's last day. Months are then stepped, and each
			// quarter-end month passed counts as one column.
			timeFromDate.setTimeInMillis(this.fromDateList.getTime());
			timeToDate.setTimeInMillis(this.toDateList.getTime());

			cnt = timeFromDate.get(2);
			if ((cnt == 0) || (cnt == 1) || (cnt == 2)) {
				timeFromDate.set(2, 0);
				timeFromDate.set(5, 1);
			} else if ((cnt == 3) || (cnt == 4) || (cnt == 5)) {
				timeFromDate.set(2, 3);
				timeFromDate.set(5, 1);
			} else if ((cnt == 6) || (cnt == 7) || (cnt == 8)) {
				timeFromDate.set(2, 6);
				timeFromDate.set(5, 1);
			} else {
				timeFromDate.set(2, 9);
				timeFromDate.set(5, 1);
			}

			cnt = timeToDate.get(2);
			if ((cnt == 0) || (cnt == 1) || (cnt == 2)) {
				timeToDate.set(2, 2);
				timeToDate.set(5, 31);
			} else if ((cnt == 3) || (cnt == 4) || (cnt == 5)) {
				timeToDate.set(2, 5);
				timeToDate.set(5, 30);
			} else if ((cnt == 6) || (cnt == 7) || (cnt == 8)) {
				timeToDate.set(2, 8);
				timeToDate.set(5, 30);
			} else {
				timeToDate.set(2, 11);
				timeToDate.set(5, 31);
			}

			// dateCalendar is copied after snapping, so the first column starts on the quarter's
			// first day.
			this.dateCalendar = new CalendarEngine(timeFromDate);
			i = 0;

			// Example: from month 4 snaps to month 3, and to month 7 snaps to month 8 day 30.
			// Stepping through months 3 to 8 counts months 5 and 8, giving 2 columns.
			while (timeFromDate.before(timeToDate)) {
				if ((timeFromDate.get(2) == 2) || (timeFromDate.get(2) == 5)
						|| (timeFromDate.get(2) == 8)
						|| (timeFromDate.get(2) == 11))
					++i;
				timeFromDate.add(2, 1);
			}
			this.rowCount = i;
		} else if (i == 43) {
			// Month type: the column count is the whole months from the from-month to the to-month
			// inclusive; from month 10 of one year to month 1 of the next gives 12 + 1 - 10 + 1 =
			// 4.
			timeFromDate.setTimeInMillis(this.toDateList.getTime());

			cnt = timeFromDate.get(1);
			int cnt_b = timeFromDate.get(2);

			timeFromDate.setTimeInMillis(this.fromDateList.getTime());

			this.dateCalendar = new CalendarEngine(timeFromDate);
			this.rowCount = ((cnt - timeFromDate.get(1)) * 12 + cnt_b
					- timeFromDate.get(2) + 1);
		} else if (i == 44) {
			// Week type: the first week needs four days, and the first day of the week follows the
			// week-start option (101 gives 1, 102 gives 2); other values keep the calendar's
			// default.
			timeFromDate.setMinimalDaysInFirstWeek(4);
			cnt = this.owner.getWeekStart();
			if (cnt == 101)
				timeFromDate.setFirstDayOfWeek(1);
			else if (cnt == 102)
				timeFromDate.setFirstDayOfWeek(2);

			timeFromDate.setTimeInMillis(this.fromDateList.getTime());
			timeToDate.setTimeInMillis(this.toDateList.getTime());

			// Moves the from date to the first day of its week. When its day-of-week field is
			// below the first day, the shift is forward: field 1 with first day 2 adds one day.
			timeFromDate.add(5, timeFromDate.getFirstDayOfWeek()
					- timeFromDate.get(7));//set the startDate of 1st weeek
			this.dateCalendar = new CalendarEngine(timeFromDate);

			i = 0;

			// Counts 7-day steps while the start is before the to-date, then adds one if a step
			// lands on the to-date's calendar day. A to-date 10 days after the snapped start gives
			// 2.
			while (timeFromDate.before(timeToDate)) {
				i++;
				timeFromDate.add(5, 7);
			}

			if ((timeFromDate.get(1) == timeToDate.get(1))
					&& (timeFromDate.get(2) == timeToDate.get(2))
					&& (timeFromDate.get(5) == timeToDate.get(5)))
				i++;
			this.rowCount = i;
		} else if (i == 45) {
			// Day type: the do-while always counts at least one step, and the column count is
			// steps + 1. A to-date 3 days after the from-date gives 4 columns, and equal dates
			// give 2.
			timeFromDate.setTimeInMillis(this.fromDateList.getTime());
			timeToDate.setTimeInMillis(this.toDateList.getTime());

			this.dateCalendar = new CalendarEngine(timeFromDate);

			i = 0;
			do {
				i++;
				timeFromDate.add(5, 1);
			} while (timeFromDate.before(timeToDate));

			this.rowCount = (i + 1);
		} else if (i == 46) {
			// Hour type: timeEndDate copies the to-date with fields 11 to 14 set to 23, 59, 59 and
			// 999, and hourly steps from the from-date are counted until they reach it. When
			// timeEndDate lies 24 steps after the start, the count is 24.
			timeFromDate.setTimeInMillis(this.fromDateList.getTime());
			timeToDate.setTimeInMillis(this.toDateList.getTime());
			CalendarEngine timeEndDate = new CalendarEngine(timeToDate);
			timeEndDate.set(11, 23);
			timeEndDate.set(12, 59);
			timeEndDate.set(13, 59);
			timeEndDate.set(14, 999);

			this.dateCalendar = new CalendarEngine(timeFromDate);

			i = 0;
			do {
				i++;
				timeFromDate.add(11, 1);
			} while(timeFromDate.before(timeEndDate));
			this.rowCount = i;
		} else {
			OZ.SEND_ERROR("Unsupported type in OZCGantt : timeType");
			return false;
		}
		return true;
	}

	/**
	 * Builds titleBars: one copy of titleRows index 1 per period column, with text chosen by time
	 * type and language, starting at fromDateList and stepping one period per column.
	 */
	private void makeBarTitles()
	{
		CalendarEngine cal = new CalendarEngine(this.owner.report.settings.timeZone);
		int iOldWeek = 0;
		// Localized suffixes appended to the numbers in Korean mode.
		String yearSuffix = Messages.getMessage("61081");
		String quarterSuffix = Messages.getMessage("61082");
		String monthSuffix = Messages.getMessage("61083");
		String daySuffix = Messages.getMessage("61084");

		this.titleBars = new ObjectList(ShapeComponent.class, this.rowCount);
		cal.setTimeInMillis(this.fromDateList.getTime());
		// Week-start option 101 or 102 sets the first day of the week to 1 or 2, matching
		// resolveDateRange.
		if (this.owner.getWeekStart() == 101)
			cal.setFirstDayOfWeek(1);
		else if (this.owner.getWeekStart() == 102)
			cal.setFirstDayOfWeek(2);

		int cnt = 0;
		boolean showWeekDate = true;
		// Week title type 142 shows a week ordinal in Korean mode instead of month and day.
		if (this.owner.getWeekTitleType() == 142) {
			showWeekDate = false;
		}

		// Korean mode follows the JVM default locale, but a viewer language of en_us forces
		// English.
		String IDIOMS;
		if (Locale.getDefault().getLanguage().equals("ko"))
			IDIOMS = "KOREAN";
		else
			IDIOMS = "ENGLISH";

		String tlang = this.owner.report.getViewer().getOptions().getLocaleInfo().getLanguage();
		if (!OZ.isEmpty(tlang) && 0 == OZ.compareText(tlang, "en_us"))
			IDIOMS = "ENGLISH";

		int nType = this.owner.getTimeType();
		for (int i = 0; i < this.rowCount; i++) {
			// Every title starts as a copy of the period title template.
			CellShape curCell = (CellShape) ((ShapeComponent) this.titleRows.get(1)).copy();
			curCell.setContainerRef(this.owner.getContainer());
			if (nType == 41) { // 년
				int curYear = cal.get(1);
				if (0 == OZ.compareText(IDIOMS, "KOREAN"))
					curCell.setText(OZ.stringOf(Integer.valueOf(curYear)) + yearSuffix);
				else if (0 == OZ.compareText(IDIOMS, "ENGLISH"))
					curCell.setText(OZ.stringOf(Integer.valueOf(curYear)));
				else
					curCell.setText(OZ.stringOf(Integer.valueOf(curYear)));
				cal.add(1, 1);
			} else if (nType == 42) { // 분기
				// The quarter number comes from the month: months 0 to 2 give 1, 3 to 5 give 2, 6
				// to 8 give 3, and the rest give 4. Three months are then added.
				int curMonth = cal.get(2);
				if ((curMonth >= 0) && (curMonth <= 2)) {
					if (0 == OZ.compareText(IDIOMS, "KOREAN"))
						curCell.setText("1" + quarterSuffix);
					else if (0 == OZ.compareText(IDIOMS, "ENGLISH"))
						curCell.setText("Quarter 1");
					else
						curCell.setText("Quarter 1");
				} else if ((curMonth >= 3) && (curMonth <= 5)) {
					if (0 == OZ.compareText(IDIOMS, "KOREAN"))
						curCell.setText("2" + quarterSuffix);
					else if (0 == OZ.compareText(IDIOMS, "ENGLISH"))
						curCell.setText("Quarter 2");
					else
						curCell.setText("Quarter 2");
				} else if ((curMonth >= 6) && (curMonth <= 8)) {
					if (0 == OZ.compareText(IDIOMS, "KOREAN"))
						curCell.setText("3" + quarterSuffix);
					else if (0 == OZ.compareText(IDIOMS, "ENGLISH"))
						curCell.setText("Quarter 3");
					else
						curCell.setText("Quarter 3");
				} else {
					if (0 == OZ.compareText(IDIOMS, "KOREAN"))
						curCell.setText("4" + quarterSuffix);
					else if (0 == OZ.compareText(IDIOMS, "ENGLISH"))
						curCell.setText("Quarter 4");
					else
						curCell.setText("Quarter 4");
				}
				cal.add(2, 3);
			} else if (nType == 43) { // 월
				// Day 1 is set before the month is read and stepped, so every step starts from the
				// first day of a month.
				cal.set(5, 1);
				int curMonth = cal.get(2);
				if (0 == OZ.compareText(IDIOMS, "KOREAN"))
					curCell.setText(OZ.stringOf(Integer.valueOf(curMonth + 1)) + monthSuffix);
				else if (0 == OZ.compareText(IDIOMS, "ENGLISH"))
					curCell.setText(OZ.stringOf(Integer.valueOf(curMonth + 1)));
				else
					curCell.setText(OZ.stringOf(Integer.valueOf(curMonth + 1)));
				cal.add(2, 1);
			} else if (nType == 44) { // 주
				// The first week column snaps to the week start as resolveDateRange did, so the
				// titles line up with dateCalendar.
				if (iOldWeek == 0) {
					cal.add(5, cal.getFirstDayOfWeek() - cal.get(7));
					iOldWeek = 1;
				}
				// cnt counts weeks within a month. It starts at field 4, rises by one per column
				// and falls back to 1 when field 4 drops below it, so field 4 values 3, 4, 5, 1
				// give 3, 4, 5, 1.
				if (cnt == 0)
					cnt = cal.get(4);
				else if (cnt > cal.get(4))
					cnt = 1;
				else
					cnt++;

				int curMonth = cal.get(2);
				int curDate = cal.get(5);
				if (0 == OZ.compareText(IDIOMS, "KOREAN"))
				{
					if (showWeekDate)
					{
						curCell.setText(OZ.stringOf(Integer.valueOf(curMonth + 1)) + monthSuffix
								+ " " + OZ.stringOf(Integer.valueOf(curDate)) + daySuffix);
					}
					else
					{
						// The ordinal followed by a fixed suffix.
						curCell.setText(OZ.stringOf(Integer.valueOf(cnt)) + "\uc9f8\uc8fc");
					}
				}
				else if (0 == OZ.compareText(IDIOMS, "ENGLISH"))
					curCell.setText(OZ.stringOf(Integer.valueOf(curMonth + 1)) + " / "
							+ OZ.stringOf(Integer.valueOf(curDate)));
				else
					curCell.setText(OZ.stringOf(Integer.valueOf(curMonth + 1)) + " / "
							+ OZ.stringOf(Integer.valueOf(curDate)));
				cal.add(5, 7);
			} else if (nType == 45) { // 일
				// Day titles show the day-of-month number; hour titles show the field 11 value.
				// Both step once per column.
				curCell.setText(OZ.stringOf(Integer.valueOf(cal.get(5))));
				cal.add(5, 1);
			} else if (nType == 46) { // 시간
				curCell.setText(OZ.stringOf(Integer.valueOf(cal.get(11))));
				cal.add(11, 1);
			} else {
				// An unsupported type reports an error and stops, leaving the later titleBars
				// slots unset.
				OZ.SEND_ERROR("Unsupported timeType in OZCGantt : makeBarTitle");
				return;
			}
			this.titleBars.set(i, curCell);
			curCell.apply();
		}
	}

	/**
	 * Builds barShapes: for each record and each period column, a BarShape copy holding plan and
	 * actual start offsets and lengths and a today offset, all in pixels within one cell of the
	 * bar template's width. It returns false when a date cell is not a date or the time type is
	 * unsupported.
	 */
	private boolean makeBarForms() {
		boolean showTopLabels = this.owner.isStartLabelVisible();
		boolean showBottomLabels = this.owner.isEndLabelVisible();
		boolean labelVisible = this.owner.isTodayMarked();
		boolean labelForItems = this.owner.isSundayMarked();
		boolean labelForEnd = this.owner.isSaturdayMarked();

		DateValue dvPlanStart = new DateValue();
		DateValue dvPlanEnd = new DateValue();
		DateValue dvActualStart = new DateValue();
		DateValue dvActualEnd = new DateValue();

		CalendarEngine planStart = new CalendarEngine(this.owner.report.settings.timeZone);
		CalendarEngine planEnd = new CalendarEngine(this.owner.report.settings.timeZone);
		CalendarEngine actualStart = new CalendarEngine(this.owner.report.settings.timeZone);
		CalendarEngine actualEnd = new CalendarEngine(this.owner.report.settings.timeZone);
		CalendarEngine today = new CalendarEngine(this.owner.report.settings.timeZone);

		String szPlanFrom = "";
		String szActFrom = "";
		String szPlanTo = "";
		String szActTo = "";
		int barCol = this.owner.getBarColumnCount() + this.owner.getPhaseColumnCount();
		double cellWidth = this.owner.getBarTemplate().getWidth();
		double offset = 0.0;
		// Today's year and zero-based month come from planDateList, whose month field is
		// one-based.
		int todayYear = this.planDateList.getField(1);
		int todayMonth = this.planDateList.getField(2) - 1;
		this.planDateList.getField(3);
		// Indexed as barShapes[record][period], sized from recordCount and rowCount.
		this.barShapes = new ObjectList(ObjectList.class, this.recordCount);
		for (int i = 0; i < this.barShapes.size(); i++) {
			this.barShapes.set(i, new ObjectList(BarShape.class, this.rowCount));
		}

		int nSt = this.owner.getStartLabelPosition();
		int nSt_A = this.owner.getEndLabelPosition();
		int nType = this.owner.getTimeType();
		int weekOption = this.owner.getWeekStart();
		// The cursor is reset and then advanced once per record, in step with j.
		this.dataSource.resetRowIndex(this.dataIndex);
		for (int j = 0; j < this.recordCount; j++) {
			this.dataSource.nextRow(this.dataIndex);
			// The date columns follow the table order: plan start, plan end, actual start, actual
			// end.
			CellShape planStartCell = (CellShape) ((ObjectList) this.rowBarCells.get(j)).get(barCol);
			CellShape planEndCell = (CellShape) ((ObjectList) this.rowBarCells.get(j)).get(barCol + 1);
			CellShape actualStartCell = (CellShape) ((ObjectList) this.rowBarCells.get(j)).get(barCol + 2);
			CellShape actualEndCell = (CellShape) ((ObjectList) this.rowBarCells.get(j)).get(barCol + 3);

			long lLongVal = planStartCell.getNumericValue();
			long lLongVal2 = planEndCell.getNumericValue();
			long lLongVal3 = actualStartCell.getNumericValue();
			long lLongVal4 = actualEndCell.getNumericValue();
			// A -1 in any of the four cells fails the whole step.
			if ((lLongVal == -1L) || (lLongVal2 == -1L)
					|| (lLongVal3 == -1L) || (lLongVal4 == -1L)) {
				OZ.SEND_ERROR("Plan/Result Field instanceof WRONG/NOT Date Type !!!");
				return false;
			}

			dvPlanStart.setTime(lLongVal);
			dvPlanEnd.setTime(lLongVal2);
			dvActualStart.setTime(lLongVal3);
			dvActualEnd.setTime(lLongVal4);

			// After this, a zero date becomes year 2999 for starts and 999 for ends. No column
			// matches such a date, no later column resets its start to 0, and no earlier column
			// extends its end to the cell edge.
			planStart.setTimeInMillis(dvPlanStart.getTime());
			planEnd.setTimeInMillis(dvPlanEnd.getTime());
			actualStart.setTimeInMillis(dvActualStart.getTime());
			actualEnd.setTimeInMillis(dvActualEnd.getTime());

			// 날짜가 비어 있으면 범위 밖의 연도로 둔다
			if (lLongVal == 0L)
				planStart.set(1, 2999);
			if (lLongVal2 == 0L)
				planEnd.set(1, 999);
			if (lLongVal3 == 0L)
				actualStart.set(1, 2999);
			if (lLongVal4 == 0L)
				actualEnd.set(1, 999);

			today.setTimeInMillis(this.planDateList.getTime());
			// Each record starts from a fresh copy of dateCalendar, which is stepped once per
			// column.
			CalendarEngine cursor = new CalendarEngine(this.dateCalendar);

			for (int i = 0; i < this.rowCount; i++) {
				BarShape bs = (BarShape) this.owner.getBarTemplate().copy();
				bs.setContainerRef(this.owner.getContainer());
				// The bar keeps the record's cells as its data source; makePhaseBars clears it on
				// each copy it places.
				bs.setDataSource((ObjectList) this.rowBarCells.elementAt(j));

				if (nType == 41) {
					int curYear = cursor.get(1);
					int planStartYear = planStart.get(1);
					int planEndYear = planEnd.get(1);
					int actualStartYear = actualStart.get(1);
					int actualEndYear = actualEnd.get(1);

					// Year column: the start offset is (day of year - 1) / 365 of the cell width,
					// or / 366 in a leap year. With width 73 and day 101 it is 20.
					if (curYear == planStartYear) {
						double day = planStart.get(6) - 1;
						if (planStart.isLeapYear(planStartYear))
							offset = cellWidth * (day / 366.0);
						else
							offset = cellWidth * (day / 365.0);
						bs.setPlanStart(offset);
						// A milestone record marks the bar in its start column and shows the start
						// label when labels are on.
						if (this.checkedRows.get(j)) {
							bs.setMilestone(true);
							if (showTopLabels) bs.setStartLabelShown(true);
						}
						// Start label position 112 flags the label in the start column; position
						// 111 flags it in the end column below.
						if ((showTopLabels) && (nSt == 112))
						{
							bs.setStartLabelShown(true);
						}
					} else if ((curYear > planStartYear) && (!this.checkedRows.get(j))) {
						// Columns after the start year begin at 0 unless the record is a
						// milestone.
						bs.setPlanStart(0.0);
					}

					// The end offset uses the day of year without subtracting one, so the end day
					// is covered: day 101 in width 73 gives 20.2. The length is that value minus
					// the start offset.
					if (curYear == planEndYear) {
						double day = planEnd.get(6);
						if (planEnd.isLeapYear(planEndYear))
							offset = cellWidth * (day / 366.0);
						else
							offset = cellWidth * (day / 365.0);
						bs.setPlanLength(offset - bs.getPlanStart());
						if ((showTopLabels) && (nSt == 111))
							bs.setStartLabelShown(true);
					} else if (curYear < planEndYear) {
						// Columns before the end year run to the cell edge.
						bs.setPlanLength(cellWidth - bs.getPlanStart());
					}

					// Actual dates follow the same rules. Label position 122 flags the end label
					// in the actual start column, and 121 flags it in the actual end column.
					if (curYear == actualStartYear) {
						double day = actualStart.get(6) - 1;
						if (actualStart.isLeapYear(actualStartYear))
							offset = cellWidth * (day / 366.0);
						else
							offset = cellWidth * (day / 365.0);
						bs.setActualStart(offset);
						if ((showBottomLabels) && (nSt_A == 122))
							bs.setEndLabelShown(true);
					} else if (curYear > actualStartYear) {
						bs.setActualStart(0.0);
					}

					if (curYear == actualEndYear) {
						double day = actualEnd.get(6);
						if (actualEnd.isLeapYear(actualEndYear))
							offset = cellWidth * (day / 366.0);
						else
							offset = cellWidth * (day / 365.0);
						bs.setActualLength(offset - bs.getActualStart());
						if ((showBottomLabels) && (nSt_A == 121))
							bs.setEndLabelShown(true);
					} else if (curYear < actualEndYear) {
						bs.setActualLength(cellWidth - bs.getActualStart());
					}

					// The today mark is clamped so that its 1/365-wide mark stays inside the cell:
					// an offset of 72.9 in width 73 becomes 72.8.
					if (curYear == todayYear) {
						double day = today.get(6) - 1;
						double minWidth = cellWidth / 365.0;
						if (today.isLeapYear(today.get(1)))
							offset = cellWidth * (day / 366.0);
						else
							offset = cellWidth * (day / 365.0);
						if (offset + minWidth >= cellWidth) {
							offset = cellWidth - minWidth;
						}
						bs.setTodayOffset(offset);
					}

					cursor.add(1, 1);
				} else if (nType == 42) {
					int curYear = cursor.get(1);
					int planStartYear = planStart.get(1);
					int planEndYear = planEnd.get(1);
					int actualStartYear = actualStart.get(1);
					int actualEndYear = actualEnd.get(1);
					int curMonth = cursor.get(2);
					int planStartMonth = planStart.get(2);
					int planEndMonth = planEnd.get(2);
					int actualStartMonth = actualStart.get(2);
					int actualEndMonth = actualEnd.get(2);

					// Quarter column: a date matches when it falls in the cursor's year and in the
					// cursor's month or the next two. The cursor starts on a quarter's first
					// month, as set by resolveDateRange.
					if ((curYear == planStartYear) && (planStartMonth >= curMonth)
							&& (planStartMonth <= curMonth + 2)) {
						// The offset is the day of year minus the days before its quarter, divided
						// by the quarter length: 90 or 91 for the first quarter, then 91, 92 and
						// 92. Day of year 100 in a common year gives (99 - 90) / 91 of the width.
						double day = planStart.get(6) - 1;
						if ((planStartMonth >= 0) && (planStartMonth <= 2)) {
							if (planStart.isLeapYear(planStartYear))
								offset = cellWidth * (day / 91.0);
							else
								offset = cellWidth * (day / 90.0);
						} else if ((planStartMonth >= 3) && (planStartMonth <= 5)) {
							double dayOfQuarter;
							if (planStart.isLeapYear(planStartYear))
								dayOfQuarter = day - 91.0;
							else
								dayOfQuarter = day - 90.0;
							offset = cellWidth * (dayOfQuarter / 91.0);
						} else if ((planStartMonth >= 6) && (planStartMonth <= 8)) {
							double dayOfQuarter;
							if (planStart.isLeapYear(planStartYear))
								dayOfQuarter = day - 182.0;
							else
								dayOfQuarter = day - 181.0;
							offset = cellWidth * (dayOfQuarter / 92.0);
						} else {
							double dayOfQuarter;
							if (planStart.isLeapYear(planStartYear))
								dayOfQuarter = day - 274.0;
							else
								dayOfQuarter = day - 273.0;
							offset = cellWidth * (dayOfQuarter / 92.0);
						}
						bs.setPlanStart(offset);
						if (this.checkedRows.get(j)) {
							bs.setMilestone(true);
							if (showTopLabels)
								bs.setStartLabelShown(true);
						}
						if ((showTopLabels) && (nSt == 112))
							bs.setStartLabelShown(true);
					} else if (((curYear > planStartYear)
							|| ((curYear == planStartYear) && (curMonth > planStartMonth))) && (!this.checkedRows.get(j))) {
						// Same spanning rules as the year case, compared by year and month.
						bs.setPlanStart(0.0);
					}

					if ((curYear == planEndYear) && (planEndMonth >= curMonth)
							&& (planEndMonth <= curMonth + 2)) {
						double day = planEnd.get(6);
						if ((planEndMonth >= 0) && (planEndMonth <= 2)) {
							if (planEnd.isLeapYear(planEndYear))
								offset = cellWidth * (day / 91.0);
							else
								offset = cellWidth * (day / 90.0);
						} else if ((planEndMonth >= 3) && (planEndMonth <= 5)) {
							double dayOfQuarter;
							if (planEnd.isLeapYear(planEndYear))
								dayOfQuarter = day - 91.0;
							else
								dayOfQuarter = day - 90.0;
							offset = cellWidth * (dayOfQuarter / 91.0);
						} else if ((planEndMonth >= 6) && (planEndMonth <= 8)) {
							double dayOfQuarter;
							if (planEnd.isLeapYear(planEndYear))
								dayOfQuarter = day - 182.0;
							else
								dayOfQuarter = day - 181.0;
							offset = cellWidth * (dayOfQuarter / 92.0);
						} else {
							double dayOfQuarter;
							if (planEnd.isLeapYear(planEndYear))
								dayOfQuarter = day - 274.0;
							else
								dayOfQuarter = day - 273.0;
							offset = cellWidth * (dayOfQuarter / 92.0);
						}
						bs.setPlanLength(offset - bs.getPlanStart());
						// An end offset past the cell width is cut back to the cell edge.
						if (offset > cellWidth)
							bs.setPlanLength(cellWidth - bs.getPlanStart());
						if ((showTopLabels) && (nSt == 111))
							bs.setStartLabelShown(true);
					} else if ((curYear < planEndYear) || ((curYear == planEndYear) && (curMonth < planEndMonth))) {
						bs.setPlanLength(cellWidth - bs.getPlanStart());
					}

					if ((curYear == actualStartYear) && (actualStartMonth >= curMonth)
							&& (actualStartMonth <= curMonth + 2)) {
						double day = actualStart.get(6) - 1;
						if ((actualStartMonth >= 0) && (actualStartMonth <= 2)) {
							if (actualStart.isLeapYear(actualStartYear))
								offset = cellWidth * (day / 91.0);
							else
								offset = cellWidth * (day / 90.0);
						} else if ((actualStartMonth >= 3) && (actualStartMonth <= 5)) {
							double dayOfQuarter;
							if (actualStart.isLeapYear(actualStartYear))
								dayOfQuarter = day - 91.0;
							else
								dayOfQuarter = day - 90.0;
							offset = cellWidth * (dayOfQuarter / 91.0);
						} else if ((actualStartMonth >= 6) && (actualStartMonth <= 8)) {
							double dayOfQuarter;
							if (actualStart.isLeapYear(actualStartYear))
								dayOfQuarter = day - 182.0;
							else
								dayOfQuarter = day - 181.0;
							offset = cellWidth * (dayOfQuarter / 92.0);
						} else {
							double dayOfQuarter;
							if (actualStart.isLeapYear(actualStartYear))
								dayOfQuarter = day - 274.0;
							else
								dayOfQuarter = day - 273.0;
							offset = cellWidth * (dayOfQuarter / 92.0);
						}
						bs.setActualStart(offset);
						if ((showBottomLabels) && (nSt_A == 122))
							bs.setEndLabelShown(true);
					} else if ((curYear > actualStartYear) || ((curYear == actualStartYear) && (curMonth > actualStartMonth))) {
						bs.setActualStart(0.0);
					}

					if ((curYear == actualEndYear) && (actualEndMonth >= curMonth)
							&& (actualEndMonth <= curMonth + 2)) {
						double day = actualEnd.get(6);
						if ((actualEndMonth >= 0) && (actualEndMonth <= 2)) {
							if (actualEnd.isLeapYear(actualEndYear))
								offset = cellWidth * (day / 91.0);
							else
								offset = cellWidth * (day / 90.0);
						} else if ((actualEndMonth >= 3) && (actualEndMonth <= 5)) {
							double dayOfQuarter;
							if (actualEnd.isLeapYear(actualEndYear))
								dayOfQuarter = day - 91.0;
							else
								dayOfQuarter = day - 90.0;
							offset = cellWidth * (dayOfQuarter / 91.0);
						} else if ((actualEndMonth >= 6) && (actualEndMonth <= 8)) {
							double dayOfQuarter;
							if (actualEnd.isLeapYear(actualEndYear))
								dayOfQuarter = day - 182.0;
							else
								dayOfQuarter = day - 181.0;
							offset = cellWidth * (dayOfQuarter / 92.0);
						} else {
							double dayOfQuarter;
							if (actualEnd.isLeapYear(actualEndYear))
								dayOfQuarter = day - 274.0;
							else
								dayOfQuarter = day - 273.0;
							offset = cellWidth * (dayOfQuarter / 92.0);
						}
						bs.setActualLength(offset - bs.getActualStart());
						if (offset > cellWidth)
							bs.setActualLength(cellWidth - bs.getActualStart());
						if ((showBottomLabels) && (nSt_A == 121))
							bs.setEndLabelShown(true);
					} else if ((curYear < actualEndYear) || ((curYear == actualEndYear) && (curMonth < actualEndMonth))) {
						bs.setActualLength(cellWidth - bs.getActualStart());
					}

					if ((curYear == todayYear) && (todayMonth >= curMonth) && (todayMonth <= curMonth + 2)) {
						double day = today.get(6) - 1;
						// The quarter today mark is 1/91 of the cell and is clamped the same way.
						double minWidth = cellWidth / 91.0;
						if ((todayMonth >= 0) && (todayMonth <= 2)) {
							if (today.isLeapYear(todayYear))
								offset = cellWidth * (day / 91.0);
							else
								offset = cellWidth * (day / 90.0);
						} else if ((todayMonth >= 3) && (todayMonth <= 5)) {
							double dayOfQuarter;
							if (today.isLeapYear(todayYear))
								dayOfQuarter = day - 91.0;
							else
								dayOfQuarter = day - 90.0;
							offset = cellWidth * (dayOfQuarter / 91.0);
						} else if ((todayMonth >= 6) && (todayMonth <= 8)) {
							double dayOfQuarter;
							if (today.isLeapYear(todayYear))
								dayOfQuarter = day - 182.0;
							else
								dayOfQuarter = day - 181.0;
							offset = cellWidth * (dayOfQuarter / 92.0);
						} else {
							double dayOfQuarter;
							if (today.isLeapYear(todayYear))
								dayOfQuarter = day - 274.0;
							else
								dayOfQuarter = day - 273.0;
							offset = cellWidth * (dayOfQuarter / 92.0);
						}
						if (offset + minWidth >= cellWidth) {
							offset = cellWidth - minWidth;
						}
						bs.setTodayOffset(offset);
					}

					cursor.add(2, 3);
				} else if (nType == 43) {
					// Month column: the cursor sits on day 1, and offsets use the day of month
					// divided by that month's length from the month index, with 29 for month 1 in
					// a leap year. In a 30-day month, a start on day 16 sits at half the width.
					cursor.set(5, 1);
					int curYear = cursor.get(1);
					int planStartYear = planStart.get(1);
					int planEndYear = planEnd.get(1);
					int actualStartYear = actualStart.get(1);
					int actualEndYear = actualEnd.get(1);
					int curMonth = cursor.get(2);
					int planStartMonth = planStart.get(2);
					int planEndMonth = planEnd.get(2);
					int actualStartMonth = actualStart.get(2);
					int actualEndMonth = actualEnd.get(2);

					if ((curYear == planStartYear) && (curMonth == planStartMonth)) {
						double day = planStart.get(5) - 1;
						int m = planStart.get(2);
						if ((m == 0) || (m == 2) || (m == 4) || (m == 6)
								|| (m == 7) || (m == 9) || (m == 11))
							offset = cellWidth * (day / 31.0);
						else if ((m == 3) || (m == 5) || (m == 8) || (m == 10))
							offset = cellWidth * (day / 30.0);
						else if ((m == 1) && (planStart.isLeapYear(planStart.get(1))))
							offset = cellWidth * (day / 29.0);
						else
							offset = cellWidth * (day / 28.0);
						bs.setPlanStart(offset);
						if (this.checkedRows.get(j)) {
							bs.setMilestone(true);
							if (showTopLabels) bs.setStartLabelShown(true);
						}
						if ((showTopLabels) && (nSt == 112))
							bs.setStartLabelShown(true);
					} else if (((curYear > planStartYear) ||
							((curYear == planStartYear) && (curMonth > planStartMonth)))
							&& (!this.checkedRows.get(j))) {
						bs.setPlanStart(0.0);
					}

					if ((curYear == planEndYear) && (curMonth == planEndMonth)) {
						// The end uses the day of month as it is, so day 30 of a 30-day month
						// fills the cell.
						double day = planEnd.get(5);
						int m = planEnd.get(2);
						if ((m == 0) || (m == 2) || (m == 4) || (m == 6)
								|| (m == 7) || (m == 9) || (m == 11))
							offset = cellWidth * (day / 31.0);
						else if ((m == 3) || (m == 5) || (m == 8) || (m == 10))
							offset = cellWidth * (day / 30.0);
						else if ((m == 1) && (planEnd.isLeapYear(planEnd.get(1))))
							offset = cellWidth * (day / 29.0);
						else
							offset = cellWidth * (day / 28.0);
						bs.setPlanLength(offset - bs.getPlanStart());
						if ((showTopLabels) && (nSt == 111))
							bs.setStartLabelShown(true);
					} else if ((curYear < planEndYear) || ((curYear == planEndYear) && (curMonth < planEndMonth))) {
						bs.setPlanLength(cellWidth - bs.getPlanStart());
					}

					if ((curYear == actualStartYear) && (curMonth == actualStartMonth)) {
						double day = actualStart.get(5) - 1;
						int m = actualStart.get(2);
						if ((m == 0) || (m == 2) || (m == 4) || (m == 6)
								|| (m == 7) || (m == 9) || (m == 11))
							offset = cellWidth * (day / 31.0);
						else if ((m == 3) || (m == 5) || (m == 8) || (m == 10))
							offset = cellWidth * (day / 30.0);
						else if ((m == 1) && (actualStart.isLeapYear(actualStart.get(1))))
							offset = cellWidth * (day / 29.0);
						else
							offset = cellWidth * (day / 28.0);
						bs.setActualStart(offset);
						if ((showBottomLabels) && (nSt_A == 122))
							bs.setEndLabelShown(true);
					} else if ((curYear > actualStartYear) || ((curYear == actualStartYear) && (curMonth > actualStartMonth))) {
						bs.setActualStart(0.0);
					}

					if ((curYear == actualEndYear) && (curMonth == actualEndMonth)) {
						double day = actualEnd.get(5);
						int m = actualEnd.get(2);
						if ((m == 0) || (m == 2) || (m == 4) || (m == 6)
								|| (m == 7) || (m == 9) || (m == 11))
							offset = cellWidth * (day / 31.0);
						else if ((m == 3) || (m == 5) || (m == 8) || (m == 10))
							offset = cellWidth * (day / 30.0);
						else if ((m == 1) && (actualEnd.isLeapYear(actualEnd.get(1))))
							offset = cellWidth * (day / 29.0);
						else
							offset = cellWidth * (day / 28.0);
						bs.setActualLength(offset - bs.getActualStart());
						if ((showBottomLabels) && (nSt_A == 121))
							bs.setEndLabelShown(true);
					} else if ((curYear < actualEndYear) || ((curYear == actualEndYear) && (curMonth < actualEndMonth))) {
						bs.setActualLength(cellWidth - bs.getActualStart());
					}

					if ((curYear == todayYear) && (curMonth == todayMonth)) {
						double day = today.get(5) - 1;
						// The month today mark is 1/30 of the cell and is clamped like the others.
						double minWidth = cellWidth / 30.0;
						int m = today.get(2);
						if ((m == 0) || (m == 2) || (m == 4) || (m == 6)
								|| (m == 7) || (m == 9) || (m == 11))
							offset = cellWidth * (day / 31.0);
						else if ((m == 3) || (m == 5) || (m == 8) || (m == 10))
							offset = cellWidth * (day / 30.0);
						else if ((m == 1) && (today.isLeapYear(today.get(1))))
							offset = cellWidth * (day / 29.0);
						else
							offset = cellWidth * (day / 28.0);
						if (offset + minWidth >= cellWidth) {
							offset = cellWidth - minWidth;
						}
						bs.setTodayOffset(offset);
					}

					cursor.add(2, 1);
				} else if (nType == 44) {
					int curYear = cursor.get(1);
					int planStartYear = planStart.get(1);
					int planEndYear = planEnd.get(1);
					int actualStartYear = actualStart.get(1);
					int actualEndYear = actualEnd.get(1);
					int curMonth = cursor.get(2);
					int planStartMonth = planStart.get(2);
					int planEndMonth = planEnd.get(2);
					int actualStartMonth = actualStart.get(2);
					int actualEndMonth = actualEnd.get(2);
					int curDay = cursor.get(5);
					int planStartDay = planStart.get(5);
					int planEndDay = planEnd.get(5);
					int actualStartDay = actualStart.get(5);
					int actualEndDay = actualEnd.get(5);

					// Week column: a date matches when it falls on one of the 7 days from the
					// cursor. isWithinWeek gets a copy because it steps its first argument.
					if (isWithinWeek(new CalendarEngine(cursor), planStart)) {
						// With option 101, a start offset is the day-of-week field minus 1, giving
						// 0 to 6 sevenths. With 102, the field maps through (f + 7) % 8 - 1, so 2
						// gives 0, 7 gives 5 and 1 gives 6.
						if (weekOption == 101) {
							offset = planStart.get(7) - 1;
						} else if (weekOption == 102) {
							offset = (planStart.get(7) + 7) % 8 - 1;
							if (offset == -1.0)
								offset = 6.0;
						}
						offset = cellWidth * (offset / 7.0);
						bs.setPlanStart(offset);
						if (this.checkedRows.get(j)) {
							bs.setMilestone(true);
							if (showTopLabels) bs.setStartLabelShown(true);
						}
						if ((showTopLabels) && (nSt == 112))
							bs.setStartLabelShown(true);
					} else if (((curYear > planStartYear) ||
							((curYear == planStartYear) && (curMonth > planStartMonth)) ||
							((curYear == planStartYear) && (curMonth == planStartMonth) && (curDay > planStartDay))) &&
							(!this.checkedRows.get(j))) {
						bs.setPlanStart(0.0);
					}

					// End offsets include the end day: option 101 uses the field itself, and 102
					// uses (f + 7) % 8 with 0 turned into 7, so a field of 1 fills the whole cell.
					if (isWithinWeek(new CalendarEngine(cursor), planEnd)) {
						if (weekOption == 101) {
							offset = planEnd.get(7);
						} else if (weekOption == 102) {
							offset = (planEnd.get(7) + 7) % 8;
							if (offset == 0.0)
								offset = 7.0;
						}
						offset = cellWidth * (offset / 7.0);
						bs.setPlanLength(offset - bs.getPlanStart());
						if ((showTopLabels) && (nSt == 111))
							bs.setStartLabelShown(true);
					} else if ((curYear < planEndYear) || ((curYear == planEndYear) && (curMonth < planEndMonth)) ||
							((curYear == planEndYear) && (curMonth == planEndMonth) && (curDay < planEndDay))) {
						bs.setPlanLength(cellWidth - bs.getPlanStart());
					}

					if (isWithinWeek(new CalendarEngine(cursor), actualStart)) {
						if (weekOption == 101) {
							offset = actualStart.get(7) - 1;
						} else if (weekOption == 102) {
							offset = (actualStart.get(7) + 7) % 8 - 1;
							if (offset == -1.0)
								offset = 6.0;
						}
						offset = cellWidth * (offset / 7.0);
						bs.setActualStart(offset);
						if ((showBottomLabels) && (nSt_A == 122))
							bs.setEndLabelShown(true);
					} else if ((curYear > actualStartYear) || ((curYear == actualStartYear) && (curMonth > actualStartMonth)) ||
							((curYear == actualStartYear) && (curMonth == actualStartMonth) && (curDay > actualStartDay))) {
						bs.setActualStart(0.0);
					}

					if (isWithinWeek(new CalendarEngine(cursor), actualEnd)) {
						if (weekOption == 101) {
							offset = actualEnd.get(7);
						} else if (weekOption == 102) {
							offset = (actualEnd.get(7) + 7) % 8;
							if (offset == 0.0)
								offset = 7.0;
						}
						offset = cellWidth * (offset / 7.0);
						bs.setActualLength(offset - bs.getActualStart());
						if ((showBottomLabels) && (nSt_A == 121))
							bs.setEndLabelShown(true);
					} else if ((curYear < actualEndYear) || ((curYear == actualEndYear) && (curMonth < actualEndMonth)) ||
							((curYear == actualEndYear) && (curMonth == actualEndMonth) && (curDay < actualEndDay))) {
						bs.setActualLength(cellWidth - bs.getActualStart());
					}

					// The week today offset is not clamped.
					if (isWithinWeek(new CalendarEngine(cursor), today)) {
						if (weekOption == 101) {
							offset = today.get(7) - 1;
						} else if (weekOption == 102) {
							offset = (today.get(7) + 7) % 8 - 1;
							if (offset == -1.0)
								offset = 6.0;
						}
						offset = cellWidth * (offset / 7.0);
						bs.setTodayOffset(offset);
					}

					cursor.add(5, 7);
				} else if (nType == 45) {
					// Day column: a bar always covers whole cells. The start cell begins at 0, and
					// every cell up to and including the end takes the full width; the spanning
					// tests compare full timestamps, not calendar days.
					if ((cursor.get(1) == planStart.get(1)) && (cursor.get(2) == planStart.get(2))
							&& (cursor.get(5) == planStart.get(5))) {
						bs.setPlanStart(0.0);
						if (this.checkedRows.get(j))
						{
							bs.setMilestone(true);
							if (showTopLabels) bs.setStartLabelShown(true);
						}
						if ((showTopLabels) && (nSt == 112))
							bs.setStartLabelShown(true);
					} else if ((cursor.after(planStart)) && (!this.checkedRows.get(j))) {
						bs.setPlanStart(0.0);
					}

					if ((cursor.get(1) == planEnd.get(1)) && (cursor.get(2) == planEnd.get(2))
							&& (cursor.get(5) == planEnd.get(5))) {
						bs.setPlanLength(cellWidth);
						if ((showTopLabels) && (nSt == 111))
							bs.setStartLabelShown(true);
					} else if (cursor.before(planEnd)) {
						bs.setPlanLength(cellWidth);
					}

					if ((cursor.get(1) == actualStart.get(1)) && (cursor.get(2) == actualStart.get(2))
							&& (cursor.get(5) == actualStart.get(5))) {
						bs.setActualStart(0.0);
						if ((showBottomLabels) && (nSt_A == 122))
							bs.setEndLabelShown(true);
					} else if (cursor.after(actualStart)) {
						bs.setActualStart(0.0);
					}

					if ((cursor.get(1) == actualEnd.get(1)) && (cursor.get(2) == actualEnd.get(2))
							&& (cursor.get(5) == actualEnd.get(5))) {
						bs.setActualLength(cellWidth);
						if ((showBottomLabels) && (nSt_A == 121))
							bs.setEndLabelShown(true);
					} else if (cursor.before(actualEnd)) {
						bs.setActualLength(cellWidth);
					}

					cursor.add(5, 1);
				} else {
					if (nType != 46) {
						OZ.SEND_ERROR("Unsupported timeType in OZCGantt : makeBarForm");
						return false;
					}
					// Hour column: the same as the day case, but also matching on field 11.
					if ((cursor.get(1) == planStart.get(1)) &&
							(cursor.get(2) == planStart.get(2)) && (cursor.get(5) == planStart.get(5)) &&
							(cursor.get(11) == planStart.get(11))) {
						bs.setPlanStart(0.0);
						if (this.checkedRows.get(j)) {
							bs.setMilestone(true);
							if (showTopLabels) bs.setStartLabelShown(true);
						}
						if ((showTopLabels) && (nSt == 112))
							bs.setStartLabelShown(true);
					} else if ((cursor.after(planStart)) && (!this.checkedRows.get(j))) {
						bs.setPlanStart(0.0);
					}

					if ((cursor.get(1) == planEnd.get(1)) &&
							(cursor.get(2) == planEnd.get(2)) && (cursor.get(5) == planEnd.get(5)) &&
							(cursor.get(11) == planEnd.get(11))) {
						bs.setPlanLength(cellWidth);
						if ((showTopLabels) && (nSt == 111))
							bs.setStartLabelShown(true);
					} else if (cursor.before(planEnd)) {
						bs.setPlanLength(cellWidth);
					}

					if ((cursor.get(1) == actualStart.get(1)) &&
							(cursor.get(2) == actualStart.get(2)) && (cursor.get(5) == actualStart.get(5)) &&
							(cursor.get(11) == actualStart.get(11))) {
						bs.setActualStart(0.0);
						if ((showBottomLabels) && (nSt_A == 122))
							bs.setEndLabelShown(true);
					} else if (cursor.after(actualStart)) {
						bs.setActualStart(0.0);
					}

					if ((cursor.get(1) == actualEnd.get(1)) &&
							(cursor.get(2) == actualEnd.get(2)) && (cursor.get(5) == actualEnd.get(5)) &&
							(cursor.get(11) == actualEnd.get(11))) {
						bs.setActualLength(cellWidth);
						if ((showBottomLabels) && (nSt_A == 121))
							bs.setEndLabelShown(true);
					} else if (cursor.before(actualEnd)) {
						bs.setActualLength(cellWidth);
					}

					cursor.add(11, 1);
				}
				// The bar height equals the record's table line height from placeBars, so bars
				// line up with the table lines.
				bs.setHeight(this.rowSizes.get(j));
				((ObjectList) this.barShapes.get(j)).set(i, bs);
				bs.apply();
			}
		}
		return true;
	}

	// calDate2가 calDate1부터 7일 안에 있는지 확인한다 (calDate1은 변경됨)
	private boolean isWithinWeek(CalendarEngine calDate1, CalendarEngine calDate2)
	{
		// Only year, month and day are compared; the time of day plays no part.
		int curYear = calDate1.get(1);
		int curMonth = calDate1.get(2);
		int curDay = calDate1.get(5);

		int planYear = calDate2.get(1);
		int planMonth = calDate2.get(2);
		int planDay = calDate2.get(5);

		if ((curYear == planYear) && (curMonth == planMonth) && (curDay == planDay)) {
			return true;
		}

		// Checks the six days after calDate1, seven consecutive days in all; calDate1 can end up
		// to six days later.
		for (int i = 0; i < 6; i++) {
			calDate1.add(5, 1);
			curYear = calDate1.get(1);
			curMonth = calDate1.get(2);
			curDay = calDate1.get(5);
			if ((curYear == planYear) && (curMonth == planMonth) && (curDay == planDay)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Lays the bars out: records are split into pages by height and period columns into strips by
	 * width. On the first page, or when headers repeat, each strip gets period titles and group
	 * headings; every strip gets one bar cell per record and column, today marks, plan and actual
	 * arcs, milestone diamonds and labels. pageRows collects a page's strips and pageGroups
	 * collects the pages. Returns false when no column fits in a strip or the time type is
	 * unsupported.
	 */
	private boolean makePhaseBars() {
		boolean showTopLabels = this.owner.isStartLabelVisible();
		boolean showBottomLabels = this.owner.isEndLabelVisible();
		boolean labelVisible = this.owner.isTodayMarked();
		boolean labelForItems = this.owner.isSundayMarked();
		boolean labelForEnd = this.owner.isSaturdayMarked();
		this.owner.isIndentEnabled();

		ExtentTracker wnd = new ExtentTracker();
		this.pageGroups = new ObjectList(ObjectList.class);
		// dTimeFromRate is the width of one period column, taken from the bar template.
		double dTimeFromRate = this.owner.getBarTemplate().getWidth();
		int nRowIndx = 0;
		int nPageOfs = 0;
		int nBarIdx = 0;
		double titleHeight = 0.0;
		double titleLeft = 0.0;
		double titleTop = 0.0;
		double titleWidth = 0.0;

		int todayYear = this.planDateList.getField(1);
		int todayMonth = this.planDateList.getField(2) - 1;
		int todayDay = this.planDateList.getField(3);

		String yearSuffix = Messages.getMessage("61081");
		String monthSuffix = Messages.getMessage("61083");
		String daySuffix = Messages.getMessage("61084");

		wnd.setLimit(this.startExtent.getLimit());
		wnd.setEnd(this.startExtent.getEnd());
		String IDIOMS;
		if (Locale.getDefault().getLanguage().equals("ko"))
			IDIOMS = "KOREAN";
		else
			IDIOMS = "ENGLISH";
		String tlang = this.owner.report.getViewer().getOptions().getLocaleInfo().getLanguage();
		if (!OZ.isEmpty(tlang) && 0 == OZ.compareText(tlang, "en_us"))
			IDIOMS = "ENGLISH";

		this.owner.getWeekStart();
		// pageCount holds the bar alignment option 51, 52 or 53, which sets where the plan and
		// actual bars sit within a row.
		int pageCount = this.owner.getBarAlignment();
		int nSt = this.owner.getStartLabelPosition();
		int nSt_A = this.owner.getEndLabelPosition();
		int nType = this.owner.getTimeType();
		// With the header repeated, every page draws period titles; otherwise only the first page
		// does.
		boolean bHeader = this.owner.isHeaderRepeated();
		// When the table repeats, later strips also start at columnEnd; otherwise they start at
		// the later-page extent.
		boolean bAddPhaseATRow = this.owner.isTableRepeated();

		while (nRowIndx < this.recordCount) {
			this.pageRows = new ObjectList(ObjectList.class);
			// The first page starts at the first extent and every later page at the later-page
			// extent.
			if (nRowIndx == 0) {
				wnd.setCursor(this.startExtent.getCursor());
				wnd.setEnd(this.startExtent.getEnd());
			} else {
				wnd.setCursor(this.endExtent.getCursor());
				wnd.setEnd(this.endExtent.getEnd());
			}
			// The height available for records is the span, minus both title rows when titles are
			// drawn on this page.
			double hStart = wnd.getSpan();
			if ((nRowIndx == 0) || (bHeader))
				hStart = hStart - ((ShapeComponent)this.titleRows.get(0)).getHeight() -
						((ShapeComponent)this.titleRows.get(1)).getHeight();

			// 현재 페이지에 들어갈 레코드 수
			int row = 0;
			// Counts the records whose heights fit, walking rowSizes from nBarIdx and wrapping
			// with modulo recordCount. After 5000 rows the loop stops and row is derived from the
			// span.
			while (hStart >= this.rowSizes.get(nBarIdx)) {
				hStart -= this.rowSizes.get(nBarIdx);
				nBarIdx = (nBarIdx + 1) % this.recordCount;
				if(++row > 5000) {
					row = (int) OZ.roundToLong(wnd.getSpan() - 1.0);
					break;
				}
			}
			// A page always takes at least one record, even one taller than the space.
			if (row == 0) {
				row = 1;
				nBarIdx = (nBarIdx + 1) % this.recordCount;
			}
			// The last page takes only the records that are left.
			if ((this.recordCount - nPageOfs) < row) {
				row = this.recordCount - nPageOfs;
			}

			// dLastLeft is the page's top; each strip returns to it.
			double dLastLeft = wnd.getCursor();
			// tempDate steps through the group headings and tempDate2 through the columns; both
			// restart at dateCalendar for every page.
			CalendarEngine tempDate = new CalendarEngine(this.dateCalendar);
			CalendarEngine tempDate2 = new CalendarEngine(tempDate);
			int i = 0;
			int i2 = 0;
			// i counts the columns handed out and is increased before clamping, so on the last
			// strip it can pass rowCount. i2 is the first column of the current strip.
			while (i < this.rowCount) {
				ObjectList bShapes = new ObjectList(ShapeComponent.class);
				this.flowNodes = new ObjectList(ShapeComponent.class);
				// The first strip starts at columnEnd with the first-page limit; later strips use
				// the later-page extent unless the table repeats.
				if ((i != 0) && (!bAddPhaseATRow)) {
					wnd.setStart(this.endExtent.getStart());
					wnd.setLimit(this.endExtent.getLimit());
				} else {
					wnd.setStart(this.columnEnd);
					wnd.setLimit(this.startExtent.getLimit());
				}
				wnd.setCursor(dLastLeft);

				// Columns per strip are the rounded available extent divided by the rounded column
				// width, so 400 by 30 gives 13; zero columns fail.
				int xRow = (int) (OZ.roundToLong(wnd.getExtent()) / OZ.roundToLong(dTimeFromRate));
				if (xRow <= 0) {
					OZ.SEND_ERROR("Table Form instanceof bigger than Report Width !!");
					bShapes.clear();
					return false;
				}

				i += xRow;

				// The last strip is cut to the columns left: with 20 columns and 13 per strip, the
				// second strip gets 7.
				if ((this.rowCount - i2) < xRow) {
					xRow = this.rowCount - i2;
				}
				if ((nRowIndx == 0) || (bHeader)) {
					// titleTop and titleLeft mark where the group heading row starts; period
					// titles go one title row lower.
					titleTop = wnd.getCursor();
					titleLeft = wnd.getStart();

					wnd.setCursor(wnd.getCursor() + ((ShapeComponent)this.titleRows.get(0)).getHeight());
					double dDynStartY = wnd.getStart();
					for (int y = i2; y < i2 + xRow; y++) {
						CellShape cell = (CellShape) ((ShapeComponent)this.titleBars.get(y)).copy();

						cell.setContainerRef(this.owner.getContainer());
						cell.setTop(wnd.getCursor());
						cell.setLeft(wnd.getStart());

						wnd.setStart(wnd.getStart() + dTimeFromRate);
						titleHeight = cell.getHeight();

						// Year titles grow upward over the heading row, since years get no group
						// heading.
						if (nType == 41) {
							cell.setHeight(cell.getHeight() + ((ShapeComponent)this.titleRows.get(0)).getHeight());
							cell.setTop(cell.getTop() - ((ShapeComponent)this.titleRows.get(0)).getHeight());
						}

						this.flowNodes.add(cell);
					}

					// Bars start below the titles, at the strip's left edge.
					wnd.setStart(dDynStartY);
					wnd.setCursor(wnd.getCursor() + titleHeight);
				}
				for (int y = i2; y < i2 + xRow; y++) {
					double yLeft = wnd.getCursor();

					int year = tempDate2.get(1);
					int month = tempDate2.get(2);
					int day = tempDate2.get(5);
					// Each record on this page gets a copy of its bar for this column.
					for (int recIdx = nPageOfs; recIdx < nPageOfs + row; recIdx++) {
						BarShape bShape = (BarShape) ((BarShape) ((ObjectList) this.barShapes.get(recIdx)).get(y)).copy();

						bShape.setContainerRef(this.owner.getContainer());
						bShape.setTop(wnd.getCursor());
						bShape.setLeft(wnd.getStart());
						double hLeft = bShape.getHeight();

						// For day and hour columns, the cell fill follows the date: day-of-week
						// field 7 takes the Saturday color, field 1 the Sunday color, and today's
						// date the today color, which wins because it is set last.
						if ((labelForEnd) && ((nType == 45) || (nType == 46)) &&
								(tempDate2.get(7) == 7)) {
							bShape.setFillColor(this.owner.getSaturdayColor());
						}
						if ((labelForItems) && ((nType == 45) || (nType == 46)) &&
								(tempDate2.get(7) == 1)) {
							bShape.setFillColor(this.owner.getSundayColor());
						}
						if ((labelVisible) && ((nType == 45) || (nType == 46)) &&
								(year == todayYear) && (month == todayMonth) && (day == todayDay)) {
							bShape.setFillColor(this.owner.getTodayColor());
						}
						this.flowNodes.add(bShape);

						// A today mark is an arc at the bar's today offset, one day's share of the
						// column width wide; day and hour columns use the fill color instead.
						if ((labelVisible) && (bShape.getTodayOffset() >= 0.0)) {
							if (nType == 41) {
								ArcShape aShape = new ArcShape(this.owner);
								aShape.setTop(wnd.getCursor());
								aShape.setLeft(wnd.getStart() + bShape.getTodayOffset());
								aShape.setHeight(hLeft);
								aShape.setWidth(dTimeFromRate / 365.0);
								aShape.setFillColor(this.owner.getTodayColor());
								aShape.setLineColor(this.owner.getTodayColor());
								this.flowNodes.add(aShape);
							} else if (nType == 42) {
								ArcShape aShape = new ArcShape(this.owner);
								aShape.setTop(wnd.getCursor());
								aShape.setLeft(wnd.getStart() + bShape.getTodayOffset());
								aShape.setHeight(hLeft);
								aShape.setWidth(dTimeFromRate / 91.0);
								aShape.setFillColor(this.owner.getTodayColor());
								aShape.setLineColor(this.owner.getTodayColor());
								this.flowNodes.add(aShape);
							} else if (nType == 43) {
								ArcShape aShape = new ArcShape(this.owner);
								aShape.setTop(wnd.getCursor());
								aShape.setLeft(wnd.getStart() + bShape.getTodayOffset());
								aShape.setHeight(hLeft);
								aShape.setWidth(dTimeFromRate / 30.0);
								aShape.setFillColor(this.owner.getTodayColor());
								aShape.setLineColor(this.owner.getTodayColor());
								this.flowNodes.add(aShape);
							} else if (nType == 44) {
								ArcShape aShape = new ArcShape(this.owner);
								aShape.setTop(wnd.getCursor());
								aShape.setLeft(wnd.getStart() + bShape.getTodayOffset());
								aShape.setHeight(hLeft);
								aShape.setWidth(dTimeFromRate / 7.0);
								aShape.setFillColor(this.owner.getTodayColor());
								aShape.setLineColor(this.owner.getTodayColor());
								this.flowNodes.add(aShape);
							} else if ((nType != 45) && (nType != 46)) {
								OZ.SEND_ERROR("Unsupported timeType in OZCGantt : makeBarFormPhase2");
								return false;
							}
						}

						// A plan bar is drawn only when both its start and its length are
						// non-negative.
						if ((bShape.getPlanStart() >= 0.0) && (bShape.getPlanLength() >= 0.0)) {
							if (bShape.isMilestone()) {
								//시작일 통일 모양표시 (ChartLabelShape)
								ChartLabelShape diamond = new ChartLabelShape(this.owner);
								// A milestone draws this label, centered on the plan start,
								// instead of an arc.
								diamond.setText("\u25c6");
								diamond.setHeight(5.0);
								diamond.setWidth(5.0);
								diamond.getOffset(this.chartContext, 51);
								diamond.setTextColor(OZ.rgb(255, 0, 0));
								// Its top follows the bar alignment option.
								if (pageCount == 51)
									diamond.setTop(wnd.getCursor() + hLeft / 5.0 - 3.0);
								else if (pageCount == 52)
									diamond.setTop(wnd.getCursor() + hLeft / 4.0 - 3.0);
								else if (pageCount == 53)
									diamond.setTop(wnd.getCursor() + hLeft / 5.0 - 3.0);
								diamond.setX(wnd.getStart() +
									bShape.getPlanStart() - diamond.getWidth() / 2.0);
								bShapes.add(diamond);

								// Milestone labels sit 10 to the right of the diamond. As with
								// every label here, one that would run past the limit is moved
								// left so that it ends at the limit.
								if (bShape.isStartLabelShown()) {
									ShapeComponent lShape = ((ShapeComponent)this.startLabels.get(recIdx)).copy();
									lShape.setContainerRef(this.owner.getContainer());
									lShape.setLeft(diamond.getLeft() + 10.0);
									lShape.setTop(wnd.getCursor() + hLeft / 5.0);
									((ChartLabelShape) lShape).getOffset(this.chartContext, 51);
									if (lShape.getWidth() > wnd.getLimit() - lShape.getLeft()) {
										lShape.setLeft(wnd.getLimit() - lShape.getWidth());
									}
									bShapes.add(lShape);
								}
							} else {
								// Plan arc placement by alignment, for a row height of 20: 51
								// gives top 4 and height 4, 52 gives top 5 and height 10, and 53
								// gives top 6 and height 4.
								ArcShape phase = new ArcShape(this.owner);
								if (pageCount == 51) {
									phase.setTop(wnd.getCursor() + hLeft / 5.0);
									phase.setHeight(hLeft / 5.0);
								} else if (pageCount == 52) {
									phase.setTop(wnd.getCursor() + hLeft / 4.0);
									phase.setHeight(hLeft / 2.0);
								} else if (pageCount == 53) {
									phase.setTop(wnd.getCursor() + hLeft / 2.0 - hLeft / 5.0);
									phase.setHeight(hLeft / 5.0);
								}

								// With a border, the line color is the border color and the border
								// thickness goes to setOpacity; otherwise the line matches the
								// fill.
								phase.setFillColor(bShape.getPlanBarColor());
								if (bShape.isUsePlanBarBorder()) {
									phase.setLineColor(bShape.getPlanBarBorderColor());
									phase.setOpacity(bShape.getPlanBarBorderThickness());
								} else {
									phase.setLineColor(bShape.getPlanBarColor());
								}
								if (bShape.getPlanStart() >= 0.0)
									phase.setLeft(wnd.getStart() + bShape.getPlanStart());
								else {
									phase.setLeft(wnd.getStart());
								}
								if (bShape.getPlanLength() >= 0.0)
									phase.setWidth(bShape.getPlanLength());
								else {
									phase.setWidth(dTimeFromRate);
								}
								this.flowNodes.add(phase);
								// Label position 112 puts the start label at the arc's left edge,
								// and 111 puts it at the right edge.
								if (bShape.isStartLabelShown()) {
									if (nSt == 112) {
										ShapeComponent lShape = ((ShapeComponent)this.startLabels.get(recIdx)).copy();
										lShape.setContainerRef(this.owner.getContainer());
										lShape.setLeft(phase.getLeft());
										lShape.setTop(wnd.getCursor() + hLeft / 5.0 - 3.0);
										((ChartLabelShape) lShape).getOffset(this.chartContext, 51);
										if (lShape.getWidth() > wnd.getLimit() - lShape.getLeft()) {
											lShape.setLeft(wnd.getLimit() - lShape.getWidth());
										}
										bShapes.add(lShape);
									} else if (nSt == 111) {
										ShapeComponent lShape = ((ShapeComponent)this.startLabels.get(recIdx)).copy();
										lShape.setContainerRef(this.owner.getContainer());
										lShape.setLeft(phase.getLeft() + phase.getWidth());
										lShape.setTop(wnd.getCursor() + hLeft / 5.0 - 3.0);
										((ChartLabelShape) lShape).getOffset(this.chartContext, 51);
										if (lShape.getWidth() > wnd.getLimit() - lShape.getLeft()) {
											lShape.setLeft(wnd.getLimit() - lShape.getWidth());
										}
										bShapes.add(lShape);
									}
								} else if ((showTopLabels) && (y == i2) && (nSt == 112) && (i == xRow)) {
									// When no label was flagged for this cell, a bar still gets a
									// 112 label in the first column of the first strip and a 111
									// label in the last column of the last strip. i == xRow holds
									// only on a first strip that was not cut.
									ShapeComponent lShape = ((ShapeComponent)this.startLabels.get(recIdx)).copy();
									lShape.setContainerRef(this.owner.getContainer());
									lShape.setLeft(phase.getLeft());
									lShape.setTop(wnd.getCursor() + hLeft / 5.0 - 3.0);
									((ChartLabelShape) lShape).getOffset(this.chartContext, 51);
									if (lShape.getWidth() > wnd.getLimit() - lShape.getLeft()) {
										lShape.setLeft(wnd.getLimit() - lShape.getWidth());
									}
									bShapes.add(lShape);
								} else if ((showTopLabels) && (y == i2 + xRow - 1) && (nSt == 111) && (i >= this.rowCount)) {
									ShapeComponent lShape = ((ShapeComponent)this.startLabels.get(recIdx)).copy();
									lShape.setContainerRef(this.owner.getContainer());
									lShape.setLeft(phase.getLeft() + phase.getWidth());
									lShape.setTop(wnd.getCursor() + hLeft / 5.0 - 3.0);
									((ChartLabelShape) lShape).getOffset(this.chartContext, 51);
									if (lShape.getWidth() > wnd.getLimit() - lShape.getLeft()) {
										lShape.setLeft(wnd.getLimit() - lShape.getWidth());
									}
									bShapes.add(lShape);
								}
							}
						}
						// Actual arcs are one fifth of the row high. Their top is 3/5, 2/5 or 1/2
						// of the row down for alignment 51, 52 or 53, which is 12, 8 or 10 for a
						// height of 20.
						if ((bShape.getActualStart() >= 0.0) && (bShape.getActualLength() >= 0.0)) {
							// 실적 모양표시 (ArcShape)
							ArcShape phase2 = new ArcShape(this.owner);
							phase2.setHeight(hLeft / 5.0);
							if (pageCount == 51)
								phase2.setTop(wnd.getCursor() + hLeft * 3.0 / 5.0);
							else if (pageCount == 52)
								phase2.setTop(wnd.getCursor() + hLeft * 2.0 / 5.0);
							else if (pageCount == 53)
								phase2.setTop(wnd.getCursor() + hLeft / 2.0);
							phase2.setFillColor(bShape.getResultBarColor());
							if (bShape.isUseResultBarBorder()) {
								phase2.setLineColor(bShape.getResultBarBorderColor());
								phase2.setOpacity(bShape.getResultBarBorderThickness());
							} else {
								phase2.setLineColor(bShape.getResultBarColor());
							}
							if (bShape.getActualStart() >= 0.0)
								phase2.setLeft(wnd.getStart() + bShape.getActualStart());
							else {
								phase2.setLeft(wnd.getStart());
							}
							if (bShape.getActualLength() >= 0.0)
								phase2.setWidth(bShape.getActualLength());
							else {
								phase2.setWidth(dTimeFromRate);
							}
							this.flowNodes.add(phase2);

							// End labels follow the actual arc the same way, with 122 at its left
							// edge and 121 at its right edge.
							if (bShape.isEndLabelShown()) {
								if (nSt_A == 122) {
									ShapeComponent lShape = ((ShapeComponent)this.endLabels.get(recIdx)).copy();
									lShape.setContainerRef(this.owner.getContainer());
									lShape.setLeft(phase2.getLeft());
									lShape.setTop(wnd.getCursor() + hLeft * 3.0 / 5.0 - 3.0);
									((ChartLabelShape) lShape).getOffset(this.chartContext, 51);
									if (lShape.getWidth() > wnd.getLimit() - lShape.getLeft()) {
										lShape.setLeft(wnd.getLimit() - lShape.getWidth());
									}
									bShapes.add(lShape);
								} else if (nSt_A == 121) {
									ShapeComponent lShape = ((ShapeComponent)this.endLabels.get(recIdx)).copy();
									lShape.setContainerRef(this.owner.getContainer());
									lShape.setLeft(phase2.getLeft() + phase2.getWidth());
									lShape.setTop(wnd.getCursor() + hLeft * 3.0 / 5.0 - 3.0);
									((ChartLabelShape) lShape).getOffset(this.chartContext, 51);
									if (lShape.getWidth() > wnd.getLimit() - lShape.getLeft()) {
										lShape.setLeft(wnd.getLimit() - lShape.getWidth());
									}
									bShapes.add(lShape);
								}
							} else if ((showBottomLabels) && (y == i2) && (nSt_A == 122) && (i == xRow)) {
								ShapeComponent lShape = ((ShapeComponent)this.endLabels.get(recIdx)).copy();
								lShape.setContainerRef(this.owner.getContainer());
								lShape.setLeft(phase2.getLeft());
								lShape.setTop(wnd.getCursor() + hLeft * 3.0 / 5.0 - 3.0);
								((ChartLabelShape) lShape).getOffset(this.chartContext, 51);
								if (lShape.getWidth() > wnd.getLimit() - lShape.getLeft()) {
									lShape.setLeft(wnd.getLimit() - lShape.getWidth());
								}
								bShapes.add(lShape);
							} else if ((showBottomLabels) && (y == i2 + xRow - 1) && (nSt_A == 121) && (i >= this.rowCount)) {
								ShapeComponent lShape = ((ShapeComponent)this.endLabels.get(recIdx)).copy();
								lShape.setContainerRef(this.owner.getContainer());
								lShape.setLeft(phase2.getLeft() + phase2.getWidth());
								lShape.setTop(wnd.getCursor() + hLeft * 3.0 / 5.0 - 3.0);
								((ChartLabelShape) lShape).getOffset(this.chartContext, 51);
								if (lShape.getWidth() > wnd.getLimit() - lShape.getLeft()) {
									lShape.setLeft(wnd.getLimit() - lShape.getWidth());
								}
								bShapes.add(lShape);
							}
						}
						// Move down to the next record's row.
						wnd.setCursor(wnd.getCursor() + hLeft);

						// The placed copy drops its list of record cells.
						bShape.setDataSource((ObjectList) null);
					}
					// Group headings: width builds up one column at a time. A heading is emitted
					// when the next period starts a new year (quarter, month), a new month (week,
					// day) or a new day (hour), or at the strip's last column; its text names the
					// period that just ended.
					if ((nRowIndx == 0) || (bHeader)) {
						CellShape title = null;
						if (nType == 41) {
							tempDate.add(1, 1);
						} else if (nType == 42) {
							// For example, month columns for months 10 and 11 followed by month 0
							// of the next year emit a heading two columns wide with the earlier
							// year.
							titleWidth += dTimeFromRate;

							int oldYear = tempDate.get(1);
							tempDate.add(2, 3);
							if ((oldYear != tempDate.get(1)) ||
								(y == i2 + xRow - 1)) {
								title = (CellShape)((ShapeComponent)this.titleRows.get(0)).copy();
								title.setContainerRef(this.owner.getContainer());
								title.setTop(titleTop);
								title.setLeft(titleLeft);
								title.setWidth(titleWidth);
								String title_year;
								if (0 == OZ.compareText(IDIOMS, "KOREAN"))
									title_year = OZ.stringOf(Integer.valueOf(oldYear)) + yearSuffix;
								else if (0 == OZ.compareText(IDIOMS, "ENGLISH"))
									title_year = OZ.stringOf(Integer.valueOf(oldYear));
								else
									title_year = OZ.stringOf(Integer.valueOf(oldYear));
								title.setText(title_year);

								this.flowNodes.add(title);
								// The next heading starts where this one ended.
								titleLeft += titleWidth;
								titleWidth = 0.0;
							}
						} else if (nType == 43) {
							titleWidth += dTimeFromRate;

							int oldYear = tempDate.get(1);
							tempDate.add(2, 1);
							if ((oldYear != tempDate.get(1)) ||
								(y == i2 + xRow - 1)) {
								title = (CellShape)((ShapeComponent)this.titleRows.get(0)).copy();
								title.setContainerRef(this.owner.getContainer());
								title.setTop(titleTop);
								title.setLeft(titleLeft);
								title.setWidth(titleWidth);
								String title_year;
								if (0 == OZ.compareText(IDIOMS, "KOREAN"))
									title_year = OZ.stringOf(Integer.valueOf(oldYear)) + yearSuffix;
								else if (0 == OZ.compareText(IDIOMS, "ENGLISH"))
									title_year = OZ.stringOf(Integer.valueOf(oldYear));
								else
									title_year = OZ.stringOf(Integer.valueOf(oldYear));
								title.setText(title_year);

								this.flowNodes.add(title);
								titleLeft += titleWidth;
								titleWidth = 0.0;
							}
						} else if (nType == 44) {
							titleWidth += dTimeFromRate;

							int oldYear = tempDate.get(1);
							int oldMonth = tempDate.get(2);
							tempDate.add(5, 7);
							int curYear = tempDate.get(1);
							int curMonth = tempDate.get(2);
							if ((oldYear != curYear) ||
								((oldYear == curYear) && (oldMonth != curMonth)) ||
								(y == i2 + xRow - 1)) {
								title = (CellShape)((ShapeComponent)this.titleRows.get(0)).copy();
								title.setContainerRef(this.owner.getContainer());
								title.setTop(titleTop);
								title.setLeft(titleLeft);
								title.setWidth(titleWidth);
								String title_year;
								if (0 == OZ.compareText(IDIOMS, "KOREAN"))
									title_year = OZ.stringOf(Integer.valueOf(oldYear)) + yearSuffix +
											OZ.stringOf(Integer.valueOf(oldMonth + 1)) + monthSuffix;
								else if (0 == OZ.compareText(IDIOMS, "ENGLISH"))
									title_year = OZ.stringOf(Integer.valueOf(oldYear)) + " / " +
											OZ.stringOf(Integer.valueOf(oldMonth + 1));
								else
									title_year = OZ.stringOf(Integer.valueOf(oldYear)) + " / " +
											OZ.stringOf(Integer.valueOf(oldMonth + 1));
								title.setText(title_year);

								this.flowNodes.add(title);
								titleLeft += titleWidth;
								titleWidth = 0.0;
							}
						} else if (nType == 45) {
							titleWidth += dTimeFromRate;

							int oldYear = tempDate.get(1);
							int oldMonth = tempDate.get(2);
							tempDate.add(5, 1);
							int curYear = tempDate.get(1);
							int curMonth = tempDate.get(2);
							if ((oldYear != curYear) ||
								((oldYear == curYear) && (oldMonth != curMonth)) ||
								(y == i2 + xRow - 1)) {
								title = (CellShape)((ShapeComponent)this.titleRows.get(0)).copy();
								title.setContainerRef(this.owner.getContainer());
								title.setTop(titleTop);
								title.setLeft(titleLeft);
								title.setWidth(titleWidth);
								String title_year;
								if (0 == OZ.compareText(IDIOMS, "KOREAN"))
									title_year = OZ.stringOf(Integer.valueOf(oldYear)) + yearSuffix +
											OZ.stringOf(Integer.valueOf(oldMonth + 1)) + monthSuffix;
								else if (0 == OZ.compareText(IDIOMS, "ENGLISH"))
									title_year = OZ.stringOf(Integer.valueOf(oldYear)) + " / " +
											OZ.stringOf(Integer.valueOf(oldMonth + 1));
								else
									title_year = OZ.stringOf(Integer.valueOf(oldYear)) + " / " +
											OZ.stringOf(Integer.valueOf(oldMonth + 1));
								title.setText(title_year);
								this.flowNodes.add(title);
								titleLeft += titleWidth;
								titleWidth = 0.0;
							}
						} else if (nType == 46) {
							titleWidth += dTimeFromRate;

							int oldYear = tempDate.get(1);
							int oldMonth = tempDate.get(2);
							int oldDay = tempDate.get(5);
							tempDate.add(11, 1);
							int curYear = tempDate.get(1);
							int curMonth = tempDate.get(2);
							int curDay = tempDate.get(5);
							if ((oldYear != curYear) ||
								((oldYear == curYear) && (oldMonth != curMonth)) ||
								((oldYear == curYear) && (oldMonth == curMonth) && (oldDay != curDay)) ||
								(y == i2 + xRow - 1)) {
								title = (CellShape)((ShapeComponent)this.titleRows.get(0)).copy();
								title.setContainerRef(this.owner.getContainer());
								title.setTop(titleTop);
								title.setLeft(titleLeft);
								title.setWidth(titleWidth);
								String title_year;
								if (0 == OZ.compareText(IDIOMS, "KOREAN"))
									title_year = OZ.stringOf(Integer.valueOf(oldYear)) + yearSuffix +
											OZ.stringOf(Integer.valueOf(oldMonth + 1)) + monthSuffix +
											OZ.stringOf(Integer.valueOf(oldDay)) + daySuffix;
								else if (0 == OZ.compareText(IDIOMS, "ENGLISH"))
									title_year = OZ.stringOf(Integer.valueOf(oldYear)) + " / " +
											OZ.stringOf(Integer.valueOf(oldMonth + 1)) + " / " + OZ.stringOf(Integer.valueOf(oldDay));
								else
									title_year = OZ.stringOf(Integer.valueOf(oldYear)) + " / " +
											OZ.stringOf(Integer.valueOf(oldMonth + 1)) + " / " + OZ.stringOf(Integer.valueOf(oldDay));
								title.setText(title_year);

								this.flowNodes.add(title);
								titleLeft += titleWidth;
								titleWidth = 0.0;
							}
						} else {
							OZ.SEND_ERROR("Unsupported timeType in OZCGantt : makeBarFormPhase2");
							return false;
						}

						if (title != null)
							title.apply();
					}

					// tempDate2 steps for every column, whether titles are drawn or not.
					if (nType == 41) {
						tempDate2.add(1, 1);
					} else if (nType == 42) {
						tempDate2.add(2, 3);
					} else if (nType == 43) {
						tempDate2.add(2, 1);
					} else if (nType == 44) {
						tempDate2.add(5, 7);
					} else if (nType == 45) {
						tempDate2.add(5, 1);
					} else if (nType == 46) {
						tempDate2.add(11, 1);
					}

					// Back to the strip top and one column to the right.
					wnd.setCursor(yLeft);
					wnd.setStart(wnd.getStart() + dTimeFromRate);
				}
				// Labels are appended after all other strip shapes, and trailingCount lets
				// getAngle skip them.
				this.trailingCount = bShapes.size();
				for (int cc = 0; cc < this.trailingCount; cc++) {
					ChartLabelShape tempShape = (ChartLabelShape) bShapes.get(cc);
					this.flowNodes.add(tempShape);
				}
				this.pageRows.add(this.flowNodes);
				i2 += xRow;
				bShapes.clear();
			}
			this.pageGroups.add(this.pageRows);
			// nRowIndx and nPageOfs both advance by the number of records placed.
			nRowIndx += row;
			nPageOfs += row;
		}
		return true;
	}

	/**
	 * Builds resultPages with one entry per table page, pairing pageList and pageGroups by index;
	 * fillPageBars fills each entry.
	 */
	private void collectPages()
	{
		boolean newPage = true;
		this.resultPages = new ObjectList(ObjectList.class);

		this.indentWidth = 0;
		for (int i = 0; i < this.pageList.size(); ++i) {
			this.currentPage = new ObjectList(ObjectList.class);
			this.fillPageBars(i, this.currentPage);
			this.resultPages.add(this.currentPage);
		}
	}

	/**
	 * Turns page a_pageIndex into strip node lists. The first list holds the table nodes plus
	 * strip 0; each later strip gets its own list, with the table copied in front when the table
	 * repeats.
	 */
	private void fillPageBars(int a_pageIndex, ObjectList a_parent)
	{
		this.rowNodes = new ObjectList(ShapeComponent.class);
		// Both fields are left pointing at this page, which getHeight reads after the last page.
		this.bodyNodes = (ObjectList)this.pageList.get(a_pageIndex);
		this.pageRows = (ObjectList)this.pageGroups.get(a_pageIndex);
		this.flowNodes = ((ObjectList)this.pageRows.get(0));

		int j = 0;
		int length = this.bodyNodes.size();
		while (j < length) {
			this.rowNodes.add(this.bodyNodes.get(j));
			++j;
		}

		ShapeComponent entry;
		if (this.flowNodes != null) {
			// 같은 Y 위치의 ArcShape는 width를 합쳐 하나로 만든다
			DoubleTreeMap mergeList = new DoubleTreeMap();
			int i = 0;
			int length2 = this.flowNodes.size();
			while (i < length2) {
				entry = (ShapeComponent)this.flowNodes.get(i);
				// ArcShapes with the same top merge into the first one found, whose width grows by
				// each later one. flowNodes is filled column by column, so the first arc found is
				// the leftmost and the merged arc runs right across the strip.
				if (entry instanceof ArcShape) {
					if (mergeList.containsKey(entry.getTop())) {
						ShapeComponent doubleStik =
								(ShapeComponent)mergeList.get(entry.getTop());
						doubleStik.setWidth(doubleStik.getWidth() + entry.getWidth());
					}
					else {
						mergeList.put(entry.getTop(), entry);
					}
				} else {
					// Other shapes keep their order.
					this.rowNodes.add(entry);
				}
				++i;
			}

			// The merged arcs are appended last, in ascending order of top.
			DoubleKeyNode keyNode = mergeList.firstEntry();
			while (keyNode != null) {
				this.rowNodes.add(keyNode.getValue());
				keyNode = mergeList.successorEntry(keyNode);
			}
		}
		a_parent.add(this.rowNodes);

		boolean bAddPhaseATRow = this.owner.isTableRepeated();

		int pageCount = 1;
		// Strip 0 was merged above; the remaining strips follow the same steps.
		while (pageCount < this.pageRows.size()) {
			this.rowNodes = new ObjectList(ShapeComponent.class);
			this.flowNodes = ((ObjectList)this.pageRows.get(pageCount));
			// The table nodes are copied so that each strip has its own shapes.
			if (bAddPhaseATRow) {
				int i2 = 0;
				while (i2 < length) {
					entry = (ShapeComponent)this.bodyNodes.get(i2);
					this.rowNodes.add(entry.copy());
					++i2;
				}
			}
			if (this.flowNodes != null) {
				DoubleTreeMap mergeList = new DoubleTreeMap();
				int i3 = 0;
				int length4 = this.flowNodes.size();
				while (i3 < length4) {
					entry = (ShapeComponent)this.flowNodes.get(i3);
					if (entry instanceof ArcShape) {
						if (mergeList.containsKey(entry.getTop())) {
							ShapeComponent doubleStik =
									(ShapeComponent)mergeList.get(entry.getTop());
							doubleStik.setWidth(doubleStik.getWidth() + entry.getWidth());
						}
						else {
							mergeList.put(entry.getTop(), entry);
						}
					} else {
						this.rowNodes.add(entry);
					}
					++i3;
				}

				DoubleKeyNode keyNode = mergeList.firstEntry();
				while (keyNode != null) {
					this.rowNodes.add(keyNode.getValue());
					keyNode = mergeList.successorEntry(keyNode);
				}
			}
			a_parent.add(this.rowNodes);
			++pageCount;
		}
	}
}
