package oz.framework.repositoryex.adapter.rdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.framework.repositoryex.IOZRepository;
import oz.framework.repositoryex.OZRepositoryException;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterManager;
import oz.server.ServerHome;

/**
 * The built-in DB repository (REPOSITORY_TYPE=BuiltIn, HSQLDB) as the server's resource manager opens it, with
 * HSQLDB's strict column sizes on, so that values too wide for the first commit's tables fail as on an RDB.
 */
class BuiltInRepositoryTest {

	@TempDir
	static Path home;
	static OZRepositoryAdapterManager manager;

	@BeforeAll
	static void open() throws Exception {
		Class.forName("org.hsqldb.jdbcDriver");
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:hsqldb:" + home + "/repository/db_file;sql.enforce_strict_size=true", "sa", "")) {
			c.createStatement().execute("SHUTDOWN");
		}
		ServerHome.boot(home, "REPOSITORY_TYPE=BuiltIn\nREPOSITORY_FILE_PATH=" + home + "/repository\nREPOSITORY_TEMP_DIRECTORY=" + home + "/temp\n");
		manager = OZRepositoryAdapterFactory.reloadRepository();
	}

	/** What MessageHandler hands the login of a request. */
	static oz.framework.repositoryex.adapter.impl.OZLoginInfoImpl login() {
		return new oz.framework.repositoryex.adapter.impl.OZLoginInfoImpl(new oz.framework.cp.io.Environment());
	}

	/** The session of the first account, made as the web console's first login makes it. */
	static Object owner() throws Exception {
		((OZRDBRepositoryAdapter) manager.getOZRepository()).createUser("owner", "secret1");
		return manager.getOZRepository().checkRepositoryLogin("owner", "secret1", login(), null, null);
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
		rep.getRepositoryGroup().createUserInGroup(owner, "kim", "kimpass1", team, "", "");
		assertEquals(team, rep.getRepositoryGroup().getGroupIdOfUser(owner, "kim"));
		assertEquals("kim", rep.getRepositoryGroup().getUserInfoListInGroup(owner, team).getUserInfo(0).getUserName());
		Object kim = rep.checkRepositoryLogin("kim", "kimpass1", login(), null, null);
		assertThrows(OZRepositoryException.class, () -> rep.checkRepositoryLogin("kim", "kimpass2", login(), null, null));
		assertFalse(rep.getRepositoryUser().isCheckAdmin(kim, "kim"));
		assertThrows(OZRepositoryException.class, () -> rep.getRepositoryGroup().createGroup(kim, "other", "/", "", ""));
	}

	@Test
	void renamingACategoryLeavesTheOneWhoseNameBeginsWithIt() throws Exception {
		IOZRepository rep = manager.getOZRepository();
		Object owner = owner();
		rep.getRepositoryCategory().createCategory(owner, new String[] { "plan" }, new String[] { "/" }, "", new int[1], new String[1]);
		rep.getRepositoryCategory().createCategory(owner, new String[] { "planb" }, new String[] { "/" }, "", new int[1], new String[1]);
		rep.getRepositoryCategory().createItemInCategory(owner, new String[] { "b.ozr" }, new String[] { "" }, new String[] { "/planb" },
				new InputStream[] { new ByteArrayInputStream("b".getBytes()) }, "host", new int[1], new String[1]);
		rep.getRepositoryCategory().modifyCategoryName(owner, "/plan", "done", "");
		assertTrue(rep.getRepositoryCategory().hasTheCategory(owner, "/planb"));
		try (InputStream in = manager.getItem(owner, "/planb/b.ozr", 65280)) {
			assertEquals("b", new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	void aUserIsNotRenamedToTheNameOfAnother() throws Exception {
		IOZRepository rep = manager.getOZRepository();
		Object owner = owner();
		String crew = rep.getRepositoryGroup().createGroup(owner, "crew", "/", "", "");
		rep.getRepositoryGroup().createUserInGroup(owner, "park", "parkpass1", crew, "", "");
		rep.getRepositoryGroup().createUserInGroup(owner, "choi", "choipass1", crew, "", "");
		assertThrows(OZRepositoryException.class, () -> rep.getRepositoryUser().modifyUserName(owner, "choi", "park", ""));
	}

	@Test
	void aUserLogsInWithAPasswordWhateverItEndsWith() throws Exception {
		IOZRepository rep = manager.getOZRepository();
		Object owner = owner();
		String desk = rep.getRepositoryGroup().createGroup(owner, "desk", "/", "", "");
		rep.getRepositoryGroup().createUserInGroup(owner, "lee", "leepass1QET3EZOii66gk6awNJC=", desk, "", "");
		assertEquals("lee", rep.checkRepositoryLogin("lee", "leepass1QET3EZOii66gk6awNJC=", login(), null, null));
	}

	@Test
	void aGroupAdminChangesOnlyTheUsersOfItsGroup() throws Exception {
		IOZRepository rep = manager.getOZRepository();
		Object owner = owner();
		String east = rep.getRepositoryGroup().createGroup(owner, "east", "/", "", "");
		String west = rep.getRepositoryGroup().createGroup(owner, "west", "/", "", "");
		rep.getRepositoryGroup().createUserInGroup(owner, "ahn", "ahnpass1", east, "", "");
		rep.getRepositoryGroup().createUserInGroup(owner, "cho", "chopass1", east, "", "");
		rep.getRepositoryGroup().createUserInGroup(owner, "baek", "baekpass1", west, "", "");
		rep.getRepositoryGroup().addGroupAdmin(owner, "ahn", east, "");
		Object ahn = rep.checkRepositoryLogin("ahn", "ahnpass1", login(), null, null);
		assertTrue(rep.getRepositoryUser().modifyUserDesc(ahn, "cho", "east desk"));
		assertThrows(OZRepositoryException.class, () -> rep.getRepositoryUser().deleteUser(ahn, "baek"));
		assertThrows(OZRepositoryException.class, () -> rep.getRepositoryUser().modifyUserPwd(ahn, "owner", "", "ahnowns1"));
	}
}
