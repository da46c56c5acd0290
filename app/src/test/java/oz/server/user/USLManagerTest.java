package oz.server.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The USL of a report: its own entry, else its category's, else the default. */
class USLManagerTest {

	@TempDir
	static Path home;

	@Test
	void theMostSpecificEntryNamesTheUSLOfAReport() throws Exception {
		USLManager usl = USLManager.getReference(home.resolve("uslmngr.properties").toString());
		Properties p = new Properties();
		p.setProperty("UseUserSecurityLogicVer30", "true ");
		p.setProperty("/sales/a.ozr_SERVER", "ItemUSL");
		p.setProperty("/sales_SERVER", "SalesUSL");
		p.setProperty("OZDefault_SERVER", " DefaultUSL ");
		p.setProperty("OZDefault_CLIENT", "ClientUSL");
		usl.setConfiguration(p);

		assertTrue(usl.isUseUSL());
		assertEquals("ItemUSL", usl.getServerUSL("a.ozr", "/sales"));
		assertEquals("SalesUSL", usl.getServerUSL("b.ozr", "/sales"));
		assertEquals("DefaultUSL", usl.getServerUSL("b.ozr", "/hr"));
		assertEquals("ClientUSL", usl.getClientUSL("a.ozr", "/sales"));
		usl.release(); // the server tests after this one read their own USL settings
	}
}
