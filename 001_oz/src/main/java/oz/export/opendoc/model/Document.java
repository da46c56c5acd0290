/*
 * Root of the export model: an ordered list of pages, plus many document-level lists of styles,
 * chart data and annotations. Each list is an ObjectList typed by its element class. Each is
 * filled through a matching add method, which constructs the element, appends it and returns it so
 * the caller can set its fields. Getters return the stored lists themselves. OdfExporter reads
 * getPages and isModified to decide how content.xml is laid out, and hands the whole Document to
 * the styles and manifest writers.
 */
package oz.export.opendoc.model;

import app.core.ObjectList;
import app.core.StringMap;
import oz.export.model.text.StyleRef;
import oz.export.page.style.Annotation;
import oz.export.page.style.BoxStyle;
import oz.export.page.style.CalloutStyle;
import oz.export.page.style.ChartSettings;
import oz.export.page.style.ChartTick;
import oz.export.page.style.DashStyle;
import oz.export.page.style.DataPoint;
import oz.export.page.style.LabelStyle;
import oz.export.page.style.LegendItem;
import oz.export.page.style.LineStyle;
import oz.export.page.style.ShapeStyle;
import oz.export.page.style.TitleStyle;

public class Document {
    /**
     * modified starts false, so a new document takes the exporter's per-table body path until
     * setModified(true) is called.
     */
    public Document() {
        this.stringMap.clear();

        this.modified = false;
    }

    /**
     * Pages keep insertion order. Both the exporter's body loop and writeImages follow this order.
     */
    private ObjectList pages = new ObjectList(Page.class);

    public Page addPage() {
        Page page = new Page();

        this.pages.add(page);

        return page;
    }

    public ObjectList getPages() {
        return pages;
    }

    private ObjectList styleRefs = new ObjectList(StyleRef.class);

    public StyleRef addStyleRef() {
        StyleRef styleRef = new StyleRef();

        this.styleRefs.add(styleRef);

        return styleRef;
    }

    public ObjectList getStyleRefs() {
        return styleRefs;
    }

    private ObjectList titleStyles = new ObjectList(TitleStyle.class);

    public TitleStyle addTitleStyle() {
        TitleStyle titleStyle = new TitleStyle();

        this.titleStyles.add(titleStyle);

        return titleStyle;
    }

    public ObjectList getTitleStyles() {
        return titleStyles;
    }

    private ObjectList labelStyles = new ObjectList(LabelStyle.class);

    public LabelStyle addLabelStyle() {
        LabelStyle labelStyle = new LabelStyle();

        this.labelStyles.add(labelStyle);

        return labelStyle;
    }

    public ObjectList getLabelStyles() {
        return labelStyles;
    }

    private ObjectList chartSettings = new ObjectList(ChartSettings.class);

    public ChartSettings addChartSettings() {
        ChartSettings chartSetting = new ChartSettings();

        this.chartSettings.add(chartSetting);

        return chartSetting;
    }

    public ObjectList getChartSettings() {
        return chartSettings;
    }

    private ObjectList boxStyles = new ObjectList(BoxStyle.class);

    public BoxStyle addBoxStyle() {
        BoxStyle boxStyle = new BoxStyle();

        this.boxStyles.add(boxStyle);

        return boxStyle;
    }

    public ObjectList getBoxStyles() {
        return boxStyles;
    }

    private ObjectList lineStyles = new ObjectList(LineStyle.class);

    public LineStyle addLineStyle() {
        LineStyle lineStyle = new LineStyle();

        this.lineStyles.add(lineStyle);

        return lineStyle;
    }

    public ObjectList getLineStyles() {
        return lineStyles;
    }

    private ObjectList dashStyles = new ObjectList(DashStyle.class);

    /**
     * Takes the style name, unlike addLineStyle, which takes nothing. Names are not checked, so
     * two calls with the same name give two entries. addShapeStyle behaves the same way.
     */
    public DashStyle addDashStyle(String name) {
        DashStyle dashStyle = new DashStyle(name);

        this.dashStyles.add(dashStyle);

        return dashStyle;
    }

    public ObjectList getDashStyles() {
        return dashStyles;
    }

    private ObjectList annotations = new ObjectList(Annotation.class);

    /**
     * name and index are passed to the Annotation unchanged, and neither is checked for repeats.
     */
    public Annotation addAnnotation(String name, int index) {
        Annotation annotation = new Annotation(name, index);

        this.annotations.add(annotation);

        return annotation;
    }

    public ObjectList getAnnotations() {
        return annotations;
    }

    private ObjectList calloutStyles = new ObjectList(CalloutStyle.class);

    public CalloutStyle addCalloutStyle() {
        CalloutStyle calloutStyle = new CalloutStyle();

        this.calloutStyles.add(calloutStyle);

        return calloutStyle;
    }

    public ObjectList getCalloutStyles() {
        return calloutStyles;
    }

    private ObjectList legendItems = new ObjectList(LegendItem.class);

    /**
     * Label, color and width go straight to the LegendItem constructor without any checks.
     */
    public LegendItem addLegendItem(String label, String color, double width) {
        LegendItem legendItem = new LegendItem(label, color, width);

        this.legendItems.add(legendItem);

        return legendItem;
    }

    public ObjectList getLegendItems() {
        return legendItems;
    }

    private ObjectList chartTicks = new ObjectList(ChartTick.class);

    /**
     * addChartTick and addDataPoint both take a label/value pair, but they fill separate lists.
     */
    public ChartTick addChartTick(String label, double value) {
        ChartTick chartData = new ChartTick(label, value);

        this.chartTicks.add(chartData);

        return chartData;
    }

    public ObjectList getChartTicks() {
        return chartTicks;
    }

    private ObjectList dataPoints = new ObjectList(DataPoint.class);

    public DataPoint addDataPoint(String label, double value) {
        DataPoint dataPoint = new DataPoint(label, value);

        this.dataPoints.add(dataPoint);

        return dataPoint;
    }

    public ObjectList getDataPoints() {
        return dataPoints;
    }

    private ObjectList shapeStyles = new ObjectList(ShapeStyle.class);

    public ShapeStyle addShapeStyle(String name) {
        ShapeStyle shapeStyle = new ShapeStyle(name);

        this.shapeStyles.add(shapeStyle);

        return shapeStyle;
    }

    public ObjectList getShapeStyles() {
        return shapeStyles;
    }

    private ObjectList images = new ObjectList(ImageFrame.class);

    private StringMap stringMap = new StringMap();

    private boolean modified;

    /**
     * Setting this to true makes the exporter wrap all pages in one body pair and pass
     * modified=true to the cell, shape and frame writers.
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }
}
