/*
 * Keeps per-thread context that newly started threads inherit: a single string value and a string
 * map. MapInheritableThreadLocal gives each thread an empty map and hands each child thread a copy
 * of its parent's map, so later map changes in one thread do not reach the other.
 */
package oz.scheduler;

import java.util.Map;

/**
 *  Thread-inherited single value and key/value map.
 */
public class ThreadContext
{
    /**
     * A child thread starts with the value its parent held when the child was created; later
     * setThreadValue calls in either thread do not affect the other.
     */
    private static final InheritableThreadLocal threadValue = new InheritableThreadLocal();

    private static final InheritableThreadLocal threadMap = new MapInheritableThreadLocal();
    
    public static void putValue(String key, String value)
    {
    	((Map)threadMap.get()).put(key, value);
    }

    public static void removeValue(String key)
    {
    	Map values = (Map)threadMap.get();
    	if ( values != null )
    	{
    		values.remove(key);
    	}
    }
    
    public static String getValue( String key)
    {
    	return (String)((Map)threadMap.get()).get(key);
    }
    
    public static void setThreadValue(String value)
    {
        threadValue.set(value);
    }

    public static void clearThreadValue()
    {
        threadValue.remove();
    }

    public static String getThreadValue()
    {
        return (String) threadValue.get();
    }
}
