/*
 * Logger target that adds the task group name, the task name and a raw HashMap of task properties.
 */
package oz.scheduler.udl;

import java.util.HashMap;

public interface OZTaskInfoTarget extends OZSchedulerUDLTarget {
    
    public String getTaskGroupName();
    public String getTaskName();
    public HashMap getTaskProperty();
}
