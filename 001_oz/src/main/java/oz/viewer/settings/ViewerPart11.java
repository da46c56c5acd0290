/*
 * Empty class; PartRegistry keeps one shared instance of it.
 */
package oz.viewer.settings;

public class ViewerPart11 {
}
