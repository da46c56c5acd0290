/*
 * Runs a load test against the server. main reads the settings file named by the first argument,
 * creates threadCount runner threads, starts them, and polls until the shared endCount reaches
 * threadCount before writing a summary. Each runner fetches one form and then one data module,
 * using parameters fetched when it was built, and stamps Statistics times around each call.
 * Results go to a shared buffered PrintStream, optionally to an HTML writer, and into the static
 * Statistics counters that the summary divides.
 */
package oz.server.stress;

import com.ralreto.log4oz.OZLog;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import oz.dm.MaxRowsOfSet;
import oz.dm.Parameter;
import oz.framework.cp.OZCPException;
import oz.framework.cp.client.OZFrameworkAPI;
import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public class StressTester implements Runnable {
	private static OZLog log =  OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Stress-Tester");
	private Statistics stats = new Statistics(); 
	private Parameter[] parameters;
	public static AtomicInteger endCount = new AtomicInteger(0);
	private static StressProperties properties;
	private static PrintStream output;
	private static StressTester[] testers;
	private static Thread[] threads;
	private PrintWriter writer;
	
	/**
	 * Used by createThreads; it needs the static properties set by init, and any failure while
	 * fetching default parameters ends the process.
	 */
	StressTester(int threadId, String reportName, String odiName) {
		stats.threadId = threadId;
		stats.reportName = reportName;
		stats.odiName = odiName;		
		try {
			parameters = properties.getFrameworkApi(false).getUserParametersWithDefaultValue(odiName, 10000, properties.category);	
		}
		catch (Exception e) {
			e.printStackTrace();	
			System.exit(-1);
		}
	}
	
	/**
	 * Stores the given properties in the static field, so the most recently built runner's
	 * settings apply to all runners. If fetching parameters fails, endCount is raised here and
	 * raised again when run finishes.
	 */
	StressTester(int threadId, String reportName, String odiName, StressProperties properties, PrintWriter writer) {
		stats.threadId = threadId;
		stats.reportName = reportName;
		stats.odiName = odiName;
		StressTester.properties = properties;
		this.writer = writer;		
		try {
			parameters = StressTester.properties.getFrameworkApi(false).getUserParametersWithDefaultValue(odiName, 10000, StressTester.properties.category);	
		}
		catch (Exception e) {
			e.printStackTrace();
			synchronized(this) {
				endCount.incrementAndGet();
			}
		}
	}
	
	public void run() {
		try {
			properties.getRepositoryApi(false).loginToServer();
			OZFrameworkAPI frameworkAPI = properties.getFrameworkApi(false);
			stats.reportStartTime = new Date(); 
			stats.reportStartTime.setTime(System.currentTimeMillis());
			frameworkAPI.getByteArrayForm(stats.reportName, properties.category);
			stats.reportEndTime = new Date();
			stats.reportEndTime.setTime(System.currentTimeMillis());	
			stats.queryStartTime = new Date(); 
			stats.queryStartTime.setTime(System.currentTimeMillis());
			frameworkAPI.getDataModule(stats.odiName, properties.category, parameters, false, false, properties.dmClientType, properties.dmFetchMode, new String[0], new MaxRowsOfSet[0], properties.dmServerType).GetSize();
			stats.queryEndTime = new Date();
			stats.queryEndTime.setTime(System.currentTimeMillis());
		}
		catch (IOException e) {
			stats.reportEndTime = null;
			e.printStackTrace();
			log.error(e.getMessage());
		}
		catch (OZCPException e) {
			stats.queryEndTime = null;
			e.printStackTrace();
			log.error(e.getMessage());
		}
		finally {
			try {
				// Printing the record calls Statistics.toString, which updates the shared success
				// counters; toStringHTML below updates them again when a writer is present.
				output.println(stats);
				
			}catch (Exception e) {}
			try{
				if ( writer!=null ) {
					// Runners may share one writer, so each row is written under its lock.
					synchronized(writer){						
						writer.println(stats.toStringHTML());						
					}
				}
			}catch (Exception e) {}				
			// Marks this runner as finished for main's wait loop; getAndIncrement prints the count
			// before the increment.
			System.out.println("endcount=="+endCount.getAndIncrement());			
		}
	}
	public static void main(String[] args) throws IOException {
		init(args);
		try {
			createThreads();
			startThreads();			
			int numThreads = properties.getThreadCount();
			try {
				// Polls once per second; a runner that never reaches its finally block keeps this
				// loop waiting.
				while (numThreads > endCount.get()) { 
					Thread.sleep(1000);		
				}
			}
			catch (Exception ex1) {
				ex1.printStackTrace();
				log.error("",ex1);
			}
		}
		finally {
			if ( output != null ) {
				output.println("\n\n<<Stress Test Summary>>");
				output.println("");
				// Ratios divide by threadCount: 8 successes with 10 threads print 8/10 [80.0%].
				// With no successes, the averages below are 0.0/0.0 on doubles and print NaN.
				output.println("form file fetch success ratio   : "+(int)Statistics.rsuccess_num+"/"+properties.getThreadCount()+" ["+((Statistics.rsuccess_num*100.0)/properties.getThreadCount())+"%]");
				output.println("data module fetch success ratio : "+(int)Statistics.dsuccess_num+"/"+properties.getThreadCount()+" ["+((Statistics.dsuccess_num*100.0)/properties.getThreadCount())+"%]");
				output.println("average form file fetch time  : "+Statistics.cu_rtime/Statistics.rsuccess_num+" msec");
				output.println("average data module fetch time: "+Statistics.cu_dtime/Statistics.dsuccess_num+" msec");			
				output.close();
			}
			log.info("END.");
		}
	}
	
	private static void startThreads() {
		int numThreads = properties.getThreadCount();
		for (int i = 0; i < numThreads; i++) {
			threads[i].start();
			log.info(i + "th thread started.");
		}
	}
	
	private static void createThreads() {
		int numThreads = properties.getThreadCount();
		String[] reportNames = properties.getReportNames();
		String[] odiNames = properties.getODINames();
		int numOfReports = reportNames.length;	
		testers = new StressTester[numThreads];
		threads = new Thread[numThreads];
		output.println(Statistics.writeHeader());	
		for (int i = 0; i < numThreads; i++) {
			// Runners cycle through the reports: 5 threads and 2 reports give indexes 0, 1, 0, 1,
			// 0. odiNames needs at least as many entries as reportNames, and an empty report list
			// makes this modulo throw ArithmeticException.
			int n = i % numOfReports;
			testers[i] = new StressTester(i, reportNames[n], odiNames[n]);
			threads[i] = new Thread(testers[i]);
			log.info(i + "th thread created.");
		}
	}
	
	private static void init(String[] args) throws IOException {
		// Without a settings path, print the usage line and exit with status 1.
		if (args.length == 0) {
			printUsage();
			System.exit(1);
		}
		properties = StressProperties.load(args[0]);
		log.info(".. Configuraion file name is " + args[0]);
		// The result stream does not autoflush and is closed only in main's finally block; the
		// settings are flushed now so they come first in the file.
		output = new PrintStream(new BufferedOutputStream(new FileOutputStream(properties.getResultFileName())), false);
		properties.write(output);
		output.flush();
	}

	private static void printUsage() {
		System.out.println("ex) StressTester.bat c:\\test.properties");
	}
}
