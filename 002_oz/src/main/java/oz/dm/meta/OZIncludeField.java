package oz.dm.meta;

/** A field of an include set, read from the included set's column of its name. */
public class OZIncludeField extends OZBasicDataField {
}
