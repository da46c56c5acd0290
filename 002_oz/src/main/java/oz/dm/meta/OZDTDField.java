package oz.dm.meta;

/** A field of an XSD or DTD described set (OZXSDFIELD, OZDTDFIELD), read as a data field. */
public class OZDTDField extends OZBasicDataField {
}
