/*
 * Provides a JDialog whose every constructor binds the Escape key to a HideAction for this dialog.
 * It also adds a show method that waits for the dialog to close, frees it and returns an integer
 * result. Subclasses set result while the dialog is open, and showAndGetResult reads it
 * afterwards; it starts at 1.
 */
package app.core;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import oz.viewer.ui.task.BackgroundTask;

public class EscapeDialog extends JDialog
{
	public EscapeDialog()
	{
		super();
		installEscapeKey();
	}

	public EscapeDialog(Frame f)
	{
		super(f);
		installEscapeKey();
	}

	public EscapeDialog(Frame f, boolean m)
	{
		super(f, m);
		installEscapeKey();
	}

	public EscapeDialog(Frame f, String t)
	{
		super(f, t);
		installEscapeKey();
	}

	public EscapeDialog(Frame f, String t, boolean m)
	{
		super(f, t, m);
		installEscapeKey();
	}

	public EscapeDialog(Frame f, String t, boolean m, GraphicsConfiguration gc)
	{
		super(f, t, m, gc);
		installEscapeKey();
	}

	public EscapeDialog(Dialog d)
	{
		super(d);
		installEscapeKey();
	}

	public EscapeDialog(Dialog d, boolean m)
	{
		super(d, m);
		installEscapeKey();
	}

	public EscapeDialog(Dialog d, String t)
	{
		super(d, t);
		installEscapeKey();
	}

	public EscapeDialog(Dialog d, String t, boolean m)
	{
		super(d, t, m);
		installEscapeKey();
	}

	public EscapeDialog(Dialog d, String t, boolean m, GraphicsConfiguration gc)
	{
		super(d, t, m, gc);
		installEscapeKey();
	}

	private void installEscapeKey()
	{
		HideAction ha = new HideAction(this);
		// WHEN_IN_FOCUSED_WINDOW lets Escape fire whichever component inside the dialog has focus,
		// not only the root pane.
		getRootPane().registerKeyboardAction(ha, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	/**
	 * Returns true if the dialog is escapable. Override this method to
	 * conditionally disable the escape key.
	 */
	protected boolean isEscapable()
	{
		return true;
	}
	/**
	 * The result returned by {@link #showAndGetResult()}.
	 */
	protected int result = 1;

	/**
	 * Shows the dialog and returns the result once it is closed.
	 */
	public int showAndGetResult()
	{
		isEscapable();
		BackgroundTask.beforeShowDialog();
		// For a modal dialog setVisible(true) blocks until the dialog is hidden. For a non-modal
		// one it returns at once and result is read straight away.
		setVisible(true);

		if (getParent() != null)
		{
			// After closing, the dialog is detached from its parent and disposed, which frees its
			// native window resources before the result is returned.
			getParent().remove(this);
		}

		dispose();
		return result;
	}
}
