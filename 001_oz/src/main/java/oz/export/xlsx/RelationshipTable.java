/*
 * Hands out sequential relationship ids starting at 1 and appends a Relationship for each one.
 */
package oz.export.xlsx;

import app.core.ObjectList;

public class RelationshipTable
{
  public ObjectList relationships = new ObjectList(Relationship.class);
  private int nextId = 1;

  public int addRelationship(int type, String target) {
    relationships.add(new Relationship(nextId, type, target));
    return nextId++;
  }
}
