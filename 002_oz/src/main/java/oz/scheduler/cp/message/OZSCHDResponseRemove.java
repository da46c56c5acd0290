/*
 * A response that carries nothing beyond the base fields. read and write only delegate to the base
 * class, so the reply's class itself is the whole message.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class OZSCHDResponseRemove extends OZSCHDResponseAbstract 
{
	/**
	 * Records this class's fully qualified name with setClassName, like the other responses. The
	 * string must change if the class is moved or renamed.
	 */
	public OZSCHDResponseRemove()
	{
		super.setClassName("oz.scheduler.cp.message.OZSCHDResponseRemove");
	}

	/**
	 * @param oiis
	 * @param version
	 * @throws IOException
	 * @see oz.scheduler.cp.message.OZSCHDResponseAbstract#read(oz.framework.cp.io.OZDataInputStream,
	 *      int)
	 */
	public void read(OZDataInputStream oiis, int version) throws IOException
	{
		super.read(oiis, version);
	}

	/**
	 * @param oois
	 * @throws IOException
	 * @see oz.scheduler.cp.message.OZSCHDResponseAbstract#write(oz.framework.cp.io.OZDataOutputStream)
	 */
	public void write(OZDataOutputStream oois) throws IOException
	{
		super.write(oois);
	}

}
