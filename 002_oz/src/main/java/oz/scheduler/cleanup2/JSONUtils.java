/*
 * Turns viewer settings sent as JSON into SortProperties. The builders read flat arrays of
 * alternating key and value. Servlet keys are dropped, server or port keys are dropped but switch
 * the result to server/port mode, and the rest are copied. applyConnectionSettings then writes the
 * connection target for the main report and each child. buildChildProperties also decodes Base64
 * report data into .ozd files and points the properties at them.
 */
package oz.scheduler.cleanup2;

import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

import oz.dm.meta.xmldtd.Base64;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.path.PathNormalizer;
import oz.webconsole.util.StreamCloser;

public class JSONUtils {
	private static final OZLog logger = OZLogManager.getLogger(oz.version.OZSCHEDULERVER.LOG_VERSION + ".JSONUtils");

	/**
	 * Matched with endsWith on the lower-cased key, so a prefixed key such as
	 * child1.connection.server counts too.
	 */
	private static String
			connectionServletKey = "connection.servlet",
			repositoryServletKey = "repository_agent.ozserver.servlet",
			connectionServerKey = "connection.server",
			connectionPortKey = "connection.port",
			repositoryServerKey = "repository_agent.ozserver.server",
			repositoryPortKey = "repository_agent.ozserver.port";

	/**
	 * sectionName must map to an array holding an even number of items; a trailing key with no
	 * value fails at get(i + 1). viewer.childcount, matched ignoring case, decides how many child
	 * entries get connection settings.
	 */
	public static SortProperties fromJsonSection(String unclosedJson, String sectionName, String defaultServletName, String dataServer) throws org.json.simple.parser.ParseException {
		SortProperties properties = new SortProperties();
		HashMap map = parseJsonObject(unclosedJson);
		int childCount = 0;
		boolean useServlet = true;
		JSONArray jsonArray = (JSONArray) map.get(sectionName);
		// key, value 가 번갈아 들어 있다.
		for (int i = 0; i < jsonArray.size(); i += 2) {
			String key = jsonArray.get(i).toString();
			if (key.toLowerCase().endsWith(connectionServletKey) || key.toLowerCase().endsWith(repositoryServletKey)) {
				continue;
			} else if (key.toLowerCase().endsWith(connectionServerKey) || key.toLowerCase().endsWith(repositoryServerKey) || key.toLowerCase().endsWith(connectionPortKey) || key.toLowerCase().endsWith(repositoryPortKey)) {
				useServlet = false;
			} else {
				properties.setProperty(key, jsonArray.get(i + 1).toString());
				if (key.equalsIgnoreCase(viewerChildCountKey)) {
					childCount = StringUtil.toInt(properties.getProperty(key), 0);
				}
			}
		}
		applyConnectionSettings(properties, defaultServletName, dataServer, childCount, useServlet);
		return properties;
	}

	private static String childPrefix = "child";
	private static String connectionOpenFileKey = "connection.openfile";
	private static String connectionOpenFileSuffix = ".connection.openfile";
	private static String viewerChildCountKey = "viewer.childcount";

	/**
	 * Entry i of ozdDatas pairs with entry i of jsons, so jsons needs at least as many items.
	 * Index 0 is the main report and keeps its keys; index i above 0 is stored as child<i>.<key>.
	 * Example: three ozdDatas give openfile0 to openfile2.ozd, keys child1.* and child2.*, and
	 * viewer.childcount 2.
	 */
	public static SortProperties buildChildProperties(String[] ozdDatas, String[] jsons, String fileName, String defaultServletName, String dataServer) throws org.json.simple.parser.ParseException, SchedulerException {
		SortProperties sp = new SortProperties();
		String key = "";
		// Shared by all arrays: one server or port key in any child switches the main report and
		// every child to server/port mode.
		boolean useServlet = true;
		for (int i = 0; i < ozdDatas.length; i++) {
			if (i == 0) { // 0번째는 본차트
				sp.setProperty(connectionOpenFileKey, writeOzdFile(fileName, ozdDatas[i], i));
			} else { // child
				sp.setProperty(childPrefix + i + connectionOpenFileSuffix, writeOzdFile(fileName, ozdDatas[i], i));
			}
			JSONArray propsArray = parseJsonArray(jsons[i]);
			for (int j = 0; j < propsArray.size(); j += 2) {
				key = propsArray.get(j).toString();
				String value = propsArray.get(j + 1).toString();
				if (key.toLowerCase().endsWith(connectionServletKey) || key.toLowerCase().endsWith(repositoryServletKey)) {
					continue;
				} else if (key.toLowerCase().endsWith(connectionServerKey) || key.toLowerCase().endsWith(repositoryServerKey) || key.toLowerCase().endsWith(connectionPortKey) || key.toLowerCase().endsWith(repositoryPortKey)) {
					useServlet = false;
				} else {
					if (i == 0) { // 0번째는 본차트
						sp.setProperty(key, value);
					} else {
						sp.setProperty(childPrefix + i + "." + key, value);
					}
				}
			}
		}
		applyConnectionSettings(sp, defaultServletName, dataServer, ozdDatas.length - 1, useServlet);
		// Derived from ozdDatas.length, not from the JSON.
		sp.setProperty(viewerChildCountKey, ozdDatas.length - 1 + "");
		return sp;
	}

	/**
	 * Copies every array into one flat set with no child prefix; childCount comes from the last
	 * viewer.childcount seen across all arrays.
	 */
	public static SortProperties mergeJsonProperties(String[] jsons, String fileName, String defaultServletName, String dataServer) throws SchedulerException, org.json.simple.parser.ParseException {
		SortProperties sp = new SortProperties();
		String key = "";
		boolean useServlet = true;
		int childCount = 0;
		for (int i = 0; i < jsons.length; i++) {
			JSONArray propsArray = parseJsonArray(jsons[i]);
			for (int j = 0; j < propsArray.size(); j += 2) {
				key = propsArray.get(j).toString();
				String value = propsArray.get(j + 1).toString();
				if (key.toLowerCase().endsWith(connectionServletKey) || key.toLowerCase().endsWith(repositoryServletKey)) {
					continue;
				} else if (key.toLowerCase().endsWith(connectionServerKey) || key.toLowerCase().endsWith(repositoryServerKey) || key.toLowerCase().endsWith(connectionPortKey) || key.toLowerCase().endsWith(repositoryPortKey)) {
					useServlet = false;
				} else {
					if (key.equalsIgnoreCase(viewerChildCountKey)) {
						childCount = StringUtil.toInt(value, 0);
					}
					sp.setProperty(key, value);
				}
			}
		}
		applyConnectionSettings(sp, defaultServletName, dataServer, childCount, useServlet);
		return sp;
	}

	static String FILE_URL_PREFIX = "file://";
	private static String openFileName = "openfile";
	private static String ozdExtension = ".ozd";

	private static String writeOzdFile(String uniqueId, String fileData, int fileIndex) throws SchedulerException {
		String repositroyPath = oz.scheduler.main.PropertiesManager.getSVGViewerRepositoryPath() + File.separator + uniqueId;
		ensureDirectory(repositroyPath);
		String ozdPath = repositroyPath + File.separator + openFileName + fileIndex + ozdExtension;
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(ozdPath);
			os.write(Base64.decode(fileData));
			os.flush();
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw new SchedulerException("ozd file write error : " + e.getMessage());
		} finally {
			StreamCloser.closeQuietly(os);
		}
		return FILE_URL_PREFIX + ozdPath;
	}

	/**
	 * A leading pair of backslashes is kept as a UNC prefix while the rest goes through
	 * PathNormalizer; a non-null path needs at least two characters for that test. mkdirs is tried
	 * up to ten times, and exists counts a folder made meanwhile by another thread as success; one
	 * last attempt precedes the SchedulerException.
	 */
	private static void ensureDirectory(String dirPath) throws SchedulerException {
		if (dirPath == null) return;
		File dirFile = null;
		if (dirPath.substring(0, 2).equalsIgnoreCase("\\\\")) {
			dirFile = new File("\\\\" + PathNormalizer.normalize(dirPath.substring(2)));
		} else {
			dirFile = new File(PathNormalizer.normalize(dirPath));
		}
		if (!dirFile.exists()) {
			for (int i = 0; i < 10; i++) {
				if (dirFile.mkdirs() || dirFile.exists()) break;
			}
		}
		if (!dirFile.exists() && !dirFile.mkdirs() && !dirFile.exists()) {
			throw new SchedulerException(dirPath + ": Can't make directory");
		}
	}

	private static void applyConnectionSettings(SortProperties props, String defaultServletName, String dataServer, int childCount, boolean useServlet) {
		if (useServlet || dataServer.toLowerCase().startsWith("http")) {
			props.setProperty(connectionServletKey, StringUtil.isEmpty(dataServer) == false ? dataServer : defaultServletName);
			for (int i = 0; i < childCount; i++) {
				props.setProperty(childPrefix + (i + 1) + "." + connectionServletKey, StringUtil.isEmpty(dataServer) == false ? dataServer : defaultServletName);
			}
		} else {
			String[] serverAndPort = new String[]{"127.0.0.1", "8003"};
			int index = dataServer.indexOf(":");
			if (index > 0) {
				serverAndPort[0] = dataServer.substring(0, index);
				serverAndPort[1] = dataServer.substring(index + 1);
			}
			props.setProperty(connectionServerKey, serverAndPort[0]);
			props.setProperty(connectionPortKey, serverAndPort[1]);
			for (int i = 0; i < childCount; i++) {
				props.setProperty(childPrefix + (i + 1) + "." + connectionServerKey, serverAndPort[0]);
				props.setProperty(childPrefix + (i + 1) + "." + connectionPortKey, serverAndPort[1]);
			}
		}
	}

	/**
	 * json-simple gives a JSONObject, which is a HashMap, for an object; other JSON ends in
	 * ClassCastException.
	 */
	public static HashMap parseJsonObject(String json) throws org.json.simple.parser.ParseException {
		org.json.simple.parser.JSONParser parser = new JSONParser();
		return (HashMap) parser.parse(json);
	}

	/**
	 * Any failure, bad JSON or a null value included, is swallowed and whatever was copied before
	 * it is returned. A non-empty processId is stored as global.processorid.
	 */
	public static SortProperties jsonToProperties(String json, String processId) {
		SortProperties properties = new SortProperties();
		try {
			org.json.simple.parser.JSONParser parser = new JSONParser();
			HashMap map = (HashMap) parser.parse(json);
			Set keySource = map.keySet();
			for (Iterator itr = keySource.iterator(); itr.hasNext(); ) {
				Object key = itr.next();
				properties.setProperty(key.toString(), map.get(key).toString());
			}
			if (!StringUtil.isEmpty(processId)) {
				properties.setProperty("global.processorid", processId);
			}
			if (!StringUtil.isEmpty(oz.OZThreadLocal.get()) && oz.OZThreadLocal.get().equals("global.serverloglevel")) {
				properties.setProperty("global.serverloglevel", oz.OZThreadLocal.get());
			}
		} catch (Exception e) {
		}

		return properties;
	}

	/**
	 * Same copying as jsonToProperties for a map already parsed; a null map yields empty
	 * properties.
	 */
	public static SortProperties mapToProperties(HashMap map, String processId) {
		SortProperties properties = new SortProperties();
		try {
			Set keySource = map.keySet();
			for (Iterator itr = keySource.iterator(); itr.hasNext(); ) {
				Object key = itr.next();
				properties.setProperty(key.toString(), map.get(key).toString());
			}
			if (!StringUtil.isEmpty(processId)) {
				properties.setProperty("global.processorid", processId);
			}
			if (!StringUtil.isEmpty(oz.OZThreadLocal.get()) && oz.OZThreadLocal.get().equals("global.serverloglevel")) {
				properties.setProperty("global.serverloglevel", oz.OZThreadLocal.get());
			}
		} catch (Exception e) {
		}

		return properties;
	}

	/**
	 * Input must be a JSON array; an object causes ClassCastException, not ParseException.
	 */
	public static JSONArray parseJsonArray(String json) throws org.json.simple.parser.ParseException {
		return (JSONArray) new JSONParser().parse(json);
	}
}
