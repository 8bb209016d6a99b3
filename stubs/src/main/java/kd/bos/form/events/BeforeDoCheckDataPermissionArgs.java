// Stand-in of the platform: the data permission check before an operation; its source is the FormOperate.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BeforeDoCheckDataPermissionArgs extends EventObject {
    private final ListSelectedRowCollection listSelectedData;
    private boolean skipCheckDataPermission;
    private boolean cancel;
    private String cancelMessage;

    public BeforeDoCheckDataPermissionArgs(Object source, ListSelectedRowCollection listSelectedData) {
        super(source);
        this.listSelectedData = listSelectedData;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public void setSkipCheckDataPermission(boolean skip) {
        this.skipCheckDataPermission = skip;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
