package app.core;

/**
 * A colour as hue, saturation and brightness, each on a 0 to 255 scale (see OZ.toHsb and
 * OZ.fromHsb).
 */
public class HsbColor
{
	public int hue;
	public int saturation;
	public int brightness;

	public HsbColor(int hue, int saturation, int brightness)
	{
		this.hue = hue;
		this.saturation = saturation;
		this.brightness = brightness;
	}
}
