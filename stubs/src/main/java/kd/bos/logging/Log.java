// Stand-in of the platform: a logger.
package kd.bos.logging;

public interface Log {

    void info(String msg);

    void error(String msg);

    void error(String msg, Throwable t);

    void error(Throwable t);
}
