/*
 * Base for stream filters: decode turns encoded bytes from in into decoded bytes on out, encode
 * does the reverse.
 */
package oz.export.filter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oz.export.pdf.cos.CosArray;
import oz.export.pdf.cos.CosDict;
import oz.export.pdf.cos.CosObject;
import oz.export.pdf.cos.CosName;

public abstract class StreamFilter
{
	protected StreamFilter()
	{
	}

	public abstract FilterParams decode(InputStream in, OutputStream out, CosDict params, int index)
		throws IOException;

	public abstract void encode(InputStream in, OutputStream out, CosDict params)
		throws IOException;

	/**
	 * Reads the entry under DECODE_PARMS or DP. A single dictionary serves any index, and an array
	 * supplies the dictionary at index. Anything else yields an empty dictionary, never null.
	 */
	protected CosDict getDecodeParams(CosDict params, int index)
	{
		CosObject obj = params.get(CosName.DECODE_PARMS, CosName.DP);
		if (obj instanceof CosDict) {
			return (CosDict)obj;
		} else if (obj instanceof CosArray) {
			CosArray array = (CosArray)obj;
			if (index < array.size() && array.get(index) instanceof CosDict) {
				return (CosDict)array.get(index);
			}
		}

		return new CosDict();
	}
}
