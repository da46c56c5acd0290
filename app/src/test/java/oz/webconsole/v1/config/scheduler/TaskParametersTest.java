package oz.webconsole.v1.config.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

import oz.util.json.JSONObject;

/** The task page's request turned into the scheduler's task properties. */
class TaskParametersTest {

	static JSONObject build(String configMap) throws Exception {
		Method m = Task.class.getDeclaredMethod("buildTaskParameters", JSONObject.class, JSONObject.class, JSONObject.class);
		m.setAccessible(true);
		return (JSONObject) m.invoke(new Task(), new JSONObject(), new JSONObject(configMap), new JSONObject());
	}

	@Test
	void unusedSchedulingOptionsMayBeEmpty() throws Exception {
		String empty = "{}";
		String scheduling = "{\"launch_type\":\"once\",\"launch_type.once\":{\"once_hour\":\"1\"},\"launch_type.periodically\":" + empty
				+ ",\"periodically_execution_day_type.daily\":" + empty + ",\"periodically_execution_day_type.weekly\":" + empty
				+ ",\"periodically_execution_day_type.monthly\":" + empty + ",\"periodically_execution_time_type.once\":" + empty
				+ ",\"periodically_execution_time_type.repeat\":" + empty + ",\"periodically_execution_time_type.user_defined\":" + empty + "}";
		JSONObject task = build("{\"task_name\":\"nightly\",\"ude.Parameter\":[],\"mailSettings\":{},\"schedulingSetting\":" + scheduling + "}");
		assertEquals("once", task.getString("launch_type"));
		assertEquals("1", task.getString("once_hour"));
	}
}
