package oz.server;

import java.util.Vector;

import oz.util.SortProperties;

/**
 * A properties file read in file order, its keys listed by keys().
 */
public class PropertyFile extends SortProperties {

	public PropertyFile() {
	}

	public synchronized Vector keys() {
		return propertyNames();
	}
}
