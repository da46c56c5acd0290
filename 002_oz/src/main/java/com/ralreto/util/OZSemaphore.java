package com.ralreto.util;

import java.util.Hashtable;
import java.util.concurrent.Semaphore;

/**
 * One semaphore a name (a file): up to maxConcurrentProcess holders at once by
 * {@link #acquire()}, or one alone by {@link #lock()}, which takes every permit.
 */
public class OZSemaphore {

	private static int maxConcurrentProcess = 10;

	private static final Hashtable instances = new Hashtable();

	/** Sets the number of permits of the semaphores made from now on. */
	public static void setMaxConcurrentProcess(int max) {
		maxConcurrentProcess = max;
	}

	public static OZSemaphore getInstance(String name) {
		synchronized (instances) {
			OZSemaphore s = (OZSemaphore) instances.get(name);
			if (s == null) {
				s = new OZSemaphore(maxConcurrentProcess);
				instances.put(name, s);
			}
			return s;
		}
	}

	private final int permits;
	private final Semaphore semaphore;

	private OZSemaphore(int permits) {
		this.permits = permits;
		this.semaphore = new Semaphore(permits, true);
	}

	public void acquire() {
		semaphore.acquireUninterruptibly();
	}

	public void release() {
		semaphore.release();
	}

	public void lock() {
		semaphore.acquireUninterruptibly(permits);
	}

	public void unlock() {
		semaphore.release(permits);
	}
}
