/*
 * Renders one stored object: renderObject reads its records and processCommand routes each one by
 * argCount to abstract encode hooks. Line and fill style ids are cached, so a style stream is
 * reread only when the id changes. pushLayer and popLayer reset that cache around every object,
 * including nested objects reached through processStateChange. Drawing records are dropped while
 * the two layer masks conflict. walkCommands is a separate static reader that replays a stored
 * path into any PathSink.
 */
package oz.b.writer;

import oz.export.stream.BaseStream;

/**
 * Abstract base class for rendering operations
 */
public abstract class RenderBase {

	protected ResourceCache context;

	private boolean visible;

	private boolean clipped;

	private int depth;

	protected String text;

	protected Style fillState;

	protected Style lineState;

	protected int fillStyleId;

	protected int lineStyleId;

	protected int lineWidth;

	protected int layerMaskA;

	protected int layerMaskB;

	public RenderBase(ResourceCache context) {
		this.text = "";
		this.fillState = new Style();
		this.lineState = new Style();
		this.context = context;
		this.visible = true;
		this.clipped = false;
		this.depth = 0;
		// reset writes fillColor on both Style objects, so it must run after they are created
		// above.
		this.reset();
	}

	protected abstract void setClipping(boolean clipState);

	protected abstract void encodeEmbedded(ParseEvent cmd);

	protected abstract void encodeShape(ParseEvent cmd);

	protected abstract void encodeFillMode(ParseEvent cmd, boolean fillEnabled, boolean lineEnabled);

	protected abstract void encodeLineStyle(Style state);

	protected abstract void encodeStrokeWidth(int pw);

	protected abstract void encodeFillStyle(Style state);

	protected abstract void encodeFlags(int objID);

	protected abstract void encodeBeginGroup(ParseEvent cmd);

	protected abstract void encodeEndGroup(ParseEvent cmd);

	protected abstract void encodeArc(ParseEvent cmd);

	protected abstract void encodeSkipped(ParseEvent cmd);

	protected abstract void encodeLineTo(ParseEvent cmd);

	protected abstract void encodeUnsupported(ParseEvent cmd);

	protected abstract void encodeCurveTo(ParseEvent cmd);

	protected abstract void encodeText(ParseEvent cmd);

	public abstract void setOutput(Object out);

	protected void beginShape() {
	}

	protected void endShape() {
	}

	protected void setAnchor(int anchor) {
		this.lineWidth = anchor;
	}

	protected void setSeek(int seekID) {
		this.layerMaskA = seekID;
	}

	public void setLayerMaskB(int block) {
		this.layerMaskB = block;
	}

	public void markFinished() {

	}

	public boolean writeDocument() {
		return this.renderObject(this.context.getCurrentId());
	}

	/**
	 * Returns true when at least one record was processed as drawing content. An id of -1 or a
	 * missing stream yields false without touching the layer stack.
	 */
	protected boolean renderObject(int objectID) {

		if (objectID == -1) {
			return false;
		}

		ParseEvent cmd = new ParseEvent();

		BaseStream stream = this.context.openStream(objectID);
		if (stream == null) {
			return false;
		}

		this.pushLayer(objectID);

		boolean result = false;
		int seq = 0;

		while (BoundedCommand.readRecord(stream, cmd)) {
			if (this.processCommand(cmd)) {
				result = true;
			}
		}
		// popLayer resets the style cache, so after a nested object returns, the parent rereads
		// its styles on its next shape.
		this.popLayer(objectID);
		return result;

	}

	protected void reset() {
		// -1 means no style loaded, so the next applyStyles or selectFill call with any id of 0 or
		// more reads the style stream again.
		this.lineStyleId = -1;
		this.fillStyleId = -1;
		this.text = "";
		this.lineState.fillColor = 0;
		this.fillState.fillColor = 0;
	}

	protected void pushLayer(int objectID) {
		this.reset();
	}

	protected void popLayer(int objectID) {
		this.reset();
	}

	/**
	 * Codes not listed here reach neither hook.
	 */
	protected void dispatchShape(ParseEvent cmd) {
		switch (cmd.argCount) {
			case 0x72:
			case 0x52:
			case 0x45:
				this.encodeShape(cmd);
				break;
			case 0x42:
			case 0x44:
				this.encodeEmbedded(cmd);
				break;
			default:
				break;
		}
	}

	// runs through all shape commands stored in stream
	public static void walkCommands(BaseStream stream, PathSink sink) {

		// The caller's read position is saved here and restored at the end, so walking the path
		// does not move the stream for its other readers.
		int backPos = stream.getPosition();
		stream.setPosition(0);

		int header = stream.readSignedByte() & 255;

		// The header's high nibble sizes a move's byte data and the low nibble the other commands'
		// data. For example, header 0x23 gives a 5-byte buffer: moves pass a count of 5 and the
		// other commands a count of 3.
		int pointSize = (header >>> 4) & 15;
		int flagsSize = (header) & 15;

		byte[] itemCount = new byte[pointSize + flagsSize];

		float x1, y1, x2, y2, x3, y3;
		int opc;
		boolean open = false;

		sink.setStyle(header);

		do {

			opc = StreamWriter.readInt(stream);
			if (opc == 0x3F) {
				break;
			}

			switch (opc & 127) {

				case 0x4D: {

					x1 = StreamWriter.readFloat(stream);
					y1 = StreamWriter.readFloat(stream);
					StreamWriter.writeRawBytes(stream, itemCount, 0, pointSize + flagsSize);
					// Bit 7 on a move marks its subpath as open. That move, and every segment and
					// close after it, is read but not forwarded until a move without the bit
					// arrives.
					open = ((opc & 128) != 0);
					if (open == false) {
						sink.moveTo(x1, y1, itemCount);
					}

					break;
				}

				case 0x4C: {

					x1 = StreamWriter.readFloat(stream);
					y1 = StreamWriter.readFloat(stream);
					StreamWriter.writeRawBytes(stream, itemCount, 0, flagsSize);
					if (open == false) {
						sink.lineTo(x1, y1, itemCount);
					}

					break;
				}

				case 0x51: {

					x1 = StreamWriter.readFloat(stream);
					y1 = StreamWriter.readFloat(stream);
					x2 = StreamWriter.readFloat(stream);
					y2 = StreamWriter.readFloat(stream);
					StreamWriter.writeRawBytes(stream, itemCount, 0, flagsSize);
					if (open == false) {
						sink.quadTo(x1, y1, x2, y2, itemCount);
					}
					break;
				}

				case 0x43: {

					x1 = StreamWriter.readFloat(stream);
					y1 = StreamWriter.readFloat(stream);
					x2 = StreamWriter.readFloat(stream);
					y2 = StreamWriter.readFloat(stream);
					x3 = StreamWriter.readFloat(stream);
					y3 = StreamWriter.readFloat(stream);
					StreamWriter.writeRawBytes(stream, itemCount, 0, flagsSize);
					if (open == false) {
						sink.cubicTo(x1, y1, x2, y2, x3, y3, itemCount);
					}

					break;
				}

				case 0x5A: {
					if (open == false) {
						sink.close();
					}
					break;
				}

			}

			// Stops at the end of the stream. A sink whose usesByteData is false also stops after
			// the first command that leaves open false.
			if (stream.getPosition() == stream.getSize() || (!open && !sink.usesByteData())) {
				break;
			}

		} while (true);

		stream.setPosition(backPos);
	}

	/**
	 * Returns bit 2 when the line style's colour is non-zero and bit 1 when a width other than the
	 * 0x00ffffff sentinel is given. For example, a coloured line with width 3 yields 3.
	 * encodeLineStyle runs on every such call, not only when the id changed.
	 */
	protected int applyStyles(int newLineStyle, int newStrokeWidth) {

		BaseStream stream;
		boolean lineEnabled = false;
		boolean lineWidthEnabled = false;

		if (this.lineStyleId != newLineStyle) {
			this.lineStyleId = newLineStyle;
			if (newLineStyle >= 0) {
				stream = this.context.openStream(newLineStyle);
				if (!CommandBase.readStyle(stream, this.lineState)) {
					this.lineState.fillColor = 0;
				}
			} else {
				this.lineState.fillColor = 0;
			}
		}

		if (this.lineState.fillColor != 0) {
			lineEnabled = true;
			this.encodeLineStyle(this.lineState);
		}
		if (newStrokeWidth != 0x00ffffff) {
			lineWidthEnabled = true;
			this.encodeStrokeWidth(newStrokeWidth);
		}

		return (lineEnabled ? 2 : 0) | (lineWidthEnabled ? 1 : 0);
	}

	/**
	 * Bit 2 reaches encodeFillMode's second parameter and bit 1 its third, so flags 2 gives (cmd,
	 * true, false).
	 */
	protected void applyFlags(ParseEvent cmd, int flags) {
		boolean lineEnabled = (flags & 2) != 0;
		boolean fillEnabled = (flags & 1) != 0;
		this.encodeFillMode(cmd, lineEnabled, fillEnabled);
	}

	/**
	 * The fill style is reread only when its id changes, and encodeFillStyle follows only such a
	 * change. encodeFlags receives the style's strokeColor on every call where the colour is
	 * non-zero.
	 */
	protected void selectFill(int newFillStyle) {
		BaseStream stream;
		boolean changed = this.fillStyleId != newFillStyle;
		if (changed != false) {
			this.fillStyleId = newFillStyle;
			if (newFillStyle >= 0) {
				stream = this.context.openStream(newFillStyle);
				if (!CommandBase.readStyle(stream, this.fillState)) {
					this.fillState.fillColor = 0;
				}
			} else {
				this.fillState.fillColor = 0;
			}
		}
		if (this.fillState.fillColor != 0) {
			if (false != changed) {
				this.encodeFillStyle(this.fillState);
			}
			int groupIndex = this.fillState.strokeColor;
			this.encodeFlags(groupIndex);
		}
	}

	/**
	 * A zero mask on either side disables the filter. The low 16 bits conflict when both are set
	 * but share no bit, such as 0x0001 against 0x0002. Bits 16-23 and bits 24-31 each conflict
	 * when both are set and differ.
	 */
	private boolean hasConflictingMasks() {
		if (this.layerMaskA == 0 || this.layerMaskB == 0) {
			return false;
		}
		int a = this.layerMaskA & 0x0000ffff;
		int b = this.layerMaskB & 0x0000ffff;
		if (a != 0 && b != 0 && (a & b) == 0) {
			return true;
		}
		a = (layerMaskA >>> 16) & 0x000000ff;
		b = (layerMaskB >>> 16) & 0x000000ff;
		if (a != 0 && b != 0 && (a != b)) {
			return true;
		}
		a = (layerMaskA >>> 24) & 0x000000ff;
		b = (layerMaskB >>> 24) & 0x000000ff;
		if (a != 0 && b != 0 && (a != b)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false for skipped records and for state records 0x55, 0x41 and 0x73. Every other
	 * code returns true, even when a mask conflict dropped the record or the code has no case.
	 */
	protected boolean processCommand(ParseEvent cmd) {
		if (cmd.skipped) {
			return false;
		}
		this.setClipping(this.visible);
		switch (cmd.argCount) {
			case 0x55: {
				this.processStateChange(cmd);
				return false;
			}
			case 0x45:
			case 0x52: {
				if (this.hasConflictingMasks()) {
					break;
				}

				this.beginShape();

				// readRecord leaves the record's line style id in sizeY and its fill colour in sizeX
				int styleFlags = this.applyStyles(cmd.sizeY, cmd.sizeX);
				this.dispatchShape(cmd);
				this.applyFlags(cmd, styleFlags);
				this.endShape();
				break;
			}

			case 0x42:
			case 0x44: {
				if (this.hasConflictingMasks()) {
					break;
				}

				this.beginShape();

				int styleFlags = this.applyStyles(cmd.sizeY, cmd.sizeX);
				this.dispatchShape(cmd);

				this.applyFlags(cmd, styleFlags);
				this.endShape();
				break;
			}

			case 0x67: {
				if (this.hasConflictingMasks()) {
					break;
				}
				this.encodeLineTo(cmd);
				break;
			}
			case 0x63: {
				if (this.hasConflictingMasks()) {
					break;
				}
				this.encodeCurveTo(cmd);
				break;
			}

			case 0x72: {

				if (this.hasConflictingMasks()) {
					break;
				}

				this.beginShape();

				int styleFlags = 0;

				// Unless clipping is forced, these records are drawn with clipping off, and
				// clipping is restored to visible afterwards.
				if (false == this.clipped) {
					this.setClipping(false);
				}

				styleFlags = this.applyStyles(cmd.sizeY, cmd.sizeX);
				this.dispatchShape(cmd);
				this.applyFlags(cmd, styleFlags);

				if (false == this.clipped) {
					this.setClipping(this.visible);
				}

				this.endShape();
				break;

			}

			case 0x49: {
				if (this.hasConflictingMasks()) {
					break;
				}
				this.encodeSkipped(cmd);
				break;
			}
			case 0x61: {
				if (this.hasConflictingMasks()) {
					break;
				}
				this.encodeArc(cmd);
				break;
			}
			case 0x74: {
				if (this.hasConflictingMasks()) {
					break;
				}
				this.encodeText(cmd);
				break;
			}
			case 0x47: {
				if (this.hasConflictingMasks()) {
					break;
				}
				this.encodeUnsupported(cmd);
				break;
			}
			case 0x41: {
				this.setAnchor(cmd.anchor);
				return false;
			}
			case 0x73: {
				this.setSeek(cmd.seekPos);
				return false;
			}
		}
		return true;
	}

	/**
	 * Flags are sent before the nested object renders and become the anchor after it, so the
	 * anchor applies to what follows the nested content.
	 */
	protected void processStateChange(ParseEvent cmd) {
		if (cmd.hasFlags != false) {
			this.encodeFlags(cmd.flags);
		}
		if (cmd.objectId >= 0) {
			this.renderObject(cmd.objectId);
		}
		if (cmd.hasFlags != false) {
			this.setAnchor(cmd.flags);
		}
	}

}
