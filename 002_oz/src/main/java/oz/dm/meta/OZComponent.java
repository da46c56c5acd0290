package oz.dm.meta;

import java.io.PrintStream;

import org.xml.sax.AttributeList;

/**
 * One element of a data module (ODI) tree: stores, sets, fields, parameters.
 * OZComponentFactory makes one per tag; the loader then sets its attributes and ends its loading.
 */
public interface OZComponent {

    /** Takes the attributes of the ODI element. */
    public void setAttr(AttributeList atts);

    /** Returns the attributes as read from the ODI element. */
    public AttributeList getAttr();

    /** The NAME of the element. */
    public String getName();

    public void setName(String name);

    /** Called when the element and its children have been read. */
    public void endLoading();

    /** Writes a description of this component. */
    public void PrintInfo(PrintStream out);
}
