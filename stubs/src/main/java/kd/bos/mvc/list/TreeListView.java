// Stand-in of the platform: the view of an open tree list: a tree beside the list; refreshing or clicking a node runs the tree plug-ins.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.mvc.FormMetadata;
import kd.bos.orm.query.QFilter;

public class TreeListView extends ListView implements ITreeListView {
    public static final String TREE_VIEW = "treeview";
    private final TreeListModel treeModel = new TreeListModel();

    /** Every tree list has its tree control, declared by its form or not. */
    public TreeListView(FormMetadata metadata, FormShowParameter showParameter) {
        super(metadata, showParameter);
        if (!metadata.getControls().containsKey(TREE_VIEW)) {
            TreeView treeView = new TreeView();
            treeView.setKey(TREE_VIEW);
            treeView.setView(this);
            createControlIndex(Collections.singletonList(treeView));
        }
    }

    @Override
    public TreeView getTreeView() {
        return getControl(TREE_VIEW);
    }

    @Override
    public TreeListModel getTreeModel() {
        return treeModel;
    }

    /** initializeTree (the tree shows the model's root), initTreeToolbar, then the list's filters and rows. */
    @Override
    protected void loadData() {
        EventObject e = new EventObject(this);
        fireTreePlugins(p -> p.initializeTree(e));
        if (treeModel.getRoot() != null) {
            getTreeView().addNode(treeModel.getRoot());
        }
        fireTreePlugins(p -> p.initTreeToolbar(e));
        super.loadData();
    }

    /** Host: the user refreshes (expands) a node: the children refreshNode gives join the tree view and the model. */
    public void refreshNode(String nodeId) {
        RefreshNodeEvent e = new RefreshNodeEvent(getTreeView(), nodeId);
        fireTreePlugins(p -> p.refreshNode(e));
        if (e.getChildNodes() != null) {
            treeModel.addNodes(nodeId, e.getChildNodes());
            for (TreeNode child : e.getChildNodes()) {
                getTreeView().addNode(child);
            }
        }
    }

    /**
     * Host: the user clicks a node: treeNodeClick, then buildTreeListFilter; the rows reload limited by
     * the event's QFilters and, unless it is cancelled, the default node filter (parent = the node).
     */
    public void clickNode(String nodeId) {
        treeModel.setCurrentNodeId(nodeId);
        TreeNodeEvent click = new TreeNodeEvent(getTreeView(), nodeId);
        fireTreePlugins(p -> p.treeNodeClick(click));
        BuildTreeListFilterEvent e = new BuildTreeListFilterEvent(this, nodeId);
        fireTreePlugins(p -> p.buildTreeListFilter(e));
        List<QFilter> nodeFilters = new ArrayList<>();
        if (!e.isCancel()) {
            nodeFilters.add(new QFilter("parent", "=", nodeId));
        }
        nodeFilters.addAll(e.getQFilters());
        setNodeFilters(nodeFilters);
        refresh();
    }

    private void fireTreePlugins(Consumer<StandardTreeListPlugin> event) {
        firePlugins(p -> {
            if (p instanceof StandardTreeListPlugin) {
                event.accept((StandardTreeListPlugin) p);
            }
        });
    }
}
