package oz.scheduler.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.scheduler.SchedulerHome;
import oz.scheduler.ServerInfo;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.task.BasicTask;
import oz.scheduler.task.ServerDirectory;
import oz.testutil.SmtpSink;
import oz.util.SortProperties;

/** A mail task run by the scheduler's runner: sent to an SMTP server on loopback, and kept in the result log. */
class MailTaskTest {

	@TempDir
	static Path home;

	@Test
	void theTaskMailGoesToItsRecipientsWithSubjectPrefixAndText() throws Exception {
		SmtpSink sink = new SmtpSink();
		SchedulerHome.conf(home);
		Path conf = home.resolve("conf/scheduler_server.properties");
		Files.write(conf, new String(Files.readAllBytes(conf), "ISO-8859-1").replace("UseSMTP=false", "UseSMTP=true")
				.replace("SMTPServerPort=25", "SMTPServerPort=" + sink.server.getLocalPort()).replace("MailFrom=ozscheduler@localhost",
						"MailFrom=scheduler@example.com\nPrefixSubjectMessage=[OZ]").getBytes("ISO-8859-1"));
		System.setProperty("path.oz.scheduler.home", home.toString());
		ServerInfo si;
		try {
			PropertiesManager.startLoader("ozscheduler.properties", home.toString(), false);
			SortProperties cfg = new SortProperties();
			cfg.setProperty("task_type", "SDM");
			cfg.setProperty("task_name", "daily mail");
			cfg.setProperty("mail_check", "true");
			cfg.setProperty("mail_recipient_to", "kim@example.com");
			cfg.setProperty("mail_recipient_cc", "lee@example.com");
			cfg.setProperty("mail_subject", "Daily sales");
			cfg.setProperty("mail_text_message", "The report is ready.");
			BasicTask task = new BasicTask(cfg, new SortProperties());
			si = new ServerInfo();
			si.setIsDaemon(true);
			si.setIP("127.0.0.1");
			// a server of its own: a server's result logger, once made, keeps the home it was made in
			si.setPortNo(8005);
			task.setServerInfo(si);
			// As the queue thread hands a task its slot before running it.
			PeriodicallyCheck.sema = new oz.scheduler.MemoryThrottle(1);
			PeriodicallyCheck.sema.acquire();
			new ExportRunner(task).run();
			sink.join(10000);
		} finally {
			System.clearProperty("path.oz.scheduler.home");
		}
		assertEquals(2, sink.recipients.size(), sink.message.toString());
		assertTrue(sink.recipients.contains("<kim@example.com>") && sink.recipients.contains("<lee@example.com>"), sink.recipients.toString());
		String text = sink.message.toString();
		assertTrue(text.contains("Subject: [OZ] Daily sales"), text);
		assertTrue(text.contains("From: scheduler@example.com"), text);
		assertTrue(text.contains("The report is ready."), text);
		// The run is kept in the task folder's result log.
		String log = new String(Files.readAllBytes(java.nio.file.Paths.get(PropertiesManager.getTaskInfoDir(), ServerDirectory.getDirName(si), "result.log")));
		assertTrue(log.contains("task_name=daily mail") && log.contains("ErrorMsg=\r\n"), log);
	}
}
