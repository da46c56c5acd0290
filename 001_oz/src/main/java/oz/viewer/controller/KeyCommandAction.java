/*
 * Maps one key code, fixed at construction, to viewer commands. actionPerformed works in two
 * passes. The first handles Ctrl+F, Ctrl+Z and F1 through ViewerActions, whatever the controller's
 * state. The second returns early while the ReportController has pending actions. Otherwise it
 * runs Ctrl shortcuts or forwards the key code and modifiers to the current PageView's
 * onKeyScroll. Each PageView call is behind a null check, so second-pass keys do nothing when
 * there is no page view.
 */
package oz.viewer.controller;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class KeyCommandAction extends AbstractAction {
    protected ViewerActions viewer = null;
    /**
     * Compared against KeyEvent VK_ constants; the event's own key code is never read, so the
     * binding decides which key this instance answers.
     */
    private int commandCode = 0;

    public KeyCommandAction(ViewerActions viewer, int commandCode) {
        this.viewer = viewer;
        this.commandCode = commandCode;
    }

    public void actionPerformed(ActionEvent e) {
        ReportController c_viewer = viewer.viewer;

        switch (commandCode) {
            case java.awt.event.KeyEvent.VK_F: {
                // Only the Ctrl bit is tested, so other modifiers held with it do not block the
                // shortcut; plain F has no action in either pass.
                if (((e.getModifiers() & java.awt.event.KeyEvent.CTRL_MASK) != 0)) {
                    viewer.showFindDialog();
                }
                break;
            }

            case java.awt.event.KeyEvent.VK_Z: {
                if (((e.getModifiers() & java.awt.event.KeyEvent.CTRL_MASK) != 0)) {
                    viewer.toggleSidebar();
                }
                break;
            }

            case java.awt.event.KeyEvent.VK_F1: {
                viewer.openHelp();
                break;
            }

            default:
                break;
        }

        // Shortcuts from the first pass still run while actions are pending; everything below is
        // suppressed until the controller has none.
        if (c_viewer.hasPendingActions()) return;

        switch (commandCode) {

            // Navigation, scroll and single-letter keys share this path: the key code and
            // modifiers go to onKeyScroll with no check of their own.
            case java.awt.event.KeyEvent.VK_ENTER:

            case java.awt.event.KeyEvent.VK_PAGE_UP:
            case java.awt.event.KeyEvent.VK_PAGE_DOWN:

            case java.awt.event.KeyEvent.VK_END:
            case java.awt.event.KeyEvent.VK_HOME:

            case java.awt.event.KeyEvent.VK_LEFT:
            case java.awt.event.KeyEvent.VK_UP:
            case java.awt.event.KeyEvent.VK_RIGHT:
            case java.awt.event.KeyEvent.VK_DOWN:

            case java.awt.event.KeyEvent.VK_E:
            case java.awt.event.KeyEvent.VK_H:
            case java.awt.event.KeyEvent.VK_I:
            case java.awt.event.KeyEvent.VK_J:
            case java.awt.event.KeyEvent.VK_K:
            case java.awt.event.KeyEvent.VK_U:
            case java.awt.event.KeyEvent.VK_W:

            case java.awt.event.KeyEvent.VK_NUMPAD3:
            case java.awt.event.KeyEvent.VK_NUMPAD9:
            case java.awt.event.KeyEvent.VK_DELETE:
                if ((c_viewer.getPageView() != null)) {
                    c_viewer.getPageView().onKeyScroll(this.commandCode, e.getModifiers());
                }
                break;

            // O, P and S open, print or save with Ctrl held; without Ctrl they fall back to
            // scrolling like the keys above.
            case java.awt.event.KeyEvent.VK_O: {
                if (((e.getModifiers() & java.awt.event.KeyEvent.CTRL_MASK) != 0)) {
                    viewer.openFileAction();

                } else if ((c_viewer.getPageView() != null)) {
                    c_viewer.getPageView().onKeyScroll(this.commandCode, e.getModifiers());
                }
                break;
            }

            case java.awt.event.KeyEvent.VK_P: {
                if (((e.getModifiers() & java.awt.event.KeyEvent.CTRL_MASK) != 0)) {
                    viewer.printAction();

                } else if ((c_viewer.getPageView() != null)) {
                    c_viewer.getPageView().onKeyScroll(this.commandCode, e.getModifiers());
                }
                break;
            }

            case java.awt.event.KeyEvent.VK_S:

                if (((e.getModifiers() & java.awt.event.KeyEvent.CTRL_MASK) != 0)) {
                    viewer.saveAction();

                } else if ((c_viewer.getPageView() != null)) {
                    c_viewer.getPageView().onKeyScroll(this.commandCode, e.getModifiers());
                }
                break;


            case java.awt.event.KeyEvent.VK_A:

                // With Ctrl held and an input mode of 3 in the current report, A calls moveFocus
                // with whether Shift is held, the focused Swing component and true. Otherwise A is
                // forwarded like a scroll key.
                if ((((e.getModifiers() & java.awt.event.KeyEvent.CTRL_MASK) != 0) &&
                        ((c_viewer.getPageView() != null) && (c_viewer.getPageView().getModel().getContext().getReportInfo().getInputMode() == 3)))) {

                    if (((e.getModifiers() & java.awt.event.KeyEvent.SHIFT_MASK) != 0)) {
                        c_viewer.getPageView().moveFocus(true, focusedComponent(), true);

                    } else {
                        c_viewer.getPageView().moveFocus(false, focusedComponent(), true);
                    }

                } else if ((c_viewer.getPageView() != null)) {
                    c_viewer.getPageView().onKeyScroll(this.commandCode, e.getModifiers());
                }
                break;


            case java.awt.event.KeyEvent.VK_C:

                // Under the same Ctrl and input-mode condition, C clears the page view's selection
                // instead of scrolling.
                if ((((e.getModifiers() & java.awt.event.KeyEvent.CTRL_MASK) != 0) &&
                        ((c_viewer.getPageView() != null) && (c_viewer.getPageView().getModel().getContext().getReportInfo().getInputMode() == 3)))) {

                    c_viewer.getPageView().clearSelection();

                } else if ((c_viewer.getPageView() != null)) {
                    c_viewer.getPageView().onKeyScroll(this.commandCode, e.getModifiers());
                }
                break;


            case java.awt.event.KeyEvent.VK_ESCAPE:

                // Escape always hides the tool windows first, then is still forwarded to the page
                // view.
                c_viewer.hideToolWindows();

                if ((c_viewer.getPageView() != null)) {
                    c_viewer.getPageView().onKeyScroll(this.commandCode, e.getModifiers());
                }
                break;

            default:
                break;
        }
    }
    /** the component that has the keyboard focus, when it is a Swing component */
    private static javax.swing.JComponent focusedComponent() {
        java.awt.Component c = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        return c instanceof javax.swing.JComponent ? (javax.swing.JComponent) c : null;
    }
}
