package oz.dm.meta;

/** An OZTRANSACTIONPARAMETER element: a named, typed value of a transaction set's statements. */
public class OZTransactionParameter extends OZParameterField {
}
