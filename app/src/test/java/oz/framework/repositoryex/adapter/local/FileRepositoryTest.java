package oz.framework.repositoryex.adapter.local;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.framework.repositoryex.info.IOZHistoryInfoList;
import oz.server.PathProperties;

/** The file repository (REPOSITORY_TYPE=NONE) as the server opens it: categories, items, history, login. */
class FileRepositoryTest {

	@TempDir
	static Path home;
	static OZRepositoryAdapterManager manager;

	@BeforeAll
	static void open() throws Exception {
		Files.createDirectories(home.resolve("conf"));
		Files.write(home.resolve("conf/ozserver.properties"), ("path.oz.server.home=" + home).getBytes());
		Files.write(home.resolve("conf/repository.properties"), ("REPOSITORY_TYPE=NONE\nREPOSITORY_FILE_PATH=" + home
				+ "/repository\nREPOSITORY_TEMP_DIRECTORY=" + home + "/temp\nREPOSITORY_LOCAL_PASSWORD_FILE=" + home
				+ "/user.cif\nREPOSITORY_NONE_BACKUP=true\nREPOSITORY_NONE_BACKUP_PATH=" + home + "/history\n").getBytes());
		new PathProperties(home.toString(), null);
		manager = OZRepositoryAdapterFactory.reloadRepository();
	}

	static String read(InputStream in) throws Exception {
		try (InputStream i = in) {
			return new String(i.readAllBytes(), "UTF-8");
		}
	}

	@Test
	void createsCategoriesAndItemsAndKeepsEachCheckInAsAVersion() throws Exception {
		IOZRepository rep = manager.getOZRepository();
		String[] cats = rep.getRepositoryCategory().createCategory("admin", new String[] { "sales" }, new String[] { "/" }, "", new int[1], new String[1]);
		assertArrayEquals(new String[] { "/sales" }, cats);
		int[] codes = new int[1];
		String[] errors = new String[1];
		String[] ids = rep.getRepositoryCategory().createItemInCategory("admin", new String[] { "a.ozr" }, new String[] { "" }, new String[] { "/sales" },
				new InputStream[] { new ByteArrayInputStream("v1".getBytes()) }, "host", codes, errors);
		assertEquals("/sales/a.ozr", ids[0]);
		assertEquals(1, rep.getRepositoryCategory().getItemCountInCategory("admin", "/sales"));
		assertEquals("v1", read(manager.getItem("admin", "/sales/a.ozr", 65280)));

		LocalRepositoryItem items = (LocalRepositoryItem) rep.getRepositoryItem();
		items.checkInItem("admin", new String[] { "/sales/a.ozr" }, new InputStream[] { new ByteArrayInputStream("v2".getBytes()) }, "host",
				new boolean[1], new int[1], new String[1]);
		assertEquals("v2", read(manager.getItem("admin", "/sales/a.ozr", 65280)));
		IOZHistoryInfoList history = rep.getRepositoryItemHistory().getHistoryItemList("admin", "/sales/a.ozr");
		assertEquals(2, history.getSize());
		assertEquals("v1", read(rep.getRepositoryItemHistory().getItemByVersion("admin", "/sales/a.ozr", 1)));

		assertTrue(rep.getRepositoryItemHistory().rollBackItem("admin", "/sales/a.ozr", 1, ""));
		assertEquals("v1", read(manager.getItem("admin", "/sales/a.ozr", 65280)));
	}

	@Test
	void theGuestReadsButMayNotWrite() throws Exception {
		IOZRepository rep = manager.getOZRepository();
		assertThrows(OZRepositoryException.class, () -> rep.getRepositoryCategory().createCategory("guest", new String[] { "x" },
				new String[] { "/" }, "", new int[1], new String[1]));
		assertEquals(3, rep.getRepositoryAuthUserCategory().getUserAuthToCategory("guest", "guest", "/"));
		assertFalse(rep.getRepositoryCategory().hasTheCategory("guest", "/x"));
	}

	@Test
	void theAdminLogsInWithThePasswordOfTheAccountFile() throws Exception {
		OZLocalRepositoryAdapter rep = (OZLocalRepositoryAdapter) manager.getOZRepository();
		assertTrue(rep.createUser("owner", "secret1"));
		assertEquals("owner", rep.checkRepositoryLogin("owner", "secret1", null, null, null));
		assertThrows(OZRepositoryException.class, () -> rep.checkRepositoryLogin("owner", "wrong", null, null, null));
		assertThrows(OZRepositoryException.class, () -> rep.checkRepositoryLogin("nobody", "wrong", null, null, null));
		assertTrue(rep.getRepositoryUser().modifyUserPwd(null, "owner", "secret1", "secret1QET3EZOii66gk6awNJC="));
		assertTrue(rep.getRepositoryUser().checkUserPwd(null, "owner", "secret1QET3EZOii66gk6awNJC="));
		assertTrue(rep.getRepositoryUser().modifyUserPwd(null, "owner", "secret1QET3EZOii66gk6awNJC=", "secret1QEB3ZWJjb25zb2xlQEA="));
		assertEquals("owner", rep.checkRepositoryLogin("owner", "secret1QEB3ZWJjb25zb2xlQEA=", null, null, null));
	}

	@Test
	void deletingACategoryKeepsTheFilesALinkInItPointsTo() throws Exception {
		Path outside = Files.createDirectories(home.resolve("outside"));
		Files.write(outside.resolve("keep.txt"), "k".getBytes());
		IOZRepository rep = manager.getOZRepository();
		rep.getRepositoryCategory().createCategory("admin", new String[] { "linked" }, new String[] { "/" }, "", new int[1], new String[1]);
		Files.createSymbolicLink(home.resolve("repository/linked/ref"), outside);
		assertTrue(rep.getRepositoryCategory().deleteCategory("admin", new String[] { "/linked" }, new boolean[1], "", new int[1], new String[1])[0]);
		assertTrue(Files.exists(outside.resolve("keep.txt")));
	}
}
