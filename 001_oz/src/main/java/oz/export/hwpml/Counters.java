/*
 * Holds running counts of tables, rows and cells; reset sets all three to zero.
 */
package oz.export.hwpml;

public class Counters
{
	public void reset()
	{
		tables=0;
		rows=0;
		cells=0;
	}
	
	public int     tables=0;
	public int     rows=0;
	public int     cells=0;
}
