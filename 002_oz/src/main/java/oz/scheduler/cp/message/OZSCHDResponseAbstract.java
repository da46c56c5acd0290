/*
 * Base for scheduler response messages, holding the header every response sends: id, password,
 * class name, version and, on newer protocol versions, viewer counts. Subclasses call super.read
 * and super.write first and then handle their own payload. writeProperties and readProperties give
 * subclasses a shared count-then-pairs encoding for SortProperties.
 */
package oz.scheduler.cp.message;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.run.PeriodicallyCheck;
import oz.util.SortProperties;

public abstract class OZSCHDResponseAbstract
{
	private String id = "";
	private String password = "";

	public String getId()
	{
		return id;
	}
	
	public void setId(String s)
	{
		id = s;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public void setPassword(String s)
	{
		password = s;
	}
	
	private String className = "";
	
	public String getClassName()
	{
		return className;
	}
	
	public void setClassName(String s)
	{
		className = s;
	}
  
	private int version = 0;
  
	public int getVersion()
	{
		return version;
	}
	
	public void setVersion(int i)
	{
		version = i;
	}

	/**
	 * Sent only when the version is at least SCHEDULER_CP_VIEWERCNT. write overwrites both counts
	 * with live semaphore figures, so setting them by hand has no effect on what is sent.
	 */
	public int viewer_cnt;
	public int viewer_max = 50;
	
	/**
	 * The viewer-count check uses the version argument passed in, not the version value just read
	 * from the stream.
	 */
	public void read(OZDataInputStream i, int version) throws IOException {
		setVersion(i.readInt());
		setClassName(i.readString());
		if(version >= IMessageConst.SCHEDULER_CP_VIEWERCNT) {
			viewer_cnt = i.readInt();
			viewer_max = i.readInt();
		}
	}
  
	public void write(OZDataOutputStream o) throws IOException {
		// write emits a fixed integer and the class name before the version and class name that
		// read consumes.
		int write_version = 6558;
		o.writeInt(write_version);
		o.writeString(getClassName());
		o.writeInt(getVersion());
		o.writeString(getClassName());
		if(getVersion() >= IMessageConst.SCHEDULER_CP_VIEWERCNT) {
			// The count is permits in use plus threads waiting, and the maximum is the total
			// permits.
			viewer_cnt = (PeriodicallyCheck.sema.getUsed()+PeriodicallyCheck.sema.getQueueLength());
			viewer_max = PeriodicallyCheck.sema.getPermits();
			o.writeInt(viewer_cnt);
			o.writeInt(viewer_max);
		}
	}
	
	/**
	 * Writes props.size() as the count, then one key and value string pair per name; a key with no
	 * value is sent as an empty string.
	 */
	public void writeProperties(OZDataOutputStream o, SortProperties props) throws IOException {
		Vector keys = props.propertyNames();
		Vector columns = new Vector();
		int size = props.size();
		String key = "";
		String value = "";
		o.writeInt(size);
		for(int i=0; i<keys.size(); i++) {
			key = (String)keys.elementAt(i);
			value = props.getProperty(key, "");
			o.writeString(key);
			o.writeString(value);
		}
	}
	
	/**
	 * Reads the count, then that many key and value string pairs in the order writeProperties
	 * emits them; a count of zero gives an empty SortProperties.
	 */
	public SortProperties readProperties(OZDataInputStream i) throws IOException {
		int size = i.readInt();
		SortProperties props = new SortProperties();
		String key = "";
		String value = "";
		for(int k=0; k<size; k++) {
			key = i.readString();
			value = i.readString();
			props.setProperty(key, value);
		}
		return props;
	}
}
