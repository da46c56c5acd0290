/*
 * Holds the settings for one chart bar: plan and actual start and length, a today offset, label
 * and milestone switches, fill and border settings for the plan and result bars, and a data source
 * list. Values arrive through typed setters or, for the six border settings only, through
 * setProperty by name. setProperty parses the text and hands any other name to CellShape.
 * getProperty reads the same six back as script values. copy builds a new BarShape through the
 * copy constructor, which takes over every setting except the data source.
 */
package app.client.shape;

import app.core.OZ;
import app.core.ObjectList;
import oz.script.builtin.DoubleValue;
import oz.script.builtin.IntValue;

public class BarShape extends CellShape{
    /**
     * The five position values start at -1.0 in the first constructor. They change only through
     * their setters or the copy constructor, and no code here checks their range.
     */
    private double planStart;
    private double planLength;
    private double actualStart;
    private double actualLength;
    private double todayOffset;
    private boolean startLabelShown;
    private boolean endLabelShown;
    private boolean milestone;
    /**
     * The copy constructor does not copy this, so a copy holds null until setDataSource is called.
     */
    private ObjectList dataSource;
    /**
     * The border switches, colors and thicknesses are the only fields that setProperty and
     * getProperty handle by name.
     */
    private boolean usePlanBarBorder;
    private boolean useResultBarBorder;
    /**
     * The fill colors are reached only through their typed accessors; setProperty and getProperty
     * pass these names on to CellShape.
     */
    private int planBarColor;
    private int resultBarColor;
    private int planBarBorderColor;
    private int resultBarBorderColor;
    private double planBarBorderThickness;
    private double resultBarBorderThickness;

    public BarShape(ShapeContext container){
        super(container);
        // Only this constructor sets the type code 47; the copy constructor leaves it to
        // CellShape's copy constructor.
        setTypeCode(47);
        this.planStart = -1.0;
        this.planLength = -1.0;
        this.actualStart = -1.0;
        this.actualLength = -1.0;
        this.todayOffset = -1.0;
        this.startLabelShown = false;
        this.endLabelShown = false;
        this.milestone = false;
        this.dataSource = null;
        this.usePlanBarBorder = false;
        this.useResultBarBorder = false;
        // All four colors start as OZ.rgb(0, 0, 0) and both thicknesses as 1.0, with both borders
        // switched off.
        this.planBarColor = OZ.rgb(0, 0, 0);
        this.resultBarColor = OZ.rgb(0, 0, 0);
        this.planBarBorderColor = OZ.rgb(0, 0, 0);
        this.resultBarBorderColor = OZ.rgb(0, 0, 0);
        this.planBarBorderThickness = 1.0;
        this.resultBarBorderThickness = 1.0;
    }

    /**
     * Copies every setting of barShape, including seriesType and seriesStyle, into a shape under
     * container. The data source is set to null rather than shared, so the copy needs its own
     * list.
     */
    public BarShape(BarShape barShape, ShapeContext container){
        super(barShape, container);
        this.planStart = barShape.planStart;
        this.planLength = barShape.planLength;
        this.actualStart = barShape.actualStart;
        this.actualLength = barShape.actualLength;
        this.todayOffset = barShape.todayOffset;
        this.startLabelShown = barShape.startLabelShown;
        this.endLabelShown = barShape.endLabelShown;
        this.milestone = barShape.milestone;
        this.seriesType = barShape.seriesType;
        this.seriesStyle = barShape.seriesStyle;
        this.dataSource = null;
        this.usePlanBarBorder = barShape.usePlanBarBorder;
        this.useResultBarBorder = barShape.useResultBarBorder;
        this.planBarColor = barShape.planBarColor;
        this.resultBarColor = barShape.resultBarColor;
        this.planBarBorderColor = barShape.planBarBorderColor;
        this.resultBarBorderColor = barShape.resultBarBorderColor;
        this.planBarBorderThickness = barShape.planBarBorderThickness;
        this.resultBarBorderThickness = barShape.resultBarBorderThickness;
    }

    @Override
    public ShapeComponent copy(ShapeContext parent){
        // refreshFieldIndex runs on this source shape before the copy constructor reads it, so the
        // copy is made from the refreshed state.
        refreshFieldIndex();
        return new BarShape(this, parent);
    }

    public double getPlanStart(){
        return this.planStart;
    }

    public double getPlanLength(){
        return this.planLength;
    }

    public double getActualStart(){
        return this.actualStart;
    }

    public double getActualLength(){
        return this.actualLength;
    }

    public double getTodayOffset(){
        return this.todayOffset;
    }

    public boolean isStartLabelShown(){
        return this.startLabelShown;
    }

    public boolean isEndLabelShown(){
        return this.endLabelShown;
    }

    public boolean isMilestone(){
        return this.milestone;
    }

    public void setPlanStart(double planStart){
        this.planStart = planStart;
    }

    public void setPlanLength(double planLength){
        this.planLength = planLength;
    }

    public void setActualStart(double actualStart){
        this.actualStart = actualStart;
    }

    public void setActualLength(double actualLength){
        this.actualLength = actualLength;
    }

    public void setTodayOffset(double todayOffset){
        this.todayOffset = todayOffset;
    }

    public void setStartLabelShown(boolean startLabelShown){
        this.startLabelShown = startLabelShown;
    }

    public void setEndLabelShown(boolean endLabelShown){
        this.endLabelShown = endLabelShown;
    }

    public void setMilestone(boolean milestone){
        this.milestone = milestone;
    }

    /** Series type and style of the bar, taken over from its Gantt chart. */
    private int seriesType, seriesStyle;
    /**
     * The first constructor never assigns these, so they stay 0 until set or copied.
     */
    public int getSeriesType(){ return seriesType; }
    public void setSeriesType(int seriesType){ this.seriesType = seriesType; }
    public int getSeriesStyle(){ return seriesStyle; }
    public void setSeriesStyle(int seriesStyle){ this.seriesStyle = seriesStyle; }

    public ObjectList getDataSource(){
        return this.dataSource;
    }

    public void setDataSource(ObjectList objectList){
        this.dataSource = objectList;
    }

    /**
     * Property names match regardless of case. A switch becomes true only for the text true in any
     * case, so yes or 1 give false. Colors pass through OZ.parseIntLenient and then
     * OZ.normalizeRgb; thicknesses pass through OZ.parseDoubleLenient. Any other name, including
     * the plan and result fill colors, goes to CellShape.setProperty and its answer is returned.
     * The six names handled here always return true.
     */
    @Override
    public boolean setProperty(String propertyName, String propertyValue){
        if (OZ.compareIgnoreCase(propertyName,
                "USEPLANBARBORDER") == 0){
            this.usePlanBarBorder =
                    OZ.compareIgnoreCase(propertyValue, "true") == 0;
        } else if (OZ.compareIgnoreCase(propertyName,
                "USERESULTBARBORDER") == 0){
            this.useResultBarBorder =
                    OZ.compareIgnoreCase(propertyValue, "true") == 0;
        } else if (OZ.compareIgnoreCase(propertyName,
                "PLANBARBORDERCOLOR") == 0){
            this.planBarBorderColor = OZ.normalizeRgb(OZ.parseIntLenient(
                    propertyValue));
        } else if (OZ.compareIgnoreCase(propertyName,
                "RESULTBARBORDERCOLOR") == 0){
            this.resultBarBorderColor = OZ.normalizeRgb(OZ.parseIntLenient(
                    propertyValue));
        } else if (OZ.compareIgnoreCase(propertyName,
                "PLANBARBORDERTHICKNESS") == 0){
            this.planBarBorderThickness = OZ.parseDoubleLenient(propertyValue);
        } else if (OZ.compareIgnoreCase(propertyName, "RESULTBARBORDERTHICKNESS") == 0){
            this.resultBarBorderThickness = OZ.parseDoubleLenient(propertyValue);
        } else {
            return super.setProperty(propertyName, propertyValue);
        }
        return true;
    }

    /**
     * Mirrors setProperty for the same six names. Switches come back as Boolean, colors as
     * IntValue after OZ.toOpaqueRgb, and thicknesses as DoubleValue. Other names go to
     * CellShape.getProperty, whose result, including the OZ.lock sentinel, is returned unchanged.
     */
    @Override
    public Object getProperty(String propertyName){
        if (OZ.compareIgnoreCase(propertyName,
                "USEPLANBARBORDER") == 0){
            return (Object) (this.usePlanBarBorder ? Boolean.TRUE : Boolean.FALSE);
        }
        if (OZ.compareIgnoreCase(propertyName,
                "USERESULTBARBORDER") == 0){
            return (Object) (this.useResultBarBorder ? Boolean.TRUE : Boolean.FALSE);
        }
        if (OZ.compareIgnoreCase(propertyName,
                "PLANBARBORDERCOLOR") == 0){
            return new IntValue(OZ.toOpaqueRgb(this.planBarBorderColor));
        }
        if (OZ.compareIgnoreCase(propertyName, "RESULTBARBORDERCOLOR") == 0){
            return new IntValue(OZ.toOpaqueRgb(this.resultBarBorderColor));
        }
        if (OZ.compareIgnoreCase(propertyName, "PLANBARBORDERTHICKNESS") == 0){
            return new DoubleValue(this.planBarBorderThickness);
        }
        if (OZ.compareIgnoreCase(propertyName, "RESULTBARBORDERTHICKNESS") == 0){
            return new DoubleValue(this.resultBarBorderThickness);
        }
        Object result = super.getProperty(propertyName);
        if (result != OZ.lock){
            return result;
        }
        return OZ.lock;
    }

    /**
     * The value is stored and returned as given; no OZ.normalizeRgb step is applied, unlike the
     * border colors set by name.
     */
    public int getPlanBarColor(){
        return this.planBarColor;
    }

    public void setPlanBarColor(int planBarColor){
        this.planBarColor = planBarColor;
    }

    public int getResultBarColor(){
        return this.resultBarColor;
    }

    public void setResultBarColor(int resultBarColor){
        this.resultBarColor = resultBarColor;
    }

    public boolean isUsePlanBarBorder(){
        return this.usePlanBarBorder;
    }

    public void setUsePlanBarBorder(boolean usePlanBarBorder){
        this.usePlanBarBorder = usePlanBarBorder;
    }

    public boolean isUseResultBarBorder(){
        return this.useResultBarBorder;
    }

    public void setUseResultBarBorder(boolean useResultBarBorder){
        this.useResultBarBorder = useResultBarBorder;
    }

    public int getPlanBarBorderColor(){
        return this.planBarBorderColor;
    }

    /**
     * Stores the value as given, without the OZ.normalizeRgb step that setProperty applies to this
     * same field.
     */
    public void setPlanBarBorderColor(int planBarBorderColor){
        this.planBarBorderColor = planBarBorderColor;
    }

    public int getResultBarBorderColor(){
        return this.resultBarBorderColor;
    }

    public void setResultBarBorderColor(int resultBarBorderColor){
        this.resultBarBorderColor = resultBarBorderColor;
    }

    public double getPlanBarBorderThickness(){
        return this.planBarBorderThickness;
    }

    /**
     * Any double is accepted here, including zero or a negative value, since nothing checks the
     * range.
     */
    public void setPlanBarBorderThickness(double planBarBorderThickness){
        this.planBarBorderThickness = planBarBorderThickness;
    }

    public double getResultBarBorderThickness(){
        return this.resultBarBorderThickness;
    }

    public void setResultBarBorderThickness(double resultBarBorderThickness){
        this.resultBarBorderThickness = resultBarBorderThickness;
    }
}
