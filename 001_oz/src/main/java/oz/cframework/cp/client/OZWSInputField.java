package oz.cframework.cp.client;

/** An input value of a web-service call, passed as a request parameter. */
public class OZWSInputField extends OZField {
}
