// Stand-in of the platform: rows of a query read one after another.
package kd.bos.algo;

public interface DataSet extends AutoCloseable {

    RowMeta getRowMeta();

    boolean hasNext();

    Row next();

    @Override
    void close();
}
