package oz.dm.meta;

/**
 * A field of a data set: its name, its SQL type (java.sql.Types) and its current value.
 */
public interface OZField extends OZComponent {

    public String getFieldName();

    public int getFieldType();

    public Object getValue();

    public void setValue(Object value);

    public boolean isNull();
}
