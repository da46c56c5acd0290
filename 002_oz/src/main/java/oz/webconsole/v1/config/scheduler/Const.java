/*
 * Request parameter names shared by the scheduler web-console services: connection keys used by
 * Config, Connect and the others, plus task and group keys.
 */
package oz.webconsole.v1.config.scheduler;

public interface Const {
    public static final String IP = "ip";
    public static final String PORT = "port";
    public static final String URL = "url";
    public static final String SSL = "ssl";
    public static final String ISACCESSID = "isAccessid";

    public static final String TASK_ID = "taskID";
    public static final String TASK_GROUP_NAME = "taskGroupName";
    public static final String NEW_TASK_GROUP_NAME = "newTaskGroupName";
    public static final String GROUP_NAME = "groupName";


}
