package oz.dm.meta;

import org.xml.sax.AttributeList;

/**
 * A PROCEDUREPARAMETER element: a parameter of a stored procedure call, in the order of the
 * call's "?"; DIRECTION is IN (the default), OUT or INOUT.
 */
public class OZProcedureParameter extends OZParameterField {

    private String direction = "IN";

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        if (atts.getValue("DIRECTION") != null)
            direction = atts.getValue("DIRECTION").trim().toUpperCase();
    }

    public boolean isIn() {
        return !"OUT".equals(direction);
    }

    public boolean isOut() {
        return "OUT".equals(direction) || "INOUT".equals(direction);
    }
}
