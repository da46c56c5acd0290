/*
 * Path sink that reports whether any traced segment meets the segment given to the constructor,
 * checking each step with Intersections.segmentsIntersect. Curves are reduced to the chord from
 * the current point to their end point. Once a hit is found, usesByteData turns false and hit
 * stays set.
 */
package oz.b.writer;

public final class SegmentHitTester extends PathSink {
    private float lastX, lastY;
    private float left, top, right, bottom;
    private boolean searching;
    private boolean hit;

    public SegmentHitTester(float x0, float y0, float x1, float y1) {
        this.left = x0;
        this.top = y0;
        this.right = x1;
        this.bottom = y1;
        this.searching = true;
        this.hit = false;
        // The pen starts at the origin, so a lineTo without a preceding moveTo is tested from (0,
        // 0).
        this.lastX = 0;
        this.lastY = 0;
    }

    @Override
    public void setFlag(boolean nonZero) {
    }

    @Override
    public void beginPath() {
    }

    @Override
    public boolean usesByteData() {
        return this.searching;
    }

    public boolean isHit() {
        return this.hit;
    }

    @Override
    public void setStyle(int param) {
    }

    @Override
    public void close() {
    }

    @Override
    public void moveTo(float x0, float y0, byte[] sizes) {
        this.lastX = x0;
        this.lastY = y0;
    }

    @Override
    public void lineTo(float x0, float y0, byte[] sizes) {
        if (Intersections.segmentsIntersect(this.left, this.top, this.right, this.bottom, this.lastX, this.lastY, x0, y0)) {
            this.hit = true;
            this.searching = false;
        }
        // Updated after the test so the next segment starts where this one ended.
        this.lastX = x0;
        this.lastY = y0;
    }

    @Override
    public void quadTo(float x0, float y0, float x1, float y1, byte[] sizes) {
        this.lineTo(x1, y1, sizes);
    }

    @Override
    public void cubicTo(float x0, float y0, float x1, float y1, float x2, float y2, byte[] sizes) {
        this.lineTo(x2, y2, sizes);
    }

}
