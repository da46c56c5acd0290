/*
 * Carries an array of FileInfo records. After the base fields comes a count, then each record,
 * serialized by FileInfo's own read and write. read always builds a fresh array of that count.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.FileInfo;

public class OZSCHDResponseFileInfo extends OZSCHDResponseAbstract 
{
	public OZSCHDResponseFileInfo()
	{
		super.setClassName("oz.scheduler.cp.message.OZSCHDResponseFileInfo");
	}


	private FileInfo[] fi = null;
	public void setFileInfo(FileInfo[] fi) {
		this.fi = fi;
	}

	public FileInfo[] getFileInfo() {
	  return fi;
	}

	public void read(OZDataInputStream oiis, int version)
	    throws IOException
	{
		super.read(oiis, version);
		// The count is not checked. A negative value makes the array allocation throw
		// NegativeArraySizeException.
		int size = oiis.readInt();
		fi = new FileInfo[size];
		for (int i=0; i<fi.length; i++) {
			fi[i] = new FileInfo();
			fi[i].read(oiis);
		}
	}

	public void write(OZDataOutputStream oiis)
	    throws IOException
	{
		super.write(oiis);
		// fi must be set before write. The count goes first so that read can allocate the array
		// before the records arrive.
		oiis.writeInt(fi.length);
		for(int i=0; i<fi.length; i++) {
			fi[i].write(oiis);
		}
	}
}
