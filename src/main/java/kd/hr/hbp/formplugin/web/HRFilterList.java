/*
 * Adds a permission-based condition to an HR list query and limits the organization choices shown
 * in the list's filter panel. When a list loads, setFilter builds a set of filter items from
 * subclass hooks: a subclass-supplied set, or else defaults for an administrative organization
 * field, an HR business-unit field and a custom QFilter. The business-unit field also drives two
 * panel rules: F7 pickers for that field are limited to permitted orgs, and the common filter
 * column gets a range built from permitted bos_org rows. The permitted business-unit ids come from
 * getPermHROrgs, which resolves an entity name and app id from hooks or the list's show parameter.
 */
package kd.hr.hbp.formplugin.web;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.HRPermissionServiceHelper;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.common.model.HRFilterFieldItemInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.util.HRCommonFilterTool;

/**
 * HR Filter List plugin
 */
public class HRFilterList extends AbstractListPlugin implements BeforeFilterF7SelectListener {

  /**
   * Before setting the query date
   *
   * @param e Set new filter events
   */
  @Override
  public void setFilter(SetFilterEvent e) {
    super.setFilter(e);

    // A non-null result from the hook replaces the three default items entirely; the defaults are
    // built only when the hook returns null.
    HRFilterFieldInfo hrFilterFieldInfo = getHRFilterFieldInfo();
    // 如果始终为null，获取系统通用的字段做过滤
    if (hrFilterFieldInfo == null) {
      hrFilterFieldInfo = getDefaultHRFilterFieldInfo();
    }
    // 如果为null，直接返回，避免空指针异常
    if (hrFilterFieldInfo == null) {
      return;
    }

    // The whole item list becomes one QFilter, which is appended to the filters already held by
    // the event.
    QFilter filter = HRCommonFilterTool.assembleQFilterInfo(hrFilterFieldInfo);
    e.getQFilters().add(filter);
  }

  /**
   * 获取列表需要做过滤的字段信息
   *
   * @return HRFilterFieldInfo 注意： 此处需要创建一个对象， 没有需要返回的为null； 例如这样使用return super.getHRFilterFieldInfo();
   */
  protected HRFilterFieldInfo getHRFilterFieldInfo() {
    return null;
  }

  /**
   * 如果没有设置过滤的字段信息， 默认获取行政组织，业务组织和自定义字段
   *
   * @return 通用的过滤信息，如果都没有配置，方法返回为null
   */
  private HRFilterFieldInfo getDefaultHRFilterFieldInfo() {
    // Items are collected in a fixed order: adminorg, then hrbu, then custom. For example, a
    // subclass that overrides only getBUFilterField gets a single hrbu item. An empty list yields
    // null rather than an empty HRFilterFieldInfo.
    HRFilterFieldInfo hrFilterFieldInfo = null;
    List<HRFilterFieldItemInfo> hrFilterFieldItemInfos = new ArrayList<>();

    HRFilterFieldItemInfo adminOrgFieldItemInfo = this.getAdminOrgFieldItemInfo();
    if (adminOrgFieldItemInfo != null) {
      hrFilterFieldItemInfos.add(adminOrgFieldItemInfo);
    }

    HRFilterFieldItemInfo buFieldItemInfo = this.getBUFieldItemInfo();
    if (buFieldItemInfo != null) {
      hrFilterFieldItemInfos.add(buFieldItemInfo);
    }

    HRFilterFieldItemInfo customItemInfo = this.getCustomFieldItemInfo();
    if (customItemInfo != null) {
      hrFilterFieldItemInfos.add(customItemInfo);
    }
    if (hrFilterFieldItemInfos.size() > 0) {
      hrFilterFieldInfo = new HRFilterFieldInfo(hrFilterFieldItemInfos);
    }
    return hrFilterFieldInfo;
  }

  /**
   * 获取行政组织字段的过滤信息
   *
   * @return 行政组织字段的过滤信息
   */
  private HRFilterFieldItemInfo getAdminOrgFieldItemInfo() {
    // Unlike the business-unit item, this item holds only the field name under the key "adminorg",
    // not a built QFilter.
    HRFilterFieldItemInfo adminOrgFilterFieldItemInfo = null;
    String adminOrgField = this.getAdminOrgFilterField();
    if (!HRStringUtils.isEmpty(adminOrgField)) {
      adminOrgFilterFieldItemInfo = new HRFilterFieldItemInfo("adminorg", adminOrgField);
    }
    return adminOrgFilterFieldItemInfo;
  }

  /**
   * 获取业务组织HR字段的过滤信息
   *
   * @return 业务组织HR字段的过滤信息
   */
  private HRFilterFieldItemInfo getBUFieldItemInfo() {
    HRFilterFieldItemInfo buFilterFieldItemInfo = null;
    String buField = this.getBUFilterField();
    if (!HRStringUtils.isEmpty(buField)) {
      // The permission service is queried each time the list filter is built, so the "in" list
      // reflects the user's current rights.
      List<Long> permHROrgs = this.getPermHROrgs();
      QFilter buFilter = new QFilter(buField, "in", permHROrgs);
      buFilterFieldItemInfo = new HRFilterFieldItemInfo("hrbu", buFilter);
    }
    return buFilterFieldItemInfo;
  }

  /**
   * 获取自定义字段过滤信息
   *
   * @return 自定义字段过滤信息
   */
  private HRFilterFieldItemInfo getCustomFieldItemInfo() {
    // The hook's QFilter is wrapped as is under the key "custom"; null leaves the item out.
    HRFilterFieldItemInfo customFieldItemInfo = null;
    QFilter filter = this.getCustomFilter();
    if (filter != null) {
      customFieldItemInfo = new HRFilterFieldItemInfo("custom", filter);
    }
    return customFieldItemInfo;
  }

  /**
   * 获取要过滤的自定义字段信息
   *
   * @return 自定义字段信息，如果没有，返回为null
   */
  protected QFilter getCustomFilter() {
    return null;
  }

  /**
   * 为过滤容器注册F7选择前监听
   */
  @Override
  public void initialize() {
    super.initialize();
    // The listener is registered only when the form has a control keyed "filtercontainerap";
    // without it, beforeF7Select never fires and F7 pickers are not limited.
    FilterContainer fc = this.getControl("filtercontainerap");
    if (fc != null) {
      fc.addBeforeF7SelectListener(this);
    }
  }

  public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
    this.setBURangeBeforeF7Select(evt);
  }

  /**
   * 设置业务组织过滤字段只从可见的业务组织中选择
   *
   * @param evt 事件对象
   */
  private void setBURangeBeforeF7Select(BeforeFilterF7SelectEvent evt) {
    String buField = this.getBUFilterField();
    if (HRStringUtils.isEmpty(buField)) {
      return;
    }

    String fieldName = evt.getFieldName();
    // The match uses contains, so a filter field such as "hrbu.id" matches buField "hrbu",
    // provided the picker refers to bos_org. It uses the same permitted id list as the list
    // filter, so the two stay consistent.
    if (fieldName.contains(buField) && "bos_org".equals(evt.getRefEntityId())) {
      List<Long> permHROrgs = this.getPermHROrgs();
      evt.getQfilters().add(new QFilter("id", "in", permHROrgs));
    }
  }

  /**
   * 过滤容器初始化后，处理字段的值
   *
   * @param args 事件参数信息
   */
  @Override
  public void filterContainerInit(FilterContainerInitArgs args) {
    super.filterContainerInit(args);
    List<FilterColumn> filterColumnList =
        args.getFilterContainerInitEvent().getCommonFilterColumns();

    // 查找界面不做处理
    ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
    if (listShowParameter.isLookUp()) {
      return;
    }
    this.setSchemefilterBUFiledRange(filterColumnList);
    this.setSchemefilterAdminOrgFiledRange(filterColumnList);
  }

  private void setSchemefilterAdminOrgFiledRange(List<FilterColumn> filterColumnList) {
    String adminOrgField = this.getAdminOrgFilterField();
    if (!HRStringUtils.isEmpty(adminOrgField)) {
      // 行政组织权限
      Long userId = Long.valueOf(RequestContext.get().getUserId()); // 用户id
      List<Long> orgIds =
          (List<Long>) HRMServiceHelper.invokeHRMPService("hbss", "IHBSSService",
              "getOrgListFromPermFiles", new Object[] {userId}); // 按用户获取有权限的行政组织
      // Only id, name and number are loaded for the matched administrative organizations. They are
      // handed to HRCommonFilterTool as the range for the column named by adminOrgField.
      HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorg");
      QFilter filter = new QFilter("id", "in", orgIds);
      DynamicObject[] orgs = serviceHelper.query("id,name,number", new QFilter[] {filter});
      HRCommonFilterTool.setSchemefilterF7FiledRange(filterColumnList, adminOrgField, orgs);
    }
  }

  private void setSchemefilterBUFiledRange(List<FilterColumn> filterColumnList) {
    String buField = this.getBUFilterField();
    if (!HRStringUtils.isEmpty(buField)) {
      // 业务组织权限
      List<Long> permHROrgs = this.getPermHROrgs();
      // The rows come from bos_org filtered by the same permitted ids that getPermHROrgs gives
      // setFilter and the F7 check.
      HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_org");
      QFilter filter = new QFilter("id", "in", permHROrgs);
      DynamicObject[] bus = serviceHelper.query("id,name,number", new QFilter[] {filter});
      HRCommonFilterTool.setSchemefilterF7FiledRange(filterColumnList, buField, bus);
    }
  }

  /**
   * 获取行政组织过滤字段;
   *
   * @return 返回行政组织过滤字段；如果返回为Null或者空串，不对行政组织过滤
   */
  protected String getAdminOrgFilterField() {
    // Returning null or an empty string turns off both the adminorg list item and the admin-org
    // column range.
    return null;
  }

  /**
   * 获取业务组织所在的实体名称
   *
   * @return 实体名称
   */
  protected String getBUFilterEntityName() {
    // When this returns null or empty, getPermHROrgs uses the list's bill form id instead.
    return null;
  }

  /**
   * 获取业务组织过滤字段;
   *
   * @return 业务组织过滤字段，只能设置一个字段， 如果返回为Null或者空串，不对业务组织过滤
   */
  protected String getBUFilterField() {
    // Null or empty turns off all three business-unit effects: the hrbu list item, the F7 limit
    // and the column range.
    return null;
  }

  /**
   * 获取业务组织权限控制对应的AppID，如果没有实现，则获取当前插件的APPID;
   *
   * @return 控制业务组织对应的权限应用ID
   */
  protected String getBUFilterAppId() {
    // When this returns null or empty, the app number from the list parameter is looked up in
    // AppMetadataCache and its id is used. If no app is found, the value stays as the hook
    // returned it.
    return null;
  }

  /**
   * 获取用户对应的HR业务组织id集合；
   *
   * @return 用户对应的HR业务组织id集合
   */
  private List<Long> getPermHROrgs() {
    // The cast assumes the plugin runs on a list form. Both values are resolved again on every
    // call, with no caching.
    ListShowParameter listParameter = (ListShowParameter) this.getView().getFormShowParameter();

    String entityName = this.getBUFilterEntityName();
    if (HRStringUtils.isEmpty(entityName)) {
      entityName = listParameter.getBillFormId(); // 单据标识
    }

    String appId = this.getBUFilterAppId();
    if (HRStringUtils.isEmpty(appId)) {
      String appNumber = listParameter.getAppId(); // AppId编号
      AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
      if (appInfo != null) {
        appId = appInfo.getId();
      }
    }
    return HRPermissionServiceHelper.getPermHROrgs(appId, entityName);
  }

}
