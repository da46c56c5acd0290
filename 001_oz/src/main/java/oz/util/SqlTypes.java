/*
 * Translates a SQL type name into the matching java.sql.Types constant through a case-insensitive
 * chain of comparisons, returning VARCHAR whenever no listed name matches.
 */
package oz.util;

public class SqlTypes {
    /**
     * Matches ignore case, so "integer" gives Types.INTEGER (4) and "timestamp" gives
     * Types.TIMESTAMP (93). NUMBER and NUMERIC both give NUMERIC, and an unlisted name falls back
     * to VARCHAR instead of failing. A null name throws NullPointerException at the first test.
     */
    public static int sqlTypeCode(String type) {
        // An empty name returns VARCHAR at once; it would reach the same result at the end of the
        // chain.
        if (type.equalsIgnoreCase("VARCHAR") || "".equals(type)) return java.sql.Types.VARCHAR;
        else if (type.equalsIgnoreCase("BIT")) return java.sql.Types.BIT;
        else if (type.equalsIgnoreCase("TINYINT")) return java.sql.Types.TINYINT;
        else if (type.equalsIgnoreCase("SMALLINT")) return java.sql.Types.SMALLINT;
        else if (type.equalsIgnoreCase("INTEGER")) return java.sql.Types.INTEGER;
        else if (type.equalsIgnoreCase("BIGINT")) return java.sql.Types.BIGINT;
        else if (type.equalsIgnoreCase("FLOAT")) return java.sql.Types.FLOAT;
        else if (type.equalsIgnoreCase("REAL")) return java.sql.Types.REAL;
        else if (type.equalsIgnoreCase("DOUBLE")) return java.sql.Types.DOUBLE;
        else if (type.equalsIgnoreCase("NUMERIC")) return java.sql.Types.NUMERIC;
        else if (type.equalsIgnoreCase("NUMBER")) return java.sql.Types.NUMERIC;
        else if (type.equalsIgnoreCase("DECIMAL")) return java.sql.Types.DECIMAL;
        else if (type.equalsIgnoreCase("CHAR")) return java.sql.Types.CHAR;
        else if (type.equalsIgnoreCase("VARCHAR")) return java.sql.Types.VARCHAR;
        else if (type.equalsIgnoreCase("LONGVARCHAR")) return java.sql.Types.LONGVARCHAR;
        else if (type.equalsIgnoreCase("DATE")) return java.sql.Types.DATE;
        else if (type.equalsIgnoreCase("TIME")) return java.sql.Types.TIME;
        else if (type.equalsIgnoreCase("TIMESTAMP")) return java.sql.Types.TIMESTAMP;
        else if (type.equalsIgnoreCase("BINARY")) return java.sql.Types.BINARY;
        else if (type.equalsIgnoreCase("VARBINARY")) return java.sql.Types.VARBINARY;
        else if (type.equalsIgnoreCase("LONGVARBINARY")) return java.sql.Types.LONGVARBINARY;
        else if (type.equalsIgnoreCase("JAVA_OBJECT")) return java.sql.Types.JAVA_OBJECT;
        else if (type.equalsIgnoreCase("DISTINCT")) return java.sql.Types.DISTINCT;
        else if (type.equalsIgnoreCase("STRUCT")) return java.sql.Types.STRUCT;
        else if (type.equalsIgnoreCase("ARRAY")) return java.sql.Types.ARRAY;
        else if (type.equalsIgnoreCase("BLOB")) return java.sql.Types.BLOB;
        else if (type.equalsIgnoreCase("CLOB")) return java.sql.Types.CLOB;
        else if (type.equalsIgnoreCase("REF")) return java.sql.Types.REF;
        else return java.sql.Types.VARCHAR;
    }
}
