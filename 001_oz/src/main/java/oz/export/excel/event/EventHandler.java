package oz.export.excel.event;

import app.core.OZ;

/** Notices of the workbook writer about images Excel may not show as exported. */
public class EventHandler
{
    private static int count;

    /** A bitmap with alpha bit fields was written (Excel shows such DIBs without their alpha). */
    public static void handle()
    {
        count++;
        OZ.debugPrint( "xls export: bitmap with alpha bit fields (" + count + ")" );
    }
}
