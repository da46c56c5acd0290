/*
 * Turns conditional style definitions read from form nodes into two 16-slot tables of merged
 * properties, one for normal and one for highlight styles, indexed by a 4-bit state value.
 * parseElement reads the class name and the Conditional attribute. applyCondition turns each
 * condition into a key whose bits 16–19 mark which of four states are tested (Empty, Required,
 * Enable, Confirmed) and whose bits 0–3 give the required values. buildStyles then decides, for
 * every state value, which keyed bags apply and merges them from least to most specific.
 * getNormalStyle and getHighlightStyle read the finished tables, and mergeFrom fills gaps from
 * another instance built the same way.
 */
package app.client.shape;

import app.core.Bounds;
import app.core.EntryIterator;
import app.core.IntObjectMap;
import app.core.MapEntry;
import app.core.OZ;
import app.core.ObjectList;
import app.core.PropertyBag;
import oz.client.canvas.BaseCanvas;
import oz.util.form.AttributeMap;
import oz.util.form.FormNode;
import oz.util.form.FormArray;

public class StyleConditions
{
    /**
     * parseElement overwrites this for built-in component names, for "*" and for InputValue; any
     * other class name keeps the initial 1.
     */
    private int flags = 1; //condition for applying these styles
    private String className = "";
    /**
     * Slot index is the state value; a slot with no matching rule holds null, and the whole list
     * stays null until a build finds at least one rule.
     */
    private ObjectList normalStyles = null; //one entry per condition combination (16)
    /**
     * Parallel to normalStyles, but holds only keys that have bit 0x800000 set.
     */
    private ObjectList highlightStyles = null; 
 
    public int getFlags() { return flags; }
    public String getClassName() { return className; }
    private void clearNormalStyles()
    {
        normalStyles = null;
    }
 
    /**
     * The map must be keyed by condition keys in the format applyCondition produces, with
     * PropertyBag values; a null or empty map leaves both tables unusable (normalStyles null).
     */
    public void buildStyles(IntObjectMap map)
    {
        clearNormalStyles();
        if (map == null)
            return;
 
        //ordered list of style conditions containing boolean flags 
        ObjectList specMasks = new ObjectList(Bounds.class);
        //ordered list of style properties
        ObjectList specStyles = new ObjectList(PropertyBag.class);
        int index = 0;
        //build the specMasks and specStyles tables in the specified order.
        for (EntryIterator iter = map.values().iterator(); iter.hasNext() ; )
        { 
            // The key carries both the tested-state mask (bits 16–19) and the required values
            // (bits 0–3).
            int flags = iter.next().getKey();
            specStyles.add( (PropertyBag) map.get( flags)); 
            Bounds entry = new Bounds();
            entry.left = 0;
            entry.top = 0;
            entry.right = flags;
            // Sorting reorders specMasks on every state pass while specStyles keeps its order, so
            // bottom is the only link back to the matching bag.
            entry.bottom = index ++; //original position
            specMasks.add(entry);
        }
        int styleCount = specStyles.size();
        if (styleCount < 1)
        { 
            clearNormalStyles(); //no defs
            return;
        }
 
        normalStyles = new ObjectList(PropertyBag.class);
        highlightStyles = new ObjectList(PropertyBag.class);
 
        int max = 1;
        // With max at 1 this runs for states 0–15, and each pass appends exactly one slot to each
        // table, so a slot's position equals its state value.
        for (int i = 0; i < 16/max; i++) //0 … 15
        {
            //for each mask (0-15), find out how well this style rule matches it
            for (int j = 0; j < styleCount; j++)
            {
                //for each style item, compare its bitmask to its spec conditions
                Bounds entry = (Bounds) specMasks.get(j);
                PropertyBag mi = (PropertyBag) specStyles.get(j);

                // Entries are reused on every pass, so last state's match count and mask must be
                // cleared first.
                entry.left = 0;
                entry.top = 0;
            
                int styleFlags = entry.right;
                int specCount = 0;
 
                for (int k = 0; k < 4; k++)
                {
                    int flag = 1 << k;
                    if ((styleFlags & flag << 16) != 0) //check specifies condition
                    {
                        specCount ++; //count specified conditions
                        //check actual condition satisfies spec condition
                        if ((styleFlags & flag) == (i & flag))
                        {
                            entry.left ++;
                            entry.top |= flag;
                        }
                    }
                }
                // A partial match disqualifies the rule, so state 1 above ends with left 0. A key
                // with no tested bits also ends at 0 and is never applied.
                if (specCount > entry.left)
                {
                    entry.left = 0; //not all specified conditions match
                    entry.top = 0;
                }
            }
 
            //sort style items in increasing order of specificity
            sortEntries(specMasks);
 
            //find all properties which match the current conditions
 
            PropertyBag nprops = null; //merged normal style props
            PropertyBag hprops = null; //merged highlight style props

            int nCount = 0;
            for (int j = 0; j < styleCount; j++)
            {
                //for each spec, check if its flag is a subset of current i
                Bounds entry = (Bounds) specMasks.get(j);
                // Only rules whose every tested state matched survive the scoring loop with a
                // positive count.
                if (entry.left < 1)
                    continue; //condition spec does not match current flags
 
                PropertyBag mi = (PropertyBag) specStyles.get(entry.bottom);
                //spin thru the style item 
                for (EntryIterator iter2 = mi.ownProps.values().iterator(); iter2.hasNext() ; )
                { 
                    int ikey = iter2.next().getKey();
                    Object ival = mi.ownProps.get(ikey);
                    // Highlight keys go to the highlight bag and all other keys go to the normal
                    // bag, so one rule can feed both tables.
                    if ((ikey & 0x800000) != 0)
                    { 
                        if (hprops == null)
                            hprops = PropertyBag.create();
                        // putValue returns the bag to keep using. A key already set by a less
                        // specific rule is replaced here, which gives the specificity order its
                        // effect.
                        hprops = hprops.putValue(ikey, ival); //can be null
                    }
                    else
                    {
                        if (nprops == null)
                            nprops = PropertyBag.create();
                        nprops = nprops.putValue(ikey, ival); //can be null
                    }
                }
            }
            if (nprops != null)
            { 
                // Each slot gets its own bag, created per state, and it is marked shared before
                // being stored.
                nprops.shared = true; //freeze these props
                normalStyles.add(nprops);
            }
            else 
                normalStyles.add(null); //no properties
            if (hprops != null)
            { 
                hprops.shared = true; //freeze these props
                highlightStyles.add(hprops);
            }
            else 
                highlightStyles.add(null); //no properties
        }
    }
 
    /**
     * Orders by match count first. At equal counts the larger matched-bit mask sorts first, so the
     * rule with the smaller mask is merged later and wins.
     */
    private int compareEntries(Bounds e1, Bounds e2)
    {
        if (e1.left < e2.left) 
            return -1;
        else if (e1.left == e2.left)
        {
            if (e1.top > e2.top)
                return -1;
            else
            {
                if (e1.top == e2.top) 
                    return 0;
                else return 1;
            } 
        } else   
            return 1;
    }
 
    /**
     * Repeats full passes until one pass makes no swap. Equal entries never swap, so rules that
     * tie keep their current relative order.
     */
    private void sortEntries(ObjectList list)
    { 
        int size = list.size();
        boolean sorted = false;
        //simple Bubble sort -- only few items
        while (sorted == false)
        {
            sorted = true;
            for (int i = 1; i < size; i ++)
            { 
                Bounds e1 = (Bounds) list.get(i-1);
                Bounds e2 = (Bounds) list.get(i);
                if (compareEntries(e1, e2) > 0)
                { 
                    Bounds temp = (Bounds) list.get(i-1);
                    list.set(i-1, list.get(i));
                    list.set(i, temp);
                    sorted = false;
                }
            }
        }
    }
 
    public PropertyBag getNormalStyle( int flags)
    {
        // Only the low four state bits select a slot, so any caller flags map onto 0–15, the range
        // of the built tables.
        flags &= 0x0f;
        if (normalStyles == null) return null;
        return (PropertyBag) normalStyles.get( flags);
    }
 
    public PropertyBag getHighlightStyle( int flags)
    {
        flags &= 0x0f;
        if (highlightStyles == null) return null;
        return (PropertyBag) highlightStyles.get( flags);
    }
 
    private boolean applyCondition( AttributeMap parent, IntObjectMap map)
    {
        boolean found = false;
        FormNode attr = parent.getAttribute( "Condition");
        if (attr == null) return false;
        // Type 3 is the text node type, as in the other attribute checks below.
        if (attr.getType() != 3) //text
            return false;
 
        String condition = attr.getText();
        int flags = 0;
        // Within each pair the first keyword is tested first, so if both appear the first one
        // decides. The 0x01xxxx part marks the state as tested, and the low bit is its required
        // value.
        if (condition.indexOf("Empty") >= 0)
            flags |= 0x010001;
        else if (condition.indexOf("Nonempty") >= 0)
            flags |= 0x010000;
        if (condition.indexOf("Required") >= 0)
            flags |= 0x020002;
        else if (condition.indexOf("Optional") >= 0)
            flags |= 0x020000;
        if (condition.indexOf("Enable") >= 0)
            flags |= 0x040004;
        else if (condition.indexOf("Disable") >= 0)
            flags |= 0x040000;
        if (condition.indexOf("Confirmed") >= 0)
            flags |= 0x080008;
        else if (condition.indexOf("Unconfirmed") >= 0)
            flags |= 0x080000;
        // If no keyword was found, no tested-state bits are set and nothing is added to the map.
        if ((flags & ~0xffff) == 0)
            return found; //no supported conditions
 
        PropertyBag map2 = null;
 
        //BackgroundColor 
        attr = parent.getAttribute( "BackgroundColor");
        // The bag is created before parsing, so a color that fails to parse is reported but still
        // leaves an empty bag behind.
        if (attr != null && attr.getType() == 3)
        {
            if (map2 == null) map2 = PropertyBag.create();
            try 
            {
                String color = attr.getText();
                int argb = BaseCanvas.parseHexColor( color);
                map2 = map2.setIntValue( 1179657, argb);
           
            }
            catch (Throwable err) { OZ.SEND_ERROR(err.getMessage());}
        } 
 
        //TextColor
        attr = parent.getAttribute( "TextColor");
        if (attr != null && attr.getType() == 3)
        {
            if (map2 == null) map2 = PropertyBag.create();
            try 
            {
                String color = attr.getText();
                int argb = BaseCanvas.parseHexColor( color);
                map2 = map2.setIntValue( 1179658, argb);
            }
            catch (Throwable err) { OZ.SEND_ERROR(err.getMessage());}
        } 
        //HighlightFillColor
        attr = parent.getAttribute( "HighlightFillColor");
        if (attr != null && attr.getType() == 3)
        {
            if (map2 == null) map2 = PropertyBag.create();
            try 
            {
                String color = attr.getText();
                int argb = BaseCanvas.parseColorString( color);
                // The unsigned shift keeps alpha in 0–255; for example 0x80FF0000 gives rgb
                // 0xFF0000 and alpha 128.
                int alpha = (argb & 0xff000000) >>> 24;
                map2 = map2.setIntValue(8388609, argb & 0xffffff);
                map2 = map2.setInt( 8388610, alpha); ///0-255
            }
            catch (Throwable err) { OZ.SEND_ERROR(err.getMessage());}
        } 
 
        //HighlightStrokeColor
        attr = parent.getAttribute( "HighlightStrokeColor");
        if (attr != null && attr.getType() == 3)
        {
            if (map2 == null) map2 = PropertyBag.create();
            try 
            {
                String color = attr.getText();
                int argb = BaseCanvas.parseColorString( color);
                int alpha = (argb & 0xff000000) >>> 24;
                map2 = map2.setIntValue(8388611, argb & 0xffffff);
                map2 = map2.setInt( 8388612, alpha); ///0-255
            }
            catch (Throwable err) { OZ.SEND_ERROR(err.getMessage());}
        } 
 
        //HighlightStrokeThickness
        attr = parent.getAttribute( "HighlightStrokeThickness");
        // Accepts either a text node or type 4, and parses the text leniently into the thickness
        // value.
        if (attr != null && (attr.getType() == 3 || attr.getType() == 4))
        {
            if (map2 == null) map2 = PropertyBag.create();
            double width = OZ.parseDoubleLenient(attr.getText());
            map2 = map2.setFloat( 8388613, (float) width);
        } 
 
        //HighlightFillBlinking = Bool
        attr = parent.getAttribute( "HighlightFillBlinking");
        if (attr != null && (attr.getType() == 3 || attr.getType() == 5))
        {
            if (map2 == null) map2 = PropertyBag.create();
            // Only "true" or "yes" in any letter case enable blinking; any other text stores
            // false.
            boolean enable = (OZ.compareIgnoreCase( "true", attr.getText()) == 0)||
                (OZ.compareIgnoreCase( "yes", attr.getText()) == 0);
            map2 = map2.setBool( 8388614, enable);
        } 
        //HighlightStrokeBlinking = Bool
        attr = parent.getAttribute( "HighlightStrokeBlinking");
        if (attr != null && (attr.getType() == 3 || attr.getType() == 5))
        {
            if (map2 == null) map2 = PropertyBag.create();
            boolean enable = (OZ.compareIgnoreCase( "true", attr.getText()) == 0)||
                (OZ.compareIgnoreCase( "yes", attr.getText()) == 0);
            map2 = map2.setBool( 8388615, enable);
        } 
 
        // The Highlight* keys all have bit 0x800000 set, so buildStyles files them in the
        // highlight table, while the BackgroundColor and TextColor keys fall into the normal
        // table.
        if (map2 != null)
        {
            map2.shared = true; //prevent changes
            // Stored only when the bag's ownProps is non-null. A second condition with the same
            // keywords is put under the same flags key.
            if (map2.ownProps != null)
            {
                map.put( flags, map2);
                found = true;
            }
        } 
 
        return found;
    }
 
    /**
     * Returns true only when a class name and at least one usable condition were found, and in
     * that case the style tables are rebuilt from scratch.
     */
    public boolean parseElement( AttributeMap list) 
    {
        FormNode attr = list.getAttribute( "ClassName");
        // ClassName takes precedence, and Name is used only when ClassName is absent.
        if (attr == null) attr = list.getAttribute( "Name");
        if (attr == null || attr.getType() != 3)
            return false;
        className = attr.getText();
        if (OZ.isNullOrEmptyText(className)) return false;
 
        attr = list.getAttribute( "Conditional");
        if (attr == null)
            return false; //Conditional not used at all.
 
        // RadioButtonGroup is left out here and falls through to the last branch, so it is stored
        // with a leading "." like a user class.
        if (ShapeComponent.idsByTypeName.containsKey(className) &&
            className.equals("RadioButtonGroup") == false)
        {
            if (className.equals("Button") || className.equals("VideoPlayer"))
                flags = 4609; //Button 
            else
                flags = 4353;
        }
        else if (className.equals("*"))
            flags = 0; //All Classes
        else if (className.equals("InputValue"))
            flags = 4352; //InputValue 
        else if (className.charAt(0) != '.')
            className = "." + className; //user class
 
        IntObjectMap map = new IntObjectMap();
        boolean found = false;

        // Type 1 is a single attribute map and type 2 an array of them; inside an array, null
        // children and children of other types are skipped.
        if (attr.getType() == 1) //one condition
            found = applyCondition( (AttributeMap) attr, map);
        else if (attr.getType() == 2) //group of conditions
        { 
            FormArray list2 = (FormArray) attr;
            int size = list2.size();
            for (int i = 0; i < size; i++)
            {
                FormNode child = list2.get( i);
                if (child == null) continue;
                if (child.getType() == 1)
                    if (applyCondition( (AttributeMap) child, map))
                        found = true;
            }
        } 

        // If no condition produced properties, the tables from any earlier build are kept
        // unchanged.
        if (found)
        {
            buildStyles( map);
            return true;
        }
        else
            return false;
    }
 
    //copy style properties missing here from another instance
    public void mergeFrom( StyleConditions other)
    {
        // Both instances must already have built tables, since both normalStyles lists are read
        // without a null check. A slot that is null here stays null even if other has properties
        // for it.
        int count = normalStyles.size();
        for (int i = 0; i < count; i++)
        {
            PropertyBag props1 = (PropertyBag) normalStyles.get(i);
            if (props1 == null)
                continue;
            PropertyBag props2 = (PropertyBag) other.normalStyles.get(i);
            if (props2 == null)
                continue;
            for (EntryIterator iter = props2.ownProps.values().iterator(); iter.hasNext() ; )
            { 
                MapEntry entry = iter.next();
                int key = entry.getKey();
                Object value = entry.getValue();
                // Values from other are written straight into the bag already stored in this slot,
                // and only for keys that bag lacks, so this instance's own values always take
                // precedence.
                if (!props1.ownProps.containsKey(key)) 
                    props1.ownProps.put(key, value);
            }
        }
        count = highlightStyles.size();
        for (int i = 0; i < count; i++)
        {
            PropertyBag props1 = (PropertyBag) highlightStyles.get(i);
            if (props1 == null)
                continue;
            PropertyBag props2 = (PropertyBag) other.highlightStyles.get(i);
            if (props2 == null)
                continue; 
            for (EntryIterator iter = props2.ownProps.values().iterator(); iter.hasNext() ; )
            { 
                MapEntry entry = iter.next();
                int key = entry.getKey();
                Object value = entry.getValue();
                if (!props1.ownProps.containsKey(key)) 
                    props1.ownProps.put(key, value);
            }
        }
    }
 
}
