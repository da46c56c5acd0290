package oz.export.ppt.textbox;

import app.core.ObjectList;
import oz.export.ppt.slide.model.DataPoint;
import oz.export.ppt.slide.model.DataSeries;
import oz.export.stream.BaseStream;
import oz.viewer.util.NumberUtil;

/**
 * Opens (write(series)) and closes (write()) the graphic frame of a table; TableWriter writes the
 * rows in between. The grid has one column per series slot, as wide as the slot's representative
 * cell; placeholder slots get no width.
 */
public class GroupWriter extends PptxPart {
    public GroupWriter(BaseStream stream) {
        super(stream);
    }

    public void write(DataSeries series) {
        write("<p:graphicFrame><p:nvGraphicFramePr><p:cNvPr id=\"2\" name=\"Table -1027\"/><p:cNvGraphicFramePr><a:graphicFrameLocks noGrp=\"1\"/></p:cNvGraphicFramePr><p:nvPr/></p:nvGraphicFramePr>");
        write("<p:xfrm><a:off x=\"" + NumberUtil.doubleToIntString(series.getLeft() * 12700.0) + "\" y=\"" + NumberUtil.doubleToIntString(series.getTop() * 12700.0)
                + "\"/><a:ext cx=\"" + NumberUtil.doubleToIntString(series.getWidth() * 12700.0) + "\" cy=\"" + NumberUtil.doubleToIntString(series.getHeight() * 12700.0) + "\"/></p:xfrm>");
        write("<a:graphic><a:graphicData uri=\"http://schemas.openxmlformats.org/drawingml/2006/table\"><a:tbl><a:tblPr firstRow=\"1\" bandRow=\"1\"/><a:tblGrid>");
        ObjectList columns = series.getSeriesRows();
        for (int i = 0; i < columns.size(); i++) {
            DataPoint column = (DataPoint) columns.get(i);
            double width = column.isLabelVisible() ? 0.0 : column.getWidth();
            write("<a:gridCol w=\"" + NumberUtil.doubleToIntString(width * 12700.0) + "\"/>");
        }
        write("</a:tblGrid>\n");
    }

    public void write() {
        write("</a:tbl></a:graphicData></a:graphic></p:graphicFrame>\n");
    }
}
