// Stand-in of the platform: the base of list plug-ins, with the list events (filter container set-up, row filters).
package kd.bos.list.plugin;

import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractListPlugin extends AbstractFormPlugin {

    /** The list is about to load its rows: add the QFilters they must pass. */
    public void setFilter(SetFilterEvent e) {
    }

    /** The filter container of the list has its common filter columns. */
    public void filterContainerInit(FilterContainerInitArgs args) {
    }
}
