// Stand-in of the platform: one error of an operation, on the object of that primary key.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    Object getPkValue();

    String getMessage();
}
