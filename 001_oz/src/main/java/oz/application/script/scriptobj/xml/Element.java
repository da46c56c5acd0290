/*
 * Wraps one DOM element for scripts, giving its namespace-local tag name and its text content. Its
 * child nodes and attributes come back as new ElementCollection and AttributeCollection objects,
 * made through the engine's context and scope on each read.
 */
package oz.application.script.scriptobj.xml;

import oz.application.script.scriptobj.OZSDMScript;
import oz.client.shape.cmd.OZCmd;

import ozc.org.mozilla.javascript.Scriptable;

public class Element extends OZCmd
{
	private OZSDMScript engine;
	private org.w3c.dom.Element element;
	
	public String jsGet_tagName(){ return element.getLocalName(); }
	/**
	 * getTextContent joins the text of all descendants, not only the direct text children.
	 */
	public String jsGet_text(){ return element.getTextContent(); }
		
	public Scriptable jsGet_childNodes(){ return (Scriptable)(engine.m_context.newObject(engine.m_scope, "ElementCollection", new Object[]{engine, element.getChildNodes()})); }
	public Scriptable jsGet_attributes(){ return (Scriptable)(engine.m_context.newObject(engine.m_scope, "AttributeCollection", new Object[]{engine, element.getAttributes()})); }
	
	public Element(){}
	
	public Element(Object owner ,Object node)
	{
		element = (org.w3c.dom.Element)node;
		engine = (OZSDMScript) owner;
	}
}
