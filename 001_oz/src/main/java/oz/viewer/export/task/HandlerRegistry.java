/*
 * Keeps at most one Task per integer format in a Hashtable. releaseAt removes a task and releases
 * it, remove drops a task without releasing it, and releaseAll releases every stored task and then
 * clears the table.
 */
package oz.viewer.export.task;

import java.util.Collection;
import java.util.Hashtable;

public class HandlerRegistry {
    private final Hashtable handlers = new Hashtable();

    public Task get(int format) {
        return (Task)this.handlers.get(format);
    }

    /**
     * A format that already has a task gets the new one in its place, and release is not called on
     * the old task.
     */
    public void register(int format, Task task) {
        this.handlers.put(format, task);
    }

    public void releaseAt(int format) {
        Task task = (Task)this.handlers.remove(format);
        if (task != null) {
            task.release();
        }

    }

    public void remove(int format) {
        this.handlers.remove(format);
    }

    public void releaseAll() {
        for (Task task : (Collection<Task>)this.handlers.values()) {
            if (task != null) {
                task.release();
            }
        }

        this.handlers.clear();
    }
}
