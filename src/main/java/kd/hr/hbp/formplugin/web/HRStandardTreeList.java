/*
 * Drives an HR tree-list page: it builds a tree of an entity's records under a root row, loads
 * child nodes on demand, and limits both the tree list and its rows to the current user's
 * permitted admin orgs. The root comes from a subclass hook, or else from a query by root id.
 * refreshNode, and treeNodeClick when child inclusion is off, fetch rows through getChildNodes,
 * which turns them into nested TreeNode objects. Permission filters and permitted org ids are
 * stored as JSON in the page cache under "permfilter" and "permorgids" once computed.
 * buildTreeListFilter and setFilter then add the filter to queries, while protected hooks let
 * subclasses supply the root, rows, node-click filter and filter fields.
 */
package kd.hr.hbp.formplugin.web;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.common.model.HRFilterFieldItemInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.util.perm.HRPermFilterTool;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;

/**
 * 修改于标准树表插件
 */
public class HRStandardTreeList extends StandardTreeListPlugin {
    /**
     * Entity whose rows form the tree; every default query for the root and child nodes runs
     * against it.
     */
    private String entityName;
    /**
     * Id used to query the root row when the subclass hook gives none, and as the parent id when
     * the root node is refreshed.
     */
    private String rootId = "1010";

    /**
     * 是否包含子组织,默认为 true
     */
    private boolean isInCludeChild = true;

    /**
     * Keeps the default root id and child inclusion on.
     */
    public HRStandardTreeList(String entityName) {
        this.entityName = entityName;
    }

    public HRStandardTreeList(String entityName, String rootId) {
        this.entityName = entityName;
        this.rootId = rootId;
    }

    /**
     * Passing false switches child loading to direct children only and makes node clicks reload
     * those children.
     */
    public HRStandardTreeList(String entityName, boolean isInCludeChild) {
        this.entityName = entityName;
        this.isInCludeChild = isInCludeChild;
    }

    public HRStandardTreeList(String entityName, String rootId, boolean isInCludeChild) {
        this.entityName = entityName;
        this.rootId = rootId;
        this.isInCludeChild = isInCludeChild;
    }

    /**
     * Sets up the tree when the page opens: the root becomes the model's root and its current
     * node.
     */
    public void initializeTree(EventObject e) {
        initHRStandardTree();
    }

    private void initHRStandardTree() {
        TreeNode root = this.getRootNode();
        this.getTreeModel().setRoot(root);
        this.getTreeModel().setCurrentNodeId(root.getId());
    }

    /**
     * Tries the subclass root row first, then the row with the root id, and only if both are null
     * returns the bare node from getDefaultRoot, which has no id or text.
     */
    private TreeNode getRootNode() {
        TreeNode root = new TreeNode();
        DynamicObject rootDy = getRootDynamicObject();
        if (rootDy == null) {
            rootDy = getDefaultRootDynamicObject();
            if (rootDy == null) {
                return getDefaultRoot();
            }
        }

        String rootId = rootDy.getString("id");
        String rootName = rootDy.getString("name");
        String rootLongNumber = rootDy.getString("longnumber");
        root.setId(rootId);
        root.setText(rootName);
        // The root's long number is kept as node data, the same way child nodes keep theirs.
        root.setData(rootLongNumber);
        root.setParentid("");
        root.setChildren(new ArrayList<>());
        root.setIsOpened(true);
        return root;
    }

    /**
     * Fallback root used only when no root row can be found; subclasses may override it to supply
     * a fixed node.
     */
    protected TreeNode getDefaultRoot() {
        return new TreeNode();
    }

    /**
     * Hook for subclasses to supply the root row; it needs the id, name and longnumber fields that
     * getRootNode reads.
     */
    protected DynamicObject getRootDynamicObject() {
        return null;
    }

    private DynamicObject getDefaultRootDynamicObject() {
        final String selectFields = "id, name, longnumber";
        return HRBaseDaoFactory.getInstance(getEntityName()).queryOne(selectFields, getRootId());
    }

    /**
     * Loads rows under the parent and nests them by parent id: each node whose parent is in the
     * same result is attached to that parent, and the others are returned as top-level entries.
     * With child inclusion on the result holds every descendant, so a node three levels down ends
     * up under its grandparent's child. With it off, all rows are direct children and the list
     * comes back flat.
     */
    private List<TreeNode> getChildNodes(String entityName, String parentId) {
        List<TreeNode> nodes = new ArrayList<>();

        // 从数据库中获取数据
        List<Map<String, String>> treeView = getTreeViewByParent(entityName, parentId);
        if (treeView.size() > 0) {
            for (Map<String, String> map : treeView) {
                nodes.add(genTreeNode(map));
            }
        }

        List<TreeNode> list = new ArrayList<>();
        // The id-to-node map must be complete before the second pass, because a child may come
        // before its parent in the sorted rows.
        Map<String, TreeNode> dctItems = new HashMap<>(nodes.size());
        for (TreeNode node : nodes) {
            dctItems.put(node.getId(), node);
        }
        for (TreeNode node : nodes) {
            TreeNode parentNode = dctItems.get(node.getParentid());
            if (parentNode != null) {
                // Nodes marked as non-leaf already hold an empty list from genTreeNode, so this
                // only covers nodes whose isleaf flag was not "0".
                if (parentNode.getChildren() == null) {
                    parentNode.addChildren(new ArrayList<>());
                }
                parentNode.getChildren().add(node);
            } else {
                list.add(node);
            }
        }
        return list;
    }

    /**
     * Flattens the rows into string maps for genTreeNode; isleaf becomes "1" or "0". If the
     * subclass hook returns null, the default query is used, and a null or empty result gives an
     * empty list.
     */
    private List<Map<String, String>> getTreeViewByParent(String entityName, String parentId) {
        List<Map<String, String>> list = new ArrayList<>();

        DynamicObjectCollection dyColl = getTreeViewCollection(entityName, parentId);
        if (dyColl == null) {
            dyColl = getDefaultTreeViewCollection(entityName, parentId);
        }

        if(dyColl == null || dyColl.size() == 0) {
            return list;
        }
        for (DynamicObject dy : dyColl) {
            Map<String, String> map = new HashMap<>();
            map.put("id", dy.getString("id"));
            map.put("name", dy.getString("name"));
            map.put("parent", dy.getString("parent"));
            map.put("longnumber", dy.getString("longnumber"));
            map.put("isleaf", dy.getBoolean("isleaf") ? "1" : "0");
            list.add(map);
        }
        return list;
    }

    /**
     * Hook for subclasses to supply child rows; the rows must carry id, name, parent, isleaf and
     * longnumber. Returning null falls back to the default query.
     */
    protected DynamicObjectCollection getTreeViewCollection(String entityName, String parentId) {
        return null;
    }

    /**
     * When child inclusion is on, this returns every descendant of the parent, not just the direct
     * children: any row whose long number starts with the parent's long number and the "!"
     * separator matches. The id filter below drops the parent itself. With it off, only rows whose
     * parent column equals the id match. A missing parent row yields null, which the caller turns
     * into an empty list.
     */
    private DynamicObjectCollection getDefaultTreeViewCollection(String entityName, String parentId) {
        QFilter filter = null;
        if (isInCludeChild) {
            DynamicObject parentDy = HRBaseDaoFactory.getInstance(entityName).queryOne("longnumber", parentId);
            if (parentDy == null) {
                return null;
            }
            String parentLongNumber = (String)parentDy.get("longnumber");
            filter = new QFilter("longnumber", "like", parentLongNumber + "!%");
        } else {
            // The parent column is compared with a Long when the id is numeric, so that the
            // comparison matches the column's type.
            filter = new QFilter("parent", "=", convertObj(parentId));
        }

        QFilter parentFilter = new QFilter("id", "!=", parentId);
        filter = filter.and(parentFilter);

        QFilter[] filters = {filter};
        final String selectFields = "id, name, parent, isleaf, longnumber";
        // Rows are ordered by sort code and then by long number, which sets the order of the nodes
        // in the tree.
        return HRBaseDaoFactory.getInstance(entityName).queryColl(selectFields, filters,
                "sortcode,longnumber");
    }

    /**
     * Turns a numeric id string into a Long and returns any other string unchanged. For example,
     * "123" gives 123L and "abc" stays "abc".
     */
    private Object convertObj(String value) {
        // String 的值转换为 id 的类型
        try {
            return Long.valueOf(value);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Builds a node from one row map. A row with no id yields a node holding only its parent id,
     * and a row with an id but no name gets no text, data or children.
     */
    private TreeNode genTreeNode(Map<String, String> map) {
        TreeNode node = new TreeNode();
        String parentId = map.get("parent");
        node.setParentid(parentId);
        String nodeId = map.get("id");
        if (HRStringUtils.isEmpty(nodeId)) {
            return node;
        }
        node.setId(nodeId);
        String nodeName = map.get("name");
        if (HRStringUtils.isEmpty(nodeName)) {
            return node;
        }
        node.setText(nodeName);

        String longNumber = map.get("longnumber");
        node.setData(longNumber);

        String isLeaf = map.get("isleaf");
        // Non-leaf rows get an empty children list, so the node is treated as having children
        // still to load.
        if ("0".equals(isLeaf)) {
            List<TreeNode> list = new ArrayList<>();
            node.setChildren(list);
        }
        return node;
    }

    /**
     * Supplies the children of a node that is being expanded. For the root it loads children of
     * the configured root id rather than of the node's own id, which can differ when a subclass
     * supplied the root row.
     */
    public void refreshNode(RefreshNodeEvent e) {
        List<TreeNode> childNodes = new ArrayList<>();
        String nodeId = e.getNodeId().toString();
        TreeNode node = ((TreeNode)this.getTreeModel().getRoot()).getTreeNode(nodeId, 15);
        if (this.getTreeModel().getRoot().getId().equals(nodeId)) {
            childNodes = this.getChildNodes(this.getEntityName(), this.getRootId());
        } else {
            childNodes = this.getChildNodes(this.getEntityName(), nodeId);
            if (childNodes.size() > 0) {
                // The node is marked opened only when it actually has children.
                node.setIsOpened(true);
            }
        }

        e.setChildNodes(childNodes);
    }

    /**
     * Only acts when child inclusion is off; a click then reloads the clicked node's direct
     * children if the node is found and has a children list.
     */
    public void treeNodeClick(TreeNodeEvent e) {
        if (!isInCludeChild) {
            String currentNodeId = e.getNodeId().toString();
            TreeNode currentNode = ((TreeNode)this.getTreeModel().getRoot()).getTreeNode(currentNodeId, 15);
            if (currentNode != null) {
                List<TreeNode> children = currentNode.getChildren();
                if (children != null) {
                    this.addChildNode(currentNodeId, children);
                }
            }
        }
    }

    /**
     * Replaces a node's children in both the view and the model. Existing children are removed
     * from the view one by one and then from the model as a batch, and fresh children are loaded
     * from the database and added the same way. Skipping the removal would leave old and new
     * copies of the same ids side by side.
     */
    private void addChildNode(String currentNodeId, List<TreeNode> children) {
        int childCount = children.size();
        List<String> childIdList = new ArrayList<>(childCount);
        // Removes children from the last to the first; the list itself is not changed while this
        // loop runs.
        for (int i = childCount - 1; i >= 0; i--) {
            TreeNode childNode = children.get(i);
            this.treeListView.getTreeView().deleteNode(childNode.getId());
            childIdList.add(childNode.getId());
        }

        if (childCount > 0) {
            TreeListModel treeListModel = (TreeListModel)this.getTreeModel();
            treeListModel.deleteNodes(childIdList, true);
        }

        List<TreeNode> childNodes = this.getChildNodes(this.getEntityName(), currentNodeId);
        int size = childNodes.size();
        for (int i = 0; i < size; i++) {
            TreeNode treeNode = childNodes.get(i);
            this.treeListView.getTreeView().addNode(treeNode);
        }

        if (childNodes.size() > 0) {
            TreeListModel treeListModel = (TreeListModel)this.getTreeModel();
            treeListModel.addNodes(currentNodeId, childNodes);
        }
    }

    /**
     * Combines the subclass node-click filter with the permission filter. If either one exists it
     * is added to the event and the default tree filter is cancelled; if both are null, the
     * default filter is left in place.
     */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        QFilter filter = buildNodeClickFilter(e);
        QFilter permFilter = getPermFilter();
        if (filter != null) {
            filter.and(permFilter);
            e.addQFilter(filter);
            e.setCancel(true);
        } else if (permFilter != null) {
            e.addQFilter(permFilter);
            e.setCancel(true);
        }
    }

    /**
     * Adds the permission filter to every list query, after the base plugin has built its own
     * filters.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.getQFilters().add(getPermFilter());
    }

    /**
     * Fills the admin-org common filter columns with the user's permitted orgs. Super users and
     * lookup (F7) lists are skipped, and only items of filter type "adminorg" are handled. Each
     * such item is tried against every common column.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        boolean isSuper = PermissionServiceHelper.isSuperUser(userId);
        if (isSuper) {
            return;
        }
        ListShowParameter listShowParameter = (ListShowParameter)this.getView().getFormShowParameter();
        if (listShowParameter.isLookUp()) {
            return;
        }
        HRFilterFieldInfo hrFilterFieldInfo = getHRFilterFieldInfo();
        if (hrFilterFieldInfo == null) {
            return;
        }
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        List<HRFilterFieldItemInfo> hrFilterFieldItemInfos = hrFilterFieldInfo.getFilterFieldItemInfoList();
        for (HRFilterFieldItemInfo hrFilterFieldItemInfo : hrFilterFieldItemInfos) {
            String filterPropName = hrFilterFieldItemInfo.getFilterPropName();
            String filterType = hrFilterFieldItemInfo.getFilterType();
            if(HRStringUtils.equals(filterType, "adminorg")) {
                for (FilterColumn filterColumn : filterColumnList) {
                    setCommenFilterColumn(userId, filterPropName, filterColumn);
                }
            }
        }
    }

    /**
     * Acts only on a column whose field name is the item's property plus ".number" or ".name". It
     * asks the permission service for the user's admin orgs for this list's entity, reads their
     * names from haos_adminorg, and sets them as combo items whose value is the org id. It returns
     * early when the permission scheme is "2".
     */
    private void setCommenFilterColumn(Long userId, String filterPropName, FilterColumn filterColumn) {
        String scheme = HRPermUtil.queryPermScheme();
        if (HRStringUtils.equals(scheme, "2")) {
            return;
        }
        if(HRStringUtils.equals(filterPropName + ".number", filterColumn.getFieldName())
                || HRStringUtils.equals(filterPropName + ".name", filterColumn.getFieldName())) {
            ListShowParameter listParameter = (ListShowParameter) getView().getFormShowParameter();
            String appId = HRPermUtil.getAppIdFromShowParam(listParameter);
            String permEntityId = listParameter.getBillFormId();
            String permItemId = "47150e89000000ac";
            Map<String, Object> permConfig = HRPermUtil.queryPermConfig(permEntityId);
            // A query entity set in the permission config replaces the list's form id in the
            // permission request.
            String searchEntity = (String)permConfig.get("queryentitynumber");
            if (HRStringUtils.isNotEmpty(searchEntity)) {
                permEntityId = searchEntity;
            }
            boolean isAdminOrgFilterEnable = (boolean)permConfig.get("isadminorgfilterenabled");
            Set<Long> orgIds = (Set<Long>) HRMServiceHelper.invokeHRMPService("hbss", "IHBSSPermService",
                    "getAdminOrgSetByPermItem", new Object[]{userId, appId, permEntityId, permItemId, isAdminOrgFilterEnable});
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorg");
            QFilter idFilter = new  QFilter("id", "in", orgIds);
            DynamicObject[] orgs = serviceHelper.query("number, name, id", new QFilter[]{idFilter});
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
            List<ComboItem> combos = new ArrayList<>();
            // count includes null rows, and the loop stops after a non-null org is added once
            // count passes 20. So with 30 non-null orgs, 21 items are added.
            int count = 0;
            for (DynamicObject org : orgs) {
                count ++;
                if(org != null) {
                    ComboItem item = new ComboItem();
                    item.setCaption(new LocaleString(org.getString("name")));
                    item.setValue(String.valueOf(org.get("id")));
                    combos.add(item);
                    if(count > 20) {
                        break;
                    }
                }
            }
            commonFilterColumn.setComboItems(combos);
            return;
        }
    }

    /**
     * Returns the user's permitted admin-org ids, from the page cache when they are present. For
     * an F7 lookup the entity and permission item come from the parent page; otherwise the list's
     * own form id and a fixed permission item are used. Each branch that computes ids stores them
     * in the cache before returning.
     */
    protected List<Long> getPermOrgs() {
        List<Long> orgIds = Lists.newArrayListWithExpectedSize(16);
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        String orgIdsString = this.getPageCache().get("permorgids");
        if (!HRStringUtils.isEmpty(orgIdsString)) {
            orgIds = SerializationUtils.fromJsonStringToList(orgIdsString, Long.class);
        } else {
            ListShowParameter listParameter = (ListShowParameter) getView().getFormShowParameter();
            String appId = HRPermUtil.getAppIdFromShowParam(listParameter);
            String permEntityId = null;
            String permItemId = null;
            Boolean isF7 = listParameter.isLookUp();
            if (isF7) {
                permEntityId = HRPermUtil.getF7ParentEntityId(getView());
                permItemId = HRPermUtil.getF7ParentPermItemId(getView());
            } else {
                permEntityId = listParameter.getBillFormId();
                permItemId = "47150e89000000ac";
            }
            boolean ignorePerm = this.isCustomIgnoreF7Perm(listParameter);
            // An F7 opened with the ignore flag takes its custom org ids if any were passed, and
            // otherwise all admin orgs.
            if (isF7 && ignorePerm) {
                List<Long> customPermOrgIds = (List<Long>)listParameter.getCustomParam("customF7PermOrgIds");
                if (customPermOrgIds != null) {
                    orgIds = customPermOrgIds;
                } else {
                    orgIds = (List<Long>) HRMServiceHelper.invokeHRMPService("hbss", "IHBSSPermService", "getAllAdminOrgs", new Object[]{true});
                }
                this.getPageCache().put("permorgids", SerializationUtils.toJsonString(orgIds));
                return orgIds;
            }
            Map<String, Object> permConfig = HRPermUtil.queryPermConfig(permEntityId);
            boolean isAuthConfig = (boolean)permConfig.get("isauthconfig");
            // For an F7 whose entity has no permission authorization configured, all admin orgs
            // are returned.
            if (isF7 && isAuthConfig == false) {
                orgIds = (List<Long>) HRMServiceHelper.invokeHRMPService("hbss", "IHBSSPermService", "getAllAdminOrgs", new Object[]{true});
                this.getPageCache().put("permorgids", SerializationUtils.toJsonString(orgIds));
                return orgIds;
            }
            String searchEntity = (String)permConfig.get("queryentitynumber");
            if (HRStringUtils.isNotEmpty(searchEntity)) {
                permEntityId = searchEntity;
            }
            boolean isAdminOrgFilterEnable = (boolean)permConfig.get("isadminorgfilterenabled");
            boolean isSuper = PermissionServiceHelper.isSuperUser(userId);
            // Super users get all admin orgs, honouring the admin-org filter flag; everyone else
            // gets the set granted for the entity and permission item.
            if (isSuper) {
                orgIds = (List<Long>) HRMServiceHelper.invokeHRMPService("hbss", "IHBSSPermService", "getAllAdminOrgs", new Object[]{isAdminOrgFilterEnable});
            } else {
                Set<Long> orgIdSet = (Set<Long>) HRMServiceHelper.invokeHRMPService("hbss", "IHBSSPermService",
                        "getAdminOrgSetByPermItem", new Object[]{userId, appId, permEntityId, permItemId, isAdminOrgFilterEnable, isF7});
                orgIds = Lists.newArrayList(orgIdSet);
            }
            this.getPageCache().put("permorgids", SerializationUtils.toJsonString(orgIds));
        }
        return orgIds;
    }

    /**
     * 获取权限数据过滤器
     */
    protected QFilter getPermFilter() {
        ListShowParameter listParameter = (ListShowParameter) getView().getFormShowParameter();
        Boolean isF7 = listParameter.isLookUp();
        String scheme = HRPermUtil.queryPermScheme();
        // Scheme "2" returns null before the cache is read, so no permission filter is applied
        // under it.
        if (HRStringUtils.equals(scheme, "2")) {
            return null;
        }
        // A cached filter is deserialized and reused without recomputing anything.
        String permFilterString = this.getPageCache().get("permfilter");
        QFilter permFilter = null;
        if (!HRStringUtils.isEmpty(permFilterString)) {
            permFilter = SerializationUtils.fromJsonString(permFilterString, QFilter.class);
        } else {
            String appId = HRPermUtil.getAppIdFromShowParam(listParameter);
            String permEntityId = null;
            String permItemId = null;
            if (isF7) {
                permEntityId = HRPermUtil.getF7ParentEntityId(getView());
                permItemId = HRPermUtil.getF7ParentPermItemId(getView());
            } else {
                permEntityId = listParameter.getBillFormId();
                permItemId = "47150e89000000ac";
            }
            // The filter field comes from the list's own form config, while the permission checks
            // below use permEntityId, which for an F7 is the parent page's entity.
            Map<String, Object> listPermConfig = HRPermUtil.queryPermConfig(listParameter.getBillFormId());
            HRFilterFieldInfo hrFilterFieldInfo = null;
            String adminOrgFilterField = (String)listPermConfig.get("adminorgfilterfield");
            // A configured admin-org filter field becomes the single adminorg item, and the
            // subclass's field info is not used.
            if(HRStringUtils.isNotEmpty(adminOrgFilterField)) {
                List<HRFilterFieldItemInfo> hrFilterFieldItemInfos = Lists.newArrayListWithExpectedSize(1);
                HRFilterFieldItemInfo hrFilterFieldItemInfo = new HRFilterFieldItemInfo("adminorg", adminOrgFilterField);
                hrFilterFieldItemInfos.add(hrFilterFieldItemInfo);
                hrFilterFieldInfo = new HRFilterFieldInfo(hrFilterFieldItemInfos);
            } else {
                hrFilterFieldInfo = getHRFilterFieldInfo();
            }
            boolean ignorePerm = this.isCustomIgnoreF7Perm(listParameter);
            if (isF7 && ignorePerm) {
                // 支持根据自定义权限ID配置F7查询过滤数据
                List<Long> customPermOrgIds = this.getCustomF7PermOrgids(listParameter);
                // The custom orgs go on each adminorg field: the list config's, else the subclass's.
                if (customPermOrgIds != null && hrFilterFieldInfo != null) {
                    for (HRFilterFieldItemInfo itemInfo : hrFilterFieldInfo.getFilterFieldItemInfoList()) {
                        if (HRStringUtils.equals(itemInfo.getFilterType(), "adminorg")) {
                            QFilter orgFilter = new QFilter(itemInfo.getFilterPropName(), "in", customPermOrgIds);
                            permFilter = permFilter == null ? orgFilter : permFilter.and(orgFilter);
                        }
                    }
                }
                this.getPageCache().put("permfilter", SerializationUtils.toJsonString(permFilter));
                return permFilter;
            }
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            boolean isSuper = PermissionServiceHelper.isSuperUser(userId);
            // Super users get no filter, and this result is not cached, so the check runs again on
            // each call.
            if (isSuper) {
                return null;
            }
            Map<String, Object> permConfig = HRPermUtil.queryPermConfig(permEntityId);
            String searchEntity = (String)permConfig.get("queryentitynumber");
            if (HRStringUtils.isNotEmpty(searchEntity)) {
                permEntityId = searchEntity;
            }
            boolean isAuthConfig = (boolean)permConfig.get("isauthconfig");
            // An F7 whose entity has no authorization configured is unfiltered; this null result
            // is not cached either.
            if (isF7 && isAuthConfig == false) {
                return null;
            }
            boolean isAdminOrgFilterEnable = (boolean)permConfig.get("isadminorgfilterenabled");
            // Builds the filter from the field info, app, entity, permission item and flags, and
            // caches it for later calls on the same page.
            permFilter = HRPermFilterTool.assembleQFilterInfo(hrFilterFieldInfo, appId, permEntityId, permItemId, isAdminOrgFilterEnable, isF7);
            this.getPageCache().put("permfilter", SerializationUtils.toJsonString(permFilter));
        }
        return permFilter;
    }

    /**
     * Reads the "ignoreF7PermFilter" custom parameter; it is false when absent and is otherwise
     * cast to Boolean.
     */
    private boolean isCustomIgnoreF7Perm(FormShowParameter formParam) {
        Object ignorePerm = formParam.getCustomParam("ignoreF7PermFilter");
        if (Objects.isNull(ignorePerm)) {
            return false;
        }
        return (Boolean)ignorePerm;
    }

    private List<Long> getCustomF7PermOrgids(FormShowParameter formParam) {
        return (List<Long>) formParam.getCustomParam("customF7PermOrgIds");
    }

    /**
     * Hook for subclasses to filter list rows by the clicked node. The default null leaves only
     * the permission filter in buildTreeListFilter.
     */
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent e) {
        return null;
    }

    /**
     * The default has no filter items, so filterContainerInit changes no column, and without a
     * configured admin-org field the permission filter is built from no fields.
     */
    protected HRFilterFieldInfo getHRFilterFieldInfo() {
        return new HRFilterFieldInfo(new ArrayList<>());
    }

    /**
     * Hides the new, edit and delete buttons on the tree toolbar.
     */
    @Override
    public void initTreeToolbar(EventObject e) {
        super.initTreeToolbar(e);
        this.getView().setVisible(Boolean.FALSE, new String[] {"btnnew", "btnedit", "btndel"});
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getRootId() {
        return rootId;
    }

    /**
     * refreshNode reads this value each time the root is refreshed, so a change applies from the
     * next refresh.
     */
    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public boolean isInCludeChild() {
        return isInCludeChild;
    }

    public void setInCludeChild(boolean isInCludeChild) {
        this.isInCludeChild = isInCludeChild;
    }

}
