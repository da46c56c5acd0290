/*
 * Edits a shape's content in an HtmlPanel, which accept opens inside the container at the bounds
 * held in valueHolder.value. While hasPendingUpdate() is true, most overrides forward to that
 * panel for text, area, bounds, focus and background component. While it is false, they fall back
 * to the base class or do nothing. apply hides the panel, removes it from the container and drops
 * it; revert does nothing.
 */
package oz.client.editor;

import java.awt.Container;

import app.core.Bounds;
import app.core.StringRef;
import oz.viewer.controller.ReportController;

public class HtmlChartEditDialog extends TextEditCommand {
    private HtmlPanel htmlEditor = null;

    public HtmlChartEditDialog() {
    }

    /**
     * @param instant
     * @return boolean
     */
    @Override
    public boolean accept(boolean instant) {
        // With no pending update, a fresh panel is created for the current shape and the result of
        // open is returned; otherwise the base class validate decides.
        if (!hasPendingUpdate()) {
            htmlEditor = new HtmlPanel(this);
            htmlEditor.setCell(shape);

            return htmlEditor.open(container, (Bounds) valueHolder.value);
        } else {
            return super.validate();
        }
    }

    /**
     * @return java.awt.Container
     */
    @Override
    public Container getContainer() {
        Container c = super.getContainer();

        // These forwarding calls dereference htmlEditor, so whenever hasPendingUpdate() is true it
        // must exist, created by accept and not yet cleared by apply.
        if (hasPendingUpdate()) {
            c = htmlEditor.getBackgroundComponent();
        }

        return c;
    }

    /**
     * Attaches the HTML editor to the container while an update is pending.
     *
     * @param viewer
     * @param container
     * @return java.awt.Container
     */
    @Override
    public Container attach(ReportController viewer, Container container) {
        Container c = super.attach(viewer, container);

        if (hasPendingUpdate()) {
            c = htmlEditor.setBackgroundComponent(container);
        }

        return c;
    }

    @Override
    public void restoreValue(StringRef value) {
        super.restoreValue(value);

        if (hasPendingUpdate()) {
            htmlEditor.getArea(value);
        }
    }

    /**
     * @param bounds
     */
    @Override
    public void setBoundsRect(Bounds bounds) {
        super.setBoundsRect(bounds);

        if (hasPendingUpdate()) {
            htmlEditor.setArea(bounds);
        }
    }

    @Override
    public void readValue(StringRef value) {
        // Leaves value untouched when no update is pending.
        if (hasPendingUpdate()) {
            htmlEditor.getText(value);
        }
    }

    @Override
    public void setValue(String value) {
        if (hasPendingUpdate()) {
            htmlEditor.setText(value);
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        if (hasPendingUpdate()) {
            htmlEditor.focusEditor();
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        if (hasPendingUpdate()) {
            htmlEditor.setBounds(x, y, width, height);
        }
    }

    @Override
    public void apply() {
        if (htmlEditor != null) {
            htmlEditor.setVisible(false);
            container.remove(htmlEditor);
            htmlEditor = null;
        }
    }

    @Override
    public void revert() {
    }
}
