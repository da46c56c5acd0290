/*
 * Turns drawing calls into encoded commands written to the CommandBuffer that the ResourceCache
 * holds under its current id. PathSink callbacks fill a BufferCommand batch. Batches and the
 * shapes from fillRect, strokeRect and fillRoundRect wait in records until applyColorRender,
 * renderWithFill or renderWithKeys stamps color or fill key on them and passes each to renderTo,
 * while gradients and text go to renderTo at once. renderTo writes to the handle when no layer is
 * open, and otherwise nests the command in the innermost GroupNode of the commands stack. The
 * constructor locks the cache and release unlocks it.
 */
package oz.b.writer;

import app.core.ObjectList;

public final class CanvasRecorder extends PathSink {
    private ResourceCache context;
    /**
     * The last* fields hold what was last written to the handle, so renderTo emits a change only
     * when they differ; all start at 0, so a first color of 0 is not emitted.
     */
    private int color, strokeColor, fillColor, lastStrokeColor, lastFillColor;
    /**
     * Cached ids of the temporary objects holding the serialized fill and text state; -1 until a
     * dirty state is first written.
     */
    private int strokeKey, fillKey;
    private FillStyleCommand fillState;
    private TextStyleCommand strokeState;
    private boolean fillDirty = false, strokeDirty = false, flipped;
    private CommandBuffer handle = null;
    /**
     * Path currently being recorded, or null between subpaths; every PathSink drawing callback is
     * ignored while it is null.
     */
    private BufferCommand batch;
    private GroupNode currentLayer, pendingLayer;
    private ObjectList records, commands;
    /**
     * Device transform applied as (v + offset) * scale per axis; with these initial values each
     * mapping is the identity.
     */
    private float offsetX = 0, offsetY = 0, scaleX = 1, scaleY = 1, scale = 1;

    public CanvasRecorder(ResourceCache context) {
        this.context = context;
        this.fillState = null;
        this.strokeState = null;
        this.currentLayer = null;
        this.pendingLayer = null;
        this.batch = null;
        this.records = new ObjectList(ColorCommand.class);
        this.commands = new ObjectList(GroupNode.class);
        this.flipped = false;

        // Holds the cache monitor while locking it and picking the target object: it reuses the
        // current id or allocates one and makes it current, then releases the id after taking its
        // CommandBuffer.
        synchronized (context) {
            context.setLocked(true);
            this.fillKey = -1;
            this.fillState = new FillStyleCommand();
            this.color = 0xffffff;
            this.strokeKey = -1;
            this.strokeState = new TextStyleCommand();
            int id = context.getCurrentId();
            if (id == -1) {
                id = context.allocateId();
                context.setCurrentId(id);
            }
            this.handle = context.getObject(id);
            context.release(id);
       }
    }

    @Override
    public boolean usesByteData() { return true; }
    
    protected int renderTo(BoundedCommand command) {
        if (command == null) return -1;

        // A pending layer takes the command first, then the innermost open layer; only with
        // neither is it written to the handle.
        if (this.pendingLayer == null) {
            if (this.currentLayer == null) {
            // Color changes precede the command as a tag byte plus a 32-bit value. After
            // setFillColor(0x112233), the next direct write is preceded by 'A' and 0x112233, and
            // later writes skip this until the fill changes.
            if (this.fillColor != this.lastFillColor) {
                this.lastFillColor = this.fillColor;
                StreamWriter.writeInt(this.handle.getBuffer(), 'A');
                StreamWriter.writeLength(this.handle.getBuffer(), this.lastFillColor);
            }
            if (this.strokeColor != this.lastStrokeColor) {
                this.lastStrokeColor = this.strokeColor;
                StreamWriter.writeInt(this.handle.getBuffer(), 's');
                StreamWriter.writeLength(this.handle.getBuffer(), this.lastStrokeColor);
            }
                return command.write(this.context, this.handle);
            }
            else {
                // The layer grows to enclose both corners of the child; -1 is returned because the
                // child is only stored, not written.
                this.currentLayer.include(command.minX, command.minY);
                this.currentLayer.include(command.maxX, command.maxY);
                this.currentLayer.addChild(command);
            }
        }
        else {
            this.pendingLayer.children.add(command);
        }


        return -1;
    }

    protected int getFillKey() {
        // Serializes the fill state into a fresh temporary object only when something changed
        // since the last call; otherwise the previous key, or -1 if never dirty, is returned.
        if (this.fillDirty) {
            int key = this.context.allocateTempId();
            CommandBuffer b = this.context.getObject(key);
            this.fillState.write(this.context, b);
            this.fillKey = key;
            this.context.release(key);

            this.fillDirty = false;
        }
        return fillKey;
    } 

    protected int getStrokeKey() {
        if (this.strokeDirty) {
            int key = this.context.allocateTempId();
            CommandBuffer b = this.context.getObject(key);
            this.strokeState.write(this.context, b);
            this.strokeKey = key;
            this.context.release(key);
            this.strokeDirty = false;
        }
        return strokeKey;
    } 

    protected float scaleFloat(float f) {
        return f * this.scale;
    }

    /**
     * Maps an x coordinate to device space despite its name, as toDeviceY does for y; with offsetX
     * 10 and scaleX 2, 5 becomes 30.
     */
    protected float setSpacing(float x) {
        return (x + this.offsetX) * this.scaleX;
    } 

    protected float toDeviceY(float y) {
        return (y + this.offsetY) * this.scaleY;
    } 

    protected float scaleWidth(float v) {
        return v * this.scaleX;
    } 

    protected float scaleHeight(float v) {
        return v * this.scaleY;
    } 

    public void setFillAlpha(float v) {
        // The dirty flag is OR'd in, so a later call that changes nothing does not clear a pending
        // change.
        boolean b = this.fillState.setWidth(v);
        this.fillDirty = this.fillDirty || b;
    } 

    public void setFillColor(int fill) {
        this.fillColor = fill; 
    }

    public void setStrokeColor(int stroke) {
        this.strokeColor = stroke; 
    }

    public void setFlipped(boolean value) {
        this.flipped = value;
    }

    private static int toArgb(boolean reverse, int color) {
        // When reverse is false the top byte is forced to 0xff, so 0x123456 becomes 0xff123456;
        // when true the value passes through unchanged.
        return reverse ? color : (color | 0xff000000);
    } 

    public void setColor(int col) {
        this.color = toArgb(this.flipped, col);
    } 

    public void setFillArgb(int col) {
        int a = toArgb(this.flipped, col);
        boolean b = this.fillState.setColor(a);
        this.fillDirty = this.fillDirty || b;
    } 

    public void setStrokeArgb(int col) {
        int a = toArgb(this.flipped, col);
        boolean b = this.strokeState.setColor(a);
        this.strokeDirty = this.strokeDirty || b;
    } 

    public void setFontName(String name) {
        boolean b = this.strokeState.setText(name);
        this.strokeDirty = this.strokeDirty || b;
    } 

    public void setFontSize(float size) {
        boolean b = this.strokeState.setFontSize(size);
        this.strokeDirty = this.strokeDirty || b;
    } 

    public void setBold(boolean bold) {
        boolean b = this.strokeState.setBold(bold);
        this.strokeDirty = this.strokeDirty || b;
    } 

    public void setItalic(boolean italic) {
        boolean b = this.strokeState.setItalic(italic);
        this.strokeDirty = this.strokeDirty || b;
    } 

    public void setLineSpacing(float spacing) {
        boolean b = this.strokeState.setLeading(spacing);
        this.strokeDirty = this.strokeDirty || b;
    } 

    public void fillRect(float x0, float y0, float x1, float y1) {
        // Shapes are only queued here and written when a render method runs; fillRect keeps
        // TypedCommand's default type code, while strokeRect sets 'E'.
        TypedCommand o = new TypedCommand();
        o.includeRect(setSpacing(x0), toDeviceY(y0), setSpacing(x1), toDeviceY(y1));
        this.records.add(o);
    }

    public void strokeRect(float x0, float y0, float x1, float y1) {
        TypedCommand o = new TypedCommand();
        o.typeCode = 'E';
        o.includeRect(setSpacing(x0), toDeviceY(y0), setSpacing(x1), toDeviceY(y1));
        this.records.add(o);
    }

    public void fillRoundRect(float x0, float y0, float x1, float y1, float a, float b) {
        MoveNode o = new MoveNode();
        o.includeRect(setSpacing(x0), toDeviceY(y0), setSpacing(x1), toDeviceY(y1));
        o.setOffset(scaleWidth(a), scaleHeight(b));
        this.records.add(o);
    }

    protected void pushState() {
        this.currentLayer = new GroupNode();
        this.commands.add(this.currentLayer);
    }

    protected GroupNode popState() {
        // Returns the layer that was on top; the new top, or null once the stack is empty, becomes
        // current.
        GroupNode h = this.currentLayer;
        if (this.commands.size() > 0) {
            this.commands.truncate(commands.size() - 1);
            if (this.commands.size() == 0) {
                this.currentLayer = null;
            }
            else {
                this.currentLayer = (GroupNode) this.commands.get(commands.size() - 1);
            }
        }
        return h;
    }

    public int beginLayer() {
        return beginLayerKey(-1);
    }

    public int beginLayerKey(int key) {
        this.pushState();

        // -1 asks for a newly allocated id and a non-bypassed layer; any caller key marks the
        // layer bypassed and reuses that key.
        if (key == -1) {
            key = this.context.allocateId();
            this.currentLayer.bypassed = false;
        }
        else {
            this.currentLayer.bypassed = true;
        }
        this.currentLayer.cacheId = key;
        return key;
    }

    public int endLayer() {
        if (this.currentLayer == null) return -1;
        // After the pop, renderTo nests the finished group in the parent layer or, at the
        // outermost level, writes it to the handle.
        GroupNode h = this.popState();
        this.renderTo(h);
        return h.cacheId;
    }

    public int currentLayerKey() {
        if (this.currentLayer == null) return -1;
        return this.currentLayer.cacheId;
    }

    public void clipRect(float x0, float y0, float x1, float y1) {
        if (this.currentLayer == null) return;
        // Only widens the current layer's bounds; each corner is multiplied by scale before the
        // x/y device mapping. Ignored when no layer is open.
        this.currentLayer.includeRect(setSpacing(scaleFloat(x0)), toDeviceY(scaleFloat(y0)), setSpacing(scaleFloat(x1)), toDeviceY(scaleFloat(y1)));
    }

    public void endLayerQuiet() {
        this.endLayer();
    }

    @Override
    public void setFlag(boolean nonZero) {
        // Flushes any batch still open into records before starting a new one, so each subpath
        // group becomes its own BufferCommand.
        this.beginPath();
        this.batch = new BufferCommand(nonZero);
    }

    @Override
    public void setStyle(int param) {
        if (this.batch != null) {
            this.batch.setParams(param);
        }
    }

    @Override
    public void beginPath() {
        if (this.batch == null) return;
        records.add(this.batch);
        batch = null;
    }

    @Override
    public void close() {
        if (this.batch == null) return;
        // Terminates the batch with 'Z' but keeps it open; it reaches records only at the next
        // beginPath.
        this.batch.finish();
    }

    public void restoreLayer() {
        // Pops the last queued record and turns it into a new layer clipped through clipRect to
        // that record's bounds, keeping the record as altNode.
        if (this.records.size() == 0) return;

        int idx = this.records.count() - 1;
        BoundedCommand b = (BoundedCommand) this.records.get(idx);
        this.records.removeAt(idx);

        this.beginLayer();
        this.clipRect(b.minX, b.minY, b.maxX, b.maxY);
        this.currentLayer.altNode = b;
    }

    @Override
    public void moveTo(float x0, float y0, byte[] sizes) {
        if (this.batch == null) return;
        this.batch.writeSprite(setSpacing(x0), toDeviceY(y0), sizes);
    }

    @Override
    public void lineTo(float x0, float y0, byte[] sizes) {
        if (this.batch == null) return;
        this.batch.writeTile(setSpacing(x0), toDeviceY(y0), sizes);
    }

    @Override
    public void quadTo(float x0, float y0, float x1, float y1, byte[] sizes) {
        if (this.batch == null) return;
        this.batch.writeTexture(setSpacing(x0), toDeviceY(y0), setSpacing(x1), toDeviceY(y1), sizes);
    }

    @Override
    public void cubicTo(float x0, float y0, float x1, float y1, float x2, float y2, byte[] sizes) {
        if (this.batch == null) return;
        this.batch.writeQuad(setSpacing(x0), toDeviceY(y0), setSpacing(x1), toDeviceY(y1), setSpacing(x2), toDeviceY(y2), sizes);
    }

    public int applyColorRender() {
        // beginPath comes first so that a batch still open is rendered in this pass too.
        this.beginPath();

        int result = -1;
        int length = this.records.size();

        for (int a = 0; a < length; a++) {
            ColorCommand obj = (ColorCommand) this.records.get(a);
            obj.hasNoBounds(this.color);
            int f = this.renderTo(obj);
            // Keeps the first non-negative result: renderTo results of -1, 7 and 9 give 7, and
            // with no records, or with all of them going into layers, the answer is -1.
            if (result < 0) result =  f;
        }
        this.records.clear();

        return result;
    }

    public int renderWithFill() {
        this.beginPath();

        int result = -1;
        int length = this.records.size();

        for (int a = 0; a < length; a++) {
            ColorCommand obj = (ColorCommand) this.records.get(a);
            // getFillKey runs for each record, but only the first call can serialize, because it
            // clears the dirty flag.
            obj.setAlpha(this.getFillKey());
            int f = this.renderTo(obj);
            if (result < 0) result =  f;
        }

        this.records.clear();

        return result;
    }

    public int renderWithKeys() {
        this.beginPath();

        int result = -1;
        int fillKey = this.getFillKey();
        int length = this.records.size();

        for (int a = 0; a < length; a++) {
            ColorCommand obj = (ColorCommand) this.records.get(a);
            obj.hasNoBounds(this.color);
            obj.setAlpha(fillKey);
            int f = this.renderTo(obj);
            if (result < 0) result =  f;
        }

        this.records.clear();

        return result;
    }

    public void drawGradient(float x0, float y0, float x1, float y1, int color1, int color2, int alphaBlend) {
        int r1 = toArgb(this.flipped, color2);
        int r2 = toArgb(this.flipped, alphaBlend);

        GradientCommand obj = new GradientCommand();
        obj.setBounds(setSpacing(x0), toDeviceY(y0), setSpacing(x1), toDeviceY(y1), color1, r1, r2);
        this.renderTo(obj);
    }

    public void drawGlyph(float x0, float y0, float angle, short glyph) {
        ShortValueCommand obj = new ShortValueCommand();
        // Text commands carry the stroke key, serializing any pending text style first, and are
        // rendered immediately rather than queued.
        obj.configure(this.getStrokeKey(), setSpacing(x0), toDeviceY(y0), angle, glyph);
        this.renderTo(obj);
    }

    public void drawChar(float x0, float y0, float angle, char cp) {
        CharacterCommand obj = new CharacterCommand();
        obj.configure(this.getStrokeKey(), setSpacing(x0), toDeviceY(y0), angle, cp);
        this.renderTo(obj);
    }

    public void drawText(float x0, float y0, float angle, String s) {
        PositionedTextCommand obj = new PositionedTextCommand();
        obj.configure(this.getStrokeKey(), setSpacing(x0), toDeviceY(y0), angle, s);
        this.renderTo(obj);
    }

    public ResourceCache release() {
        // Ends only the innermost open layer, drops unrendered records, unlocks the cache and
        // detaches the handle.
        synchronized (this.context) {
            this.endLayerQuiet();
            this.records.clear();
            if (this.context != null) {
                this.context.setLocked(false);
            }
            this.handle = null;
            return this.context;
        }
    }

}
