/*
 * Wraps a DOM node list so scripts can read how many nodes it holds and fetch each one as an
 * Element script object.
 */
package oz.application.script.scriptobj.xml;

import org.w3c.dom.NodeList;

import oz.application.script.scriptobj.OZSDMScript;
import oz.client.shape.cmd.OZCmd;

import ozc.org.mozilla.javascript.Scriptable;

public class ElementCollection extends OZCmd
{
	private OZSDMScript engine;
	private NodeList list = null;
	
	public ElementCollection(){}
	
	public ElementCollection(Object owner ,Object node)
	{
		list = (NodeList)node;
		engine = (OZSDMScript) owner;
	}
	
	public int jsGet_length(){ return list.getLength(); }
	
	/**
	 * Casts the node to an element, so entries such as text nodes from childNodes need an
	 * isElement check before item is called.
	 */
	public Scriptable jsFunction_item( int idx ){ return (Scriptable)(engine.m_context.newObject(engine.m_scope, "Element", new Object[]{engine, (org.w3c.dom.Element)list.item(idx)})); }
	public boolean jsFunction_isElement( int idx ){ if(list.item(idx) instanceof org.w3c.dom.Element) return true; else return false; }
}
