/*
 * Export task contract: apply updates inputs, run exports and reports success, release finishes.
 */
package oz.viewer.export.task;

public interface Task {
    boolean run();

    void apply(TaskContext context);

    void release();
}
