package oz.webconsole.v1.monitoring.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import oz.webconsole.v1.monitoring.common.I18N;
import oz.webconsole.v1.monitoring.common.Parameters;

/** The JVM figures the monitoring services report. */
class MonitoringModelTest {

	@Test
	void histogramTextIsReadLargestFirstWithTotals() throws Exception {
		String text = " num     #instances         #bytes  class name (module)\n"
				+ "-------------------------------------------------------\n"
				+ "   1:            10            400  java.lang.String (java.base@17)\n"
				+ "   2:             5           1600  [B (java.base@17)\n"
				+ "   3:             2             64  [[Ljava.lang.Object; (java.base@17)\n"
				+ "Total            17           2064\n";
		HeapHistogram histo = new HeapHistogram(text);
		assertEquals(2064, histo.getTotalHeapBytes());
		assertEquals(17, histo.getTotalHeapInstances());
		List<HeapHistogram.ClassInfo> rows = histo.getHeapHistogram();
		assertEquals("byte[]", rows.get(0).getName());
		assertEquals(1600, rows.get(0).getBytes());
		assertEquals("java.lang.String", rows.get(1).getName());
		assertEquals(10, rows.get(1).getInstancesCount());
		assertEquals("java.lang.Object[][]", rows.get(2).getName());
	}

	@Test
	void liveHistogramAndIntegerFormat() throws Exception {
		HeapHistogram histo = VirtualMachine.createHeapHistogram();
		assertFalse(histo.getHeapHistogram().isEmpty());
		assertTrue(histo.getTotalHeapBytes() > 0);
		assertEquals(String.format("%,d", 1234567), I18N.createIntegerFormat().format(1234567));
	}

	@Test
	void threadRowDescribesTheThread() {
		Thread current = Thread.currentThread();
		ThreadInformations info = new ThreadInformations(current, Arrays.asList(current.getStackTrace()), 5, 3, false,
				Parameters.getHostAddress());
		assertTrue(info.getStackTrace().startsWith(current.getName() + "\n\tat "));
		assertEquals(current.getId(), info.getId());
		assertEquals("RUNNABLE", info.getState());
		assertEquals(PID.getPID() + "_" + Parameters.getHostAddress() + "_" + current.getId(), info.getGlobalThreadId());
		assertEquals("", new ThreadInformations(current, null, -1, -1, false, "h").getExecutedMethod());
		assertEquals(String.valueOf(ProcessHandle.current().pid()), PID.getPID());
	}

	@Test
	void heapDumpIsWritten() throws Exception {
		File dump = new Action().getDump();
		try {
			assertTrue(dump.length() > 0);
			assertTrue(dump.getName().startsWith("heapdump-" + Parameters.getHostName() + "-" + PID.getPID() + "-"));
			assertEquals(Parameters.TEMPORARY_DIRECTORY.getAbsoluteFile(), dump.getParentFile().getAbsoluteFile());
		} finally {
			dump.delete();
		}
	}
}
