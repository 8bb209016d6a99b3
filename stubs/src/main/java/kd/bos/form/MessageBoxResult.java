// Stand-in of the platform: the button a user answered a message box with.
package kd.bos.form;

public enum MessageBoxResult {
    Yes(1), Cancel(2);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
