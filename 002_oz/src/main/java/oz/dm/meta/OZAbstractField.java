package oz.dm.meta;

import java.io.PrintStream;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.xml.sax.AttributeList;

import oz.dm.OZBindException;

/**
 * Common part of the fields of a data module. A field element of the ODI has FIELDNAME, TYPE (java.sql.Types, VARCHAR when missing or not a number)
 * and VALUE. While a set is bound, the field holds the value of the current row.
 * The typed getters read that value; the ...FromSession getters do the same here and are
 * overridden by fields whose value may come from the HTTP session (OZParameterField).
 */
public abstract class OZAbstractField extends OZAbstractComponent implements OZField {

    public static final String ATTR_FIELDNAME = "FIELDNAME";
    public static final String ATTR_TYPE = "TYPE";
    public static final String ATTR_VALUE = "VALUE";
    public static final String ATTR_DECRYPT = "DECRYPT";

    protected String fieldName;
    /** The column name as the store writes it (OZDBMS encoding); the field name until set. */
    protected String encFieldName;
    protected int fieldType = Types.VARCHAR;
    protected Object value;

    /** True when the column's value is read through the decrypting reader. */
    public boolean isDecrypt;

    protected OZAbstractField() {
    }

    @Override
    public void setAttr(AttributeList atts) {
        super.setAttr(atts);
        String s = atts.getValue(ATTR_FIELDNAME);
        if (s != null)
            setFieldName(s);
        else if (fieldName == null)
            setFieldName(getName());
        try {
            fieldType = Integer.parseInt(atts.getValue(ATTR_TYPE));
        } catch (Exception ex) {
            fieldType = Types.VARCHAR;
        }
        s = atts.getValue(ATTR_VALUE);
        if (s != null)
            value = s;
        isDecrypt = "true".equalsIgnoreCase(atts.getValue(ATTR_DECRYPT));
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
        this.encFieldName = fieldName;
    }

    public String getEncFieldName() {
        return encFieldName == null ? fieldName : encFieldName;
    }

    public void setEncodingFieldName(String encFieldName) {
        this.encFieldName = encFieldName;
    }

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isNull() {
        return value == null;
    }

    public String getString() {
        return value == null ? null : value.toString();
    }

    public String getStringFromSession() throws OZBindException {
        return getString();
    }

    public Date getDateFromSession() throws OZBindException {
        if (value == null || value instanceof Date)
            return (Date) value;
        if (value instanceof java.util.Date)
            return new Date(((java.util.Date) value).getTime());
        return Date.valueOf(getString());
    }

    public Time getTimeFromSession() throws OZBindException {
        if (value == null || value instanceof Time)
            return (Time) value;
        if (value instanceof java.util.Date)
            return new Time(((java.util.Date) value).getTime());
        return Time.valueOf(getString());
    }

    public Timestamp getTimestampFromSession() throws OZBindException {
        if (value == null || value instanceof Timestamp)
            return (Timestamp) value;
        if (value instanceof java.util.Date)
            return new Timestamp(((java.util.Date) value).getTime());
        return Timestamp.valueOf(getString());
    }

    public byte getByteFromSession() throws OZBindException {
        if (value == null)
            return 0;
        return value instanceof Number ? ((Number) value).byteValue() : Byte.parseByte(getString());
    }

    public short getShortFromSession() throws OZBindException {
        if (value == null)
            return 0;
        return value instanceof Number ? ((Number) value).shortValue() : Short.parseShort(getString());
    }

    public int getIntFromSession() throws OZBindException {
        if (value == null)
            return 0;
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(getString());
    }

    public long getLongFromSession() throws OZBindException {
        if (value == null)
            return 0;
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(getString());
    }

    public float getFloatFromSession() throws OZBindException {
        if (value == null)
            return 0;
        return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(getString()).floatValue();
    }

    public double getDoubleFromSession() throws OZBindException {
        if (value == null)
            return 0;
        return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(getString()).doubleValue();
    }

    public boolean getBooleanFromSession() throws OZBindException {
        if (value == null)
            return false;
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();
        return "TRUE".equalsIgnoreCase(getString());
    }

    @Override
    public void PrintInfo(PrintStream out) {
        super.PrintInfo(out);
        out.println("field name : " + fieldName + ", type : " + fieldType + ", value : " + value);
    }
}
