package oz.scheduler.run;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.scheduler.ServerInfo;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.task.DataJob;
import oz.scheduler.task.ServerDirectory;
import oz.util.SortProperties;

class ExportTaskTest {

	@TempDir
	static Path home;

	@Test
	void pdf() throws Exception {
		Files.createDirectories(home.resolve("conf"));
		for (String f : new String[] { "ozscheduler.properties", "scheduler_server.properties", "scheduler_server_log.properties",
				"TaskHoliday.xml" }) {
			try (InputStream in = ExportTaskTest.class.getResourceAsStream("/conf/" + f)) {
				Files.copy(in, home.resolve("conf/" + f));
			}
		}
		File ozr = new File("src/test/resources/reports/basic.ozr").getAbsoluteFile();
		System.setProperty("path.oz.scheduler.home", home.toString());
		System.setProperty("oz.wlist.allow", ozr.getParent() + File.pathSeparator + home);
		ServerInfo si;
		try {
			PropertiesManager.startLoader("ozscheduler.properties", home.toString(), false);
			SortProperties cfg = new SortProperties();
			cfg.setProperty("task_name", "staff");
			cfg.setProperty("report_name", "basic.ozr");
			SortProperties exp = new SortProperties();
			exp.setProperty("connection.reportname", ozr.getPath());
			exp.setProperty("viewer.mode", "export");
			exp.setProperty("export.format", "pdf");
			exp.setProperty("pdf.filename", "staff.pdf");
			exp.setProperty("repository_agent.local.root_path", "/");
			exp.setProperty("viewer.isframe", "false");
			exp.setProperty("applet.isframe", "false");
			DataJob task = new DataJob(cfg, exp);
			si = new ServerInfo();
			si.setIsDaemon(true);
			si.setIP("127.0.0.1");
			si.setPortNo(8003);
			task.setServerInfo(si);
			PeriodicallyCheck.sema = new oz.scheduler.MemoryThrottle(1);
			PeriodicallyCheck.sema.acquire();
			new ExportRunner(task).run();
		} finally {
			System.clearProperty("path.oz.scheduler.home");
		}
		Files.walk(home).forEach(System.out::println);
		String log = new String(Files.readAllBytes(Paths.get(PropertiesManager.getTaskInfoDir(), ServerDirectory.getDirName(si), "result.log")));
		System.out.println(log);
	}
}
