/*
 * Runs a stress test for one request: the "url" parameter names a properties file, which must lie
 * under the server home directory. That file is loaded and then written back out, and one
 * StressTester thread is started per configured thread count. The request polls until the testers'
 * shared end counter reaches that count, then writes an HTML summary from the static Statistics
 * counters. The properties, testers, threads and counters are static, so they are shared across
 * requests. prepareTesters resets them and must run before startThreads. The response writer is
 * handed to every tester.
 */
package oz.server.stress;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oz.server.PathProperties;
import oz.util.StringUtil;

public class OZStressServlet extends HttpServlet {
			
	private static StressProperties properties;
	private static StressTester[] testers;
	private static Thread[] threads;
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}
	
	@Override
	public void destroy() {
		super.destroy();		
	}
	
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {		
		System.out.println("stress test start...");
		PrintWriter writer = response.getWriter();
		response.setContentType("text/html");
		String url_parameter = "";
		try {
			// The raw value is re-read from its ISO-8859-1 bytes as KSC5601. A missing parameter
			// makes getParameter return null, so getBytes throws, and the catch leaves the empty
			// string that triggers the usage text.
			url_parameter = new String(request.getParameter("url").getBytes("8859_1"), "KSC5601");
		} 
		catch (Exception e) {
			url_parameter = "";
		}
		
		if (url_parameter.equals("")) {
			printUsage(writer);
			writer.println("<br>Stress test not started...");
			writer.close();
			return;
		}
		try {
			// A path outside the home directory throws here and lands in the same catch, and so
			// gets the generic "properties not loaded" message.
			if (!StringUtil.isUnderPath(url_parameter, PathProperties.getInstance().getHomeDir()))
				throw new IOException("Configuration file is outside the server home: " + url_parameter);
			properties = StressProperties.loadServlet(url_parameter);
		}
		catch (Exception e) {		
			writer.println("Exception : properties not loaded. Do must be property file check.");
			System.out.println("Exception : properties not loaded. Do must property file check.");
			return;			
		}
		System.out.println(".. Configuraion file name is " + url_parameter);
		// The loaded properties are written back to the same file, replacing its contents.
		PrintStream output = new PrintStream(new BufferedOutputStream(new FileOutputStream(url_parameter)), false);
		properties.write(output);
		output.flush();
		output.close();	
		try 
		{
			prepareTesters(writer, properties);
			startThreads();
			int numThreads = properties.getThreadCount();
			try 
			{
				// This checks once per second with no timeout, so the response stays open until
				// endCount reaches the thread count.
				while (numThreads > StressTester.endCount.get()) { 
							Thread.sleep(1000);		
					System.out.println("StressTester.endCount="+StressTester.endCount);				
				}
			}
			catch (Exception ex1) {
				ex1.printStackTrace();
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
			writer.println("Exception :" + e.getMessage());			
			return;
		}
		finally {
			// The finally block also runs after the return in the catch above, so the summary is
			// written whether or not an exception occurred.
			if ( writer != null ) {
				writer.println("</table>");	
				writer.println("<font size=3 face=Tahoma>");
				writer.println("<br><br><b>::: Stress Test Summary:::</b>");
				writer.println("<br><br>");
				// The ratio is successes over threads; for example, 3 successes with 4 threads
				// prints "3/4 [75.0%]".
				writer.println("form file fetch success ratio   : <font color=blue>"+(int)Statistics.rsuccess_num+"/"+properties.getThreadCount()+" ["+((Statistics.rsuccess_num*100.0)/properties.getThreadCount())+"%]</font><br>");
				writer.println("data module fetch success ratio : <font color=blue>"+(int)Statistics.dsuccess_num+"/"+properties.getThreadCount()+" ["+((Statistics.dsuccess_num*100.0)/properties.getThreadCount())+"%]</font><br>");	
				// The average is cumulative time divided by success count; for example, 900 ms
				// over 3 successes prints 300.
				writer.println("average form file fetch time  : <font color=blue>"+Statistics.cu_rtime/Statistics.rsuccess_num+" msec</font><br>");
				writer.println("average data module fetch time: <font color=blue>"+Statistics.cu_dtime/Statistics.dsuccess_num+" msec</font><br>");	
				writer.println("</font>");
				writer.close();
			}
			System.out.println("Stress Test END...");
		}	
	
	}	  	
		
	private void prepareTesters(PrintWriter writer, StressProperties properties) throws Exception {
		int numThreads = OZStressServlet.properties.getThreadCount();
		String[] reportNames = OZStressServlet.properties.getReportNames();
		String[] odiNames = OZStressServlet.properties.getODINames();
		int numOfReports = reportNames.length;	
		testers = new StressTester[numThreads]; 
		threads = new Thread[numThreads]; 
		Statistics.rsuccess_num = 0;
		Statistics.cu_rtime = 0;		
		Statistics.cu_dtime = 0;	
		Statistics.dsuccess_num = 0;		
		// The counters are cleared before any thread exists, so totals from an earlier run do not
		// carry into this one.
		StressTester.endCount.set(0);
		/* print report and ODI names */
		int i = 0;
		// This indexes odiNames with every report index, so odiNames must be at least as long as
		// reportNames.
		for (i = 0; i < reportNames.length; i++) {
			System.out.println(i + "'th report=" + reportNames[i]);
			System.out.println(i + "'th odiName=" + odiNames[i]);
		}
		writer.println("<table width=100% border=1 cellpadding=0 cellspacing=0>");
		writer.println(Statistics.writeHeaderHTML());		
		
		for (i = 0; i < numThreads; i++) {
			// Threads get reports round-robin; with 5 threads and 2 reports, the indices are 0, 1,
			// 0, 1, 0.
			int n = i % numOfReports;
			System.out.println("index="+n);
			testers[i] = new StressTester(i, reportNames[n], odiNames[n], properties, writer);
			threads[i] = new Thread(testers[i]);
			System.out.println(i + "th thread created.");
		}
	}
	
	private void startThreads() throws Exception {
		int numThreads = properties.getThreadCount();
		for (int i = 0; i < numThreads; i++) {
			// Threads start in index order and are not joined; service waits on the end counter
			// instead.
			threads[i].start();
			System.out.println(i + "th thread started.");
		}
	}
	
	private void printUsage(PrintWriter writer) {
		writer.println("ex) http://localhost:8080/ozserver/OZStressServlet?url=c:/ozhome/test.properties (a file in the OZ server home)");
	}
}
