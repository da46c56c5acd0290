package oz.application.script.scriptobj;

import app.core.OZ;
import oz.viewer.error.ReportableException;

import ozc.org.mozilla.javascript.Context;
import ozc.org.mozilla.javascript.RhinoException;
import ozc.org.mozilla.javascript.Scriptable;
import ozc.org.mozilla.javascript.ScriptableObject;

/**
 * JavaScript (Rhino) engine of a scripted data module (SDM): its own context and global scope in
 * which the SDM script runs. The script builds the data module through the SDM maker objects and
 * reads XML through the xml script objects; those host classes are created by class name in this
 * scope, so they are defined here. The context belongs to the thread that created the parser.
 */
public class OZSDMScript
{
	/**
	 * Host objects the SDM script and the maker create by class name (Context.newObject).
	 */
	private static final String[] HOST_CLASSES = {
		"oz.application.script.scriptobj.OZReportScriptContainer",
		"oz.application.script.scriptobj.ZSOSDMMaker",
		"oz.application.script.scriptobj.ZSOSDMMakerDataSet",
		"oz.application.script.scriptobj.ZSOMetaODI",
		"oz.application.script.scriptobj.xml.Document",
		"oz.application.script.scriptobj.xml.Element",
		"oz.application.script.scriptobj.xml.ElementCollection",
		"oz.application.script.scriptobj.xml.Attribute",
		"oz.application.script.scriptobj.xml.AttributeCollection",
	};

	public Context m_context;

	public ScriptableObject m_scope;

	private String sourceName = "SDMScript";

	/**
	 * Enters a Rhino context on the calling thread and builds the global scope with the standard
	 * objects and the host classes. name names the script in error messages.
	 */
	public void CreateScriptParser(String name)
	{
		if (name != null && name.length() != 0)
		{
			sourceName = name;
		}
		m_context = Context.enter();
		m_scope = m_context.initStandardObjects();
		for (int i = 0; i < HOST_CLASSES.length; i++)
		{
			// A host class that cannot be defined is reported and skipped; a script that uses it
			// fails when it creates one.
			try
			{
				ScriptableObject.defineClass(m_scope, Class.forName(HOST_CLASSES[i]).asSubclass(Scriptable.class));
			}
			catch (Throwable e)
			{
				ReportableException.printStackTrace_Debug(e);
			}
		}
	}

	/**
	 * Evaluates the script in the global scope and returns its value; a script error is reported
	 * and gives null.
	 */
	public Object RunScript(String script)
	{
		try
		{
			return m_context.evaluateString(m_scope, script, sourceName, 1, null);
		}
		catch (RhinoException e)
		{
			OZ.SEND_ERROR(e.getMessage());
			ReportableException.printStackTrace_Debug(e);
			return null;
		}
	}
}
