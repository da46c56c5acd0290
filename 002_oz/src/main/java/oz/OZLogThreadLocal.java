/*
 * Builds and caches monitor loggers that write into a subdirectory named after the calling
 * thread's name, which is stored in an inheritable thread-local. Each of the three getters reads
 * the name given to set(), forms the key "name_suffix", and returns the cached logger if there is
 * one. Otherwise it derives a per-name file path from a configured monitor file, builds a
 * size-based or daily-rolling appender, configures and activates it, and attaches it at INFO with
 * additivity turned off where supported. The logger is then stored in the shared table. Callers
 * should call set() first so the key and the directory use the intended name.
 */
package oz;

import com.ralreto.log4oz.ICategory;
import com.ralreto.log4oz.IDailyRollingFileAppender;
import com.ralreto.log4oz.IRollingFileAppender;
import com.ralreto.log4oz.OZAppenderSuper;
import com.ralreto.log4oz.OZLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Hashtable;

import oz.framework.monitor.MonitorLogManager;
import oz.framework.log.OZLogManager;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.main.LogConfigurator;
import oz.server.ResourceManager;
import oz.util.OZServerSystem;
import oz.util.StringUtil;

public class OZLogThreadLocal
{
	/**
	 * Inheritable, so threads created after set() start with their parent's name and their monitor
	 * output goes to the same directory.
	 */
	private static final InheritableThreadLocal inheritedName = new InheritableThreadLocal();
	
	public static void set(String name)    {    inheritedName.set(name);		}
	public static void unset()			  {    inheritedName.remove();		}
	public static String get() 			  {    return (String)inheritedName.get(); }


	
	//------------------------------------------------------------
	// FOR MONITOR
	//------------------------------------------------------------
	
	static Hashtable monitors = new Hashtable();
	
	/**
	 * Takes the file path from the server resource monitor settings, and flush, append and
	 * rollover options from MonitorLogManager and OZLogManager.
	 */
	public static OZLog getMonitor(String name)
	{
		// The same value forms both the cache key and the directory name, so threads sharing a
		// name share one logger and one file.
		String myName = StringUtil.nvl(OZLogThreadLocal.get());
		String loggerName = myName + "_" +name;
		// A cache hit skips all setup below, so configuration changes made after the first call
		// never reach an existing logger.
		if(monitors.containsKey(loggerName))
			return (OZLog)monitors.get(loggerName);
		OZLog newLogger = OZLogManager.getLogger(loggerName);

		String path  = ResourceManager.getInstance().getMonitor().getFileName();
		File f = new File(path);
		File pf = f.getParentFile();
		// Inserts the name as a directory between the parent and the file name, e.g.
		// /logs/monitor.log with name "A" becomes /logs/A/monitor.log.
		path = new File(pf.getAbsolutePath()+File.separator+myName+File.separator+f.getName()).getAbsolutePath();

		OZAppenderSuper appender = createAppender(OZLogManager.getAppenderType());
		appender.setName(loggerName);
		// The two instanceof checks are independent, so an appender that implements both
		// interfaces receives both sets of options.
		if (appender instanceof com.ralreto.log4oz.IRollingFileAppender) 
		{
			((com.ralreto.log4oz.IRollingFileAppender)appender).setFile			(path);
			((com.ralreto.log4oz.IRollingFileAppender)appender).setImmediateFlush (MonitorLogManager.isImmediateFlush());
			((com.ralreto.log4oz.IRollingFileAppender)appender).setAppend			(MonitorLogManager.isAppend());
			((com.ralreto.log4oz.IRollingFileAppender)appender).setMaxBackupIndex (MonitorLogManager.getMaxBackupIndex());
			((com.ralreto.log4oz.IRollingFileAppender)appender).setMaxFileSize 	(MonitorLogManager.getMaxFileSize()+"");
		}
		if (appender instanceof com.ralreto.log4oz.IDailyRollingFileAppender) 
		{
			((com.ralreto.log4oz.IDailyRollingFileAppender)appender).setFile(path);
			((com.ralreto.log4oz.IDailyRollingFileAppender)appender).setDatePattern(OZLogManager.getDatePattern());
			((com.ralreto.log4oz.IDailyRollingFileAppender)appender).setImmediateFlush(MonitorLogManager.isImmediateFlush());
			((com.ralreto.log4oz.IDailyRollingFileAppender)appender).setMaxHistory(OZLogManager.getMaxHistory());
			((com.ralreto.log4oz.IDailyRollingFileAppender)appender).setAppend(MonitorLogManager.isAppend());
		}

        // "%m" writes only the message text, with no timestamp and no added line break.
        appender.setLayout("%m");
        // Called after all setters so the options just set take effect.
        appender.activateOptions();

        newLogger.setPriority("INFO");
        ((ICategory)newLogger).addAppender(appender);
		
		// Reflection is used because OZLog does not declare setAdditivity. Passing false keeps
		// events from also reaching parent loggers' appenders. Any failure is ignored and the
		// logger stays additive.
		try
		{
			Method method = newLogger.getClass().getMethod("setAdditivity", boolean.class);
			if(method != null)
			{
				method.invoke(newLogger, Boolean.FALSE);
			}
		}
		catch (Throwable ex)
		{
			// the logger implementation may not support additivity
		}		
			
		monitors.put(loggerName,newLogger);
		
		return newLogger;
	}

	//------------------------------------------------------------
	// FOR SC Monitor
	//------------------------------------------------------------

	public static OZLog getScMonitor(String name)
	{
		String myName = StringUtil.nvl(OZLogThreadLocal.get());
		String loggerName = myName + "_" +name;
		if(monitors.containsKey(loggerName))
			return (OZLog)monitors.get(loggerName);
		
		OZLog newLogger = OZLogManager.getLogger(loggerName);		
	
		LogConfigurator lc = LogConfigurator.getInstance();		
		String path = lc.getMonitorFile();
		File f = new File(path);
		File pf = f.getParentFile();
		path = new File(pf.getAbsolutePath()+File.separator+myName+File.separator+f.getName()).getAbsolutePath();

		OZAppenderSuper appender = createAppender(lc.getMonitorType());
		appender.setName(loggerName);
		if (appender instanceof com.ralreto.log4oz.IRollingFileAppender) 
		{
			((com.ralreto.log4oz.IRollingFileAppender)appender).setFile			(path);
			((com.ralreto.log4oz.IRollingFileAppender)appender).setImmediateFlush (lc.isMonitorImmediateFlush());
			((com.ralreto.log4oz.IRollingFileAppender)appender).setAppend			(lc.isMonitorAppend());
			((com.ralreto.log4oz.IRollingFileAppender)appender).setMaxBackupIndex (lc.getMonitorMaxBackupIndex());
			((com.ralreto.log4oz.IRollingFileAppender)appender).setMaxFileSize 	(lc.getMonitorMaxFileSize()+"");
		}
		if (appender instanceof com.ralreto.log4oz.IDailyRollingFileAppender) 
		{
			((com.ralreto.log4oz.IDailyRollingFileAppender)appender).setFile(path);
			((com.ralreto.log4oz.IDailyRollingFileAppender)appender).setDatePattern(lc.getMonitorDatePattern());
			((com.ralreto.log4oz.IDailyRollingFileAppender)appender).setImmediateFlush(lc.isMonitorImmediateFlush());
			((com.ralreto.log4oz.IDailyRollingFileAppender)appender).setMaxHistory(lc.getMainMaxHistory());
			((com.ralreto.log4oz.IDailyRollingFileAppender)appender).setAppend(lc.isMonitorAppend());
		}	
		
		// Appenders from a package whose name ends in "logback" get a pattern without %x, the
		// log4j nested diagnostic context. All others include it.
		if(appender.getClass().getPackage().toString().endsWith("logback"))
			appender.setLayout("%d{ISO8601} - %m%n"); 
		else
			appender.setLayout("%d{ISO8601} %x - %m%n");
        appender.activateOptions();

        newLogger.setPriority("INFO");
        ((ICategory)newLogger).addAppender(appender);
		
		try
		{
			Method method = newLogger.getClass().getMethod("setAdditivity", boolean.class);
			if(method != null)
			{
				method.invoke(newLogger, Boolean.FALSE);
			}
		}
		catch (Throwable ex)
		{
			// the logger implementation may not support additivity
		}		
		
		monitors.put(loggerName,newLogger);

		return newLogger;
	}

	//------------------------------------------------------------
	// FOR SC_EFORM Monitor
	//------------------------------------------------------------

	public static OZLog getSCEFormMonitor(String name)
	{
		String myName = StringUtil.nvl(OZLogThreadLocal.get());
		String loggerName = myName + "_" +name;
		if(monitors.containsKey(loggerName))
			return (OZLog)monitors.get(loggerName);

		OZLog newLogger = OZLogManager.getLogger(loggerName);

		LogConfigurator lc = LogConfigurator.getInstance();
		String path = lc.getEFormMonitorFile();
		File f = new File(path);
		File pf = f.getParentFile();
		path = new File(pf.getAbsolutePath()+File.separator+myName+File.separator+f.getName()).getAbsolutePath();

		OZAppenderSuper appender = createAppender(lc.getEFormMonitorType());
		appender.setName(loggerName);
		if (appender instanceof com.ralreto.log4oz.IRollingFileAppender)
		{
			((com.ralreto.log4oz.IRollingFileAppender)appender).setFile			(path);
			((com.ralreto.log4oz.IRollingFileAppender)appender).setImmediateFlush (lc.isEFormMonitorImmediateFlush());
			((com.ralreto.log4oz.IRollingFileAppender)appender).setAppend			(lc.isEFormMonitorAppend());
			((com.ralreto.log4oz.IRollingFileAppender)appender).setMaxBackupIndex (lc.getEFormMonitorMaxBackupIndex());
			((com.ralreto.log4oz.IRollingFileAppender)appender).setMaxFileSize 	(lc.getEFormMonitorMaxFileSize()+"");
		}
		if (appender instanceof com.ralreto.log4oz.IDailyRollingFileAppender)
		{
			((com.ralreto.log4oz.IDailyRollingFileAppender)appender).setFile(path);
			((com.ralreto.log4oz.IDailyRollingFileAppender)appender).setDatePattern(lc.getEFormMonitorDatePattern());
			((com.ralreto.log4oz.IDailyRollingFileAppender)appender).setImmediateFlush(lc.isEFormMonitorImmediateFlush());
			((com.ralreto.log4oz.IDailyRollingFileAppender)appender).setMaxHistory(lc.getMainMaxHistory());
			((com.ralreto.log4oz.IDailyRollingFileAppender)appender).setAppend(lc.isEFormMonitorAppend());
		}

		if(appender.getClass().getPackage().toString().endsWith("logback"))
			appender.setLayout("%d{ISO8601} - %m%n");
		else
			appender.setLayout("%d{ISO8601} %x - %m%n");
		appender.activateOptions();

		newLogger.setPriority("INFO");
		((ICategory)newLogger).addAppender(appender);

		try
		{
			Method method = newLogger.getClass().getMethod("setAdditivity", boolean.class);
			if(method != null)
			{
				method.invoke(newLogger, Boolean.FALSE);
			}
		}
		catch (Throwable ex)
		{
			// the logger implementation may not support additivity
		}

		monitors.put(loggerName,newLogger);

		return newLogger;
	}
		
		
	//------------------------------------------------------------
			
	private static OZAppenderSuper createAppender(String type)
	{
		// Only "RollingFile", in any letter case, selects the size-based appender. Every other
		// value falls through to the daily-rolling one.
		if (type.equalsIgnoreCase("RollingFile")) 
			return createRollingFileAppender();
		else return createDailyRollingFileAppender();
	}
	
	private static OZAppenderSuper createRollingFileAppender()
	{
		try
		{
			// OZServerSystem.getAppender receives three candidate class names. Any failure is
			// rethrown as IllegalArgumentException without its cause.
			OZAppenderSuper argAppender = (OZAppenderSuper) OZServerSystem.getAppender(
				"com.ralreto.log4oz.ver2.OZRollingFileAppender",
				"com.ralreto.log4oz.OZRollingFileAppender",
				"com.ralreto.logback.OZRollingFileAppender");
				
			return argAppender;
		}
		catch (Throwable e)
		{
			throw new IllegalArgumentException("Illeagal Appender Type : RollingFile");
		}
	}

	private static OZAppenderSuper createDailyRollingFileAppender()
	{
		try
		{
			// The date pattern and immediate flush set here are defaults; the getters set both
			// again from their own configuration.
			OZAppenderSuper argAppender = (OZAppenderSuper) OZServerSystem.getAppender(
				"com.ralreto.log4oz.ver2.OZDailyRollingFileAppender",
				"com.ralreto.log4oz.OZDailyRollingFileAppender",
				"com.ralreto.logback.OZDailyRollingFileAppender");
				
			((IDailyRollingFileAppender)argAppender).setDatePattern(PropertiesManager.getResultDatePattern());
			((IDailyRollingFileAppender)argAppender).setImmediateFlush(true);
			return argAppender;
		}
		catch (Throwable e)
		{
			throw new IllegalArgumentException("Illeagal Appender Type : DailyRollingFile");
		}
	}
}
