package oz.application.script.scriptobj;

import java.util.HashMap;
import java.util.Map;

import app.core.ObjectList;
import oz.client.shape.cmd.OZCmdBase;

/**
 * The Global object an SDM script runs with: it hands out the data module maker
 * (GetOZDataModule) and the report parameters (GetParameter), and records script errors.
 */
public class OZReportScriptContainer extends OZCmdBase
{
	private static final long serialVersionUID = 1L;

	public Map<String, String> m_mapParam = new HashMap<String, String>();
	public ObjectList m_ParamNames = new ObjectList(String.class);
	public ObjectList m_ParamValues = new ObjectList(String.class);

	private OZSDMScript engine;
	private Object repositoryAgent;
	private Object dataManager;
	private String odiUrl = "";
	private Object ignoreType;
	private ZSOSDMMaker maker;
	private String lastError = "";

	public OZReportScriptContainer() {
	}

	public OZReportScriptContainer(Object scope, Object repositoryAgent, Object dataManager, Object odiUrl, Object ignoreType)
	{
		this.engine = (OZSDMScript) scope;
		this.repositoryAgent = repositoryAgent;
		this.dataManager = dataManager;
		this.odiUrl = odiUrl == null ? "" : odiUrl.toString();
		this.ignoreType = ignoreType;
	}

	/** the maker the script fills; made on first call and bound to the report's odi url */
	public Object jsFunction_GetOZDataModule()
	{
		if (maker == null)
		{
			maker = (ZSOSDMMaker) engine.m_context.newObject(engine.m_scope, "ZSOSDMMaker", new Object[] { engine, repositoryAgent, dataManager, ignoreType });
			maker.SetODI_OZURL(odiUrl);
		}
		return maker;
	}

	public String jsFunction_GetParameter(String name)
	{
		String value = m_mapParam.get(name);
		return value == null ? "" : value;
	}

	public void jsFunction__ERROR(String text)
	{
		lastError = text == null ? "" : text;
	}

	public String getLastError()
	{
		return lastError;
	}
}
