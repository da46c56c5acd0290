/*
 * Accumulates one encoded path as bytes in its own in-memory stream and later appends that stream
 * to a command buffer. A header byte holding the two packed parameter nibbles is written lazily,
 * before the first segment or at finish. Each segment then writes a one-byte tag, 32-bit floats
 * and a run of size bytes whose length depends on the nibbles. write emits the inherited color
 * fields, then the stream length and its bytes, so segments must be complete before write is
 * called.
 */
package oz.b.writer;

import oz.export.stream.BaseStream;
import oz.export.stream.CachedMemoryStream;

public class BufferCommand extends ColorCommand {
    /**
     * Chosen at construction; getType reports 'B' when true and 'D' otherwise.
     */
    private boolean masked;
    private boolean hasHeader = false;
    /**
     * High and low nibbles of the params byte. Their sum sizes the byte run after an 'M' segment,
     * and the low nibble alone sizes the run after 'L', 'Q' and 'C'.
     */
    private int paramsHi = 0;
    private int paramsLo = 0;
    public BaseStream buffer;
    private float lastX = 0, lastY = 0;
    private GraphicsState subCommand = null;

    public BufferCommand(boolean flag) {
        super();
        this.masked = flag;
        this.buffer = new CachedMemoryStream();
        this.subCommand = null;
    }

    public GraphicsState getSubCommand() {
        return this.subCommand;
    }

    public GraphicsState newSubCommand() {
        this.subCommand = new GraphicsState();
        return this.subCommand;
    }

    public BufferCommand copy() {
        BufferCommand copy = new BufferCommand(this.masked);
        copy.lastX = this.lastX;
        copy.lastY = this.lastY;
        copy.hasHeader = this.hasHeader;
        copy.paramsHi = this.paramsHi;
        copy.paramsLo = this.paramsLo;
        copy.color = this.color;
        copy.alpha = this.alpha;
        copy.minX = this.minX;
        copy.minY = this.minY;
        copy.maxX = this.maxX;
        copy.maxY = this.maxY;

        // Duplicates every byte written so far and the write position, so later writes to the copy
        // land where the source's next write would.
        copy.buffer.copyFrom(this.buffer, 0, this.buffer.getSize());
        copy.buffer.setPosition(this.buffer.getPosition());
        if (subCommand != null) {
            copy.newSubCommand().copyFrom(this.subCommand);
        }
        return copy;
    }

    @Override
    public int getType() {
        return (this.masked ? 'B' : 'D');
    }

    public void setParams(int value) {
        // Only the low byte is kept: 0x35 gives paramsHi 3 and paramsLo 5, and getParams rebuilds
        // 0x35; 0x135 also gives 3 and 5.
        this.paramsHi = (value >>> 4) & 0xF;
        this.paramsLo = value & 0xF;
    }

    public int getParams() {
        return (this.paramsHi << 4) | this.paramsLo;
    }

    public void writeHeader() {
        // The flag makes the header appear once, however many segments or finish calls follow.
        if (! this.hasHeader) {
            StreamWriter.writeInt(this.buffer, (this.paramsHi << 4) | this.paramsLo);
            this.hasHeader = true;
        }
    }

    public void finish() {
        this.writeHeader();
        StreamWriter.writeInt(this.buffer, 'Z');
    }

    public void writeSprite(float tx, float ty, byte[] sizes) {
        this.lastX = tx;
        this.lastY = ty;
        this.writeHeader();
        StreamWriter.writeInt(this.buffer, 'M');
        StreamWriter.writeFloat(this.buffer, tx);
        StreamWriter.writeFloat(this.buffer, ty);
        // The record is the tag, two floats and paramsHi + paramsLo size bytes; with params 0x35
        // that is 1 + 8 + 8 = 17 bytes.
        StreamWriter.writeBytes(this.buffer, sizes, 0, this.paramsHi + this.paramsLo);
        this.include(tx, ty);
    }

    public void writeTile(float tx, float ty, byte[] sizes) {
        this.lastX = tx;
        this.lastY = ty;
        this.writeHeader();
        StreamWriter.writeInt(this.buffer, 'L');
        StreamWriter.writeFloat(this.buffer, tx);
        StreamWriter.writeFloat(this.buffer, ty);
        StreamWriter.writeBytes(this.buffer, sizes, 0, this.paramsLo);
        this.include(tx, ty);
    }

    public void writeTexture(float x1, float y1, float tx, float ty, byte[] sizes) {
        this.lastX = tx;
        this.lastY = ty;
        this.writeHeader();
        StreamWriter.writeInt(this.buffer, 'Q');
        StreamWriter.writeFloat(this.buffer, x1);
        StreamWriter.writeFloat(this.buffer, y1);
        StreamWriter.writeFloat(this.buffer, tx);
        StreamWriter.writeFloat(this.buffer, ty);
        StreamWriter.writeBytes(this.buffer, sizes, 0, this.paramsLo);
        // Control and end points both go to include, so the recorded extent covers the control
        // point as well as the end.
        this.include(x1, y1);
        this.include(tx, ty);
    }

    public void writeQuad(float x1, float y1, float x2, float y2, float tx, float ty, byte[] sizes) {
        this.lastX = tx;
        this.lastY = ty;
        this.writeHeader();
        StreamWriter.writeInt(this.buffer, 'C');
        StreamWriter.writeFloat(this.buffer, x1);
        StreamWriter.writeFloat(this.buffer, y1);
        StreamWriter.writeFloat(this.buffer, x2);
        StreamWriter.writeFloat(this.buffer, y2);
        StreamWriter.writeFloat(this.buffer, tx);
        StreamWriter.writeFloat(this.buffer, ty);
        StreamWriter.writeBytes(this.buffer, sizes, 0, this.paramsLo);
        this.include(x1, y1);
        this.include(x2, y2);
        this.include(tx, ty);
    }

    @Override
    public int write(ResourceCache c, CommandBuffer b) {
        int h = super.write(c, b);
        StreamWriter.writeLength(b.getBuffer(), this.buffer.getSize());
        b.getBuffer().copyFrom(this.buffer, 0, this.buffer.getSize());
        return h;
    }

}
