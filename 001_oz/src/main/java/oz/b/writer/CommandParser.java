/*
 * Parses a path string into calls on a PathSink. The inherited scanner drives matchChar, which
 * reads each segment's numbers and optional size bytes and forwards them. setTarget must be called
 * before parsing, since every callback goes through target.
 */
package oz.b.writer;

public final class CommandParser extends TokenParser {
    private PathSink target;

    public CommandParser(String path) {
        this.setText(path);
    }

    @Override
    public boolean skipSpace(boolean nonZero) {
        if (this.text.length() == this.pos) return true;

        // An optional leading number becomes the style; if none can be read, the style stays 0 and
        // the position is where readFloat restored it.
        int style = 0;
        try {
            style = (int) this.readFloat();
        }
        catch (Throwable e) {
            /* do nothing */
        }

        this.target.setFlag(nonZero);
        this.target.setStyle(style);

        int p = this.pos;

        // On a parse error the group is still handed over through beginPath, and the position
        // returns to just after the style number before failure is reported.
        if (! super.skipSpace(nonZero)) {
            this.target.beginPath();
            this.pos = p;
            return false;
        }

        this.target.beginPath();
        return true;
    }

    @Override
    protected boolean matchChar(char command) {
        // A fresh zeroed array per segment, so bytes missing from the text read as 0.
        byte[] sizes = new byte[256];

        switch (command) {
            case 'M': {
                float x = this.readFloat();
                float y = this.readFloat();
                this.readBytes(sizes, 256);
                this.target.moveTo(x, y, sizes);
                return true;
            }
            case 'L': {
                float x = this.readFloat();
                float y = this.readFloat();
                this.readBytes(sizes, 256);
                this.target.lineTo(x, y, sizes);
                return true;
            }
            case 'Q': {
                float x0 = this.readFloat();
                float y0 = this.readFloat();
                float x1 = this.readFloat();
                float y1 = this.readFloat();
                this.readBytes(sizes, 256);
                this.target.quadTo(x0, y0, x1, y1, sizes);
                return true;
            }
            case 'C': {
                float x0 = this.readFloat();
                float y0 = this.readFloat();
                float x1 = this.readFloat();
                float y1 = this.readFloat();
                float x2 = this.readFloat();
                float y2 = this.readFloat();
                this.readBytes(sizes, 256);
                this.target.cubicTo(x0, y0, x1, y1, x2, y2, sizes);
                return true;
            }
            case 'Z': {
                this.target.close();
                return true;
            }
            // Any other character ends the base loop, which rewinds to it.
            default: {
                return false;
            }
        }
    }

    public void setTarget(PathSink target) {
        this.target = target;
    }

}
