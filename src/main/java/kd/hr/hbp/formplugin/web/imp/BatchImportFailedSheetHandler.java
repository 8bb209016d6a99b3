/*
 * Rebuilds an uploaded import workbook as a streaming error workbook, which the sheet parser fills
 * row by row through handleRow. On the main sheet, rows the import logger marks as succeeded are
 * dropped, and each remaining data row gets its merged error messages in column 0. When the source
 * had no error column, the source columns are shifted one to the right. Later sheets and the
 * dropdown dictionary sheet are copied cell by cell, and handleDataValidation and
 * handleSheetComments replay validations and title-row comments onto the new sheets. When
 * endDocument sees the last sheet finish, it writes and uploads the workbook, stores the file URL
 * on the logger, and drops its references.
 */
package kd.hr.hbp.formplugin.web.imp;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.impt.SheetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.bos.util.FileNameUtils;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationConstraint;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellAddress;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.xssf.model.CommentsTable;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFDrawing;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFDataValidation;
import org.xml.sax.SAXException;

/**
 * 辅助获取引入失败日志信息
 */
public class BatchImportFailedSheetHandler extends SheetHandler {
    private static Log log = LogFactory.getLog(BatchImportFailedSheetHandler.class);

    
    /**
     * 错误文件
     */
    private SXSSFWorkbook book;

    
    /**
     * 样式
     */
    private Map<String, CellStyle> styles = new HashMap<>();
    
    /**
     * importLogger
     */
    private ImportLogger importLogger;

    
    /**
     * service
     */
    private FileService service;

    
    private ImportContext ctx;
    
    
    /**
     * 插入的行号
     */
    private int cursorRowNum;
    
    
    /**
     * 当前行
     */
    private ParsedRow currentRow;

    /**
     * 所有Sheet
     */
    private Map<String,SXSSFSheet> sheets = new HashMap<>();

    /**
     * 是否有错误列信息
     */
    private boolean hasErrorCol;

    /**
     * 保存多行错误信息，超过这个数会提示文件中查看
     */
    private final int ERR_ROW_COUNT = 5000;

    /**
     * 是否是3行标题（源模板为标准模板）
     */
    private boolean isNewFormat = true;

    /**
     * 定义SheetHandler
     */
    BatchImportFailedSheetHandler(ImportContext ctx, ImportLogger importLogger, FileService service) {
        this.setInterrupt(false);
        this.ctx = ctx;
        this.importLogger = importLogger;
        this.service = service;
        // Sorts the succeeded-row ranges by their start row. isRowSucceed returns on the first
        // range that does not end before the current row, which is only correct with this
        // ascending order.
        importLogger.getDelRows().sort((o1, o2) -> o1[0] - o2[0]);
    }

    /**
     * 当前行,便于获取原行内容
     */
    public ParsedRow getCurrentRow() {
        return currentRow;
    }

    /**
     * 当前行,便于获取原行内容
     */
    public void setCurrentRow(ParsedRow currentRow) {
        this.currentRow = currentRow;
    }
    
    
    private boolean isDropdownItemsSheet = false; // sheet 下拉项字典 只需要填充一次 不需要批号颜色和注释
    private Map<String, SXSSFRow> nameRows = new HashMap<>();

    /**
     * 处理一行数据
     */
    @Override
    public void handleRow(ParsedRow row) {
        SXSSFSheet sheet = sheets.get(row.getSheetName());
        if (sheet == null) {
            // 第一个sheets,读取原文件的宽度设置
            if (null == book) {
                book = new SXSSFWorkbook(1000);
                // 只有在调用SXSSFWorkbook(int)这个构造函数时将rowAccessWindowSize的值设为-1，自动刷新这个功能才失效
                book.setCompressTempFiles(true); // 是否启用gzip压缩,避免出现磁盘空间不足的问题
            }
            sheet = book.createSheet(row.getSheetName());
            if(sheets.size() == 0){// 第一个sheet为实体sheet
                sheet.setColumnWidth(0, 10000);// 设置导入结果宽高
            }
            // The dropdown flag changes only when a new sheet starts, so it stays set for every
            // row of that sheet.
            this.isDropdownItemsSheet = "dropdown_items_sheet".equals(row.getSheetName());
            sheets.put(row.getSheetName(), sheet);
        }
        this.currentRow = row;
        int currRowNum = row.getRowNum();
        if (isDropdownItemsSheet) {
            handleDropdownSheet(sheet ,currRowNum);
            return;
        } 
        // Routing depends on how many sheets exist so far, not on which sheet the row belongs to.
        // Once a second sheet has been created, every later non-dropdown row is copied verbatim by
        // handleSheet at its source row number.
        if (sheets.size() > 1) {
            handleSheet(sheet ,currRowNum);
            return;
        }
        handleWorkSheet(row, sheet ,currRowNum);
    }

    private void handleWorkSheet(ParsedRow row, SXSSFSheet sheet, int currRowNum){
        // A source entity marker in cell 0 contains " # ". When cell 0 is blank or lacks the
        // marker, column 0 is treated as an existing error column, and the copy loop below skips
        // it.
        if(currRowNum == 0){// 判断是否有错误信息列 数据第一行为实体一般为有错误信息列
            String entityName = currentRow.get(0);
            if(StringUtils.isBlank(entityName) || !entityName.contains(" # ")){
                hasErrorCol = true;
            }
        }
        if(currRowNum == 2 ){// 判断是否为新模板
                // Fixes the title row index used from here on: no " # " in the first non-error
                // cell of row 2 means index 3, a " # " means index 2. Rows 0 and 1 are below
                // either index, so the default value does not affect them.
                isNewFormat = !row.getData().get(hasErrorCol ? 1 : 0).contains(" # ");
        }
        int titleRowIndex = isNewFormat? 3 : 2;
        if (currRowNum == titleRowIndex) {
            SXSSFRow nameRow = getRow(sheet, cursorRowNum);// 获取标题行
            // The output title row is kept per sheet so that handleSheetComments can attach the
            // source title comments to it.
            nameRows.put(row.getSheetName(),nameRow);
            SXSSFCell cell = nameRow.createCell(0);
            //错误原因
            cell.setCellValue(ResManager.loadKDString("错误原因","BatchImportFailedSheetHandler_0", "hrmp-hbp-formplugin"));
        } else if (currRowNum > titleRowIndex) {
            // 标题行之后的数据行处理错误信息
            if (this.isRowSucceed(importLogger.getDelRows(), currRowNum)) {
                // 对错误行才写错误信息
                return;
            }
            // 获取错误信息
            List<ImportLogger.ImportLog> logs = importLogger.getLogCache().get(currRowNum);
            // A failed row with no cached log entries is still copied, just without a message in
            // column 0. A succeeded row returns above without being written and without advancing
            // cursorRowNum, so the output rows have no gaps.
            if (logs == null || logs.isEmpty()) {
                // 无错误也写空行
            } else {
                // 合并错误信息(处理换行换个单元格)
                String mergeLogStr;
                // Once cursorRowNum exceeds the title index by more than 5000, failed rows get a
                // short generic text instead of their full messages.
                if (cursorRowNum - titleRowIndex <= ERR_ROW_COUNT) {
                    StringBuilder sb = new StringBuilder();
                    for (ImportLogger.ImportLog log : logs) {
                        sb.append(log.toString()).append("\n\t");
                        // Caps the text at 4000 characters. For a 4050-character text, characters
                        // 3997 to 3999 become "..." and the rest is cut, leaving exactly 4000
                        // characters; any further log entries are skipped.
                        if (sb.length() > 4000) {
                            sb.replace(3997, 4000, "...").setLength(4000);
                            break;
                        }
                    }
                    mergeLogStr = sb.toString();
                } else {
                    mergeLogStr = ResManager.loadKDString("引入失败，请检查行数据","BatchImportFailedSheetHandler_1", "hrmp-hbp-formplugin");
                }
                // 写入行
                SXSSFCell cell = getRow(sheet, cursorRowNum).createCell(0);
                JSONObject styleObj = new JSONObject();
                // Error text is written in red; the style goes through the style cache, so all
                // error cells share one CellStyle.
                styleObj.put("color", IndexedColors.RED.getIndex());
                cell.setCellStyle(getCellStyle(styleObj));
                cell.setCellValue(mergeLogStr);
            }
        }

        // 拷贝本行其他数据
        for (Map.Entry<Integer, String> entry : currentRow.getData().entrySet()) {
            if (hasErrorCol && entry.getKey() == 0) {
                // 第0列预留给错误信息,不需要源文件中的错误信息内容,若源文件没有错误信息,则插入的列数需要加一
                continue;
            }
            JSONObject styleObj = currentRow.getStyles().get(entry.getKey());
            // Without a source error column, every source column moves one to the right: for
            // example, source column 0 lands in column 1, keeping column 0 free for the message.
            int cellIndex = countIndex(entry.getKey());
            SXSSFCell cell = getRow(sheet, cursorRowNum).createCell(cellIndex);
            // 标题行单独处理: 1.设置背景色;2.必填列标红;3.设置列宽
            if (currRowNum == titleRowIndex) {
                // 编码行背景设置灰色
                styleObj.put("bg", IndexedColors.GREY_25_PERCENT.getIndex());
                // 必填行标红
                if (entry.getValue().startsWith("*")) {
                    // A leading asterisk marks a required field, so its title cell gets red text
                    // on the grey background. These puts modify the row's own style object.
                    styleObj.put("color", IndexedColors.RED.getIndex());
                }
                // 设置列宽
                sheet.setColumnWidth(cellIndex, ImportHelper.calcColumnWidth(entry.getValue(),0));
            }
            // 设置样式
            CellStyle style = this.getCellStyle(styleObj);
            if (style != null) {
                cell.setCellStyle(style);
            }
            // 设置值
            String fmt = styleObj.getString("fmt");
            if (StringUtils.isNotBlank(fmt)) {
                try {
                    // A non-blank number format asks for a numeric cell. Text that does not parse
                    // as a decimal falls back to a string value.
                    cell.setCellValue(new BigDecimal(entry.getValue()).doubleValue());
                } catch (Throwable e) {
                    cell.setCellValue(entry.getValue());
                }
            } else {
                cell.setCellValue(entry.getValue());
            }
        }
        // 行号++
        cursorRowNum++;
    }

    // 其他sheet直接复制内容
    private void handleSheet(SXSSFSheet sheet, int currRowNum) {
        // Setting this makes countIndex stop shifting for every later call, including the column
        // mapping in CharsToNumber and comment placement in handleSheetComments.
        hasErrorCol = true;// 有错误列
        for (Map.Entry<Integer, String> entry : currentRow.getData().entrySet()) {
            JSONObject styleObj = currentRow.getStyles().get(entry.getKey());
            // Cells keep their source row and column numbers here, unlike the main sheet, which
            // writes at cursorRowNum.
            SXSSFCell cell = getRow(sheet, currRowNum).createCell(entry.getKey());
            // 设置样式
            CellStyle style = this.getCellStyle(styleObj);
            if (style != null) {
                cell.setCellStyle(style);
            }
            // 设置值
            String fmt = styleObj.getString("fmt");
            if (StringUtils.isNotBlank(fmt)) {
                try {
                    cell.setCellValue(new BigDecimal(entry.getValue()).doubleValue());
                } catch (Throwable e) {
                    cell.setCellValue(entry.getValue());
                }
            } else {
                cell.setCellValue(entry.getValue());
            }
        }
    }

    // 下拉项sheet 数据按照原样保存进去, 不需要设置样式 批号注释等操作
    private void handleDropdownSheet(SXSSFSheet sheet, int currRowNum){
        for (Map.Entry<Integer, String> entry : currentRow.getData().entrySet()) {

            SXSSFCell cell = getRow(sheet, currRowNum).createCell(entry.getKey());
            cell.setCellType(CellType.STRING);
            cell.setCellValue(entry.getValue());
        }
    }
    /**
     * 计算列索引，源文件没有错误信息列时往后偏移一列
     */
    private int countIndex(int ind) {
        // Source column 2 maps to 2 when the source already had an error column, and to 3
        // otherwise.
        if (hasErrorCol) {
            return ind;
        } else {
            return ++ind;
        }
    }

    /**
     * 获取单元格样式
     */
    private CellStyle getCellStyle(JSONObject style) {
        String fmt = (String) style.getOrDefault("fmt", "@");
        String align = style.getString("align");
        Short bg = style.getShort("bg");
        Short color = style.getShort("color");
        // Styles are cached by format, background, font colour and alignment. A text cell with no
        // colours or alignment gets the key "@_-_null_-_null_-_null", so each identical
        // combination shares one CellStyle instead of creating one per cell.
        String styleStr = String.format("%s_-_%d_-_%d_-_%s", fmt, bg, color, align);
        CellStyle cellStyle = styles.get(styleStr);
        if (cellStyle == null) {
            styles.put(styleStr, cellStyle = book.createCellStyle());
            // 设置格式
            cellStyle.setDataFormat(book.createDataFormat().getFormat(fmt));
            // 设置背景色
            if (bg != null) {
                cellStyle.setFillForegroundColor(bg);
                cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            }
            // 设置字体颜色
            if (color != null) {
                Font font = book.createFont();
                font.setColor(color);
                cellStyle.setFont(font);
            }
            // 设置对齐方式
            cellStyle.setAlignment(this.getAlignment(align));
        }
        return cellStyle;
    }

    /**
     * 获取对齐方式
     */
    private HorizontalAlignment getAlignment(String align) {
        try {
            // A null or unknown alignment name, such as a missing "align" entry, falls back to
            // GENERAL through the caught exception.
            return HorizontalAlignment.valueOf(align.toUpperCase());
        } catch (Throwable e) {
            return HorizontalAlignment.GENERAL;
        }
    }

    /**
     * 判断是否是对成功行错误解析
     */
    private boolean isRowSucceed(List<int[]> delRows, int currRowNum) {
        // With ranges [5,8] and [12,10], row 6 lies inside the first range and returns true. Row 9
        // passes the first range but is below the start of the open one, so it returns false. Row
        // 13 returns true. Rows after every closed range, or with no ranges at all, count as
        // failed.
        for (int[] rs : delRows) {
            // A range whose end is below its start is open-ended: every row from its start onward
            // counts as succeeded.
            if (rs[1] < rs[0]) {
                return currRowNum >= rs[0];
            } else if (currRowNum > rs[1]) {
                continue;
            } else {
                return currRowNum >= rs[0];
            }
        }
        return false;
    }

    public SXSSFRow getRow(SXSSFSheet sheet, int r) {
        SXSSFRow row = sheet.getRow(r);
        if (row == null) {
            row = sheet.createRow(r);
        }
        return row;
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();// 传入参数是否解析完
        Set<String> sheetNames = this.getSheetNames();
        // With the current sheet removed, an empty set means this was the last sheet, so the
        // workbook is written once for the whole file.
        sheetNames.remove(this.getSheetName());// 去除当前页
        if (sheetNames.isEmpty()) {
            // 最后一页提交
            try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
                // 设置隐藏sheet
                int indexDropdownItemsSheet = book.getSheetIndex("dropdown_items_sheet");
                // Hides the dropdown dictionary sheet when one was copied; an index below 0 means
                // there was none.
                if(indexDropdownItemsSheet >= 0) book.setSheetHidden(indexDropdownItemsSheet , true);

                book.write(os);
                byte[] data = os.toByteArray();
                TempFileCache tempFile = CacheFactory.getCommonCacheFactory().getTempFileCache();
                LocalDate now = LocalDate.now();
                // The name ends with the month and day as four digits: month 3 and day 7 give
                // "_0307".
                String fileName = ResManager.loadKDString("引入失败_","BatchImportFailedSheetHandler_2", "hrmp-hbp-formplugin") +
                        ctx.getListName() + "_" + String.format("%02d%02d" , now.getMonthValue() , now.getDayOfMonth())
                        + ".xlsx";
                // Strips ASCII and full-width punctuation, spaces and newlines from the whole
                // name, including the list name. The ASCII dot before xlsx is not in the set, so
                // the extension survives.
                fileName=  fileName.replaceAll("[\\n`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]", "");
                String url = tempFile.saveAsUrl(fileName, data , data.length);
                RequestContext rc = RequestContext.getOrCreate();
                String path = FileNameUtils.getExportFileName(rc.getTenantId(), rc.getAccountId(), ctx.getAppId(),
                        ctx.getBillFormId() + UUID.randomUUID().toString(), fileName);
                // The bytes are first saved to the temporary file cache, then read back from it
                // and uploaded. The upload path is made unique by a random UUID appended to the
                // form id.
                url = service.upload(new FileItem(fileName, path, tempFile.getInputStream(url)));
                importLogger.setErrFile(UrlService.getAttachmentFullUrl(url));
            } catch (Throwable e) {
                throw new KDBizException(e, new ErrorCode("", e instanceof KDBizException ? e.getMessage() : "错误数据文件生成失败，请查日志分析"));
            } finally {
                try {
                    book.close();
                } catch (IOException e) {
                    log.error(e);
                }
                ctx = null;
                sheets.clear();
                book = null;
                importLogger = null;
            }
        }
    }

    @Override
    public void handleDataValidation(Set<CellValidation> cellValidations) {
        for (CellValidation validation : cellValidations) {
            SXSSFSheet sheet = sheets.get(validation.getSheetName());
            DataValidationHelper helper = sheet.getDataValidationHelper();
            String[] rangeStrs = validation.getRange().toUpperCase().split(" ");
            if (rangeStrs == null || rangeStrs.length <= 0) {
                continue;
            }
            for (String rg : rangeStrs) {
                List<Integer> ranges = splitRange(rg.split(":"));
                int rangeSize = ranges.size();
                CellRangeAddressList addressList = null;
                // A -1 column means a piece was not read as letters, and the whole area is
                // skipped. A piece whose row fails to parse leaves an odd-length list, which
                // matches neither case.
                if (!ranges.contains(-1)) {
                    if (rangeSize == 2) {   // A1的形式
                        // Source rows are 1-based and become 0-based here, while columns arrive
                        // already shifted from CharsToNumber. With no source error column, "B3:D7"
                        // covers rows 2 to 6 and columns 2 to 4.
                        addressList = new CellRangeAddressList(ranges.get(1)-1, ranges.get(1)-1, ranges.get(0), ranges.get(0));
                    } else if (rangeSize == 4) {   // A1:C5的形式
                        addressList = new CellRangeAddressList(ranges.get(1)-1, ranges.get(3)-1, ranges.get(0), ranges.get(2));
                    }
                }
                if (addressList != null) {
                    //字符串形式验证数据
                    DataValidationConstraint constraint = helper.createFormulaListConstraint(validation.getValidation());
                    //创建校验
                    DataValidation dataValidation = helper.createValidation(constraint, addressList);
                    // The dropdown-arrow flag is set differently for XSSF validations than for
                    // other kinds, and only XSSF validations get an error box.
                    if (dataValidation instanceof XSSFDataValidation) {
                        dataValidation.setSuppressDropDownArrow(true);
                        dataValidation.setShowErrorBox(true);
                    } else {
                        dataValidation.setSuppressDropDownArrow(false);
                    }
                    sheet.addValidationData(dataValidation);
                }
            }
        }
    }

    @Override
    public void handleSheetComments(Map<String, CommentsTable> comments) {
        // Only comments on the source title row are copied; that row is 3 or 2, depending on
        // isNewFormat.
        int rowNum = isNewFormat ? 3 : 2;
        if (!comments.isEmpty()){
            for (Map.Entry<String, CommentsTable> entry : comments.entrySet()) {
                String sheetName = entry.getKey();
                SXSSFSheet sheet = book.getSheet(sheetName);
                SXSSFRow row = nameRows.get(entry.getKey());
                if (row == null) {
                    continue;
                }
                SXSSFDrawing drawing = sheet.createDrawingPatriarch();
                for (Map.Entry<CellAddress, XSSFComment> sheetcomments : entry.getValue().getCellComments()
                        .entrySet()) {
                    CellAddress addr = sheetcomments.getKey();
                    // The target cell is the shifted column in the output title row. The anchor
                    // starts at the source title row index and spans to two columns right of the
                    // comment, ending at row 5.
                    SXSSFCell cell = row.getCell(countIndex(addr.getColumn()));
                    XSSFComment comment = sheetcomments.getValue();
                    if (comment.getRow() != rowNum) {
                        continue;
                    }

                    Comment cellComment = drawing
                            .createCellComment(new XSSFClientAnchor(0, 0, 0, 0, countIndex(comment.getColumn()),
                                    rowNum, countIndex(comment.getColumn()) + 2, 5));
                    cellComment.setString(comment.getString());
                    cell.setCellComment(cellComment);
                }
            }
            comments.clear();
        }
    }

    /**
     * 分割范围取左上(,右下)的列行号
     * @param subRanges 范围
     * @return List
     */
    private List<Integer> splitRange(String[] subRanges){
        List<Integer> ranges = new ArrayList<>();
        try {
            for (int i = 0; i < subRanges.length; i++) {
                // k starts at 1, so the first character is always taken as part of the column, and
                // the scan stops at the first non-letter.
                int j = 0,k = 1, len = subRanges[i].length();
                // 列
                for (;k < len; k++) {
                    char c = subRanges[i].charAt(k);
                    if(c >= 'A' && c <= 'Z') continue; // 大写字母
                    break; // 数字
                }
                // Each piece adds a column and then a row, so "C5" adds 2 plus the shift and then
                // 5, and "A1:C5" adds four numbers. A parse failure is logged, and the numbers
                // gathered so far are returned.
                ranges.add(CharsToNumber(subRanges[i].substring(j, k)));
                // 行
                ranges.add(Integer.parseInt(subRanges[i].substring(k)));
            }
        } catch (Throwable e) {
            log.error(e);
        }
        return ranges;
    }

    /**
     * 列转数字
     * @param letter 列
     * @return int
     */
    private int CharsToNumber(String letter) {
        if (letter == null || letter.isEmpty()) {
            return -1;
        }
        // 大写化
        String upperLetter = letter.toUpperCase();
        if (!upperLetter.matches("[A-Z]+")) {
            return -1;
        }
        long num = 0;
        long base = 1;
        for (int i = upperLetter.length() - 1; i >= 0; i--) {
            char ch = upperLetter.charAt(i);
            // Reads the letters as bijective base 26 from the right: "AB" gives 2*1 + 1*26 = 28,
            // which is returned as 27 plus the error-column shift. Names too long for an int give
            // -1, the same marker as non-letter input.
            num += (ch -  'A' + 1) * base;
            base *= 26;
            if (num > Integer.MAX_VALUE) {
                return -1;
            }
        }
        // 转为从0开始的列号，并按错误信息列偏移
        return (int) (num - 1 + countIndex(0));
    }
}
