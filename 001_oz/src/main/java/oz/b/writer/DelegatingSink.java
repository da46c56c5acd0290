/*
 * Forwards each path element that RenderBase.walkCommands reads to a BufferCommand. The stream
 * header goes to setParams, moves, lines, quadratic and cubic segments go to its write methods,
 * and close goes to finish. beginPath and setFlag do nothing.
 */
package oz.b.writer;

public class DelegatingSink extends PathSink {

	private BufferCommand command;

	public DelegatingSink(BufferCommand command) {
		this.command = command;
	}

	/**
	 * Returning true keeps walkCommands reading past the first command, so the whole stream
	 * reaches the BufferCommand.
	 */
	@Override
	public boolean usesByteData() {
		return true;
	}

	@Override
	public void beginPath() {

	}

	@Override
	public void setStyle(int header) {
		this.command.setParams(header);
	}

	@Override
	public void close() {
		this.command.finish();
	}

	@Override
	public void setFlag(boolean open) {

	}

	@Override
	public void moveTo(float x1, float y1, byte[] flags) {
		this.command.writeSprite(x1, y1, flags);
	}

	@Override
	public void lineTo(float x1, float y1, byte[] flags) {
		this.command.writeTile(x1, y1, flags);
	}

	@Override
	public void quadTo(float ctlx, float ctly, float x2, float y2, byte[] flags) {
		this.command.writeTexture(ctlx, ctly, x2, y2, flags);
	}

	@Override
	public void cubicTo(float ctlx1, float ctly1, float ctlx2, float ctly2, float x2, float y2, byte[] flags) {
		this.command.writeQuad(ctlx1, ctly1, ctlx2, ctly2, x2, y2, flags);
	}

}
