/*
 * A print-titles defined name that builds its reference text from a sheet name and optional row
 * and column ranges, all starting empty.
 */
package app.export.excel.model;

import oz.export.ExportUtil;

public class PrintTitlesName2 extends PrintTitlesName {
 private String sheetName;
 private String rowRange;
 private String columnRange;

    public PrintTitlesName2() {
        name = "_xlnm.Print_Titles";
        sheetName = "";
        rowRange = "";
        columnRange = "";
    }

    public void setSheetName(String name) {
        sheetName = name;
    }

    public void setRowRange(String range) {
        rowRange = range;
    }

    public void setColumnRange(String range) {
        columnRange = range;
    }

    @Override
    public String buildReference() {
        int rowLength = rowRange.length();
        int columnLength = columnRange.length();
        String escaped = ExportUtil.escapeXml(sheetName);
        String quoted = '\'' + escaped + '\'';
        if ((rowLength > 0) && (columnLength > 0)) {
            return quoted + '!' + rowRange + ',' + quoted + '!' + columnRange;
        }
        if ((rowLength > 0) && (columnLength == 0)) {
            return quoted + '!' + rowRange;
        }
        if ((rowLength == 0) && (columnLength > 0)) {
            return quoted + '!' + columnRange;
        }
        return "";
    }
}
