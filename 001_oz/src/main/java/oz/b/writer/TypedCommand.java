/*
 * Makes the record type a per-instance value: getType returns the public typeCode, which is 114
 * until reassigned.
 */
package oz.b.writer;

public class TypedCommand extends ColorCommand
{
  public int typeCode = 114;

  @Override
  public int getType()
  {
    return typeCode;
  }
}
