/*
 * Wraps the parameter dictionary a decode used; DEFAULT wraps an empty dictionary.
 */
package oz.export.filter;

import oz.export.pdf.cos.CosDict;

public final class FilterParams
{
	public static final FilterParams DEFAULT = new FilterParams(new CosDict());
	
	private final CosDict params;
	
	FilterParams(CosDict params)
	{
		this.params = params;
	}
}
