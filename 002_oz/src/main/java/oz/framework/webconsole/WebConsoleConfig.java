/*
 * Loads, holds, exposes and saves the WebConsole settings: server alias, alias font color and date
 * format. The constructor reads the properties file, or built-in defaults when it is missing, then
 * normalises values through applyProperties. update reuses that same path. getProperties reports
 * current values, including access control taken from the security policy manager. save rewrites
 * the file only when the constructor recorded a path.
 */
package oz.framework.webconsole;

import com.ralreto.log4oz.OZLog;
import oz.webconsole.exception.WebConsoleException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oz.Helper;
import oz.framework.log.OZLogManager;
import oz.server.ManagerException;
import oz.server.OZServer;
import oz.server.ResourceManager;
import oz.util.SortProperties;
import oz.version.OZSERVERFRAMEWORKVER;
import oz.framework.errorcode.OZErrorCode;

public class WebConsoleConfig 
{
	
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".WebConsole");

	
	private String configPath = null;
	
   private static WebConsoleConfig instance;	
	
	private String serverAlias = null;
	private String serverAliasFontColor = null;

	private String dateFormat = "yyyy-MM-dd";
	private String accessControl = "false";
	
	/**
	 * In bare standalone mode with no file, configPath stays null, so a later save fails.
	 * Otherwise the path is kept even when the file is missing, letting save create it.
	 */
	public WebConsoleConfig(String path) throws ManagerException 
	{
		SortProperties p = null;
		if(OZServer.isBareStandAlone
		   && !(new File(path)).exists())
		{
			p = defaultProperties();
		}
		else
		{
			File file = new File(path);
			configPath = path;
			if(!file.exists()) {
				
				log.debug("can't find " + path);
				p = defaultProperties();
			}
			else {
				p = readFile(path);				
			}
		}
		
		applyProperties(p);
		
		// instance is set only after applyProperties succeeds, so it refers to the most recently
		// constructed, fully initialised config.
		instance = this;
	}
	
	private void applyProperties(SortProperties p) {
		
		// This is null when the key is absent. getProperties and save then render it as the text
		// "null".
		serverAlias = p.getProperty("ServerAlias");
		serverAliasFontColor = p.getProperty("ServerAliasFontColor", "#313131");		
		
		String dateFormat = p.getProperty("DateFormat", "yyyy-MM-dd");
		{
		
			// The value must match one whole pattern exactly. For example, "yyyy.MM.dd" or
			// "yyyy-MM-dd HH" falls back to "yyyy-MM-dd".
			Pattern pattern = Pattern.compile("yyyy-MM-dd|yyyy/MM/dd|MM-dd-yyyy|MM/dd/yyyy|dd-MM-yyyy|dd/MM/yyyy");
			Matcher matcher = pattern.matcher(dateFormat);
			boolean matches = matcher.matches(); 
			if(!matches) {
				dateFormat = "yyyy-MM-dd";
			}
		}
		
		this.dateFormat = dateFormat;
	}
	/**
	 * Reads the file as UTF-8. A read failure is logged with the working directory and rethrown as
	 * a ManagerException, while errors on close are ignored.
	 */
	private SortProperties readFile(String configPath) throws ManagerException 
	{
		FileInputStream input = null;
		
		try {
			System.out.println(" use '"+configPath+"' as log.properites");
			SortProperties p = new SortProperties();
			input = new FileInputStream(configPath);
			
			p.load(input, "utf-8");
			
			return p;
		}
		catch (IOException e) {
			
			File currPath = new File(".");
			String msg = "oz currnet path: " + currPath.getAbsolutePath() +  " [File Name : " + configPath + "] I/O Error. Fail to read this configuration file.";
			
			log.error(Helper.msg(OZErrorCode.WEBCONSOLE_GENERAL, msg), e);
			
			throw new ManagerException(OZErrorCode.WEBCONSOLE_GENERAL, "WebConsole", msg, e);
			
		} finally {
			try {
				if(input != null) input.close();
			} catch (IOException e) { }
		}
		
	}
	
	/**
	 * DateFormat is left out of these defaults, so applyProperties supplies its own fallback.
	 */
	private SortProperties defaultProperties() throws ManagerException {
		
		try {
			log.debug("loading default properties");
			
			String defaultConfig = 
				"ServerAlias=\n" +
				"ServerAliasFontColor=#313131\n";
			
			SortProperties sp = new SortProperties();
			sp.load(new BufferedReader(new StringReader(defaultConfig)));
			return sp;
		} catch (IOException e) {
			
			throw new ManagerException(OZErrorCode.WEBCONSOLE_GENERAL, "WebConsole", "fail to read properties");
		}
		
	}
	/**
	 * Builds a new snapshot on each call, so editing the result changes nothing until it is passed
	 * to update.
	 */
	public SortProperties getProperties() 
	{
		SortProperties properties = new SortProperties();
		properties.setProperty("ServerAlias", "" + this.serverAlias);
		properties.setProperty("ServerAliasFontColor", "" + this.serverAliasFontColor);
		
		properties.setProperty("DateFormat", "" + this.dateFormat);
		
		// AccessControl is read live from the security policy manager, not from this object, and
		// save does not write it.
		properties.setProperty("AccessControl", "" + ResourceManager.getInstance().getSecurityPolicyManagerEx().getAccessControl() + "");
		
		return properties;
	}

	public void update(SortProperties p) {
		log.debug("update WebConsole configuration.");
		
		applyProperties(p);
	}
	
	/**
	 * The file is truncated and rewritten in UTF-8 with a header, the alias, the color and the
	 * date format.
	 */
	public void save() throws WebConsoleException {
		FileOutputStream fileOut = null;
		PrintWriter out = null;
		
		try {
			
			log.info("Start save properties...");
			
			// A missing path is routed through the FileNotFoundException handler, so it surfaces
			// as the same no-file WebConsoleException.
			if (configPath == null) throw new FileNotFoundException("no configuration file path");
			fileOut = new FileOutputStream(configPath, false);
			try {
				out = new PrintWriter(new OutputStreamWriter(fileOut, "UTF-8"));
			} catch (UnsupportedEncodingException e) { }

			out.println("###");
			out.println("###    Configuraion of WebConsole Manager");
			out.println("###    Last Modified : " +  new java.util.Date());
			out.println("###");
			out.println();
			out.println("ServerAlias=" + this.serverAlias);
			out.println("ServerAliasFontColor=" + this.serverAliasFontColor);
			
			out.println("DateFormat=" + this.dateFormat);
			out.println();
			out.println("###    End.");

			out.flush();
			
			log.info("End save properties.");
			
		} catch (FileNotFoundException e) {
			String msg = "Fail to save webconsole configuration to file. ";
			log.error(Helper.msg(OZErrorCode.WEBCONSOLE_GENERAL_NOFILE, msg), e);
			throw new WebConsoleException(OZErrorCode.WEBCONSOLE_GENERAL_NOFILE, msg);			
			
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) { }
			
			try {
				if (fileOut != null) fileOut.close();
			} catch (Exception e) { }
		}
	}

}
