package oz.viewer.bridge;

import app.core.ObjectList;

/** Run mode 2: a user command with its arguments goes to the program's listener (see ScriptBridge). */
public class CommandBridge
{
	public static void send(ObjectList args)
	{
		ScriptBridge.notify("OZUserActionCommand", ScriptBridge.toArray(args));
	}
}
