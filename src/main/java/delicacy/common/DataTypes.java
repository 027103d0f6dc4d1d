/*
 * Translates between three encodings of a column type: the integer codes below, short type names
 * and java.sql.Types constants. getTypeName and getDataTypeFromName invert each other for all
 * twelve codes. Every lookup falls back to the string type for anything it does not know.
 */
package delicacy.common;

public class DataTypes {
    /**
     * Codes run from 0 to 11 with no gaps; a new code needs a case in both getTypeName and
     * getDataTypeFromName to round-trip.
     */
    public static final int DATATYPE_STRING=0;
    public static final int DATATYPE_SMALLINT=1;
    public static final int DATATYPE_INTEGER=2;
    public static final int DATATYPE_BIGINT=3;
    public static final int DATATYPE_DOUBLE=4;
    public static final int DATATYPE_SINGLE=5;
    public static final int DATATYPE_DECIMAL=6;
    public static final int DATATYPE_DATETIME=7;
    public static final int DATATYPE_BYTES=8;
    public static final int DATATYPE_GUID=9;
    public static final int DATATYPE_BOOLEAN=10;
    public static final int DATATYPE_TINYINT=11;

    /**
     * DATATYPE_TINYINT is named byte and DATATYPE_BYTES bytes, so the two names differ only by the
     * final letter.
     */
    public static String getTypeName(int source) {
        switch(source) {
            case DATATYPE_STRING:
                return "String";
            case DATATYPE_SMALLINT:
                return "short";
            case DATATYPE_INTEGER:
                return "integer";
            case DATATYPE_BIGINT:
                return "bigint";
            case DATATYPE_DOUBLE:
                return "double";
            case DATATYPE_SINGLE:
                return "float";
            case DATATYPE_DECIMAL:
                return "decimal";
            case DATATYPE_DATETIME:
                return "datetime";
            case DATATYPE_BYTES:
                return "bytes";
            case DATATYPE_GUID:
                return "guid";
            case DATATYPE_BOOLEAN:
                return "boolean";
            case DATATYPE_TINYINT:
                return "byte";
        }
        // The lowercase fallback is not listed in getDataTypeFromName but still maps back to
        // DATATYPE_STRING through its default.
        return "string";
    }

    public static int getDataTypeFromName(String name) {
        // Matching is case-sensitive, so Integer or BOOLEAN fall through to DATATYPE_STRING, and a
        // null name throws NullPointerException from the string switch.
        switch(name) {
            case "String":
                return DATATYPE_STRING;
            case "integer":
                return DATATYPE_INTEGER;
            case "bigint":
                return DATATYPE_BIGINT;
            case "short":
                return DATATYPE_SMALLINT;
            case "float":
                return DATATYPE_SINGLE;
            case "double":
                return DATATYPE_DOUBLE;
            case "decimal":
                return DATATYPE_DECIMAL;
            case "datetime":
                return DATATYPE_DATETIME;
            case "byte":
                return DATATYPE_TINYINT;
            case "bytes":
                return DATATYPE_BYTES;
            case "guid":
                return DATATYPE_GUID;
            case "boolean":
                return DATATYPE_BOOLEAN;
        }
        return DATATYPE_STRING;
    }

    public static int getDataTypeFromSQL(int source) {
        switch(source) {
            case java.sql.Types.BIGINT:  //-5
                return DATATYPE_BIGINT;
            case java.sql.Types.INTEGER :
                return DATATYPE_INTEGER;
            case java.sql.Types.SMALLINT:
                return DATATYPE_SMALLINT;
            case java.sql.Types.TINYINT:
                return DATATYPE_TINYINT;

            case java.sql.Types.VARCHAR:
            case java.sql.Types.NVARCHAR: // -9
            case java.sql.Types.NCHAR:     // -15
            case java.sql.Types.NCLOB:
            case java.sql.Types.LONGNVARCHAR: // -16
            case java.sql.Types.CLOB:
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.CHAR:
            case java.sql.Types.OTHER:
            case java.sql.Types.REF:
            case java.sql.Types.ROWID:      // -8
                return DATATYPE_STRING;
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
            // REAL is grouped with NUMERIC and DECIMAL rather than with FLOAT, so it maps to the
            // decimal code.
            case java.sql.Types.REAL:
                return DATATYPE_DECIMAL;
            case java.sql.Types.BIT:
            case java.sql.Types.BOOLEAN:
                return DATATYPE_BOOLEAN;

            // FLOAT maps to the single-precision code, while DOUBLE keeps its own code.
            case java.sql.Types.FLOAT:
                return DATATYPE_SINGLE;
            case java.sql.Types.DOUBLE:
                return DATATYPE_DOUBLE;



            case java.sql.Types.DATE:
            case java.sql.Types.TIME:
            case java.sql.Types.TIMESTAMP:
            case java.sql.Types.TIMESTAMP_WITH_TIMEZONE:
            case java.sql.Types.TIME_WITH_TIMEZONE:
                return DATATYPE_DATETIME;


            case java.sql.Types.BINARY:
            case java.sql.Types.VARBINARY:
            case java.sql.Types.LONGVARBINARY:
            case java.sql.Types.BLOB:
            // JAVA_OBJECT and ARRAY values are classed as raw bytes alongside the binary kinds and
            // BLOB.
            case java.sql.Types.JAVA_OBJECT:
            case java.sql.Types.ARRAY:
                return DATATYPE_BYTES;
        }
        // Any JDBC code not listed above, such as NULL or STRUCT, is treated as a string.
        return DATATYPE_STRING;
    }
}
