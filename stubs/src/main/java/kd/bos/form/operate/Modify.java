// Stand-in of the platform: the modify operation of a list, on its focus row.
package kd.bos.form.operate;

import kd.bos.entity.datamodel.ListSelectedRow;

public class Modify extends FormOperate {
    private ListSelectedRow listFocusRow;

    public ListSelectedRow getListFocusRow() {
        return listFocusRow;
    }

    public void setListFocusRow(ListSelectedRow listFocusRow) {
        this.listFocusRow = listFocusRow;
    }
}
