// Stand-in of the platform: a label control showing a text.
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public Label() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
