/*
 * Holds the timing record of one stress-test thread: start and end times of a form fetch and of a
 * data-module fetch, plus identifiers and a result code. computeReportTime and computeQueryTime
 * turn each Date pair into a millisecond delta. toString and toStringHTML render one row in the
 * column order of writeHeader or writeHeaderHTML. Each render also feeds four static counters
 * shared by all instances, which the caller divides for success counts and average times.
 */
package oz.server.stress;

import java.text.SimpleDateFormat;
import java.util.Date;

class Statistics {
	/**
	 * The pattern shows only minutes, seconds and milliseconds, so times exactly an hour apart
	 * print the same; each instance has its own formatter.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("mm:ss.SSS");
	Date reportStartTime;
	Date reportEndTime;
	Date queryStartTime;
	Date queryEndTime;
	int threadId;
	int resultCode;
	String reportName;
	String odiName;
	long queryTimeDelta;
	long reportTimeDelta;
	/**
	 * cu_rtime sums successful form-fetch deltas in milliseconds and rsuccess_num counts them;
	 * cu_dtime and dsuccess_num do the same for the data-module fetch.
	 */
	public static double cu_rtime=0;	
	public static double rsuccess_num=0;
	public static double cu_dtime=0;
	public static double dsuccess_num=0;

	/**
	 * Caches the delta in reportTimeDelta, which the counter update in the render methods reads;
	 * -1 marks a missing end time. Example: start 12:00.100 and end 12:01.350 give 1250.
	 */
	long computeReportTime() {
		if (this.reportEndTime == null || this.reportEndTime == null) {
			return -1;
		} else {
			reportTimeDelta = this.reportEndTime.getTime() - this.reportStartTime.getTime();
			return reportTimeDelta;
		}
	}

	/**
	 * Returns -1 when either query time is null, so a delta exists only after both stamps are set.
	 */
	long computeQueryTime() {
		if (this.queryEndTime == null || this.queryStartTime == null) {
			return -1;
		} else {
			queryTimeDelta = this.queryEndTime.getTime() - this.queryStartTime.getTime();
			return queryTimeDelta;
		}
	}
	
	/**
	 * Its nine columns and their order must stay in step with toString.
	 */
	public static String writeHeader() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("threadID");
		buffer.append(" / ");
		buffer.append("reportName");
		buffer.append(" / ");
		buffer.append("resultCode");
		buffer.append(" / ");
		buffer.append("formStartTime");
		buffer.append(" / ");
		buffer.append("formEndTime");
		buffer.append(" / ");
		buffer.append("formTimeDelte");
		buffer.append(" / ");
		buffer.append("dmStartTime");
		buffer.append(" / ");
		buffer.append("dmEndTime");
		buffer.append(" / ");
		buffer.append("dmTimeDelta");
		return buffer.toString();
	}
	
	public static String writeHeaderHTML() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<tr><td width=100>");
		buffer.append("threadID");
		buffer.append("</td><td width=150>");
		buffer.append("reportName");
		buffer.append("</td><td width=100>");
		buffer.append("resultCode");
		buffer.append("</td><td width=100>");
		buffer.append("formStartTime");
		buffer.append("</td><td width=100>");
		buffer.append("formEndTime");
		buffer.append("</td><td width=100>");
		buffer.append("formTimeDelte");
		buffer.append("</td><td width=100>");
		buffer.append("dmStartTime");
		buffer.append("</td><td width=100>");
		buffer.append("dmEndTime");
		buffer.append("</td><td width=100>");
		buffer.append("dmTimeDelta");
		buffer.append("</td>");
		return buffer.toString();
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(threadId);
		buffer.append(" / ");
		buffer.append(reportName);
		buffer.append(" / ");
		buffer.append(resultCode);
		buffer.append(" / ");
		buffer.append(reportStartTime == null ? "null" : format.format(reportStartTime));
		buffer.append(" / ");
		buffer.append(reportEndTime == null ? "null" : format.format(reportEndTime));
		buffer.append(" / ");
		// A -1 in this column marks a missing end time.
		buffer.append(computeReportTime());
		buffer.append(" / ");
		buffer.append(queryStartTime == null ? "null" : format.format(queryStartTime));
		buffer.append(" / ");
		buffer.append(queryEndTime == null ? "null" : format.format(queryEndTime));
		buffer.append(" / ");
		buffer.append(computeQueryTime());
		// Only rows with an end time and a non-negative delta count as successes, and every call
		// adds again, so rendering one record twice counts it twice.
		if ( reportEndTime != null && computeReportTime()>=0) {
			rsuccess_num++;	cu_rtime+=reportTimeDelta;
		}
		if ( queryEndTime != null && computeQueryTime()>=0 ) {
			dsuccess_num++; cu_dtime+=queryTimeDelta;
		}	
		return buffer.toString();
	}
	
	/**
	 * Same row and counter update as toString, with each value in a right-aligned cell.
	 */
	public synchronized String toStringHTML() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<tr><td width=100 align=right>");
		buffer.append(threadId);
		buffer.append("</td><td width=150 align=right>");
		buffer.append(reportName);
		buffer.append("</td><td width=100 align=right>");
		buffer.append(resultCode);
		buffer.append("</td><td width=100 align=right>");
		buffer.append(reportStartTime == null ? "null" : format.format(reportStartTime));
		buffer.append("</td><td width=100 align=right>");
		buffer.append(reportEndTime == null ? "null" : format.format(reportEndTime));
		buffer.append("</td><td width=100 align=right>");
		buffer.append(computeReportTime());
		buffer.append("</td><td width=100 align=right>");
		buffer.append(queryStartTime == null ? "null" : format.format(queryStartTime));
		buffer.append("</td><td width=100 align=right>");
		buffer.append(queryEndTime == null ? "null" : format.format(queryEndTime));
		buffer.append("</td><td width=100 align=right>");
		buffer.append(computeQueryTime());
		buffer.append("</td>");		
		if ( reportEndTime != null &&  computeReportTime()>=0  ) {
			rsuccess_num++;	cu_rtime+=reportTimeDelta;
		}
		if ( queryEndTime != null && computeQueryTime()>=0  ) {
			dsuccess_num++; cu_dtime+=queryTimeDelta;
		}		
		return buffer.toString();
	}
}
