package oz.webconsole.v1.config.scheduler.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.server.PathProperties;
import oz.util.json.JSONObject;
import oz.webconsole.TestRequests;

/** The parameters of a report or ODI in a file repository, as the scheduler's task page reads them. */
class ReportParameterTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void open() throws Exception {
		Files.createDirectories(home.resolve("conf"));
		Files.write(home.resolve("conf/ozserver.properties"), ("path.oz.server.home=" + home).getBytes());
		Files.write(home.resolve("conf/repository.properties"), ("REPOSITORY_TYPE=NONE\nREPOSITORY_FILE_PATH=" + home
				+ "/repository\nREPOSITORY_TEMP_DIRECTORY=" + home + "/temp\nREPOSITORY_LOCAL_PASSWORD_FILE=" + home + "/user.cif\n").getBytes());
		new PathProperties(home.toString(), null);
		IOZRepository rep = OZRepositoryAdapterFactory.reloadRepository().getOZRepository();
		rep.getRepositoryCategory().createCategory("admin", new String[] { "sales" }, new String[] { "/" }, "", new int[1], new String[1]);
		String odi = "<ODI><PARAMFIELD FIELDNAME=\"from\" VALUE=\"1\"/><PARAMFIELD FIELDNAME=\"to\" VALUE=\"9\"/></ODI>";
		String ozr = "<OZR><OZFXITEM NAME=\"north\"><PARAMFIELD FIELDNAME=\"a\" VALUE=\"1\"/></OZFXITEM>"
				+ "<OZFXITEM NAME=\"south\"><PARAMFIELD FIELDNAME=\"b\" VALUE=\"2\"/></OZFXITEM></OZR>";
		rep.getRepositoryCategory().createItemInCategory("admin", new String[] { "orders.odi", "regions.ozr" }, new String[] { "", "" },
				new String[] { "/sales", "/sales" }, new InputStream[] { new ByteArrayInputStream(odi.getBytes("UTF-8")),
						new ByteArrayInputStream(ozr.getBytes("UTF-8")) }, "host", new int[2], new String[2]);
	}

	static JSONObject get(String itemName) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("itemName", itemName);
		p.put("categoryName", "/sales");
		StringWriter out = new StringWriter();
		Report report = new Report();
		report.setSID("admin");
		report.call(TestRequests.request("GET", "/oz/v1/config/scheduler/parameter/report", null, p, null), TestRequests.response(new int[1], out));
		JSONObject json = new JSONObject(out.toString());
		assertEquals(200, json.getInt("status"), json.toString());
		return json.getJSONObject("result");
	}

	@Test
	void anOdiCountsItsParameters() throws Exception {
		JSONObject result = get("orders.odi");
		assertEquals(2, result.getJSONArray("InputParameter").length());
		assertEquals(2, result.getInt("odi.orders.pcount"));
	}

	@Test
	void theFxItemsOfAReportAreListedApart() throws Exception {
		assertEquals("north,south", get("regions.ozr").getString("odi.odinames"));
	}
}
