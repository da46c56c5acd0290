/*
 * Orders strings by leniently parsed numeric value, breaking ties with String.compareTo.
 */
package game.client.util;

import app.core.OZ;

class NumericStringComparator
  extends KeyComparator
{

  @Override
  public int compare(String a, String b) {
    double va= OZ.parseDoubleLenient(a);
    double vb=OZ.parseDoubleLenient(b);
    return va>vb?1:va==vb?a.compareTo(b):-1;
  }
}
