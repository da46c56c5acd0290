package oz.dm.meta;

import org.xml.sax.AttributeList;

/**
 * A SCRIPT element of an ODI: the JavaScript of one event (EVENTID) of a component, the one named
 * by its NAME or else the element it stands in. Once its text is read it goes to the module.
 */
public class OZScriptEvent extends OZAbstractComponent implements OZTextable {

    public static final String ATTR_EVENTID = "EVENTID";

    private int eventID;
    private String componentName;
    private final StringBuffer text = new StringBuffer();

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        try {
            eventID = Integer.parseInt(atts.getValue(ATTR_EVENTID).trim());
        } catch (RuntimeException e) {
            cat.warn("SCRIPT has no event ID: " + atts.getValue(ATTR_EVENTID));
        }
    }

    /** The component the script is for, when the element names none. */
    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public int getEventID() {
        return eventID;
    }

    public void addChars(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    public void completeText() {
        String target = name != null && name.length() > 0 ? name : componentName;
        if (module instanceof OZDataModuleImpl)
            ((OZDataModuleImpl) module).addScript(eventID, target, text.toString());
    }
}
