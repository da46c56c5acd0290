/*
 * Holds a named, ordered set of holiday names with no duplicates. The set can be written to and
 * read from the OZ data streams as a name, a count and that many strings. TaskHolidayManager keeps
 * these groups and expands their names when it checks a schedule time.
 */
package oz.scheduler.holiday;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;

public class TaskHolidayGroup
{
    private String name = null;
    private List items = null;
    
    /**
     * A null name is rejected, and so is a name containing ';', because schedule lists passed to
     * isHoliday are split on that character.
     */
    public TaskHolidayGroup(String name)  throws SchedulerException
    {
        if(name == null || name.indexOf(";") != -1)
            throw new SchedulerException("name must not be null and consist ';' character");
            
        this.name = name;
        items = new ArrayList();
    }
    
    public String getName()
    {
        return name;
    }
    
    /**
     * A name already present is ignored, so adding "a" twice leaves one entry; order of first
     * insertion is kept.
     */
    public void addItem(String name)
    {
        if(!items.contains(name))
            items.add(name);
    }
    
    /**
     * Returns a new array, so callers can change it without touching the group's own list.
     */
    public String[] getItems()
    {
        return (String[])items.toArray(new String[0]);
    }
    
    public void clearItems()
    {
        if(items != null)
            items.clear();
        
        items = new ArrayList();
    }
 
    public void addItems(String[] names)
    {
        for(int i=0; i < names.length; i++)
        {
            if(!items.contains(names[i]))
                items.add(names[i]);
        }
    }
    
    /**
     * Names that are not present are skipped. List.remove drops a single occurrence, which is
     * enough because the add methods never store a duplicate.
     */
    public void removeItems(String[] names)
    {
        for(int i=0; i < names.length; i++)
        {
            items.remove(names[i]);
        }
    }
    
    /**
     * Expects the layout that writeTo produces. Each item goes through addItem, so a name repeated
     * in the stream collapses into one entry.
     */
    public void readFrom(OZDataInputStream in)
        throws IOException
    {
        name = in.readString();
        items = new ArrayList();
        int size = in.readInt();
        for(int i=0; i < size; i++) addItem(in.readString());
    }
    
    /**
     * Writes the name, then the item count, then each item; readFrom reads them back in the same
     * order.
     */
    public void writeTo(OZDataOutputStream out)
    	throws IOException
    {
        out.writeString(name);
        out.writeInt(items.size());
        String[] temp = getItems();
        
        for(int i=0; i < items.size(); i++)
            out.writeString(temp[i]);
    }
    
    /**
     * For a group "G" with items a and b this gives "[Name=G][refSize=2][a,b]".
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append("[Name=" + name + "]");
        sb.append("[refSize=" + items.size() + "]");
        sb.append("[");
        
        String temp[] = getItems();
        
        if(items.size() > 0)
            sb.append(temp[0]);
        
        for(int i=1; i < items.size(); i++)
        {
            sb.append("," + temp[i]);
        }
        
        sb.append("]");
        
        return sb.toString();    
    }
}
