package oz.viewer.eform;

import java.nio.file.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import oz.api.OZReportAPI;

class ScratchTmp2 {
	@Test
	void t(@TempDir Path dir) throws Exception {
		Path REPORT = Paths.get("src/test/resources/eform/eform.ozr").toAbsolutePath();
		System.setProperty("oz.wlist.allow", REPORT.getParent() + "," + dir);
		String result = new OZReportAPI().runToSchedulerWithParam("connection.reportname=" + REPORT
				+ "^OZSEP^repository_agent.local.root_path=/^OZSEP^applet.isframe=false^OZSEP^viewer.isframe=false"
				+ "^OZSEP^viewer.mode=export^OZSEP^export.mode=silent^OZSEP^export.confirmsave=false"
				+ "^OZSEP^export.format=xml^OZSEP^export.path=" + dir + "^OZSEP^export.filename=out", "^OZSEP^", "test", null);
		System.out.println(result);
		try (var s = Files.list(dir)) { s.forEach(p -> { try { System.out.println(p + ": " + Files.readString(p)); } catch (Exception e) {} }); }
	}
}
