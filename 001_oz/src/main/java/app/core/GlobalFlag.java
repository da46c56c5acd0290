/*
 * Exposes the current SessionState's paused field as a static boolean.
 */
package app.core;

public class GlobalFlag
{
	public static boolean isEnabled()
		{ return SessionState.current().paused; }
	public static void setEnabled(boolean value)
		{ SessionState.current().paused = value; }
}
