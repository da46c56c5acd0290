/*
 * Gathers a per-thread trace in memory and then writes it to a log file. The constructor records
 * the thread name, the report name, each parameter and a creation timestamp. Callers append lines
 * or stack dumps, then call writeOut once to write the accumulated text.
 */
package oz.framework.log;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import oz.dm.Parameter;
import oz.server.PathProperties;
import oz.webconsole.util.StreamCloser;

public class OZThreadLog {


	String threadName;
	String content;
	String timestamp;
	
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	boolean enabled = true;
	
	/**
	 * The params array must be non-null, since its length is read directly. The timestamp is fixed
	 * here with second precision, so it names the output file regardless of when writeOut runs.
	 */
	public OZThreadLog(String traceName, Parameter[] params) {
		threadName = Thread.currentThread().getName();
		
		content = "report: " + traceName + "\n";
		content += "params: " + "\n";
		for (int i = 0; i < params.length; i++) {
			content += "      " + params[i].name + " = " + params[i].value + "\n";
			
		}
		timestamp = dateFormat.format(new Date());
	}
	
	public void writeln(String line) {
		
		content += line + "\n";
	}
	
	public void writeCurrnetStackDump() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// A fresh Throwable captures the caller's current stack, including this method's own
		// frame, without anything being thrown.
		new Throwable().printStackTrace(new PrintStream(bytes));
		
		content += bytes.toString() + "\n";
		
	}
	
	public void writeOut() {

		FileWriter out = null;
		try {
			// The target is the home directory's logs/ozlog-yyyyMMdd_HHmmss.log, opened without
			// append. Any failure is printed rather than propagated.
			out = new FileWriter(PathProperties.getInstance().getHomeDir() + "/logs/ozlog-" + timestamp + ".log");
			out.write(threadName + "\n\n");
			out.write(content);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamCloser.close(out);
		}
	}


}
