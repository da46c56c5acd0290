package oz.scheduler;

import java.util.HashMap;
import java.util.Map;

/**
 * Each thread starts with an empty HashMap, and each child gets its own copy, so writes do not
 * leak between threads.
 */
class MapInheritableThreadLocal extends InheritableThreadLocal
{
    /**
     * Each thread starts with an empty map.
     */
    @Override
    protected Map initialValue()
    {
        return new HashMap();
    }

    /**
     * Gives the child thread its own copy of the parent's map.
     *
     * @param parentValue the parent thread's value
     */
    protected Map childValue(Map parentValue)
    {
        //
        // make a copy in case the parent changes
        //
        return new HashMap(parentValue);
    }

    @Override
    protected Object childValue(Object parentValue)
    {
        // The override of the untyped method is the one ThreadLocal calls; it forwards to the Map
        // version.
        return childValue((Map) parentValue);
    }
}
