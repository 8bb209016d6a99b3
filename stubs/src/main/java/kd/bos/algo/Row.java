// Stand-in of the platform: one row of a DataSet, values by column name.
package kd.bos.algo;

public interface Row {

    Object get(String field);
}
