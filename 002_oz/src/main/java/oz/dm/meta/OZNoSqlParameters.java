/*
 * Collects the NoSQL parameters of one OZMongoDBDataStore. setParent links this list to the store
 * and hands it over, and each parameter adds itself through addParameter. getParameter gives the
 * MongoDB store its METHOD, QUERY and PIPELINE_OPERATORS values by name.
 */
package oz.dm.meta;

import java.util.ArrayList;

import org.xml.sax.AttributeList;

public class OZNoSqlParameters extends OZAbstractComponent {

	// name in OZAbstractComponent
    private String value;

    private OZMongoDBDataStore store;
    
	/**
	 * Kept in insertion order, which decides which entry getParameter finds first.
	 */
	private ArrayList parameters = new ArrayList();

	public void setName(final String name) {
		this.name = name;
	}


	/**
	 * Works only after setParent has received an OZMongoDBDataStore.
	 */
	public OZDataModule getDataModule() {
		return store.getDataModule();
	}

	public void addParameter(final OZNoSqlParameter p) {
		parameters.add(p);
	}
	
	/**
	 * A linear scan with a case-sensitive name match: the first match wins when names repeat, and
	 * a miss returns null.
	 */
	public OZNoSqlParameter getParameter(String name)
	{
		for ( OZNoSqlParameter p : (ArrayList<OZNoSqlParameter>)parameters)
		{
			if ( p.getName().equals(name) )
				return p;
		}
		
		return null;
	}

	/**
	 * Null throws, and a parent that is not an OZMongoDBDataStore leaves store unset and registers
	 * nothing.
	 */
	public void setParent(final OZComponent parent) {

		if (null == parent)
			throw new NullPointerException(
					"Nosql parameter should be a child of nosql store. ");
		if (parent instanceof OZMongoDBDataStore) {
			this.store = (OZMongoDBDataStore) parent;

			((OZMongoDBDataStore) parent).addParameters(this);
		}
	}


	public void setValue(final String text) {
		this.value = text;
	}

	public String getValue() {
		return this.value;
	}

	@Override
	public void setAttr(final AttributeList attrList) {
		super.setAttr(attrList);

	}

	@Override
	public void endLoading() {
	}

}
