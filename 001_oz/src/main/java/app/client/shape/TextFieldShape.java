/*
 * A text input shape that keeps its settings in the shared props map under fixed keys:
 * editability, maximum length, suppression, masking, format, filter and format-definition names,
 * the Enter-key script and two labels. It can be built new, copied or read from a stream. On the
 * stream path each setting is read only when the version is new enough and is defaulted otherwise,
 * while writeTo always writes the newest layout in the same order. Painting goes through
 * paintField, which draws the background, caption, text (replaced by echo characters when masked)
 * and border. Named definitions are looked up in the document and cached by name. The filter feeds
 * number parsing and the validation in getHitResult.
 */
package app.client.shape;

import app.core.Bounds;

import game.client.util.CellValue;

import oz.client.FontSpec;

import oz.client.Spacing;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.IntObjectMap;
import app.core.OZ;
import app.core.ObjectList;
import app.core.StringRef;
import oz.client.Rect;
import oz.client.canvas.BaseCanvas;
import oz.client.shape.barcode.BooleanShape;
import oz.client.shape.barcode.FilterShape;
import oz.client.shape.barcode.FormatShape;
import oz.client.shape.barcode.IntegerShape;
import oz.client.shape.barcode.NumberShape;
import game.client.util.AttributeTable;

//----------------------------------------------------------------------------------------------------
// class TextFieldShape
//----------------------------------------------------------------------------------------------------

public class TextFieldShape extends ShapeControl
{
	/**
	 * The last definitions found by findFilterShape, findBooleanShape and findIntegerShape. Each
	 * is reused only while its name still equals the stored name.
	 */
	private FilterShape cachedShape;
	private BooleanShape cachedStyle;
	private IntegerShape cachedFont;

//================================================================================
// ◇Constuctor
//================================================================================

	/**
	 * コンストラクタ
	 */
	public TextFieldShape( ShapeContext in_context )
	{
		super( in_context );

		setTypeCode( 54 );

		setMaxLength( 0 );
		setEditable3( true );
		setSuppressed( false );
		setFormatType( 0 );
		setLabelFormat( 0 );
		setLineCount( 1 );
		setMasked( false );
		setFilterName( "" );
		setRemaining( 1 );
		setIntegerShapeName( "" );
		setBooleanShapeName( "" );
		setLabel1( "" );
		setLabel2( "" );
		cachedShape = null;
		cachedFont = null;
		cachedStyle = null;

		// Flag 1 follows whether the text is empty in every constructor and in setText; a new
		// field starts with it set.
		addFlags( 1 );

		//新規で作成する際は明示的に空文字列をセットしておく（Enterキー押下時のスクリプト）
		props = props.with( 2229788, "" );
	}


	/**
	 * コピーコンストラクタ
	 */
	public TextFieldShape( TextFieldShape in_src, ShapeContext in_context )
	{
		super( in_src, in_context );

		// The cached definitions are shared with the source and are checked against the current
		// name on each lookup.
		cachedShape = in_src.cachedShape;
		cachedFont = in_src.cachedFont;
		cachedStyle = in_src.cachedStyle;

		if ( OZ.isNullOrEmptyText( getText() ) ) {
			addFlags( 1 );
		}
		else {
			removeFlags( 1 );
		}
	}


	/**
	 * コンストラクタ
	 */
	public TextFieldShape( ShapeContext in_context, CJDataInputStream in_stream, int in_version ) throws IOException
	{
		// A null map selects the stream-reading branch of the full constructor.
		this( in_context, in_stream, in_version, (IntObjectMap)null );
	}
	
	
	/**
	 * コンストラクタ
	 */
	public TextFieldShape( ShapeContext in_context, CJDataInputStream in_stream, int in_version, IntObjectMap in_map ) throws IOException
	{
		super( in_context, in_stream, in_version, in_map );

		cachedShape = null;
		cachedFont = null;
		cachedStyle = null;

		// With no map, the fields follow the superclass data in the same order writeTo emits them,
		// and each is guarded by a version threshold, so the two orders must stay matched.
		// Example: a version 6040 stream supplies editable, max length, suppressed, format type
		// and the two legacy strings; masked and every later setting take their defaults.
		if ( in_map == null )
		{
			setEditable3( in_stream.readBoolean() );							//bool

			if ( in_version >= 5045 ) {
				setMaxLength( in_stream.readInt() );							//int
			}
			else {
				setMaxLength( 0 );
			}

			if ( in_version >= 5053 ) {
				setSuppressed( in_stream.readBoolean() );								//bool
			}
			else {
				setSuppressed( false );
			}

			if ( in_version >= 6005 ) {
				setFormatType( in_stream.readInt() );							//int
			}
			else {
				setFormatType( 0 );
			}

			// Streams from version 6035 through 6082 carry two extra strings stored under their
			// own keys, and older streams get empty strings there. From 6083 on, neither key is
			// read or set here.
			if ( in_version < 6083 )
			{
				if ( in_version >= 6035 )
				{
					props = props.with( 2229774, in_stream.readUTF2() );
					props = props.with( 2229775, in_stream.readUTF2() );
				}
				else
				{
					props = props.with( 2229774, "" );
					props = props.with( 2229775, "" );
				}
			}

			if ( in_version >= 6043 ) {
				setMasked( in_stream.readBoolean() );						//bool
			}
			else {
				setMasked( false );
			}

			if ( in_version >= 6071 ) {
				setFilterName( in_stream.readUTF2() );							//String
			}
			else {
				setFilterName( "" );
			}

			if ( in_version >= 6093 )
			{
				setRemaining( in_stream.readInt() );
				setIntegerShapeName( in_stream.readUTF2() );
			}
			else
			{
				setRemaining( 1 );
				setIntegerShapeName( "" );
			}

			if ( in_version >= 7043 ) {
				props = props.with( 2229788, in_stream.readUTF2() );
			}
			else {
				//新規で作成する際は明示的に空文字列をセットしておく
				props = props.with( 2229788, "" );
			}

			if ( in_version >= 7047 )
			{
				setLabelFormat( in_stream.readInt() );
			}
			else
			{
				setLabelFormat( 0 );						//int
			}

			if ( in_version >= 7061 )
			{
				setBooleanShapeName( in_stream.readUTF2() );
			}
			else
			{
				setBooleanShapeName( "" );
			}

			if ( in_version >= 8043 )
			{
				setLabel1( in_stream.readUTF2() );
				setLabel2( in_stream.readUTF2() );
			}
			else
			{
				setLabel1( "" );
				setLabel2( "" );
			}
		}
		else
		{
			//属性が存在しない項目には初期値を設定する

			if ( !props.contains( 2229586 ) ) {
				// With a map, nothing more is read from the stream. Each missing setting gets the
				// same value the new-field constructor sets, and values already present are kept.
				setMaxLength( 0 );
			}
			if ( !props.contains( 2229585 ) ) {
				setEditable3( true );
			}
			if ( !props.contains( 2229587 ) ) {
				setSuppressed( false );
			}
			if ( !props.contains( 2229799 ) ) {
				setFormatType( 0 );
			}
			if ( !props.contains( 2229588 ) ) {
				setMasked( false );
			}
			if ( !props.contains( 2229857 ) ) {
				setFilterName( "" );
			}
			if ( !props.contains( 2229877 ) ) {
				setRemaining( 1 );
			}
			if ( !props.contains( 2229878 ) ) {
				setIntegerShapeName( "" );
			}

			if ( !props.contains( 2230029 ) ) {
				setBooleanShapeName( "" );
			}

			if ( !props.contains( 2229788 ) ) {
				props = props.with( 2229788, "" );
			}

			if ( !props.contains( 2229908 ) ) {
				setLabelFormat( 0 );
			}

			if ( !props.contains( 2230083 ) ) {
				setLabel1( "" );
			}
			if ( !props.contains( 2230084 ) ) {
				setLabel2( "" );
			}
		}

		// Runs after either branch has set every property, so flag 1 reflects the loaded text.
		if ( OZ.isNullOrEmptyText( getText() ) ) {
			addFlags( 1 );
		}
		else {
			removeFlags( 1 );
		}
	}


//================================================================================
// ◇Methods
//================================================================================
	/**
	 * コピー
	 */
	@Override
	public ShapeComponent copy( ShapeContext context )
	{
		// refreshFieldIndex runs on this shape before the copy constructor reads its state.
		refreshFieldIndex();
		return new TextFieldShape( this, context );
	}


	/**
	 * 抑止中は常に表示扱い
	 * @return
	 */
	@Override
	public boolean isAlwaysVisible()
	{
		if ( isSuppressed() )
		{
			return true;
		}
		return super.isAlwaysVisible();
	}

	/**
	 * 抑止中は常に有効扱い
	 * @return
	 */
	@Override
	public boolean isAlwaysEnabled()
	{
		if ( isSuppressed() )
		{
			return true;
		}
		return super.isAlwaysEnabled();
	}


	@Override
	public boolean canEdit( int editType )
	{
		if( editType != 2 ){
			//種別2以外では抑止中は編集不可
			if ( isSuppressed() ) {
				return false;
			}
		}
		return super.canEdit( editType );
	}


	/**
	 * データー出力
	 */
	@Override
	public void writeTo( CJDataOutputStream out, int version ) throws IOException
	{
		// The fields written do not depend on version. They match the stream constructor's read
		// order for versions 8043 and up.
		super.writeTo( out, version );

		out.writeBoolean( isEditable() );				//bool
		out.writeInt( getMaxLength() );					//int
		out.writeBoolean( isSuppressed() );				//bool
		out.writeInt( getFormatType() );					//int

		out.writeBoolean( isMasked() );				//bool
		out.writeUTF2( getFilterName() );					//String
		out.writeInt( getRemaining() );					//int
		out.writeUTF2( getIntegerShapeName() );					//String
		// The Enter-key script has no accessor and is read from props directly. The new, stream
		// and map paths each put at least an empty string under its key.
		out.writeUTF2( props.getString( 2229788 ) );	//String
		out.writeInt( getLabelFormat() );				//int
		out.writeUTF2( getBooleanShapeName() );				//String
		out.writeUTF2( getLabel1() );				//String
		out.writeUTF2( getLabel2() );				//String
	}


	//文字列として取得
	@Override
	public String getText()
	{
		return super.getText();
	}


	/**
	 * 値として取得
	 */
	@Override
	public double getNumberValue()
	{
		//数値フィルターの場合だけ処理が違う
		FilterShape filter = findFilterShape();
		// Only filter type 301 is treated as a NumberShape. A type 302 filter, which
		// findFilterShape also returns, falls back to the superclass value.
		if ( filter != null && filter.getTypeCode() == 301 ) {
			return((NumberShape)filter).parseValue( getText() );
		}
		return super.getNumberValue();
	}

	
	/**
	 * 入力可否を設定
	 */
	public void setEditable3( boolean in_yesNo )
	{
		props = props.with( 2229585, in_yesNo );
	}


	/**
	 * 入力可否を返す
	 */
	public boolean isEditable()
	{
		return props.getBoolean( 2229585 );
	}


	/**
	 * 入力可否を返す
	 */
	@Override
	public boolean isInputAllowed()
	{
		return props.getBoolean( 2229585 );
	}

	/**
	 * 描画。
	 * @param in_cvs 描画に使うキャンバス。
	 */
	@Override
	public void renderWith( BaseCanvas in_cvs, boolean in_isSelected, boolean in_isMouseOvered, double in_dx, double in_dy, int in_mode )
	{
		// A positive mode draws only the background, the caption (when bit 2 is set) and the
		// foreground, and the background and foreground only when there is no border style. Zero
		// or negative modes draw the full field.
		if ( in_mode > 0 )
		{
			//モード指定時は背景とラベルのみ描画する
			if ( isSuppressed() ) {
				return;
			}

			if ( getBorderStyle() == null ) {
				paintBackground( in_cvs, in_dx, in_dy );
			}

			//テキスト描画
			if ( ( in_mode & 2 ) != 0 )
			{
				String text = getSuffix2();
				if ( !OZ.isNullOrEmptyText( text ) )
				{
					Rect textRect = getBounds();
					drawText( text, in_cvs, in_dx, in_dy, textRect.left, textRect.top, textRect.right, textRect.bottom, in_isMouseOvered );
				}
			}

			if ( getBorderStyle() == null ) {
				paintForeground( in_cvs, in_dx, in_dy );
			}
		}
		else
		{
			paintField( in_cvs, in_isSelected, in_isMouseOvered, in_dx, in_dy );
		}
	}


//================================================================================
// ◇BaseShapeを書き換えるためのメソッド
//================================================================================

	/**
	 * 描画。
	 * @param in_cvs 描画に使うキャンバス。
	 */
	@Override
	public void paint( BaseCanvas in_cvs, double in_dx, double in_dy )
	{
		// Only font kinds 2, 3 and 4 paint anything. With a border style the background is painted
		// here, because paintField paints it only when no border style exists, so it is drawn once
		// either way.
		if( in_cvs.fontKind == 2 || in_cvs.fontKind == 3 || in_cvs.fontKind == 4 )
		{
			if ( getBorderStyle() != null ) {
				paintBackground( in_cvs, in_dx, in_dy );
			}

			//モード4ではハイライト状態を反映する
			if( in_cvs.fontKind == 4 )
			{
				// Kind 4 takes selection from the document's forced-active state and the highlight
				// from whether the shape is enabled for the raw page count. Kinds 2 and 3 always
				// draw as selected and highlighted.
				boolean hilight = isEnabledFor( document.getPageCountRaw() );
				paintField( in_cvs, document.isForceActive(), hilight, in_dx, in_dy );
			}
			else
			{
				paintField( in_cvs, true, true, in_dx, in_dy );
			}
		}
	}


	/**
	 * 最前面描画。
	 * @param in_cvs 描画に使うキャンバス。
	 */
	@Override
	public void paintContent( BaseCanvas in_cvs, double in_dx, double in_dy )
	{
		// Same kind and selection rules as paint, but without the extra background pass for
		// bordered shapes.
		if( in_cvs.fontKind == 2 || in_cvs.fontKind == 3 || in_cvs.fontKind == 4 )
		{
			//モード4ではハイライト状態を反映する
			if( in_cvs.fontKind == 4 )
			{
				boolean hilight = isEnabledFor( document.getPageCountRaw() );
				paintField( in_cvs, document.isForceActive(), hilight, in_dx, in_dy );
			}
			else
			{
		        paintField( in_cvs, true, true, in_dx, in_dy );
			}
		}
	}
	
	/**
	 * Draws in order: background, caption label, text, border; a suppressed field draws nothing.
	 * When masked, the caption text is swapped for echo characters while drawing and swapped back
	 * afterwards, so the stored text is kept.
	 */
	public void paintField( BaseCanvas in_cvs, boolean in_isSelected, boolean in_isMouseOvered, double in_dx, double in_dy )
	{
		if ( isSuppressed() ) {
			return;
		}

		if ( getBorderStyle() == null )
		{
			paintBackground( in_cvs, in_dx, in_dy );
		}

	    Rect rect = getBounds();

		//ラベル描画---------------------------------------------------------------------------------------------------

		if ( hasCaption() ) {
			//テキスト描画
			String label = getSuffix2();
			if ( !OZ.isNullOrEmptyText( label ) ) {
				drawText( label, in_cvs, in_dx, in_dy, rect.left, rect.top, rect.right, rect.bottom, in_isMouseOvered );
			}
		}
		
		//テキスト描画---------------------------------------------------------------------------------------------------

		String text = getText();
		boolean enableBorderRatio = true;
		if ( !OZ.isNullOrEmptyText( text ) ) {
			if ( isMasked() ) {
				// One echo character per char of the text. Example: "abc" with echo char '*'
				// becomes "***".
				char mark = document.getViewer().peekPendingResult().getFormSettings().getEchoChar();
				String password = "";
				int length = text.length();

				for ( int i = 0; i < length; i++ ) {
					password = password + mark;
				}
				setCaptionText( password );
			}

			// Option bit 0x800 makes the full height available. Without it, the fit test allows 2
			// units less and text that fits is moved down by 1.
			if ( ( document.settings.optionBits & 0x800 ) != 0 ) {
				enableBorderRatio = true;
			}
			else {
				enableBorderRatio = false;
			}

			// Example: height 20 without bit 0x800 gives a limit of 18. Text 19 high takes the
			// overflow path, while text 18 high is drawn one unit lower.
			if ( calculateSize( in_cvs, 51, false ).height > height - ( enableBorderRatio ? 0 : 2 ) )
			{
				// The overflow path sets the shape's font and raises the top by the canvas shadow
				// offset clamped to zero or below (3 gives 0, -2 gives -2). It restores the
				// previous font afterwards.
				FontSpec fTmp = in_cvs.setFont( getFont() );

				double h = OZ.minDouble( in_cvs.getShadowOffset(), 0.0 );
			
				// In both branches the text is drawn only for kind 1, and the highlight argument
				// is true when the field is selected or hovered.
				if ( getKind() == 1 ) {
					drawText( in_cvs, in_dx, in_dy, rect.left, rect.top + h, rect.right, rect.bottom, ( in_isSelected || in_isMouseOvered ) );
				}
			
				in_cvs.setFont( fTmp );
			}
			else {
				if ( !enableBorderRatio ) {
					rect.top += 1.0;
					rect.bottom += 1.0;
				}

				if ( getKind() == 1 ) {
					drawText( in_cvs, in_dx, in_dy, rect.left, rect.top, rect.right, rect.bottom, ( in_isSelected || in_isMouseOvered ) );
				}
			}

			// マスク前の文字列に戻す
			if ( isMasked() ) {
				setCaptionText( text );
			}
		}
		
		// A hidden border or a border style skips this step. Design mode draws the regular border;
		// other modes draw opaque black rounded sides over the width and height, with 0.4 for each
		// corner value.
		if ( getBorderStyle() == null && !isBorderHidden() ) {
			if ( document.isDesignMode() ) {
				drawBorder( in_cvs, in_dx, in_dy );
			}
			else
			{
				double h = 0.4;
				in_cvs.drawRoundedRectSides(
					1,
					in_dx, in_dy,
					width, height, h, h, h, h, OZ.rgb( 0, 0, 0 ), 255
				);
			}
		}
	}


//================================================================================
// ◇Shape専用AttributeCodeメソッド
//================================================================================

	//取得と設定-------------------------------------------------------------------------------------------------------
	
	/**
	 * 最大文字数を設定
	 */
	public void setMaxLength( int in_maxSize )
	{
		props = props.with( 2229586, in_maxSize );
	}


	/**
	 * 最大文字数を返す
	 */
	public int getMaxLength()
	{
		return props.getInt( 2229586 );
	}


	/**
	 * 複数行入力かどうかを返す (MULTILINE)
	 */
	public boolean isMultiline()
	{
		return props.getBoolean( 2229585 );
	}


	/**
	 * 描画と編集を抑止するかどうかを設定
	 */
	public void setSuppressed( boolean in_yesNo )
	{
		props = props.with( 2229587, in_yesNo );
	}


	/**
	 * 描画と編集を抑止するかどうかを返す
	 */
	public boolean isSuppressed()
	{
		return props.getBoolean( 2229587 );
	}

	
	@Override
	public String getPropertyText( int in_context )
	{
		return getText();
	}


	/**
	 * 文字列プロパティを設定します。
	 */
	@Override
	public void writeAttribute( AttributeTable in_prof, int in_context )
	{
		// Stores getPropertyText, which is the current text for every context.
		in_prof.setShapeValue( this, in_context, getPropertyText( in_context ) );
	}


	/**
	 * 文字列プロパティを取得します。
	 */
	@Override
	public void readAttribute( AttributeTable in_prof, int in_context )
	{
		StringRef str = new StringRef( "" );
		// The text changes only when the table holds a value for this shape and context; setText
		// then updates flag 1.
		if ( in_prof.getShapeValue( this, in_context, str ) ) {
			setText( (String) str.value );
		}
	}


	/*
	 * シェイプの文字列プロパティを設定します。
	 */
	public void setTextWithUndo( String in_str, int context )
	{
		//UNDO記憶
		int oldTMode = getFlags2();
		// getFlags2 and the text are captured before the change so applyChange receives the
		// earlier flags.
		String oldString = getText();

		setCaptionText( in_str );

		//文字が変わった場合のみ記録する
		if ( !oldString.equals( getText() ) ) {
			// The viewer is optional; without one, only applyChange runs.
			if ( document.getViewer() != null ) {
				document.getViewer().setDirty( true );
			}
			applyChange( context, oldTMode );
		}
	}


	/**
	 * Sets the text of this shape.
	 *
	 * @param in_text text to be set.
	 */
	@Override
	public void setText( String in_text )
	{
		super.setText( in_text );

		if( OZ.isNullOrEmptyText( getText() ) ){
			addFlags( 1 );
		}
		else {
			removeFlags( 1 );
		}
	}
	
	
	/**
	 * Sets the text of this shape and returns true if the text
	 * has changed.
	 * 
	 * @param in_text text to be set.
	 * @return true if the text has changed, false otherwise.
	 */
	@Override
	public boolean updateValue( String in_text )
	{
		// Compares getText before and after setCaptionText, so input that leaves the text as it
		// was reports false. Unlike setText, this leaves flag 1 as it was.
		boolean changed = false;
		String oldString = getText();

		setCaptionText( in_text );

		if ( !oldString.equals( getText() ) ) {
			changed = true;
		}
		return changed;
	}

	
	/** Return key type of the on-screen keyboard (ReturnKeyType): 0 default, 1 done, 2 go, 3 join, 4 next, 5 search, 6 send. */
	private int returnKeyType;

	public int getReturnKeyType() { return returnKeyType; }
	public void setReturnKeyType(int type) { returnKeyType = type; }

	/** Enter acts on the field (runs the key-return script, then the return key action) only while a return key type is set. */
	public int getEnterKeyMode() { return returnKeyType != 0 ? 1 : 0; }

	/** Number of text lines the field shows; a new field shows one. */
	private int lineCount = 1;

	public int getLineCount() { return lineCount; }
	public void setLineCount(int count) { lineCount = count; }


	/**
	 * フォーマットを設定
	 */
	public void setFormatType( int in_format )
	{
		props = props.with( 2229799, in_format );
	}


	/**
	 * フォーマットを返す
	 */
	public int getFormatType()
	{
		return props.getInt( 2229799 );
	}

	
	/**
	 * ラベルの表示方法を設定
	 */
	public void setLabelFormat( int in_remainMode )
	{
		props = props.with( 2229908, in_remainMode );
	}


	/**
	 * ラベルの表示方法を返す
	 */
	public int getLabelFormat()
	{
		return props.getInt( 2229908 );
	}


	/**
	 * 条件を設定
	 */
	public void setCondition( String in_condition )
	{
		props = props.with( 2229832, in_condition );
	}


	/**
	 * 条件を返す
	 */
	public String getCondition()
	{
		// Returns "" when the condition key is absent from props.
		String condition = "";

		if ( props.contains( 2229832 ) ) {
			condition = props.getString( 2229832 );
		}
		return condition;
	}


	//取得と設定-------------------------------------------------------------------------------------------------------

	/**
	 * 枠線を描画しないかどうかを返す
	 */
	@Override
	public boolean isBorderHidden()
	{
		return props.getBoolean( 1179654 );
	}


	/**
	 * 編集モードを返す
	 */
	@Override
	public int getEditMode()
	{
		// Bit 1 of the option bits enables the detailed rules; without it the mode is 1. An
		// editable, unmasked field gets 1, or the superclass mode when bit 0x80 is set. Any other
		// field gets the superclass mode with bit 0x40, otherwise 1 when bit 0x100 is clear and 0
		// when it is set. Example: bits 0x101 on a read-only field give 0.
		if ( ( document.settings.optionBits & 1 ) != 0 ) {
			if ( isEditable() && !isMasked() ) {
				if ( ( document.settings.optionBits & 0x80 ) != 0 ) {
					return super.getEditMode();
				}
				return 1;
			}
			if ( ( document.settings.optionBits & 0x40 ) != 0 ) {
				return super.getEditMode();
			}
			if ( ( document.settings.optionBits & 0x100 ) == 0 ) {
				return 1;
			}
			return 0;
		}
		return 1;
	}


	/**
	 * マスク表示するかどうかを設定
	 */
	public void setMasked( boolean in_yesNo )
	{
		props = props.with( 2229588, in_yesNo );
	}


	/**
	 * マスク表示するかどうかを返す
	 */
	public boolean isMasked()
	{
		return props.getBoolean( 2229588 );
	}


	/**
	 * 表示用の文字列を返す。マスク表示時はマスク文字に置き換える
	 */
	@Override
	public String getDisplayText( BaseCanvas in_cvs )
	{
		// Gives one echo character per character of the text and ignores the canvas.
		if ( isMasked() ) {
			char mark = document.getViewer().peekPendingResult().getFormSettings().getEchoChar();
			String text = getText();
			String masked = "";
			for ( int i = 0; i < text.length(); i++ ) {
				masked = masked + mark;
			}
			return masked;
		}
		return super.getDisplayText( in_cvs );
	}


	/**
	 * 表示用の行一覧を返す。マスク表示時はマスク文字の1行にする
	 */
	@Override
	public ObjectList getLines( BaseCanvas in_cvs )
	{
		if ( isMasked() ) {
			// Reuses renderCache as a one-line list. A non-empty cached list is cleared, a missing
			// one is created and stored, and an empty one is reused as it is; the masked line is
			// then added.
			ObjectList lines = (ObjectList) renderCache;
			if ( lines != null && lines.getLength() >= 1 ) {
				lines.clear();
			}
			else if ( lines == null ) {
				lines = new ObjectList( CellValue.class );
				renderCache = lines;
			}
			char mark = document.getViewer().peekPendingResult().getFormSettings().getEchoChar();
			String text = getText();
			String masked = "";
			for ( int i = 0; i < text.length(); i++ ) {
				masked = masked + mark;
			}
			lines.add( new CellValue( masked ) );
			return lines;
		}
		return super.getLines( in_cvs );
	}


	/**
	 * フィルター名に対応するShapeを返す（種別301/302のみ）
	 */
	public FilterShape findFilterShape()
	{
		String name = getFilterName();
		// A cache hit needs the cached definition's name to equal the current filter name;
		// otherwise the document is searched again.
		if ( cachedShape != null && cachedShape.getName().equals( name ) ) {
			return cachedShape;
		}
		FormatShape format = document.findDefinition( name );
		// A missing definition, or one whose type is not accepted, returns null and leaves the
		// previous cache untouched.
		if ( format == null ) {
			return null;
		}
		switch ( format.getTypeCode() ) {
			case 301:
			case 302:
				cachedShape = (FilterShape) format;
				return cachedShape;
			default:
				return null;
		}
	}


	/**
	 * 名前に対応するShapeを返す（種別307のみ）
	 */
	public BooleanShape findBooleanShape()
	{
		// Same lookup and cache rule as findFilterShape, but only type 307 is accepted.
		String name = getBooleanShapeName();
		if ( cachedStyle != null && cachedStyle.getName().equals( name ) ) {
			return cachedStyle;
		}
		FormatShape format = document.findDefinition( name );
		if ( format == null ) {
			return null;
		}
		switch ( format.getTypeCode() ) {
			case 307:
				cachedStyle = (BooleanShape) format;
				return cachedStyle;
			default:
				return null;
		}
	}


	/**
	 * 名前に対応するShapeを返す（種別303のみ）
	 */
	public IntegerShape findIntegerShape()
	{
		// Same lookup and cache rule as findFilterShape, but only type 303 is accepted.
		String name = getIntegerShapeName();
		if ( cachedFont != null && cachedFont.getName().equals( name ) ) {
			return cachedFont;
		}
		FormatShape format = document.findDefinition( name );
		if ( format == null ) {
			return null;
		}
		switch ( format.getTypeCode() ) {
			case 303:
				cachedFont = (IntegerShape) format;
				return cachedFont;
			default:
				return null;
		}
	}


	public void setFilterName( String in_name )
	{
		props = props.with( 2229857, in_name );
	}


	public String getFilterName()
	{
		return props.getString( 2229857 );
	}


	public void setRemaining( int in_remaining )
	{
		props = props.with( 2229877, in_remaining );
	}


	public int getRemaining()
	{
		return props.getInt( 2229877 );
	}


	public void setIntegerShapeName( String in_name )
	{
		props = props.with( 2229878, in_name );
	}


	public String getIntegerShapeName()
	{
		return props.getString( 2229878 );
	}


	public void setBooleanShapeName( String in_name )
	{
		props = props.with( 2230029, in_name );
	}


	public String getBooleanShapeName()
	{
		return props.getString( 2230029 );
	}


	//枠線-------------------------------------------------------------------------------------------------------

	@Override
	public Bounds computeInsets( double in_scale )
	{
		// Scaled insets apply whenever a border style exists, and also in design mode for a
		// visible border. Otherwise all insets are zero, as outside design mode with no border
		// style.
		if ( getBorderStyle() != null ) {
			return computeScaledInsets( in_scale, getVerticalAlign() );
		}
		if ( document.isDesignMode() && !isBorderHidden() ) {
			return computeScaledInsets( in_scale, getVerticalAlign() );
		}
		return new Bounds( 0, 0, 0, 0 );
	}


	@Override
	public Spacing getTopSpacing()
	{
		// In design mode, this and the other spacing and border-alpha getters read props directly;
		// otherwise they defer to the superclass.
		if ( document.isDesignMode() ) {
			return (Spacing) props.getObject( 1179650 );
		}
		return super.getTopSpacing();
	}


	@Override
	public Spacing getLeftSpacing()
	{
		if ( document.isDesignMode() ) {
			return (Spacing) props.getObject( 1179649 );
		}
		return super.getLeftSpacing();
	}


	@Override
	public Spacing getBottomSpacing()
	{
		if ( document.isDesignMode() ) {
			return (Spacing) props.getObject( 1179652 );
		}
		return super.getBottomSpacing();
	}


	@Override
	public Spacing getRightSpacing()
	{
		if ( document.isDesignMode() ) {
			return (Spacing) props.getObject( 1179651 );
		}
		return super.getRightSpacing();
	}


	@Override
	public int getLeftBorderAlpha()
	{
		if ( document.isDesignMode() ) {
			return props.getAlpha( 1179681 );
		}
		return super.getLeftBorderAlpha();
	}


	@Override
	public int getRightBorderAlpha()
	{
		if ( document.isDesignMode() ) {
			return props.getAlpha( 1179683 );
		}
		return super.getRightBorderAlpha();
	}


	@Override
	public int getTopBorderAlpha()
	{
		if ( document.isDesignMode() ) {
			return props.getAlpha( 1179682 );
		}
		return super.getTopBorderAlpha();
	}


	@Override
	public int getBottomBorderAlpha()
	{
		if ( document.isDesignMode() ) {
			return props.getAlpha( 1179684 );
		}
		return super.getBottomBorderAlpha();
	}


	@Override
	public int getVerticalAlign()
	{
		// A border style forces vertical alignment 2, ahead of the design-mode value from props.
		if ( getBorderStyle() != null ) {
			return 2;
		}
		if ( document.isDesignMode() ) {
			return props.getInt( 2162693 );
		}
		return super.getVerticalAlign();
	}


	/**
	 * Enterキー押下時のスクリプトを実行し、OnKeyReturnイベントを発行する
	 */
	public boolean fireKeyReturn( int in_context )
	{
		// result stays true when there is no script or the script is empty, and optBoolean is
		// given true as its fallback. The OnKeyReturn event and the view refresh happen whatever
		// the script returns; only the return value carries its result.
		boolean result = true;
		if ( props.contains( 2229788 ) ) {
			String script = props.getString( 2229788 );
			if ( !OZ.isNullOrEmptyText( script ) ) {
				result = OZ.optBoolean( null, invokeFunctionWithArg( script, 2229788, in_context ), true );
			}
		}
		fireEvent( "OnKeyReturn", in_context );
		refreshView();
		return result;
	}


	//値返すの共通化
	public static String keyboardTypeName( int in_keyboardType )
	{
		String name = "";

		// A code with no name here, such as 7, returns an empty string.
		switch( in_keyboardType )
		{
		case 0:
			name = "Default";
			break;
		case 1:
			name = "Alphabet";
			break;
		case 11:
			name = "AlphabetFull";
			break;
		case 2:
			name = "Numeric";
			break;
		case 3:
			name = "Address";
			break;
		case 113:
			name = "External";
			break;
		case 4:
			name = "Email";
			break;
		case 5:
			name = "Phone";
			break;
		case 6:
			name = "URL";
			break;
		case 10:
			name = "Native";
			break;
		case 12:
			name = "Katakana";
			break;
		case 13:
			name = "Katakana_Half";
			break;
		case 14:
			name = "Bill";
			break;
		case 15:
			name = "AddressDetail";
			break;
		}

		return name;
	}


	// 値の取得はこちらも使う
	public static int keyboardTypeCode( String in_keyboardTypeName )
	{
		int code = -1;

		// Names are matched case-sensitively. Unknown names give -1, and a null name throws.
		if ( in_keyboardTypeName.equals( "Default" ) ) {
			code = 0;
		}
		// 「English」「English_Full」も同じ値として受け付ける
		else if ( in_keyboardTypeName.equals( "Alphabet" ) || in_keyboardTypeName.equals( "English" ) ) {
			// keyboardTypeCode("English") is 1, but keyboardTypeName(1) gives "Alphabet", so the
			// aliases do not round-trip.
			code = 1;
		}
		else if ( in_keyboardTypeName.equals( "AlphabetFull" ) || in_keyboardTypeName.equals( "English_Full" ) ) {
			code = 11;
		}
		else if ( in_keyboardTypeName.equals( "Numeric" ) ) {
			code = 2;
		}
		else if ( in_keyboardTypeName.equals( "External" ) ) {
			code = 113;
		}
		else if ( in_keyboardTypeName.equals( "Address" ) ) {
			code = 3;
		}
		else if ( in_keyboardTypeName.equals( "Email" ) ) {
			code = 4;
		}
		else if ( in_keyboardTypeName.equals( "Phone" ) ) {
			code = 5;
		}
		else if ( in_keyboardTypeName.equals( "URL" ) ) {
			code = 6;
		}
		else if ( in_keyboardTypeName.equals( "Native" ) ) {
			code = 10;
		}
		else if ( in_keyboardTypeName.equals( "Katakana" ) ) {
			code = 12;
		}
		else if ( in_keyboardTypeName.equals( "Katakana_Half" ) ) {
			code = 13;
		}
		else if ( in_keyboardTypeName.equals( "Bill" ) ) {
			code = 14;
		}
		else if ( in_keyboardTypeName.equals( "AddressDetail" ) ) {
			code = 15;
		}

		return code;
	}


	//取得と設定-------------------------------------------------------------------------------------------------------

	/**
	 * ラベル1を設定
	 */
	public void setLabel1( String in_label1 )
	{
		props = props.with( 2230083, in_label1 );
	}


	/**
	 * ラベル1を返す
	 */
	public String getLabel1()
	{
		return props.getString( 2230083 );
	}


	/**
	 * ラベル2を設定
	 */
	public void setLabel2( String in_label2 )
	{
		props = props.with( 2230084, in_label2 );
	}


	/**
	 * ラベル2を返す
	 */
	public String getLabel2()
	{
		return props.getString( 2230084 );
	}


	@Override
	public void resolveTokens( String in_tokenString )
	{
		super.resolveTokens( in_tokenString );
	}


	/**
	 * 判定結果を返します。該当しなければ0を返します。
	 * 0x2000が指定されていれば最大文字数超過も判定します。
	 */
	@Override
	public int getHitResult( int flags )
	{
		// A non-zero superclass result wins; the length and filter checks run only when it finds
		// nothing.
		int result = super.getHitResult( flags );

		if ( result != 0 ) {
			return result;
		}

		// 最大文字数のチェック
		if ( ( flags & 0x2000 ) != 0 ) {
			// Bit 0x2000 requests the length check, and the result 8192 equals that bit. A maximum
			// of 0 or less means no limit. Example: maximum 5 with text "abcdef" returns 8192.
			int max = getMaxLength();
			if ( max > 0 ) {
				int length = getText().length();
				if ( max < length ) {
					return 8192;
				}
			}
		}

		FilterShape filter = findFilterShape();
		if ( filter != null ) {
			// The filter's full error code is returned only if it shares a bit with the flags
			// other than bit 0. Example: error 0x5 with flags 0x4 returns 0x5, while with flags
			// 0x1 it is ignored and 0 is returned.
			int err = filter.validateInput( getText() );

			if ( ( err & flags & 0xfffe ) != 0 ) {
				return err;
			}
		}
		
		return 0;
	}

	/** Caret and selection set by scripts (one for every slot): selection start and length, caret at its end. */
	private int selStart, selLength;

	/** what 1: caret index, 2: selection start, 3: selection length; -1 otherwise. */
	public int getCaretValue(int what, int slot) {
		// Example: after setCaretRange(3, 2, s), what 1 gives 5, what 2 gives 3 and what 3 gives
		// 2.
		return what == 1 ? selStart + selLength : what == 2 ? selStart : what == 3 ? selLength : -1;
	}

	public void setCaretRange(int start, int length, int slot) {
		// Negative inputs are clamped to 0, so setCaretRange(-4, 2, s) stores start 0 and length
		// 2.
		selStart = Math.max(0, start);
		selLength = Math.max(0, length);
	}

}
