/*
 * Mutable holder for the image properties a FormatDecoder returns: size, frame, scale, colour
 * type, resolution, comment, profile and notes.
 */
package oz.util.image;

import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse enthält Informationen zu einer Bilddatei.
 */
public class ImageInfo {
	
	/**
	 * The value -1 stays in frame index, size and resolution until a setter stores a value; scale
	 * starts at 1.
	 */
	private int frameIndex = -1;
	private int width = -1;
	private int height = -1;
	private boolean progressive;
	private String comment;
	private String profile;
	private List notes;
	private int scale = 1;
	private float dpiX = -1;
	private float dpiY = -1;
	
	public int getHeight() {
		return height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public void addNote(String s) {
		// The notes list is created on the first note, keeps insertion order and accepts
		// duplicates and null.
		if (notes == null) {
			notes = new ArrayList();
		}
		
		notes.add(s);
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public void setProfile(String profile) {
		this.profile = profile;
	}
	
	public int getWidth() {
		return width;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public int getScale() {
		return scale;
	}
	
	public void setScale(int value) {
		scale = value;
	}
	
	public void setDpiX(float value) {
		dpiX = value;
	}
	
	public void setDpiY(float value) {
		dpiY = value;
	}
	
	public void setProgressive(boolean value) {
		progressive = value;
	}
	
	public int getFrameIndex() {
		return frameIndex;
	}
	
	public void setFrameIndex(int value) {
		frameIndex = value;
	}
	
	/**
	 * Starts as ctUNKNOWN, so a decoder that never sets it reports code 9.
	 */
	private ColorType colorType = ColorType.ctUNKNOWN;
	
	public void setColorType(ColorType value) {
		colorType = value;
	}
	
	public ColorType getColorType() {
		return colorType;
	}
	
}
