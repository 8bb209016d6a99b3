/*
 * Extends the base HR data list: after the parent adds its control metadata, it appends an entry
 * that sets "vi" to 0 on the filter container "filtercontainerap" and on its child
 * "fastsearchgridview", hiding the list's own quick-filter area.
 */
package kd.hr.hbp.formplugin.web.rp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 基础列表界面，隐藏原单据的过滤界面
 */
public class HRRelatePageHideFilterList extends HRDataBaseList {
	@Override
	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
		super.loadCustomControlMetas(e);

		// 隐藏单据原来的快速过滤界面
		Map<String, Object> ctl = new HashMap<>();
		ctl.put("id", "filtercontainerap");
		ctl.put("vi", 0);
		// The child view is sent as a one-item "items" list inside the container's entry, so both
		// controls are changed by a single metadata entry.
		List<Map<String, Object>> listItems = new ArrayList<>(1);
		Map<String, Object> ctlItem = new HashMap<>();
		ctlItem.put("id", "fastsearchgridview");
		ctlItem.put("vi", 0);
		listItems.add(ctlItem);
		ctl.put("items", listItems);
		e.getItems().add(ctl);
	}
}
