package oz.scheduler.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.scheduler.ServerInfo;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;

/** Item files as the scheduler saves and loads them. */
class ItemLoaderTest {

	@TempDir
	Path dir;

	/** An item saved to run immediately has no execution time, and loads again. */
	@Test
	void anImmediateItemLoadsAfterItIsSaved() throws Exception {
		JSONObject req = new JSONObject();
		req.put("iName", "monthly.ozr");
		req.put("cID", "/sales");
		req.put("desc", "");
		JSONObject data = new JSONObject();
		data.put("pID", "/");
		data.put("taskName", "upload");
		data.put("launch_type", "immediately");
		data.put("req", new JSONArray().put(req));
		Path file = dir.resolve("item.ozs");
		Files.write(file, ItemLoader.getInstance().toBytes(data));

		ItemInfo info = ItemLoader.getInstance().loadItem(new ServerInfo(), file.toString());
		assertEquals(0, info.launchType);
		assertEquals("upload", info.getTaskName());
	}
}
