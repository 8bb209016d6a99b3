// Stand-in of the platform: the reader of an uploaded .xlsx that feeds a SheetHandler sheet by sheet.
package kd.bos.impt;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.model.CommentsTable;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTDataValidation;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTDataValidations;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.STDataValidationType;

public class ExcelReader {

    /**
     * Per sheet: its rows, its list validations, its comments, then endDocument. Stops after a
     * sheet when the handler is interrupted. A handler's exception comes out wrapped.
     */
    public void read(InputStream in, SheetHandler handler) throws Exception {
        try (XSSFWorkbook book = new XSSFWorkbook(in)) {
            Set<String> names = new LinkedHashSet<>();
            for (int i = 0; i < book.getNumberOfSheets(); i++) {
                names.add(book.getSheetName(i));
            }
            handler.sheetNames = names;
            for (int i = 0; i < book.getNumberOfSheets(); i++) {
                XSSFSheet sheet = book.getSheetAt(i);
                String name = sheet.getSheetName();
                handler.sheetName = name;
                handler.rowCount = sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1;
                try {
                    for (Row row : sheet) {
                        handler.handleRow(parse(name, row));
                    }
                    handler.handleDataValidation(listValidations(sheet));
                    Map<String, CommentsTable> comments = new HashMap<>();
                    for (POIXMLDocumentPart part : sheet.getRelations()) {
                        if (part instanceof CommentsTable) {
                            comments.put(name, (CommentsTable) part);
                        }
                    }
                    handler.handleSheetComments(comments);
                    handler.endDocument();
                } catch (Exception e) {
                    throw new Exception(e.getMessage(), e);
                }
                names.remove(name);
                if (handler.isInterrupt()) {
                    break;
                }
            }
        }
    }

    private SheetHandler.ParsedRow parse(String sheetName, Row row) {
        Map<Integer, String> data = new TreeMap<>();
        Map<Integer, JSONObject> styles = new HashMap<>();
        for (Cell cell : row) {
            String text = text(cell, cell.getCellType());
            if (text == null || text.isEmpty()) {
                continue;
            }
            data.put(cell.getColumnIndex(), text);
            JSONObject style = new JSONObject();
            String fmt = cell.getCellStyle().getDataFormatString();
            if (fmt != null && !"General".equals(fmt) && !"@".equals(fmt)) {
                style.put("fmt", fmt);
            }
            styles.put(cell.getColumnIndex(), style);
        }
        return new SheetHandler.ParsedRow(sheetName, row.getRowNum(), data, styles);
    }

    private String text(Cell cell, CellType type) {
        switch (type) {
            case STRING:
                return cell.getStringCellValue();
            case BOOLEAN:
                return String.valueOf(cell.getBooleanCellValue());
            case FORMULA:
                return text(cell, cell.getCachedFormulaResultType());
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    LocalDateTime t = cell.getLocalDateTimeCellValue();
                    return t.format(DateTimeFormatter.ofPattern(
                            t.toLocalTime().toSecondOfDay() == 0 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss"));
                }
                return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
            default:
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    private Set<SheetHandler.CellValidation> listValidations(XSSFSheet sheet) {
        Set<SheetHandler.CellValidation> result = new HashSet<>();
        CTDataValidations all = sheet.getCTWorksheet().getDataValidations();
        if (all != null) {
            for (CTDataValidation v : all.getDataValidationList()) {
                if (v.getType() == STDataValidationType.LIST && v.getFormula1() != null) {
                    result.add(new SheetHandler.CellValidation(sheet.getSheetName(),
                            String.join(" ", (List<String>) v.getSqref()), v.getFormula1()));
                }
            }
        }
        return result;
    }
}
