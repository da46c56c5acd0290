/*
 * Holds one column's name, comment and SQL type, keeping the JDBC type code in sqlType and its
 * uppercase name in typeName in step through setTypeName, and returns that name capitalized.
 */
package oz.scheduler.html2eForm;

import java.sql.Types;

public class ColumnDefinition {
	String name = "";
	/**
	 * These defaults describe a VARCHAR column until setTypeName is called; no setter changes
	 * sqlType directly.
	 */
	int sqlType = Types.VARCHAR;
	String comment = "";
	String typeName = "Varchar";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSqlType() {
		return sqlType;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTypeName() {
		return capitalize(typeName);
	}

	/**
	 * Maps the name to a Types code and back, so afterwards typeName is one of the fifteen
	 * uppercase names: "integer" gives INTEGER and getTypeName returns "Integer", while an unknown
	 * "TEXT" becomes VARCHAR and "Varchar". A null name throws NullPointerException in toSqlType.
	 */
	public void setTypeName(String typeName) {
		sqlType = toSqlType(typeName);
		this.typeName = toTypeName(sqlType);
	}

	private int toSqlType(String sqltype) {
		if (sqltype.equalsIgnoreCase("BIT")) return Types.BIT;
		if (sqltype.equalsIgnoreCase("TINYINT")) return Types.TINYINT;
		if (sqltype.equalsIgnoreCase("SMALLINT")) return Types.SMALLINT;
		if (sqltype.equalsIgnoreCase("INTEGER")) return Types.INTEGER;
		if (sqltype.equalsIgnoreCase("BIGINT")) return Types.BIGINT;
		if (sqltype.equalsIgnoreCase("FLOAT")) return Types.FLOAT;
		if (sqltype.equalsIgnoreCase("REAL")) return Types.REAL;
		if (sqltype.equalsIgnoreCase("DOUBLE")) return Types.DOUBLE;
		if (sqltype.equalsIgnoreCase("NUMERIC")) return Types.NUMERIC;
		if (sqltype.equalsIgnoreCase("DECIMAL")) return Types.DECIMAL;
		if (sqltype.equalsIgnoreCase("CHAR")) return Types.CHAR;
		if (sqltype.equalsIgnoreCase("VARCHAR")) return Types.VARCHAR;
		if (sqltype.equalsIgnoreCase("DATE")) return Types.DATE;
		if (sqltype.equalsIgnoreCase("TIME")) return Types.TIME;
		if (sqltype.equalsIgnoreCase("TIMESTAMP")) return Types.TIMESTAMP;
		// Any name not matched above, including an empty one, is treated as VARCHAR.
		return Types.VARCHAR;
	}

	/**
	 * Upper-cases the first character and lower-cases the rest; the name must be non-empty, since
	 * substring(0, 1) throws on an empty string.
	 */
	private String capitalize(String name) {
		String head = name.substring(0, 1);
		String tail = name.substring(1);
		return head.toUpperCase() + tail.toLowerCase();
	}

	private String toTypeName(int sqltype) {
		if (sqltype == Types.BIT) return "BIT";
		if (sqltype == Types.TINYINT) return "TINYINT";
		if (sqltype == Types.SMALLINT) return "SMALLINT";
		if (sqltype == Types.INTEGER) return "INTEGER";
		if (sqltype == Types.BIGINT) return "BIGINT";
		if (sqltype == Types.FLOAT) return "FLOAT";
		if (sqltype == Types.REAL) return "REAL";
		if (sqltype == Types.DOUBLE) return "DOUBLE";
		if (sqltype == Types.NUMERIC) return "NUMERIC";
		if (sqltype == Types.DECIMAL) return "DECIMAL";
		if (sqltype == Types.CHAR) return "CHAR";
		if (sqltype == Types.VARCHAR) return "VARCHAR";
		if (sqltype == Types.DATE) return "DATE";
		if (sqltype == Types.TIME) return "TIME";
		if (sqltype == Types.TIMESTAMP) return "TIMESTAMP";
		return "VARCHAR";
	}
}
