// Stand-in of the platform: the cache of temporary files, kept in memory under generated urls.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileCache {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public String saveAsUrl(String fileName, byte[] data, int length) {
        String url = "tempfile/" + UUID.randomUUID() + "/" + fileName;
        files.put(url, Arrays.copyOf(data, length));
        return url;
    }

    public InputStream getInputStream(String url) {
        byte[] data = files.get(url);
        if (data == null) {
            throw new IllegalArgumentException("no temporary file at " + url);
        }
        return new ByteArrayInputStream(data);
    }
}
