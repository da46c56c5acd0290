package oz.scheduler.run;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import oz.scheduler.ServerInfo;
import oz.scheduler.task.ExportRequest;
import oz.util.SortProperties;

/** The failure report of an export request task, for the step the task reached. */
class StatusReportTest {

	private static ExportRequest task() throws Exception {
		SortProperties cfg = new SortProperties();
		cfg.setProperty("task_name", "staff");
		ExportRequest task = new ExportRequest(cfg, new SortProperties());
		ServerInfo si = new ServerInfo();
		si.setIsDaemon(true);
		si.setIP("127.0.0.1");
		si.setPortNo(8003);
		task.setServerInfo(si);
		return task;
	}

	@Test
	void aCanceledTaskGetsItsReport() throws Exception {
		StatusReport handler = new StatusReport();
		handler.setStep(5);
		String report = handler.buildReport(task(), "canceled by the user");
		assertTrue(report.contains("Message : Exporting Canceled") && report.contains("** Fail Step    : Exporting Canceled")
				&& report.contains("canceled by the user"), report);
	}

	@Test
	void aTaskFailingBeforeItsFirstStepGetsItsReport() throws Exception {
		StatusReport handler = new StatusReport();
		String report = handler.buildReport(task(), "no server");
		assertTrue(report.contains("Message : Failed") && report.contains("** Fail Step    : ") && report.contains("no server"), report);
	}
}
