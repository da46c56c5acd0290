/*
 * Holds one axis's settings as public mutable fields (id, title, colour, value range, scale,
 * offset, padding) that chart pieces such as AxisPoint read directly.
 */
package app.client.shape.chart;

import app.core.OZ;
import oz.script.builtin.ScriptContext;

import ozc.org.mozilla.javascript.Scriptable;

public class AxisSettings {
    public int axisId;
    public String title;
    public int color;
    public double minValue;
    public double maxValue;
    public float scale;
    public float offset;
    public float padding;
    protected Scriptable scriptScope;
    protected ScriptContext scriptObject;

    /**
     * Defaults to axis 1 titled Y1: black, scale 1, no offset or padding, equal minimum and
     * maximum, and no script scope or context attached.
     */
    public AxisSettings() {
        scriptScope = null;
        scriptObject = null;
        axisId = 1;
        title = "Y1";
        minValue = 3.65441351E8;
        maxValue = 3.65441351E8;
        color = OZ.rgb(0, 0, 0);
        scale = 1.0F;
        offset = 0.0F;
        padding = 0.0F;
    }
}
