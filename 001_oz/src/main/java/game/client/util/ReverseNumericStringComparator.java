/*
 * Descending counterpart: larger parsed values sort first, and ties use reversed string order.
 */
package game.client.util;

import app.core.OZ;

class ReverseNumericStringComparator extends KeyComparator
{
	@Override
	public int compare(String a, String b)
	{
		double z2 = OZ.parseDoubleLenient(b);
		double z1 = OZ.parseDoubleLenient(a);
		return (z2 > z1) ? 1 : ((z2 == z1) ? b.compareTo(a) : -1);
	}
}
