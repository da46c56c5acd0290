/*
 * Prints through the PrintController on a background task, then disposes the controller and clears
 * the reference, unless the controller reports itself busy; the ShapeDocument argument is not
 * kept.
 */
package oz.viewer.worker;

import app.client.shape.ShapeDocument;
import oz.viewer.ui.task.BackgroundTask;
import oz.viewer.print.PrintController;

public class DisposeTask extends BackgroundTask
{
    private PrintController view;

    public DisposeTask(ShapeDocument session, PrintController panel)
    {
        this.view = panel;
    }

    @Override
    public Object construct()
    {
        view.print();

        if (view == null || view.isBusy())
        {
            return null;
        }

        view.dispose();
        view = null;

        return null;
    }

}
