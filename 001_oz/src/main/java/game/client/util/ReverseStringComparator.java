/*
 * Sorts strings in descending order by swapping compareTo's operands, so "b" comes before "a".
 */
package game.client.util;

class ReverseStringComparator
  extends KeyComparator{
  @Override
  public int compare(String a, String b) {
    return b.compareTo(a);
  }
}
