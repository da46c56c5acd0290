/*
 * Keeps holiday definitions and holiday groups in two name-keyed maps and answers whether a
 * scheduled time falls on a holiday. The maps are loaded and saved through an XML store chosen at
 * run time. A holiday name and a group name may not be the same, which the add and replace methods
 * and the stores' load enforce. init must run before save, because it picks the store and fills
 * both maps. isHoliday resolves each name in a ';'-separated list to a holiday, or to a group of
 * holidays, and tests each holiday's date window.
 */
package oz.scheduler.holiday;

import com.ralreto.log4oz.OZLog;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ChineseCalendar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.scheduler.holiday.xml.CrimsonHolidayStore;
import oz.scheduler.holiday.xml.Dom4jHolidayStore;
import oz.scheduler.holiday.xml.HolidayXmlBase;
import oz.scheduler.holiday.xml.HolidayXmlParser;
import oz.scheduler.main.PropertiesManager;
import oz.util.OZMap;
import oz.version.OZSCHEDULERVER;

public class TaskHolidayManager
{
	private static OZLog log=OZLogManager.getLogger(OZSCHEDULERVER.LOG_VERSION + ".TaskHolidayManager");
	/**
	 * Set by each constructor call, so getInstance returns the most recently created manager.
	 */
	private static TaskHolidayManager instance = null;
	private OZMap infos = null;
	private OZMap groups = null;
    
	/**
	 * dateFormat always yields the plain day; patternFormat is given each holiday's baseDay
	 * pattern in matchesDate.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat patternFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String xmlFile = "";
    private HolidayXmlBase store = null;
    
    public TaskHolidayManager(String xmlFile)
    {
    	this.xmlFile = xmlFile;
    	infos = new OZMap();
        groups = new OZMap();
        instance = this;
    }
    
    public static TaskHolidayManager getInstance() throws SchedulerException
    {
        if(instance == null)
            throw new SchedulerException("Task Holiday instance is null.");
            
        return instance;    
    }
    
    public OZMap getInfos()
    {
        return infos;
    }
    
    public OZMap getGroups()
    {
        return groups;
    }
    
    /**
     * Rejects a name already used by a holiday or by a group; otherwise stores the info and
     * returns true.
     */
    public boolean addInfo(TaskHolidayInfo info) throws SchedulerException
    {
        if(infos.containsKey(info.getName()))
        {
            throw new SchedulerException("TaskHoliday name is already exist. [" + info.getName() + "]");
        }
        
        if(groups.containsKey(info.getName()))
        {
            throw new SchedulerException("TaskHoliday name must not be same with TaskHolidayGroup name ["+info.getName()+"]");
        }
        
        infos.put(info.getName(), info);
        return true;
    }
    
    /**
     * The old entry is removed and the new one is stored under its own name, which may differ from
     * name. Groups that listed the old name keep listing it.
     */
    public boolean replaceInfo(String name, TaskHolidayInfo info) throws SchedulerException
    {
        if(!infos.containsKey(name))
        {
            throw new SchedulerException("TaskHoliday name is not exist  : " + name);
        }
        
        if(groups.containsKey(info.getName()))
        {
            throw new SchedulerException("TaskHoliday name must not be same with TaskHolidayGroup name ["+info.getName()+"]");
        }
        
        infos.remove(name);
        infos.put(info.getName(), info);
            
        return true;
    }
    
    /**
     * Every name is checked before any is removed, so one unknown name leaves the maps unchanged.
     * The removed names are then also dropped from every group's items.
     */
    public boolean removeInfos(String[] names) throws SchedulerException
    {
        for(int i=0; i < names.length; i++)
        {
            if(!infos.containsKey(names[i]))
            {
                throw new SchedulerException("TaskHoliday name is not exist  : " + names[i]);
            }
        }

        for(int i=0; i < names.length; i++)
            infos.remove(names[i]);

        Iterator it = groups.elements();
            
        TaskHolidayGroup info;
        while(it.hasNext())
        {
            info = (TaskHolidayGroup)it.next();
            info.removeItems(names);
        }

        return true;
    }
    
    
    public boolean addGroup(TaskHolidayGroup group) throws SchedulerException
    {
        if(groups.containsKey(group.getName()))
        {
            throw new SchedulerException("TaskHolidayGroup name is already exist. [" + group.getName() + "]");
        }
        
        if(infos.containsKey(group.getName()))
        {
            throw new SchedulerException("HolidayGroup name must not be same with HoliydayItem ["+group.getName()+"]");
        }

        groups.put(group.getName(), group);
        
        return true;
    }
    
    /**
     * The new name is checked against all groups, including the one called name, so replacing a
     * group while keeping its name throws.
     */
    public boolean replaceGroup(String name, TaskHolidayGroup group) throws SchedulerException
    {
        if(!groups.containsKey(name))
        {
            throw new SchedulerException("TaskHolidayGroup name is not exist  : " + name);
        }
        
        if(groups.containsKey(group.getName()))
        {
            throw new SchedulerException("TaskHolidayGroup name is already exist. [" + group.getName() + "]");
        }
        
        if(infos.containsKey(group.getName()))
        {
            throw new SchedulerException("HolidayGroup name must not be same with HoliydayItem ["+group.getName()+"]");
        }

        groups.remove(name);
        groups.put(group.getName(), group);
            
        return true;
    }
    
    /**
     * The holidays the group referred to stay in infos.
     */
    public boolean removeGroup(String name) throws SchedulerException
    {
        if(!groups.containsKey(name))
        {
            throw new SchedulerException("TaskHolidayGroup name is not exist  : " + name);
        }
        
        groups.remove(name);
            
        return true;
    }
    
    /**
     * Replaces the member list with items, dropping duplicates. The names are not checked against
     * infos here; isHoliday skips members it cannot find.
     */
    public boolean setGroupItems(String name, String[] items) throws SchedulerException
    {
        if(!groups.containsKey(name))
        {
            throw new SchedulerException("TaskHolidayGroup name is not exist  : " + name);
        }
        
        TaskHolidayGroup info = (TaskHolidayGroup)groups.get(name);
        info.clearItems();
        info.addItems(items);
       
        return true;
    }
    
    /**
     * Names that are not in the group are ignored.
     */
    public boolean removeGroupItems(String name, String[] items) throws SchedulerException
    {
        if(!groups.containsKey(name))
        {
            throw new SchedulerException("TaskHolidayGroup name is not exist  : " + name);
        }
        
        TaskHolidayGroup info = (TaskHolidayGroup)groups.get(name);
        info.removeItems(items);
       
        return true;
    }
    
    
    
   
    /**
     * Picks the store by which parser class is on the classpath: Crimson first, then Xerces, then
     * dom4j; if none is found it throws before loading. A failed load leaves both maps empty, so
     * isHoliday then matches nothing.
     */
    public void init() throws SchedulerException 
    {
    	try{
    		Class.forName("org.apache.crimson.jaxp.DocumentBuilderFactoryImpl");
    		store = new CrimsonHolidayStore();
            log.debug("XPath Parser is crimson.");
    	}catch(ClassNotFoundException e){
            	try{
        		Class.forName("org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
        		store = new HolidayXmlParser();
                log.debug("XPath Parser is xerces.");
        	}catch(ClassNotFoundException nfe){
                try {
                    Class.forName("org.dom4j.io.SAXReader");
                    store = new Dom4jHolidayStore();
                    log.debug("XPath Parser is dom4j.");
                } catch (ClassNotFoundException e1) {
            		throw new SchedulerException("Error occurred while lading XML parse");
        		}
        	}
        }
    	
        try{
        	store.load(infos, groups, xmlFile);
        } catch (Exception e) {
            infos.clear();
            groups.clear();	
            throw new SchedulerException("Error Occured. holiday function is not used : " + e.getMessage(), e);
    	}
    }
    
   
    /**
     * store is set only in init, so this needs a prior successful init call.
     */
    public void save() throws SchedulerException
    {
        store.save(infos, groups, xmlFile);
    }
    
    
    /**
     * Reads baseDay as yyyy-MM-dd, taking the day from index 8 on. It sets those parts as a
     * Chinese-calendar date, with the year offset by 2637, and formats the same instant as a
     * Gregorian yyyy-MM-dd string.
     */
    private String convertLunar(String baseDay)
    {
        Calendar calendar = Calendar.getInstance();
        ChineseCalendar ccal = new ChineseCalendar();
        
        ccal.set(ChineseCalendar.EXTENDED_YEAR, Integer.parseInt(baseDay.substring(0,4))+2637);
        ccal.set(java.util.Calendar.MONTH, Integer.parseInt(baseDay.substring(5,7))-1);
        ccal.set(java.util.Calendar.DATE, Integer.parseInt(baseDay.substring(8)));
        
        calendar.setTimeInMillis(ccal.getTimeInMillis());
        
        return dateFormat.format(calendar.getTime());
    }
    
    /**
     * Checks whether the day of sched falls between start days before and end days after the base
     * day, both ends included. baseDay is a SimpleDateFormat pattern applied to sched, so fixed
     * digits pin the month and day. With "yyyy-12-25", start 1 and end 2, a sched in 2024 gives
     * base 2024-12-25 and matches 2024-12-24 through 2024-12-27.
     */
    private boolean matchesDate(long sched, String baseDay, int start, int end, boolean bLunar)
    {
        Date send = new Date(sched);
        java.util.Calendar current = java.util.Calendar.getInstance();
        current.setTime(send);
        
        Date baseD = null;
        Date now = null;
        
        try
        {
            // An invalid pattern, or a result that does not parse as yyyy-MM-dd, makes the method
            // return false instead of throwing.
            patternFormat.applyPattern(baseDay);
            
            if(bLunar)
            {
                String temp = patternFormat.format(send);
                String baseDay2 = convertLunar(temp);
                baseD = dateFormat.parse(baseDay2);    
            }
            else
            {
                baseD = dateFormat.parse(patternFormat.format(send));    
            }
            // Formatting and then parsing drops the time of day, so now and baseD are both at
            // midnight and can be compared with equals.
            now = dateFormat.parse(dateFormat.format(send));
        }
        catch(Exception e)
        {
            return false;
        }
  
        
        // Three equality checks plus a strict after/before test together make the window inclusive
        // at both ends.
        boolean bMatch = now.equals(baseD);
        if(!bMatch)
        {
            Date startD = null;
            
            current.clear();
            current.setTime(baseD);
            current.add(java.util.Calendar.DAY_OF_MONTH,-start);
            startD = current.getTime();
            bMatch = now.equals(startD);
            if(!bMatch)
            {
                Date endD = null;
                
                current.clear();
                current.setTime(baseD);
                current.add(java.util.Calendar.DAY_OF_MONTH,end);
                endD = current.getTime();
                bMatch = now.equals(endD);
                if(!bMatch)
                {
                    if(now.after(startD))
                    {
                        if (now.before(endD))
                        	return true;
                    }
                }
                else
                {
                    return true;
                }
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }
            

        return false;
    }
    
    /**
     * Returns false when PropertiesManager has the holiday feature off, or when the list is null
     * or empty. Each ';'-separated name is tried first as a holiday, then as a group whose members
     * are looked up in infos. Unknown names and members are skipped, and the first match returns
     * true. For "NewYear;Summer", where Summer is a group, NewYear's window is tested first, then
     * each member of Summer.
     */
    public boolean isHoliday(String list, long sched)
    {
    	
    	if (!PropertiesManager.isTaskHoliday())
    		return false;
    	
        if(list == null || "".equals(list))
            return false;
   
        boolean isMatch = false;
            
        TaskHolidayInfo info = null;
        StringTokenizer token = new StringTokenizer(list, ";");
        int tokenSize = token.countTokens();
        String tempName;
        
        for(int k=0; k < tokenSize; k++)
        {
            tempName = (String)token.nextElement();
            
            if(infos.containsKey(tempName))
            {
                info = (TaskHolidayInfo)infos.get(tempName);

                isMatch = matchesDate(sched, info.getBaseDay(), info.getStart(), info.getEnd(), info.isLunar());
                if(isMatch)
                    return isMatch;
                    
            }
            else if(groups.containsKey(tempName))
            {
                TaskHolidayGroup group = (TaskHolidayGroup)groups.get(tempName);
               
                String[] ref = group.getItems();
                for(int i=0; i < ref.length; i++)
                {
                    if(infos.containsKey(ref[i]))
                    {
                        info = (TaskHolidayInfo)infos.get(ref[i]);
                     
                        isMatch = matchesDate(sched, info.getBaseDay(), info.getStart(), info.getEnd(), info.isLunar());
                        if(isMatch)
                            return isMatch;
                    }
                }
            }
            
            if(isMatch)
                return isMatch;
        }
        return isMatch;
    }
}
