package com.ralreto.db;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** The SQL fragments of the general vendor handler, run on the shipped vendor's database (HSQLDB). */
class OZGeneralHandlerTest {

	@Test
	void aBitAndConditionMatchesTheRowsWithThatBitSet() throws Exception {
		Class.forName("org.hsqldb.jdbcDriver");
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:bitand", "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE ITEMS (NAME VARCHAR(10), FLAGS INTEGER)");
			s.execute("INSERT INTO ITEMS VALUES ('one', 1)");
			s.execute("INSERT INTO ITEMS VALUES ('four', 4)");
			s.execute("INSERT INTO ITEMS VALUES ('five', 5)");
			s.execute("INSERT INTO ITEMS VALUES ('eight', 8)");
			s.execute("INSERT INTO ITEMS VALUES ('twelve', 12)");
			StringBuilder names = new StringBuilder();
			try (ResultSet rs = s.executeQuery("SELECT NAME FROM ITEMS WHERE " + new OZGeneralHandler().makeBitAndStatement("FLAGS", "4")
					+ " ORDER BY FLAGS")) {
				while (rs.next())
					names.append(rs.getString(1)).append(' ');
			}
			assertEquals("four five twelve ", names.toString());
		}
	}
}
