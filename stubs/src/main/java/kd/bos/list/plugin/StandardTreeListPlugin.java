// Stand-in of the platform: the base of tree list plug-ins (tree set-up, node refresh and click, the node's row filter).
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.list.TreeListModel;

public class StandardTreeListPlugin extends AbstractListPlugin {
    protected ITreeListView treeListView;

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        if (view instanceof ITreeListView) {
            treeListView = (ITreeListView) view;
        }
    }

    public TreeListModel getTreeModel() {
        return treeListView.getTreeModel();
    }

    /** The tree list opens: set the tree model's root. */
    public void initializeTree(EventObject e) {
    }

    public void initTreeToolbar(EventObject e) {
    }

    /** A node is refreshed: give its children with setChildNodes. */
    public void refreshNode(RefreshNodeEvent e) {
    }

    public void treeNodeClick(TreeNodeEvent e) {
    }

    /** The rows of the clicked node are about to load: add QFilters; cancel to drop the default node filter. */
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }
}
