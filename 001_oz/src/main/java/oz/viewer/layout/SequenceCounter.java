package oz.viewer.layout;

import app.core.SessionState;

/**
 * Keeps a local ID counter with a count of active allocations, and gives
 * access to the session-wide ID counter.
 */
public class SequenceCounter
{
	private int activeCount;
	private int nextId;

	public SequenceCounter()
	{
		this.activeCount = 0;
		this.nextId      = 0;
	}

	/**
	 * Increment the active count and return the next sequential ID.
	 */
	public int allocateId()
	{
		++this.activeCount;
		return this.nextId++;
	}

	/**
	 * Decrement the active count and the next ID, reversing the effect of an
	 * allocateId call.
	 */
	public void releaseId()
	{
		if (this.activeCount > 0)
		{
			--this.activeCount;
			--this.nextId;
		}
	}

	/** Return the current number of active ID allocations. */
	public int getActiveCount()
	{
		return this.activeCount;
	}

	/**
	 * Increment the session-wide counters and return the next global ID.
	 */
	public int allocateGlobalId()
	{
		SessionState.current().globalCount++;
		return SessionState.current().globalId++;
	}

	/** Return the current global ID value without incrementing it. */
	public int getGlobalId()
	{
		return SessionState.current().globalId;
	}

	public int getCount() { return getActiveCount(); }

	public int next() { return allocateId(); }

	public void decrement() { releaseId(); }

	/** The ID the next allocateId call returns. */
	public int getValue() { return this.nextId; }

	/** Starts the local counters again from zero. */
	public void reset()
	{
		this.activeCount = 0;
		this.nextId = 0;
	}
}
