package oz.framework.cp.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.dm.OZBindException;
import oz.dm.meta.OZDBMS;
import oz.dm.meta.OZDataModuleImpl;
import oz.dm.meta.OZTransactionSet;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.dac.DataModuleLoader;
import oz.server.PathProperties;

/** eForm write-back: a transaction ODI's sets run their SQL actions on the pool's connection, and a failure rolls back. */
class TransactionWriteBackTest {

	@TempDir
	static Path home;

	static final String ODI = "<OZDATAMODULE NAME=\"save\">"
			+ "<OZPARAMETERSTORE NAME=\"params\"><OZPARAMETERSET NAME=\"params\"/></OZPARAMETERSTORE>"
			+ "<OZTRANSACTION/>"
			+ "<OZUSER-DEFINED NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"test\" PASSWORD=\"\" AUTOCOMMIT=\"false\">"
			+ "<OZTRANSACTIONSET NAME=\"orders\">"
			+ "<OZTRANSACTIONPARAMETER FIELDNAME=\"item\" TYPE=\"12\"/><OZTRANSACTIONPARAMETER FIELDNAME=\"qty\" TYPE=\"4\"/>"
			+ "<OZSQLACTION NAME=\"add\">INSERT INTO WRITES VALUES (?, ?)</OZSQLACTION>"
			+ "</OZTRANSACTIONSET></OZUSER-DEFINED></OZDATAMODULE>";

	@BeforeAll
	static void setUp() throws Exception {
		Files.createDirectories(home.resolve("conf"));
		Files.createDirectories(home.resolve("repository/forms"));
		Files.write(home.resolve("conf/ozserver.properties"), ("path.oz.server.home=" + home).getBytes());
		Files.write(home.resolve("conf/repository.properties"), ("REPOSITORY_TYPE=NONE\nREPOSITORY_FILE_PATH=" + home
				+ "/repository\nREPOSITORY_TEMP_DIRECTORY=" + home + "/temp\nREPOSITORY_LOCAL_PASSWORD_FILE=" + home + "/user.cif\n").getBytes());
		Files.write(home.resolve("repository/forms/save.odi"), ODI.getBytes("UTF-8"));
		new PathProperties(home.toString(), null);
		oz.framework.repositoryex.adapter.OZRepositoryAdapterFactory.reloadRepository();
		Class.forName("org.hsqldb.jdbcDriver");
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:dmjob", "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE WRITES (ITEM VARCHAR(20), QTY INTEGER)");
		}
	}

	/** The module of the ODI as the request loads and binds it, its store connected. */
	static OZTransactionSet open() throws Exception {
		OZDataModuleImpl dm = (OZDataModuleImpl) new DataModuleLoader().load("admin", "/forms/save.odi");
		dm.setDBConnMgr(DataModuleRequestTest.pool());
		dm.setFetchType(-1);
		OZTransactionSet set = dm.getTransactionSets()[0];
		((OZDBMS) set.getDataStore()).init();
		set.getParameter("item").setValue("pen");
		set.getParameter("qty").setValue(Integer.valueOf(3));
		return set;
	}

	static int count(String item) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:dmjob", "sa", ""); Statement s = c.createStatement();
				ResultSet r = s.executeQuery("SELECT COUNT(*) FROM WRITES WHERE ITEM = '" + item + "'")) {
			r.next();
			return r.getInt(1);
		}
	}

	@Test
	void theSetWritesItsRowAndTheStoreCommitsIt() throws Exception {
		OZTransactionSet set = open();
		assertEquals(1, set.execute());
		OZDBMS db = (OZDBMS) set.getDataStore();
		db.commit(db.getAutoCommit());
		set.close();
		assertEquals(1, count("pen"));
	}

	@Test
	void aFailingStatementMarksTheSetAndItsStoreRollsBackWhatWentBefore() throws Exception {
		OZTransactionSet set = open();
		set.getParameter("item").setValue("ink");
		assertEquals(1, set.execute());
		assertThrows(OZBindException.class, () -> set.execute("INSERT INTO NOSUCH VALUES (?, ?)"));
		assertTrue(set.getRollback());
		OZDBMS db = (OZDBMS) set.getDataStore();
		db.rollback(db.getAutoCommit());
		assertEquals(0, count("ink"));
	}

	@Test
	void theRequestIsRefusedWithoutTheEFormLicence() throws Exception {
		FrameworkRequestTransaction request = new FrameworkRequestTransaction();
		request.setType(1801);
		request.setOdiName("/forms/save.odi");
		request.setInputData("");
		request.setParameters(new oz.dm.Parameter[0]);
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		request.write(new OZDataOutputStream(wire));
		OZDataInputStream served = new OZDataInputStream(new ByteArrayInputStream(wire.toByteArray()));
		FrameworkRequestTransaction server = new FrameworkRequestTransaction();
		assertEquals(server.getClassName(), served.readString());
		server.read(served);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		server.fetchMessage(new OZDataOutputStream(out), null, null);
		OZDataInputStream in = new OZDataInputStream(new ByteArrayInputStream(out.toByteArray()));
		in.readString();
		FrameworkResponseTransaction response = new FrameworkResponseTransaction();
		response.read(in);
		assertFalse(response.getResult());
		assertEquals(26000003, response.getErrorCode());
		assertTrue(response.getErrorMsg().contains("USE-EFORM"), response.getErrorMsg());
	}
}
