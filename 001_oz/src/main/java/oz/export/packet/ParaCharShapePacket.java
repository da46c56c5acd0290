package oz.export.packet;

import app.core.IntList;

/**
 * Packet of type 68 holding x,y pairs, written in order as two 32-bit values each.
 */
public class ParaCharShapePacket extends BasePacket {
	private IntList xValues = new IntList();
	private IntList yValues = new IntList();
	
	@Override
	protected void writeBody() {
		for (int i=0; i<xValues.size(); i++) {
			buffer.writeInt32LE(xValues.get(i));
			buffer.writeInt32LE(yValues.get(i));
		}
	}

	public ParaCharShapePacket(BasePacket parent) {
		super(parent);
		setType(68);
		
		addPoint(0,0);
	}
	
	/**
	 * An x of 0 starts the list over, so the constructor's (0,0) point is dropped when the next x
	 * of 0 is added. The parent must be a ParaHeaderPacket, or the cast throws.
	 */
	public void addPoint(int x, int y) {
		if (x == 0) {
			xValues.clear();
			yValues.clear();
		}
		xValues.add(x);
		yValues.add(y);
		// keep the parent's count in step with the point count
		((ParaHeaderPacket)getParent()).setThickness((short)xValues.size());
	}
	
	public void shiftPoints(int shift) {
		for (int i=0; i<xValues.size(); i++) {
			// Only x values move, each by half the shift with integer division, so a shift of 5
			// moves them by 2 and -5 by -2.
			xValues.set(i, xValues.get(i) + (shift / 2));
		}
	}
}
