package oz.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Chart types through the export command line: reports/kilns.ozr (bricks red, tiles blue; East
 * 30/10, West 20/20, North 15/45) exported to svg with its CHART_TYPE and options replaced; each
 * painter family draws both series.
 */
class ChartTypeTest {

    /** The svg of kilns.ozr with CHART_TYPE="1" replaced by attributes. */
    static String svg(String attributes, Path dir) throws Exception {
        return svg("CHART_TYPE=\"1\"", attributes, dir);
    }

    /** The svg of kilns.ozr with its text from replaced by to. */
    static String svg(String from, String to, Path dir) throws Exception {
        Path ozr = Files.writeString(dir.resolve("kilns.ozr"), Files.readString(ReportTemplateTest.resource("/reports/kilns.ozr").toPath())
                .replace(from, to));
        ReportTemplateTest.export(ozr.toFile(), "svg", dir);
        return Files.readString(dir.resolve("out.svg"));
    }

    /** The shapes filled red or blue, as colour, in the order drawn. */
    static List<String> fills(String svg) {
        List<String> fills = new ArrayList<>();
        Matcher fill = Pattern.compile("fill=\"#(ff0000|0000ff)\"").matcher(svg);
        while (fill.find()) {
            fills.add(fill.group(1));
        }
        return fills;
    }

    static final List<String> BOTH = List.of("ff0000", "0000ff", "ff0000", "0000ff", "ff0000", "0000ff");

    @Test
    void drawsClusteredColumnTypes(@TempDir Path dir) throws Exception {
        String svg = svg("CHART_TYPE=\"201\"", dir); // as type 1: each kiln's bars on its own row, in the series' colours
        assertEquals(BOTH, fills(svg));
        assertEquals(svg("CHART_TYPE=\"1\"", dir).replaceAll("(?s).*?(<rect x=\"32\"[^>]*#ff0000.*#0000ff\"/>).*", "$1"),
                svg.replaceAll("(?s).*?(<rect x=\"32\"[^>]*#ff0000.*#0000ff\"/>).*", "$1"));
    }

    @Test
    void drawsAngledBarTypes(@TempDir Path dir) throws Exception {
        // the 3D grid behind the bars steps its minor lines by 1 when no step is set (it divided by 0)
        List<String> fills = fills(svg("CHART_TYPE=\"91\"", dir));
        assertEquals(List.of(6, 6), List.of(Collections.frequency(fills, "ff0000"), Collections.frequency(fills, "0000ff")));
    }

    @Test
    void drawsChartLayoutTypes(@TempDir Path dir) throws Exception {
        assertEquals(BOTH, fills(svg("CHART_TYPE=\"71\"", dir))); // each series in its colour (getSeriesStyle read SERIES_STYLE: black)
    }

    @Test
    void drawsBarSeriesRendererTypes(@TempDir Path dir) throws Exception {
        assertEquals(List.of("ff0000", "ff0000", "0000ff", "0000ff"), fills(svg("CHART_TYPE=\"44\"", dir)));
    }

    @Test
    void drawsClusteredRibbonsInThePlot(@TempDir Path dir) throws Exception {
        // type 40: a ribbon per series, 20 deep (BAR_DEPTH unset), on the upright axes of the 400x200 chart
        String svg = svg("CHART_TYPE=\"40\"", dir);
        assertEquals(List.of("ff0000", "ff0000", "0000ff", "0000ff"), fills(svg));
        Matcher ribbon = Pattern.compile("<path d=\"M([^\"]*) Z\" fill=\"#(ff0000|0000ff)\"").matcher(svg);
        while (ribbon.find()) {
            String[] p = ribbon.group(1).split(" L| ");
            assertNotEquals(p[2] + " " + p[3], p[4] + " " + p[5]); // not collapsed to a line
            for (int i = 0; i < 8; i++) {
                assertEquals(true, Double.parseDouble(p[i]) >= 0 && Double.parseDouble(p[i]) <= (i % 2 == 0 ? 400 : 200), ribbon.group());
            }
        }
    }

    @Test
    void keepsBarSeriesBandsInThePlot(@TempDir Path dir) throws Exception {
        // 44: a band per series and its face 20 deep (BAR_DEPTH unset), on the upright axes; 444: the series side by side
        for (String type : List.of("44", "444")) {
            Matcher band = Pattern.compile("<path d=\"([^\"]*)\" fill=\"#(ff0000|0000ff)\"").matcher(svg("CHART_TYPE=\"" + type + "\"", dir));
            List<String> bands = new ArrayList<>();
            while (band.find()) {
                bands.add(band.group(1));
                Matcher corner = Pattern.compile("[ML](-?[\\d.]+) (-?[\\d.]+)").matcher(band.group(1));
                while (corner.find()) {
                    double x = Double.parseDouble(corner.group(1)), y = Double.parseDouble(corner.group(2));
                    assertEquals(true, x >= 0 && x <= 400 && y >= 0 && y <= 200, type + " " + band.group());
                }
            }
            assertNotEquals(bands.get(0), bands.get(1)); // the face is not laid on the band
        }
    }

    @Test
    void drawsRadialTypes(@TempDir Path dir) throws Exception {
        // the radial axis steps its minor ticks by 1 when no step is set (it divided by 0 and ended the run)
        List<String> fills = fills(svg("CHART_TYPE=\"6\"", dir));
        assertEquals(List.of("ff0000", "0000ff"), List.of(fills.get(0), fills.get(fills.size() - 1)));
    }

    /** The red and blue bars of an svg as colour@x+width, in the order drawn. */
    static List<String> bars(String svg) {
        List<String> bars = new ArrayList<>();
        Matcher bar = Pattern.compile("<rect x=\"([\\d.]+)\"[^>]*width=\"([\\d.]+)\"[^>]*fill=\"#(ff0000|0000ff)\"/>").matcher(svg);
        while (bar.find()) {
            bars.add(bar.group(3) + "@" + bar.group(1) + "+" + bar.group(2));
        }
        return bars;
    }

    @Test
    void drawsPercentModeAsShares(@TempDir Path dir) throws Exception {
        // East 75/25, West 50/50, North 25/75 of a 367 pt axis (right of the kilns' names) that ends at 100 percent
        assertEquals(List.of("ff0000@32+275.25", "0000ff@32+91.75", "ff0000@32+183.5", "0000ff@32+183.5", "ff0000@32+91.75", "0000ff@32+275.25"),
                bars(svg("PERCENT_MODE=\"true\" CHART_TYPE=\"1\"", dir)));
        // stacked, the shares fill the whole axis
        assertEquals(List.of("ff0000@32+275.25", "0000ff@307.25+91.75", "ff0000@32+183.5", "0000ff@215.5+183.5", "ff0000@32+91.75",
                "0000ff@123.75+275.25"), bars(svg("PERCENT_MODE=\"true\" STACK_MODE=\"2\" CHART_TYPE=\"1\"", dir)));
    }

    @Test
    void drawsStackedModeOnePastTheOther(@TempDir Path dir) throws Exception {
        // each kiln's tiles bar starts where its bricks bar ends (an axis to 60 over 367 pt)
        assertEquals(List.of("ff0000@32+183.5", "0000ff@215.5+61.17", "ff0000@32+122.33", "0000ff@154.33+122.33", "ff0000@32+91.75",
                "0000ff@123.75+275.25"), bars(svg("STACKED_MODE=\"true\" CHART_TYPE=\"11\"", dir)));
    }

    @Test
    void keepsReversedStackedBarsOnTheirKilns(@TempDir Path dir) throws Exception {
        // kilns at 10 20 30 on a value axis (AXIS_TYPE 1); bricks, tiles on the secondary side and bricks again: reversed, each kiln's
        // two stacks take the rows they take unreversed, the sides swapped (the slot was counted by the three series: a row up, past the top)
        List<List<Double>> rows = new ArrayList<>();
        for (String reversed : List.of("", " X_REVERSED=\"true\"")) {
            Path ozr = Files.writeString(dir.resolve("kilns.ozr"), Files.readString(ReportTemplateTest.resource("/reports/kilns.ozr").toPath())
                    .replace("East,", "10,").replace("West,", "20,").replace("North,", "30,").replace("VALUE_COLUMNS=\"bricks,tiles\" CHART_TYPE=\"1\"",
                            "VALUE_COLUMNS=\"bricks,tiles,bricks\" CHART_TYPE=\"211\" STACKED_MODE=\"true\" AXIS_TYPE=\"1\" SECONDARY_AXIS_COLUMNS=\"tiles\""
                                    + reversed));
            ReportTemplateTest.export(ozr.toFile(), "svg", dir);
            Matcher bar = Pattern.compile("<rect x=\"[\\d.]+\" y=\"(-?[\\d.]+)\"[^>]*fill=\"#(ff0000|0000ff)\"/>").matcher(Files.readString(dir.resolve("out.svg")));
            List<Double> tops = new ArrayList<>();
            while (bar.find()) {
                tops.add(Double.parseDouble(bar.group(1)));
            }
            rows.add(tops.stream().distinct().sorted().toList());
        }
        assertEquals(List.of(15.0, 35.0, 79.5, 99.5, 144.0, 164.0), rows.get(0));
        assertEquals(rows.get(0), rows.get(1));
    }

    @Test
    void drawsStackingConeTypes(@TempDir Path dir) throws Exception {
        assertEquals(BOTH, fills(svg("CHART_TYPE=\"254\"", dir))); // a cone per kiln and series, as 244 draws them
    }

    @Test
    void drawsSideBySideConesFromTheAxis(@TempDir Path dir) throws Exception {
        // each cone runs from the axis (x 32) to its value with a 16 pt base (it was cut to a tip the bar's thickness long)
        Matcher cone = Pattern.compile("<path d=\"M([\\d.]+) ([\\d.]+) L([\\d.]+) [^Z]* L[\\d.]+ ([\\d.]+) Z\" fill=\"#(ff0000|0000ff)\"")
                .matcher(svg("CHART_TYPE=\"244\"", dir));
        List<String> cones = new ArrayList<>();
        while (cone.find()) {
            cones.add(cone.group(1) + "-" + cone.group(3) + "/" + Math.round(Double.parseDouble(cone.group(4)) - Double.parseDouble(cone.group(2))));
        }
        assertEquals(List.of("32-252.2/16", "32-105.4/16", "32-178.8/16", "32-178.8/16", "32-142.1/16", "32-362.3/16"), cones);
    }

    @Test
    void drawsBarRendererTypes(@TempDir Path dir) throws Exception {
        // a marker per kiln in each series' colour (getColor read COLOR, which only a pie sets: black)
        List<String> fills = fills(svg("CHART_TYPE=\"612\"", dir));
        assertEquals(List.of(3, 3), List.of(Collections.frequency(fills, "ff0000"), Collections.frequency(fills, "0000ff")));
    }

    @Test
    void keepsBarRendererLinesInTheChart(@TempDir Path dir) throws Exception {
        // 610 615 612 draw upright: values on the plot height (the turned layout scaled them to the width: blue ran to y -150)
        Matcher line = Pattern.compile("<line x1=\"([-\\d.]+)\" y1=\"([-\\d.]+)\" x2=\"([-\\d.]+)\" y2=\"([-\\d.]+)\" stroke=\"#(ff0000|0000ff)\"").matcher(svg("CHART_TYPE=\"610\"", dir));
        int lines = 0;
        for (; line.find(); lines++) {
            for (int i = 1; i <= 4; i++) {
                assertEquals(true, Double.parseDouble(line.group(i)) >= 0 && Double.parseDouble(line.group(i)) <= (i % 2 == 1 ? 400 : 200), line.group());
            }
        }
        assertEquals(4, lines);
    }

    @Test
    void drawsBarsWithoutBarWidth(@TempDir Path dir) throws Exception {
        // unset, a bar is 20 thick, as kilns.ozr sets it (it was 0 thick, and the blue bars were lost)
        assertEquals(svg("CHART_TYPE", "CHART_TYPE", dir).replaceAll("clip_\\w+", ""), svg(" BAR_WIDTH=\"20\"", "", dir).replaceAll("clip_\\w+", ""));
    }

    @Test
    void drawsFacesWithoutBlackingTheChartOut(@TempDir Path dir) throws Exception {
        // a face is filled, not stroked: the last argument of drawPoints is the callers' alpha (a 255 pt pen covered the chart)
        assertEquals(false, svg("CHART_TYPE=\"41\"", dir).contains("stroke-width=\"255\""));
        // the angled chart's walls fill their slab only with the backdrop shown, as GridBackground (AXIS_COLOR unset: black walls)
        assertEquals(false, svg("CHART_TYPE=\"91\"", dir).contains("Z\" fill=\"#000000\""));
    }

    @Test
    void drawsAngledLineType(@TempDir Path dir) throws Exception {
        // the layer's scene centre projects its pieces before they draw (type 90 ended the run: "this.transformed" is null)
        List<String> fills = fills(svg("CHART_TYPE=\"90\"", dir));
        assertEquals(List.of(2, 2), List.of(Collections.frequency(fills, "ff0000"), Collections.frequency(fills, "0000ff")));
    }

    @Test
    void scalesRadialValues(@TempDir Path dir) throws Exception {
        // the value scale is automatic unless set (AUTO_SCALE_FLAGS unset read 0: a scale of 10 to 10, every point at the centre)
        Matcher ring = Pattern.compile("<path d=\"M([\\d.]+ [\\d.]+) L[^\"]*\" fill=\"#ff0000\"").matcher(svg("CHART_TYPE=\"7\"", dir));
        ring.find();
        assertNotEquals("199.5 99.5", ring.group(1)); // the first point, at the chart's centre
    }

    @Test
    void spreadsRadialPointsOfTheCategoryLayout(@TempDir Path dir) throws Exception {
        // the radial chart mode is the data layout, categories by default (CHART_MODE, unset, read 0: the
        // kilns' names taken as angles, every point of the ring on one spoke); the angle slot divides by the row count (getSegmentCount)
        Matcher ring = Pattern.compile("<path d=\"([^\"]*)\" fill=\"#ff0000\"").matcher(svg("CHART_TYPE=\"7\"", dir));
        ring.find();
        Matcher x = Pattern.compile("[ML]([\\d.]+) ").matcher(ring.group(1));
        List<String> xs = new ArrayList<>();
        while (x.find()) {
            xs.add(x.group(1));
        }
        assertEquals(3, xs.stream().distinct().count(), xs.toString());
    }

    @Test
    void stacksRadialSeriesInPercentMode(@TempDir Path dir) throws Exception {
        // PERCENT_MODE is the percent option RadialChart reads as isPercentStacked (it read PERCENT_STACKED: not stacked); the
        // stack totals are kept per kiln (they were sized by the series count: an index error), each kiln's stack reaching 100 %
        Matcher ring = Pattern.compile("<path d=\"([^\"]*)\" fill=\"#0000ff\"").matcher(svg("PERCENT_MODE=\"true\" CHART_TYPE=\"7\"", dir));
        ring.find();
        Matcher point = Pattern.compile("[ML](-?[\\d.]+) (-?[\\d.]+)").matcher(ring.group(1));
        while (point.find()) {
            assertEquals(99.5, Math.hypot(Double.parseDouble(point.group(1)) - 199.5, Double.parseDouble(point.group(2)) - 99.5), 0.5, ring.group(1));
        }
    }

    @Test
    void drawsSpreadAngledTypes(@TempDir Path dir) throws Exception {
        // 490 491 494 are drawn by drawSpreadBars, the only one to test for them (drawBars drew them collapsed to nothing)
        List<String> fills = fills(svg("CHART_TYPE=\"491\"", dir));
        assertEquals(List.of(6, 6), List.of(Collections.frequency(fills, "ff0000"), Collections.frequency(fills, "0000ff")));
    }

    @Test
    void drawsAngledBarsDeep(@TempDir Path dir) throws Exception {
        // a bar is 20 deep when BAR_DEPTH is unset (0: type 90's faces collapsed to lines)
        Matcher face = Pattern.compile("<path d=\"M([^\"]*) Z\" fill=\"#ff0000\"").matcher(svg("CHART_TYPE=\"90\"", dir));
        while (face.find()) {
            assertEquals(4, List.of(face.group(1).split(" L")).stream().distinct().count(), face.group());
        }
    }

    @Test
    void drawsAngledMarkerBars(@TempDir Path dir) throws Exception {
        // type 286's marker applies no state, but its bar draws as type 91's (all the bar's drawing sat in applyState: nothing)
        List<String> fills = fills(svg("CHART_TYPE=\"286\"", dir));
        assertEquals(List.of(6, 6), List.of(Collections.frequency(fills, "ff0000"), Collections.frequency(fills, "0000ff")));
    }

    @Test
    void placesAngledBarsInThePlot(@TempDir Path dir) throws Exception {
        // the scene centre moves the pieces to the middle of the chart (they were drawn about 0,0: half of them left of it and above)
        Matcher face = Pattern.compile("<path d=\"M([^\"]*) Z\" fill=\"#(ff0000|0000ff)\"").matcher(svg("CHART_TYPE=\"94\"", dir));
        while (face.find()) {
            assertEquals(false, face.group(1).contains("-"), face.group());
        }
    }

    @Test
    void scalesChartLayoutValuesUpright(@TempDir Path dir) throws Exception {
        // upright bars get the upright axis layout, their values scaled to the plot height (they took the turned one: bars past the plot's top)
        Matcher bar = Pattern.compile("<path d=\"M([^\"]*) Z\" fill=\"#(ff0000|0000ff)\"").matcher(svg("CHART_TYPE=\"71\"", dir));
        while (bar.find()) {
            assertEquals(false, bar.group(1).contains("-"), bar.group());
        }
    }

    @Test
    void standsChartLayoutConesAndDepthRowsInThePlot(@TempDir Path dir) throws Exception {
        // cones are upright pieces with their tips at the bars' tops (RangeBar's cone lies along x: 274 drew them as wide as their value, past
        // the chart), and 471 472 474 476 lay their kilns out in depth (they went across the plot and up out of it)
        List<Double> barTops = tops(svg("CHART_TYPE=\"71\"", dir));
        for (String type : List.of("274", "471", "474")) {
            String svg = svg("CHART_TYPE=\"" + type + "\"", dir);
            Matcher corner = Pattern.compile("[ML](-?[\\d.]+) (-?[\\d.]+)(?=[^>]*fill=\"#(ff0000|0000ff)\")").matcher(svg);
            while (corner.find()) {
                double x = Double.parseDouble(corner.group(1)), y = Double.parseDouble(corner.group(2));
                assertEquals(true, x >= 0 && x <= 400 && y >= 0 && y <= 200, type + " " + corner.group());
            }
            if (type.equals("274")) {
                assertEquals(barTops, tops(svg));
            }
        }
    }

    /** The highest point of each red or blue shape, in the order drawn. */
    static List<Double> tops(String svg) {
        List<Double> tops = new ArrayList<>();
        Matcher shape = Pattern.compile("<path d=\"([^\"]*)\" fill=\"#(ff0000|0000ff)\"").matcher(svg);
        while (shape.find()) {
            Matcher corner = Pattern.compile("[ML]-?[\\d.]+ (-?[\\d.]+)").matcher(shape.group(1));
            double top = Double.MAX_VALUE;
            while (corner.find()) {
                top = Math.min(top, Double.parseDouble(corner.group(1)));
            }
            tops.add(top);
        }
        return tops;
    }

    @Test
    void keepsSpreadAngledBarsInTheChart(@TempDir Path dir) throws Exception {
        // 490 491 494 lay out as the spread chart they are drawn as (the upright layout sent the blue bars to x 520 of a 400 wide chart)
        Matcher face = Pattern.compile("<path d=\"([^\"]*)\" fill=\"#(ff0000|0000ff)\"").matcher(svg("CHART_TYPE=\"491\"", dir));
        while (face.find()) {
            Matcher corner = Pattern.compile("[ML](-?[\\d.]+) (-?[\\d.]+)").matcher(face.group(1));
            while (corner.find()) {
                assertEquals(true, Double.parseDouble(corner.group(1)) <= 400 && Double.parseDouble(corner.group(2)) >= 0, face.group());
            }
        }
    }

    @Test
    void drawsCircleMarkersOnTheirPoints(@TempDir Path dir) throws Exception {
        // a circle 10 across centred where the square marker is (drawEllipse read the corners as x, y, width, height: huge ellipses off the points)
        Matcher square = Pattern.compile("<rect x=\"([\\d.]+)\" y=\"([\\d.]+)\" width=\"10\" height=\"10\" fill=\"none\"")
                .matcher(svg("CHART_TYPE=\"0\" SYMBOL_MODE=\"true\" MARKER_SYMBOL=\"1\" MARKER_SIZE=\"4\"", dir));
        String circles = svg("CHART_TYPE=\"0\" SYMBOL_MODE=\"true\" MARKER_SYMBOL=\"3\" MARKER_SIZE=\"4\"", dir);
        int markers = 0;
        for (; square.find(); markers++) {
            String centre = "cx=\"" + (Double.parseDouble(square.group(1)) + 5) + "\" cy=\"" + (Double.parseDouble(square.group(2)) + 5) + "\"";
            assertEquals(true, circles.contains("<ellipse " + centre.replace(".0\"", "\"") + " rx=\"5\" ry=\"5\""), centre);
        }
        assertEquals(6, markers);
    }

    @Test
    void fillsGradientBars(@TempDir Path dir) throws Exception {
        // GRADIENT bars are filled, a step a line from the series colour to its shade (they were stroked outlines, one a bar)
        Matcher bar = Pattern.compile("<g shape-rendering=\"crispEdges\">\n<path [^>]*stroke=\"#(ff0000|0000ff)\"").matcher(svg("GRADIENT=\"true\" CHART_TYPE=\"1\"", dir));
        List<String> bars = new ArrayList<>();
        while (bar.find()) {
            bars.add(bar.group(1));
        }
        assertEquals(BOTH, bars);
    }

    @Test
    void keepsGroupedAndAngledBarsInTheChart(@TempDir Path dir) throws Exception {
        // 440 stands its series upright, stepping back in depth (unset, each series' kilns ran across the whole plot from its own slot);
        // the angled types turn the width and the height against the depth alone (x turned into y took their bars below the chart)
        for (String type : List.of("440", "91", "94", "490", "491", "494")) {
            Matcher corner = Pattern.compile("[ML](-?[\\d.]+) (-?[\\d.]+)(?=[^>]*fill=\"#(ff0000|0000ff)\")").matcher(svg("CHART_TYPE=\"" + type + "\"", dir));
            while (corner.find()) {
                double x = Double.parseDouble(corner.group(1)), y = Double.parseDouble(corner.group(2));
                assertEquals(true, x >= 0 && x <= 400 && y >= 0 && y <= 200, type + " " + corner.group());
            }
        }
    }

    /** The words of an svg's texts, in the order drawn. */
    static List<String> texts(String svg) {
        List<String> texts = new ArrayList<>();
        Matcher text = Pattern.compile("<text x=\"([-\\d.]+)\" y=\"([-\\d.]+)\"[^>]*>([^<]*)</text>").matcher(svg);
        while (text.find()) {
            texts.add(text.group(3));
        }
        return texts;
    }

    /** Title, axis titles (category, value, value footer) and value labels of bricks and tiles. */
    static final String TEXTS = "LEFT_TITLE=\"true\" LEFT_TOP_TITLE=\"true\" BOTTOM_TITLE=\"true\" HEADER_TEXT=\"Kiln\" ROW_LABEL=\"Count\" "
            + "COLUMN_LABEL=\"Product\" TITLE_VISIBLE=\"true\" TITLE=\"Kiln output\" LABELS_ENABLED=\"true\" LABEL_COLUMNS=\"bricks,tiles\" ";

    static final List<String> AXES = List.of("Kiln output", "Count", "Product", "Kiln", "East", "West", "North", "0.0", "10.0", "20.0", "30.0",
            "40.0", "50.0");

    @Test
    void drawsBarChartTexts(@TempDir Path dir) throws Exception {
        // labels drew no text (nor the kilns' names and value numbers, unasked) and value labels ended the run ("this.parent" is null);
        // each text inside the 400x200 chart, the data band's rows last
        String svg = svg(TEXTS + "CHART_TYPE=\"1\"", dir);
        List<String> texts = new ArrayList<>(AXES);
        texts.addAll(List.of("30", "10", "20", "20", "15", "45", "East", "West", "North"));
        assertEquals(texts, texts(svg));
        Matcher text = Pattern.compile("<text x=\"([-\\d.]+)\" y=\"([-\\d.]+)\"").matcher(svg);
        for (int i = 0; i < texts.size() - 3 && text.find(); i++) {
            assertEquals(true, Double.parseDouble(text.group(1)) >= 0 && Double.parseDouble(text.group(1)) < 400
                    && Double.parseDouble(text.group(2)) > 0 && Double.parseDouble(text.group(2)) <= 200, texts.get(i) + " " + text.group());
        }
    }

    @Test
    void drawsPyramidsWithCorners(@TempDir Path dir) throws Exception {
        // 246 (BarChartLayout) 247 (ClusteredColumnShape) 476 (ChartLayout): each cap and face is a polygon of four corners, the
        // apexes where their cone kin 244 245 474 have theirs (they drew those cones, byte for byte, with ellipse caps)
        for (String[] kin : List.of(new String[] { "246", "244" }, new String[] { "247", "245" }, new String[] { "476", "474" })) {
            String svg = svg("CHART_TYPE=\"" + kin[0] + "\"", dir);
            Matcher path = Pattern.compile("<path d=\"M[^\"]*\"").matcher(svg);
            while (path.find()) {
                assertEquals(4, path.group().split("[ML]").length - 1, kin[0] + " " + path.group());
            }
            assertEquals(apexes(svg("CHART_TYPE=\"" + kin[1] + "\"", dir)), apexes(svg), kin[0]);
        }
    }

    /** The point each red or blue shape repeats (a cone's or pyramid's apex), in the order drawn. */
    static List<String> apexes(String svg) {
        List<String> apexes = new ArrayList<>();
        Matcher apex = Pattern.compile("<path d=\"[^\"]*L([\\d.]+ [\\d.]+) L\\1[ \"][^>]*fill=\"#(ff0000|0000ff)\"").matcher(svg);
        while (apex.find()) {
            apexes.add(apex.group(1));
        }
        return apexes;
    }

    @Test
    void drawsLineChartTexts(@TempDir Path dir) throws Exception {
        // a marker's value label is drawn with its marker (PointMarker.paint drew the marker only)
        List<String> texts = new ArrayList<>(AXES);
        texts.addAll(List.of("30", "20", "15", "10", "20", "45", "East", "West", "North"));
        assertEquals(texts, texts(svg(TEXTS + "CHART_TYPE=\"0\"", dir)));
    }

    @Test
    void drawsFooterAtTheChartBottom(@TempDir Path dir) throws Exception {
        // the footer sits at the foot of the 400x200 chart, below the axis labels and bottom title (it was drawn over them)
        Matcher text = Pattern.compile("<text x=\"[-\\d.]+\" y=\"([-\\d.]+)\"").matcher(svg(TEXTS + "FOOTER_VISIBLE=\"true\" CHART_TYPE=\"1\"", dir));
        double bottom = 0;
        while (text.find()) {
            double y = Double.parseDouble(text.group(1));
            if (y <= 200) {
                bottom = Math.max(bottom, y);
            }
        }
        assertEquals(true, bottom > 190, "lowest chart text at " + bottom);
    }

    @Test
    void drawsPieChartTexts(@TempDir Path dir) throws Exception {
        // the title, and each pie's kilns and series name (no text was drawn; slice labels ended the run)
        assertEquals(List.of("Kiln output", "30", "20", "15", "10", "20", "45", "East", "West", "North", "bricks", "East", "West", "North", "tiles",
                "East", "West", "North"), texts(svg("PIE_CHART=\"true\" SHOW_SERIES_LABELS=\"true\" SHOW_VALUE_LABELS=\"true\" "
                + "SHOWS_SLICE_LABELS=\"true\" " + TEXTS, dir)));
    }

    @Test
    void placesLabelsOfConesWithoutCaps(@TempDir Path dir) throws Exception {
        // bars 0.5 thick: each cone's caps are under a pixel and left out; a label centred on the bar stands on its body
        // (the layout read the missing start cap: the export ended with no file)
        for (String type : List.of("244", "246")) {
            List<String> texts = texts(svg("CHART_TYPE=\"1\" BAR_WIDTH=\"20\" SERIES_COLOR=\"16711680,255\">", TEXTS + "CHART_TYPE=\"" + type
                    + "\" BAR_WIDTH=\"0.5\" SERIES_COLOR=\"16711680,255\">\n<CHARTLABEL CHARTLABELTYPE=\"9\" PAINTTYPE=\"2\"/>", dir));
            assertEquals(List.of("East", "West", "North"), texts.subList(texts.size() - 3, texts.size()), type); // the data band's rows
        }
    }

    @Test
    void drawsStackedBarLabels(@TempDir Path dir) throws Exception {
        // stacked bars with their labels spread (LABELS): the spreading walks the series layers only (it took the bars drawn
        // over them for layers and ended the export with no file)
        List<String> texts = new ArrayList<>(AXES.subList(0, 7));
        texts.addAll(List.of("0.0", "20.0", "40.0", "60.0", "30", "10", "20", "20", "15", "45", "East", "West", "North"));
        assertEquals(texts, texts(svg(TEXTS + "LABELS=\"true\" STACKED_MODE=\"true\" CHART_TYPE=\"11\"", dir)));
    }
}
