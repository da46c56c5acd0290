package oz.viewer.controller;

/** Extension attached to the viewer. */
public class ViewerExtension
{
}
