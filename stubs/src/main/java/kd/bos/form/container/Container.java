// Stand-in of the platform: a container control holding child controls, with a background image.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();
    private String backgroundImg;

    public List<Control> getItems() {
        return items;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String imageKey) {
        this.backgroundImg = imageKey;
    }
}
