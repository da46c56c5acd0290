package oz.dm.meta;

/**
 * A DATAFIELD of the ODI: a column of a data set, filled from the set's rows while it is bound.
 */
public class OZBasicDataField extends OZAbstractField {

    public OZBasicDataField() {
    }
}
