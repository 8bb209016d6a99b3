// Stand-in of the platform: the factory of the file services (attachments in a temp folder).
package kd.bos.fileservice;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class FileServiceFactory {

    private static FileService attachment;

    public static synchronized FileService getAttachmentFileService() {
        if (attachment == null) {
            try {
                attachment = new FileService(Files.createTempDirectory("attachments").toAbsolutePath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return attachment;
    }
}
