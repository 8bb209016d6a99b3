// Stand-in of the platform: the metadata of an image control.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp {

    private String width;
    private int grow;
    private int shrink;
    private String radius;
    private String imageKey;
    private boolean clickable;

    public void setWidth(String width) {
        this.width = width;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    protected String getType() {
        return "image";
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("width", width);
        map.put("grow", grow);
        map.put("shrink", shrink);
        map.put("radius", radius);
        map.put("imageKey", imageKey);
        map.put("clickable", clickable);
        return map;
    }
}
