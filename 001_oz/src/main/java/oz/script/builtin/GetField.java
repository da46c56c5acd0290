/*
 * Reads one field value from a record source. FieldValueUtil.locateDataSet finds the source from
 * the context's document, dataset, row index and shape, and fieldName is checked against that
 * source. The value is then fetched at the current row or, given an integer argument, at that row
 * number, after which the source's position is put back. Lookup and fetch failures raise
 * OzException with code 3; a missing dataset, when allowed, or a non-integer argument yields
 * Null.NULL. splitName and matchesAny are standalone name helpers.
 */
package oz.script.builtin;

import app.core.IntRef;
import oz.client.data.FieldValueUtil;
import oz.client.data.RecordSource;
import oz.client.data.SourceException;

public class GetField extends Operation
{
	public GetField(int l) { super(l); }
	public GetField(OzScriptContext x,int l) { super(x,l); }

    public String schemaName = "";
    /**
     * tableName, datasetName and fieldName are passed to locateDataSet, and datasetName also
     * labels the error messages.
     */
    public String tableName = "";
    public String datasetName = "";
    public String fieldName = "";


    public boolean found;
    /**
     * execute sets this to the value returned by getFieldType for fieldName, not to the field
     * index itself.
     */
    int fieldIndex;

    @Override
    public void execute(){
        int rowno = -1;
        RecordSource ods = null;
        // locateDataSet fills this in, and it is later passed as the first argument to isValidAt,
        // advanceWith and fetchFieldValue; a negative value is raised to 0 before the row-number
        // lookup.
        IntRef ir = new IntRef(0);
        try {
            if (context.document != null) {
                ods = FieldValueUtil.locateDataSet(context.document, context.dataSet, context.rowIndex,
                        context.shape, tableName, datasetName, fieldName, ir);
                if (ods == null) {
                    // A missing dataset produces Null.NULL instead of an error only when
                    // allowMissingDataSet is set.
                    if (context.allowMissingDataSet  == false) {
                        throw new OzException(line, column, 3,
                                              context.name+": You must select dataset: " + datasetName);
                    }
                    // The argument is still evaluated and popped, so its side effects run, but the
                    // result is Null.NULL whatever the argument holds.
                    if (args != null && args.size() > 0) {
                        // 第1引数の連番参照
                        getArg(0).execute();
                        Object opr1 = context.stack.pop();
                        if (opr1 instanceof IntValue) {
                            rowno = ((IntValue)(opr1)).getValue();
                            if (ir.value < 0) ir.value = 0;
                            context.stack.push(Null.NULL);
                            return;
                        } else {
                            context.stack.push(Null.NULL);
                            return;
                        }
                    }
                    if (ods == null) {
                        throw new OzException(line, column, 3,
                                              context.name+": unknown error occurred: " + datasetName + ": ods is null");
                    }
                    context.stack.push(Null.NULL);
                    return;
                }

                try {
                    // fieldName is validated up front. A SourceException keeps the source's own
                    // message, and any other failure is reported as an illegal field name.
                    fieldIndex = ods.getFieldType(ods.getFieldIndex(fieldName));
                } catch (SourceException ex) {
                    String msg = ex.GetErrorMessageSuper();
                    throw new OzException(line, column,
                                          3,
                                          context.name+": "+msg);
                } catch (Throwable th) {
                    throw new OzException(line, column,
                                          3,
                                          context.name+": Illigal field name '"+fieldName+"'." +
                                          "\nDataSet infomation seems to be destoryed.[1]"
                                          );
                }
            }

            // 第一引数は連番の場合
            if (args != null && args.size() > 0) {
                // 第1引数の連番参照
                getArg(0).execute();
                Object opr1 = context.stack.pop();
                if (opr1 instanceof IntValue) {
                    rowno = ((IntValue)(opr1)).getValue();
                    try {
                        if (ir.value < 0) ir.value = 0;
                        if (ods.isValidAt(ir.value, rowno)) {
    
                            // The current row is saved before advanceWith moves the source to
                            // rowno, so the position can be put back after the read.
                            int oldPos = ods.getRowIndex();
                            int wpos = ods.advanceWith(ir.value, rowno, true);
    
                            context.stack.push(FieldValueUtil.fetchFieldValue(
                                context.shape, context.name, this.fieldName, ods, ir.value,
                                ods.getFieldType(ods.getFieldIndex(fieldName)),
                                this.line,
                                this.column
                            ));
    
                            // The source first moves back using the value advanceWith returned,
                            // then setPosition restores the saved row, so the source ends where it
                            // started.
                            ods.advanceWith(ir.value, wpos, true);
                            ods.setPosition(oldPos);
                        } else {
                            context.stack.push(Null.NULL);
                        }
                    } catch (Throwable e) {
                        throw new OzException(line, column, 3,
                                              context.name+": unknown error occurred: " + datasetName + ": "+e.getMessage());
                    }
                } else {
                    context.stack.push(Null.NULL);
                }
            } else {
                if (ods == null) {
                    throw new OzException(line, column, 3, context.name+": unknown error occurred: "
                                          + datasetName + ": ods is null");
                }

                context.stack.push(FieldValueUtil.fetchFieldValue(
                        context.shape, context.name, this.fieldName, ods, ir.value,
                        ods.getFieldType(ods.getFieldIndex(fieldName)),
                        this.line,
                        this.column)
                );
            }
        } catch (Exception ex) {
            throw new OzException(line, column, 3, context.name+": unknown error occurred: "+datasetName + ": " +ex.getMessage());
        }
    }
    /*
     * static 文字列ユーティリティ
     */

    public static String[] splitName(String name) {
        // Splits at the first dot after position 0, so a leading dot is kept: "a.b.c" gives ["a",
        // "b.c"], ".x" gives [null, ".x"] and "x" gives [null, "x"].
        String[] names = new String[2];
        int index = name.indexOf(".",1); // 0番目のドット区切りは関知しない
        if (index > 0) {
            names[0] = name.substring(0, index);
            names[1] = name.substring(index + 1, name.length());
        } else {
            names[0] = null;
            names[1] = name;
        }
        return names;
    }

    /**
     * A null target list matches everything. Otherwise the parts are joined, with null treated as
     * "", and compared exactly with each target, so ("ab", null, "c") matches only "abc" and an
     * empty list never matches.
     */
    public static boolean matchesAny(String[] targets, String part1, String part2, String part3) {
        if (targets == null) {
            return true;
        }
        boolean found = false;
        String t1 = (part1 != null) ? part1 : "";
        String t2 = (part2 != null) ? part2 : "";
        String t3 = (part3 != null) ? part3 : "";
        String unqName = (t1) + (t2) + (t3);
        for (int i = 0; i < targets.length; i++) {
            if (targets[i].equals(unqName)) {
                found = true;
                break;
            }
        }
        return found;
    }
}
