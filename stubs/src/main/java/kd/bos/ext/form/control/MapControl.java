// Stand-in of the platform: a map control that tells its listeners which point was picked.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.ext.form.control.events.MapSelectEvent;
import kd.bos.ext.form.control.events.MapSelectListener;
import kd.bos.form.control.Control;

public class MapControl extends Control {
    private final List<MapSelectListener> selectListeners = new ArrayList<>();

    public void addSelectListener(MapSelectListener listener) {
        selectListeners.add(listener);
    }

    /** Host: the user picks a point. */
    public void select(Map<String, Object> point) {
        MapSelectEvent evt = new MapSelectEvent(this, point);
        for (MapSelectListener listener : new ArrayList<>(selectListeners)) {
            listener.select(evt);
        }
    }
}
