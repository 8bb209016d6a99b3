// Stand-in of the platform: the event fired before a control's click; its source is the control.
package kd.bos.form.control.events;

import java.util.EventObject;

public class BeforeClickEvent extends EventObject {

    public BeforeClickEvent(Object source) {
        super(source);
    }
}
