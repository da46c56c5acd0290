package oz.scheduler;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import oz.util.SortProperties;

/** A scheduler home with the shipped conf/ (the test resources under /conf), and the viewer parameters of a task. */
public class SchedulerHome {

	/** copies the scheduler's conf files into home/conf */
	public static void conf(Path home) throws Exception {
		Files.createDirectories(home.resolve("conf"));
		for (String f : new String[] { "ozscheduler.properties", "scheduler_server.properties", "scheduler_server_log.properties",
				"TaskHoliday.xml" }) {
			try (InputStream in = SchedulerHome.class.getResourceAsStream("/conf/" + f)) {
				Files.copy(in, home.resolve("conf/" + f));
			}
		}
	}

	/** The viewer parameters naming the local report. */
	public static SortProperties report(File ozr, String mode, String format) {
		SortProperties viewer = new SortProperties();
		viewer.setProperty("connection.reportname", ozr.getPath());
		viewer.setProperty("repository_agent.local.root_path", "/");
		viewer.setProperty("viewer.isframe", "false");
		viewer.setProperty("applet.isframe", "false");
		viewer.setProperty("viewer.mode", mode);
		viewer.setProperty("export.format", format);
		return viewer;
	}
}
