/*
 * Wraps a DOM attribute map so scripts can read how many attributes it holds and fetch each one as
 * an Attribute script object created through the engine's context and scope.
 */
package oz.application.script.scriptobj.xml;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;

import oz.application.script.scriptobj.OZSDMScript;
import oz.client.shape.cmd.OZCmd;

import ozc.org.mozilla.javascript.Scriptable;

public class AttributeCollection extends OZCmd
{
	private OZSDMScript engine;
	private NamedNodeMap list = null;
	
	public AttributeCollection(){}
	
	public AttributeCollection(Object owner ,Object node)
	{
		list = (NamedNodeMap)node;
		engine = (OZSDMScript) owner;
	}
	
	public int jsGet_length(){ return list.getLength(); }
	
	/**
	 * Builds a new Attribute on every call, passing the engine and the DOM attribute at this
	 * zero-based index to its two-argument constructor.
	 */
	public Scriptable jsFunction_item( int idx ){ return (Scriptable)(engine.m_context.newObject(engine.m_scope, "Attribute", new Object[]{engine, (Attr)list.item(idx)})); }
}
