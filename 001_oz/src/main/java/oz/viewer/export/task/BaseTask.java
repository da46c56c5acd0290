/*
 * Gives Task implementations a constructor that takes an ExportJob, plus an apply method that does
 * nothing.
 */
package oz.viewer.export.task;

public abstract class BaseTask implements Task {
    protected BaseTask(ExportJob job) {
    }

    public void apply(TaskContext context) {
    }
}
