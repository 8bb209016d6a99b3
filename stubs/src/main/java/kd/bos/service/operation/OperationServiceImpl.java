// Stand-in of the platform: runs an operation (save, delete) on data objects against the store.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceImpl {

    /**
     * "save" stores each object in its type's table (a new id inserts, a known id replaces);
     * "delete" removes each object's row. An object the operation can't take is reported in the
     * result's errors with its pk and why; nothing is thrown.
     */
    public OperationResult localInvokeOperation(String opKey, DynamicObject[] data, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject obj : data == null ? new DynamicObject[0] : data) {
            Object pk = obj == null ? null : obj.getPkValue();
            if (obj == null || obj.getDynamicObjectType() == null) {
                result.addError(pk, "no entity type: the object can't be stored");
            } else if ("save".equals(opKey)) {
                DataStore.insert(obj);
                obj.getDataEntityState().clear();
                result.getSuccessPkIds().add(obj.getPkValue());
            } else if ("delete".equals(opKey)) {
                if (DataStore.delete(obj.getDynamicObjectType().getName(), pk)) {
                    result.getSuccessPkIds().add(pk);
                } else {
                    result.addError(pk, "no stored row of this id");
                }
            } else {
                result.addError(pk, "unknown operation: " + opKey);
            }
        }
        return result;
    }
}
