/*
 * Script builtin currentRowCount: locates a record source for the current document, dataset, row
 * and shape, using datasetKey and datasetName, and pushes a row count as an IntValue. Without a
 * document it returns without pushing anything.
 */
package oz.script.builtin;

import app.core.IntRef;
import oz.client.data.FieldValueUtil;
import oz.client.data.RecordSource;

public class CurrentRowCount extends Operation
{
  /**
   * Both fields are public, default to empty strings rather than null, and are read only when
   * execute runs.
   */
  public String datasetKey = "";
  public String datasetName = "";

  public CurrentRowCount(int argCount) {
    super(argCount);
  }

  public CurrentRowCount(OzScriptContext parser, int argCount) {
    super(parser, argCount);
  }

  @Override
  public void execute()
  {
    if (this.context.document == null) return;

    String dSetName = null;
    IntRef refIndex = new IntRef(0);

    RecordSource source = 
      FieldValueUtil.locateDataSet(
      this.context.document, this.context.dataSet, this.context.rowIndex, 
      this.context.shape, this.datasetKey, this.datasetName, "", refIndex);

    // allowEmpty comes from the document's ignore-null setting in ScriptHost, so a missing dataset
    // then yields 0 instead of an error.
    if (source == null) {
      if (this.context.allowEmpty)
      {
        this.context.stack.push(new IntValue(0));
        return;
      }
      throw new OzException(this.line, this.column, 3, this.context.name + ": You must select dataset: " + this.datasetName);
    }

    int rowCount = 0;
    try
    {
      // locateDataSet writes refIndex. A negative value means the current row index is used, so
      // row index 4 gives a count of 5; otherwise getFieldOffset of that index is the count.
      if (refIndex.value < 0)
        rowCount = source.getRowIndex() + 1;
      else
        rowCount = source.getFieldOffset(refIndex.value);
    }
    catch (Error ex)
    {
      // Only java.lang.Error is caught, and it is reported as an unknown data set.
      throw new OzException(this.line, this.column, 2, this.context.name + ":currentRowCount: unknown data set '" + this.datasetName + "'");
    }

    this.context.stack.push(new IntValue(rowCount));
  }
}
