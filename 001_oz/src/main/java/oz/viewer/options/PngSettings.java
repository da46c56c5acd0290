package oz.viewer.options;

import oz.viewer.settings2.ViewerContext;
import oz.viewer.settings2.GifSettings;

/**
 * PNG export options (png.path, png.filename, png.zoom, png.savecomment, png.savememo): the same
 * set as the GIF export, kept as a group of its own.
 */
public class PngSettings extends GifSettings
{
	public PngSettings(ViewerContext context)
	{
		super(context);
	}
}
