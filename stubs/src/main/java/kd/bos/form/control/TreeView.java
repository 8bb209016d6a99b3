// Stand-in of the platform: the tree control of a tree list; keeps the nodes it shows by id.
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {
    private final Map<String, TreeNode> nodes = new LinkedHashMap<>();

    /** Shows the node and the children it holds. */
    public void addNode(TreeNode node) {
        nodes.put(node.getId(), node);
        if (node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                addNode(child);
            }
        }
    }

    /** Stops showing the node and the children it holds. */
    public void deleteNode(String id) {
        TreeNode node = nodes.remove(id);
        if (node != null && node.getChildren() != null) {
            for (TreeNode child : node.getChildren()) {
                deleteNode(child.getId());
            }
        }
    }

    /** The node shown under that id, or null. */
    public TreeNode getNode(String id) {
        return nodes.get(id);
    }
}
