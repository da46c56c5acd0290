/*
 * Converts between JDBC type codes and upper-case type names. typeName maps a code to its name, or
 * to "UNKNOWN"; typeCode maps a name back to a code, falling back to VARCHAR. A listed code
 * therefore survives a round trip, while an unlisted code comes back as VARCHAR. Several codes are
 * written as integer literals rather than named constants.
 */
package oz.datamodule;

import java.sql.Types;

public final class SqlTypes {

    /**
     * Unlisted codes such as Types.OTHER leave ty at "UNKNOWN" instead of throwing.
     */
    public static String typeName(int type) {
        String ty = "UNKNOWN";
        switch (type) {
            case Types.DECIMAL:
                ty = "DECIMAL";
                break;
            case Types.BIT:
                ty = "BIT";
                break;
            case Types.TINYINT:
                ty = "TINYINT";
                break;
            case Types.SMALLINT:
                ty = "SMALLINT";
                break;
            case Types.INTEGER:
                ty = "INTEGER";
                break;
            case Types.BIGINT:
                ty = "BIGINT";
                break;
            case Types.FLOAT:
                ty = "FLOAT";
                break;
            case Types.REAL:
                ty = "REAL";
                break;
            case Types.DOUBLE:
                ty = "DOUBLE";
                break;
            case Types.NUMERIC:
                ty = "NUMERIC";
                break;
            case Types.CHAR:
                ty = "CHAR";
                break;
            // -112 is not a java.sql.Types value; it carries the name STRING, and typeCode maps
            // STRING back to it.
            case -112:
                ty = "STRING";
                break;
            // The literals -1, -2, -3, -4, 2005 and 2004 are the java.sql.Types values for
            // LONGVARCHAR, BINARY, VARBINARY, LONGVARBINARY, CLOB and BLOB, matching the names
            // given to them.
            case -1:
                ty = "LONGVARCHAR";
                break;
            case Types.VARCHAR:
                ty = "VARCHAR";
                break;
            case -2:
                ty = "BINARY";
                break;
            case -3:
                ty = "VARBINARY";
                break;
            case -4:
                ty = "LONGVARBINARY";
                break;
            case Types.DATE:
                ty = "DATE";
                break;
            case Types.TIME:
                ty = "TIME";
                break;
            case Types.TIMESTAMP:
                ty = "TIMESTAMP";
                break;
            case 2005:
                ty = "CLOB";
                break;
            case 2004:
                ty = "BLOB";
                break;
        }
        return ty;
    }

    /**
     * Matching uses the upper-cased name, so "bigint" and "BigInt" both give Types.BIGINT. Any
     * unmatched name, including "UNKNOWN", gives Types.VARCHAR, which is also the starting value.
     */
    public static int typeCode(String name) {
        int code = Types.VARCHAR;
        name = name.toUpperCase();
        if (name.equals("VARCHAR")) {
            code = Types.VARCHAR;
        }
        else if (name.equals("TINYINT")) {
            code = Types.TINYINT;
        }
        else if (name.equals("SMALLINT")) {
            code = Types.SMALLINT;
        }
        else if (name.equals("BIGINT")) {
            code = Types.BIGINT;
        }
        else if (name.equals("INTEGER")) {
            code = Types.INTEGER;
        }
        else if (name.equals("REAL")) {
            code = Types.REAL;
        }
        else if (name.equals("FLOAT")) {
            code = Types.FLOAT;
        }
        else if (name.equals("DOUBLE")) {
            code = Types.DOUBLE;
        }
        else if (name.equals("BIT")) {
            code = Types.BIT;
        }
        else if (name.equals("CHAR")) {
            code = Types.CHAR;
        }
        else if (name.equals("LONGVARCHAR")) {
            // These literals are the same ones typeName switches on, so each name maps back to the
            // code it was produced from.
            code = -1;
        }
        else if (name.equals("REAL")) {
            code = 7;
        }
        else if (name.equals("BINARY")) {
            code = -2;
        }
        else if (name.equals("VARBINARY")) {
            code = -3;
        }
        else if (name.equals("LONGVARBINARY")) {
            code = -4;
        }
        else if (name.equals("NUMERIC")) {
            code = Types.NUMERIC;
        }
        else if (name.equals("DECIMAL")) {
            code = Types.DECIMAL;
        }
        else if (name.equals("DATE")) {
            code = Types.DATE;
        }
        else if (name.equals("TIME")) {
            code = Types.TIME;
        }
        else if (name.equals("TIMESTAMP")) {
            code = Types.TIMESTAMP;
        }
        else if (name.equals("STRING")) {
            code = -112;
        }
        else if (name.equals("CLOB")) {
            code = 2005;
        }
        else if (name.equals("BLOB")) {
            code = 2004;
        }
        else {
            code = Types.VARCHAR;
        }
        return code;
    }
}
