/*
 * Lists the scheduled tasks of one server group as JSON, reshaping each task's flat config and
 * export properties into nested objects. getTaskListInGroup fetches the tasks from the
 * TaskInfoManager singleton and, depending on the task type, combines buildSchedulingSettings with
 * either buildOdiTask or buildTaskWithChildren; tasks of type 1 are left out.
 * buildTaskWithChildren relies on putGeneralProperties, putInputParameters and putFxParameters,
 * which sort their entries with the two parameter comparators. Property values pass through
 * valueOrDefault, so empty values or the text "null" become a default. Any exception yields status
 * 500 with errorCode 1040601.
 */
package oz.scheduler.task.api;

import com.ralreto.log4oz.OZLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import oz.framework.log.OZLogManager;
import oz.scheduler.ScheduledTask;
import oz.scheduler.main.TaskInfoManager;
import oz.scheduler.webconfig.BaseConfigHandler;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.util.json.JSONArray;
import oz.util.json.JSONException;
import oz.util.json.JSONObject;
import oz.version.OZSERVERFRAMEWORKVER;

public class TaskListApi extends BaseConfigHandler {
	private static final OZLog log = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer()+".TaskList");
	
	private String taskGroupKey = "task_group";
	private String taskNameKey = "task_name";
	private String reportNameKey = "report_name";
	private String schedulingTypeStrKey = "schedulingTypeStr";
	private String categoryNameKey = "category_name";
	private String nextRunTimeKey = "nextRunTimeStr";
	private String lastRunTimeKey = "lastRunTimeStr";
	private String schedulingTypeKey = "schedulingType";
	private String statusKey = "status";
	private String pauseStatus = "PAUSE";
	private String waitingStatus = "WAITING";
	private String runningStatus = "RUNNING";
	private String taskTypeKey = "taskType";
	private String configMapKey = "configMap";
	private String exportMapKey = "exportMap";

	/**
	 * Task status characters; getTaskListInGroup maps 'P' to PAUSE, 'R' to RUNNING and any other
	 * character to WAITING.
	 */
	private Character pausedChar = new Character('P');
	private Character waitingChar = new Character('W');
	private Character runningChar = new Character('R');
	
	private String externalProgramCheckKey = "external_program_check";
	private String externalProgramCommandKey = "external_program_command";
	
	public JSONObject getTaskListInGroup(String serverURL, String groupName) {
		JSONObject obj = new JSONObject();

		try {
			TaskInfoManager ti = TaskInfoManager.getReference();
			ScheduledTask tasks[] = ti.getTaskListInGroupEx(getServerInfo(serverURL), groupName);

			JSONArray array = new JSONArray();

			for(ScheduledTask task : tasks) {
				JSONObject tmp = new JSONObject();
				String[] tmpArrReport = StringUtil.split(task.reportName, ";");
				String[] tmpArrCategory = StringUtil.split(task.categoryName, ";");

				tmp.put(taskGroupKey, task.taskGroupName);
				tmp.put(taskNameKey, task.taskName);

				tmp.put("taskID", task.taskID);
				tmp.put(categoryNameKey, task.categoryName);
				tmp.put(reportNameKey, task.reportName);
				tmp.put(schedulingTypeKey, task.schedulingType);
				tmp.put(schedulingTypeStrKey, task.schedulingTypeStr);
				tmp.put(nextRunTimeKey, task.nextRunTimeStr);
				tmp.put(lastRunTimeKey, task.lastRunTimeStr);

				// Boxing task.status lets it be compared with the Character fields; for example,
				// 'W' or any unknown character falls through to the WAITING branch.
				if(new Character(task.status).equals(pausedChar))
					tmp.put(statusKey, pauseStatus);
				else if(new Character(task.status).equals(runningChar))
					tmp.put(statusKey, runningStatus);
				else
					tmp.put(statusKey, waitingStatus);

				tmp.put(taskTypeKey, task.taskType);
				JSONObject configMap = null;
				JSONObject exportMap = null;

				// taskType selects the export layout: 2 builds a single ODI entry from configMap
				// alone, 1 skips to the next task so the entry is never added to the array, and
				// any other value builds the multi-child layout.
				if (task.taskType == 2) {
					configMap = buildSchedulingSettings(task.configMap, task.exportMap);
					exportMap = buildOdiTask(task.configMap);
				} else if (task.taskType == 1) {
					continue;
				} else {
					configMap = buildSchedulingSettings(task.configMap, task.exportMap);
					exportMap = buildTaskWithChildren(task.configMap, task.exportMap, tmpArrCategory, tmpArrReport);
				}

				tmp.put(configMapKey, configMap);
				tmp.put(exportMapKey, exportMap);

				array.put(tmp);
			}

			obj.put("result", array);
			obj.put("status", 200);
			obj.put("message", "");
			obj.put("errorCode", 0);
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			try {
				obj.put("status", 500);
				obj.put("message", e.getMessage());
				obj.put("errorCode", 1040601);
			} catch (JSONException e1) {}
		}

		return obj;
	}

	/**
	 * Prefixes and suffixes that classify export keys; the dot in "ude." and "odi." keeps a key
	 * such as "udex" from counting as a ude. key.
	 */
	String odiPrefix = "odi.";
	String udePrefix = "ude.";
	String connectionArgsKey = "connection.args";
	String childPrefix = "child";
	String equalsSign = "=";
	String odiNamesKey = "odi.odinames";
	String odiNameKey = "odi_name";
	String pcountSuffix = ".pcount";
	String frameworkUrlSuffix = ".frameworkurl";
	String udeClassnameKey = "ude.classname";
	
	/**
	 * Builds the export JSON as a "child" array: the main entry comes from unprefixed keys, and
	 * each later entry i comes from keys prefixed "child<i>.". There is one entry plus one more
	 * for each categoryArr element after the first, so three category names give the main entry,
	 * child1. and child2.
	 */
	private JSONObject buildTaskWithChildren(SortProperties configMap, SortProperties exportMap, String[] categoryArr,
			String[] reportArr) {

		JSONObject result = new JSONObject();
		String key = "";
		String value = "";
		Vector keys = exportMap.propertyNames();

		JSONArray childArray = new JSONArray();
		JSONObject child = new JSONObject();

		int len = 0;
		int len2 = 0;
		boolean isUseExternal = false;

		// External-program use is switched on for every entry when either map's
		// external_program_check equals "check" in any case; configMap is checked first.
		isUseExternal = valueOrDefault(configMap.getProperty(externalProgramCheckKey), "").equalsIgnoreCase("check");
		if(!isUseExternal)
			isUseExternal = valueOrDefault(exportMap.getProperty(externalProgramCheckKey),"").equalsIgnoreCase("check");

		JSONArray params = new JSONArray();
		JSONArray fxParams = new JSONArray();
		JSONArray files = new JSONArray();
		
		// putGeneralProperties first copies every unprefixed key into result; the loop below then
		// moves most of them into the main entry.
		putGeneralProperties(exportMap, result);
		putInputParameters(exportMap, params, "");
		putFxParameters(exportMap, fxParams, "");
		
		// Sorts each key: odi.odinames keys go to the main entry as they are, unprefixed .filename
		// keys become file descriptors, and ude., child, odi. and connection.args keys are skipped
		// because the parameter helpers cover them; every other key is copied to the main entry.
		for (int i = 0; i < keys.size(); i++) {
			key = (String) keys.get(i);
			if (key.startsWith(odiNamesKey)) {
				child.put(key, valueOrDefault(exportMap.getProperty(key), ""));
			} else if (!key.startsWith(childPrefix) && key.endsWith(".filename")) {
				JSONObject file = new JSONObject();
				value = valueOrDefault(exportMap.getProperty(key), "");
				// format is the text after the last dot, so "out/report.pdf" gives "pdf"; a value
				// with no dot gives the whole value, because lastIndexOf returns -1.
				file.put("format", value.substring(value.lastIndexOf(".") + 1));
				file.put(NAME, key);
				file.put(VALUE, value);
				files.put(file);
			} else if (key.startsWith(udePrefix) || key.startsWith(childPrefix) || 
					key.startsWith(odiPrefix) || key.startsWith(connectionArgsKey)) {
				// ignore
			} else {
				child.put(key, valueOrDefault(exportMap.getProperty(key), ""));
				// Moved keys leave result, except external_program_check and viewer.childcount;
				// the check key is removed just below, so viewer.childcount is the one general key
				// that stays at the top level.
				if(!key.equalsIgnoreCase(externalProgramCheckKey)) {
					if(!key.equalsIgnoreCase(udeClassnameKey) && !key.equalsIgnoreCase("viewer.childcount")) {
						result.remove(key);
					}
				}
			}
		}

		result.remove(externalProgramCheckKey);
		// The main entry drops its raw check string, ude.classname and viewer.childcount, and the
		// check is replaced by the combined boolean.
		child.remove(externalProgramCheckKey);
		child.remove(udeClassnameKey);
		child.remove("viewer.childcount");
		String cmd1 = valueOrDefault(exportMap.getProperty(externalProgramCommandKey), "");
		child.put(externalProgramCheckKey, isUseExternal);
		child.put(externalProgramCommandKey, cmd1);
		String cmd2 = valueOrDefault(configMap.getProperty(externalProgramCommandKey), "");
		// The command from exportMap wins; the one from configMap is used only when the exportMap
		// command is empty.
		if (StringUtil.isEmpty(cmd1) && !StringUtil.isEmpty(cmd2)) {
			child.put(externalProgramCommandKey, cmd2);
		}
		
		child.put("ExportFilesNames", files);
		child.put("InputParameter", params);
		child.put("FXParameter", fxParams);
		childArray.put(child);

		// Entry i reads keys prefixed "child<i>."; the trailing dot stops child1. from matching
		// child10. keys, since "child10.x" does not start with "child1.".
		for (int i = 1; i < categoryArr.length; i++) {
			JSONObject child2 = new JSONObject();
			String childStr = childPrefix + i + ".";
			JSONArray params2 = new JSONArray();
			JSONArray fxParams2 = new JSONArray();
			JSONArray files2 = new JSONArray();
			
			putInputParameters(exportMap, params2, childStr);
			putFxParameters(exportMap, fxParams2, childStr);
			
			for (int j = 0; j < keys.size(); j++) {
				key = (String) keys.get(j);
				
				// odi.odinames keys are tested before the odi. exclusion below, so they are kept,
				// with the child prefix stripped.
				if (key.startsWith(childStr + odiNamesKey)) {
					key = key.substring(childStr.length());
					child2.put(key, valueOrDefault(exportMap.getProperty(childStr + key), ""));
				} else if (key.startsWith(childStr) && key.endsWith(".filename")) {
					JSONObject file = new JSONObject();
					value = valueOrDefault(exportMap.getProperty(key), "");
					file.put("format", value.substring(value.lastIndexOf(".") + 1));
					file.put(NAME, key.substring(childStr.length()));
					file.put(VALUE, value);
					files2.put(file);
				} else if (key.startsWith(childStr) && (!key.startsWith(childStr + udePrefix)
						&& !key.startsWith(childStr + odiPrefix)
						&& !key.startsWith(childStr + connectionArgsKey))) {
					// Other keys of this child are copied with the prefix stripped; its ude., odi.
					// and connection.args keys are not copied here.
					child2.put(key.substring(childStr.length()), valueOrDefault(exportMap.getProperty(key), ""));
				}
			}

			child2.put("ExportFilesNames", files2);
			child2.put("InputParameter", params2);
			child2.put("FXParameter", fxParams2);
			// The command lookup follows the main entry's rule using prefixed keys, while the
			// check flag is the shared isUseExternal value.
			cmd1 = valueOrDefault(exportMap.getProperty(childStr + externalProgramCommandKey), "");
			cmd2 = valueOrDefault(configMap.getProperty(childStr + externalProgramCommandKey), "");
			child2.put(externalProgramCheckKey, isUseExternal);
			child2.put(externalProgramCommandKey, cmd1);
			if (StringUtil.isEmpty(cmd1) && !StringUtil.isEmpty(cmd2)) {
				child2.put(externalProgramCommandKey, cmd2);
			}
			
			childArray.put(child2);
		}

		result.put("URLSetting", new JSONArray());

		result.put("child", childArray);

		return result;
	}

	/**
	 * Copies into object every export key that is not a .filename key, a .pcount key or a ude.,
	 * child, odi. or connection.args key; for example, "task_timeout" is copied, but "child1.x"
	 * and "odi.a.pcount" are not.
	 */
	private void putGeneralProperties(SortProperties export, JSONObject object) {
		String key = "";
		Vector keys = export.propertyNames();

		for(int j = 0; j < keys.size(); j++) {
			key = (String) keys.get(j);
			
			if(key.endsWith(".filename") ||
					key.endsWith(pcountSuffix) ||
					key.startsWith(udePrefix) ||
					key.startsWith(childPrefix) ||
					key.startsWith(odiPrefix) ||
					key.startsWith(connectionArgsKey)) {
				
			} else {
				object.put(key, valueOrDefault(export.getProperty(key), ""));
			}
		}
	}

	/**
	 * Collects the entries for this prefix from its connection.args and odi. keys. In each entry,
	 * PARAMETER is the key without the prefix, and NAME and VALUE are the value split at its first
	 * '='. The entries are then sorted by PARAMETER and appended to array.
	 */
	private void putInputParameters(SortProperties export, JSONArray array, String prefix) {
		String key = "";
		Vector keys = export.propertyNames();	

		List<JSONObject> params = new ArrayList<JSONObject>();

		for(int j = 0; j < keys.size(); j++) {
			key = (String) keys.get(j);

			if(key.startsWith(prefix + connectionArgsKey)) {
				String nkey = key.substring(prefix.length());
				String value = valueOrDefault(export.getProperty(key), "");
				// For example, "user=a=b" gives NAME "user" and VALUE "a=b"; a value with no '='
				// makes substring(0, -1) throw, which reaches getTaskListInGroup's catch and
				// yields status 500.
				int index = value.indexOf(equalsSign);

				JSONObject obj = new JSONObject();
				obj.put(PARAMETER, nkey);
				obj.put(NAME, value.substring(0, index));
				obj.put(VALUE, value.substring(index + 1));
				params.add(obj);
			}
		}

		for(int j = 0; j < keys.size(); j++) {
			key = (String) keys.get(j);

			// odi. keys ending in odi.odinames, .pcount or .frameworkurl are excluded; the
			// .frameworkurl keys go to the FX list instead.
			if(key.startsWith(prefix + odiPrefix) && !key.endsWith(odiNamesKey) && !key.endsWith(pcountSuffix) && !key.endsWith(frameworkUrlSuffix)) {
				String nkey = key.substring(prefix.length());

				String value = valueOrDefault(export.getProperty(key), "");
				int index = value.indexOf(equalsSign);	

				JSONObject obj = new JSONObject();
				obj.put(PARAMETER, nkey);
				obj.put(NAME, value.substring(0, index));
				obj.put(VALUE, value.substring(index + 1));
				params.add(obj);
			}
		}

		// String.compareTo on PARAMETER replaces the order of the two passes with text order; for
		// example, "connection.args10" sorts before "connection.args2".
		Collections.sort(params, new ChildParameterComparator(this));

		for(JSONObject obj : params)
			array.put(obj);
	}

	/**
	 * Collects this prefix's odi. keys that end in .frameworkurl as entries with NAME set to the
	 * key without the prefix and VALUE set to the raw value, sorted by NAME.
	 */
	private void putFxParameters(SortProperties export, JSONArray array, String prefix) {
		String key = "";
		Vector keys = export.propertyNames();

		List<JSONObject> params = new ArrayList<JSONObject>();

		for(int j = 0; j < keys.size(); j++) {
			key = (String) keys.get(j);

			if(key.startsWith(prefix + odiPrefix) && key.endsWith(frameworkUrlSuffix)) {
				String nkey = key.substring(prefix.length());

				String value = valueOrDefault(export.getProperty(key), "");

				JSONObject obj = new JSONObject();
				obj.put(NAME, nkey);
				obj.put(VALUE, value);
				params.add(obj);
			}
		}

		Collections.sort(params, new FxParameterComparator(this));

		for(JSONObject obj : params)
			array.put(obj);
	}


	/**
	 * Groups of keys that buildSchedulingSettings copies from configMap into nested objects, one
	 * object per group; each key is also removed from the top-level result.
	 */
	private static final String[] mailKeys = { 
		"mail_check", "mail_notify_error_check",
		"mail_recipient_to", "mail_recipient_cc", "mail_recipient_bcc", 
		"mail_subject", "mail_text_message", "mail_html_comment", 
		"html_mail_content", "mail_attach_list",
		"mail_attach_zipcheck", "mail_attach_zipfilename",	"mail_attach_zippassword"
	};
	private static final String[] taskKeys = { 
		"task_type", "task_name", "task_group",
		"task_timeout", "task_retry_count", "save_result_file", 
		"export_file", "fetch_mode", "client_dm_type", "server_dm_type"
	};		
	private static final String[] onceDateKeys = { 
		"execution_year", "execution_month", 
		"execution_day", "execution_hour", "execution_min" 
	};
	private static final String[] periodicDateKeys = { 
		"start_year", "start_month", "start_day", 
		"end_year", "end_month", "end_day" 
	};
	private static final String[] dailyKeys = { 
		"daily_type", "daily_every_days" 
	};
	private static final String[] weeklyKeys = {
		"weekly_every_weeks", "weekly_sunday_check", 
		"weekly_monday_check", "weekly_tuesday_check",
		"weekly_wednesday_check", "weekly_thursday_check", 
		"weekly_friday_check", "weekly_saturday_check" 
	};
	private static final String[] monthlyKeys = { 
		"monthly_every_months", "monthly_type", 
		"monthly_days", "monthly_which_week", 
		"monthly_which_week_day", "monthly_user_defined_days"
	};
	private static final String[] onceTimeKeys = { 
		"once_hour", "once_min" 
	};
	private static final String[] repeatTimeKeys = { 
		"repeat_every_hours", "repeat_every_minutes", 
		"repeat_start_hour", "repeat_start_minute", 
		"repeat_end_hour", "repeat_end_minute" 
	};
	private static final String[] userDefinedTimeKeys = { 
		"user_defined_time" 
	};
	
	/**
	 * Builds the settings JSON from configMap: the task keys and ude.classname at the top, a
	 * ude.Parameter list, a mailSettings object, and a schedulingSetting object with one nested
	 * object per launch, day and time type.
	 */
	private JSONObject buildSchedulingSettings(SortProperties configMap, SortProperties exportMap) {
		JSONObject result = new JSONObject();
		JSONArray arr = null;
		JSONObject obj = null;

		Vector keys = configMap.propertyNames();

		for(String key : taskKeys) {
			putJsonObject(result, key, valueOrDefault(configMap.getProperty(key), ""));
		} 
		String udeMode = valueOrDefault(configMap.getProperty(udeClassnameKey), "");
		result.put(udeClassnameKey, udeMode);

		Hashtable isMapped = new Hashtable();
		arr = new JSONArray();
		// When configMap names a ude class, each of its other ude. keys becomes a NAME/VALUE entry
		// whose value is read from exportMap under the same key, and isMapped records the key.
		if(!StringUtil.isEmpty(valueOrDefault(configMap.getProperty(udeClassnameKey), ""))) {
			for(int i = 0; i < keys.size(); i++) {
				String key = (String)keys.get(i);
				if(key.startsWith(udePrefix) && !key.equals(udeClassnameKey)) {
					obj = new JSONObject();

					obj.put(NAME, key.substring(udePrefix.length()));
					obj.put(VALUE, valueOrDefault(exportMap.getProperty(key), ""));
					arr.put(obj);
					isMapped.put(key, key);

					result.remove(key);
				}
			}
		}
		// exportMap's ude. keys are added only when exportMap also names a ude class and configMap
		// has not already listed the key, so a key present in both maps appears once.
		if(!StringUtil.isEmpty(valueOrDefault(exportMap.getProperty(udeClassnameKey), ""))) {
			keys = exportMap.propertyNames();
			for(int i = 0; i < keys.size(); i++) {
				String key = (String)keys.get(i);
				if(key.startsWith(udePrefix) && !key.equals(udeClassnameKey) && !isMapped.containsKey(key)) {
					obj = new JSONObject();

					obj.put(NAME, key.substring(udePrefix.length()));
					obj.put(VALUE, valueOrDefault(exportMap.getProperty(key), ""));
					arr.put(obj);
				}
			}
		}		
		result.put("ude.Parameter", arr);

		// mailSettings
		JSONObject mailSettings = new JSONObject();
		for(String key : mailKeys) {
			putJsonObject(mailSettings, key, valueOrDefault(configMap.getProperty(key), ""));
			result.remove(key);
		}
		// The zip-password flag is true when mailSettings holds a non-empty
		// mail_attach_zippassword.
		boolean mailck = false;
		String tmpck = mailSettings.optString("mail_attach_zippassword", "");
		if(!StringUtil.isEmpty(tmpck))
			mailck = true;
		mailSettings.put("mail_attach_zippassword_check", mailck);
		result.put("mailSettings", mailSettings);

		// schedulingSettings
		JSONObject schedulingSettings = new JSONObject();
		schedulingSettings.put("launch_type", valueOrDefault(configMap.getProperty("launch_type"), ""));
		
		String dayType = valueOrDefault(configMap.getProperty("periodically_execution_day_type"), "");
		String timeType = valueOrDefault(configMap.getProperty("periodically_execution_time_type"), "");
		schedulingSettings.put("periodically_execution_day_type", dayType);
		schedulingSettings.put("periodically_execution_time_type", timeType);
		schedulingSettings.put("task_holiday", valueOrDefault(configMap.getProperty("task_holiday"), ""));

		// launch_type.once
		JSONObject onceDate = new JSONObject();
		for (String key : onceDateKeys) {
			onceDate.put(key, valueOrDefault(configMap.getProperty(key), ""));
			result.remove(key);

		}
		schedulingSettings.put("launch_type.once", onceDate);

		// launch_type.periodically
		JSONObject periodiccally = new JSONObject();
		for (String key : periodicDateKeys) {
			periodiccally.put(key, valueOrDefault(configMap.getProperty(key), ""));
			result.remove(key);

		}
		schedulingSettings.put("launch_type.periodically", periodiccally);
		result.remove("periodically_execution_time_type");
		result.remove("periodically_execution_day_type");
		result.remove("periodically_execution_time_typeuser_defined");
		result.remove("launch_type");
		result.remove("task_holiday");

		// daily
		JSONObject daily = new JSONObject();
		for (String key : dailyKeys) {
			daily.put(key, valueOrDefault(configMap.getProperty(key), ""));
			result.remove(key);

		}
		schedulingSettings.put("periodically_execution_day_type.daily", daily);

		// weekly
		JSONObject weekly = new JSONObject();
		for (String key : weeklyKeys) {
			String value = valueOrDefault(configMap.getProperty(key), "");
			int len = 0;
			// Day-of-week flags become booleans that are true only for "check" in any case, so
			// "CHECK" gives true and "" gives false; weekly_every_weeks stays a string.
			if (key.endsWith("_check")) {
				weekly.put(key, value.equalsIgnoreCase("check"));
			} else {
				weekly.put(key, value);
			}
			result.remove(key);

		}
		schedulingSettings.put("periodically_execution_day_type.weekly", weekly);

		// monthly
		JSONObject monthly = new JSONObject();
		for (String key : monthlyKeys) {
			monthly.put(key, valueOrDefault(configMap.getProperty(key), ""));
			result.remove(key);

		}
		schedulingSettings.put("periodically_execution_day_type.monthly", monthly);

		// periodically_execution_time_type.once
		JSONObject onceTime = new JSONObject();
		for (String key : onceTimeKeys) {
			onceTime.put(key, valueOrDefault(configMap.getProperty(key), ""));
			result.remove(key);

		}

		schedulingSettings.put("periodically_execution_time_type.once", onceTime);

		// periodically_execution_time_type.repeat
		JSONObject repeatTime = new JSONObject();
		for (String key : repeatTimeKeys) {
			repeatTime.put(key, valueOrDefault(configMap.getProperty(key), ""));
			result.remove(key);

		}
		schedulingSettings.put("periodically_execution_time_type.repeat", repeatTime);

		// periodically_execution_time_type.user_defined
		JSONObject userDefinedTime = new JSONObject();
		for (String key : userDefinedTimeKeys) {
			userDefinedTime.put(key, valueOrDefault(configMap.getProperty(key), ""));
			result.remove(key);

		}
		schedulingSettings.put("periodically_execution_time_type.user_defined", userDefinedTime);

		result.put("schedulingSetting", schedulingSettings);

		return result;
	}
	String odiPrefixUnderscore = "odi_";
	String odiGroupNameKey = "odi_group_name";
	
	/**
	 * Builds the ODI export layout as one entry in a "child" array, holding the ODI name, group,
	 * category, DM server name, the external-program settings and the numbered input parameters;
	 * FXParameter is always an empty array.
	 */
	private JSONObject buildOdiTask(SortProperties configMap) {
		JSONObject obj = new JSONObject();
		String key = "";
		String value = "";
		Vector keys = configMap.propertyNames();

		JSONArray tasks = new JSONArray();
		JSONObject t2 = new JSONObject();
		JSONArray params = new JSONArray();
		JSONArray fxParams = new JSONArray();

		key = odiNameKey;
		value = valueOrDefault(configMap.getProperty(key), "");
		t2.put(key, value);
		key = odiGroupNameKey;
		value = valueOrDefault(configMap.getProperty(key), "");
		t2.put(key, value);
		key = "odi_category_name";
		value = valueOrDefault(configMap.getProperty(key), "");
		t2.put(key, value);		
		key = "dm_server_name";
		value = valueOrDefault(configMap.getProperty(key), "");
		t2.put(key, value);
		key = externalProgramCheckKey;
		value = valueOrDefault(configMap.getProperty(externalProgramCheckKey), "");
		boolean isUseExternal = value.equalsIgnoreCase("check");
		t2.put(key, isUseExternal);
		key = externalProgramCommandKey;
		value = valueOrDefault(configMap.getProperty(externalProgramCommandKey), "");
		t2.put(key, value);
		int count = 0;
		// The count defaults to "0" when absent; a count of 2 reads odi_parameter_name_1 with
		// odi_parameter_value_1, then odi_parameter_name_2 with odi_parameter_value_2.
		value = valueOrDefault(configMap.getProperty("odi_parameter_count"), "0");
		count = StringUtil.parseInt(value);

		String keyPre = "odi_parameter_name_";
		String valPre = "odi_parameter_value_";

		for (int i = 1; i <= count; i++) {
			value = valueOrDefault(configMap.getProperty(keyPre + i), "");
			String value2 = valueOrDefault(configMap.getProperty(valPre + i), "");

			JSONObject param = new JSONObject();
			param.put(NAME, value);
			param.put(VALUE, value2);
			params.put(param);

		}
		t2.put("InputParameter", params);
		t2.put("FXParameter", fxParams);

		tasks.put(t2);

		obj.put("URLSetting", new JSONArray());
		obj.put(childPrefix, tasks);
		return obj;
	}
	
	/**
	 * Returns def when StringUtil.isEmpty reports the value empty or when it is the text "null" in
	 * any case, so "NULL" gives def; other values come back unchanged.
	 */
	private String valueOrDefault(String value, String def) {
		if(StringUtil.isEmpty(value)) return def;
		if(value.equalsIgnoreCase("null")) return def;
		return value;
	}
}
