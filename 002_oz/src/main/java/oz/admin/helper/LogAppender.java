/*
 * Represents one log4j appender entry in a properties file. parse reads "log4j.appender.<alias>"
 * as the appender class and every "log4j.appender.<alias>.<attr>" key into the attribute table.
 * save writes them back in the same form. A LogAppenderHolder is created with a back-reference to
 * each instance.
 */
package oz.admin.helper;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class LogAppender
{
    private LogAppenderHolder holder;
    
    private Hashtable attributes = new Hashtable();

    private String type;
    private String alias;
    
    public LogAppender()
    {
        // Leaves alias null, so parse throws until setAlias is called.
        this(null, null);
    }

    public LogAppender(String alias)
    {
        this("org.apache.log4j.FileAppender", alias);
    }

    public LogAppender(String type, String alias)
    {
        this.holder = new LogAppenderHolder(this);
        this.alias = alias;
        this.type = type;
    }

    public void parse(Properties props)
    {
        if(alias == null)
        {
            throw new RuntimeException("Alias is not defined.");
        }
        
        // Clears old attributes so a re-parse keeps none from an earlier properties set.
        attributes.clear();
        String cat = "log4j.appender."+alias;
        this.type = props.getProperty(cat);

        if(this.type == null)
        {
            throw new RuntimeException("Appender Type not defined.");
        }
        
        Enumeration en = props.keys();
        
        cat = cat + ".";
        while(en.hasMoreElements())
        {
            String key = (String)en.nextElement();
            // The trailing dot in the prefix keeps alias A1 from matching "log4j.appender.A10.x".
            // Nested keys such as "layout.ConversionPattern" are stored whole under
            // "layout.ConversionPattern".
            if(!key.startsWith(cat)) continue;
            String value = props.getProperty(key);
            setAttribute(key.substring(cat.length()), value);
        }
    }
    
    public void setAttribute(String name, String value)
    {
        attributes.put(name, value);
    }

    public String getAttribute(String name)
    {
        return (String)attributes.get(name);
    }

    public String getType()
    {
        return type;
    }

    public String getAlias()
    {
        return alias;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public Hashtable getAttributes()
    {
        return attributes;
    }

    public String getLayoutType()
    {
        return (String)attributes.get("layout");
    }
    
    public void save(PrintWriter out)
    {
        out.println();
        out.println("#");
        out.println("# APPENDER : "+getAlias());
        out.println("#");
        String cat = "log4j.appender."+this.alias;
        out.println(cat + "=" + this.type);
        cat = cat + ".";
        
        // Hashtable enumeration order is unspecified, so attribute lines may be written in any
        // order.
        Enumeration en = attributes.keys();
        
        while(en.hasMoreElements())
        {
            String key = (String)en.nextElement();
            String value = (String)attributes.get(key);
            out.println(cat + key + "=" + value);
        }
    }
    
}
