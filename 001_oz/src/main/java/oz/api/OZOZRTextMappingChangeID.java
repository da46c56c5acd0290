/*
 * Groups the parsed actions that target one text-mapping ID, in the order they appeared in the
 * JSON.
 */
package oz.api;

import app.core.ObjectList;

final class OZOZRTextMappingChangeID {

	public String m_strID;
	public ObjectList m_actions;
	final OZOZRTextMappingChange owner;
	
	public OZOZRTextMappingChangeID(OZOZRTextMappingChange owner, String strID) {
	
		this.owner = owner;
		m_actions = new ObjectList(OZOZRTextMappingChangeAction.class);
		m_strID = strID;
	
	}

}
