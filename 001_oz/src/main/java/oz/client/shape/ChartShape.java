/*
 * Wraps a chart view in a group shape that can be built from a chart component, copied, or read
 * from a stream, and that writes the same script, header, footer and property strings back out.
 * drawContents records the offset the chart was drawn at, and the hit methods subtract it from
 * pointer coordinates, so offsets stay zero until the first draw. prepareBorder resolves what lies
 * under a point in a fixed order: the cell script's value, then element link properties, then the
 * data script's result, then cachedHit. Scripts hand results back through the shared cachedHit
 * field, so each run saves it, clears it, runs, reads it and restores it.
 */
package oz.client.shape;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;
import java.io.IOException;
import app.core.BarcodeException;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import app.client.shape.ChartLabelShape;
import app.client.shape.ChartComponent;
import app.client.shape.Editor;
import app.client.shape.GroupShape;
import app.client.shape.ChartShapeView;
import app.client.shape.ShapeComponent;
import app.client.shape.ShapeContext;
import app.client.shape.ShapeProperties;
import app.client.shape.chart.ChartElement;
import app.client.shape.chart.ChartStyle;
import app.client.shape.chart.ChartView;
import app.client.shape.chart.HitTarget;
import app.client.shape.chart.StringList;
import oz.script.builtin.OzException;
import oz.script.builtin.ScriptContext;
import oz.script.builtin.ScriptHost;
import oz.util.StringSplitter;

public class ChartShape extends GroupShape
{
    /**
     * Script run over the chart styles collected in a region by evaluateRegion; an empty value or
     * "NULL" turns that path off.
     */
    private String tooltipScript = "";
    /**
     * Script run once per data element under the pointer by findValueAt; an empty value or "NULL"
     * disables it and leaves hasBorder to the superclass.
     */
    private String cellScript = "";
    /** Result of the last hit or tooltip script run over this chart; the scripts set it. */
    public ShapeProperties cachedHit;
    /** Offset the chart was last drawn at; hit coordinates are taken relative to it. */
    private double offsetX, offsetY;
    
    /**
     * Copies geometry, colours, font, texts and scripts from the component when one is given; with
     * a null component the string properties are only set to empty, so later getString and write
     * calls find a value.
     */
    public ChartShape(ChartShapeView model, ChartComponent cshape, ShapeContext owner, boolean selected)
    {
        super(model, null, owner, selected);
        setTypeCode(34);
        
        if (cshape != null)
        {
            setWidth(cshape.getWidth());
            setHeight(cshape.getHeight());
            setFillColor(cshape.getBackgroundColor());
            setTextColor(cshape.getForegroundColor());
            setBorderColor(cshape.getBorderColor());
            setBorderWidth(cshape.getBorderWidth());
            setBorderStyle(cshape.getBorderStyle());
            setFont(cshape.getFont());
            setAlignment(cshape.getAlignment());
            tooltipScript = cshape.getTooltipScript();
            cellScript = cshape.getCellScript();
            // Seeds cachedHit, which prepareBorder returns when no cell script, link or data
            // script yields properties.
            cachedHit = cshape.getBorder();
            
            setFooter(cshape.getFooter());
            setHeader(cshape.getHeader());
            // props is reassigned each time because with returns the updated set.
            props = props.with(2229764, cshape.getValueFormat());
            props = props.with(2229765, cshape.getKeyFilter());
            props = props.with(2229769, cshape.getAxisFormat());
            props = props.with(2229770, cshape.getSeriesFormat());
            props = props.with(2229773, cshape.getLabelFormat());
            setTooltip(cshape.getTooltip());
            setHyperlink(cshape.getHyperlink());
            setName(cshape.getName());
            setVisibles(cshape.getVisibles());
            setDescription(cshape.getDescription());
        }
        else
        {
            setFooter("");
            setHeader("");
            props = props.with(2229764, "");
            props = props.with(2229765, "");
            props = props.with(2229769, "");
            props = props.with(2229770, "");
            props = props.with(65544, "");
        }
    }
    
    /**
     * Only the two scripts are copied here; everything else comes from the superclass copy.
     */
    public ChartShape(ChartShape cshape, ShapeContext owner)
    {
        super(cshape, owner);
        tooltipScript = cshape.tooltipScript;
        cellScript = cshape.cellScript;
    }
    
    public ChartShape(ShapeContext owner, CJDataInputStream in, int version)
        throws IOException
    {
        this(owner, in, version, null);
    }
    
    /**
     * A null mask reads the full versioned layout; a non-null mask reads the short layout that
     * writeTo(out, mask, version) produces.
     */
    public ChartShape(ShapeContext owner, CJDataInputStream in, int version, IntObjectMap mask)
        throws IOException
    {
        super(owner, in, version, mask);
        // The view is read right after the group data, matching the order in both writeTo methods.
        view = new ChartView(model, in, version);
        view.moveBy((width - getLeftMargin().getSum() - getTopMargin().getSum()) + 1.0,
                    (height - getRightMargin().getSum() - getBottomMargin().getSum()) + 1.0);
        
        if (mask == null)
        {
            boolean readText = in.readBoolean();
            if (readText)
            {
                // two legacy strings, read and discarded
                in.readUTF2();
                in.readUTF2();
            }
            
            // Each block reads only what streams of at least that format version contain; older
            // streams get empty strings, so a version 5030 stream reads scripts, header, footer
            // and key 2229764 but defaults keys 2229765, 2229769 and 2229770.
            if (version >= 3017)
            {
                tooltipScript = in.readUTF2();
                cellScript = in.readUTF2();
            }
            else
            {
                tooltipScript = "";
                cellScript = "";
            }
            
            if (version >= 5025)
            {
                setHeader(in.readUTF2());
                setFooter(in.readUTF2());
                props = props.with(2229764, in.readUTF2());
            }
            else
            {
                setHeader("");
                setFooter("");
                props = props.with(2229764, "");
            }
            
            if (version >= 5035)
            {
                props = props.with(2229765, in.readUTF2());
            }
            else
            {
                props = props.with(2229765, "");
            }
            
            if (version >= 5049)
            {
                props = props.with(2229769, in.readUTF2());
                props = props.with(2229770, in.readUTF2());
            }
            else
            {
                props = props.with(2229769, "");
                props = props.with(2229770, "");
            }
        }
        else
        {
            // After a masked read, only the keys the stream left unset are given empty defaults.
            if (!props.has(2229764)) props = props.with(2229764, "");
            if (!props.has(2229765)) props = props.with(2229765, "");
            if (!props.has(2229769)) props = props.with(2229769, "");
            if (!props.has(2229770)) props = props.with(2229770, "");
            if (!props.has(2162695)) setHeader("");
            if (!props.has(2162694)) setFooter("");
            if (!props.has(65544)) setName("");
            
            // In the masked layout both scripts are always present, with no version check.
            tooltipScript = in.readUTF2();
            cellScript = in.readUTF2();
        }
    }
    
    public ChartShapeView getChart()
    {
        return view;
    }
    
    @Override
    public ShapeComponent copy(ShapeContext owner)
    {
        return new ChartShape(this, owner);
    }
    
    @Override
    public void setOwner(ShapeContext owner)
    {
        super.setOwner(owner);
    }
    
    /**
     * Element tooltips come first: a label hit that is not of type 20 and has a non-empty tooltip
     * wins.
     */
    @Override
    public String getTooltipAt(double x, double y)
    {
        if (model.hasElementTooltips())
        {
            ChartElement elem = null;
            elem = ((ChartView) view).renderer.findElementAt(x, y);
            if (elem != null && elem.getElementType() != 20 && elem instanceof ChartLabelShape)
            {
                ChartLabelShape label = (ChartLabelShape) elem;
                if (label != null)
                {
                    String tipText = label.getTooltip();
                    if (tipText.length() != 0) return tipText;
                }
            }
        }
        
        if (model.hasDataTooltips())
        {
            // Data tooltips hit-test in margin-relative coordinates, for example x 50 with a left
            // margin sum of 10 gives 41.
            double tipX = x - getLeftMargin().getSum() + 1.0;
            double tipY = y - getRightMargin().getSum() + 1.0;
            ChartStyle style = view.hitTest(tipX, tipY);
            if (style != null)
            {
                String text = style.getTooltipText();
                if (text.length() != 0) return text;
            }
        }
        
        return super.getTooltipAt(x, y);
    }
    
    @Override
    public boolean hasBorder()
    {
        // An enabled shape whose view is visible returns false at once; otherwise a data script,
        // element links or a usable cell script make it true.
        if (enabled && view.isVisible()) return false;
        
        if (model.hasDataScript() || model.hasElementLinks()) return true;
        else if (cellScript.length() <= 0 || cellScript.equals("NULL")) return super.hasBorder();
        else return true;
    }
    
    @Override
    public void drawContents(BaseCanvas canvas, double offsetX, double offsetY)
    {
        // Stored so evaluateRegion, prepareBorder and findValueAt can turn canvas coordinates into
        // chart coordinates.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        if (view.isSelected())
        {
            model.selectionColor = Editor.widgets.selectionColor;
        }
        
        super.drawContents(canvas, offsetX, offsetY);
    }
    
    /**
     * Returns the tooltip script's result for the styles of every hit target inside the region, or
     * null when there is no script, no hit, no style, or the script sets nothing.
     */
    public ShapeProperties evaluateRegion(Rect rcRegion)
    {
        if (tooltipScript.length() < 1 || tooltipScript.equals("NULL"))
            return null;
        
        ObjectList hitTargets = new ObjectList(HitTarget.class);
        // The caller's rectangle is shifted in place into chart coordinates.
        rcRegion.left -= offsetX;
        rcRegion.right -= offsetX;
        rcRegion.top -= offsetY;
        rcRegion.bottom -= offsetY;
        view.collectGeometry(rcRegion, hitTargets);
        
        if (hitTargets.size() < 1)
            return null;
        
        int i = 0;
        int z = hitTargets.size();
        ObjectList styles = new ObjectList(ChartStyle.class);
        for (i = 0 ; i < z; i++)
        {
            ChartStyle style = ((HitTarget) hitTargets.get(i)).getTheme();
            
            if (style != null)
                styles.add(style);
        }
        
        if (styles.size() < 1)
            return null;
        
        // The previous cachedHit is put back on every path, so a region query never changes the
        // value prepareBorder falls back to.
        ShapeProperties oldCachedHit = cachedHit;
        cachedHit = null;
        runScriptOn(tooltipScript, styles);
        
        if (cachedHit == null)
        {
            cachedHit = oldCachedHit;
            return null;
        }
        
        cachedHit.prependArgCount();
        
        ShapeProperties result = cachedHit;
        cachedHit = oldCachedHit;
        
        return result;
    }
    
    @Override
    public ShapeProperties prepareBorder(double x, double y)
    {
        // A cell script value beats element links, which beat the data script.
        ShapeProperties properties = findValueAt(x, y);
        if (properties != null) return properties;
        
        if (model.hasElementLinks())
        {
            double px = x - offsetX;
            double py = y - offsetY;
            ChartElement elem = null;
            elem = ((ChartView) view).renderer.findElementAt(px, py);
            if (elem != null)
            {
                properties = elem.getProperties();
                if (properties != null) return properties;
            }
        }
        
        // Without a data script the saved cachedHit is the answer.
        if (!model.hasDataScript()) return cachedHit;
        
        double tx = x - offsetX;
        double ty = y - offsetY;
        ChartStyle target = view.hitTest(tx, ty);
        if (target == null) return cachedHit;
        
        // The evaluated flag makes the data script run at most once per style, caching even a null
        // result in target.properties.
        if (!target.evaluated)
        {
            String script = model.getDataScript();
            ShapeProperties oldCachedHit = cachedHit;
            cachedHit = null;
            if (!target.evaluated)
                runScript(script, target);
            
            if (cachedHit == null)
            {
                target.properties = cachedHit;
                cachedHit = oldCachedHit;
                target.evaluated = true;
                return cachedHit;
            }
            
            cachedHit.prependArgCount();
            target.properties = cachedHit;
            cachedHit = oldCachedHit;
            target.evaluated = true;
        }
        
        // A style whose script gave nothing falls back to cachedHit.
        if (target.properties != null) return target.properties;
        else return cachedHit;
    }
    
    /**
     * Runs the cell script for the data element at the point and returns its result, which is
     * cached on the element.
     */
    private ShapeProperties findValueAt(double x, double y)
    {
        if (cellScript.length() < 1 || cellScript.equals("NULL"))
            return null;
        
        ChartElement elem = null;
        elem = ((ChartView) view).renderer.findDataElementAt(x - offsetX, y - offsetY);
        if (elem == null) return null;
        
        // Properties already on the element are returned without running the script.
        ShapeProperties properties = elem.getProperties();
        if (properties != null) return properties;
        
        ChartLabelShape hitTarget = null;
        // Only element types 6, 8, 9 and 10 are treated as labels that can carry a cached result;
        // any other type returns null.
        switch (elem.getElementType())
        {
            case 6:
                hitTarget = (ChartLabelShape) elem;
                break;
            
            case 8:
            case 9:
            case 10:
                hitTarget = (ChartLabelShape) elem;
                break;
            
            default:
                hitTarget = null;
        }
        
        if (hitTarget == null) return null;
        
        // flipped marks an element whose script already ran; after the first run a null result is
        // returned from the cache too.
        if (!hitTarget.flipped)
        {
            // Run the cell script once and cache its result on the element
            ShapeProperties oldChachedHit = null;
            ChartStyle chartStyle = null;
            oldChachedHit = cachedHit;
            cachedHit = null;
            
            int typeID = getChartType(); //This is used to determine swap mode
            // True only for a type outside 100 to 300 whose last digit is 3: 43 gives true, 103
            // gives false because it lies in the range, and 45 gives false.
            boolean swappedTarget = !((typeID >= 100 &&
                                       typeID <= 300) ||
                                      (typeID % 10) != 3);
            
            int i = 0;
            StringList values = null;
            StringList times = null;
            
            switch (elem.getElementType())
            {
                case 6:
                    // Type 6 splits its value text into series strings, put in values when swapped
                    // and in times otherwise.
                    String[] valueStrings = StringSplitter.split("#%$oz*&^", elem.getValueText());
                    if (swappedTarget)
                    {
                        times = new StringList(0);
                        values = new StringList(valueStrings.length);
                        for (i = 0; i < valueStrings.length; i++)
                        {
                            values.setItem(valueStrings[i], i);
                        }
                        chartStyle = new ChartStyle(times, values, "",
                                                    null, Double.NaN);
                    }
                    else
                    {
                        times = new StringList(valueStrings.length);
                        values = new StringList(0);
                        for (i = 0; i < valueStrings.length; i++)
                        {
                            times.setItem(valueStrings[i], i);
                        }
                        chartStyle = new ChartStyle(times, values, "",
                                                    null, Double.NaN);
                    }
                    break;
                
                case 8:
                case 10:
                    // Types 8 and 10 use the opposite placement from type 6: times when swapped,
                    // values otherwise.
                    String[] pointStrings = StringSplitter.split("#%$oz*&^", elem.getValueText());
                    if (swappedTarget)
                    {
                        times = new StringList(pointStrings.length);
                        values = new StringList(0);
                        for (i = 0; i < pointStrings.length; i++)
                        {
                            times.setItem(pointStrings[i], i);
                        }
                        chartStyle = new ChartStyle(times, values, "",
                                                    null, Double.NaN);
                    }
                    else
                    {
                        times = new StringList(0);
                        values = new StringList(pointStrings.length);
                        for (i = 0; i < pointStrings.length; i++)
                        {
                            values.setItem(pointStrings[i], i);
                        }
                        chartStyle = new ChartStyle(times, values, "",
                                                    null, Double.NaN);
                    }
                    break;
                
                case 9:
                    // Type 9 needs five parts: two lists, two strings and a number parsed
                    // leniently; with fewer parts no style is built and chartStyle stays null.
                    String[] dataPoints = StringSplitter.split("#%$oz2*&^",
                        elem.getValueText());
                    if (dataPoints.length < 5) break;
                    
                    // Part 0 fills values when swapped and times otherwise; part 1 fills the other
                    // list.
                    String[] tempStrings = StringSplitter.split("#%$oz*&^", dataPoints[0]);
                    if (swappedTarget)
                    {
                        values = new StringList(tempStrings.length);
                        for (i = 0; i < tempStrings.length; i++)
                        {
                            values.setItem(tempStrings[i], i);
                        }
                    }
                    else
                    {
                        times = new StringList(tempStrings.length);
                        for (i = 0; i < tempStrings.length; i++)
                        {
                            times.setItem(tempStrings[i], i);
                        }
                    }
                    
                    tempStrings = StringSplitter.split("#%$oz*&^", dataPoints[1]);
                    if (swappedTarget)
                    {
                        times = new StringList(tempStrings.length);
                        for (i = 0; i < tempStrings.length; i++)
                        {
                            times.setItem(tempStrings[i], i);
                        }
                    }
                    else
                    {
                        values = new StringList(tempStrings.length);
                        for (i = 0; i < tempStrings.length; i++)
                        {
                            values.setItem(tempStrings[i], i);
                        }
                    }
                    
                    chartStyle = new ChartStyle(times, values, dataPoints[2], dataPoints[3],
                        OZ.parseDoubleLenient(dataPoints[4]));
                    break;
            }
            
            // The script sets cachedHit to report a result; it was cleared above, so null here
            // means it produced nothing.
            runScript(cellScript, chartStyle);
            if (cachedHit == null)
            {
                hitTarget.cachedHit = cachedHit;
                cachedHit = oldChachedHit;
                hitTarget.flipped = true;
                return null;
            }
            
            // A non-null result gets prependArgCount before it is cached, as in the other script
            // paths.
            cachedHit.prependArgCount();
            hitTarget.cachedHit = cachedHit;
            cachedHit = oldChachedHit;
            hitTarget.flipped = true;
        }
        
        return hitTarget.cachedHit;
    }
    
    /**
     * Runs a script in two stages, execute and then executeOn with the style attached; errors in
     * either stage are sent through OZ.SEND_ERROR and not thrown, so callers learn the outcome
     * only from cachedHit.
     */
    private void runScript(String script, ChartStyle style)
    {
        ScriptHost host = null;
        // The left four characters are compared with "null", so such scripts are skipped before a
        // host is built.
        if (script.length() == 0 || OZ.compareLeft(script, "null", 4) == 0) return;
        
        boolean result;
        String message;
        host = new ScriptHost(this, script, null, 0);
        if (host == null) return;
        
        try
        {
            // The script context is cleared before the first stage runs.
            setScriptContext((ScriptContext) null);
            host.execute();
            result = true;
        }
        catch (OzException e)
        {
            BarcodeException.printStackTrace_Debug(e);
            message = getName();
            message += e.GetErrorMessageSuper();
            OZ.SEND_ERROR(message);
            result = false;
        }
        
        // The second stage runs only if the first did not throw.
        if (result)
        {
            try
            {
                host.setChart(style);
                host.executeOn(this);
            }
            catch (OzException e)
            {
                BarcodeException.printStackTrace_Debug(e);
                message = getName();
                message += ": Script has runtime error...";
                OZ.SEND_ERROR(message);
                message = getName();
                message += ":";
                OZ.SEND_ERROR(message + e.GetErrorMessageSuper());
            }
        }
    }
    
    /**
     * Same two stages as runScript, but the list of chart styles is passed to the host through
     * setErrorHandler rather than one style through setChart.
     */
    private void runScriptOn(String script, ObjectList targets)
    {
        String message;
        ScriptHost host = null;
        if (script.length() == 0 || OZ.compareLeft(script, "null", 4) == 0) return;
        
        boolean result;
        host = new ScriptHost(this, script, null, 0);
        if (host == null) return;
        
        try
        {
            setScriptContext((ScriptContext) null);
            host.execute();
            result = true;
        }
        catch (OzException e)
        {
            BarcodeException.printStackTrace_Debug(e);
            message = getName();
            message += e.GetErrorMessageSuper();
            OZ.SEND_ERROR(message);
            result = false;
        }
        
        if (result)
        {
            try
            {
                host.setErrorHandler(targets);
                host.executeOn(this);
            }
            catch (OzException e)
            {
                message = getName();
                message += ": Script has runtime error...";
                OZ.SEND_ERROR(message);
                message = getName();
                message += ":";
                OZ.SEND_ERROR(message + e.GetErrorMessageSuper());
            }
        }
    }
    
    @Override
    public void writeTo(CJDataOutputStream out, int version) throws IOException
    {
        // Field order matches the full reader for streams of version 5049 and up: group data,
        // view, legacy flag, scripts, header, footer, then four property strings.
        super.writeTo(out, version);
        view.write(out, version);
        String title = null;
        
        // Both branches write false, so the reader never expects the two legacy strings after this
        // flag.
        title = props.getString(2162945);
        if (title.length() == 0 || OZ.compareLeft(title, "null", 4) == 0)
        {
            out.writeBoolean(false);
        }
        
        else
        {
            out.writeBoolean(false);
        }
        
        out.writeUTF2(tooltipScript);
        out.writeUTF2(cellScript);
        out.writeUTF2(getHeader());
        out.writeUTF2(getFooter());
        
        out.writeUTF2(props.getString(2229764));
        out.writeUTF2(props.getString(2229765));
        out.writeUTF2(props.getString(2229769));
        out.writeUTF2(props.getString(2229770));
    }
    
    @Override
    public void writeTo(CJDataOutputStream out, IntObjectMap mask, int version)
        throws IOException
    {
        // The masked layout holds only the view and the two scripts; the masked reader fills any
        // other chart string property the stream does not set with an empty default.
        super.writeTo(out, mask, version);
        view.write(out, version);
        out.writeUTF2(tooltipScript);
        out.writeUTF2(cellScript);
    }
    
    /**
     * Border style, hyperlink and description go to the model as named text properties, while
     * font, alignment, header and footer go to props by numeric key.
     */
    public void setBorderStyle(int style)
    {
        model.setProperty("BORDER_STYLE", String.valueOf(style));
    }

    public void setFont(String fontName)
    {
        props = props.with(1179661, fontName);
    }

    public void setAlignment(int alignment)
    {
        props = props.with(1245445, alignment);
    }

    public void setHyperlink(String link)
    {
        model.setProperty("HYPERLINK", link);
    }

    public void setDescription(String text)
    {
        model.setProperty("DESCRIPTION", text);
    }

    public void setHeader(String text)
    {
        props = props.with(2162695, text);
    }
    
    public String getHeader()
    {
        return props.getString(2162695);
    }
    
    public void setFooter(String text)
    {
        props = props.with(2162694, text);
    }
    
    public String getFooter()
    {
        return props.getString(2162694);
    }

    public int getChartType()
    {
        return model.getChartType();
    }

    /**
     * Chart style and chart type are the same model value here, read through getChartType.
     */
    public int getChartStyle()
    {
        return getChartType();
    }

    public void setChartStyle(int style)
    {
        model.setProperty("CHART_TYPE", String.valueOf(style));
    }

    /** Name of a chart type in change events: its type code as text. */
    public String getChartTypeName(int style)
    {
        return String.valueOf(style);
    }

    public boolean isShowData()
    {
        return model.showValueLabels();
    }

    public void setShowData(boolean show)
    {
        model.setProperty("SHOW_VALUE_LABELS", String.valueOf(show));
    }
}
