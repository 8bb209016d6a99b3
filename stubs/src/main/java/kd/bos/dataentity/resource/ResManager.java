// Stand-in of the platform: localized resources; here the given text, with the args applied.
package kd.bos.dataentity.resource;

public class ResManager {

    /** The text itself; with args, the text formatted with them (String.format). */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
