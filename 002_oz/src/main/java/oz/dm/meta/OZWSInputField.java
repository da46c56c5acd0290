package oz.dm.meta;

/** An input value of a web service call, put in the request as a parameter. */
public class OZWSInputField extends OZParameterField {
}
