/*
 * Sees key events before their target. For a Tab press without Ctrl, it climbs from the event's
 * component to the child placed directly on the active view's canvas and asks moveFocus to move
 * from there, passing Shift through. It returns true, consuming the event, only when moveFocus
 * reports success. All other events are passed on.
 */
package oz.viewer.controller;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

import oz.viewer.control.PageView;

/**
 * TabFocusDispatcher
 * KeyEventDispatcher that intercepts Tab key presses without Ctrl and lets
 * the active PageView move the focus between the components of its canvas.
 */
class TabFocusDispatcher implements KeyEventDispatcher {
    final ReportController owner;
    final ReportController focusViewer;

    TabFocusDispatcher(ReportController owner, ReportController focusViewer) {
        super();

        this.owner = owner;
        this.focusViewer = focusViewer;
    }

    public boolean dispatchKeyEvent(KeyEvent e) {
        if ((e.getID() == KeyEvent.KEY_PRESSED) &&
                (e.getKeyCode() == KeyEvent.VK_TAB) && (!e.isControlDown())) {

            PageView ozp = focusViewer.getActiveView();

            if ((ozp != null) && (ozp.canvas != null)) {
                Component source = e.getComponent();

                if ((source != null) && (source.isShowing()) && (source.isFocusable()) && (source.isEnabled())) {
                    Component parent = null;
                    JComponent component = null;

                    // walk up to the direct child of the canvas
                    while (source != null) {

                        parent = source.getParent();

                        if (parent == ozp.canvas) {
                            if (source instanceof JComponent) {
                                component = (JComponent) source;
                            }

                            break;
                        }

                        source = parent;
                    }

                    if ((component != null) && (ozp.moveFocus(e.isShiftDown(), component, false))) {
                        return true;
                    }
                    return false;
                }
            }
        }

        return false;
    }
}
