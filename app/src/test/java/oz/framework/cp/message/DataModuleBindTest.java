package oz.framework.cp.message;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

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

import oz.dm.Parameter;
import oz.dm.hc.HCDataModule;
import oz.dm.meta.OZDataModuleImpl;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.sdm.ScheduledDataModuleManager;
import oz.server.ServerHome;

/** The server's bind of data modules of the file repository, on a booted server home (request 380's load, pool and bind). */
class DataModuleBindTest {

	@TempDir
	static Path home;

	static final String PARAMS = "<OZPARAMETERSTORE NAME=\"params\"><OZPARAMETERSET NAME=\"params\">"
			+ "<PARAMFIELD FIELDNAME=\"fname\" TYPE=\"12\" VALUE=\"\"/><PARAMFIELD FIELDNAME=\"least\" TYPE=\"4\" VALUE=\"0\"/>"
			+ "</OZPARAMETERSET></OZPARAMETERSTORE>";
	static final String BOAT_FIELDS = "<DATAFIELD FIELDNAME=\"NAME\" TYPE=\"12\"/><DATAFIELD FIELDNAME=\"PORT\" TYPE=\"12\"/>"
			+ "<DATAFIELD FIELDNAME=\"CREW\" TYPE=\"4\"/></OZQUERY>";
	static final Object[][] BOATS = { { "Gannet", "Kirkwall", 9 }, { "Puffin", "Scrabster", 7 }, { "Skua", "Stromness", 5 } };

	@BeforeAll
	static void boot() throws Exception {
		String dbconfig = "<dbconfig><vendor name=\"ORACLE\" driver=\"org.hsqldb.jdbcDriver\" url=\"jdbc:hsqldb:mem:%DB%\""
				+ " key=\"ORACLE^%USER%^%HOST%^%PORT%^%DB%\" handler=\"com.ralreto.db.OZGeneralHandler\">"
				+ "<item name=\"HOST\" kind=\"url\"/><item name=\"PORT\" kind=\"url\"/><item name=\"DB\" kind=\"url\"/></vendor></dbconfig>";
		String pools = "yard.vendor=ORACLE\nyard.user=sa\nyard.password=\nyard.HOST=127.0.0.1\nyard.PORT=1\nyard.DB=i49boats\n";
		ServerHome.boot(home, ServerHome.localRepository(home), "dbconfig.xml", dbconfig, "db.properties", pools);
		Class.forName("org.hsqldb.jdbcDriver");
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:i49boats", "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE BOATS (NAME VARCHAR(20), PORT VARCHAR(20), CREW INTEGER)");
			s.execute("INSERT INTO BOATS VALUES ('Fulmar', 'Lerwick', 3)");
			s.execute("INSERT INTO BOATS VALUES ('Gannet', 'Kirkwall', 9)");
			s.execute("INSERT INTO BOATS VALUES ('Puffin', 'Scrabster', 7)");
			s.execute("INSERT INTO BOATS VALUES ('Skua', 'Stromness', 5)");
		}
		Files.createDirectories(home.resolve("data"));
		Files.write(home.resolve("data/tiles.csv"), "slate,grey,4\nclay,red,12\nglass,blue,2\n".getBytes());
		Files.write(home.resolve("data/birds.xml"), "<birds><bird><NAME>Fulmar</NAME></bird><bird><NAME>Gannet</NAME></bird><bird><NAME>Skua</NAME></bird></birds>".getBytes());
		Files.createDirectories(home.resolve("repository/yard"));
		odi("files", "<OZFILESTORE NAME=\"disk\" FILEPATH=\"" + home.resolve("data") + "\"><OZCSVSET NAME=\"tiles\">"
				+ "<OZFILESTATEMENT>#OZParam.fname#.csv</OZFILESTATEMENT><DATAFIELD FIELDNAME=\"TILE\" TYPE=\"12\"/>"
				+ "<DATAFIELD FIELDNAME=\"COLOUR\" TYPE=\"12\"/><DATAFIELD FIELDNAME=\"COUNT\" TYPE=\"12\"/></OZCSVSET></OZFILESTORE>"
				+ "<OZHTTPSTORE NAME=\"web\" URL=\"" + home.resolve("data").toUri() + "\"><OZXMLSET NAME=\"birds\">"
				+ "<OZHTTPSTATEMENT>birds.xml</OZHTTPSTATEMENT><DATAFIELD FIELDNAME=\"NAME\" TYPE=\"12\"/></OZXMLSET></OZHTTPSTORE>");
		odi("labels", "<OZUSER-DEFINED NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"yard\" PASSWORD=\"\"><OZQUERY NAME=\"boats\">"
				+ "SELECT NAME AS \"name\", PORT AS \"port\", CREW AS \"crew\" FROM BOATS WHERE CREW &gt;= #OZParam.least# ORDER BY NAME"
				+ BOAT_FIELDS + "</OZUSER-DEFINED>");
		odi("direct", "<OZORACLE NAME=\"db\" USERNAME=\"sa\" PASSWORD=\"\" HOST=\"127.0.0.1\" PORT=\"1\" DB=\"i49boats\"><OZQUERY NAME=\"boats\">"
				+ "SELECT NAME, PORT, CREW FROM BOATS ORDER BY NAME" + BOAT_FIELDS + "</OZORACLE>");
		odi("kept", "<OZUSER-DEFINED NAME=\"db\" USEALIAS=\"true\" POOLALIAS=\"yard\" PASSWORD=\"\"><OZQUERY NAME=\"boats\">"
				+ "SELECT NAME, PORT, CREW FROM BOATS WHERE CREW &gt;= #OZParam.least# ORDER BY NAME" + BOAT_FIELDS + "</OZUSER-DEFINED>");
		odi("scheduled", "<OZFILESTORE NAME=\"kept\"><OZSDMSET NAME=\"crews\" TABLENAME=\"yard\" COLUMNNAME=\"toolcol\" SETNAME=\"boats\">"
				+ BOAT_FIELDS.replace("OZQUERY", "OZSDMSET") + "</OZFILESTORE>");
	}

	static void odi(String name, String stores) throws Exception {
		Files.write(home.resolve("repository/yard/" + name + ".odi"), ("<OZDATAMODULE NAME=\"" + name + "\">" + PARAMS + stores + "</OZDATAMODULE>").getBytes("UTF-8"));
	}

	/** The module bound as the data-module request binds it, with the server's pools. */
	static HCDataModule bind(String name, Parameter... parameters) throws Exception {
		OZDataModuleImpl dm = FrameworkRequestDataModule.load("admin", "/yard/" + name + ".odi", "admin", parameters);
		try {
			return (HCDataModule) FrameworkRequestDataModule.bind(dm, FrameworkRequestDataModule.pool(), 1);
		} finally {
			FrameworkRequestDataModule.release(dm, null);
		}
	}

	static void assertRows(Object[][] expected, List rows) {
		assertEquals(expected.length, rows.size());
		for (int i = 0; i < expected.length; i++)
			assertArrayEquals(expected[i], (Object[]) rows.get(i));
	}

	@Test
	void theFileAndHttpStatementsNameTheFilesTheirSetsRead() throws Exception {
		HCDataModule idm = bind("files", new Parameter("fname", "tiles"));
		assertRows(new Object[][] { { "slate", "grey", "4" }, { "clay", "red", "12" }, { "glass", "blue", "2" } }, idm.GetRows("tiles"));
		assertRows(new Object[][] { { "Fulmar" }, { "Gannet" }, { "Skua" } }, idm.GetRows("birds"));
	}

	@Test
	void aQueryWithLowerCaseLabelsReadsItsLastColumnByPosition() throws Exception {
		assertRows(BOATS, bind("labels", new Parameter("least", "4")).GetRows("boats"));
	}

	@Test
	void aDatabaseItemWithoutPoolAliasTakesThePoolOfItsKey() throws Exception {
		List rows = bind("direct").GetRows("boats");
		assertEquals(4, rows.size());
		assertArrayEquals(new Object[] { "Fulmar", "Lerwick", 3 }, (Object[]) rows.get(0));
	}

	@Test
	void aScheduledDataSetReadsTheSetOfTheKeptModule() throws Exception {
		Parameter[] least = { new Parameter("least", "4") };
		ByteArrayOutputStream kept = new ByteArrayOutputStream();
		bind("kept", least).Write(new OZDataOutputStream(kept));
		ScheduledDataModuleManager.getInstance().reset();
		ScheduledDataModuleManager.getInstance().writeDataModule("yard", "toolcol", least, kept.toByteArray());
		assertRows(BOATS, bind("scheduled", least).GetRows("crews"));
	}
}
