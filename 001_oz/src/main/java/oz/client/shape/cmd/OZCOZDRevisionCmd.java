/*
 * Gives scripts read access to one revision: Setting must run first, because every method reads
 * m_pRevision and several read m_pTemplate. The per-screen getters turn the script argument into
 * an index with the template's toIntValue. For an index above 0, GetOtherScreenInfo looks for the
 * matching screen entry, and a key found there takes precedence over the revision's own field. The
 * remaining getters return UserProfile fields directly.
 */
package oz.client.shape.cmd;

import app.core.OZ;
import app.client.shape.ShapeDocument;
import game.client.util.UserProfile;
import oz.util.form.AttributeMap;
import oz.util.form.FormNode;
import oz.util.form.FormArray;

/**
 * Oz Viewer OZD Revision Object
 * 
 */
public class OZCOZDRevisionCmd extends OZCmdBase 
{
	public OZCOZDRevisionCmd()
	{
	}
	
	public void Setting(ShapeDocument pDocument, UserProfile pRevision)
	{
		m_pTemplate = pDocument;
		m_pRevision = pRevision;
	}
	
	////////////////////////////////////////////////////////////////
	//Properties
	
	private ShapeDocument m_pTemplate; //OZD template

	private UserProfile 	m_pRevision;
	
	/**
	 * Entries are scanned in order, and the first map (type 1) whose screen-index string parses to
	 * the requested number is returned. The result is null when parsedValue is null or not an
	 * array (type 2), or when nothing matches. Example: entries with indexes 1, 2, 2 and scrIndex
	 * 2 return the second entry.
	 */
	private AttributeMap GetOtherScreenInfo(int scrIndex)
	{
		// 시스템이 남기고자 하는 값들이 m_pRevision.parsedValue 에 들어 있으므로,
		// 그 중 주어진 스크린 인덱스에 해당하는 값들을 가져온다.
		if (m_pRevision.parsedValue != null && m_pRevision.parsedValue.getType() == 2)
		{
			FormArray pObjs = (FormArray)m_pRevision.parsedValue;
			
			int nObjSize = pObjs.size();
			
			for (int i = 0; i < nObjSize; i++)
			{
				FormNode pObj = pObjs.get(i);
				
				if (pObj == null) continue;
				
				if (pObj.getType() == 1)
				{
					FormNode pScreenIndex = ((AttributeMap)pObj).get("ozsystem.screenindex");
					
					if (pScreenIndex != null)
					{
						int nScrIndex = OZ.toInt(pScreenIndex.stringValue());
						// Entries whose index parses to 0 or less are never matched.
						if (nScrIndex > 0 && nScrIndex == scrIndex)
						{
							return (AttributeMap)pObj;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	public String jsFunction_GetUserName(Object oVt)
	{
		int scrIndex = m_pTemplate.toIntValue(oVt);

		if (scrIndex > 0)
		{
			AttributeMap pOtherScreenInfo = GetOtherScreenInfo(scrIndex);

			if (pOtherScreenInfo != null)
			{
				FormNode pUserName = pOtherScreenInfo.get("ozsystem.user_name");
				if (pUserName != null) return pUserName.stringValue();
			}
		}
		
		// The author is the fallback for an index of 0 or less, a missing screen entry, or a
		// missing user-name key.
		return m_pRevision.author;
	}

	public String jsFunction_GetUserID(Object oVt)
	{
		int scrIndex = m_pTemplate.toIntValue(oVt);

		if (scrIndex > 0)
		{
			AttributeMap pOtherScreenInfo = GetOtherScreenInfo(scrIndex);

			if (pOtherScreenInfo != null)
			{
				FormNode pUserID = pOtherScreenInfo.get("ozsystem.user_id");
				if (pUserID != null) return pUserID.stringValue();
			}
		}
		
		// The user ID falls back to the revision's title, under the same conditions as
		// GetUserName.
		return m_pRevision.title;
	}

	public double jsFunction_GetCreatedTime()
	{
		return m_pRevision.createdTime;
	}

	public double jsFunction_GetSavedTime()
	{
		return m_pRevision.updatedTime;
	}

	/**
	 * The key (null read as "") is used for both the per-screen lookup and the revision
	 * properties. Returns "" when neither has it.
	 */
	public String jsFunction_GetFormParam(String sName, Object oVt)
	{
		String keyName = (sName == null) ? "" : sName;
		
		int scrIndex = m_pTemplate.toIntValue(oVt);
		
		if (scrIndex > 0)
		{
			AttributeMap pOtherScreenInfo = GetOtherScreenInfo(scrIndex);
	
			if (pOtherScreenInfo != null)
			{
				FormNode pFormParams = pOtherScreenInfo.get(keyName);
				
				if (pFormParams != null)
				{
					return pFormParams.stringValue();
				}
			}
		}

		// A key absent from the screen entry is looked up in the revision properties, and the
		// stored value is cast to String.
		if (m_pRevision.properties.containsKey(keyName))
		{
			return (String) m_pRevision.properties.get(keyName);
		}
		
		return "";
	}

	public int jsFunction_GetMilestone()
	{
		return m_pRevision.level;
	}
	
	public String jsFunction_GetLocationAddress()
	{
		return m_pRevision.summary;
	}
	
	public double jsFunction_GetLocationLatitude()
	{
		// Latitude comes from offsetX and longitude from offsetY.
		return m_pRevision.offsetX;
	}
	
	public double jsFunction_GetLocationLongitude()
	{
		return m_pRevision.offsetY;
	}

}
