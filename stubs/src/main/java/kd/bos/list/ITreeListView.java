// Stand-in of the platform: a tree list's view as its plug-ins see it (the tree control and the tree model).
package kd.bos.list;

import kd.bos.form.control.TreeView;
import kd.bos.mvc.list.TreeListModel;

public interface ITreeListView {
    TreeView getTreeView();

    TreeListModel getTreeModel();
}
