package oz.framework.cp.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Dictionary;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.framework.cp.OZCPException;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory;
import oz.framework.repositoryex.adapter.local.OZLocalRepositoryAdapter;
import oz.server.PathProperties;
import oz.server.ServerHome;
import oz.util.OZAttributeList;

/** The administration tools' server settings over the binary protocol: the mail configurations added, listed, renamed and removed. */
class PropertiesRequestTest {

	@TempDir
	static Path home;

	static FrameworkResponseProperties ask(int type, String alias, String newAlias, OZAttributeList config, String user) throws Exception {
		FrameworkRequestProperties request = new FrameworkRequestProperties();
		request.setType(type);
		request.setMailAlias(alias);
		request.setModifiedMailAlias(newAlias);
		request.setMailConfig(config);
		OZDataInputStream back = MessageDispatchTest.serve(request, user, "guest".equals(user) ? "" : "secret1");
		assertEquals(FrameworkResponseProperties.class.getName(), back.readString());
		FrameworkResponseProperties response = new FrameworkResponseProperties();
		response.read(back);
		return response;
	}

	@Test
	void mailConfigurationsAreAddedListedRenamedAndRemoved() throws Exception {
		ServerHome.boot(home, ServerHome.localRepository(home));
		((OZLocalRepositoryAdapter) OZRepositoryAdapterFactory.reloadRepository().getOZRepository()).createUser("owner", "secret1");
		OZFrameworkFactory.init(1);
		OZAttributeList config = new OZAttributeList();
		config.put("SMTPServer", "127.0.0.1");
		config.put("SMTPServerPort", "2525");
		config.put("active", "true");

		ask(1602, "alerts", null, config, "owner");
		Dictionary listed = ask(1601, null, null, null, "owner").getDictionary();
		assertEquals("2525", ((OZAttributeList) listed.get("alerts")).get("SMTPServerPort"));
		assertEquals(10801004, assertThrows(OZCPException.class, () -> ask(1602, "alerts", null, config, "owner")).getErrorCode());

		ask(1603, "alerts", "notices", config, "owner");
		listed = ask(1601, null, null, null, "owner").getDictionary();
		assertTrue(listed.get("alerts") == null && listed.get("notices") != null, listed.toString());
		// What the tools set is what the next start reads.
		String saved = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(PathProperties.getInstance().getOZMailManagerConfigFileName())));
		assertTrue(saved.contains("notices.SMTPServerPort=2525") && !saved.contains("alerts."), saved);

		ask(1604, "notices", null, null, "owner");
		assertEquals(0, ask(1601, null, null, null, "owner").getDictionary().size());
		assertEquals(10702000, assertThrows(OZCPException.class, () -> ask(1602, "alerts", null, config, "guest")).getErrorCode());
	}
}
