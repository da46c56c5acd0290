/*
 * Renders one shape onto a canvas at a dpi, possibly recording.
 */
package app.client.shape;

import oz.client.canvas.BaseCanvas;

public
interface ShapeRenderer {
	public void render(BaseCanvas canvas, ShapeComponent shape, boolean forRecording, int dpi);
}
