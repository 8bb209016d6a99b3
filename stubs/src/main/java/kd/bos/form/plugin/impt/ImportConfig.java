// Stand-in of the platform: the settings of an import (per file url a data queue and a logger).
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.ImportLogger;

public class ImportConfig {

    private final List<String> urls;
    private final Map<String, LinkedBlockingQueue<ImportBillData>> dataQueues = new HashMap<>();
    private final Map<String, ImportLogger> urlLoggers = new HashMap<>();
    private final Set<String> complete = new HashSet<>();
    private final List<Integer> progress = new ArrayList<>();
    private String pageId;
    private MainEntityType entityType;

    public ImportConfig(List<String> urls) {
        this.urls = new ArrayList<>(urls);
        for (String url : urls) {
            dataQueues.put(url, new LinkedBlockingQueue<>());
            urlLoggers.put(url, new ImportLogger(url));
        }
    }

    public List<String> getAllUrls() {
        return urls;
    }

    public Map<String, LinkedBlockingQueue<ImportBillData>> getDataQueues() {
        return dataQueues;
    }

    public Map<String, ImportLogger> getUrlLoggers() {
        return urlLoggers;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public void setComplete(String url) {
        complete.add(url);
    }

    public boolean isComplete(String url) {
        return complete.contains(url);
    }

    /**
     * This stub only appends each value to a list and ignores logger and extra; the platform's
     * method reports the import's progress back to the page that started the import.
     */
    public void feedbackProgress(int progress, ImportLogger logger, Object extra) {
        this.progress.add(progress);
    }

    /** Every progress value fed back, in order. */
    public List<Integer> getProgress() {
        return progress;
    }
}
