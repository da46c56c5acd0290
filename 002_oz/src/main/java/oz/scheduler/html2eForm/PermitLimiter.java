/*
 * Caps how many callers hold a permit at once. Each instance delegates to its own fair
 * java.util.concurrent.Semaphore, reached by reflection. When that semaphore could not be built,
 * it falls back to a synchronized counter using wait and notify. The constructor looks up the
 * Semaphore methods into static fields shared by all instances, then creates the per-instance
 * semaphore. acquire, release and the query methods pick their path by whether that semaphore
 * exists.
 */
package oz.scheduler.html2eForm;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * <code>PermitLimiter</code> is same as <code>Semaphore</code>.
 * If JDK 1.5 is installed then it uses <code>Semaphore</code> class.
 *
 */
public class PermitLimiter {
	private static int defaultPermits;

	private final int permits;
	/**
	 * Changed only inside the synchronized fallback methods; volatile lets the unsynchronized
	 * query methods read them.
	 */
	private volatile int acquired;
	private volatile int waiting;

	private static Hashtable cache = new Hashtable();
	private static final Object[] emptyArgs = new Object[0];

	private PermitLimiter() {
		this(defaultPermits);
	}

	public PermitLimiter(int maxPermits) {
		if (maxPermits <= 0)
			throw new IllegalArgumentException("Value must be bigger than 0. ("+ maxPermits +")");

		// init
		permits = maxPermits;
		acquired = 0;

		// The lookup is skipped once an earlier construction has set acquireMethod.
		if (acquireMethod == null) {
			try {
				Class c = Class.forName("java.util.concurrent.Semaphore");
				if (c != null) {
					acquireMethod = c.getMethod("acquire");
					releaseMethod = c.getMethod("release");
					availablePermitsMethod = c.getMethod("availablePermits");
					queueLengthMethod = c.getMethod("getQueueLength");
				}
			} catch (Exception ignore) {}
		}

		if (acquireMethod != null) {
			try {
				// Fair mode, from the true argument, hands out permits in arrival order; if
				// creation fails, semaphore stays null and this instance uses the fallback.
				semaphore = Class.forName("java.util.concurrent.Semaphore").getDeclaredConstructor(new Class[]{int.class, boolean.class}).newInstance(new Object[]{new Integer(permits), new Boolean(true)});
			} catch (Exception ignore) {}
		}
	}

	//=========================================================================
	// fallback when Semaphore is not available
	private synchronized void releasePermits(int num) {
		if ((acquired -= num) < permits) {
			this.notify();
		}
	}

	private synchronized void acquirePermits(int num) {
		++waiting;
		// Rechecks the limit after every wakeup, since notify wakes any one waiter; interrupts are
		// swallowed, so an interrupted thread keeps waiting.
		while (acquired >= permits) {
			try {
				this.wait();
			} catch (InterruptedException ignore) {}
		}
		--waiting;
		acquired += num;
	}

	//=========================================================================
	// sources for JDK 1.5
	private Object semaphore = null;

	private static Method acquireMethod = null;
	private static Method releaseMethod = null;
	private static Method availablePermitsMethod = null;
	private static Method queueLengthMethod = null;

	private static final Object[] noArgs = new Object[0];

	public void acquire() {
		if (semaphore != null) {
			try {
				acquireMethod.invoke(semaphore, noArgs);
			} catch (Exception ignore) {}
		} else {
			acquirePermits(1);
		}
	}

	public void release() {
		if (semaphore != null) {
			try {
				releaseMethod.invoke(semaphore, noArgs);
			} catch (Exception ignore) {}
		} else {
			releasePermits(1);
		}
	}

	public int availablePermits() {
		if (semaphore != null) {
			try {
				return (permits - ((Integer) availablePermitsMethod.invoke(semaphore, noArgs)).intValue());
			} catch (Exception ignore) {}
		}
		return acquired;
	}

	public int getQueueLength() {
		if (semaphore != null) {
			try {
				return ((Integer) queueLengthMethod.invoke(semaphore, noArgs)).intValue();
			} catch (Exception ignore) {}
		}
		return waiting;
	}
}
