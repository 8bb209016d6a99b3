/*
 * Reads and removes values by key in one app's cache.
 */
package kd.hr.hbp.common.cache;

/**
 * 一个应用的共享缓存
 */
public interface IHRAppCache {

    <T> T get(String key, Class<T> type);

    void remove(String key);
}
