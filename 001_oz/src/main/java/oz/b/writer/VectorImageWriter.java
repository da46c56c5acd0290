/*
 * Turns rendered objects into a tagged text vector format. Each object id below 0x40000000 gets
 * its own ValueWriter buffer; pushLayer makes it current and popLayer makes the parent's buffer
 * current again. The encode hooks append opcodes to whichever buffer is current, and many style
 * and position hooks compare against values stored in that buffer so they emit only on change.
 * writeDocument renders first, then writes the string table and every buffer in ascending id
 * order.
 */
package oz.b.writer;

import java.util.Set;

import app.core.IntList;
import app.core.IntObjectMap;
import app.core.OZ;
import app.core.StringMap;
import oz.util.TextBuffer;

public final class VectorImageWriter extends RenderBase {

	private TextBuffer output;

	/**
	 * Maps each distinct string to the reference number emitStringRef gave it, counting from 1.
	 */
	private StringMap stringTable;

	private IntObjectMap objects;

	private ValueWriter current;

	/**
	 * Bounds the id loop in writeDocument; pushLayer raises it with each buffered id.
	 */
	private int objectCount;

	private int stringCount;

	/**
	 * Set by markFinished; once true, setAnchor stops writing anchor records.
	 */
	private boolean finished;

	private float penX, penY;

	private IntList idStack;

	public VectorImageWriter(ResourceCache context) {
		super(context);
		this.penX = 0;
		this.penY = 0;
		this.objectCount = 0;
		this.output = new TextBuffer();
		this.stringCount = 0;
		this.stringTable = new StringMap();
		this.objects = new IntObjectMap();
		this.finished = false;
		this.idStack = new IntList();
	}

	private void emitInt(int value) {
		current.writeNumber(value);
	}

	private float encodeFloat(float value) {
		return current.writeFloat(value);
	}

	private void emitOpcode(int opc) {
		current.writeToken(opc);
	}

	private void emitChar(char c) {
		current.writeSymbol(c);
	}

	private float encodeCoordinate(float value) {
		return current.writeShortFloat(value);
	}

	private void emitString(String s) {
		current.writeString(s);
	}

	private void emitCount(int count) {
		current.writeColor(count);
	}

	private void emitStringRef(String s) {
		int stre;
		if (false == this.stringTable.containsKey(s)) {
			stre = ++this.stringCount;
			this.stringTable.put(s, stre);
		} else {
			stre = (Integer) this.stringTable.get(s);
		}
		this.current.writeSymbol('@');
		this.current.writeNumber(stre);
	}

	@Override
	public void setOutput(Object output) {
		this.output = (TextBuffer) output;
	}

	@Override
	public boolean writeDocument() {
		// Nothing is appended when the base render reported no drawing content.
		if (true == super.writeDocument()) {
			boolean newlines = true;
			this.output.append("<ozvectorimage version=\"1.0\">");
			if (true == newlines) {
				this.output.appendChar('\n');
			}
			this.output.append("<page r=\"");
			this.output.appendInt(this.context.getCurrentId());
			this.output.append("\"></page>");
			if (true == newlines) {
				this.output.appendChar('\n');
			}
			if (this.stringTable.size() == 0) {
				this.output.append("<stringtable></stringtable>");
			} else {
				this.output.append("<stringtable>");
				if (true == newlines) {
					this.output.appendChar('\n');
				}
				for (String sr : (Set<String>) this.stringTable.keySet()) {
					int strbID = (Integer) this.stringTable.get(sr);
					this.output.append("<s ");
					this.output.append("k=\"");
					this.output.appendInt(strbID);
					this.output.append("\" v=\"");
					String valst = OZ.replaceText(sr, "\"", "\\\"");
					this.output.append(valst);
					this.output.append("\"></s>");
					if (true == newlines) {
						this.output.appendChar('\n');
					}
				}
				this.output.append("</stringtable>");
				if (true == newlines) {
					this.output.appendChar('\n');
				}
			}
			// Ids below objectCount that were never buffered are skipped, while an empty buffer
			// still produces an empty element.
			for (int i = 0; i < this.objectCount; ++i) {
				if (this.objects.containsKey(i)) {
					ValueWriter pt = (ValueWriter) this.objects.get(i);
					this.output.append("<o n=\"");
					this.output.appendInt(i);
					if (pt.out.length() == 0) {
						this.output.append("\"></o>");
					} else {
						this.output.append("\">");
						this.output.append(pt.out.toString());
						this.output.append("</o>");
					}
					if (true == newlines) {
						this.output.appendChar('\n');
					}
				}
			}
			this.output.append("</ozvectorimage>");
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unlike the base version, the nested object renders first, into its own buffer. popLayer then
	 * makes the parent current again, so this record lands in the parent's buffer. It carries 1 or
	 * 0 for flag presence and the object id, then either the flags or the four bounds.
	 */
	@Override
	protected void processStateChange(ParseEvent cmd) {
		if (cmd.objectId >= 0) {
			super.renderObject(cmd.objectId);
		}
		boolean usesFlags = (cmd.hasFlags) && (cmd.flags != null);
		this.emitOpcode(cmd.argCount);
		this.emitInt(usesFlags ? 1 : 0);
		this.emitInt(cmd.objectId);
		if (false != usesFlags) {
			this.emitCount(cmd.flags);
		} else {
			this.encodeFloat(cmd.x1);
			this.encodeFloat(cmd.y1);
			this.encodeFloat(cmd.x2);
			this.encodeFloat(cmd.y2);
		}
	}

	@Override
	protected void encodeBeginGroup(ParseEvent cmd) {
		if (cmd == null) {
			return;
		}
		OZ.printTrace();
	}

	@Override
	protected void encodeEndGroup(ParseEvent cmd) {
		if (cmd == null) {
			return;
		}
		OZ.printTrace();
	}

	@Override
	protected void encodeArc(ParseEvent cmd) {
		this.emitOpcode(97);
		this.encodeFloat(cmd.x1);
		this.encodeFloat(cmd.y1);
		this.encodeFloat(cmd.x2);
		this.encodeFloat(cmd.y2);
		this.emitInt(cmd.arcFlags);
		this.emitCount(cmd.arcStart);
		this.emitCount(cmd.arcExtent);
	}

	@Override
	protected void encodeSkipped(ParseEvent cmd) {
		OZ.printTrace();
	}

	/**
	 * Y is always written absolutely. X is absolute when y changed too; otherwise it is written
	 * relative to secondary.x, the last absolute x. For example, after absolute x 10, x 15 and
	 * then x 20 on the same y write 5 and 10, because relative moves do not advance secondary.x.
	 */
	private void encodePosition(ParseEvent cmd) {
		this.selectFill(cmd.fillIndex);
		if (current.opacity != cmd.opacity) {
			emitOpcode(79);
			encodeFloat(cmd.opacity);
			current.opacity = cmd.opacity;
		}
		boolean doX = current.primary.x != cmd.x1;
		boolean doY = current.primary.y != cmd.y1;
		if (doY) {
			emitOpcode(89);
			// secondary keeps the value writeShortFloat returned, while primary keeps the exact
			// input used for change detection.
			this.current.secondary.y = encodeCoordinate(cmd.y1);
			current.primary.y = cmd.y1;
			doY = true;
		}
		if (doX) {
			if (doY) {
				emitOpcode(88);
				this.current.secondary.x = encodeCoordinate(cmd.x1);
				current.primary.x = cmd.x1;
			} else {
				emitOpcode(120);
				float f = (float) (cmd.x1 - current.secondary.x);
				this.encodeCoordinate(f);
				current.primary.x = cmd.x1;
			}
		}
	}

	@Override
	protected void encodeLineTo(ParseEvent cmd) {
		this.encodePosition(cmd);
		this.emitOpcode(103);
		this.emitInt(cmd.pointIndex);
	}

	@Override
	protected void encodeUnsupported(ParseEvent cmd) {
		OZ.printTrace();
	}

	@Override
	protected void encodeCurveTo(ParseEvent cmd) {
		this.encodePosition(cmd);
		this.emitOpcode(99);
		this.emitInt(cmd.pointIndex);
	}

	@Override
	protected void encodeText(ParseEvent cmd) {
		this.encodePosition(cmd);
		this.emitOpcode(116);
		this.emitString(cmd.text);
	}

	@Override
	protected void encodeEmbedded(ParseEvent cmd) {
		this.emitOpcode(cmd.argCount);
		this.emitChar('\u0020');
		// The path text goes straight into the current buffer after the opcode and a space.
		PathStringWriter wr = new PathStringWriter(current.out);
		RenderBase.walkCommands(cmd.streamRef, wr);
	}

	@Override
	protected void encodeShape(ParseEvent cmd) {
		// 114, 82 and 69 are the codes 0x72, 0x52 and 0x45 that dispatchShape sends here; only 82
		// adds the two radii.
		switch (cmd.argCount) {
			case 114: {
				this.emitOpcode(114);
				this.encodeFloat(cmd.x1);
				this.encodeFloat(cmd.y1);
				this.encodeFloat(cmd.x2);
				this.encodeFloat(cmd.y2);
				break;
			}
			case 82: {
				this.emitOpcode(82);
				this.encodeFloat(cmd.x1);
				this.encodeFloat(cmd.y1);
				this.encodeFloat(cmd.x2);
				this.encodeFloat(cmd.y2);
				this.encodeFloat(cmd.radiusX);
				this.encodeFloat(cmd.radiusY);
				break;
			}
			case 69: {
				this.emitOpcode(69);
				this.encodeFloat(cmd.x1);
				this.encodeFloat(cmd.y1);
				this.encodeFloat(cmd.x2);
				this.encodeFloat(cmd.y2);
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void beginShape() {
	}

	@Override
	protected void endShape() {
	}

	@Override
	protected void pushLayer(int objectID) {
		super.pushLayer(objectID);
		// Ids of 0x40000000 and above get no buffer or stack entry, so their commands land in
		// whatever buffer is already current.
		if (objectID >= 0x40000000) {
			return;
		}
		// Rendering the same id again replaces its earlier buffer in objects.
		ValueWriter pw = new ValueWriter();
		objects.put(objectID, pw);
		idStack.add(objectID);
		current = pw;
		objectCount = OZ.maxInt(objectCount, objectID + 1);
	}

	@Override
	protected void popLayer(int objectID) {
		super.popLayer(objectID);
		if (objectID >= 0x40000000) {
			return;
		}
		// When the stack empties, current stays on the last buffer.
		idStack.removeAt(idStack.size() - 1);
		if (idStack.size() > 0) {
			int prevID = idStack.get(idStack.size() - 1);
			if (objects.containsKey(prevID)) {
				ValueWriter pw = (ValueWriter) objects.get(prevID);
				current = pw;
			}
		}
	}

	@Override
	protected void setClipping(boolean clipState) {
	}

	@Override
	protected void encodeFillMode(ParseEvent cmd, boolean fillEnabled, boolean lineEnabled) {
		// When neither flag is set, no fill-mode opcode is written.
		if (fillEnabled && lineEnabled) {
			this.emitOpcode(0x57);
		} else if (fillEnabled) {
			this.emitOpcode(0x76);
		} else if (lineEnabled) {
			this.emitOpcode(0x56);
		}
	}

	@Override
	protected void encodeLineStyle(Style state) {
		if (state == null) {
			return;
		}
		if (this.current.index != state.strokeColor) {
			this.emitOpcode(0x50);
			this.emitCount(state.strokeColor);
			this.current.index = state.strokeColor;
		}
		if (this.current.spacing != state.strokeWidth) {
			this.emitOpcode(0x70);
			this.encodeFloat(state.strokeWidth);
			this.current.spacing = state.strokeWidth;
		}
	}

	@Override
	protected void encodeStrokeWidth(int pw) {
		if (current.offset != pw) {
			emitOpcode(0x46);
			emitCount(pw);
			current.offset = pw;
		}
	}

	@Override
	protected void encodeFillStyle(Style state) {
		// The font name is written through the string table. Each font field is written only when
		// it differs from the buffer's last value.
		if (false == current.label.equals(state.fontName)) {
			emitOpcode(110);
			emitStringRef(state.fontName);
			current.label = state.fontName;
		}
		if (current.weight != state.fontSize) {
			emitOpcode(104);
			encodeFloat(state.fontSize);
			current.weight = state.fontSize;
		}
		if (current.italic != state.italic) {
			emitOpcode(98);
			emitChar(state.italic ? '+' : '-');
			current.italic = state.italic;
		}
		if (current.bold != state.bold) {
			emitOpcode(105);
			emitChar(state.bold ? '+' : '-');
			current.bold = state.bold;
		}
		if (current.ratio != state.lineSpacing) {
			emitOpcode(119);
			encodeFloat(state.lineSpacing);
			current.ratio = state.lineSpacing;
		}
	}

	@Override
	protected void encodeFlags(int objID) {
		if (current.count != objID) {
			emitOpcode(102);
			emitCount(objID);
			current.count = objID;
		}
	}

	@Override
	protected void setAnchor(int anchor) {
		super.setAnchor(anchor);
		if (finished != true) {
			emitOpcode(65);
			emitInt(anchor);
		}
	}

	@Override
	protected void setSeek(int seekID) {
		super.setSeek(seekID);
		// Unlike setAnchor, a seek record is written even after markFinished.
		emitOpcode(115);
		emitInt(seekID);
	}

	@Override
	public void markFinished() {
		this.finished = true;
	}
}
