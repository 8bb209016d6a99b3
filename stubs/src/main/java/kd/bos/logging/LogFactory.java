// Stand-in of the platform: the logger factory; loggers write to stderr.
package kd.bos.logging;

public class LogFactory {

    /**
     * Each logger here prints its level, the class name and the message to stderr, and prints
     * stack traces with printStackTrace; the platform's LogFactory instead gives loggers of its
     * own logging system.
     */
    public static Log getLog(final Class<?> cls) {
        return new Log() {
            @Override
            public void info(String msg) {
                System.err.println("INFO  " + cls.getName() + " " + msg);
            }

            @Override
            public void error(String msg) {
                System.err.println("ERROR " + cls.getName() + " " + msg);
            }

            @Override
            public void error(String msg, Throwable t) {
                error(msg);
                t.printStackTrace();
            }

            @Override
            public void error(Throwable t) {
                error(String.valueOf(t), t);
            }
        };
    }
}
