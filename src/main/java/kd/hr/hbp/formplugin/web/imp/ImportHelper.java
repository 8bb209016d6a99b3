/*
 * Works out spreadsheet column widths from a caption's byte length and a default width.
 */
package kd.hr.hbp.formplugin.web.imp;

import java.io.UnsupportedEncodingException;

public class ImportHelper {
    public static int calcColumnWidth(String caption, int defColWidth) {
        int colWidth = 0;
        try {
            // Width is in 1/256 units and capped at 256*200. Example: defColWidth 80 gives 5120; a
            // 4-byte caption gives 4096, so the result is 5120.
            colWidth = Math.max(256 * defColWidth / 8 * 2, (caption.getBytes("GBK").length + 12) * 256);// 将GBK编码长度增加12个字节
        } catch (UnsupportedEncodingException e) {
            colWidth = 256 * (caption.getBytes().length + 8);
        }
        return Math.min(colWidth, 256 * 200);
    }
}
