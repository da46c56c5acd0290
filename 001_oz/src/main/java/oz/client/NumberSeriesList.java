package oz.client;

import common.io.CJDataInputStream;
import common.io.CJDataOutputStream;

import java.io.IOException;

import app.core.DoubleArray;
import app.core.OZ;
import app.core.ObjectList;

/** The series list is 0 to many vectors.  Each vector is an ordered pair list.  The full list
  * is allocated as an ObjectList of DoubleArray objects, one for each successive series in the list.
  * An entry can be <i>null</i> to indicate an empty series.  An empty string in
  * text format gives a null list. */
public class NumberSeriesList
{
  private ObjectList series;

  private void clearSeries()
   {
     series = null;
   }

  /**
   * Reads the layout written by writeTo: a presence flag, a count, then per series a flag and its
   * values; encodingVersion is unused.
   */
  public NumberSeriesList(final CJDataInputStream in, final int encodingVersion) throws IOException
   {
     final boolean hasSeries = in.readBoolean();
     if (hasSeries) {
       series = new ObjectList(DoubleArray.class);
       final int n = in.readInt();
       for (int s = 0; s < n; s++)
        { final boolean hasVector = in.readBoolean();
          if (hasVector)
           { final int m = in.readInt();
             final DoubleArray vector = new DoubleArray();
             for (int t = 0; t < m; t++)
              { vector.push(OZ.readFloatOrNan(in));
              }
             series.add(vector);
           }
          else
           { series.add(null); }
         }
      }
     else { series = null; }
   }

  /** Parses series separated by ';', each made of space-separated numbers. */
  public NumberSeriesList(final String s)
   { series = null;
     final String serialized = OZ.trim2(s);
     // Blank input leaves the list null.
     if (serialized.length() < 1) return;
     int pos;
     int prev = 0;
     if ((pos = serialized.indexOf(';', prev)) < 0)
      { final DoubleArray vector = parseVector(serialized);
        if (vector != null)
         { series = new ObjectList(DoubleArray.class);
           series.add(vector);
         }
        return;
      }
     series = new ObjectList(DoubleArray.class);
     do
      { final DoubleArray vector = parseVector(OZ.trim2(OZ.safeSubstring(serialized,prev,pos - prev)));
        series.add(vector);
        prev = pos + 1;
      } while ((pos = serialized.indexOf(';',prev)) != -1 && prev < serialized.length());
     final DoubleArray vector = parseVector(OZ.trim2(OZ.right(serialized,serialized.length() - prev)));
     series.add(vector);

     // A multi-series form that ends with fewer than two entries is discarded entirely.
     if (series.size() < 2) clearSeries();
   }

  /** @return Positive values of the phrase as an even-length vector, or null for fewer than two. */
  private DoubleArray parseVector(final String phrase)
   { final String serialized = OZ.trim2(phrase);
     if (serialized.length() < 1) return null;
     int pos;
     int prev = 0;
     // A single number without spaces cannot form a pair, so it yields null.
     if ((pos = serialized.indexOf(' ', prev)) < 0) return null;
     DoubleArray vector = new DoubleArray();
     do
      { double d = OZ.parseDoubleLenient(OZ.trim2(OZ.safeSubstring(
            serialized, prev, (pos - prev))));
        // Zero, negative and unparseable values are dropped rather than kept as placeholders.
        if (d > 0d)
          vector.push(d);
        prev = pos + 1;
      } while ((pos = serialized.indexOf(' ', prev)) != -1 && prev < serialized.length());
     double d = OZ.parseDoubleLenient(OZ.trim2(OZ.right(
         serialized, serialized.length() - prev)));
     if (d > 0d)
      
       vector.push(d);

     // An odd count drops the last value so the vector holds whole ordered pairs; for example "1 2
     // 3" gives 1 2.
     if (vector.length() < 2) vector = null;
     else if (vector.length() % 2 == 1)
      vector.pop();

     return vector;
   }

  public ObjectList getSeries() { return series; }
  /** @return NULL or the vector for given <tt><i>axis</i></tt>. Negative input returns null;
    * inputs above the highest index return the last series. */
  public DoubleArray getVector(final int axis)
   { if (series == null) return null;
     if (axis < 0) return null;
     // Indices past the end repeat the last series, which may itself be null.
     if (series.size() <= axis)
      { if (series.size() > 0) return (DoubleArray)series.get(series.size() - 1);
        else return null;
      }
     return (DoubleArray)series.get(axis);
   }

  /** Format is space-separated numbers per series, series separated by ';'. */
  @Override public String toString()
   { if (series != null)
      { final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < series.size(); i++)
         { double d;
           final DoubleArray vector = (DoubleArray)series.get(i);
           if (i > 0)
            sb.append(';');
           if (vector != null)
            for (int j = 0; j < vector.length(); j++)
             { d = vector.get(j);
               final int digit = (int)d;
               if (j > 0) sb.append(' ');
               // Whole values print without a decimal part, so 2.0 prints as 2.
               if (digit == d) sb.append(OZ.stringRep(digit));
               else sb.append(OZ.stringRep(d));
             }
         }
        return sb.toString();
      }
     else return "";
   }
  /** Binary form, read back by the stream constructor. */
  public void writeTo(final CJDataOutputStream out, final int encodingVersion)
  throws IOException
   {
     if (series != null)
      { out.writeBoolean(true);
        final int n = series.size();
        out.writeInt(n);
        for (int s = 0; s < n; s++)
         { final DoubleArray vector = (DoubleArray)series.get(s);
           if (vector != null)
            { out.writeBoolean(true); // for this vector
              final int m = vector.length();
              out.writeInt(m);
              for (int t = 0; t < m; t++)
               OZ.writeFloatOrNan(out, (float) vector.get(t));
            }
           else out.writeBoolean(false);
         }
      }
     else out.writeBoolean(false);
   }

  @Override public boolean equals(final Object one)
   { if (this == one) return true;
     if (!(one instanceof NumberSeriesList)) return false;

     final NumberSeriesList a = (NumberSeriesList)this, b = (NumberSeriesList)one;
     final ObjectList series_a = a.getSeries(), series_b = b.getSeries();
     if (series_a == null || series_b == null)
      { if (series_a == null && series_b == null) return true;
        return false;
      }
     if (series_a.size() != series_b.size()) return false;
     for (int s = 0; s < series_a.size(); s++)
      { final DoubleArray vector_a = (DoubleArray)series_a.get(s),
                    vector_b = (DoubleArray)series_b.get(s);
        if (vector_a == null || vector_b == null)
         { if (vector_a == null && vector_b == null)
            continue;
           else return false;
         }
        if (vector_a.length() != vector_b.length()) return false;
        for (int t = 0; t < vector_a.length(); t++)
        { if (vector_b.get(t) != vector_a.get(t)) return false; }
      }
    return true;  // Equal
  }

 }
