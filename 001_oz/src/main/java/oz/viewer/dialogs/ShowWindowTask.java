/*
 * A Runnable, queued by PopupDialog through invokeLater, that shows the owner's dialog and then
 * attaches a DialogFocusListener to it.
 */
package oz.viewer.dialogs;

class ShowWindowTask implements Runnable {
	final PopupDialog owner;
	
	ShowWindowTask(PopupDialog owner) {
		this.owner = owner;
	}
	
	public void run() {
        owner.dialog.setVisible(true);
        owner.dialog.addWindowFocusListener(new DialogFocusListener(this));
    }
}
