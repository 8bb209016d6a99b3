package kd.hr.hbp.formplugin.web.imp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportContext;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Writes workbooks with POI, uploads them and runs imports as the platform does. */
final class ImportFixture {

    private static int files;

    /** One sheet; rows[i] is sheet row i (null: no row), a cell is a String or a Number (null: none). */
    static String upload(Object[]... rows) throws Exception {
        try (Workbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            org.apache.poi.ss.usermodel.Sheet sheet = book.createSheet("data");
            for (int r = 0; r < rows.length; r++) {
                if (rows[r] == null) {
                    continue;
                }
                Row row = sheet.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    Object v = rows[r][c];
                    if (v instanceof Number) {
                        row.createCell(c).setCellValue(((Number) v).doubleValue());
                    } else if (v != null) {
                        row.createCell(c).setCellValue((String) v);
                    }
                }
            }
            book.write(out);
            String name = "t" + (++files) + ".xlsx";
            return FileServiceFactory.getAttachmentFileService()
                    .upload(new FileItem(name, "imp/" + name, new ByteArrayInputStream(out.toByteArray())));
        }
    }

    /** Runs the plug-in over the uploaded file; importType null leaves the plug-in's default. */
    static ImportContext run(BatchImportPlugin plugin, String billFormId, String url, String importType) throws Throwable {
        ImportContext ctx = new ImportContext(billFormId, Collections.singletonList(url));
        ctx.setListName("list");
        if (importType != null) {
            ctx.getOption().put("importtype", importType);
        }
        plugin.run(ctx);
        return ctx;
    }

    static Object[] row(Object... cells) {
        return cells;
    }
}
