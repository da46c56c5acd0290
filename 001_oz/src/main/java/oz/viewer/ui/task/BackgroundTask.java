package oz.viewer.ui.task;

import java.util.ArrayList;
import java.util.List;

/**
 * BackgroundTask
 * A piece of viewer work (open, load, export, print, mail ...) written in construct(). start()
 * runs it on a thread of its own, runNow() on the calling thread (API mode, silent progress).
 * Running tasks are counted so that waitForCompletion can hold a batch run until every started
 * task has ended.
 */
public abstract class BackgroundTask
{
	private static final List<BackgroundTask> running = new ArrayList<BackgroundTask>();

	private Thread thread;

	private volatile Thread runner;

	private Object result;

	private boolean done;

	/**
	 * The work of the task; its return value is kept for get().
	 */
	public abstract Object construct();

	/**
	 * Called by a progress dialog once it is shown: the task runs on a thread of its own while
	 * the dialog stays up.
	 */
	public void onDialogShown()
	{
		start();
	}

	/**
	 * Called by a progress dialog when it is hidden, just before it runs the task.
	 */
	public void onDialogHidden()
	{
	}

	/**
	 * Runs construct on a new thread and returns at once.
	 */
	public void start()
	{
		synchronized (running)
		{
			running.add(this);
		}
		thread = new Thread(new Runnable()
		{
			public void run()
			{
				runNow();
			}
		}, getClass().getSimpleName());
		thread.start();
	}

	/**
	 * Runs construct on the calling thread and returns its result.
	 */
	public Object runNow()
	{
		synchronized (running)
		{
			if (!running.contains(this))
			{
				running.add(this);
			}
		}
		runner = Thread.currentThread();
		try
		{
			result = construct();
			return result;
		}
		finally
		{
			synchronized (running)
			{
				done = true;
				running.remove(this);
				running.notifyAll();
			}
		}
	}

	/**
	 * Waits for the task to end and returns what construct returned.
	 */
	public Object get()
	{
		synchronized (running)
		{
			while (!done && running.contains(this))
			{
				try
				{
					running.wait();
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return result;
	}

	public boolean isDone()
	{
		return done;
	}

	public void interrupt()
	{
		if (thread != null)
		{
			thread.interrupt();
		}
	}

	/**
	 * Blocks until no started task is left running. A task started from within a running task is
	 * waited for too. Called from a task itself it would wait for itself, so that case returns.
	 */
	public static void beforeShowDialog()
	{
		// a modal dialog is about to block its thread: whoever waits for the tasks checks again first
		synchronized (running)
		{
			running.notifyAll();
		}
	}

	public static void waitForCompletion()
	{
		synchronized (running)
		{
			while (!running.isEmpty())
			{
				for (BackgroundTask t : running)
				{
					if (t.runner == Thread.currentThread())
					{
						return;
					}
				}
				try
				{
					running.wait();
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
