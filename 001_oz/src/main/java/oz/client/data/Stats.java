/*
 * Weight and index tied to a data set; the second constructor takes both from another Stats when
 * one is given.
 */
package oz.client.data;

class Stats {
  public double weight;
  public int index;
  public final DataSetBase sda;

  public Stats(DataSetBase sda) {
    this(sda, null);
  }

  public Stats(DataSetBase sda, Stats wa) {
    this.sda = sda;
    if(wa != null) {
      index = wa.index;
      weight = wa.weight;
    }
  }
}
