package oz.dm;

/**
 * One entry of a MasterParamList: a master field's name, value and SQL type.
 */
class MasterParamEntry {
	String name;
	String value;
	int fieldType;
}
