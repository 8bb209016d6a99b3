/*
 * Gives a view of the platform AppCache for one app name. get casts the cached value to the
 * requested type, so a stored value of another type throws ClassCastException.
 */
package kd.hr.hbp.common.cache;

import kd.bos.cache.AppCache;

/**
 * 按应用取共享缓存
 */
public class HRAppCache {

    public static IHRAppCache get(final String appName) {
        return new IHRAppCache() {
            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(AppCache.get(appName, key));
            }

            @Override
            public void remove(String key) {
                AppCache.remove(appName, key);
            }
        };
    }
}
