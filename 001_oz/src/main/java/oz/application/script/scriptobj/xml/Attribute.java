/*
 * Wraps one DOM attribute for scripts, exposing its name and its value, which both text and value
 * return.
 */
package oz.application.script.scriptobj.xml;

import org.w3c.dom.Attr;

import oz.application.script.scriptobj.OZSDMScript;
import oz.client.shape.cmd.OZCmd;

public class Attribute extends OZCmd
{
	private OZSDMScript engine;
	private Attr attribute;
	
	public String jsGet_name(){ return attribute.getName(); }
	public String jsGet_text(){ return attribute.getValue(); }
	public String jsGet_value(){ return attribute.getValue(); }
	
	/**
	 * Leaves both fields null, so the getters only work on instances built with the owner-and-node
	 * constructor.
	 */
	public Attribute(){}
	
	public Attribute(Object owner ,Object node)
	{
		attribute = (Attr)node;
		engine = (OZSDMScript) owner;
	}
}
