package oz.framework.repositoryex.adapter.rdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.PathProperties;
import oz.server.ResourceManager;

/** The built-in DB repository (REPOSITORY_TYPE=BuiltIn, HSQLDB) as the server's resource manager opens it. */
class BuiltInRepositoryTest {

	@TempDir
	static Path home;
	static OZRepositoryAdapterManager manager;

	@BeforeAll
	static void open() throws Exception {
		Path conf = Paths.get("../002_oz/src/main/resources/conf");
		Files.createDirectories(home.resolve("conf"));
		try (Stream<Path> files = Files.list(conf)) {
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, home.resolve("conf").resolve(f.getFileName()));
		}
		for (String name : new String[] { "srmngr", "databind", "ozudl", "ozudr", "datasource", "external", "ozqrcode", "schedulermanager",
				"ozwebconsole", "monitor_html5manager", "cachemngr", "uslmngr" })
			if (!Files.exists(home.resolve("conf/" + name + ".properties")))
				Files.write(home.resolve("conf/" + name + ".properties"), new byte[0]);
		Files.write(home.resolve("conf/ozserver.properties"), ("path.oz.server.home=" + home).getBytes());
		Files.write(home.resolve("conf/repository.properties"), ("REPOSITORY_TYPE=BuiltIn\nREPOSITORY_FILE_PATH=" + home
				+ "/repository\nREPOSITORY_TEMP_DIRECTORY=" + home + "/temp\n").getBytes());
		PathProperties paths = new PathProperties(home.toString(), null);
		new oz.framework.mail.OZMailManager(paths.getOZMailManagerConfigFileName());
		new oz.framework.log.OZLogManager(paths.getLogConfigureFileName());
		ResourceManager rm = ResourceManager.getInstance() == null ? new ResourceManager() : ResourceManager.getInstance();
		rm.initialize();
		manager = OZRepositoryAdapterFactory.reloadRepository();
	}

	/** The session of the first account, made as the web console's first login makes it. */
	static Object owner() throws Exception {
		((OZRDBRepositoryAdapter) manager.getOZRepository()).createUser("owner", "secret1");
		return manager.getOZRepository().checkRepositoryLogin("owner", "secret1", null, null, null);
	}

	@Test
	void createsAndReadsAnItem() throws Exception {
		IOZRepository rep = manager.getOZRepository();
		Object owner = owner();
		rep.getRepositoryCategory().createCategory(owner, new String[] { "sales" }, new String[] { "/" }, "", new int[1], new String[1]);
		String[] ids = rep.getRepositoryCategory().createItemInCategory(owner, new String[] { "a.ozr" }, new String[] { "" }, new String[] { "/sales" },
				new InputStream[] { new ByteArrayInputStream("v1".getBytes()) }, "host", new int[1], new String[1]);
		try (InputStream in = manager.getItem(owner, ids[0], 65280)) {
			assertEquals("v1", new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	void usersAreMadeInGroupsAndLogInWithTheirOwnPassword() throws Exception {
		IOZRepository rep = manager.getOZRepository();
		Object owner = owner();
		String team = rep.getRepositoryGroup().createGroup(owner, "team", "/", "", "");
		rep.getRepositoryGroup().createUserInGroup(owner, "kim", "pw1", team, "", "");
		assertEquals(team, rep.getRepositoryGroup().getGroupIdOfUser(owner, "kim"));
		assertEquals("kim", rep.getRepositoryGroup().getUserInfoListInGroup(owner, team).getUserInfo(0).getUserName());
		Object kim = rep.checkRepositoryLogin("kim", "pw1", null, null, null);
		assertThrows(OZRepositoryException.class, () -> rep.checkRepositoryLogin("kim", "pw2", null, null, null));
		assertFalse(rep.getRepositoryUser().isCheckAdmin(kim, "kim"));
		assertThrows(OZRepositoryException.class, () -> rep.getRepositoryGroup().createGroup(kim, "other", "/", "", ""));
	}
}
