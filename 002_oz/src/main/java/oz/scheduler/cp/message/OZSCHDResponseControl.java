/*
 * Carries the reply to a scheduler control request. After the common header comes an int type,
 * which decides the payload. For the PDF, export and print types that is a boolean; for
 * GET_VERSIONS a property set; for thread dumps a string. Other types carry a print or export
 * result object, a class-name map, or a batch of named files. read and write switch on the same
 * type constants and must stay in step. When receiving DIRECT_EXPORT_FILES, read writes each file
 * into a new directory under localTempPath, using getUniqueFile and resolveChild.
 */
package oz.scheduler.cp.message;

import com.ralreto.log4oz.OZLog;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.log.OZLogManager;
import oz.scheduler.DirectExportResult;
import oz.scheduler.DirectPrintResult;
import oz.scheduler.cp.IMessageConst;
import oz.util.SortProperties;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

public class OZSCHDResponseControl extends OZSCHDResponseAbstract implements IMessageConst {
	private static final OZLog log = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".OZSCHDResponseControl");
	
	/**
	 * Set through setType before write, or read from the stream; it picks which fields below are
	 * sent or filled.
	 */
	private int type;

	public OZSCHDResponseControl() {
		setClassName("oz.scheduler.cp.message.OZSCHDResponseControl");
	}
  
	public int getType() {
		return this.type;
	}
	
	public void setType(int i) {
		this.type = i;
	}
  
	private boolean result;
  
	public boolean getResult() {
		return this.result;
	}
	
	public void setResult(boolean result) {
		this.result = result;
	}
	
	private SortProperties schedulerVersions;
	
	public SortProperties getSchedulerVersions() {
		return this.schedulerVersions;
	}
	public void setSchedulerVersions(SortProperties props) {
		this.schedulerVersions = props;
	}
  
	private String threadDump;
  
	public String getThreadDump() {
		return this.threadDump;
	}
	
	public void setThreadDump(String threadDump) {
		this.threadDump = threadDump;
	}
	
	private DirectPrintResult directPrintResult;
	
	private DirectExportResult directExportResult;
  
	public DirectPrintResult getDirectPrintResult()
	{
		return directPrintResult;
	}
  
	public DirectExportResult getDirectExportResult()
	{
		return directExportResult;
	}
  
	public void setDirectPrintResult(DirectPrintResult directPrintResult)
	{
		this.directPrintResult = directPrintResult;
	}
  
	public void setDirectExportResult(DirectExportResult directExportResult)
	{
		this.directExportResult = directExportResult;
	}

	/**
	 * There is no getter here; read fills it for OZUDE_CLASSNAME_LIST, and write for that type
	 * needs it set first.
	 */
	private HashMap udeClass;
	public void setUDEClass(HashMap udeClass) {
		this.udeClass = udeClass;
	}
	
	/**
	 * For DIRECT_EXPORT_BYTE_ARRAY and for write, the values are byte arrays. After a
	 * DIRECT_EXPORT_FILES read, each value is instead the absolute path of the directory made for
	 * that file.
	 */
	private Hashtable directExportByteArray;
	
	public Hashtable getDirectExportByteArray() {
		return this.directExportByteArray;
	}
	private String localTempPath = "";
	public String getLocalTempPath() {
		return this.localTempPath;
	}
	public void setLocalTempPath(String localTempPath) {
		this.localTempPath = localTempPath;
	}
	public void setDirectExportByteArray(Hashtable directExportByteArray) {
		this.directExportByteArray = directExportByteArray;
	}
  
	@Override
	public void read(OZDataInputStream i, int version) throws IOException {
		// The version argument, not the one read from the stream, is what later sections pass to
		// the result objects' read methods.
		super.read(i, version);
		
		type = i.readInt();
		// Holds the entry count for the map and file types below.
		int readInt = 0;
		switch (type)
		{
		// The PDF, export and direct print types all carry a single boolean result.
		case MAKE_PDF:
		    this.result = i.readBoolean();
		    break;
		case MAKE_PDF_POOLING:
		    this.result = i.readBoolean();
		    break;
		case MAKE_EXPORT:
		case GET_DIRECT_PRINT:
		    this.result = i.readBoolean();
		    break;
		case GET_VERSIONS:
			this.schedulerVersions = this.readProperties(i);
			break;
		// Success and failure use the same export result layout.
		case DIRECT_EXPORT_TASKRESULT:
			this.directExportResult = new DirectExportResult();
			this.directExportResult.read(i, version);
			break;
		case DIRECT_EXPORT_TASKRESULT_FAIL:
			this.directExportResult = new DirectExportResult();
			this.directExportResult.read(i, version);
			break;
		case DIRECT_PRINT_TASKRESULT:
			this.directPrintResult = new DirectPrintResult();
			this.directPrintResult.read(i, version);
			break;
		case GET_THREAD_DUMP:
			this.threadDump = i.readString();
			break;
		case OZUDE_CLASSNAME_LIST:
			this.udeClass = new HashMap();
			readInt = i.readInt();
			for(int j=0; j<readInt; j++)
			{
				// The key must be read before the value, because the value's readString is
				// evaluated inside the put call.
				String l_key = i.readString();
				this.udeClass.put(l_key, i.readString());
			}
			break;
		case DIRECT_EXPORT_BYTE_ARRAY:
			this.directExportByteArray = new Hashtable();
			readInt = i.readInt();
			for(int j=0; j<readInt; j++)
			{
				String fileName = i.readString();
				int size = i.readInt();
				byte[] buffer = new byte[size];
				int offset = 0;
				// A single read may return fewer bytes than asked, so the loop repeats until size
				// bytes arrive. For example, size 100 filled by reads of 60 and 40 ends with
				// offset 100; a negative return means the stream ended early.
				while(offset < size) {
					int read = i.read(buffer, offset, size-offset);
					if(read < 0) {
						throw new EOFException();
					}
					offset += read;
				}
				directExportByteArray.put(fileName, buffer);
			}
			break;
		case DIRECT_EXPORT_FILES:
			this.directExportByteArray = new Hashtable();
			this.localTempPath = i.readString();
			readInt = i.readInt();
			for(int j=0; j<readInt; j++)
			{
				String fileName = i.readString();
				// Each file gets its own fresh directory, so two entries with the same name never
				// overwrite each other on disk.
				File unique = getUniqueFile(this.localTempPath);
				FileOutputStream fos = null;
				try {
					int size = i.readInt();
					byte[] buffer = new byte[size];
					int offset = 0;
					while(offset < size) {
						int read = i.read(buffer, offset, size-offset);
						if(read < 0) {
							throw new EOFException();
						}
						offset += read;
					}
					// resolveChild throws if the name would land outside the fresh directory. The
					// catch then logs it, and no file is written for that entry.
					fos = new FileOutputStream(resolveChild(unique, fileName));
					fos.write(buffer, 0, buffer.length);
					fos.flush();
					buffer = null;
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				} finally {
					StreamCloser.close(fos);
				}
				directExportByteArray.put(fileName, unique.getAbsolutePath());
			}
			break;
		}
		
	}
	
	/**
	 * Both paths are made canonical before comparing, so "..", "." and symbolic links are resolved
	 * first. For example, with base /tmp/123, the name "../a.pdf" becomes /tmp/a.pdf, which does
	 * not start with "/tmp/123/" and is rejected. A name that resolves to the base itself is
	 * rejected as well.
	 */
	private static File resolveChild(File dir, String name) throws IOException
	{
		File base = dir.getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if(!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}
	
	/**
	 * Uses the current time in milliseconds as the directory name. If that directory exists, it
	 * tries "name(1)", "name(2)" and so on until one is free. For example, if "12345" and
	 * "12345(1)" both exist, it creates and returns "12345(2)". The loop stops on the first name
	 * that does not exist.
	 */
	public File getUniqueFile(String sourcePath) 
	{
		File f = null;
		String unique = System.currentTimeMillis()+"";
		f = new File(sourcePath, unique);
		int canMakeIndex 				= 1;
		boolean created = false;
		boolean canMake	= false;
		if(!f.exists()) {
			canMake = true;
			f.mkdirs();
			created = true;
		}
		// the timestamp folder already exists, so try numbered variants
		while(!canMake && !created) {
			String dirName = unique + "(" + canMakeIndex + ")";
			f = new File(sourcePath, dirName);
			if(!f.exists()) {
				canMake = true;
				f.mkdirs();
				created = true;
			} else {
				canMakeIndex++;
			} 
		}
		return f;
	}
	
	@Override
	public void write(OZDataOutputStream o) throws IOException {
		// The header goes first so the receiver can read version and class name before the type.
		super.write(o);
		
		o.writeInt(this.type);
		
		switch (this.type)
		{
		case MAKE_PDF:
		    o.writeBoolean(this.result);
		    break;
		case MAKE_PDF_POOLING:
		    o.writeBoolean(this.result);
		    break;
		case MAKE_EXPORT:
		case GET_DIRECT_PRINT:
		    o.writeBoolean(this.result);
		    break;
		case GET_VERSIONS:
			this.writeProperties(o, this.schedulerVersions);
			break;
		case DIRECT_EXPORT_TASKRESULT:
			// This field must be set before writing these types, or write throws
			// NullPointerException.
			this.directExportResult.write(o, getVersion());
			break;		
		case DIRECT_EXPORT_TASKRESULT_FAIL:
			this.directExportResult.write(o, getVersion());
			break;
		case DIRECT_PRINT_TASKRESULT:
			this.directPrintResult.write(o, getVersion());
			break;
		case GET_THREAD_DUMP:
			o.writeString(this.threadDump);
			break;
		case OZUDE_CLASSNAME_LIST:
			o.writeInt(this.udeClass.size());
			// Pairs go out in HashMap iteration order; read rebuilds the map, so the order does
			// not matter.
			for(Object key : this.udeClass.keySet())
			{
				String l_key = (String)key;
				String l_value = (String) this.udeClass.get(l_key);
				o.writeString(l_key);
				o.writeString(l_value);
			}
			break;
		case DIRECT_EXPORT_BYTE_ARRAY:
			// Same per-file layout that read expects: name, int length, then the raw bytes.
			o.writeInt(this.directExportByteArray.size());
			for (Enumeration enumeration = this.directExportByteArray.keys(); enumeration.hasMoreElements();)
			{
				String name = (String)enumeration.nextElement();
				o.writeString(name);
				byte[] bytes = (byte[])this.directExportByteArray.get(name);
				o.writeInt(bytes.length);
				o.write(bytes, 0, bytes.length);
				bytes = null;
			}
			// The table is emptied and dropped after sending, so this type can be written only
			// once per instance; a second write fails on the null table.
			this.directExportByteArray.clear();
			this.directExportByteArray = null;
			break;		
		case DIRECT_EXPORT_FILES:
			// The temp path goes first, then the count and files in the same name, length, bytes
			// layout, so the table must hold byte arrays here.
			o.writeString(this.localTempPath);
			o.writeInt(this.directExportByteArray.size());
			for (Enumeration enumeration = this.directExportByteArray.keys(); enumeration.hasMoreElements();)
			{
				String name = (String)enumeration.nextElement();
				o.writeString(name);
				byte[] bytes = (byte[])this.directExportByteArray.get(name);
				o.writeInt(bytes.length);
				o.write(bytes, 0, bytes.length);
				bytes = null;
			}
			this.directExportByteArray.clear();
			this.directExportByteArray = null;
			break;
		}
	}
}
