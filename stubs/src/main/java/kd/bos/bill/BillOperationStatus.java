// Stand-in of the platform: the status a bill or base data form is opened in.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, VIEW
}
