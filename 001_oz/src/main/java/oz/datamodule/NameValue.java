package oz.datamodule;

public class NameValue {

    public String name;

    public String value;
}
