/*
 * Holds a list of axis settings that round-trips through one text string. Records are joined by a
 * fixed multi-character separator, and each record is space-separated fields. parse rebuilds the
 * list from such text, and serialize writes it back, choosing each record's layout by axis id.
 */
package app.client.shape.chart;

import app.core.OZ;
import app.core.ObjectList;
import oz.util.StringSplitter;

public class LabelSet
{
  public ObjectList items;

  public LabelSet()
  {
    items=null;
  }

  public LabelSet(LabelSet copy)
  {
    // A null list in the source stays null here.
    if(copy.items != null) items = new ObjectList(AxisSettings.class,copy.items);
    else items=null;
  }

  public void parse(String text)
  {
    if(items!=null)
    {
      items=null;
    }

    // Empty text leaves items null rather than an empty list, so serialize then returns an empty
    // string.
    if(text.length() < 1) return;

    String parsed[] = StringSplitter.split("#%$oz*&^",text);

    if(items==null) items = new ObjectList(AxisSettings.class);

    for(int i=0;i<parsed.length;i++)
    {
      // Blank records between separators are skipped.
      if(OZ.isNullOrEmptyText(parsed[i])) continue;

      String ln[] = StringSplitter.split(" ",parsed[i]);

      AxisSettings rz = new AxisSettings();

      // Fields are id, title, then min; a seven-field record then carries color, scale, offset and
      // padding, and any other record carries max and color.
      rz.axisId = OZ.parseIntLenient(ln[0]);
      rz.title = ln[1];

      // The words MIN and MAX map to fixed large values of opposite sign instead of being parsed.
      if(ln[2].equals("MIN")) rz.minValue = 3.65441351E08;
      else if(ln[2].equals("MAX")) rz.minValue = -3.65441351E08;
      else rz.minValue = OZ.parseDoubleLenient(ln[2]);

      if(ln.length==7)
      {
        rz.color = OZ.parseIntLenient(ln[3]);
        rz.scale = OZ.parseFloat(ln[4]);
        rz.offset = OZ.parseFloat(ln[5]);
        rz.padding = OZ.parseFloat(ln[6]);
      }
      else
      {
        if(ln[3].equals("MIN")) rz.maxValue = 3.65441351E08;
        else if(ln[3].equals("MAX")) rz.maxValue = -3.65441351E08;
        else rz.maxValue = OZ.parseDoubleLenient(ln[3]);

        rz.color = OZ.parseIntLenient(ln[4]);
      }

      items.add(rz);
    }
  }

  public String serialize()
  {
    if(items == null || items.size()==0) return "";

    ObjectList temp=new ObjectList(String.class,items.size());

    for(int i=0;i<items.size();i++)
    {
      AxisSettings k = (AxisSettings)items.get(i);

      // Axis 1 is written in the seven-field layout and every other axis in the five-field one,
      // which parse tells apart by field count.
      if(k.axisId == 1)
      {
        temp.set(i,String.format("%d %s %f %d %.3ff %.3f %.3f",k.axisId,k.title,k.minValue,k.color,k.scale,k.offset,k.padding));
        temp.set(i,String.format("%d %s %f %d %.3f %.3f %.3f",k.axisId,k.title,k.minValue,k.color,k.scale,k.offset,k.padding));
      }
      else temp.set(i,String.format("%d %s %s %s %d",k.axisId,k.title,k.minValue,k.maxValue,k.color));
    }

    // Records are joined with the same separator that parse splits on.
    return StringSplitter.join("#%$oz*&^",temp);
  }
}
