/*
 * Serializes category requests: creating, renaming, deleting and restoring categories, listing,
 * counting and searching their contents, and moving items or categories. Callers choose an
 * operation with setCPType, fill the setters whose fields that operation reads, then call write.
 * write emits the inherited header, the type code and a case-specific payload. Batch cases send a
 * count followed by one entry per element. Any parallel list must therefore have at least as many
 * entries as the list that supplies the count.
 */
package oz.cframework.cp.message.repositoryex;

import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.BooleanArray;
import app.core.ObjectList;

public class OZRepositoryRequestCategory extends OZRepositoryRequestExImpl {

	/* Commons for Create/Edit/Delete */
	private String m_itemID                 = "-1";
	/**
	 * This field stays null until setiIDs is called, and only ACCESS_TRANSFER_ITEM reads it.
	 * Calling write for that case without it throws.
	 */
	private ObjectList m_pItemIDs           = null;
	private String m_categoryID             = "-1";
	private String m_tagetCategoryID        = "-1";
	private String m_strComment           = "";

	/* For Create */
	private String m_strCategoryName = "";
	/**
	 * These three lists start null. write dereferences whichever list its case uses, so the
	 * matching setter must be called before write.
	 */
	private ObjectList m_pCategoryIDs = null;
	private ObjectList m_pCategoryNames = null;
	private ObjectList m_pParentCategoryIDs = null;

	/* For Delete */
	private BooleanArray m_pIsDestroys = null;
	private boolean      m_bIsRecursive = false;

	/* For Search Category */
	private String       m_strCheckOutUser = "";
	/**
	 * The options value is sent as given. It stays 0 unless setSearchOptions is called.
	 */
	private int          m_iSearchOptions = 0;
	private String       m_strSearchFileText = "";
	private String       m_strStartDate = "";
	private String       m_strEndDate = "";
	private String       m_strSearchText = "";

	public OZRepositoryRequestCategory()
	{
		super.setClassName(OZ_RPEX_REQUEST_CATEGORY);

		m_pCategoryIDs = null;
		m_pCategoryNames = null;
		m_pParentCategoryIDs = null;

		m_pIsDestroys = null;  
		m_bIsRecursive = false;

		m_strCheckOutUser = "";
		m_strStartDate = "";
		m_strEndDate = "";
		m_strSearchFileText = "";
	}

	public void setiID( String iID )
	{
		m_itemID = iID;
	}

	public void setiIDs( ObjectList iIDs )
	{
		m_pItemIDs = iIDs;
	}

	public void setcID( String cID )
	{
		m_categoryID = cID;
	}

	public void setTarget_cID( String cID )
	{
		m_tagetCategoryID = cID;
	}

	public void setcComment( String strCategoryComment )
	{
		m_strComment = strCategoryComment;
	}
	public void setNewCName( String strCategoryName )
	{
		m_strCategoryName = strCategoryName;
	}

	public void setcIDs( ObjectList pCategoryIDs )
	{
		m_pCategoryIDs = pCategoryIDs;
	}

	public void setcNames( ObjectList pCategoryNames )
	{
		m_pCategoryNames = pCategoryNames;
	}

	public void setpcIDs( ObjectList pParentCategoryIDs )
	{
		m_pParentCategoryIDs = pParentCategoryIDs;
	}

	public void setDestroys( BooleanArray pIsDestroys )
	{
		m_pIsDestroys = pIsDestroys;
	}

	public void setRecursive( boolean bRecursive )
	{
		m_bIsRecursive = bRecursive;
	}

	public void setCheckOutUser( String strCheckOutUser )
	{
		m_strCheckOutUser = strCheckOutUser;
	}

	public void setStartDate( String strDate )
	{
		m_strStartDate = strDate;
	}

	public void setEndDate( String strDate )
	{
		m_strEndDate = strDate;
	}

	public void setSearchOptions( int dwOption )
	{
		m_iSearchOptions = dwOption;
	}

	public void setSearchFileText( String strText )
	{
		m_strSearchFileText = strText;
	}

	public void setSearchText( String strText )
	{
		m_strSearchText = strText;
	}

	@Override
	public void write( CJDataOutputStream out ) throws IOException
	{
		super.write( out ); 
		out.writeInt(getCPType());

		// There is no default branch. Codes without a case, such as ACCESS_CREATEITEM_IN_CATEGORY,
		// write only the header and the type word.
		switch (getCPType()) {
		case ACCESS_CREATE_CATEGORY:
		{
			// The count comes from the names list, and each name is paired with the parent ID at
			// the same index. For example, names [A, B] with parents [p1, p2] write 2, A, p1, B,
			// p2, then the comment.
			int nSize = m_pCategoryNames.size();
			out.writeInt( nSize );

			for( int i=0 ; i<nSize ; i++ )
			{
				out.writeString((String)m_pCategoryNames.get(i));
				out.writeString((String)m_pParentCategoryIDs.get(i));
			}
			//comment
			out.writeString( m_strComment );       
			break;
		}

		case ACCESS_MODIFY_CATEGORY_NAME:
		{
			out.writeString( m_categoryID );
			out.writeString( m_strCategoryName );
			//comment
			out.writeString( m_strComment );       
			break;
		}

		case ACCESS_DELETE_CATEGORY:
		{
			// The count comes from m_pCategoryIDs. m_pIsDestroys must hold a flag at every index
			// up to that count, because each ID is followed by its flag.
			int nSize = m_pCategoryIDs.size();
			out.writeInt( nSize );

			for( int i=0 ; i<nSize ; i++ )
			{
				out.writeString((String)m_pCategoryIDs.get(i));
				out.writeBoolean(m_pIsDestroys.getBoolean(i));
			}
			//comment
			out.writeString( m_strComment );       
			break;     
		}

		case ACCESS_UN_DELETE_CATEGORY:
		{
			// Restore reuses m_pCategoryIDs but sends no flags. A list left over from a delete can
			// therefore be sent again unchanged.
			int nSize = m_pCategoryIDs.size();
			out.writeInt( nSize );

			for( int i = 0 ; i<nSize ; i++ )
			{
				out.writeString((String)m_pCategoryIDs.get(i));
			}
			//comment
			out.writeString( m_strComment );       
			break;
		}

		case ACCESS_GET_ITEMCOUNT_IN_CATEGORY:
		case ACCESS_GET_ITEMLIST_IN_CATEGORY:
		{
			out.writeString( m_categoryID );
			break;
		}
		case ACCESS_GET_CATEGORYID_OF_ITEM:
		{
			out.writeString( m_itemID);
			break;
		}
		case ACCESS_GET_CATEGORY_INFO:
		case ACCESS_GET_DELETED_ITEMLIST_IN_CATEGORY:
		{
			out.writeString( m_categoryID );
			break;
		}
		// The seven fields go out in a fixed order. Strings that were never set are sent as their
		// empty-string defaults, so every search request has the same shape.
		case ACCESS_GET_SEARCH_ITEMLIST_IN_CATEGORY:
		{
			out.writeString( m_categoryID );
			out.writeString( m_strCheckOutUser );
			out.writeString( m_strStartDate );
			out.writeString( m_strEndDate );
			out.writeInt( m_iSearchOptions );
			out.writeString( m_strSearchFileText );
			out.writeString( m_strSearchText );
			break;
		}
		case ACCESS_GET_CATEGORYLIST_IN_CATEGORY:
		{
			out.writeString( m_categoryID );
			out.writeBoolean(m_bIsRecursive);
			break;
		}
		case ACCESS_TRANSFER_ITEM:
		{
			// The item IDs are sent as a counted list, then the single m_tagetCategoryID that
			// setTarget_cID set.
			int nSize = m_pItemIDs.size();

			out.writeInt( nSize );
			for( int i = 0 ; i<nSize ; i++ )
			{
				out.writeString((String)m_pItemIDs.get(i));
			}  
			out.writeString( m_tagetCategoryID );
			break;     
		}
		case ACCESS_TRANSFER_CATEGORY:
		{
			// Only one category moves per request; its new parent comes from setTarget_cID.
			out.writeString( m_categoryID );
			out.writeString( m_tagetCategoryID );
			break;
		}
		}
	}
}
