// Stand-in of the platform: file name helpers (the path of an exported file).
package kd.bos.util;

public class FileNameUtils {

    public static String getExportFileName(String tenantId, String accountId, String appId, String key, String fileName) {
        return String.join("/", "export", String.valueOf(tenantId), String.valueOf(accountId), String.valueOf(appId),
                String.valueOf(key), fileName);
    }
}
