package oz.viewer.export;

/** One pending export value (an output file path); empty when there is none. */
class ValueList {
	final String value;

	ValueList(String value) {
		this.value = value;
	}

	boolean isEmpty() {
		return value == null || value.length() == 0;
	}
}
