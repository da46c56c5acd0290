package oz.client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.client.shape.ChartContainer;
import app.client.shape.ReportPage;
import app.client.shape.ShapeComponent;
import app.client.shape.chart.ChartView;
import app.client.shape.chart.Polygon;
import app.client.shape.chart.StringList;
import app.core.ObjectList;
import game.client.util.ChartSeries;
import game.client.util.MatrixData;
import oz.client.shape.ChartShape;
import ozc.org.mozilla.javascript.Scriptable;

/**
 * A bar chart (reports/chart.ozr) in the header band of a data band, bound to the band's rows:
 * laid out as a placed chart shape above the rows and drawn by the page's canvas. The chart sets
 * only its type, columns, bar width and colour; layout (categories), ticks, stacking, series names
 * and scale take their defaults. Its categories are the rows' names, kept as text in row order.
 * Once the placed chart is built (on its first draw) its OnPostChartBuild event runs with the
 * chart's script object as This.
 */
class ReportChartTest {
    @Test
    void drawsBarsFromRows() throws Exception {
        ReportPage page = ReportTemplateTest.open("/reports/chart.ozr").getRenderer().getPageAt(0, false);
        ShapeComponent chart = null;
        for (int i = 0; i < page.getChildren().size(); i++) {
            if (page.getChildren().get(i) instanceof ChartShape) {
                chart = (ShapeComponent) page.getChildren().get(i);
            }
        }
        assertTrue(chart != null, "chart placed on the page");
        assertEquals(29.0, chart.getLeft(), 1.0);  // margin 20 + band 0 + 10
        assertEquals(69.0, chart.getTop(), 1.0);   // margin 20 + title 40 + 10
        // the rows follow the chart's header band (40 + 220)
        assertEquals(279.0, ReportTemplateTest.cell(page.getChildren(), "NameField").getTop(), 1.0);
        ChartSeries series = (ChartSeries) ((ChartShape) chart).getChart().getData();
        List<String> names = new ArrayList<>();
        series.getPointCount();
        while (series.getRowCount() > 0) {
            names.add(series.getLastLine());
        }
        assertEquals(List.of("Alice", "Bob", "Carol"), names);

        BufferedImage image = ReportTemplateTest.paint(page);
        Scriptable scope = chart.document.getActiveScripts().scope;
        assertEquals("AmountChart 4 ColumnType", String.valueOf(scope.get("built", scope))); // the series, then its 3 bars
        // one bar per row in the series colour, from the top Carol (30), Bob (20), Alice (10)
        List<Integer> bars = new ArrayList<>();
        int run = 0;
        for (int y = (int) chart.getTop(); y < chart.getTop() + chart.getHeight(); y++) {
            int red = 0;
            for (int x = (int) chart.getLeft(); x < chart.getLeft() + chart.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                if ((rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 80 && (rgb & 0xff) < 80) {
                    red++;
                }
            }
            if (red > 0) {
                run = Math.max(run, red);
            } else if (run > 0) {
                bars.add(run);
                run = 0;
            }
        }
        assertEquals(3, bars.size(), "bars " + bars);
        assertEquals(3.0, bars.get(0) / (double) bars.get(2), 0.1);
        assertEquals(2.0, bars.get(1) / (double) bars.get(2), 0.1);
    }

    /** A chart of matrix data (as a summary-mode chart builds it) is laid out by its painter. */
    @Test
    void laysOutMatrixChart() {
        MatrixData data = new MatrixData(new ObjectList(ObjectList.class), new ObjectList(String.class), new ObjectList(String.class), null, new StringList(0), new StringList(0));
        ChartView view = new ChartView(new ChartContainer(), data, true);
        assertDoesNotThrow(() -> view.layout(null));
    }

    /** An edge crosses a side of a rectangle only where the edge itself reaches that side. */
    @Test
    void crossesRectOnlyWhereAnEdgeReachesIt() {
        // an upright edge at x 10 from y 0 to 5 and a flat one at y 10 from x 0 to 5 (each was taken to run on
        // through every rectangle that spans its line)
        Polygon upright = new Polygon(new Point2[] { new Point2(10, 0), new Point2(10, 5) }, 2);
        Polygon flat = new Polygon(new Point2[] { new Point2(0, 10), new Point2(5, 10) }, 2);
        assertFalse(upright.intersectsRect(new Rect(0, 50, 20, 60)));
        assertFalse(flat.intersectsRect(new Rect(50, 0, 60, 20)));
        assertTrue(upright.intersectsRect(new Rect(0, 2, 20, 60)));
        assertTrue(flat.intersectsRect(new Rect(2, 0, 60, 20)));
    }
}
