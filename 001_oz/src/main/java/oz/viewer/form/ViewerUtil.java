/*
 * Collects static helpers shared by the viewer's forms. These cover preloaded icons, cursors,
 * borders, strokes and colours, plus a lazily cached set of custom image cursors. Other helpers
 * normalise rectangles and show message dialogs that stay silent in API or export sessions.
 * Dialogs can be placed relative to a frame, applet, dialog or the screen. Remaining helpers cover
 * resource-bundle lookup with fallback to the key, combo-box search, scroll-pane key bindings and
 * spinner text. The icons load during class initialisation, so the first use of any member
 * triggers those image reads. The cursor cache is the only state filled later, on the first
 * request for each name.
 */
package oz.viewer.form;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import app.core.OZ;
import app.core.SessionState;
import oz.api.OZReportAPI;
import oz.viewer.controller.KeyCommandAction;
import oz.viewer.controller.ReportController;
import oz.viewer.controller.ViewerActions;
import oz.viewer.resource.Messages;
import oz.viewer.resource.ResourceLoader;
import oz.viewer.ui.spinner.UnitSpinnerEditor;
import oz.viewer.ui.spinner.UnitSpinnerModel;

public class ViewerUtil {

	/**
	 * Resolved through OZ.loadImageResource during class initialisation, together with the icons
	 * below.
	 */
	public static final ImageIcon separatorIcon = new ImageIcon(OZ.loadImageResource("seperator.gif"));

	public static final ImageIcon viewerIcon = new ImageIcon(OZ.loadImageResource("viewer.gif"));
	public static final ImageIcon rootNodeIcon = new ImageIcon(OZ.loadImageResource("rootNode.gif"));
	public static final ImageIcon reportNodeIcon = new ImageIcon(OZ.loadImageResource("reportNode.gif"));
	public static final ImageIcon contentsNodeIcon = new ImageIcon(OZ.loadImageResource("contentsNode.gif"));
	public static final ImageIcon selectContentsNodeIcon = new ImageIcon(OZ.loadImageResource("selectContentsNode.gif"));
	
	public static final Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	public static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	
	private static final MouseAdapter mouseHandler = new MouseAdapter() { };
	
	public static final Border blackBorder = BorderFactory.createLineBorder(new Color(0,0,0), 1);
	public static final Border blueBorder = BorderFactory.createLineBorder(new Color(0,0,255),1);
	public static final Border yellowBorder = BorderFactory.createLineBorder(new Color(255,255,0),1);
	
	public static final Cursor moveCursor = new Cursor(Cursor.MOVE_CURSOR);
	public static final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	public static final Cursor crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
	public static final Cursor pointerCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	
	public static final Cursor nwResizeCursor = new Cursor(Cursor.NW_RESIZE_CURSOR);
	public static final Cursor nResizeCursor = new Cursor(Cursor.N_RESIZE_CURSOR);
	public static final Cursor neResizeCursor = new Cursor(Cursor.NE_RESIZE_CURSOR);
	public static final Cursor wResizeCursor = new Cursor(Cursor.W_RESIZE_CURSOR);
	public static final Cursor eResizeCursor = new Cursor(Cursor.E_RESIZE_CURSOR);
	public static final Cursor swResizeCursor = new Cursor(Cursor.SW_RESIZE_CURSOR);
	public static final Cursor sResizeCursor = new Cursor(Cursor.S_RESIZE_CURSOR);
	public static final Cursor seResizeCursor = new Cursor(Cursor.SE_RESIZE_CURSOR);
	
	public static final Cursor textCursor = new Cursor(Cursor.TEXT_CURSOR);
	
	/**
	 * Cache used by loadCursor; each field is filled on the first request for its file name and
	 * returned unchanged afterwards.
	 */
	private static Cursor cachedHandCursor = null;
	private static Cursor cachedGrabCursor = null;
	private static Cursor cachedPenCursor = null;
	private static Cursor cachedHandPenCursor = null;
	private static Cursor cachedEraserCursor = null;
	private static Cursor cachedSignCursor = null;
	
	/**
	 * Exactly six file names are recognised, each tied to its cached field and a fixed hotspot;
	 * for example, "handcurs.gif" gets (13, 13) and "_signpen.gif" gets (12, 30). Any other name
	 * returns null rather than a default cursor.
	 */
	public static Cursor loadCursor(String name, JPanel panel) {
		
		if ("handcurs.gif".equals(name)) {
			if (cachedHandCursor == null) {
				cachedHandCursor = createCursor(name, panel, 13, 13);
			}
			return cachedHandCursor;
		}
		if ("handgrab.gif".equals(name)) {
			if (cachedGrabCursor == null) {
				cachedGrabCursor = createCursor(name, panel, 13, 13);
			}
			return cachedGrabCursor;
		}
		if ("_pencursor.gif".equals(name)) {
			if (cachedPenCursor == null) {
				cachedPenCursor = createCursor(name, panel, 11, 28);
			}
			return cachedPenCursor;
		}
		if ("_hpencurosr.gif".equals(name)) {
			if (cachedHandPenCursor == null) {
				cachedHandPenCursor = createCursor(name, panel, 11, 28);
			}
			return cachedHandPenCursor;
		}
		if ("_eraserpen.gif".equals(name)) {
			if (cachedEraserCursor == null) {
				cachedEraserCursor = createCursor(name, panel, 11, 28);
			}
			return cachedEraserCursor;
		}
		if ("_signpen.gif".equals(name)) {
			if (cachedSignCursor == null) {
				cachedSignCursor = createCursor(name, panel, 12, 30);
			}
			return cachedSignCursor;
		}
		
		return null;
	}
	
	/**
	 * Draws the image at offset (5, 5) on a transparent ABGR canvas sized by the toolkit's best
	 * cursor size for a 32x32 request, then builds a custom cursor with hotspot (x, y) on that
	 * canvas. An IOException falls through to defaultCursor, and the stream is closed in finally
	 * in both cases.
	 */
	private static Cursor createCursor(String name, JPanel panel, int x, int y) {
		
		InputStream stream = null;
		
		try {
			stream = OZ.openImageStream(name);
			
			Dimension dim = Toolkit.getDefaultToolkit().getBestCursorSize(32, 32);
            
			BufferedImage cursorImage = null;
			
			// Turns off ImageIO's disk cache for stream reads; this is a global ImageIO setting,
			// not local to this call.
			ImageIO.setUseCache(false);
			BufferedImage im = ImageIO.read(stream);
            cursorImage = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_4BYTE_ABGR);
	
            Graphics2D g = cursorImage.createGraphics();
            g.setColor(Color.BLACK);
            g.drawImage(im, 5, 5, null);
            
            Point p = new Point(x, y);
            return Toolkit.getDefaultToolkit().createCustomCursor(cursorImage, p, name);
			
		}
		catch (IOException e) {
			// fall back to the default cursor below
		}
		finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Exception e) {
			
			}
		}
		
		return defaultCursor;
		
	}
	
	public static final Border raisedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
	public static final Border loweredBorder = BorderFactory.createEtchedBorder(EtchedBorder.RAISED);
	
	/**
	 * The dash array {2} gives 2-pixel dashes separated by 2-pixel gaps.
	 */
	public static final BasicStroke dashedStroke = new BasicStroke(1f,BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0f, new float[]{2f}, 0f);
	public static final BasicStroke thinStroke = new BasicStroke(1f);
	public static final BasicStroke thickStroke = new BasicStroke(2f);
	
	
	/**
	 * An alpha of 100 out of 255 makes the selection fill translucent blue.
	 */
	public static final Color selectionColor = new Color(0,0,255,100);
	
	/**
	 * When the points differ in both x and y, turns a drag from startPoint to endPoint into a
	 * rectangle with its top-left corner and a positive size. For example, start (10, 20) to end
	 * (4, 30) takes the second branch and gives x 4, y 20, width 6 and height 10.
	 */
	public static Rectangle toRectangle(Point startPoint, Point endPoint){
		
		Rectangle r = new Rectangle();
		if (endPoint.x > startPoint.x && endPoint.y > startPoint.y){
			r.x = startPoint.x;
			r.y = startPoint.y;
			r.width = endPoint.x - startPoint.x;
			r.height = endPoint.y - startPoint.y;
		} else if (endPoint.x < startPoint.x && endPoint.y > startPoint.y){
			r.x = endPoint.x;
			r.y = startPoint.y;
			r.width = startPoint.x - endPoint.x;
			r.height = endPoint.y - startPoint.y;
		} else if (endPoint.x > startPoint.x && endPoint.y < startPoint.y){
			r.x = startPoint.x;
			r.y = endPoint.y;
			r.width = endPoint.x - startPoint.x;
			r.height = startPoint.y - endPoint.y;
		} else {
			r.x = endPoint.x;
			r.y = endPoint.y;
			r.width = startPoint.x - endPoint.x;
			r.height = startPoint.y - endPoint.y;
			
		}
		return r;
	}
	
	/**
	 * Shows nothing in API mode, in any non-zero export mode or while dialogs are suppressed, so
	 * callers can report errors without checking the session themselves.
	 */
	public static void showErrorMessage(Component comp, String s) {
		if (OZReportAPI.isAPI())
		 	return;
		if (SessionState.current().exportMode != 0 || SessionState.current().suppressDialogs) 
		 	return;
	 	JOptionPane.showMessageDialog(comp, s, Messages.getMessage("128"), JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Uses the same silencing rules as showErrorMessage.
	 */
	public static void showWarningMessage(Component comp, String s) {
		if (OZReportAPI.isAPI())
		 	return;
		if (SessionState.current().exportMode != 0 || SessionState.current().suppressDialogs) 
			return;
		JOptionPane.showMessageDialog(comp, s, Messages.getMessage("128"), JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Uses the same silencing rules as showErrorMessage.
	 */
	public static void showInfoMessage(Component comp, String s) {
		if (OZReportAPI.isAPI())
		 	return;
		if (SessionState.current().exportMode != 0 || SessionState.current().suppressDialogs) 
			return;
		JOptionPane.showMessageDialog(comp, s, Messages.getMessage("128"), JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * Uses the frame as the reference if there is one, otherwise the applet. With neither, or when
	 * the container's screen position cannot be read (getLocationOnScreen throws when it is not
	 * showing), the dialog is centred on the screen instead.
	 */
	public static void centerOnContainer(ReportController controller, JDialog dialog) {

		Container container = null;
		if (controller.frame != null) {
			container = controller.frame;
		} else {
			container = controller.applet;
		}
		
		if (container == null) {
			centerOnScreen(dialog);
			return;
		}
		
	   	Dimension frameSize = container.getSize();
	   	Dimension size = dialog.getSize();
	   	
	   	Point containerPosition = null;
	   	try {
	   		containerPosition = container.getLocationOnScreen();
	   	} 
	   	catch (Throwable t) {
	   		centerOnScreen(dialog);
	   		return;
	   	}

	   	Point center = new Point();
	
	   	// For example, an 800x600 frame at (100, 50) and a 200x100 dialog give x = 400 - 100 + 100
	   	// = 400 and y = 300 - 50 + 50 = 300.
	   	center.x = (frameSize.width / 2) - (size.width / 2) + containerPosition.x;
	   	center.y = (frameSize.height / 2) - (size.height / 2) + containerPosition.y;
	
	   	dialog.setLocation(center);
	}
	
	public static void centerOnScreen(JDialog dialog) {
			
	   	Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenSize = kit.getScreenSize();
	   		   	
	   	Dimension size = dialog.getSize();
	   		
	   	Point center = new Point();
	   	// Integer halves are used; a dialog larger than the screen gets a negative position.
	   	center.x = (screenSize.width / 2) - (size.width / 2);
		center.y = (screenSize.height / 2) - (size.height / 2);
		
		dialog.setLocation(center);
	}
	
	/**
	 * Centres toCenter over input, falling back to the screen if input's screen position cannot be
	 * read.
	 */
	public static void centerOnDialog(JDialog input, JDialog toCenter) {	   	
	   	Dimension inputSize = input.getSize();
	   	Dimension toCenterSize = toCenter.getSize();
	   	   	
	   	Point inputPos = null;
	   	try {
	   		inputPos = input.getLocationOnScreen();
	   	} 
	   	catch (Throwable t) {
	   		centerOnScreen(toCenter);
	   		return;
	   	}
		
	   	Point center = new Point();
	
	   	center.x = (inputSize.width / 2) - (toCenterSize.width / 2) + inputPos.x;
	   	center.y = (inputSize.height / 2) - (toCenterSize.height / 2) + inputPos.y;
		
	   	toCenter.setLocation(center);
	}
	
	/**
	 * Any lookup failure, including a missing key, returns the key itself, so a non-null key
	 * always yields a non-null string.
	 */
	public static String localize(String input) {
		try {
			return ResourceLoader.bundle.getString(input);
		}
		catch (Throwable t) {
			return input;
		}
	}
	
	/**
	 * Selects the index found by findBestMatch and returns it; -1 leaves the current selection
	 * untouched.
	 */
	public static int selectBestMatch(JComboBox combo, int startIndex, String text) {
		int idx = findBestMatch(combo, startIndex, text);
		if (idx != -1) {
			combo.setSelectedIndex(idx);
		}
		return idx;
	}
	
	public static int selectExactMatch(JComboBox combo, int startIndex, String text) {
		int idx = findExactMatch(combo, startIndex, text);
		if (idx != -1) {
			combo.setSelectedIndex(idx);
		}
		return idx;
	}
	
	/**
	 * Scans for case-sensitive equality from startIndex, where -1 means start at 0; returns the
	 * first equal item's index, or -1.
	 */
	public static int findExactMatch(JComboBox combo, int startIndex, String text) {
		
		if (startIndex == -1) {
			startIndex = 0;
		}
		
		int count = combo.getItemCount();
		
		for (int i = startIndex; i < count; i++) {
			if (text.equals(combo.getItemAt(i))) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Case-insensitive: an item equal to text wins at once, otherwise the item where text occurs
	 * earliest is returned, with ties keeping the lower index. For example, with items Arial,
	 * Serif, Sans and text "s", Arial has no match, Serif matches at 0 and is kept, and Sans, also
	 * at 0, does not beat it, so 1 is returned.
	 */
	public static int findBestMatch(JComboBox combo, int startIndex, String text) {
		
		if (startIndex == -1) {
			startIndex = 0;
		}
		
		int idx = Integer.MAX_VALUE;
		int idx2 = Integer.MAX_VALUE;
		
		int count = combo.getItemCount();
		
		for (int i = startIndex; i < count; i++) {
			int idx3 = combo.getItemAt(i).toString().toLowerCase().indexOf(text.toLowerCase());
			
			if (combo.getItemAt(i).toString().toLowerCase().equals(text.toLowerCase())) {
				return i;
			}
			
			if (idx3 > -1) {
				if (idx2 > idx3) {
					idx = i;
					idx2 = idx3;
				}
			}
		}
		
		// idx2 still at MAX_VALUE means no item from startIndex onward contained text.
		if (idx2 == Integer.MAX_VALUE || idx < 0) {
			return -1;
		}
		
		return idx;
	}
	

	/**
	 * Places the dialog at contentPane2's screen position plus the adjustments. If that throws,
	 * the applet, or else the frame, is used as the reference instead.
	 */
	public static void positionDialog(ReportController controller, JDialog dialog, int xAdjust, int yAdjust) {
		try {
			dialog.setLocation(controller.contentPane2.getLocationOnScreen().x + xAdjust, controller.contentPane2.getLocationOnScreen().y + yAdjust);
		} catch (Throwable t) {
			if (controller.applet != null) {
				dialog.setLocation(controller.applet.getLocationOnScreen().x + xAdjust, controller.applet.getLocationOnScreen().y + yAdjust);
			} else {
				dialog.setLocation(controller.frame.getLocationOnScreen().x + xAdjust, controller.frame.getLocationOnScreen().y + yAdjust);
			}
		}
	}
	
	
	/**
	 * Both bars appear only when needed and move 16 pixels per unit step.
	 */
	public static void setupScrollPane(JScrollPane scroller, ViewerActions viewer) {
			
			scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			
			scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	
			scroller.getVerticalScrollBar().setUnitIncrement(16);
			scroller.getHorizontalScrollBar().setUnitIncrement(16);
			
			// map some keys that otherwise aren't mapped to actions
			InputMap m = scroller.getInputMap(JScrollPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			m.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "VK_UP");
			m.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "VK_PAGE_UP");
			// Ctrl+Page Up and Ctrl+Page Down reuse the plain keys' action names, so both forms
			// run the same command; the bindings fire whenever focus is anywhere inside the scroll
			// pane.
			m.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_MASK), "VK_PAGE_UP");
			m.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "VK_PAGE_DOWN");
			m.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK), "VK_PAGE_DOWN");
			m.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3, 0), "VK_NUMPAD3");
			m.put(KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9, 0), "VK_NUMPAD9");
			m.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "VK_DOWN");
			m.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "VK_LEFT");
			m.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "VK_RIGHT");
			
			// bind the above names to key actions
			scroller.getActionMap().put("VK_LEFT", new KeyCommandAction(viewer, KeyEvent.VK_LEFT));
			// Each name maps to a KeyCommandAction built with the viewer and the matching key
			// code.
			scroller.getActionMap().put("VK_UP", new KeyCommandAction(viewer, KeyEvent.VK_UP));
			scroller.getActionMap().put("VK_DOWN", new KeyCommandAction(viewer, KeyEvent.VK_DOWN));
			scroller.getActionMap().put("VK_RIGHT", new KeyCommandAction(viewer, KeyEvent.VK_RIGHT));
			scroller.getActionMap().put("VK_NUMPAD3", new KeyCommandAction(viewer, KeyEvent.VK_NUMPAD3));
			scroller.getActionMap().put("VK_NUMPAD9", new KeyCommandAction(viewer, KeyEvent.VK_NUMPAD9));
			scroller.getActionMap().put("VK_PAGE_UP", new KeyCommandAction(viewer, KeyEvent.VK_PAGE_UP));
			scroller.getActionMap().put("VK_PAGE_DOWN", new KeyCommandAction(viewer, KeyEvent.VK_PAGE_DOWN));
		}
	
	/**
	 * A UnitSpinnerEditor exposes its own text field. Any other editor must be a
	 * JSpinner.DefaultEditor, or the cast fails.
	 */
	public static String getSpinnerText(JSpinner spinner) {
		if (spinner.getEditor() instanceof UnitSpinnerEditor) {
			return ((UnitSpinnerEditor)spinner.getEditor()).getTextField().getText();
		} else {
			return ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().getText();
		}
	}
	
	/**
	 * Assumes the same editor kinds as getSpinnerText; with a UnitSpinnerEditor the model must
	 * also be a UnitSpinnerModel, or the cast fails.
	 */
	public static void setSpinnerText(JSpinner spinner, String text) {
		// The unit model is updated first so its value matches the text shown.
		if (spinner.getEditor() instanceof UnitSpinnerEditor) {
			((UnitSpinnerModel)spinner.getModel()).setText(text);
			((UnitSpinnerEditor)spinner.getEditor()).getTextField().setText(text);
		} else {
			((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setText(text);
		}		
	}
	
	/**
	 * A null dialog is ignored; otherwise Escape pressed anywhere in the focused dialog window
	 * runs a DialogHideAction built on that dialog.
	 */
	public static void registerEscapeKey(JDialog dialog) {
		if (dialog == null) {
			return;
		}
		
		DialogHideAction escapeAction = new DialogHideAction(dialog);
		dialog.getRootPane().registerKeyboardAction(
			escapeAction, 
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), 
	        JComponent.WHEN_IN_FOCUSED_WINDOW
	    );
	}
}
