package oz.framework.cp.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.dm.OZBindException;
import oz.dm.Parameter;
import oz.dm.hc.HCDataModule;
import oz.dm.meta.DBConnectionManager;
import oz.dm.meta.OZDataModuleImpl;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.db.ConnectionPoolInfo;
import oz.framework.db.OZConnection;
import oz.server.PathProperties;

/** The data-module job: an ODI of the file repository bound against a database. */
class DataModuleRequestTest {

	@TempDir
	static Path home;

	static final String ODI = "<OZDATAMODULE NAME=\"orders\">"
			+ "<OZPARAMETERSTORE NAME=\"params\"><OZPARAMETERSET NAME=\"params\">"
			+ "<PARAMFIELD FIELDNAME=\"min\" TYPE=\"4\" VALUE=\"0\"/></OZPARAMETERSET></OZPARAMETERSTORE>"
			+ "<OZUSER-DEFINED NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"test\" PASSWORD=\"\">"
			+ "<OZQUERY NAME=\"orders\">SELECT ITEM, QTY FROM ORDERS WHERE QTY &gt;= #OZParam.min# ORDER BY QTY"
			+ "<DATAFIELD FIELDNAME=\"ITEM\" TYPE=\"12\"/><DATAFIELD FIELDNAME=\"QTY\" TYPE=\"4\"/></OZQUERY>"
			+ "</OZUSER-DEFINED></OZDATAMODULE>";

	@BeforeAll
	static void setUp() throws Exception {
		Files.createDirectories(home.resolve("conf"));
		Files.createDirectories(home.resolve("repository/sales"));
		Files.write(home.resolve("conf/ozserver.properties"), ("path.oz.server.home=" + home).getBytes());
		Files.write(home.resolve("conf/repository.properties"), ("REPOSITORY_TYPE=NONE\nREPOSITORY_FILE_PATH=" + home
				+ "/repository\nREPOSITORY_TEMP_DIRECTORY=" + home + "/temp\nREPOSITORY_LOCAL_PASSWORD_FILE=" + home + "/user.cif\n").getBytes());
		Files.write(home.resolve("repository/sales/orders.odi"), ODI.getBytes("UTF-8"));
		new PathProperties(home.toString(), null);
		oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory.reloadRepository();
		Class.forName("org.hsqldb.jdbcDriver");
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:dmjob", "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE ORDERS (ITEM VARCHAR(20), QTY INTEGER)");
			s.execute("INSERT INTO ORDERS VALUES ('pen', 3)");
			s.execute("INSERT INTO ORDERS VALUES ('ink', 7)");
			s.execute("INSERT INTO ORDERS VALUES ('pad', 1)");
		}
	}

	/** The pool of the test database under the alias "test". */
	static DBConnectionManager pool() {
		return new DBConnectionManager() {
			public OZConnection getConnection(String key, String password) throws Exception { return getConnectionByAlias(key); }
			public OZConnection getConnectionByAlias(String alias) throws Exception {
				if (!"test".equals(alias))
					throw new Exception("no pool " + alias);
				return new OZConnection(DriverManager.getConnection("jdbc:hsqldb:mem:dmjob", "sa", ""), "1");
			}
			public OZConnection getConnectionByAlias(String alias, String file) throws Exception { return getConnectionByAlias(alias); }
			public OZConnection getConnectionByAlias(String alias, String file, boolean n) throws Exception { return getConnectionByAlias(alias); }
			public OZConnection getConnectionByAlias(String alias, boolean n) throws Exception { return getConnectionByAlias(alias); }
			public ConnectionPoolInfo getConnectionPoolInfo() { return null; }
			public void freeConnection(String key, OZConnection conn) { }
			public void freeConnectionByAlias(String alias, OZConnection conn) { }
		};
	}

	@Test
	void bindsTheQueryOfTheOdiWithTheRequestParametersAndWritesItForTheViewer() throws Exception {
		OZDataModuleImpl dm = FrameworkRequestDataModule.load("admin", "/sales/orders.odi", "admin",
				new Parameter[] { new Parameter("min", "2") });
		HCDataModule idm = (HCDataModule) FrameworkRequestDataModule.bind(dm, pool(), 1);
		FrameworkRequestDataModule.release(dm, null);

		List rows = idm.GetRows("orders");
		assertEquals(2, rows.size());
		assertArrayEquals(new Object[] { "pen", 3 }, (Object[]) rows.get(0));
		assertArrayEquals(new Object[] { "ink", 7 }, (Object[]) rows.get(1));

		ByteArrayOutputStream written = new ByteArrayOutputStream();
		idm.Write(new OZDataOutputStream(written));
		HCDataModule read = new HCDataModule(1);
		read.Read(new OZDataInputStream(new ByteArrayInputStream(written.toByteArray())));
		assertEquals(written.size(), read.GetSize());
	}

	@Test
	void aQueryParameterWithoutValueFailsTheBind() throws Exception {
		OZDataModuleImpl dm = FrameworkRequestDataModule.load("admin", "/sales/orders.odi", "admin", new Parameter[0]);
		((oz.dm.meta.OZAbstractField) dm.getParameterSet().getField("min")).setValue(null);
		assertThrows(OZBindException.class, () -> FrameworkRequestDataModule.bind(dm, pool(), 1));
	}
}
