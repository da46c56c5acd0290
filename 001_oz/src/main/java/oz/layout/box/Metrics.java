/*
 * Plain mutable holder for leading, ascent and descent; it computes nothing.
 */
package oz.layout.box;

public class Metrics {

	public double leading = 0.0f;
	public int ascent, descent;
	
}
