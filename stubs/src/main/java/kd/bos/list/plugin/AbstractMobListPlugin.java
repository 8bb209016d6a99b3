// Stand-in of the platform: the base of mobile list plug-ins, which filter the list's rows like list plug-ins.
package kd.bos.list.plugin;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractMobListPlugin extends AbstractFormPlugin {

    /** The list is about to load its rows: add the QFilters they must pass. */
    public void setFilter(SetFilterEvent e) {
    }
}
