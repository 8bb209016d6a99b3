// Stand-in of the platform: the handler that ExcelReader feeds with a workbook's rows, sheet by sheet.
package kd.bos.impt;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Set;

import org.apache.poi.xssf.model.CommentsTable;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class SheetHandler extends DefaultHandler {

    private boolean interrupt;
    String sheetName;
    int rowCount;
    Set<String> sheetNames;

    /** One row of the sheet being read. */
    public abstract void handleRow(ParsedRow row);

    /** Called when a sheet has been read to its end. */
    @Override
    public void endDocument() throws SAXException {
    }

    /** The sheet's list validations, after its rows. */
    public void handleDataValidation(Set<CellValidation> validations) {
    }

    /** The sheet's comments by sheet name, after its validations. */
    public void handleSheetComments(Map<String, CommentsTable> comments) {
    }

    /** True stops the reader after the current sheet. */
    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    public boolean isInterrupt() {
        return interrupt;
    }

    /** The current sheet's last row number + 1. */
    public int getRowCount() {
        return rowCount;
    }

    public String getSheetName() {
        return sheetName;
    }

    /** The names of the sheets not yet finished; live, a handler may remove from it. */
    public Set<String> getSheetNames() {
        return sheetNames;
    }

    public static class ParsedRow {
        private final String sheetName;
        private final int rowNum;
        private final Map<Integer, String> data;
        private final Map<Integer, JSONObject> styles;

        public ParsedRow(String sheetName, int rowNum, Map<Integer, String> data, Map<Integer, JSONObject> styles) {
            this.sheetName = sheetName;
            this.rowNum = rowNum;
            this.data = data;
            this.styles = styles;
        }

        public String getSheetName() {
            return sheetName;
        }

        public int getRowNum() {
            return rowNum;
        }

        /** Cell texts by column index; blank cells are absent. */
        public Map<Integer, String> getData() {
            return data;
        }

        /** One style per cell of getData: "fmt" holds a number format. */
        public Map<Integer, JSONObject> getStyles() {
            return styles;
        }

        public String get(int index) {
            return data.get(index);
        }

        public boolean isEmpty() {
            return data.isEmpty();
        }
    }

    public static class CellValidation {
        private final String sheetName;
        private final String range;
        private final String validation;

        public CellValidation(String sheetName, String range, String validation) {
            this.sheetName = sheetName;
            this.range = range;
            this.validation = validation;
        }

        public String getSheetName() {
            return sheetName;
        }

        /** Space-separated areas, e.g. "B5:B10 D5". */
        public String getRange() {
            return range;
        }

        /** The list formula, e.g. "\"a,b\"" or "dropdown_items_sheet!$A$1:$A$3". */
        public String getValidation() {
            return validation;
        }
    }
}
