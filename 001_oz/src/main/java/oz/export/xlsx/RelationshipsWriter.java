/*
 * Writes a relationships part: the inherited header, then the table's list through the inherited
 * writeRelationshipList.
 */
package oz.export.xlsx;

import oz.export.stream.BaseStream;

public class RelationshipsWriter extends XlsxPart
{
  public RelationshipsWriter(BaseStream stream)
  {
    super(stream);
  }

  public void writeRelationships(RelationshipTable table) {
    writeHeader();
    writeRelationshipList(table);
  }
}
