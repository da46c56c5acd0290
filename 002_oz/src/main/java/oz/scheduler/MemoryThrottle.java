package oz.scheduler;

import com.ralreto.log4oz.OZLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Limits concurrent work to a fixed number of permits, using a fair Semaphore when available and
 * otherwise a monitor-based counter.
 */
@SuppressWarnings({"all","unchecked"})
public class MemoryThrottle{
    /** Initial permits for the no-argument constructor */
    private static int defaultPermits;

    /** Number of permits */
    private final int permits;

    /** in use - not used when jsr166 */
    private volatile int inUse;

    /** waiting threads - not used when jsr166 */
    private volatile int waiting;

    private static Hashtable registry = new Hashtable();
    
    private static final Object[] emptyArgs = new Object[]{};

    private Object semaphore = null;
    
    // Lookup the various methods we may need
    private static Method acquireMethod = null ;
    private static Method releaseMethod = null;
    private static Method availablePermitsMethod = null;
    private static Method queueLengthMethod = null;

	private static final Object[] noArgs = new Object[0];

    private MemoryThrottle(){ this(defaultPermits); }

    /**
     * Constructor for MemoryThrottle. If jsr166 is there, a fair semaphore is used, else a monitor-based counter.
     */
    public MemoryThrottle(int permits){
    	if ( permits <= 0 )
    	{
    		throw new IllegalArgumentException("Value must be bigger than 0. (" + permits + ")");
    	}
        this.permits = permits;
        inUse = 0;
        // The method lookup is static and runs only until the first success; a failure leaves the
        // fields null and falls back to the counter.
        if (acquireMethod == null){
            try{
                Class cls = Class.forName("java.util.concurrent.Semaphore");
                if (cls != null){                    
                    acquireMethod   = cls.getMethod("acquire");
                    releaseMethod   = cls.getMethod("release");
                    availablePermitsMethod = cls.getMethod("availablePermits");
                    queueLengthMethod = cls.getMethod("getQueueLength");
                }
            }catch (Exception ex){
                // ignore
            }
        }
        // If we have or lookup succeeded, then we have semaphore support
        if ( acquireMethod != null )
        {        	
        	try
        	{
        		Class semClass = Class.forName("java.util.concurrent.Semaphore");
        		Constructor semCons = semClass.getDeclaredConstructor( new Class[] { int.class, boolean.class });
        		// Fairness is set to true, so waiting threads receive permits in arrival order.
        		semaphore = semCons.newInstance( new Object[] { new Integer( this.permits ), new Boolean(true) });
        	}catch( Exception e ){}
        }
    }

    /**
     * Release requested number of slots.
     */
    private synchronized void releaseSlots(int numberPermits){
        inUse -= numberPermits;
        if (inUse < permits){
            notify();
        }
    }

    /**
     * Acquire requested number of slots. Will block until a slot is available.
     */
    private synchronized void acquireSlots(int numberPermits){
        waiting++;
        // The loop checks only that something is free, so a request for more than one permit can
        // push inUse above the limit. Interrupts are swallowed and the thread keeps waiting.
        while (inUse >= permits){
            try{
                this.wait();
            }catch (InterruptedException ie){
// nothing
            }
        }
        waiting--;

        inUse += numberPermits;
    }

    /**
     * Acquire one slots.
     */
    public void acquire(){
        if (semaphore!=null){
        	try{
        		// Any failure is swallowed, so the caller carries on as if it held a permit even
        		// when none was taken.
        		acquireMethod.invoke(semaphore, noArgs);
			}catch ( Exception e ){}
        }else{
            acquireSlots(1);
        }
    }

    /**
     * Will attempt to acquire one permit, with a timeout.
     */
    public boolean tryAcquire( int second )
    {
        if ( semaphore!=null )
        {
        	boolean result = false;
        	try
        	{
        		// On interruption or error the result stays false, meaning no permit was taken and
        		// release must not be called.
        		result = ((Semaphore)semaphore).tryAcquire( second, TimeUnit.SECONDS );
        	}catch ( Exception e )
        	{}

            return result;
        }
        else
        {
            // Without a semaphore the timeout is ignored and the call blocks until a slot frees
            // up.
            acquireSlots(1);
            return true;
        }
    }
    
    /**
     * Waits until heap usage is below the limit, then acquires one slot.
     *
     * @param logger
     * 		logger for the "waiting" messages
     * @param heapValue
     * 		heap usage percentage below which the viewer may run
     */
    public synchronized void waitForMemory( OZLog logger, int heapValue )
    {
    	int counter = 0;

        while( true )
        {
	    	double total = Runtime.getRuntime().totalMemory();
	    	// Percentage of the currently allocated heap in use, not of the maximum heap; e.g. 80
	    	// MB used of 100 MB total gives 80.
	    	int memoryUsage = (int)((( total - Runtime.getRuntime().freeMemory() ) / total) * 100);    		
	    	
	    	if ( memoryUsage >= heapValue )
	    	{
	    		if ( this.getUsed() == 0 )
	    		{
	    			if ( counter == 0 )
	    			{
	    				logger.warn( "Heap Memory use exceed set limit, the viewer is waiting to be executed. The viewer is running 0." );
	    			}
	    		}
	    		else
	    		{
	    			if ( counter == 0 )
	    			{
	    				logger.warn( "Heap Memory use exceed set limit, the viewer is waiting to be executed." );
	    			}
	    		}

		    	try
		    	{
	        		Thread.sleep( 200 );
	        		counter++;
	        	}
    			catch( InterruptedException ie )
        		{}
	        	
	        	// 300 sleeps of 200 ms is about one minute; then a GC is requested and the warning
	        	// can be logged again.
	        	if ( counter == 300 )
	        	{
		    		counter = 0;
		    		Runtime.getRuntime().gc();
	        	}	    		
	    	}
	    	else
	    	{
	        	if ( semaphore != null )
	        	{
	        		try{
	        			acquireMethod.invoke( semaphore, noArgs );
	    			}catch ( Exception e ) {}
	        	}
	        	else
	        	{
	        		acquireSlots( 1 );
	        	}
	        	
	        	break;
	    	}
        }
    }
    
    /**
     * Waits until heap usage is below the limit, then tries to acquire one slot within timeValue seconds.
     */
    public boolean waitForMemoryTimeout( OZLog logger, int heapValue, int timeValue )
    {
    	int counter = 0;

        while( true )
        {
	    	double total = Runtime.getRuntime().totalMemory();
	    	int memoryUsage = (int)((( total - Runtime.getRuntime().freeMemory() ) / total) * 100);    		
	    	
	    	if ( memoryUsage >= heapValue )
	    	{
	    		if ( this.getUsed() == 0 )
	    		{
	    			if ( counter == 0 )
	    			{
	    				logger.warn( "Heap Memory use exceed set limit, the viewer is waiting to be executed. The viewer is running 0." );
	    			}
	    		}
	    		else
	    		{
	    			if ( counter == 0 )
	    			{
	    				logger.warn( "Heap Memory use exceed set limit, the viewer is waiting to be executed." );
	    			}
	    		}

		    	try
		    	{
	        		Thread.sleep( 200 );
	        		counter++;
	        	}
    			catch( InterruptedException ie )
        		{}
	        	
	        	if ( counter == 300 )
	        	{
		    		counter = 0;
		    		Runtime.getRuntime().gc();
	        	}	    		
	    	}
	    	else
	    	{
	        	if ( semaphore!=null )
	        	{
	        		boolean result = false;
	            	try
	            	{
	            		result = ((Semaphore)semaphore).tryAcquire( timeValue, TimeUnit.SECONDS );
	            	}
	            	catch( Exception e ){}
	
	                // Returning false means memory was available but no permit freed up in time;
	                // the caller must not release.
	                return result;
	        	}
	        	else
	        	{
	        		acquireSlots(1);
	                return true;
	        	}
	    	}
        }
    }

    /**
     * Release one slots.
     */
    public void release(){
        if (semaphore!=null){
            try{
                releaseMethod.invoke(semaphore, noArgs);
            }catch (Exception ex){
// ignore
            }
        }else{
            releaseSlots(1);
        }
    }

    /**
     * Return number of permits used
     */
    public int getUsed(){
        if (semaphore!=null){
            try{
                int left = ((Integer)availablePermitsMethod.invoke(semaphore, noArgs)).intValue();
                // Used permits are the configured total minus the available ones; extra releases
                // can make this negative.
                return permits - left;
            }catch (Exception ex){
// ignore
            }
        }
        return inUse;
    }

    /**
     * Return queue length
     */
    public int getQueueLength(){
        if (semaphore!=null){
            try{
                return ((Integer)queueLengthMethod
                        .invoke(semaphore, noArgs)).intValue();
            }catch (Exception ex){
// ignore
            }
        }
        return waiting;
    }

     /**
     * Return permits
     */
    public int getPermits(){
        return permits;
    }    
}
