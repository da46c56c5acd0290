/*
 * Picks a scheduler for each request from a shared list of SchedulerEntry objects. It uses plain
 * round robin over the alive entries, or, when weighting is on, a list rebuilt from load-to-weight
 * scores. Every add, modify, remove or alive change goes through setAllAliveSchedulers, which
 * snapshots all entries, filters the alive ones and resets the round count. getSchedulerInfo reads
 * the current array into a local reference and locks only when two or more entries are alive, so a
 * reader sees either the old array or the new one. Alias lookups are case-insensitive and stop at
 * the first match.
 */
package oz.framework.svgviewer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import oz.server.OZHttpServer;
import oz.server.ResourceManager;
import oz.util.OZAttributeList;
import oz.util.StringUtil;
import oz.framework.errorcode.OZErrorCode;

public class SchedulerRoundRobin {
	
    /**
     * Backing list supplied by the caller and changed in place by the add, modify and remove
     * methods; the arrays below are snapshots derived from it.
     */
    private List schedulers;
    private Object[] allSchedulers;        // All registered Schedulers
    private Object[] aliveSchedulers;        // An array of alive Schedulers
    private Object[] roundRobinList;       // The list used for round robin selection
    /**
     * Same length as aliveSchedulers; it is refilled with repeated entries on a reorder and then
     * used as roundRobinList.
     */
    private Object[] weightedList; 
    /**
     * Starts at -1 so the first pre-increment selects index 0.
     */
    private int currentIndex = -1;                   // The current index (or counter)
    private int roundCount = 0;                   // Rounds since the last reorder
    private int roundsPerReorder = 2; // Rounds between sorts
    private boolean weightedRoundrobin;
    
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Builds the snapshots at once, so allSchedulers and roundRobinList are non-null after
     * construction; weighting starts off.
     */
    public SchedulerRoundRobin (List schedulerList) {
        this.weightedRoundrobin = false;
    	this.schedulers = schedulerList;
        this.setAllAliveSchedulers();
    }
    
	/**
	 * Counts every registered entry, dead or alive.
	 */
	public int getLength() {
		return this.schedulers.size();
	}
    
   /**
    * toArray returns a new array, so callers can iterate it while the list changes.
    */
   public synchronized Object[] getSchedulerInfos() {
		return schedulers.toArray();
	}

    /**
     * Update the active servers list and possibly the weighted list
     */
    private synchronized Object[] setAllAliveSchedulers() {
    	// One snapshot feeds allSchedulers, aliveSchedulers and weightedList so all three agree on
    	// the same contents.
    	Object[] all = this.schedulers.toArray();
    	this.allSchedulers = all;
    	List list = new ArrayList(); 
        for (int ii = 0; ii < all.length; ii++) {
            if (((SchedulerEntry)all[ii]).getInfo().isAlive()) {
            	list.add(all[ii]);
            }
        }
        
        this.aliveSchedulers = list.toArray();
        // Sized to the alive count because a reorder writes exactly one slot per alive entry.
        this.weightedList = new Object[this.aliveSchedulers.length];
        // Drops any weighted list in use; currentIndex is kept, and getSchedulerInfo wraps it to 0
        // if it now reaches or exceeds the new length.
        this.roundRobinList = this.aliveSchedulers;
        this.roundCount = 0;
        
        // Returns the full snapshot so the alias lookup can use it when allSchedulers had been
        // cleared.
        return all;
    }
    
    /**
     * Rebuilds only when the status really changes, so repeated reports of the same status cost
     * nothing.
     */
    public void SetSchedulerInfoAlive(SchedulerInfo info, boolean isAlive) {
    	if (info.isAlive() != isAlive) {
    		info.setAlive(isAlive);
        	setAllAliveSchedulers();
    	}
    }
    
    /**
     * A mode switch rebuilds, so the next wrap starts from plain alive order with roundCount at 0.
     */
    public void setWeightedRoundrobin(boolean isWeightedRoundrobin) {
    	if (weightedRoundrobin != isWeightedRoundrobin){ 
    		weightedRoundrobin = isWeightedRoundrobin;
    		setAllAliveSchedulers();
    	}
    }

    /**
     * Gets the next scheduler in sequence.
     */
    public SchedulerInfo getSchedulerInfo()
            throws SVGViewerException {
        Object[] tmplist = this.roundRobinList; // Local copy against concurrent list rebuilds
        // If no snapshot exists yet, one is built before the lookup gives up.
        if(tmplist == null) {
        	setAllAliveSchedulers();
        	tmplist = this.roundRobinList;
        	if(tmplist == null) {
        		throw new SVGViewerException(
                        OZErrorCode.SVGVIEWER_SCHEDULER_NOT_FOUND,
                        "No registered Scheduler.");
        	}
        }
        
        // An empty alive list gives one of two errors: nothing registered at all, or every
        // registered entry dead.
        if (tmplist.length < 1) {
        	if(this.allSchedulers.length < 1) {
	            // Send error to user
	            throw new SVGViewerException(
	                        OZErrorCode.SVGVIEWER_SCHEDULER_NOT_FOUND,
	                        "No registered Scheduler.");
        	} else {
	            // Send error to user
	            throw new SVGViewerException(
                        OZErrorCode.SVGVIEWER_SCHEDULER_NOT_FOUND,
                        "Scheduler is not alive.");
        	}
        }

        // A single alive scheduler needs no synchronization
        if (tmplist.length < 2) {
        	// Always the first entry; currentIndex and roundCount are left untouched on this path.
        	SchedulerEntry core1 = (SchedulerEntry)tmplist[0];

            return core1.getInfo();
        }

        SchedulerEntry core;
        synchronized(this) {
        	// Re-read inside the lock because a rebuild may have replaced the array since the
        	// unsynchronized read.
        	tmplist = this.roundRobinList;
        	// Pre-increment: with 3 entries and currentIndex 2 it becomes 3 and wraps to 0; only
        	// wraps drive the weighting logic below.
        	if(++this.currentIndex >= tmplist.length) {
                // Loop around to the beginning.
                this.currentIndex = 0;
                if (weightedRoundrobin && tmplist.length > 1) {
	                roundCount ++;
	                
	                // Wrap count 1 returns to plain alive order; count 2 reorders and resets to 0,
	                // so plain and weighted passes alternate.
	                if (roundCount == 1) {
	                	tmplist = this.roundRobinList = this.aliveSchedulers;
	                } else if (roundCount >= roundsPerReorder) {
	                	// Reorder rather inefficiently every roundsPerReorder
	                	roundCount = 0;
	                	
	                	// Sorting works on a copy so the array other readers may still hold is
	                	// never reordered in place.
	                	Object[] newlist = new Object[this.roundRobinList.length];
	                	System.arraycopy(this.roundRobinList,0, newlist,0,this.roundRobinList.length);
	                	
	                	// Sort by weight
	                    for (int cc = newlist.length; cc > 0 ; cc--) {
	                        // Bubble sort ascending by load over weight, so index 0 ends up with
	                        // the lowest score, the entry least loaded for its weight.
	                        for (int ll = 0; (ll < (cc - 1)); ll++) {
	                            if ( ((SchedulerEntry)newlist[ll]).getWeight(0) > ((SchedulerEntry)newlist[ll + 1]).getWeight(0) ) {
	                                Object bubbleTmp = newlist[ll];
	                                newlist[ll] = newlist[ll + 1];
	                                newlist[ll + 1] = bubbleTmp;
	                            }
	                        }
	                    }
	                    
	                    // Optimization to eliminate rearrangement when current load is similar.
	                    if (((SchedulerEntry)newlist[0]).getWeight(0) == ((SchedulerEntry)newlist[newlist.length-1]).getWeight(0) ) {
	                    	// if the first and last items in the list have the same priority then just round robin through it.
	    	                tmplist = this.roundRobinList = this.aliveSchedulers;
	                    } else {
	                    	// Fills the weighted list greedily. The current lowest-score entry
	                    	// keeps taking slots while its score with 2, 4, 6 and more extra load
	                    	// units stays below the score of the entry sorted at that slot.
	                    	// Otherwise the next sorted entry takes the slot, and the penalty
	                    	// resets to 2.
	                    	int previousIndex = 0;
	                    	int weight = 2;
	                    	
	                    	SchedulerEntry highPriorityScheduler = (SchedulerEntry)newlist[previousIndex];
	                    	
	                    	// Repeat the weighted Schedulers
	                    	weightedList[0] = highPriorityScheduler;
	                    	
	                    	for (int cc = 1; cc < newlist.length ; cc++) {
	                    		SchedulerEntry currentScheduler = (SchedulerEntry)newlist[cc]; 
	                            // Example with weight 50 and sorted loads 0, 1, 10, which give
	                            // scores 0, 0.02 and 0.2. Slot 1 compares 0.02 with (0+2)/50 =
	                            // 0.04 and fails, so the second entry takes it. Slot 2 compares
	                            // 0.2 with (1+2)/50 = 0.06 and passes, so the list becomes first,
	                            // second, second.
	                            if ( currentScheduler.getWeight(0) > highPriorityScheduler.getWeight(weight) ) {
	                            	weightedList[cc] = highPriorityScheduler;
	                            	weight += 2;
	                            } else {
	                            	// previousIndex advances at most once per slot, so it never
	                            	// passes cc and stays within newlist.
	                            	previousIndex = previousIndex+1;
	                            	highPriorityScheduler = (SchedulerEntry)newlist[previousIndex];
	                            	weightedList[cc] = highPriorityScheduler;
	                            	weight = 2;
	                            }
	                        }
	
	                		// The weighted list stays in use until the next wrap, which sets
	                		// roundRobinList back to aliveSchedulers.
	                		tmplist =	this.roundRobinList = weightedList;
	                    }
	                }
                }
            }
            // Read under the lock so the index and the array come from the same state.
            core = (SchedulerEntry)tmplist[this.currentIndex];
        }

        return core.getInfo();
    }
	
	/**
	 * Searches all entries, dead or alive, so that a dead match fails with its own message. A null
	 * alias never matches, and a cleared allSchedulers is rebuilt first.
	 */
	public SchedulerInfo getSchedulerInfo(String alias)
    								throws SVGViewerException
    {
		Object[] tmplist = this.allSchedulers;
		if(tmplist == null) {
			tmplist = this.setAllAliveSchedulers();
		}
		
		SchedulerInfo info = null;
		
		for (int ii=0; ii < tmplist.length; ii++)
		{
		    if ( ((SchedulerEntry)tmplist[ii]).getInfo().getAlias().equalsIgnoreCase(alias))
		    {
		    	info = ((SchedulerEntry)tmplist[ii]).getInfo();
		        break;
		    }
		    
		    info = null;
		}

		if(info == null) {
            // Send error to user
            throw new SVGViewerException(
                        OZErrorCode.SVGVIEWER_SCHEDULER_NOT_FOUND,
                        "No registered Scheduler.");
        }
		
		if(!info.isAlive()) {
            // Send error to user
            throw new SVGViewerException (
                        OZErrorCode.SVGVIEWER_SCHEDULER_NOT_FOUND,
                        "Server is not alive.");
		}

		return info;
    }

	/**
	 * Positional access into the backing list, dead entries included; an index out of range throws
	 * IndexOutOfBoundsException from the list.
	 */
	public SchedulerInfo getSchedulerInfo(int index)
    {
		return ((SchedulerEntry)this.schedulers.get(index)).getInfo();
    }
	
    /**
     * Position of the first case-insensitive match in the backing list, or -1 when there is none.
     */
    private int indexOfAlias(String alias) { 
    	int idx = -1;
		for (int ii=0; ii < this.getLength(); ii++) {
		    if ( ((SchedulerEntry)this.schedulers.get(ii)).getInfo().getAlias().equalsIgnoreCase(alias)) {
		        idx = ii;
		        break;
		    }
		}
    	
    	return idx; 
    }
	
	/**
	 * Reads the live list, ignores the alive state and returns null when the alias is absent; the
	 * add, modify and remove methods use it as an existence check.
	 */
	public SchedulerInfo getSchedulerInfo(String alias, boolean includeInactive)
    	throws SVGViewerException
	{
		SchedulerInfo info = null;
		
		for (int ii=0; ii < this.getLength(); ii++) {
		    if ( ((SchedulerEntry)this.schedulers.get(ii)).getInfo().getAlias().equalsIgnoreCase(alias))
		    {
		    	info = ((SchedulerEntry)this.schedulers.get(ii)).getInfo();
		        break;
		    }
		    
		    info = null;
		}

		return info;
    }
	
	/**
	 * The nested call takes the same lock again, which works because Java monitors are reentrant.
	 */
	public synchronized void addSchedulerInfo(String alias, String host, int port, String context, boolean ssl) {
		this.allSchedulers = null;
		addSchedulerInfo(alias, host, port, context, ssl, false);
	}

	public synchronized void addSchedulerInfo(String alias, String host, int port, String context, boolean ssl, boolean isAccessId) {
		this.allSchedulers = null;
		// This overload appends without checking for a duplicate alias, unlike the option-list
		// overload.
		SchedulerEntry core = new SchedulerEntry(host, port, alias, context, ssl);
		
		if(isAccessId)
			core.setAccessId(isAccessId);
		
		this.schedulers.add(core);
		// Rebuilds so the new entry, alive by default, joins the rotation at once.
		setAllAliveSchedulers();
	}
	
	public synchronized void addSchedulerInfo(String alias, String url, String context) {
		this.allSchedulers = null;
		addSchedulerInfo(alias, url, context, false);
	}

	public synchronized void addSchedulerInfo(String alias, String url, String context, boolean isAccessId) {
		this.allSchedulers = null;
		// URL-mode entries added here are always active.
		SchedulerEntry core = new SchedulerEntry(url, true, alias, context);
		
		if(isAccessId)
			core.setAccessId(isAccessId);
		
		this.schedulers.add(core);
		setAllAliveSchedulers();
	}

	/**
	 * Host and port options make a host entry and html5manager_url makes a URL entry; when both
	 * are given, two entries share the alias. A missing active option means true, and missing ssl
	 * or isAccessid options mean false. When active is false, nothing is added.
	 */
	public synchronized void addSchedulerInfo(String alias, OZAttributeList schedulerOptions)
            throws SVGViewerException {
		// prev alias name check 
		SchedulerInfo prevCheck = this.getSchedulerInfo(alias, false); 
		
		if(prevCheck != null) {
			String errMsg = "[" + alias + "] alias name is exits.";
			
			throw new SVGViewerException(OZErrorCode.SVGVIEWER_ALIAS_ADD_ERROR, errMsg);
		}
		
		// Cleared here and rebuilt by setAllAliveSchedulers once the entries are added.
		this.allSchedulers = null;
		
        try {
        	String host = schedulerOptions.getValue("html5manager_ip");
        	String portVal = schedulerOptions.getValue("html5manager_port");
        	String context = schedulerOptions.getValue("serverURL");
    		if (StringUtil.isEmpty(context)) 
    			context = "";
    		
        	String activeVal = schedulerOptions.getValue("active");
        	boolean active = activeVal==null ? true : activeVal.equalsIgnoreCase("true");
        	String sslVal = schedulerOptions.getValue("ssl");
        	boolean ssl = sslVal==null ? false : sslVal.equalsIgnoreCase("true");
            SchedulerEntry core = null;
        	boolean isAccessId = false;
    		String isAccessidVal = schedulerOptions.getValue("isAccessid");
    		if (isAccessidVal == null)
    			isAccessId = false;
    		else
    			isAccessId = isAccessidVal.equalsIgnoreCase("true");
    		
            if(active && !StringUtil.isEmpty(host) && !StringUtil.isEmpty(portVal)) {
            	// A non-numeric port throws NumberFormatException, which the catch below turns
            	// into an ALIAS_ADD_ERROR.
            	int port = Integer.parseInt(portVal);
            	
            	core = new SchedulerEntry(host, port, alias, context, ssl);
            	
        		if(isAccessId)
        			core.setAccessId(isAccessId);
        		
            	core.getInfo().setActive(active);
                this.schedulers.add(core);
            }

        	String serverURL = schedulerOptions.getValue("html5manager_url");
            if(active && !StringUtil.isEmpty(serverURL)) {
            	core = new SchedulerEntry(serverURL, active, alias, context);
            	
        		if(isAccessId)
        			core.setAccessId(isAccessId);
        		
            	core.getInfo().setActive(active);
            	this.schedulers.add(core);
            }
        } catch(Exception me) {
            throw new SVGViewerException(OZErrorCode.SVGVIEWER_ALIAS_ADD_ERROR, me.getMessage());
        }

        setAllAliveSchedulers();
    }

	/**
	 * Replaces the entry for alias with one named chgAlias that is built from the options. The old
	 * entry is removed by position. A URL entry is added if html5manager_url is set, otherwise a
	 * host entry whose port defaults to 9521. When isCheckerStart is true, a missing alias is
	 * accepted and the call only adds. When active is false, the old entry is removed and nothing
	 * replaces it.
	 */
	public synchronized void modifySchedulerInfo(String alias, String chgAlias, OZAttributeList schedulerOptions, boolean isCheckerStart)
            throws SVGViewerException {
		// alias name check 
		SchedulerInfo prevCheck = this.getSchedulerInfo(alias, false); 
		
		if(prevCheck == null && !isCheckerStart) {
			String errMsg = "[" + alias + "] alias name is not exits.";
			
			throw new SVGViewerException(OZErrorCode.SVGVIEWER_ALIAS_MODIFY_ERROR, errMsg);
		} else if (!alias.equals(chgAlias) && this.getSchedulerInfo(chgAlias, false) != null){
			String errMsg = "[" + alias + "] alias name is exits.";
			
			throw new SVGViewerException(OZErrorCode.SVGVIEWER_ALIAS_MODIFY_ERROR, errMsg);
		}
		
		this.allSchedulers = null;
		
		boolean checkerStart = false;
    	
        try {
    		// Captured before the change; when it is true, healthCheckStart is called after the
    		// rebuild.
    		checkerStart = ResourceManager.getInstance().getSVGViewerManager().getCheckerActive();
        	
        	String host = schedulerOptions.getValue("html5manager_ip");
        	String portVal = schedulerOptions.getValue("html5manager_port");
        	int port = portVal==null ? 9521 : Integer.parseInt(portVal);
        	String context = schedulerOptions.getValue("serverURL");
    		if (StringUtil.isEmpty(context)) 
    			context = "";
    		
        	String activeVal = schedulerOptions.getValue("active");
        	boolean active = activeVal==null ? true : activeVal.equalsIgnoreCase("true");
        	String sslVal = schedulerOptions.getValue("ssl");
        	boolean ssl = sslVal==null ? false : sslVal.equalsIgnoreCase("true");

        	String serverURL = schedulerOptions.getValue("html5manager_url");
        	
    		boolean isAccessId = false;
    		String isAccessidVal = schedulerOptions.getValue("isAccessid");
    		if (isAccessidVal == null)
    			isAccessId = false;
    		else
    			isAccessId = isAccessidVal.equalsIgnoreCase("true");
    		
        	// edit data remove 
        	if(prevCheck != null) {
        		// prev scheduler info remove
        		int idx = indexOfAlias(alias);
        		// Only the first matching entry is removed, so if a host entry and a URL entry
        		// share the alias, one of them remains.
        		this.schedulers.remove(idx);
        	}
    		
        	// new scheduler info add
            if(active) {
            	SchedulerEntry core = null;
                // A URL wins over host and port when both are given.
                if(!StringUtil.isEmpty(serverURL)) {
                	core = new SchedulerEntry(serverURL, active, chgAlias, context);
                }  else {
                	core = new SchedulerEntry(host, port, chgAlias, context, ssl);
                }
        		if(isAccessId)
        			core.setAccessId(isAccessId);

        		core.getInfo().setActive(active);
            	this.schedulers.add(core);
            }
        } catch(Exception me) {
            throw new SVGViewerException(OZErrorCode.SVGVIEWER_ALIAS_MODIFY_ERROR, me.getMessage());
        }

        setAllAliveSchedulers();

        if(checkerStart) {
	        try {
	        	// Any failure to start the health check is swallowed, so the modification itself
	        	// still completes.
	        	OZHttpServer.healthCheckStart();
	        } catch(Throwable e) {
	        	
	        }
        }
    }

    /**
     * Removes the first entry matching the alias; with isCheckerStart true an unknown alias is
     * accepted without error. Exceptions thrown inside the try, including the not-found one, are
     * rewrapped into a new SVGViewerException with their message.
     */
    public synchronized void removeSchedulerInfo (String alias, boolean isCheckerStart)
            throws SVGViewerException
    {
    	// alias name check
    	try {
			SchedulerInfo prevCheck = this.getSchedulerInfo(alias, false); 
			// chk alias name
	        if(prevCheck == null && !isCheckerStart) {
	    		String errMsg = "[" + alias + "] alias name is not exits.";
	    		
	    		throw new SVGViewerException(OZErrorCode.SVGVIEWER_ALIAS_MODIFY_ERROR, errMsg);
	        }
	        
			this.allSchedulers = null;

	        // prev scheduler info remove
	        if(prevCheck != null) {
	    		int rmIdx = indexOfAlias(alias);
	    		this.schedulers.remove(rmIdx);
	        }
    	} catch(Exception me) {
            throw new SVGViewerException(OZErrorCode.SVGVIEWER_ALIAS_MODIFY_ERROR, me.getMessage());
    	}
        
        // Rebuilds the snapshots so the removed entry leaves the rotation.
        setAllAliveSchedulers();
    }
}
