package oz.dm.meta;

/** A field of a web service set, read at its XPATH in the row element of the response. */
public class OZWSDataField extends OZXMLExField {
}
