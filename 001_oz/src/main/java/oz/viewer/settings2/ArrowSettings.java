/*
 * Holds arrow options on top of the inherited line settings. The constructor starts at direction
 * 1, style 1 and size 10. The name setters turn a direction or style name into its integer code.
 * copyTo first writes the base line fields and then these three onto another ArrowSettings.
 */
package oz.viewer.settings2;

import app.core.OZ;

public class ArrowSettings extends LineSettings {

    public ArrowSettings(ViewerContext context) {
        super(context);

        direction = 1; //normal
        arrowStyle = 1; //triangle
        arrowSize = 10;
    }

    public void setDirection(String name) {
        // Only the three listed names change the direction (normal 1, reverse 2, both 3); any
        // other name leaves the current code in place.
        if (OZ.compareIgnoreCase(name, "normal")==0) {
            direction = 1;
        } else if (OZ.compareIgnoreCase(name, "reverse")==0) {
            direction = 2;
        } else if (OZ.compareIgnoreCase(name, "both")==0) {
            direction = 3;
        }
    }

    public int getDirection() {
        return direction;
    }

    public void setArrowSize(int size) {
        arrowSize = size;
    }

    public int getArrowSize() {
        return arrowSize;
    }

    public void setArrowStyle(String name) {
        // Styles map to 1 through 6 in the order listed, so diamond gives 4; a name that matches
        // none of them keeps the current style.
        if (OZ.compareIgnoreCase(name, "triangle")==0) {
            arrowStyle = 1;
        } else if (OZ.compareIgnoreCase(name, "sharptriangle")==0) {
            arrowStyle = 2;
        } else if (OZ.compareIgnoreCase(name, "opentriangle")==0) {
            arrowStyle = 3;
        } else if (OZ.compareIgnoreCase(name, "diamond")==0) {
            arrowStyle = 4;
        } else if (OZ.compareIgnoreCase(name, "circle")==0) {
            arrowStyle = 5;
        } else if (OZ.compareIgnoreCase(name, "semicircle")==0) {
            arrowStyle = 6;
        }
    }

    public int getArrowStyle() {
        return arrowStyle;
    }

    public void copyTo(ArrowSettings fs) {
        super.copyTo(fs);

        fs.direction = direction;
        fs.arrowStyle = arrowStyle;
        fs.arrowSize = arrowSize;
    }

    //========================================
    private int direction;
    private int arrowStyle;
    private int arrowSize;

}
