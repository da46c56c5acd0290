/*
 * Reads the stress-test settings from a properties file into public fields and builds client
 * objects from them. load and loadServlet parse the same keys, choose between an ip/port and a url
 * connection, and keep the data-module defaults unless the file overrides them. load ends the
 * process on bad connection or data-module settings, while loadServlet throws instead. The two API
 * getters pick a constructor by serverType, so a loader must run first; write prints the settings
 * back as key=value lines.
 */
package oz.server.stress;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oz.dm.DMConst;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkAPI;
import oz.framework.cp.client.OZAPIChannel;

public class StressProperties {
	public int    serverType;
	public int    port;
	public String ip;
	public String url;
	public String category;
	public String resultfilename;
	public String reportnames;
	public int    threadCount;
	public String user;
	public String pass;
	public String odinames;
	public int repeat_term;
	public int repeat_count;
	/**
	 * Defaults used when the file omits the matching data-module keys; they pass through DMConst
	 * both when loading and when writing.
	 */
	int dmFetchMode=17;
	int dmClientType=1;
	int dmServerType=32;

	/**
	 * Outside this package, instances can only come from loadServlet.
	 */
	StressProperties(){}
	
	OZAPIChannel repositoryApi = null;
	
	// serverType 1: ip/port connection, 2: url connection
	OZAPIChannel getRepositoryApi(boolean debug_mode) throws OZCPException{
		if (repositoryApi == null) {
			if (serverType == 1) {
				return new OZAPIChannel(ip, port, user, pass, debug_mode);
			}
			else if (serverType == 2) {
				return new OZAPIChannel(url, user, pass, debug_mode);
			}
			else {
				return null;
			}
		}
		else {
			return repositoryApi;
		}
	}
	
	OZFrameworkAPI frameworkApi = null;
	/**
	 * Same selection as getRepositoryApi for the framework client: a new object on every call
	 * while frameworkApi is null, and null for any other serverType.
	 */
	OZFrameworkAPI getFrameworkApi(boolean debug_mode) throws OZCPException{
		if (frameworkApi == null) {
			if (serverType == 1) {
				return new OZFrameworkAPI(ip, port, user, pass, debug_mode);
			}
			else if (serverType == 2) {
				return new OZFrameworkAPI(url, user, pass, debug_mode);
			}
			else {
				return null;
			}
		}
		else {
			return frameworkApi;
		}

	}	
	public String getResultFileName() {
		return resultfilename;
	}
	
	/**
	 * Splits reportnames on semicolons; StringTokenizer drops empty pieces, so a;;b; gives the two
	 * names a and b. StressTester pairs index i here with index i of getODINames.
	 */
	public String[] getReportNames() {
		Vector rnames = new Vector();
		StringTokenizer tokenizer = new StringTokenizer(reportnames, ";");
		while( tokenizer.hasMoreElements() ) {
			rnames.addElement(tokenizer.nextToken());
		}
		String[] names = new String[rnames.size()];
		rnames.toArray(names);
		return names;
	}
	
	/**
	 * Same split for odinames; the result must line up one-to-one with getReportNames.
	 */
	public String[] getODINames() {
		Vector onames = new Vector();
		StringTokenizer tokenizer = new StringTokenizer(odinames, ";");
		while( tokenizer.hasMoreElements() ) {
			onames.addElement(tokenizer.nextToken());
		}
		String[] names = new String[onames.size()];
		onames.toArray(names);
		return names;
	}	
	
	public int getThreadCount() {
		return threadCount;
	}

	/**
	 * Uses the same key names load reads, but the data-module values go through
	 * DMConst.ConstToString; any exception there prints the stack trace and ends the process with
	 * status -1.
	 */
	public void write(PrintStream output) {
		output.println("server.type=" + serverType);
		output.println("server.ip=" + ip);
		output.println("server.port=" + port);
		output.println("server.url=" + url);
		output.println("user=" + user);
		output.println("pass=" + pass);
		output.println("repository.category=" + category);
		output.println("report.names=" + reportnames);
		output.println("odi.names=" + odinames);
		try{
		output.println("datamodule.fetch_mode=" + DMConst.ConstToString(dmFetchMode));
		output.println("datamodule.server_type=" + DMConst.ConstToString(dmServerType));
		output.println("datamodule.client_type=" + DMConst.ConstToString(dmClientType));
		} catch (Exception e) { e.printStackTrace(); System.exit(-1); }
		output.println("thread.count=" + threadCount);
		output.println("result.filename=" + resultfilename);
		output.println("repeat_term="+repeat_term);
		output.println("repeat_count="+repeat_count);
	}	
	/**
	 * Copies each key from a Properties table into a new instance; numeric keys are parsed only
	 * when present and non-empty, and Integer.parseInt throws NumberFormatException on other text.
	 */
	static StressProperties load(String filename) throws FileNotFoundException, IOException {
		StressProperties properties = new StressProperties();
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(filename)) { p.load(in); }
		properties.url = p.getProperty("server.url");
		properties.ip = p.getProperty("server.ip");
		String portStr = p.getProperty("server.port");
		if (portStr != null && portStr.length() > 0) {
			properties.port = Integer.parseInt(portStr);
		}
		// A non-empty url wins over ip and port: with both server.url and server.ip set,
		// serverType becomes 2. ip/port mode also needs a port above zero, so a missing or zero
		// port with no url ends the process.
		if (properties.url != null && properties.url.length() > 0) {
			properties.serverType = 2;
		}
		else if ( properties.ip != null && properties.ip.length() > 0 && properties.port > 0) {
			properties.serverType = 1;
		}
		else {
			System.out.println("server connection info is not set!");
			System.exit(-1);
		}		
		properties.category = p.getProperty("repository.category");
		properties.reportnames  = p.getProperty("report.names");
		properties.odinames = p.getProperty("odi.names");
		properties.resultfilename = p.getProperty("result.filename");
		String threadCountStr = p.getProperty("thread.count");
		if (threadCountStr != null && threadCountStr.length() > 0) {
			properties.threadCount = Integer.parseInt(threadCountStr);
		}	
		// threadCountStr is reused for the repeat keys; an absent key leaves the field at 0.
		threadCountStr = p.getProperty("repeat_term");
		if (threadCountStr != null && threadCountStr.length() > 0) {
			properties.repeat_term = Integer.parseInt(threadCountStr);
		}			
		threadCountStr = p.getProperty("repeat_count");
		if (threadCountStr != null && threadCountStr.length() > 0) {
			properties.repeat_count = Integer.parseInt(threadCountStr);
		}			
		properties.user = p.getProperty("user");
		properties.pass = p.getProperty("pass");		
		// Any exception from DMConst.StringToConst ends the process with status -1 instead of
		// reaching the caller.
		try {
			String dmFetchModeStr = p.getProperty("datamodule.fetch_mode");
			if (dmFetchModeStr != null && dmFetchModeStr.length() > 0) {
				properties.dmFetchMode = DMConst.StringToConst(dmFetchModeStr);
			}
			String dmServerTypeStr = p.getProperty("datamodule.server_type");
			if (dmServerTypeStr != null && dmServerTypeStr.length() > 0) {
				properties.dmServerType = DMConst.StringToConst(dmServerTypeStr);
			}
			String dmClientTypeStr = p.getProperty("datamodule.client_type");
			if (dmClientTypeStr != null && dmClientTypeStr.length() > 0) {
				properties.dmClientType = DMConst.StringToConst(dmClientTypeStr);
			}
		} catch (Exception e) { e.printStackTrace(); System.exit(-1); }
		return properties;
    }
	/**
	 * Same parsing as load, but connection and data-module failures reach the caller as exceptions
	 * instead of ending the JVM; a data-module error is rethrown as a plain Exception carrying
	 * only the original message.
	 */
	public static StressProperties loadServlet(String filename) throws FileNotFoundException, IOException, Exception{
		StressProperties properties = new StressProperties();
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(filename)) { p.load(in); }
		properties.url = p.getProperty("server.url");
		properties.ip = p.getProperty("server.ip");
		String portStr = p.getProperty("server.port");
		if (portStr != null && portStr.length() > 0) {
			properties.port = Integer.parseInt(portStr);
		}
		if (properties.url != null && properties.url.length() > 0) {
			properties.serverType = 2;
		}
		else if ( properties.ip != null && properties.ip.length() > 0 && properties.port > 0) {
			properties.serverType = 1;
		}
		else {
			System.out.println("server connection info is not set!");
			throw new Exception("server connection info is not set!");
		}		
		properties.category = p.getProperty("repository.category");
		properties.reportnames  = p.getProperty("report.names");
		properties.odinames = p.getProperty("odi.names");
		properties.resultfilename = p.getProperty("result.filename");
		String threadCountStr = p.getProperty("thread.count");
		if (threadCountStr != null && threadCountStr.length() > 0) {
			properties.threadCount = Integer.parseInt(threadCountStr);
		}	
		threadCountStr = p.getProperty("repeat_term");
		if (threadCountStr != null && threadCountStr.length() > 0) {
			properties.repeat_term = Integer.parseInt(threadCountStr);
		}			
		threadCountStr = p.getProperty("repeat_count");
		if (threadCountStr != null && threadCountStr.length() > 0) {
			properties.repeat_count = Integer.parseInt(threadCountStr);
		}			
		properties.user = p.getProperty("user");
		properties.pass = p.getProperty("pass");		
		try {
			String dmFetchModeStr = p.getProperty("datamodule.fetch_mode");
			if (dmFetchModeStr != null && dmFetchModeStr.length() > 0) {
				properties.dmFetchMode = DMConst.StringToConst(dmFetchModeStr);
			}
			String dmServerTypeStr = p.getProperty("datamodule.server_type");
			if (dmServerTypeStr != null && dmServerTypeStr.length() > 0) {
				properties.dmServerType = DMConst.StringToConst(dmServerTypeStr);
			}
			String dmClientTypeStr = p.getProperty("datamodule.client_type");
			if (dmClientTypeStr != null && dmClientTypeStr.length() > 0) {
				properties.dmClientType = DMConst.StringToConst(dmClientTypeStr);
			}
		} catch (Exception e) { e.printStackTrace(); throw new Exception("Exception : "+e.getMessage());}
		return properties;
    }
	
	//for testing	
	public static final void main(String[] args) throws Exception {
		// Reads a fixed local test file and echoes every parsed setting, password included, to
		// standard out.
		StressProperties p = load("d:/OZSource/OZServer/3.0/OZServer30_jre12/oz/server/stress/test.properties");
		p.write(System.out);
	}
}
