// Stand-in of the platform: the import log store, keeping each import's summary by log id.
package kd.bos.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImportLogHelper {

    private static final Map<String, Summary> LOGS = new ConcurrentHashMap<>();

    public static void logAll(String logId, String json, int total, int failed) {
        LOGS.put(String.valueOf(logId), new Summary(json, total, failed));
    }

    /** The summary last logged under the id, or null. */
    public static Summary get(String logId) {
        return LOGS.get(String.valueOf(logId));
    }

    public static void clear() {
        LOGS.clear();
    }

    public static class Summary {
        private final String json;
        private final int total;
        private final int failed;

        Summary(String json, int total, int failed) {
            this.json = json;
            this.total = total;
            this.failed = failed;
        }

        public int getTotal() {
            return total;
        }

        public int getFailed() {
            return failed;
        }
    }
}
