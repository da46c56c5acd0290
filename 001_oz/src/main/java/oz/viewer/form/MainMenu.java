/*
 * Builds the viewer's menu bar in the constructor, adding the File, View, Edit and Help menus in
 * that order. Every item passes through addMenuItemWithMnemonic, which attaches the viewer's
 * commandHandler as its action listener, sets localized text and an optional mnemonic, and appends
 * the item to its menu. The items carry no actions of their own, so what a click does depends
 * entirely on that shared handler. Menus and items stay reachable through public fields after
 * construction.
 */
package oz.viewer.form;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import oz.viewer.controller.ViewerActions;

public class MainMenu extends JMenuBar {

	/**
	 * Supplies the commandHandler wired to every item, so it must be non-null, with commandHandler
	 * already set, when the constructor runs.
	 */
	public ViewerActions viewer = null;

	public JMenu fileMenu = null;
	public JMenuItem openItem = null;
	public JMenuItem saveItem = null;
	public JMenuItem printItem = null;
	public JMenuItem closeItem = null;
	public JMenuItem closeAllItem = null;
	public JMenuItem exitItem = null;

	public JMenu viewMenu = null;
	public JCheckBoxMenuItem treeItem = null;
	public JCheckBoxMenuItem thumbnailItem = null;
	public JMenuItem pageItem = null;
	public JMenuItem realSizeItem = null;
	public JMenuItem screenItem = null;
	public JMenuItem widthItem = null;
	public JMenuItem contentsItem = null;
	public JMenuItem printWidthItem = null;
	public JMenuItem singlePageItem = null;
	public JMenuItem singlePageContinuousItem = null;
	public JMenuItem continuousItem = null;

	public JMenu editMenu = null;
	public JCheckBoxMenuItem handModeItem = null;
	public JCheckBoxMenuItem editModeItem = null;
	public JCheckBoxMenuItem textSelectItem = null;
	public JCheckBoxMenuItem commentItem = null;

	public JMenu helpMenu = null;
	public JMenuItem helpItem = null;
	public JMenuItem infoItem = null;

	public MainMenu(ViewerActions viewer) {
		// Assigned before any item is built, because addMenuItemWithMnemonic reads
		// viewer.commandHandler for each one.
		this.viewer = viewer;

		fileMenu = new JMenu(ViewerUtil.localize("file.menu.label"));
		fileMenu.setMnemonic(KeyEvent.VK_F);

		// file menu
		
		openItem = new JMenuItem();
		// Ctrl+O fires the item even while the menu is closed; the mnemonic O works only while the
		// File menu is open.
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		addMenuItemWithMnemonic(fileMenu, openItem, "open.label", KeyEvent.VK_O);

		saveItem = new JMenuItem();
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		addMenuItemWithMnemonic(fileMenu, saveItem, "save.label", KeyEvent.VK_S);

		printItem = new JMenuItem();
		printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
		addMenuItemWithMnemonic(fileMenu, printItem, "print.label", KeyEvent.VK_P);

		fileMenu.addSeparator();
		
		closeItem = new JMenuItem();
		addMenuItemWithMnemonic(fileMenu,closeItem ,"close.label", KeyEvent.VK_C);

		closeAllItem = new JMenuItem();
		addMenuItemWithMnemonic(fileMenu, closeAllItem, "allClose.label", KeyEvent.VK_F);

		exitItem = new JMenuItem();
		addMenuItemWithMnemonic(fileMenu,exitItem,"exit.label", KeyEvent.VK_X);

		add(fileMenu);

		// view menu

		viewMenu = new JMenu(ViewerUtil.localize("view.menu.label"));

		// Check-box items toggle their own selected state before the shared handler receives the
		// action event.
		treeItem = new JCheckBoxMenuItem();
		addMenuItem(viewMenu,treeItem,"tree.label");

		thumbnailItem = new JCheckBoxMenuItem();
		addMenuItem(viewMenu,thumbnailItem,"thumbnail.label");

		pageItem = new JMenuItem();
		addMenuItem(viewMenu,pageItem,"page.label");
		
		viewMenu.addSeparator();
		
		realSizeItem = new JMenuItem();
		addMenuItem(viewMenu,realSizeItem,"realSize.label");

		screenItem = new JMenuItem();
		addMenuItem(viewMenu,screenItem,"screen.label");

		widthItem = new JMenuItem();
		addMenuItem(viewMenu,widthItem,"width.label");
		
		contentsItem = new JMenuItem();
		addMenuItem(viewMenu,contentsItem,"contents.label");
		
		printWidthItem = new JMenuItem();
		addMenuItem(viewMenu,printWidthItem,"pirntWidth.label");
		viewMenu.addSeparator();
		
		singlePageItem = new JMenuItem();
		addMenuItem(viewMenu,singlePageItem,"singlePage.label");
		singlePageContinuousItem = new JMenuItem();
		addMenuItem(viewMenu,singlePageContinuousItem,"singlePageContinuous.label");		
		continuousItem = new JMenuItem();
		addMenuItem(viewMenu,continuousItem,"continuous.label");		
		
		add(viewMenu);

		// edit menu

		editMenu = new JMenu(ViewerUtil.localize("edit.menu.label"));
		editMenu.setMnemonic(KeyEvent.VK_T);

		handModeItem = new JCheckBoxMenuItem();
		addMenuItem(editMenu,handModeItem,"hand.mode.label");

		editModeItem = new JCheckBoxMenuItem();
		addMenuItem(editMenu,editModeItem,"edit.mode.label");

		textSelectItem = new JCheckBoxMenuItem();
		addMenuItem(editMenu,textSelectItem,"textselect.mode.label");
		
		commentItem = new JCheckBoxMenuItem();
		addMenuItem(editMenu,commentItem,"comment.mode.label");
		
		add(editMenu);

		// help menu

		helpMenu = new JMenu(ViewerUtil.localize("help.menu.label"));	
		helpMenu.setMnemonic(KeyEvent.VK_H);

		helpItem = new JMenuItem();
		addMenuItem(helpMenu,helpItem,"help.label");
				
		infoItem = new JMenuItem();
		addMenuItemWithMnemonic(helpMenu,infoItem,"info.label", KeyEvent.VK_A);
		
		add(helpMenu);

	} 

	/**
	 * Passes -1, which the check in addMenuItemWithMnemonic treats as no mnemonic.
	 */
	private void addMenuItem(JMenu menu, JMenuItem item, String label){
		addMenuItemWithMnemonic(menu, item, label, -1);
	}
	
	private void addMenuItemWithMnemonic(JMenu menu, JMenuItem item, String label, int mnemonic){
		item.addActionListener(viewer.commandHandler);
		// localize falls back to the key itself, so a missing resource entry shows text such as
		// "tree.label" on the item.
		item.setText(ViewerUtil.localize(label));
		if (mnemonic >=0){
			item.setMnemonic(mnemonic);
		}
		menu.add(item);
	}
	
	
}
