/*
 * Copies a DataModule into the Protocol writer: the connection fields and page size go first, then
 * one DataTable per data set. For each data set the border set is turned into the table's value
 * buffers before any row is built. Every row Section then gets those same buffers as its journal
 * and is added as a child, and only after that is the table handed to the writer. Styles are
 * converted one CellInfo at a time, and the data set's protocol name decides which ValueBuffers
 * factory builds them.
 */
package oz.builder;

import java.util.Vector;

import app.core.ObjectList;
import oz.datamodule.DataModuleHeader;
import oz.cell.CellFactory;
import oz.cell.CellValue;
import oz.cell.DataTable;
import oz.cell.Protocol;
import oz.cell.RowFactory;
import oz.cell.Section;
import oz.cell.StringValue;
import oz.cell.ValueBuffers;
import oz.datamodule.model.BorderSet;
import oz.datamodule.model.CellData;
import oz.datamodule.model.CellInfo;
import oz.datamodule.model.DataModule;
import oz.datamodule.model.DataSetDefinition;
import oz.datamodule.model.Range;

public class TableBuilder {
    private DataModule source;
    private Protocol writer;

    public TableBuilder(final DataModule source, final Protocol writer) {
        this.source = source;
        this.writer = writer;
    }

    /**
     * Returns true on every path that finishes; nothing in the loop reports a failure through the
     * result.
     */
    public boolean build() {
        final DataModuleHeader header = this.source.getHeader();
        this.writer.setConnection(header.getMagic(), header.getVersion(), header.getName(), header.getOptions());
        this.writer.setPageSize(this.source.getPageSize());
        for (int i = 0; i < this.source.getDataSetCount(); ++i) {
            final DataSetDefinition definition = this.source.getDataSet(i);
            final DataTable table = RowFactory.createTable(17, definition.getName());
            table.setProtocolName(definition.getProtocolName());
            table.setNote(definition.getNote());
            // Borders must be written before the rows, because each row's journal is the same
            // buffers object filled here.
            this.writeBorders(definition.getProtocolName(), definition.getBorderSet(), table.getBuffers());
            for (int j = 0; j < definition.getCellDataCount(); ++j) {
                final Section row = this.convertRow(definition.getCellData(j), definition.getName());
                row.setJournal(table.getBuffers());
                table.addChild(row);
            }
            this.writer.addTable(table);
        }
        return true;
    }

    /**
     * The protocol name picks the factory: "ByteArraySet" gives kind 1 (ValueBuffers.createByType)
     * and any other name gives kind 2 (ValueBuffers.createValue). The name must be non-null, since
     * equals is called on it. Clearing first means the buffers never keep styles from an earlier
     * call. A null primary or secondary list still sets an empty list, not null.
     */
    private void writeBorders(final String s, final BorderSet set, final ValueBuffers valueBuffers) {
        int kind;
        if (s.equals("ByteArraySet")) {
            kind = 1;
        }
        else {
            kind = 2;
        }
        valueBuffers.clear();
        final ObjectList primarySource = set.getPrimary();
        final ObjectList primary = new ObjectList(CellValue.class);
        if (primarySource != null) {
            for (int i = 0; i < primarySource.size(); ++i) {
                primary.add(this.convertStyle(kind, (CellInfo)primarySource.get(i)));
            }
        }
        valueBuffers.setPrimary(primary);
        final ObjectList secondarySource = set.getSecondary();
        final ObjectList secondary = new ObjectList(CellValue.class);
        if (secondarySource != null) {
            for (int j = 0; j < secondarySource.size(); ++j) {
                secondary.add(this.convertStyle(kind, (CellInfo)secondarySource.get(j)));
            }
        }
        valueBuffers.setSecondary(secondary);
    }

    /**
     * Type 2 always becomes a StringValue sized from the CellInfo that keeps its second text,
     * whatever the kind. Every other type goes through createStyle. Text and flag are copied on
     * both paths.
     */
    private CellValue convertStyle(final int kind, final CellInfo cellInfo) {
        final int type = cellInfo.getType();
        final int size = cellInfo.getSize();
        final String text = cellInfo.getText();
        final boolean flag = cellInfo.isFlag();
        CellValue cellValue = null;
        if (type == 2) {
            final StringValue stringValue = new StringValue(size);
            stringValue.setText2(cellInfo.getText2());
            stringValue.setText(text);
            stringValue.setFlag(flag);
            return stringValue;
        }
        cellValue = this.createStyle(kind, type, size);
        cellValue.setText(text);
        cellValue.setFlag(flag);
        return cellValue;
    }

    private CellValue createStyle(final int kind, final int type, final int size) {
        if (kind == 2) {
            return ValueBuffers.createValue(type, size);
        }
        return ValueBuffers.createByType(type, size);
    }

    /**
     * The section type comes from the writer, or is 1 when there is no writer. With no source, or
     * when the cell data kind is 16, the first count entries of getRanges are copied, so that
     * vector must hold at least count ranges. Otherwise cellData fills the list itself through
     * copyRanges. The same count is stored as the section's base count.
     */
    private Section convertRow(final CellData cellData, final String name) {
        Section section = null;
        if (this.writer == null) {
            section = CellFactory.createSection(1);
        }
        else {
            section = CellFactory.createSection(this.writer.getType());
        }
        final int count = cellData.getCount();
        section.setName(name);
        section.setOffset(cellData.getOffset());
        final Vector ranges = new Vector<Range>();
        if (this.source == null) {
            final Vector allRanges = cellData.getRanges();
            for (int i = 0; i < count; ++i) {
                ranges.add((Range)allRanges.get(i));
            }
        }
        else if (cellData.kind == 16) {
            final Vector allRanges2 = cellData.getRanges();
            for (int j = 0; j < count; ++j) {
                ranges.add((Range)allRanges2.get(j));
            }
        }
        else {
            cellData.copyRanges(ranges);
        }
        section.setRanges(ranges);
        section.setBaseCount(count);
        return section;
    }
}
