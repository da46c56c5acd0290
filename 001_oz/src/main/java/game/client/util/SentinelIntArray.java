/*
 * Every slot starts as -1; clearAll and resetAt bring slots back to it. copy builds a new array of
 * equal size and copies each value across.
 */
package game.client.util;

/**
 * stores integers with a -1 sentinel for unset values
 */
public class SentinelIntArray extends IntValues {

  public SentinelIntArray(int size) {
    super(size);
    for(int i=0;i<size;i++)
      values.set(i,-1);
  }

  public SentinelIntArray copy(){
    var copy=new SentinelIntArray(values.size());
    for(int i=0;i<values.size();i++)
      copy.values.set(i,values.get(i));
    return copy;
  }

  public void clearAll(){
    for(int i=0;i<values.size();i++)
      values.set(i,-1);
  }

  public void resetAt(int index){
    values.set(index,-1);
  }

  /**
   * The value comes first and the index second, the reverse of a usual set call.
   */
  public void put(int value, int index){
    values.set(index,value);
  }
}
