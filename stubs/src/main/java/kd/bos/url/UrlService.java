// Stand-in of the platform: the url service that turns an attachment path into its full url.
package kd.bos.url;

public class UrlService {

    public static final String ATTACHMENT_PREFIX = "http://localhost/attachment/";

    public static String getAttachmentFullUrl(String url) {
        return url == null || url.startsWith(ATTACHMENT_PREFIX) ? url : ATTACHMENT_PREFIX + url;
    }
}
