package oz.webconsole.v1.config.scheduler.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.server.PathProperties;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;
import oz.webconsole.TestRequests;

/** The export options of the viewer parameter file, as the scheduler's task page reads them. */
class ExportParameterTest {

	@TempDir
	static Path home;

	@Test
	void anAttributeOthersDependOnComesBeforeThem() throws Exception {
		Files.createDirectories(home.resolve("conf"));
		Files.write(home.resolve("conf/ozserver.properties"), ("path.oz.server.home=" + home).getBytes());
		Files.write(home.resolve("conf/viewer_parameter_en_us.xml"), ("<Parameters><Categories><Category name=\"pdf\" for=\"EM_ACTIVEX\">"
				+ "<Attribute name=\"pdf.fontembedding_subset\" for=\"EM_ACTIVEX\" dependencyparent=\"pdf.fontembedding\"/>"
				+ "<Attribute name=\"pdf.title\" for=\"EM_ACTIVEX\"/>"
				+ "<Attribute name=\"pdf.fontembedding\" for=\"EM_ACTIVEX\"/>"
				+ "</Category></Categories></Parameters>").getBytes("UTF-8"));
		new PathProperties(home.toString(), null);
		StringWriter out = new StringWriter();
		new Export().call(TestRequests.request("GET", "/oz/v1/config/scheduler/parameter/export", null, null, null), TestRequests.response(new int[1], out));
		JSONObject json = new JSONObject(out.toString());
		assertEquals(200, json.getInt("status"), json.toString());
		JSONArray attributes = json.getJSONArray("result").getJSONObject(1).getJSONArray("export").getJSONObject(0).getJSONArray("attributes");
		assertEquals("pdf.fontembedding", attributes.getJSONObject(0).getString("name"));
		assertEquals("pdf.fontembedding_subset", attributes.getJSONObject(1).getString("name"));
	}
}
