package oz.export.packet;

/**
 * Packet of type 80 holding a version and seven x,y pairs: scale, skew, translate, pivot, min, max
 * and origin. Every value starts at 0, including the scale, so callers that want a plain identity
 * scale must set it.
 */
public class EllipsePacket extends BasePacket {
	private int version;
	private int scaleX;
	private int scaleY;
	private int skewX;
	private int skewY;
	private int translateX;
	private int translateY;
	private int pivotX;
	private int pivotY;
	private int minX;
	private int minY;
	private int maxX;
	private int maxY;
	private int originX;
	private int originY;

	@Override
	protected void writeBody() {
		buffer.writeInt32LE(version);
		buffer.writeInt32LEAlt(scaleX);
		buffer.writeInt32LEAlt(scaleY);
		buffer.writeInt32LEAlt(skewX);
		buffer.writeInt32LEAlt(skewY);
		buffer.writeInt32LEAlt(translateX);
		buffer.writeInt32LEAlt(translateY);
		buffer.writeInt32LEAlt(pivotX);
		buffer.writeInt32LEAlt(pivotY);
		buffer.writeInt32LEAlt(minX);
		buffer.writeInt32LEAlt(minY);
		buffer.writeInt32LEAlt(maxX);
		buffer.writeInt32LEAlt(maxY);
		buffer.writeInt32LEAlt(originX);
		buffer.writeInt32LEAlt(originY);
	}

	public EllipsePacket(BasePacket parent) {
		super(parent);
		setType(80);
		
		setVersion(0);
		setScale(0,0);
		setSkew(0,0);
		setTranslate(0,0);
		setPivot(0,0);
		setMin(0,0);
		setMax(0,0);
		setOrigin(0,0);
	}

	public void setVersion(int version) {
		this.version = version;
	}
	public void setScale(int scaleX, int scaleY){
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
	public void setSkew(int skewX, int skewY){
		this.skewX = skewX;
		this.skewY = skewY;
	}
	public void setTranslate(int translateX, int translateY){
		this.translateX = translateX;
		this.translateY = translateY;
	}
	public void setPivot(int pivotX, int pivotY){
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}
	public void setMin(int minX, int minY){
		this.minX = minX;
		this.minY = minY;
	}
	public void setMax(int maxX, int maxY){
		this.maxX = maxX;
		this.maxY = maxY;
	}
	public void setOrigin(int originX, int originY){
		this.originX = originX;
		this.originY = originY;
	}
}
