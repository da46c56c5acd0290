/*
 * Returns scheduler properties. After the base fields comes an int type. GET_TASKINFO then carries
 * two SortProperties in fixed order, and GET_SCHEDULER_CONFIG carries one. Any other type carries
 * only the type. read and write must agree on the count and order for each type.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;
import oz.util.SortProperties;

public class OZSCHDResponseProperty extends OZSCHDResponseAbstract implements 
IMessageConst
{
	private int type = 0;
	/**
	 * Single property set, used only for GET_SCHEDULER_CONFIG.
	 */
	private SortProperties property;

	public OZSCHDResponseProperty()
	{
		super.setClassName("oz.scheduler.cp.message.OZSCHDResponseProperty");
	}

	/**
	 * @return type
	 */
	public int getType()
	{
		return (type);
	}

	public void setType(int type)
	{
		this.type = type;
	}
	
	public void setProperty(SortProperties property)
	{
	      this.property = property;
	}
	  
	public SortProperties getProperty()
	{
	      return property;
	}  


	/**
	 * Used only for GET_TASKINFO. write needs at least two elements, and read always creates
	 * exactly two.
	 */
	private SortProperties[] properties = null;

	public SortProperties[] getProperties() {
		return properties;
	}
	   
	public void setProperties(SortProperties[] properties) {
		this.properties = properties;
	}
	   
	public void read(OZDataInputStream oiis, int version)
	    throws IOException
	{
		super.read(oiis, version);
		setType(oiis.readInt());

		switch (this.type)
		{
		case GET_TASKINFO:
		    // The two sets are read into index 0 and then index 1, the order in which write sends
		    // them.
		    properties =  new SortProperties[2];
			properties[0] = readProperties(oiis);
			properties[1] = readProperties(oiis);
			break;
		case GET_SCHEDULER_CONFIG:
			property = readProperties(oiis);
			break;
		}
	}

	public void write(OZDataOutputStream oois)
	    throws IOException
	{
		super.write(oois);
		oois.writeInt(getType());

		switch (this.type)
		{
		case GET_TASKINFO:
			writeProperties(oois, properties[0]);
			writeProperties(oois, properties[1]);
			break;
		case GET_SCHEDULER_CONFIG:
			// property must be set before write for this type.
			writeProperties(oois, property);
			break;
		}
	}
}
