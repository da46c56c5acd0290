package app.core;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import common.io.vfs.VirtualFile;
import common.io.vfs.VirtualFileOutputStream;
import oz.api.OZLogger;
import oz.api.OZReportAPI;
import oz.viewer.dialogs.LogListener;
import oz.viewer.error.ReportableException;

/**
 * Static log sink that keeps four in-memory buffers (debug, error, bmt, info), raises listener
 * events for some of them and appends each message to the current log file when one is open.
 */
public class AppLog {
	private static final ObjectList listeners = new ObjectList(LogListener.class);

	private static StringBuffer debugBuffer = new StringBuffer();
	private static StringBuffer errorBuffer = new StringBuffer();
	private static StringBuffer bmtBuffer = new StringBuffer();
	private static StringBuffer infoBuffer = new StringBuffer();
	private static String logFilePath;

	/**
	 * Deletes .log files older than the given number of days, then, if asked, creates the first
	 * unused oz_rvN.log. logFilePath is reset to empty first, so without openNewLog all file
	 * writing stops.
	 */
	public synchronized static void rotateLogs(String logFolder, int destroyLogsOlderThanDays, boolean openNewLog) {
		final String sep = "" + File.separatorChar;
		String directory = logFolder + sep;
		String[] list = (new VirtualFile(directory)).list();
		logFilePath = "";

		if (destroyLogsOlderThanDays > 0) {
			for (int idx = 0; idx < list.length; idx++) {
				String candidate = directory + list[idx];
				if (candidate.endsWith(".log")) {
					File f = new VirtualFile(candidate);
					if (!f.isDirectory()) {
						// The file's age is divided by the length of a day to give whole days: an
						// age of 3.5 days gives 3 days.
						long ageDays = (System.currentTimeMillis() - f.lastModified()) / (24L * 60 * 60 * 1000);
						if (ageDays > destroyLogsOlderThanDays) {
							f.delete();
						}
					}
				}
			}
		}
		// -- create a new logfile with the first unused index, starting at 0
		if (openNewLog) {
			int idx = 0;
			while (true) {
				// The separator here is a literal backslash, not sep. Example: folder "logs" and
				// idx 2 give "logs\oz_rv2.log".
				logFilePath = String.format("%s\\oz_rv%d.log", logFolder, idx);
				File f = new VirtualFile(logFilePath);
				if (!f.exists()) {
					try {
						// A failed create is ignored. The loop still stops, so writes go to a path
						// that may not exist.
						f.createNewFile();
					}
					catch (Throwable t) {
					}
					break;
				}
				idx++;
			}
		}
	}

	private static boolean lineOpen = false;

	/**
	 * An empty string clears every buffer. Otherwise each buffer whose name appears anywhere in
	 * the string is cleared, so "debug,info" clears two.
	 */
	public static void clearBuffers(String which) {
		if (which.length() == 0) {
			debugBuffer = new StringBuffer();
			errorBuffer = new StringBuffer();
			bmtBuffer = new StringBuffer();
			infoBuffer = new StringBuffer();
		} else {
			if (which.indexOf("debug") > -1) {
				debugBuffer = new StringBuffer();
			}
			if (which.indexOf("error") > -1) {
				errorBuffer = new StringBuffer();
			}
			if (which.indexOf("bmt") > -1) {
				bmtBuffer = new StringBuffer();
			}
			if (which.indexOf("info") > -1) {
				infoBuffer = new StringBuffer();
			}
		}
	}

	/**
	 * In API mode the message goes only to OZLogger, and the buffers, listeners and file are left
	 * alone.
	 */
	public static void logInfo(String log) {
		if (OZReportAPI.isAPI()) {
			OZLogger.info(log);
			return;
		}
		synchronized (AppLog.class) {
			infoBuffer.append(timestampNow()).append(": ").append(log);
			infoBuffer.append("\r\n");
			for (int i = 0; i < listeners.size(); i++) {
				LogListener l = (LogListener)listeners.get(i);
				if (l != null) {
					l.onEvent(1234, 0, 0);
				}
			}
			writeLogLine(log);
		}
	}

	/**
	 * Appends without a line end. Only the first part of an open line gets a timestamp; the next
	 * logDebug closes the line.
	 */
	public static void logDebugPart(String dbg) {
		if (OZReportAPI.isAPI()) {
			OZLogger.debug(dbg);
			return;
		}
		synchronized (AppLog.class) {
			if (!lineOpen) {
				debugBuffer.append(timestampNow()).append(": ").append(dbg);
			} else {
				debugBuffer.append(dbg);
			}
			writeLine(dbg, false);
			lineOpen = true;
		}
	}

	public static void logDebug(String dbg) {
		if (OZReportAPI.isAPI()) {
			OZLogger.debug(dbg);
			return;
		}
		synchronized (AppLog.class) {
			debugBuffer.append(timestampNow()).append(": ").append(dbg);
			// Closes a line left open by logDebugPart before this entry's own line end is added.
			if (lineOpen) {
				lineOpen = false;
				debugBuffer.append("\r\n");
				writeLogLine("\n");
			}
			debugBuffer.append("\r\n");
			for (int i = 0; i < listeners.size(); i++) {
				LogListener l = (LogListener)listeners.get(i);
				if (l != null) {
					l.onEvent(1232, 0, 0);
				}
			}
			writeLogLine(dbg);
		}
	}

	/**
	 * Notifies no listeners, and in API mode the message is dropped entirely.
	 */
	public static void logBmt(String bmt) {
		if (OZReportAPI.isAPI()) return;

		synchronized (AppLog.class) {
			bmtBuffer.append(timestampNow()).append(": ").append(bmt);
			bmtBuffer.append("\r\n");
			writeLogLine(bmt);
		}
	}

	public static void logError(String err) {
		if (OZReportAPI.isAPI()) {
			OZLogger.error(err);
			return;
		}

		synchronized (AppLog.class) {
			errorBuffer.append(timestampNow()).append(": ").append(err);
			errorBuffer.append("\r\n");
			for (int i = 0; i < listeners.size(); i++) {
				LogListener l = (LogListener)listeners.get(i);
				if (l != null) {
					l.onEvent(1233, 0, 0);
				}
			}
			writeLogLine(err);
		}
	}

	public synchronized static String getDebugLog() {
		return debugBuffer.toString();
	}

	public synchronized static String getErrorLog() {
		return errorBuffer.toString();
	}

	public synchronized static String getBmtLog() {
		return bmtBuffer.toString();
	}

	public synchronized static String getInfoLog() {
		return infoBuffer.toString();
	}

	private static void writeLogLine(String msg) {
		writeLine (msg, true);
	}
	
	/**
	 * Opens and closes the file for each message. Trailing newlines are stripped first, so at most
	 * one "\n" ends a line. The bytes use the platform default charset.
	 */
	private static void writeLine (String msg, boolean newLine) {
		if (OZReportAPI.isServerAPI()) return;
		if (OZ.isNullOrEmptyText(logFilePath)) return;
		
		OutputStream os = null;
		try {
			os = new VirtualFileOutputStream(logFilePath, true);
			msg = OZ.stripTrailing(msg, '\n');
			if (newLine) msg += "\n";
			os.write(msg.getBytes());
		}
		catch (Throwable t) {
			ReportableException.printStackTrace_Debug(t);
		}
		finally {
			if (os != null) {
				try {
					os.close();
				}
				catch (IOException e) {}
			}
		}
	}

	/**
	 * SimpleDateFormat and the shared Date are not thread-safe. Every caller of timestampNow holds
	 * the AppLog.class lock. hh is a 12-hour clock with no AM/PM marker.
	 */
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yy/MM/dd hh:mm:ss:SSS");
	private static final Date timestamp = new Date();
	
	private static String timestampNow() {
		timestamp.setTime(System.currentTimeMillis());
		return timestampFormat.format(timestamp);
	}
}
