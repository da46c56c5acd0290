/*
 * Keeps a list of ShapeProperties and looks entries up either by their index value or, ignoring
 * case, by their content string. Each lookup returns the matching entry's index, or -1 when none
 * matches.
 */
package oz.client.editor;

import app.core.OZ;
import app.core.ObjectList;
import app.client.shape.ShapeProperties;

public class ClientAction
{
  private ObjectList shapes;

  public ClientAction()
  {
    shapes = new ObjectList( ShapeProperties.class );
  }

  public void add( ShapeProperties info )
  {
    shapes.add( info );
  }

  /**
   * Returns eval's own index when a stored entry has the same index, so the result only confirms
   * presence.
   */
  public int findId( ShapeProperties eval )
  {
    for( int i = 0; i < shapes.size(); i ++ )
    {
      ShapeProperties dr = (ShapeProperties)shapes.get( i );
      if( dr.getIndex() == eval.getIndex() )
        return dr.getIndex();
    }
    return -1;
  }

  public int idByName( String sn )
  {
    for( int i = 0; i < shapes.size(); i ++ )
    {
      ShapeProperties dr = (ShapeProperties)shapes.get( i );
      if (OZ.compareIgnoreCase(sn, dr.getContent()) == 0 )
        return dr.getIndex();
    }
    return -1;
  }

  public void removeById( int id )
  {
    for( int i = 0; i < shapes.size(); i++ )
    {
      ShapeProperties eval = (ShapeProperties)shapes.get(i);
      if( eval.getIndex() == id )
        shapes.remove( i );
    }
  }
}
