package oz.viewer.dialogs;

import oz.viewer.form.ViewerUtil;
import oz.viewer.options.PngSettings;

/**
 * PNG saving: the same zoom option as GIF (png.zoom).
 */
public class PngOptionPanel extends GifOptionPanel
{
    public PngOptionPanel(PngSettings settings)
    {
        super(settings);
    }

    @Override
    protected String getTabTitle()
    {
        return ViewerUtil.localize("png.option.dlg.tab.title");
    }
}
