package oz.framework.html5manager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;

@SuppressWarnings("rawtypes" )
public class CompatibleSemaphore {
    
    private static int defaultPermits;
	static private Hashtable instances = new Hashtable();
	

    private final int maxPermits;
    /**
     * Despite its name, this counts permits in use in the fallback path, and availablePermits()
     * returns it unchanged.
     */
    private volatile int available;
    private volatile int waiting;
    
    private static final Object[] noArgs = new Object[0];

    private Object semaphore = null;

    private static Method acquireMethod = null;
    private static Method releaseMethod = null;
    private static Method availablePermitsMethod = null;
    private static Method queueLengthMethod = null;
    private static final Object[] noArgs2 = new Object[0];
	
    private CompatibleSemaphore() {
        // defaultPermits is never assigned, so it stays 0 and this constructor always throws
        // IllegalArgumentException.
        this(defaultPermits);
    }    
    /**
     * Creates a counting semaphore with the given maximum number of
     * permits. 
     * @param permits number of permits. 
     * @throws IllegalArgumentException if maximum is less than or equal to zero.
     */
    public CompatibleSemaphore( int permits ) {
        if ( permits <= 0 ) {            
            throw new IllegalArgumentException( "Value must be bigger than 0. (" + permits + ")" );
        }
        maxPermits = permits;
        available = 0;
        // java.util.concurrent.Semaphore는 jdk 1.5이상부터 지원하므로 reflection으로 동작시킨다.
        if (CompatibleSemaphore.acquireMethod == null) {
        	try {
        		Class clazz = Class.forName("java.util.concurrent.Semaphore");
        		if (clazz != null) {
            		CompatibleSemaphore.acquireMethod = clazz.getMethod("acquire");
            		CompatibleSemaphore.releaseMethod = clazz.getMethod("release");
            		CompatibleSemaphore.availablePermitsMethod = clazz.getMethod("availablePermits");
            		CompatibleSemaphore.queueLengthMethod = clazz.getMethod("getQueueLength");
        		}
        	} catch (Exception ignore) {	}
        }
        
        if (CompatibleSemaphore.acquireMethod != null)
        try {
        	// A fair java.util.concurrent.Semaphore is used when present; otherwise the
        	// monitor-based counter below is used.
        	Constructor cons = Class.forName("java.util.concurrent.Semaphore").getDeclaredConstructor(new Class[]{ int.class, boolean.class });
        	semaphore = cons.newInstance(new Object[]{ new Integer(maxPermits), new Boolean(true) });
        } catch (Exception ignore) { }
    }
    
    /**
     * Releases given number of permits and wakes up a waiting
     * thread.
     * @param requested number of permits to release.
     */
    private synchronized void releasePermits( int requested ) {
        available -= requested;
        
        // Any release below the maximum wakes a single waiter.
        if ( available < maxPermits ) {
            notify();
        }
    }

    /**
     * Acquire given number of permits. If not enough permits
     * are available, blocks truhg wait until enough permits become
     * available.
     * @param requested number of permits.
     */
    private synchronized void acquirePermits( int requested ) {
    	waiting = waiting + 1;
        // Each call asks for one permit, so checking for at least one free slot is enough;
        // interrupts are ignored and waiting continues.
        while ( available >= maxPermits ) {
            try {
                wait();
            }
            catch( InterruptedException e ) {
            }
        }
        
        waiting = waiting - 1;
        available += requested;
    }

    /**
     * Acquire one permit and in case no permit available, block. 
     */
    public void acquire() {
    	if (semaphore != null) {
    		try {
    			// Invocation errors are swallowed, so a failed acquire returns as if it had
    			// succeeded.
    			acquireMethod.invoke(semaphore, noArgs2);
    		} catch (Exception ignore) {}

    		return;
    	}
        acquirePermits( 1 );
    }
    

    /**
     * Release one permit.
     */
    public void release() {
    	if (semaphore != null) {
    		try {
    			releaseMethod.invoke(semaphore, noArgs2);
    		} catch (Exception ignore) {}
    		return;
    	}
        releasePermits( 1 );
    }

    /**
     * 현재 사용 중인 퍼미션의 수를 리턴한다. semaphore 호출에 실패하면 자체 카운터 값을 리턴한다.
     */
    public int availablePermits() {
    	if (semaphore != null) {
    		try {
    			// Reports permits in use, not free: for example, 10 maximum with 7 free returns 3.
    			return maxPermits - ((Integer)availablePermitsMethod.invoke(semaphore, noArgs2)).intValue();
    		} catch (Exception ignore) {}
    	}
		return available;
    }

    public int getQueueLength() {
    	if (semaphore != null) {
    		try {
    			return (Integer)queueLengthMethod.invoke(semaphore, noArgs2);
    		} catch (Exception ignore) {}    	
    	}
		return waiting;
    }
}
