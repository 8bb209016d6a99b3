// Stand-in of the platform: the outcome of an operation (success, the saved ids, the errors per object).
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    /** Records an error on the object of that primary key; the operation then failed. */
    public void addError(final Object pkValue, final String message) {
        errors.add(new IOperateInfo() {
            @Override
            public Object getPkValue() {
                return pkValue;
            }

            @Override
            public String getMessage() {
                return message;
            }
        });
        success = false;
    }
}
