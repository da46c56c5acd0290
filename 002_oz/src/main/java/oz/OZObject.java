/*
 * Base for named objects that load from SAX attributes and save to DOM elements.
 * setAttr(AttributeList) passes each attribute to the subclass's setAttr(name, value). xmlSave
 * delegates to xmlBind. Both rethrow OZException unchanged and wrap any other throwable in an
 * AttrException carrying the object name.
 */
package oz;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.AttributeList;

public abstract class OZObject implements Cloneable, OZPersistent
{
	protected String name = "";
	
	@Override
	public boolean equals(Object object)
	{
		// Equality is identity via Object.equals, and only between OZObject instances.
		if (object instanceof OZObject)
			return super.equals(object);
		return false;
	}

	@Override
	public String toString()
	{
		return name;
	}

	public int getType() 
	{
		// Default type of -1; subclasses are expected to override it.
		return ERROR;	
	}

	public String getName()              
	{
		return name;
	}

	public void setName(String name)      
	{
		this.name = name;
	}

	public String getComponentName()     
	{
		return this.getClass().getName();
	}	
	
	public static final int ERROR = -1;

	public Object getETC() 
	{
		return null;
	}
	
	public PropertyDescriptor[] getETCDescriptors() throws IntrospectionException 
	{
		return null;
	}
	
	public PropertyDescriptor[] getOptionPropertyDescriptor()
	{
		return null;
	}
	
	public void setAttr(AttributeList atts) throws OZException
	{
		String current = null;

		try
		{
			// Process each attribute
			for (int i=0; i<atts.getLength(); i++)
			{
				current = atts.getName(i);
				// The boolean result is ignored. current is kept so a failure can report which
				// attribute was being applied.
				setAttr(current, atts.getValue(i));
			}
		}
		catch (OZException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			throw new AttrException(this.getName(), current, t);
		}
	}

	protected abstract boolean setAttr(String name, String value) throws OZException;

	protected abstract Element xmlBind(Document doc, Element parent) throws OZException;
	
	public final Element xmlSave(Document doc, Element parent) throws OZException
	{
		try
		{
			return xmlBind(doc, parent);
		}
		catch (OZException e)
		{
			throw e;
		}
		catch (Throwable t)
		{
			throw new AttrException(this.getName(), null, t);
		}
	}
	
	public boolean isDeleted()
	{
		return false;
	}
}
