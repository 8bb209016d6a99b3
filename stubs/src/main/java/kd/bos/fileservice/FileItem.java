// Stand-in of the platform: a file to upload to the file service (name, target path, content).
package kd.bos.fileservice;

import java.io.InputStream;

public class FileItem {

    private final String fileName;
    private final String path;
    private final InputStream inputStream;

    public FileItem(String fileName, String path, InputStream in) {
        this.fileName = fileName;
        this.path = path;
        this.inputStream = in;
    }

    public String getPath() {
        return path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
