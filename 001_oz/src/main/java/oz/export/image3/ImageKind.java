/*
 * Base image layer kind; DEFAULT is the shared plain kind with type code 0.
 */
package oz.export.image3;

public class ImageKind
{
	public static final ImageKind DEFAULT = new ImageKind();

	protected ImageKind() { }

	public int getTypeCode() { return 0; }
}
