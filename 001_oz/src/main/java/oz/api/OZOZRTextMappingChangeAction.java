/*
 * One parsed change action: a type code from s_actions plus an optional sub ID and a new value,
 * both defaulting to empty.
 */
package oz.api;

final class OZOZRTextMappingChangeAction {

	public int m_nActionType;
	public String m_strSubID;
	public String m_NewValue;
	final OZOZRTextMappingChange owner;
	
	public OZOZRTextMappingChangeAction(OZOZRTextMappingChange owner, int nActionType) {
	
		this.owner = owner;
		m_nActionType = 0;
		m_strSubID = "";
		m_NewValue = "";
		m_nActionType = nActionType;
	
	}

}
