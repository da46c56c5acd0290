package oz.scheduler.group;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/** Task groups sent to a client read back as they were written. */
class DirectoryEntryListTest {

	@Test
	void roundTrip() throws IOException {
		DirectoryEntryList list = new DirectoryEntryList();
		DirectoryEntry root = new DirectoryEntry();
		root.setId("/");
		root.setName("/");
		list.add(root);
		DirectoryEntry sales = new DirectoryEntry();
		sales.setId("/sales");
		sales.setName("sales");
		sales.setParentId("/");
		list.add(sales);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OZDataOutputStream out = new OZDataOutputStream(bytes);
		list.write(out);
		out.flush();

		DirectoryEntryList read = new DirectoryEntryList();
		read.read(new OZDataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		DirectoryEntry[] entries = read.getEntries();
		assertEquals(2, entries.length);
		assertEquals("/", entries[0].getId());
		assertEquals("", entries[0].getParentId());
		assertEquals("/sales", entries[1].getId());
		assertEquals("sales", entries[1].getName());
		assertEquals("/", entries[1].getParentId());
	}
}
