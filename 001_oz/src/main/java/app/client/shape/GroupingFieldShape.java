/*
 * Holds a grouping band's field list and two sort lists as lists of strings, each filled from and
 * returned as one string joined with the separator "#%$oz*&^". setProperty first lets the
 * superclass claim a name and otherwise splits the value into one of the three lists; getProperty
 * joins the matching list back into a single string. Until a setter has run, a list is null, and
 * its join method then returns an empty string.
 */
package app.client.shape;

import app.core.OZ;
import app.core.ObjectList;
import oz.util.StringSplitter;



/**
 * 
 * グルーピングのフィールド一覧と並べ替えの設定を保持するShape
 *
 */
public class GroupingFieldShape extends DataBandShape
{

	//================================================================================
// ◇フィールド
//================================================================================

	protected ObjectList	 			fieldList;		//所属フィールド一覧 (GROUPINGFIELDLIST)
	protected ObjectList	 			sortOptions;	//GROUPINGFIELDSORTSTATES の一覧
	protected ObjectList	 			sortStates;		//GROUPINGFIELDSORTOPTIONS の一覧
	
	//================================================================================
	// ◇Constructor
	//================================================================================
	
	/**
	 * コンストラクタ
	 */
	public	GroupingFieldShape( ShapeContext in_context )
	{
		super( in_context );
		setTypeCode( 75 );
	}

  /**
   * コピーコンストラクタ
   */
  public	GroupingFieldShape( GroupingFieldShape in_src, ShapeContext in_context )
  {
	super( in_src, in_context );

	// The copy takes the source's list objects by reference, so both shapes see the same lists
	// until one of them calls a setter, which replaces its own list.
	fieldList = in_src.fieldList;
	sortOptions = in_src.sortOptions;
	sortStates = in_src.sortStates;
  }


	//================================================================================
//	 ◇Methods
//================================================================================
	@Override
	public ShapeComponent copy( ShapeContext context )
	{
		return new GroupingFieldShape( this, context );
	}

	//フィールドリストセット（"#%$oz*&^" 区切り）
	public void setFieldList( String in_gropupingFieldList )
	{
		fieldList = new ObjectList( String.class );

		// An empty value leaves an empty list rather than null, so joinFieldList then returns "";
		// a null value throws here on length().
		if( in_gropupingFieldList.length() < 1 )
		{
			return;
		}

		ObjectList fieldStringList = new ObjectList(String.class); StringSplitter.split( "#%$oz*&^", in_gropupingFieldList, fieldStringList );
		
		fieldList.addAll( fieldStringList );
	}

	public ObjectList getFieldList()
	{
		return fieldList;
	}

	public String joinFieldList()
	{
		String fieldTypeList = "";
		if( fieldList == null || fieldList.size() == 0 )
		{
			return fieldTypeList;
		}

		// The array has one slot per entry. Null or empty entries are not copied and leave their
		// slot null, and the array goes to join as it is.
		String [] sy = new String[fieldList.size()];
				
		for( int fCount = 0 ; fCount < fieldList.size() ; fCount++ )
		{
			String fieldTypeString = (String)fieldList.get(fCount);
			if( !OZ.isNullOrEmpty( fieldTypeString ) )
			{
				sy[fCount] = fieldTypeString;
			}
		}

		fieldTypeList = StringSplitter.join( "#%$oz*&^", sy );

		return fieldTypeList;
	}

	//並べ替え指定セット
	public void setSortOptions( String in_fieldsortOptions )
	{
		// As in setFieldList, an empty string gives an empty list and a null string throws.
		sortOptions = new ObjectList( String.class );

		if( in_fieldsortOptions.length() < 1 )
		{
			return;
		}

		ObjectList fieldsortOptionsList = new ObjectList(String.class); StringSplitter.split( "#%$oz*&^", in_fieldsortOptions, fieldsortOptionsList );
		
		sortOptions.addAll( fieldsortOptionsList );
	}

	public ObjectList getSortOptions()
	{
		return sortOptions;
	}

	public String joinSortOptions()
	{
		String sourseList = "";
		if( sortOptions == null || sortOptions.size() == 0 )
		{
			return sourseList;
		}

		String [] sy = new String[sortOptions.size()];
				
		for( int fCount = 0 ; fCount < sortOptions.size() ; fCount++ )
		{
			String sourseString = (String)sortOptions.get(fCount);
			if( !OZ.isNullOrEmpty( sourseString ) )
			{
				sy[fCount] = sourseString;
			}
		}

		sourseList = StringSplitter.join( "#%$oz*&^", sy );
		
		return sourseList;
	}

	//ソート状態リストセット
	public void setSortStates( String in_sortStates )
	{
		// Same empty and null handling as the other two setters.
		sortStates = new ObjectList( String.class );

		if( in_sortStates.length() < 1 )
		{
			return;
		}

		ObjectList sortStatesList = new ObjectList(String.class); StringSplitter.split( "#%$oz*&^", in_sortStates, sortStatesList );
		
		sortStates.addAll( sortStatesList );
	}

	public ObjectList getSortStates()
	{
		return sortStates;
	}

	public String joinSortStates()
	{
		String sourseList = "";
		if( sortStates == null || sortStates.size() == 0 )
		{
			return sourseList;
		}

		String [] sy = new String[sortStates.size()];
				
		for( int fCount = 0 ; fCount < sortStates.size() ; fCount++ )
		{
			String sourseString = (String)sortStates.get(fCount);
			if( !OZ.isNullOrEmpty( sourseString ) )
			{
				sy[fCount] = sourseString;
			}
		}

		sourseList = StringSplitter.join( "#%$oz*&^", sy );
		
		return sourseList;
	}


	//--------------------------------------------------------------------------------
	//プロパティ設定メソッド
	@Override
	public boolean setProperty( String in_propertyName, String in_propertyValue)
	{
		// The superclass gets the first chance, so only names it rejects reach the grouping checks
		// below.
		if( super.setProperty( in_propertyName, in_propertyValue ) ) return true;

		// Returns true for the three grouping names and false for any other name, which tells the
		// caller the property went unhandled.
		if( in_propertyName.equals( "GROUPINGFIELDLIST" ) )					setFieldList( in_propertyValue );
		else if( in_propertyName.equals( "GROUPINGFIELDSORTOPTIONS" ) )		setSortStates( in_propertyValue );
		else if( in_propertyName.equals( "GROUPINGFIELDSORTSTATES" ) )		setSortOptions( in_propertyValue );
		else return false;

		return true;
	}

	//プロパティ取得メソッド
	@Override
	public Object getProperty( String inPropertyName )
	{
		Object propertyValue = super.getProperty( inPropertyName );
		// OZ.lock is the sentinel for a name the superclass does not know; any other value, null
		// included, is its answer and is returned unchanged.
		if( propertyValue != OZ.lock ) return propertyValue;

		if( inPropertyName.equals( "GROUPINGFIELDLIST" ) )					propertyValue = joinFieldList();
		else if( inPropertyName.equals( "GROUPINGFIELDSORTOPTIONS" ) )		propertyValue = joinSortStates();
		else if( inPropertyName.equals( "GROUPINGFIELDSORTSTATES" ) )		propertyValue = joinSortOptions();
		else propertyValue =  OZ.lock;

		// Unknown names return the same OZ.lock sentinel the superclass uses.
		return propertyValue;
	}

}
