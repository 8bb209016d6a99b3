// Stand-in of the platform: the context of a running import (bill form, app, options, log id).
package kd.bos.form.plugin.impt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import kd.bos.entity.plugin.ImportLogger;

public class ImportContext extends ImportConfig {

    private final String billFormId;
    private final Map<String, Object> option = new HashMap<>();
    private String appId;
    private String listName;
    private String logId = UUID.randomUUID().toString();

    public ImportContext(String billFormId, List<String> urls) {
        super(urls);
        this.billFormId = billFormId;
    }

    public LinkedBlockingQueue<ImportBillData> getDataQueue(String url) {
        return getDataQueues().get(url);
    }

    public ImportLogger getLogger(String url) {
        return getUrlLoggers().get(url);
    }

    /** Options of the import, such as importtype. */
    public Map<String, Object> getOption() {
        return option;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getLogId() {
        return logId;
    }

    public boolean isResolveComplete(String url) {
        return isComplete(url);
    }

    public void setResolveComplete(String url) {
        setComplete(url);
    }
}
