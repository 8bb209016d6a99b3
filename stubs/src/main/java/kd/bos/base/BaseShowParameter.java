// Stand-in of the platform: the show parameter of a base data form.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {

    public BaseShowParameter() {
    }
}
