// Stand-in of the platform: the server-side model of a tree list's tree (root node, current node, nodes added and removed).
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class TreeListModel {
    private static final int MAX_DEPTH = Integer.MAX_VALUE;
    private TreeNode root;
    private String currentNodeId;

    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    public void setCurrentNodeId(String currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    /** Adds the nodes below the parent, replacing a child of the same id. */
    public void addNodes(String parentId, List<TreeNode> nodes) {
        TreeNode parent = root == null ? null : root.getTreeNode(parentId, MAX_DEPTH);
        if (parent == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (TreeNode node : nodes) {
            ids.add(node.getId());
        }
        if (parent.getChildren() != null) {
            parent.getChildren().removeIf(child -> ids.contains(child.getId()));
        }
        parent.addChildren(nodes);
    }

    /** Removes the nodes of those ids, wherever they are below the root, with their subtrees (whatever the flag). */
    public void deleteNodes(List<String> ids, boolean withChildren) {
        if (root != null) {
            delete(root, ids);
        }
    }

    private void delete(TreeNode parent, List<String> ids) {
        if (parent.getChildren() == null) {
            return;
        }
        for (Iterator<TreeNode> it = parent.getChildren().iterator(); it.hasNext();) {
            TreeNode child = it.next();
            if (ids.contains(child.getId())) {
                it.remove();
            } else {
                delete(child, ids);
            }
        }
    }
}
