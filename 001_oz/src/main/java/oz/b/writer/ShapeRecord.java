package oz.b.writer;

import app.core.IntList;
import app.client.shape.ShapeDocument;

/**
 * Shape writer that flags the ops of viewable shapes in the command buffer
 * and records their positions.
 *
 */
public final class ShapeRecord extends RenderBase {

	//-----------------------------------------------------------
	// ctor
	//-----------------------------------------------------------

	/**
	 * ctor
	 * @param target shape
	 * @param cache cache
	 * @param indexList index list
	 */
	public ShapeRecord(final ShapeDocument target, final ResourceCache cache, final IntList indexList ) {
		super( cache );
		this.shape = target;
		this.skipped = false;
		this.processed = false;
		this.handler = indexList;
		this.layerId = -1;
		// A layer id of -1 marks that no layer has been pushed yet.
		this.stream = new CommandBuffer(layerId);
	}

	//-----------------------------------------------------------
	// implementation
	//-----------------------------------------------------------

	/**
	 * skipped flag
	 * @return true if skipped
	 */
	public boolean getSkipped() {
		return this.skipped;
	}

	/**
	 * processed flag
	 * @return true if processed
	 */
	public boolean getProcessed() {
		return this.processed;
	}

	@Override
	protected void pushLayer( final int objectID ) {
		super.pushLayer(objectID);
		// popLayer releases the id it is given, since a nested layer overwrites this one.
		this.layerId = objectID;
		this.stream = context.getObject(this.layerId);
	}

	@Override
	protected void popLayer( final int objectID ) {
		this.context.release(objectID);
		// The stream is null between popLayer and the next pushLayer, so encodeRecord must not run
		// in that gap.
		this.stream = null;
		super.popLayer( objectID);
	}

	@Override
    protected void setClipping( final boolean value ) {
    }

	@Override
    protected void encodeEmbedded(final ParseEvent evt ) {
        this.encodeRecord(evt);
    }

    @Override
    protected void encodeShape(final ParseEvent evt ) {
        this.encodeRecord(evt);
    }

	protected void encodeRecord( final ParseEvent evt) {
		// Shapes on a page the document cannot view only set skipped; their op byte is left as is
		// and no index is recorded.
		if(!this.shape.canViewPage(lineWidth)) {
			this.skipped = true;
			return;
		}
		this.processed = true;
		// The stream position is saved and restored so flagging an op earlier in the buffer does
		// not move the write cursor.
		final int saved = this.stream.getBuffer().getPosition();
		this.stream.getBuffer().setPosition(evt.opType);
		final byte op = this.stream.getBuffer().readSignedByte();
		// set the high bit of the op byte
		this.stream.getBuffer().setPosition(evt.opType);
		// Setting the high bit keeps the low seven bits of the op, so a reader can mask 0x80 off
		// to get the original op back.
		this.stream.getBuffer().writeByte(op | 0x80 );
		this.stream.getBuffer().setPosition( saved );
		// record render op index
		this.handler.add( evt.opType );
	}

	@Override
	protected void encodeLineStyle( final Style style ) {

	}

	@Override
	protected void encodeStrokeWidth(final int value) {

	}

	@Override
	protected void encodeFillStyle(final Style style ) {

	}

	@Override
	protected void encodeFlags( final int value ) {

	}

	@Override
	protected void encodeFillMode( final ParseEvent evt,
                                   final boolean beginFill,
                                   final boolean endFill) {
	}

	@Override
    protected void encodeBeginGroup(final ParseEvent evt ) {

	}

	@Override
	protected void encodeEndGroup( final ParseEvent evt ) {

	}

	@Override
	public void setOutput( final Object mem ) {}

	@Override
    protected void encodeArc( final ParseEvent evt ) {

	}

	@Override
    protected void encodeSkipped( final ParseEvent evt ) {

	}

	@Override
    protected void encodeLineTo( final ParseEvent evt ) {

	}

	@Override
    protected void encodeUnsupported( final ParseEvent evt ) {

	}

	@Override
    protected void encodeCurveTo( final ParseEvent evt ) {

	}

	@Override
    protected void encodeText( final ParseEvent evt ) {

	}

	//-----------------------------------------------------------
	// data
	//-----------------------------------------------------------

	private ShapeDocument shape ;
	private boolean skipped ;
	private boolean processed ;
	private IntList handler;
	private int layerId ;
    private CommandBuffer stream;
}
