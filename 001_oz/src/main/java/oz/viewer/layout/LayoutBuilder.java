package oz.viewer.layout;

/** Builds the page layout of the viewer. */
public class LayoutBuilder
{
}
