/*
 * Lets scripts parse XML from a file path or a string into a DOM document, read its root element
 * and run XPath queries over it. Each load replaces the held document. Results come back as
 * Element or ElementCollection script objects, created through the engine's context and scope,
 * that wrap the live DOM nodes. XPath queries need setProperty to have switched the selection
 * language to xpath first, because that call is what creates the evaluator.
 */
package oz.application.script.scriptobj.xml;

import java.io.FileInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import lombok.SneakyThrows;
import app.core.OZ;
import oz.application.script.scriptobj.OZSDMScript;
import oz.client.shape.cmd.OZCmd;

import ozc.org.mozilla.javascript.Scriptable;

public class Document extends OZCmd
{
	private OZSDMScript engine;
	
	/**
	 * Set by load or loadXML and replaced by each later load, while wrappers already handed out
	 * keep referring to the old nodes.
	 */
	private org.w3c.dom.Document xDoc = null;
	private XPath xpath = null;
	
	public Document(){}
	
	public Document(Object owner)
	{
		engine = (OZSDMScript) owner;
	}
	
	public Scriptable jsGet_documentElement(){ return (Scriptable)(engine.m_context.newObject(engine.m_scope, "Element", new Object[]{engine, xDoc.getDocumentElement()})); }
	
	/**
	 * SneakyThrows lets the checked parse and I/O exceptions, and the argument-type Exception,
	 * reach the caller without a throws clause.
	 */
	@SneakyThrows
	public void jsFunction_load( Object filename )
	{
		if(OZ.isStringLike(filename))
		{
			FileInputStream istream = null;
			try
			{
				istream = new FileInputStream((String)filename);
				final DocumentBuilderFactory dbf;
				{
					DocumentBuilderFactory dbf2 = null;
					// Tries the JDK's built-in Xerces factory by class name and falls back to the
					// default factory lookup if that class cannot be loaded or created.
					try { dbf2 = (DocumentBuilderFactory) Class.forName("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl").newInstance(); } catch(Throwable e) { dbf2 = DocumentBuilderFactory.newInstance(); }
					dbf = dbf2;
				}
				// Namespace awareness gives elements a local name, which Element.tagName reads.
				dbf.setNamespaceAware(true);
				disableExternalEntities(dbf);
				final DocumentBuilder b = dbf.newDocumentBuilder();
				xDoc = b.parse(new InputSource(istream));
			}
			catch(Exception e)
			{
				throw(e);
			}
			finally
			{
				// Closing in finally releases the file whether parsing succeeded or threw.
				if(istream != null)
				{
					istream.close();
				}
			}
		}
		else
		{
			throw new Exception("Argument Type must be string");
		}
	}
	
	@SneakyThrows
	public void jsFunction_loadXML( Object filedata )
	{
		if(OZ.isStringLike(filedata))
		{
			try
			{
				StringReader istream = new StringReader((String)filedata);
				final DocumentBuilderFactory dbf;
				{
					DocumentBuilderFactory dbf2 = null;
					try { dbf2 = (DocumentBuilderFactory) Class.forName("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl").newInstance(); } catch(Throwable e) { dbf2 = DocumentBuilderFactory.newInstance(); }
					dbf = dbf2;
				}
				dbf.setNamespaceAware(true);
				disableExternalEntities(dbf);
				final DocumentBuilder b = dbf.newDocumentBuilder();
				xDoc = b.parse(new InputSource(istream));
			}
			catch(Exception e)
			{
				throw(e);
			}
		}
		else
		{
			throw new Exception("Argument Type must be string");
		}
	}
	
	@SneakyThrows
	public void jsFunction_setProperty( Object pName, Object pValue )
	{
		if(OZ.isStringLike(pName) && OZ.isStringLike(pValue))
		{
			// Only the pair SelectionLanguage and xpath, matched without regard to case, has any
			// effect; other string pairs are ignored silently.
			if("SelectionLanguage".equalsIgnoreCase((String)pName))
			{
				if("xpath".equalsIgnoreCase((String)pValue))
				{
					xpath = XPathFactory.newInstance().newXPath();
				}
			}
		}
		else
		{
			throw new Exception("Argument Type must be string");
		}
	}
	
	@SneakyThrows
	public Scriptable jsFunction_selectNodes( Object filter )
	{
		if(OZ.isStringLike(filter))
		{
			// Needs the evaluator that setProperty creates, and evaluates against the whole
			// document as the context node.
			XPathExpression expr = xpath.compile((String)filter);
			final Object result = expr.evaluate(xDoc, XPathConstants.NODESET);
			return (Scriptable)(engine.m_context.newObject(engine.m_scope, "ElementCollection", new Object[]{engine, (NodeList)result}));
		}
		else
		{
			throw new Exception("Argument Type must be string");
		}
	}
	
	// Keeps parsed documents from resolving external entities and DTDs
	private static void disableExternalEntities( DocumentBuilderFactory dbf )
	{
		try
		{
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch(ParserConfigurationException e)
		{
			// the parser does not support these features
		}
	}
}
