/*
 * Holds one string per thread; unlike OZLogThreadLocal, child threads do not inherit it.
 */
package oz;

public class OZThreadLocal
{
	/**
	 * Public and not final, so any code can reassign it.
	 */
	public static String FORCEDEBUG = ".FORCEDEBUG_";

	private static final ThreadLocal context = new ThreadLocal();

	public static void set(String c)    {    context.set(c);		}
	public static void unset()			{    context.remove();		}
	public static String get() 			{    return (String)context.get(); }
}
