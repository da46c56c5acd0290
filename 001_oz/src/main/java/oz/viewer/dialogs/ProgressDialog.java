/*
 * A progress window for a ReportController job, with a message label, a progress bar, a status
 * label and an optional stop button. Other code posts numeric codes through postMessage into a
 * thread-safe queue, and processMessages drains it to show, hide, set the total or step the bar.
 * While the dialog is shown and not silent, it stops the controller's polling and runs a 100 ms
 * Swing timer. Hiding or disposing restarts polling and stops that timer. showAsync either runs a
 * callback at once, hands it to componentShown, or hides the dialog and then runs it.
 */
package oz.viewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import app.core.OZ;
import app.core.OZAwtExceptionHandler;
import oz.viewer.controller.ReportController;
import oz.viewer.controller.ViewerActions;
import oz.viewer.form.ViewerUtil;
import oz.viewer.resource.Messages;
import oz.viewer.ui.task.BackgroundTask;

public class ProgressDialog extends JDialog implements ActionListener, ComponentListener
{
    public JProgressBar progressBar = new JProgressBar();
    private JButton stopButton = new JButton();
    private JLabel messageLabel = new JLabel();
    private JLabel statusLabel = new JLabel();
    /**
     * Current bar maximum. A total of -1 becomes 30, and resetProgress and componentHidden fill
     * the bar to this value.
     */
    private int maxProgress;
    private String lastTitle;
    private String lastMessage;
    private ReportController printJob;
    private boolean showPrintButton;
    /**
     * When true, componentShown only forwards to the callback, componentHidden does nothing, and a
     * modal showAsync runs the callback without showing the dialog.
     */
    private boolean silent;
    /**
     * Created lazily and set back to null when stopped, so at most one timer runs and a later show
     * can start a new one.
     */
    private javax.swing.Timer refreshTimer = null;
    protected ViewerActions document;
    /**
     * Set by a non-modal showAsync and invoked from componentShown once the window is actually
     * visible.
     */
    private BackgroundTask pendingCallback = null;

    public void dispose()
    {
        super.dispose();
        if (printJob != null)
        {
            // Restarts the polling that componentShown or showAsync stopped, then drops references
            // so the job and callback can be collected.
            printJob.startPolling();
        }
        printJob = null;
        document = null;
        pendingCallback = null;
        if (refreshTimer != null)
        {
            refreshTimer.stop();
            refreshTimer = null;
        }
    }

    public ProgressDialog(ReportController printJob)
    {
        super(printJob.frame);
        this.printJob = printJob;
        document = printJob.getContext();
        maxProgress = 0;
        lastMessage = "";
        lastTitle = "";
        silent = false;
        refreshTimer = null;

        addComponentListener(this);

        setModal(true);
        setResizable(false);
        setTitle("");
        setSize(350, 130);
        setLayout(null);

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setCursor(ViewerUtil.waitCursor);

        messageLabel.setBounds(10, 5, 300, 20);
        add(messageLabel);

        progressBar.setBounds(10, 35, 320, 20);
        progressBar.setIndeterminate(false);
        add(progressBar);

        statusLabel.setBounds(10, 70, 300, 20);
        add(statusLabel);

        stopButton.setText(ViewerUtil.localize("progress.dlg.print.stop.label"));
        stopButton.addActionListener(this);
        stopButton.setBounds(240, 70, 90, 20);
        stopButton.setVisible(false);

        add(stopButton);

        ViewerUtil.centerOnScreen(this);

        this.getRootPane().setDefaultButton(stopButton);
    }

    /**
     * Of the three flags only the third is used, and it sets silent mode.
     */
    public ProgressDialog(ReportController printJob, boolean flag1, boolean flag2, boolean flag3)
    {
        this(printJob);
        silent = flag3;
    }

    public ProgressDialog(ReportController printJob, boolean showPrint, boolean modal)
    {
        this(printJob);
        if (modal)
        {
            setModal(true);
        }
        // The stop button is offered only when this is true and the report's print options enable
        // the stop feature.
        showPrintButton = showPrint;
    }
    
	/**
	 * LinkedBlockingQueue lets any thread post, while processMessages reads on the timer's thread.
	 */
	private final Queue messageQueue = new LinkedBlockingQueue();

	/** A message posted to the dialog: its code and two arguments. */
	private static final class ViewerMessage {
		final int code;
		final Object arg1;
		final Object arg2;

		ViewerMessage(int code, Object arg1, Object arg2) {
			this.code = code;
			this.arg1 = arg1;
			this.arg2 = arg2;
		}
	}

	@SuppressWarnings("unchecked")
	public void postMessage(int code, Object arg1, Object arg2) {
		messageQueue.offer(new ViewerMessage(code, arg1, arg2));
	}
	
	/**
	 * Codes: 16 hides, 1137 shows, 1138 sets the total from arg1, and 1139 advances one step;
	 * other codes are dropped. Hiding clears the queue through setVisible, so messages queued
	 * after a 16 are discarded.
	 */
	final void processMessages() {
		while (messageQueue.size() > 0) {
			ViewerMessage msg = (ViewerMessage) messageQueue.poll();
			
			int code = msg.code;
			Object arg1 = msg.arg1;
			Object arg2 = msg.arg2;
			
	        switch (code)
	        {
	        case 16:
	            setVisible(false);
	            break;

	        case 1137:
	            setVisible(true);
	            break;

	        case 1138:
	        	onSetTotal(arg1, arg2);
	            break;

	        case 1139:
	            onStep(arg1, arg2);
	            break;
	        }
		}
	}

    public void advance()
    {
        advanceProgress(true);
    }

    public void advanceProgress(boolean wrap)
    {
        int maximum = progressBar.getMaximum();
        int value = progressBar.getValue();

        // With wrap, the bar always increments and goes back to 0 on reaching the maximum; for
        // example, with a maximum of 30, 29 becomes 30 and then 0. Without wrap, a full bar is
        // left alone.
        if (wrap || maximum != value)
        {
            setProgress(value + 1);
            if (progressBar.getValue() == maximum && wrap)
            {
                setProgress(0);
            }
        }
    }

    public void setProgress(int value)
    {
        progressBar.setValue(value);
    }

    public void setTotal(int count)
    {
        // An unknown total (-1) falls back to 30 steps
        if (count == -1)
        {
            maxProgress = 30;
        }
        else
        {
            maxProgress = count;
        }

        progressBar.setMinimum(0);
        progressBar.setMaximum(maxProgress);
    }

    public void setRange(int min, int max)
    {
        // Same -1 to 30 rule as setTotal; the minimum is passed through unchanged.
        if (max == -1)
        {
            maxProgress = 30;
        }
        else
        {
            maxProgress = max;
        }

        progressBar.setMinimum(min);
        progressBar.setMaximum(maxProgress);
    }

    public void resetProgress()
    {
        setProgress(maxProgress);
    }

    public void setMessage(int id, String value)
    {
        // Id 1 targets the status label and any other id targets the message label.
        if (id == 1)
        {
            statusLabel.setText(value);
            statusLabel.updateUI();
        }
        else
        {
            messageLabel.setText(value);
            messageLabel.updateUI();
        }
    }

    public void onStep(Object obj1, Object obj2)
    {
        advance();
    }

    public void onSetTotal(Object obj1, Object obj2)
    {
        // arg1 must be an Integer; a null throws NullPointerException on unboxing.
        int i = ((Integer)obj1).intValue();
        setTotal(i);
    }

    /** enables or disables the stop (cancel) button */
    public void setCancelEnabled(boolean enabled)
    {
        stopButton.setEnabled(enabled);
    }

    public void stopPrinting()
    {
        // Marks the controller's current page as cancelled before hiding, so the job can notice
        // the request.
        printJob.getCurrentPage().cancelled = true;
        setVisible(false);
    }

    //////////////////////////////
    // ActionListener Interface
    //////////////////////////////

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == stopButton)
        {
            stopPrinting();
        }
    }

    //////////////////////////////
    // ComponentListener Interface
    //////////////////////////////

    public void componentShown(ComponentEvent e)
    {
        // In silent mode only the pending callback runs. Otherwise polling stops, the callback
        // runs, the refresh timer starts if needed, and the stop button is hidden unless the
        // print-stop conditions below hold.
        toFront();

        if (silent)
        {
            if (pendingCallback != null)
            {
                pendingCallback.onDialogShown();
            }
            return;
        }

        if (printJob != null)
        {
            printJob.stopPolling();
        }

        if (pendingCallback != null)
        {
            pendingCallback.onDialogShown();
        }

        if (refreshTimer == null)
        {
            refreshTimer = new javax.swing.Timer(100, new ActionDelegate(this));
            refreshTimer.start();
        }

        stopButton.setVisible(false);

        if (showPrintButton && printJob != null
                && printJob.getCurrentPage().getReport().getPrintOptions().isUsePrintStop())
        {
            stopButton.setVisible(true);
            // The title comes from the server cache key PRINT_PROGRESSBAR_TITLE and falls back to
            // message 61043 when it is empty.
            String title = printJob.getServerCache().lookup("PRINT_PROGRESSBAR_TITLE");

            // Fall back to message 61043 when no title is configured
            if (OZ.isNullOrEmptyText(title))
            {
                title = Messages.getMessage("61043");
            }

            messageLabel.setText(title);
        }
    }

    public void componentHidden(ComponentEvent e)
    {
        if (silent)
        {
            return;
        }

        // Fills the bar to its maximum before polling resumes and the timer stops.
        progressBar.setValue(maxProgress);
        if (printJob != null)
        {
            printJob.startPolling();
        }

        if (refreshTimer != null)
        {
            refreshTimer.stop();
            refreshTimer = null;
        }
    }

    public void componentMoved(ComponentEvent componentevent)
    {
    }

    public void componentResized(ComponentEvent componentevent)
    {
    }

    public void setVisible(boolean flag)
    {
        if (!flag)
        {
            // Pending messages are discarded on hide, so stale show or step codes are not replayed
            // later.
            messageQueue.clear();
        }
        super.setVisible(flag);
    }

    public void showDialog()
    {
        setModal(true);
        setVisible(true);
    }

    public void showWithCallback(boolean show, BackgroundTask callback)
    {
        showAsync(show, callback, false);
    }

    public void showAsync(boolean show, BackgroundTask callback, boolean modal)
    {
        // Modal path: silent mode just runs the callback. Otherwise it posts code 1137 for the
        // timer to show the dialog, stops polling, starts a timer with AltActionDelegate, and runs
        // the callback on the calling thread.
        if (modal)
        {
            if (silent)
            {
                callback.runNow();
                return;
            }

            if (show) {
            	postMessage(1137, null, null);
            }

            if (printJob != null)
            {
                printJob.stopPolling();
            }

            if (refreshTimer == null)
            {
                refreshTimer = new javax.swing.Timer(100, new AltActionDelegate(this));
                refreshTimer.start();
            }

            callback.runNow();
        }
        else if (show)
        {
            // The callback is kept for componentShown rather than run here.
            pendingCallback = callback;
            setVisible(true);
        }
        else
        {
            setVisible(false);

            // Only this hide path tolerates a null callback; it notifies the callback of the hide
            // and then runs it.
            if (callback != null)
            {
                callback.onDialogHidden();
                callback.runNow();
            }
        }
    }
    
    static {
        // Route AWT event-thread exceptions to OZAwtExceptionHandler
        System.setProperty("sun.awt.exception.handler", OZAwtExceptionHandler.class.getName());
    }

}
