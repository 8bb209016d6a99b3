// Stand-in of the platform: the listener of a map control's point selection.
package kd.bos.ext.form.control.events;

public interface MapSelectListener {

    void select(MapSelectEvent evt);
}
