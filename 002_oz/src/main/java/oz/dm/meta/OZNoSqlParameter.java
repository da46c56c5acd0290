/*
 * Holds one named NoSQL parameter value, read from the VALUE attribute, as a child of
 * OZNoSqlParameters. The data module is reached through that parent.
 */
package oz.dm.meta;

import org.xml.sax.AttributeList;

public class OZNoSqlParameter extends OZAbstractComponent {

	//name in OZAbstractComponent 


	private String value;
	
	
	OZNoSqlParameters parameters = null;
	
	public void setName(String name)
	{
		this.name = name;
	}


	/**
	 * The parent must be set first, since parameters stays null until setParent receives an
	 * OZNoSqlParameters.
	 */
	public OZDataModule getDataModule() {
		return parameters.getDataModule(); 
	}

	/**
	 * A null parent throws, and a parent of any other type is ignored without registering this
	 * parameter.
	 */
	public void setParent(OZComponent parent) {

		if (null == parent)
			throw new NullPointerException(
					"Nosql parameter should be a child of Nosql Parameters. ");
		if (parent instanceof OZNoSqlParameters) {
			this.parameters = (OZNoSqlParameters)parent;
			
			((OZNoSqlParameters) parent).addParameter(this);
		}
	}





	
	public void setValue(String text) {
		this.value = text;
	}

	public String getValue() {
		return this.value;
	}

	@Override
	public void setAttr(AttributeList attrList) {
		super.setAttr(attrList);
		this.setValue(attrList.getValue("VALUE"));
	}


	@Override
	public void endLoading() {
	}
	


}
