/*
 * Builds and refreshes a markup toolbar of pen, highlighter, eraser, clear, size and color buttons
 * from a CommentProps object. setSettings or updateSettings stores the settings, and loadSettings
 * derives the enabled flag and background color from them. rebuild then empties the bar, re-adds
 * the button groups in a fixed order and ends with refreshPenValues, which pushes the current
 * sizes and colors into the option buttons. Each button is created the first time it is needed and
 * reused on later rebuilds, so the inherited button fields carry state between calls. rebuild and
 * refreshPenValues read the settings without a null check, so the settings must be set first.
 */
package oz.viewer.console;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JLabel;

import app.core.GlobalFlag;
import app.core.IntList;
import app.core.IntRef;
import app.core.OZ;
import app.core.Point2;
import oz.viewer.controller.ViewerActions;
import oz.viewer.settings2.CommentProps;
import oz.viewer.form.ViewerToolBar;
import oz.viewer.ui.widget.PenOptionButton;
import oz.viewer.ui.widget.SeparatorLabel;
import oz.viewer.util.NumberUtil;

public class PenToolbar extends ViewerToolBar 
{	
	private CommentProps settings = null;
	private ViewerActions parent;
	
	private IntList cachedPen;
	
	private int selectedTool;
	private boolean enabled;
	/**
	 * Toolbar color as an int RGB value from the settings; -1 means none, and applyBackground then
	 * leaves buttonColor null.
	 */
	private int backgroundColor;
	
	/**
	 * Layout code; the values 2 and 4 make updateSize widen the preferred width by 12 pixels.
	 */
	public int layoutMode;
	
	//=====================================================
	// constructor
	//=====================================================	
	
	public PenToolbar(ViewerActions parent) 
	{
		super(parent);
		
		this.parent = parent;
		layoutMode = 1;
		cachedPen = null;
		selectedTool = 1;
		enabled = true;
		settings = null;
		backgroundColor = -1;
	}
	
	/**
	 * Stores the settings and derives state from them at once; the buttons are not rebuilt until
	 * rebuild runs.
	 */
	public void setSettings(CommentProps settings) {
		this.settings = settings;
		loadSettings();
	}
	
	public void applyBackground() 
	{
		if (backgroundColor != -1) 
		{	
			// new Color(int) takes the low 24 bits as RGB, so any alpha bits in the stored value
			// are ignored.
			buttonColor = new Color(backgroundColor);			
			setBackground(buttonColor);
		} 
		else buttonColor = null;
				
		if (GlobalFlag.isEnabled())
		{
			viewer.viewer.gridPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		}	
	}
	
			
	// 마크업 설정값 가져온다.
	public void loadSettings()
	{
		// The bar is usable only when commenting is on and the settings are not read-only; rebuild
		// checks this flag. The settings must be non-null here.
		enabled = settings.isCommentEnabled() && !settings.isReadOnly();
		backgroundColor = settings.getToolbarColor();
	}
	
	/**
	 * Unlike setSettings, this also recomputes the preferred size.
	 */
	public void updateSettings(CommentProps settings)
	{
		this.settings  = settings;
		loadSettings();
		updateSize();
	}
	
	private void updateSize()
	{
		// The button size is a 26 by 26 icon plus padding, giving a button 33 pixels wide and 32
		// high.
		Point2 size = new Point2(26, 26);	
		buttonSize = new Dimension(size.x + 7, size.y + 6);
		
		// In layouts 2 and 4 the bar reserves 12 more pixels of width, 45 in all, at the button
		// height.
		if ((layoutMode == 2) || (layoutMode == 4)) {
			setPreferredSize(new Dimension(buttonSize.width + 6 +6, buttonSize.height));
		}
		else setPreferredSize(buttonSize);				
	}
	
	// 입력 모드 버튼 갱신	
	private void updateModeButton()
	{
		// The mode button is always shown when the bar is enabled. Only its first creation goes
		// through addToolBarButton with an icon and a tooltip; later rebuilds just re-add it.
		if (firstButton == null)
		{
			firstButton = new JButton();						
			addToolBarButton(firstButton, "comment_mode.gif", "input.mode.tooltip");
		}
		else addButtonToBar(firstButton);		
	}
	
	// 펜 선택 버튼 갱신
	private void updatePenButton()
	{
		// When the pen button is hidden, nothing is added. The first pass creates the button
		// through addToolBarButton. Later passes call addButton with the icon that matches the
		// current selection, so the selected or plain icon is chosen again on each rebuild.
		if (settings.isPenVisible()) 
		{
			if (previousButton == null)
			{
				previousButton = new JButton();						
				
				if (settings.isPenSelected()) {
					addToolBarButton(previousButton, "pensel.gif", "pen.tooltip");
				} else {
					addToolBarButton(previousButton, "pen.gif", "pen.tooltip");
				}					
			}
			else {
				
				if (settings.isPenSelected()) {
					addButton(previousButton, "pensel.gif", "pen.tooltip");
				} else {
					addButton(previousButton, "pen.gif", "pen.tooltip");
				}
			}
		}
	}
	
	// 형광펜 선택 버튼 갱신
	private void updateHighlighterButton()
	{
		// Same pattern as the pen button, using the highlighter icons and tooltip.
		if (settings.isHighlighterVisible()) 
		{
			if (nextButton == null)
			{
				nextButton = new JButton();						
				
				if (settings.isHighlighterSelected()) {
					addToolBarButton(nextButton, "hpensel.gif", "hpen.tooltip");
				} else {
					addToolBarButton(nextButton, "hpen.gif", "hpen.tooltip");
				}					
			}
			else {
				
				if (settings.isHighlighterSelected()) {
					addButton(nextButton, "hpensel.gif", "hpen.tooltip");
				} else {
					addButton(nextButton, "hpen.gif", "hpen.tooltip");
				}
			}
		}
	}
	
	// 지우개 선택 버튼 갱신
	private void updateEraserButton()
	{
		// Same pattern again, for the eraser.
		if (settings.isEraserVisible()) 
		{
			if (lastButton == null)
			{
				lastButton = new JButton();						
				
				if (settings.isEraserSelected()) {
					addToolBarButton(lastButton, "eraserpensel.gif", "eraserpen.tooltip");
				} else {
					addToolBarButton(lastButton, "eraserpen.gif", "eraserpen.tooltip");
				}					
			}
			else {
				
				if (settings.isEraserSelected()) {
					addButton(lastButton, "eraserpensel.gif", "eraserpen.tooltip");
				} else {
					addButton(lastButton, "eraserpen.gif", "eraserpen.tooltip");
				}
			}
		}
	}
	
	//  삭제 버튼 갱신
	private void updateClearButton()
	{
		// The clear button keeps the icon it was created with; later rebuilds re-add it without an
		// icon name.
		if (settings.isClearVisible()) 
		{
			if (zoomButton == null)
			{
				zoomButton = new JButton();						
				addToolBarButton(zoomButton, "clear.gif", "clear.tooltip");
			}
			else addButtonToBar(zoomButton);
		}
	}
	
	// 굵기버튼 갱신
	private void updateSizeButtons()
	{
		// The third setOption value is 100, or the transparency when pen mode is 2. rebuild
		// reaches this method only when pen mode is not 2, and refreshPenValues overwrites these
		// values right afterwards.
		int length = 100;
		
		if (settings.getPenMode() == 2) 
		{
			length = settings.getTransparency();
		}
		
		if (settings.isSizeVisible()) 
		{
			// The three size buttons share one tooltip and differ only by option index 0, 1 and 2.
			// Each is created once and reused afterwards.
			if (rotateButton == null)
			{
				rotateButton = new PenOptionButton();					
				addToolBarButton(rotateButton, "", "pen.size.tooltip");
				rotateButton.setOption(0, settings.getPenMode(), settings.getPenSize(), length);
			}
			else addButtonToBar(rotateButton);
			
			if (handButton == null)
			{
				handButton = new PenOptionButton();						
				addToolBarButton(handButton, "", "pen.size.tooltip");
				handButton.setOption(1, settings.getPenMode(), settings.getPenSize(), length);
			}
			else addButtonToBar(handButton);
			
			if (selectButton == null)
			{
				selectButton = new PenOptionButton();						
				addToolBarButton(selectButton, "", "pen.size.tooltip");
				selectButton.setOption(2, settings.getPenMode(), settings.getPenSize(), length);
			}
			else addButtonToBar(selectButton);
		}
	}
	
	/**
	 * Turns a color string from the settings into an int color, using a per-mode default when the
	 * parser reports 0 in flag.
	 */
	private int resolveColor(String value)
	{
		int rs = 0;
		// Starts at 1, so only a parser result of 0 triggers the default.
		IntRef flag = new IntRef(1);
		
		// requireText runs first, then normalizeText, and the result goes to the hex parser.
		rs = NumberUtil.parseHexColor(OZ.normalizeText(OZ.requireText(value)), flag);
		
		if (flag.value == 0) 
		{
			// The defaults match the first color button's creation colors: black in pen mode 0,
			// and rgb(15, 255, 38) in any other mode.
			if (settings.getPenMode() == 0) {
				rs = 0;
			} else {
				rs = OZ.rgb(15, 255, 38);
			}
		}
		
		return rs;
	}
	
	// 색상 버튼 초기화
	private void updateColorButtons()
	{
		if (settings.isColorVisible()) 
		{
			// There are up to six color buttons, with option indices 3 to 8, and button i appears
			// when the count exceeds i. A count of 2 shows the text and draw buttons; counts above
			// 6 add nothing more.
			int size = settings.getColorCount();
			
			if (size > 0) 
			{
				if (textButton == null)
				{
					textButton = new PenOptionButton();						
					addToolBarButton(textButton, "", "pen.color.tooltip");
					
					// Mode 0 starts with opaque pen colors (100), and other modes start with
					// highlighter colors at the configured transparency. refreshPenValues later
					// replaces these with the configured color list.
					if (settings.getPenMode() == 0)
					{
						textButton.setOption(3, settings.getPenMode(), OZ.rgb(0, 0, 0), 100);
					}
					else {
						textButton.setOption(3, settings.getPenMode(), OZ.rgb(15, 255, 38), settings.getTransparency());
					}
				}
				else addButtonToBar(textButton);
			}
			
			if (size > 1) 
			{
				if (drawButton == null)
				{
					drawButton = new PenOptionButton();						
					addToolBarButton(drawButton, "", "pen.color.tooltip");
					
					if (settings.getPenMode() == 0) {
						drawButton.setOption(4, settings.getPenMode(), OZ.rgb(255, 0, 0), 100);
					} else {
						drawButton.setOption(4, settings.getPenMode(), OZ.rgb(255, 154, 233), settings.getTransparency());
					}
				}
				else addButtonToBar(drawButton);
			}
			
			if (size > 2)
			{
				if (memoButton == null)
				{
					memoButton = new PenOptionButton();						
					addToolBarButton(memoButton, "", "pen.color.tooltip");
					
					if (settings.getPenMode() == 0) {
						memoButton.setOption(5, settings.getPenMode(), OZ.rgb(0, 0, 255), 100);
					} else {
						memoButton.setOption(5, settings.getPenMode(), OZ.rgb(140, 249, 249), settings.getTransparency());
					}
				}
				else addButtonToBar(memoButton);
			}
			
			if (size > 3)
			{
				if (outlineButton == null)
				{
					outlineButton = new PenOptionButton();						
					addToolBarButton(outlineButton, "", "pen.color.tooltip");
					
					if (settings.getPenMode() == 0) {
						outlineButton.setOption(6, settings.getPenMode(), OZ.rgb(0, 0, 255), 100);
					} else {
						outlineButton.setOption(6, settings.getPenMode(), OZ.rgb(140, 249, 249), settings.getTransparency());
					}
				}
				else addButtonToBar(outlineButton);
			}
			
			if (size > 4)
			{
				if (sidebarButton == null)
				{
					sidebarButton = new PenOptionButton();						
					addToolBarButton(sidebarButton, "", "pen.color.tooltip");
					
					if (settings.getPenMode() == 0) {
						sidebarButton.setOption(7, settings.getPenMode(), OZ.rgb(0, 0, 255), 100);
					} else {
						sidebarButton.setOption(7, settings.getPenMode(), OZ.rgb(140, 249, 249), settings.getTransparency());
					}
				}
				else addButtonToBar(sidebarButton);
			}
			
			if (size > 5)
			{
				if (searchButton == null)
				{
					searchButton = new PenOptionButton();						
					addToolBarButton(searchButton, "", "pen.color.tooltip");
					
					if (settings.getPenMode() == 0) {
						searchButton.setOption(8, settings.getPenMode(), OZ.rgb(0, 0, 255), 100);
					} else {
						searchButton.setOption(8, settings.getPenMode(), OZ.rgb(140, 249, 249), settings.getTransparency());
					}
				}
				else addButtonToBar(searchButton);
			}
		}
	}
	
	/*
	 *  빈 공간 구분하기
	 */
	private JLabel createSeparator()
	{
		SeparatorLabel rs = new SeparatorLabel();
		// Makes a fixed 8-pixel gap as tall as the buttons, which needs buttonSize to be set
		// already.
		rs.setPreferredSize(new Dimension(8, buttonSize.height));
		rs.applyStyle();

		return rs;
	}
	
	/*
	 * 버튼 재 구성하기
	 */	
	public void rebuild()
	{
		// Every component is removed first, so repeated calls don't duplicate buttons. When the
		// bar is disabled it stays empty and is not repainted.
		removeAll();
		
		if (enabled)
		{
			updateModeButton();			
			add(createSeparator());	
			updatePenButton();
			updateHighlighterButton();
			updateEraserButton();
			updateClearButton();
			
			// Pen mode 2 shows only the tool buttons and skips the size and color groups along
			// with their separators.
			if (settings.getPenMode() != 2)
			{
				add(createSeparator());
				updateSizeButtons();
				add(createSeparator());
				updateColorButtons();
			}
			
			// Runs last so the size and color buttons just added show the current settings instead
			// of their creation defaults.
			refreshPenValues();
			repaint();
		}
	}
	
	/*
	 * 굵기 및 색상 버튼 값 재설정하기
	 */
	private oz.viewer.options.EFormOptions formSettings;

	/** the form options whose form list the bar offers in form mode */
	public void setFormSettings(oz.viewer.options.EFormOptions settings) {
		this.formSettings = settings;
	}

	/**
	 * Rebuilds the whole bar; nothing narrower is refreshed.
	 */
	public void refreshForms() {
		rebuild();
	}

	/**
	 * Mode 0 uses the pen size at full opacity (100); any other mode uses the highlighter size and
	 * transparency. For example, with mode 1, transparency 40 and three colors, the size buttons
	 * get the highlighter size with 40, and the text, draw and memo buttons get highlighter colors
	 * 0 to 2.
	 */
	public void refreshPenValues()
	{
		int val1 = 0;
		int len = 100;
		
		if (settings.getPenMode() == 0) 
		{
			val1 = settings.getPenSize();
		} 
		else 
		{				
			val1 = settings.getHighlighterSize();
			len = settings.getTransparency();
		}
		
		// In mode 2 nothing is updated, which matches rebuild adding no size or color buttons in
		// that mode.
		if (settings.getPenMode() != 2)
		{
			if (rotateButton != null) 
			{
				rotateButton.setOption(0, settings.getPenMode(), val1, len);
			}
						
			if (handButton != null) 
			{
				handButton.setOption(1, settings.getPenMode(), val1, len);
			}
			
			if (selectButton != null) 
			{
				selectButton.setOption(2, settings.getPenMode(), val1, len);
			}
			
			/*
			 * color buttons..
			 */
			if (textButton != null && settings.getColorCount() > 0)
			{				
				// Entries are cast to String and passed through resolveColor, so an entry the
				// parser rejects falls back to the mode's default color.
				if (settings.getPenMode() == 0) {
					
					textButton.setOption(3, settings.getPenMode(), 
							resolveColor((String)settings.getPenColors().get(0)), len);									 
				}
				else textButton.setOption(3, settings.getPenMode(), 
						resolveColor((String)settings.getHighlighterColors().get(0)), len);
			}
			
			// Each color button reads the list entry at its own position, and the count check
			// keeps that index below getColorCount().
			if (drawButton != null && settings.getColorCount() > 1) {
				
				if (settings.getPenMode() == 0) {
					
					drawButton.setOption(4, settings.getPenMode(),
								resolveColor((String)settings.getPenColors().get(1)), len);					 
				}
				else drawButton.setOption(4, settings.getPenMode(),
							resolveColor((String)settings.getHighlighterColors().get(1)), len);
			}
			
			
			if (memoButton != null && settings.getColorCount() > 2) 
			{
				if (settings.getPenMode() == 0) 
				{
					memoButton.setOption(5, settings.getPenMode(),
								resolveColor((String)settings.getPenColors().get(2)), len);					 
				}
				else memoButton.setOption(5, settings.getPenMode(),
							resolveColor((String)settings.getHighlighterColors().get(2)), len);				
			}
			
			if (outlineButton != null && settings.getColorCount() > 3)
			{
				if (settings.getPenMode() == 0) 
				{
					outlineButton.setOption(6, settings.getPenMode(),
								resolveColor((String)settings.getPenColors().get(3)), len);					 
				}
				else outlineButton.setOption(6, settings.getPenMode(),
							resolveColor((String)settings.getHighlighterColors().get(3)), len);
			}
			
			if (sidebarButton != null && settings.getColorCount() > 4)
			{
				if (settings.getPenMode() == 0) 
				{
					sidebarButton.setOption(7, settings.getPenMode(),
								resolveColor((String)settings.getPenColors().get(4)), len);					 
				}
				else sidebarButton.setOption(7, settings.getPenMode(),
							resolveColor((String)settings.getHighlighterColors().get(4)), len);
			}
			
			if (searchButton != null && settings.getColorCount() > 5)
			{
				if (settings.getPenMode() == 0) 
				{
					searchButton.setOption(8, settings.getPenMode(),
								resolveColor((String)settings.getPenColors().get(5)), len);					 
				}
				else searchButton.setOption(8, settings.getPenMode(),
							resolveColor((String)settings.getHighlighterColors().get(5)), len);
			}
		}
	}
}
