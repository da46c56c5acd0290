/*
 * Fixed header of a data-module stream: a prefix marker, a version, a tag and a count, read and
 * written in that order. Read rejects input whose prefix is not DEFAULT_PREFIX or whose version is
 * not listed in VersionInfo.versionArr, throwing IOException with a coded message. Write and
 * WriteRTCache emit the same four fields in the order Read expects, and SetAddress fills prefix,
 * version and tag with fallbacks to the defaults.
 */
package oz.dm;

import java.io.IOException;
import java.io.PrintStream;

import oz.dm.stream.DMOutputStream;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class Address  { 
	
	/**
	 * Read compares the stream's first string with this exact value, so changing it makes
	 * previously written streams unreadable.
	 */
	public static final String DEFAULT_PREFIX = "OZBINDEDDATAMODULE"; // no change!!
	public static final int	DEFAULT_VERSION = VersionInfo.STREAMING;
	public static final String DEFAULT_TAG = "";

	private String	prefix = null;	// --- Don't change.-- Refer to $DEFAULT_PREFIX$
	private int	version = -1;
	private String tag = null;		
	private int notHiddenListCount = -1; // Implicit column 을 제외한 List의 갯수 

	public Address() {
		prefix = DEFAULT_PREFIX;
		version = DEFAULT_VERSION;
		tag = DEFAULT_TAG;
		notHiddenListCount = 0;
	}

	public  String GetPrefix () { 
		return prefix; 
	}
	public  int	GetVersion () { 
		return version; 
	}
	public  String GetTag () { 
		return tag; 
	}
	public  int GetNotHiddenListCount () { 
		return notHiddenListCount; 
	}
	public  void SetPrefix (String prefix) { 
		this.prefix = prefix; 
	}
	public  void SetVersion (int version) { 
		this.version = version; 
	}
	public  void SetTag (String tag) { 
		this.tag = tag; 
	}
	public  void SetNotHiddenListCount (int count) { 
		notHiddenListCount = count; 
	}

	public  void Read(OZDataInputStream inputStream) throws IOException { 
		this.prefix = inputStream.readUTF2();

		// Checked before anything else is read, so a stream without the marker fails without
		// consuming the version or tag.
		if (!DEFAULT_PREFIX.equals(this.prefix)) {
			throw new IOException ("[OZ Error Code : 150101] It's not SDM file.");
		}
				
		this.version = inputStream.readInt(); 
		// A version is accepted if it appears anywhere in VersionInfo.versionArr, not only if it
		// equals DEFAULT_VERSION, even though the message names DEFAULT_VERSION as the expected
		// value.
		if ( !isSupportedVersion(version) ) {
			String errMsg = "[OZ Error Code : 150102] Invalid version of OZ Data Module Streaming. Expected "
				+ DEFAULT_VERSION + ", but read " + version;
			throw new IOException(errMsg);
		}
		
		this.tag = inputStream.readUTF2();
		this.notHiddenListCount = inputStream.readInt();
	}  

	/**
	 * Field order must match Read: prefix, version, tag, count.
	 */
	public  void Write(OZDataOutputStream outputStream) throws IOException { 
		outputStream.writeUTF2(prefix);
		outputStream.writeInt(version); 
		outputStream.writeUTF2(tag);
		outputStream.writeInt(notHiddenListCount);
	}
	
	public void WriteRTCache(DMOutputStream outputStream) throws IOException {
		outputStream.writeUTF2(prefix);
		outputStream.writeInt(version);
		outputStream.writeUTF2(tag);
		outputStream.writeInt(notHiddenListCount);
	}

	/**
	 * A null prefix or tag falls back to the defaults and a version of 0 or below falls back to
	 * DEFAULT_VERSION, so SetAddress(null, 0, null, n) yields the same prefix, version and tag as
	 * a new Address.
	 */
	public  void SetAddress (String prefix, int version, String tag, int notHiddenListCount) {
		if (prefix == null)
			this.prefix = new String (DEFAULT_PREFIX);
		else
			this.prefix = new String (prefix);
			
		if (version <= 0)
			this.version = DEFAULT_VERSION;
		else 
			this.version = version;
			
		if (tag == null)
			this.tag = new String (DEFAULT_TAG);
		else
			this.tag = new String (tag);
	}


	private boolean isSupportedVersion(int ver) {
		int[] versionArr = VersionInfo.versionArr;
		for (int i=0; i<versionArr.length; i++) {
			if (versionArr[i] == ver)
				return true;
		}
		return false;
	}
	


	public  boolean equalsVersion(int ver) {
		return (ver == version) ? true : false;
	}

	 public void PrintInfo (PrintStream ps) {
		ps.println();
		ps.println("<< Address Info >>");
		ps.println("prefix  : " + prefix);
		ps.println("version : " + version);
		ps.println("tag     : " + tag);
		ps.println("notHiddenListCount : " + notHiddenListCount);
		ps.println();
	}
	
	 /**
	  * Same content as PrintInfo, built as one string with "<BR>" after each line instead of
	  * newlines.
	  */
	 public String ToString (){
		String lineSp = "<BR>";
		return new String()
		.concat("<< Address Info >>" + lineSp)
		.concat("prefix: " + prefix + lineSp)
		.concat("version: " + Integer.toString(version) + lineSp)
		.concat("tag : " + tag + lineSp)
		.concat("notHiddenListCount: "+ Integer.toString(notHiddenListCount) + lineSp)
		.concat(lineSp);
	}
}
