package oz.viewer.bridge;

import app.core.ObjectList;

/** Run mode 2: a page bind command (report index, page) goes to the program's listener (see ScriptBridge). */
public class EmbeddedBridge
{
	public static void dispatch(ObjectList args)
	{
		ScriptBridge.notify("OZPageBindCommand", ScriptBridge.toArray(args));
	}
}
