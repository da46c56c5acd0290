package oz.scheduler.holiday;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.scheduler.SchedulerException;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.task.SchedulerTask;
import oz.util.SortProperties;

/** Task holidays (TaskHoliday.xml): which days they cover, how groups name them, and the runs they skip. */
class TaskHolidayTest {

	@TempDir
	Path dir;

	@AfterEach
	void off() {
		PropertiesManager.setTaskHoliday("false");
	}

	static long day(String d) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(d + " 10:30").getTime();
	}

	TaskHolidayManager load(String body) throws Exception {
		Path xml = dir.resolve("TaskHoliday.xml");
		Files.write(xml, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TASK-HOLIDAY-ROOT>" + body + "</TASK-HOLIDAY-ROOT>").getBytes("UTF-8"));
		TaskHolidayManager m = new TaskHolidayManager(xml.toString());
		m.init();
		return m;
	}

	@Test
	void daysAroundTheBaseDayAndGroupsOfHolidays() throws Exception {
		PropertiesManager.setTaskHoliday("true");
		TaskHolidayManager m = load("<TASK-HOLIDAY name=\"NewYear\" baseday=\"yyyy-01-01\" type=\"solar\" start=\"0\" end=\"0\"/>"
				+ "<TASK-HOLIDAY name=\"Closing\" baseday=\"yyyy-05-10\" type=\"solar\" start=\"1\" end=\"2\"/>"
				+ "<TASK-HOLIDAYGROUP name=\"Office\"><ITEM ref=\"Closing\"/></TASK-HOLIDAYGROUP>");
		assertTrue(m.isHoliday("NewYear", day("2027-01-01")));
		assertFalse(m.isHoliday("NewYear", day("2027-01-02")));
		assertFalse(m.isHoliday("Office", day("2026-05-08")));
		assertTrue(m.isHoliday("Office", day("2026-05-09")));
		assertTrue(m.isHoliday("Office", day("2026-05-11")));
		assertTrue(m.isHoliday("Office", day("2026-05-12")));
		assertFalse(m.isHoliday("Office", day("2026-05-13")));
		assertTrue(m.isHoliday("Unknown;NewYear", day("2026-01-01")));

		PropertiesManager.setTaskHoliday("false");
		assertFalse(m.isHoliday("NewYear", day("2027-01-01")));
	}

	@Test
	void aRunOnAHolidayIsSkipped() throws Exception {
		PropertiesManager.setTaskHoliday("true");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		load("<TASK-HOLIDAY name=\"Today\" baseday=\"" + today + "\" type=\"solar\" start=\"0\" end=\"0\"/>");
		SortProperties cfg = new SortProperties();
		cfg.setProperty("launch_type", "immediately");
		assertEquals(1, new SchedulerTask(cfg, null).checkSchedule());
		cfg.setProperty("task_holiday", "Today");
		assertTrue(new SchedulerTask(cfg, null).checkSchedule() != 1);
	}

	@Test
	void changesAreSavedAndNamesStayUnique() throws Exception {
		TaskHolidayManager m = load("");
		TaskHolidayInfo info = new TaskHolidayInfo("Founding");
		info.setBaseDay("yyyy-10-03");
		info.setType("solar");
		m.addInfo(info);
		m.addGroup(new TaskHolidayGroup("National"));
		m.setGroupItems("National", new String[] { "Founding" });
		assertThrows(SchedulerException.class, () -> m.addGroup(new TaskHolidayGroup("Founding")));
		assertThrows(SchedulerException.class, () -> m.addInfo(new TaskHolidayInfo("National")));
		m.save();

		TaskHolidayManager read = new TaskHolidayManager(dir.resolve("TaskHoliday.xml").toString());
		read.init();
		assertEquals("yyyy-10-03", ((TaskHolidayInfo) read.getInfos().get("Founding")).getBaseDay());
		assertEquals("Founding", ((TaskHolidayGroup) read.getGroups().get("National")).getItems()[0]);

		read.removeInfos(new String[] { "Founding" });
		assertEquals(0, ((TaskHolidayGroup) read.getGroups().get("National")).getItems().length);
	}

	@Test
	void aGroupNamingAnUnknownHolidayFailsTheLoad() {
		assertThrows(SchedulerException.class, () -> load("<TASK-HOLIDAY name=\"A\" baseday=\"yyyy-01-01\" type=\"solar\" start=\"0\" end=\"0\"/>"
				+ "<TASK-HOLIDAYGROUP name=\"G\"><ITEM ref=\"B\"/></TASK-HOLIDAYGROUP>"));
	}
}
