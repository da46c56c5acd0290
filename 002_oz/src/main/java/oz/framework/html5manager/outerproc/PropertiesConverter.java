/*
 * Turns viewer settings given as JSON or maps into SortProperties. fromJsonArray and
 * fromMultipleViewers read flat arrays of alternating names and values and drop connection server,
 * port and servlet keys. applyServerDefaults then sets the servlet URLs. fromMultipleViewers also
 * writes each Base64 OZD file into the session folder and prefixes the settings of every viewer
 * after the first with "childN.". fromJsonObject and fromMap copy every entry as a string and add
 * the processor id.
 */
package oz.framework.html5manager.outerproc;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import oz.OZThreadLocal;
import oz.dm.meta.xmldtd.Base64;
import oz.framework.log.OZLogManager;
import oz.framework.svgviewer.SVGViewerException;
import oz.server.ResourceManager;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.version.OZSCHEDULERVER;
import oz.webconsole.util.StreamCloser;

public class PropertiesConverter {

	private static final OZLog LOG = OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".JSONUtils");
	/**
	 * These keys are matched with endsWith against the lower-cased name, so prefixed forms such as
	 * "child1.connection.port" are dropped as well.
	 */
	private static String servletKey = "connection.servlet";
	private static String agentServletKey = "repository_agent.ozserver.servlet";
	private static String serverKey = "connection.server";
    private static String portKey = "connection.port";
    private static String agentServerKey = "repository_agent.ozserver.server";
    private static String agentPortKey = "repository_agent.ozserver.port";

	public static SortProperties fromJsonArray(String jsonString, String arrayName, String avrUrl, String inputUrl) throws ParseException {
		SortProperties props = new SortProperties();
		JSONArray jsonArray = (JSONArray) parseJsonObject(jsonString).get(arrayName);
		String propName = null;
		int childCount = 0;  	
		// The array alternates names and values, so ["a","1","b","2"] gives a=1 and b=2. An odd
		// length makes get(i + 1) throw IndexOutOfBoundsException.
		for (int i = 0; i < jsonArray.size(); i+=2) {
			propName = jsonArray.get(i).toString();
			if (!propName.toLowerCase().endsWith(servletKey) && !propName.toLowerCase().endsWith(agentServletKey) &&
					!propName.toLowerCase().endsWith(serverKey) && !propName.toLowerCase().endsWith(agentServerKey) && 
	    			!propName.toLowerCase().endsWith(portKey) && !propName.toLowerCase().endsWith(agentPortKey)) {
	  			props.setProperty(propName, jsonArray.get(i + 1).toString());
	  			// The child count comes from the input's viewer.childcount entry, with 0 passed as
	  			// the fallback, and tells applyServerDefaults how many child servlet keys to set.
	  			if(propName.equalsIgnoreCase(childCountKey)) {
	            	childCount = StringUtil.toInt(props.getProperty(propName), 0);
	  			}
			}
    	}
		applyServerDefaults(props, avrUrl, inputUrl, childCount);
		return props;
	}
	
	private static String childPrefix = "child";
	private static String openFileKey = "connection.openfile";
	private static String openFileSuffixKey = ".connection.openfile";
	private static String childCountKey = "viewer.childcount";
	
	/**
	 * b64ozdFiles and arrayNames are parallel, and each arrayNames entry is JSON array text for
	 * the viewer at the same index. With three files, viewer 0 gets connection.openfile and
	 * unprefixed keys, viewers 1 and 2 get child1. and child2. keys, and viewer.childcount becomes
	 * 2.
	 */
	public static SortProperties fromMultipleViewers(String[] b64ozdFiles, String[] arrayNames, String sessionId, String avrUrl, String inputUrl) throws SVGViewerException, ParseException {
		SortProperties props = new SortProperties();
		for(int i=0; i<b64ozdFiles.length; i++) {
			if(i==0) {
				props.setProperty(openFileKey, writeOzdFile(sessionId, b64ozdFiles[i], i));
			} else {
				props.setProperty((childPrefix+i+openFileSuffixKey), writeOzdFile(sessionId, b64ozdFiles[i], i));
			}
			JSONArray jsonArray = parseJsonArray(arrayNames[i]);
			String propName = null;
			for (int j = 0; j < jsonArray.size(); j+=2) {
				propName = jsonArray.get(j).toString();
				String propValue = jsonArray.get(j + 1).toString();
				if (!propName.toLowerCase().endsWith(servletKey) && !propName.toLowerCase().endsWith(agentServletKey) &&
						!propName.toLowerCase().endsWith(serverKey) && !propName.toLowerCase().endsWith(agentServerKey) && 
		    			!propName.toLowerCase().endsWith(portKey) && !propName.toLowerCase().endsWith(agentPortKey)) {
		    		if(i==0) {
		    			props.setProperty(propName, propValue);
		    		} else {
		    			props.setProperty((childPrefix+i+"."+propName), propValue);
		    		}
				}
			}
		}
		// An empty file array gives a count of -1: no child servlet keys are set and
		// viewer.childcount is stored as "-1".
		applyServerDefaults(props, avrUrl, inputUrl, b64ozdFiles.length-1);
    	props.setProperty(childCountKey, b64ozdFiles.length-1+"");
		return props;
	}

	/**
	 * The main servlet is inputUrl only when it starts with "http" in any case, otherwise avrUrl.
	 * Children 1 to childCount get inputUrl unless StringUtil.isEmpty rejects it. For example,
	 * inputUrl "file:x" with childCount 1 gives avrUrl to the main viewer and "file:x" to child1.
	 * A null inputUrl throws NullPointerException.
	 */
	private static void applyServerDefaults(SortProperties props, String avrUrl, String inputUrl, int childCount) {
		boolean isServer = false;
		if(inputUrl.toLowerCase().startsWith("http")) isServer = true;
		props.setProperty(servletKey, isServer?inputUrl:avrUrl);
		for(int cc=0; cc<childCount; cc++) {
			props.setProperty((childPrefix+(cc+1)+"."+servletKey), StringUtil.isEmpty(inputUrl)?avrUrl:inputUrl);
		}
	}
	
	static String fileUrlPrefix = "file://";
	private static String openFileBaseName = "openfile";
	private static String ozdSuffix = ".ozd";
	
	private static String writeOzdFile(String sessionId, String encoded, int fileno) throws SVGViewerException {
		String ozdFilePath = ResourceManager.getInstance().getSVGViewerManager().getSharedDirectory() + File.separator + sessionId;
		ensureDirectory(ozdFilePath);
		ozdFilePath = ozdFilePath + File.separator + openFileBaseName + fileno + ozdSuffix;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(ozdFilePath);
			fos.write(Base64.decode(encoded));
			fos.flush();
		} catch(Exception e) {
			LOG.error(e.getMessage());
			throw new SVGViewerException("ozd file write error : " + e.getMessage());
		} finally {
			StreamCloser.close(fos);
		}
		return fileUrlPrefix + ozdFilePath;
	}
	
	/**
	 * A leading "\\" is kept out of PathNormalizer and added back afterwards, so a UNC prefix
	 * survives normalization. mkdirs is tried up to ten times, and an existing directory counts as
	 * success, since mkdirs returns false when the directory already exists. A name shorter than
	 * two characters makes substring throw.
	 */
	private static void ensureDirectory(String dirName) throws SVGViewerException {
		if(dirName==null) return;
		File dir = null;
		if (dirName.substring(0, 2).equalsIgnoreCase("\\\\")) 
			dir = new File("\\\\"+PathNormalizer.normalize(dirName.substring(2)));
		else 
			dir = new File(PathNormalizer.normalize(dirName));
		int count = 0;
		if (!dir.exists()) {
			while (count < 10) {
				if (dir.mkdirs()) break;
				else if (dir.exists()) break;
				count++;
			}
		}
		if (!dir.exists() && !dir.mkdirs() && !dir.exists())
			throw new SVGViewerException(dirName +": Can't make directory");
	}

	/**
	 * json-simple returns a JSONObject, a HashMap subclass, for a top-level object; any other
	 * top-level JSON value makes the cast throw ClassCastException.
	 */
	public static HashMap parseJsonObject(String jsonString) throws ParseException {  
    	JSONParser jsonParser = new JSONParser();    		
    	return (HashMap) jsonParser.parse(jsonString);
	}
	
	/**
	 * Every value is stored through toString, so numbers and nested structures become their text
	 * form. processorId is added as global.processorid unless StringUtil.isEmpty rejects it.
	 */
	public static SortProperties fromJsonObject(String jsonString, String processorId) {  
    	SortProperties props = new SortProperties();
    	try {
    		JSONParser jsonParser = new JSONParser();    		
    		HashMap keies = (HashMap) jsonParser.parse(jsonString);
    		// A null value would throw; the exception is logged, and the properties come
    		// back only partly filled.
    		for(String key : (Set<String>) keies.keySet()) {
    			props.setProperty(key, keies.get(key).toString());
    		}
    		if(!StringUtil.isEmpty(processorId)) props.setProperty("global.processorid", processorId);
    		if (!StringUtil.isEmpty(OZThreadLocal.get()) && OZThreadLocal.get().equals("global.serverloglevel")) 
      	      props.setProperty("global.serverloglevel",OZThreadLocal.get());
    	} catch(Exception e) {
    		LOG.error("json properties parse error : " + e.getMessage());
    	}
    	return props;
	}
	
	/**
	 * Copies entries the same way as fromJsonObject but from a map. A failure is swallowed, so
	 * only the entries copied before it come back.
	 */
	public static SortProperties fromMap(HashMap virtualProp, String processorId) {  
    	SortProperties props = new SortProperties();
    	try {
    		for(String key : (Set<String>) virtualProp.keySet()) {
    			props.setProperty(key, virtualProp.get(key).toString());
    		}
    		if(!StringUtil.isEmpty(processorId)) props.setProperty("global.processorid", processorId);
    		if (!StringUtil.isEmpty(OZThreadLocal.get()) && OZThreadLocal.get().equals("global.serverloglevel")) 
      	      props.setProperty("global.serverloglevel",OZThreadLocal.get());
    	} catch(Exception e) {
    	}
    	return props;
	}
	
	/**
	 * Parses a top-level array; an object or scalar makes the cast throw ClassCastException.
	 */
	public static JSONArray parseJsonArray(String jsonSrc) throws ParseException{
		JSONParser parser=new JSONParser();
		return (JSONArray) parser.parse(jsonSrc);
	}
}
