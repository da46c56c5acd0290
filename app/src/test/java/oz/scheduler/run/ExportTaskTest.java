package oz.scheduler.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.scheduler.SchedulerHome;
import oz.scheduler.ServerInfo;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.task.DataJob;
import oz.scheduler.task.ServerDirectory;
import oz.util.SortProperties;

/**
 * Exports of a local report that the scheduler has the report engine make in-process, through
 * OZReportAPI.runToScheduler (viewer type Applet).
 */
class ExportTaskTest {

	@TempDir
	static Path home;

	static File ozr = new File("src/test/resources/reports/basic.ozr").getAbsoluteFile();

	@BeforeAll
	static void start() throws Exception {
		SchedulerHome.conf(home);
		System.setProperty("path.oz.scheduler.home", home.toString());
		// API runs read local files only from the allowed paths
		System.setProperty("oz.wlist.allow", ozr.getParent() + "," + home);
		PropertiesManager.startLoader("ozscheduler.properties", home.toString(), false);
		// as the scheduler starts: its checker, which holds the runner slots
		new PeriodicallyCheck(new Vector(), new WaitQueue(), 1);
	}

	@AfterAll
	static void stop() {
		System.clearProperty("path.oz.scheduler.home");
	}

	static void assertStaffReportPdf(File pdf) throws Exception {
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			assertEquals(1, doc.getNumberOfPages());
			String text = new PDFTextStripper().getText(doc);
			assertTrue(text.contains("Staff Report") && text.contains("Alice") && text.contains("Carol"), text);
		}
	}

	/** A viewer-tag task run by the scheduler's runner: the PDF lands in the repository, the run in the result log. */
	@Test
	void aViewerTagTaskExportsTheReportToPdfInTheRepository() throws Exception {
		ServerInfo si = new ServerInfo();
		si.setIsDaemon(true);
		si.setIP("127.0.0.1");
		si.setPortNo(8003);
		SortProperties cfg = new SortProperties();
		cfg.setProperty("task_name", "staff");
		SortProperties viewer = SchedulerHome.report(ozr, "export", "pdf");
		viewer.setProperty("pdf.filename", "staff.pdf");
		DataJob task = new DataJob(cfg, viewer);
		task.setServerInfo(si);
		// the scheduler's task lists: one per server, its ServerInfo first
		Vector serverTasks = new Vector();
		serverTasks.add(si);
		serverTasks.add(task);
		Vector servers = new Vector();
		servers.add(serverTasks);
		ExportRunner.setTaskList(servers);
		PeriodicallyCheck.sema.acquire();
		new ExportRunner(task).run();

		String log = new String(Files.readAllBytes(Paths.get(PropertiesManager.getTaskInfoDir(), ServerDirectory.getDirName(si), "result.log")));
		Path pdf = home.resolve("Repository/pdf/staff.pdf");
		assertTrue(log.contains("IsSuccessful=Succeeded") && log.contains("ExportFileList=" + pdf), log);
		assertStaffReportPdf(pdf.toFile());
		// an immediate task is done after its run: dropped from its server's list
		assertEquals(1, serverTasks.size());
	}

	/** Each run is kept once in its server's result log, however many ran before it. */
	@Test
	void eachRunIsKeptOnceInTheResultLog() throws Exception {
		ServerInfo si = new ServerInfo();
		si.setIsDaemon(true);
		si.setIP("127.0.0.1");
		si.setPortNo(8004);
		for (int i = 0; i < 3; i++) {
			SortProperties cfg = new SortProperties();
			cfg.setProperty("task_name", "run" + i);
			DataJob task = new DataJob(cfg, SchedulerHome.report(ozr, "export", "pdf"));
			task.setServerInfo(si);
			PeriodicallyCheck.sema.acquire();
			new ExportRunner(task).run();
		}
		String log = new String(Files.readAllBytes(Paths.get(PropertiesManager.getTaskInfoDir(), ServerDirectory.getDirName(si), "result.log")));
		assertEquals(3, log.split("task_name=run").length - 1, log);
	}
}
