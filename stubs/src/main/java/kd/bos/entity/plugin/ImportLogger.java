// Stand-in of the platform: the log of one imported file (row logs, counts, saved rows, error file).
package kd.bos.entity.plugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImportLogger {

    private final String srcFile;
    private final Map<Integer, List<ImportLog>> logCache = new TreeMap<>();
    private List<int[]> delRows = new ArrayList<>();
    private int rowIndex;
    private int lastRowIndex;
    private int total;
    private int failed;
    private String errFile;

    public ImportLogger(String srcFile) {
        this.srcFile = srcFile;
    }

    public static String formatException(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public ImportLogger log(int row, String msg) {
        logCache.computeIfAbsent(row, k -> new ArrayList<>()).add(new ImportLog(row, msg));
        return this;
    }

    public ImportLogger log(int row, Throwable e) {
        return log(row, formatException(e));
    }

    /** Counts one more failed row. */
    public ImportLogger fail() {
        failed++;
        return this;
    }

    /** Counts one more handled row. */
    public ImportLogger tick() {
        total++;
        return this;
    }

    /** The logs by row number, in row order. */
    public Map<Integer, List<ImportLog>> getLogCache() {
        return logCache;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getLastRowIndex() {
        return lastRowIndex;
    }

    public void setLastRowIndex(int lastRowIndex) {
        this.lastRowIndex = lastRowIndex;
    }

    /** The [start, end] row ranges that were saved. */
    public List<int[]> getDelRows() {
        return delRows;
    }

    public void setDelRows(List<int[]> delRows) {
        this.delRows = delRows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFailed() {
        return failed;
    }

    public void setFailed(int failed) {
        this.failed = failed;
    }

    public String getSrcFile() {
        return srcFile;
    }

    public String getErrFile() {
        return errFile;
    }

    public void setErrFile(String errFile) {
        this.errFile = errFile;
    }

    public static class ImportLog {
        private final int row;
        private final String message;

        public ImportLog(int row, String message) {
            this.row = row;
            this.message = message;
        }

        public int getRow() {
            return row;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
