// Stand-in of the platform: the attachment file service, keeping files in a local folder.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import kd.bos.url.UrlService;

public class FileService {

    private final Path root;

    public FileService(Path root) {
        this.root = root;
    }

    /** Stores the item's content under its path and returns that path, the file's url. */
    public String upload(FileItem item) throws IOException {
        String url = item.getPath().replace('\\', '/').replaceAll("^/+", "");
        Path target = resolve(url);
        Files.createDirectories(target.getParent());
        try (InputStream in = item.getInputStream()) {
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
        return url;
    }

    /** Opens the file at a url that upload gave, with or without the full-url prefix. */
    public InputStream getInputStream(String url) throws IOException {
        return Files.newInputStream(resolve(url));
    }

    private Path resolve(String url) {
        if (url.startsWith(UrlService.ATTACHMENT_PREFIX)) {
            url = url.substring(UrlService.ATTACHMENT_PREFIX.length());
        }
        return root.resolve(url);
    }
}
