package oz.b.writer;

/**
 * Writes pen strokes and outlined or filled rectangles into a ResourceCache through a
 * CanvasRecorder. Colours are taken as full ARGB values. Each commit returns the written position,
 * or -1 when nothing was written; close() must be called once to unlock the cache.
 */
public final class StrokeWriter {
    private final CanvasRecorder recorder;
    private String user = "";
    private int attributes;
    private boolean writeMode, penMode, pathOpen;

    public StrokeWriter(ResourceCache cache) {
        recorder = new CanvasRecorder(cache);
        recorder.setFlipped(true);
    }

    public void setUser(String user) { this.user = user == null ? "" : user; }
    public String getUser() { return user; }
    public void setAttributes(int attributes) { this.attributes = attributes; }
    public int getAttributes() { return attributes; }
    /** true: commits write commands into the cache; false: commits are dropped */
    public void setWriteMode(boolean writeMode) { this.writeMode = writeMode; }
    public void setPenMode(boolean penMode) { this.penMode = penMode; }

    public void setStrokeColor(int argb) { recorder.setFillArgb(argb); }
    public void setStrokeWidth(float width) { recorder.setFillAlpha(width); }
    public void setFillColor(int argb) { recorder.setColor(argb); }

    public void moveTo(float x, float y, byte[] data) {
        if (!pathOpen) {
            recorder.setFlag(penMode);
            pathOpen = true;
        }
        recorder.moveTo(x, y, data);
    }

    public void lineTo(float x, float y, byte[] data) { recorder.lineTo(x, y, data); }

    public void quadTo(float cx, float cy, float x, float y, byte[] data) { recorder.quadTo(cx, cy, x, y, data); }

    public void endPath() {
        recorder.close();
        recorder.beginPath();
        pathOpen = false;
    }

    /** closed path through the corners (x0,y0) and (x1,y1) */
    public void rect(float x0, float y0, float x1, float y1) {
        moveTo(x0, y0, null);
        lineTo(x1, y0, null);
        lineTo(x1, y1, null);
        lineTo(x0, y1, null);
        lineTo(x0, y0, null);
        endPath();
    }

    public int commitStroke() {
        endPath();
        return writeMode ? recorder.renderWithFill() : -1;
    }

    public int commitFill() {
        endPath();
        return writeMode ? recorder.applyColorRender() : -1;
    }

    public ResourceCache close() {
        return recorder.release();
    }
}
